/*
 * Connects FunctionModeFragment's four view fields to their views in an inflated layout, and
 * disconnects them on unbind. The fragment gets an instance of it as the Unbinder returned by
 * ButterKnife.bind and calls unbind in onDestroyView.
 */
package welrerio.telinkmeshlight.Activity.Symphony;

import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Activity.Symphony.view.CircleMenu;

public class FunctionModeFragment_ViewBinding implements Unbinder {
  private FunctionModeFragment target;

  @UiThread
  public FunctionModeFragment_ViewBinding(FunctionModeFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has a different type, so
    // the layout must contain all four views.
    target.sb_light = Utils.findRequiredViewAsType(source, R.id.sb_light, "field 'sb_light'", SeekBar.class);
    target.sb_speed = Utils.findRequiredViewAsType(source, R.id.sb_speed, "field 'sb_speed'", SeekBar.class);
    target.cm = Utils.findRequiredViewAsType(source, R.id.cm, "field 'cm'", CircleMenu.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FunctionModeFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of quietly clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null until the next bind.
    target.sb_light = null;
    target.sb_speed = null;
    target.cm = null;
    target.root = null;
  }
}
