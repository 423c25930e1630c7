/*
 * Binds ManualOtaActivity's toolbar and list view fields to their views by id when
 * ButterKnife.bind is called on the activity, and sets them to null in unbind. Each lookup is
 * required, so a layout missing either id fails at bind time. Calling unbind a second time throws
 * IllegalStateException.
 */
package welrerio.telinkmeshlight.Activity.FirmwareUpdate;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class ManualOtaActivity_ViewBinding implements Unbinder {
  private ManualOtaActivity target;

  @UiThread
  public ManualOtaActivity_ViewBinding(ManualOtaActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.lv_update, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManualOtaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listView = null;
  }
}
