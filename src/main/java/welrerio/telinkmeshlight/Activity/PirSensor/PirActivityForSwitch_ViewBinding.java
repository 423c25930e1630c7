/*
 * Wires PirActivityForSwitch to its layout by looking up the required toolbar, expandable list and
 * root view into the activity's fields. unbind nulls those fields and the stored target, and must
 * run only once after construction.
 */
package welrerio.telinkmeshlight.Activity.PirSensor;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class PirActivityForSwitch_ViewBinding implements Unbinder {
  private PirActivityForSwitch target;

  @UiThread
  public PirActivityForSwitch_ViewBinding(PirActivityForSwitch target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.lv_pir, "field 'listView'", ExpandableListView.class);
    target.mRoot = Utils.findRequiredView(source, R.id.pir_layout_root, "field 'mRoot'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PirActivityForSwitch target = this.target;
    // The first call nulls the target, so a repeated unbind throws here rather than clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listView = null;
    target.mRoot = null;
  }
}
