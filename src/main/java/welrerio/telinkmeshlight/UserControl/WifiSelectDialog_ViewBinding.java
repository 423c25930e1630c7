/*
 * Binds WifiSelectDialog's listView to the wifi_list view found under the given root, failing if
 * that view is absent. unbind clears the field once; a second call throws IllegalStateException
 * because target is already null.
 */
package welrerio.telinkmeshlight.UserControl;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class WifiSelectDialog_ViewBinding implements Unbinder {
  private WifiSelectDialog target;

  @UiThread
  public WifiSelectDialog_ViewBinding(WifiSelectDialog target, View view) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(view, R.id.wifi_list, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WifiSelectDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
