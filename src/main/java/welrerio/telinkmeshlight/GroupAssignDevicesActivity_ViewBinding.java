/*
 * ButterKnife binding for GroupAssignDevicesActivity: it assigns the toolbar and device list from
 * the inflated layout, and unbind() nulls them once.
 */
package welrerio.telinkmeshlight;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class GroupAssignDevicesActivity_ViewBinding implements Unbinder {
  private GroupAssignDevicesActivity target;

  @UiThread
  public GroupAssignDevicesActivity_ViewBinding(GroupAssignDevicesActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_assign_device, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupAssignDevicesActivity target = this.target;
    // A repeated unbind is rejected because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listView = null;
  }
}
