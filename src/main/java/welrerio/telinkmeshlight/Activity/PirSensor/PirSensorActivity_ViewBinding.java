/*
 * View binding for the PIR sensor screen. It fills the activity's text, switch, seek bar, toolbar
 * and layout fields from the inflated view by resource id. It also wires the decrease, augment and
 * change-type views to onMinus, onAdd and onChangeType. unbind nulls every field on the activity
 * and then detaches those three click listeners.
 */
package welrerio.telinkmeshlight.Activity.PirSensor;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

import com.kyleduo.switchbutton.SwitchButton;

public class PirSensorActivity_ViewBinding implements Unbinder {
  private PirSensorActivity target;

  /**
   * These three views hold the click listeners set in the constructor; unbind uses them to remove
   * the listeners.
   */
  private View viewDecrease;

  private View viewAugment;

  private View viewChangeType;

  @UiThread
  public PirSensorActivity_ViewBinding(final PirSensorActivity target, View source) {
    this.target = target;

    // This local variable is reused for each clickable view; findRequiredView throws if any of the
    // three ids is missing from the layout.
    View view;
    // Each lookup throws if its id is absent or the view has another class, so the layout and
    // these field types must stay in step.
    target._tvEnable = Utils.findRequiredViewAsType(source, R.id.f_infrared_sensor_tvEnable, "field '_tvEnable'", TextView.class);
    target._tvDuration = Utils.findRequiredViewAsType(source, R.id.f_infrared_sensor_tvDuration, "field '_tvDuration'", TextView.class);
    target._tvEndBrightness = Utils.findRequiredViewAsType(source, R.id.f_infrared_sensor_tvEndBrightness, "field '_tvEndBrightness'", TextView.class);
    target._tvStartBrightness = Utils.findRequiredViewAsType(source, R.id.f_infrared_sensor_tvStartBrightness, "field '_tvStartBrightness'", TextView.class);
    target._switchButton = Utils.findRequiredViewAsType(source, R.id.f_infrared_sensor_switch, "field '_switchButton'", SwitchButton.class);
    target._seekBarDuration = Utils.findRequiredViewAsType(source, R.id.f_infrared_sensor_seekBarDuration, "field '_seekBarDuration'", SeekBar.class);
    target._seekBarEndBrightness = Utils.findRequiredViewAsType(source, R.id.f_infrared_sensor_seekBarEndBrightness, "field '_seekBarEndBrightness'", SeekBar.class);
    target._seekBarStartBrightness = Utils.findRequiredViewAsType(source, R.id.f_infrared_sensor_seekBarStartBrightness, "field '_seekBarStartBrightness'", SeekBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.pir_layout_root, "field 'mRootView'", LinearLayout.class);
    target.tv_ir_change_type = Utils.findRequiredViewAsType(source, R.id.tv_ir_change_type, "field 'tv_ir_change_type'", TextView.class);
    target.tv_pir = Utils.findRequiredViewAsType(source, R.id.tv_pir, "field 'tv_pir'", TextView.class);
    view = Utils.findRequiredView(source, R.id.f_infrared_sensor_btnDecrease, "method 'onMinus'");
    viewDecrease = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until the main thread has
    // moved past the current one, so a fast double tap runs onMinus once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMinus();
      }
    });
    view = Utils.findRequiredView(source, R.id.f_infrared_sensor_btnAugment, "method 'onAdd'");
    viewAugment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdd();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_ir_change_type, "method 'onChangeType'");
    viewChangeType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeType();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PirSensorActivity target = this.target;
    // Calling unbind twice fails here, since target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target._tvEnable = null;
    target._tvDuration = null;
    target._tvEndBrightness = null;
    target._tvStartBrightness = null;
    target._switchButton = null;
    target._seekBarDuration = null;
    target._seekBarEndBrightness = null;
    target._seekBarStartBrightness = null;
    target.toolbar = null;
    target.mRootView = null;
    target.tv_ir_change_type = null;
    target.tv_pir = null;

    // The anonymous listeners hold target, so leaving them attached would keep the activity
    // reachable from its views after unbind.
    viewDecrease.setOnClickListener(null);
    viewDecrease = null;
    viewAugment.setOnClickListener(null);
    viewAugment = null;
    viewChangeType.setOnClickListener(null);
    viewChangeType = null;
  }
}
