/*
 * Connects the fragment to its layout. The constructor looks up each required view by id, stores
 * it in the fragment's matching field, and attaches click listeners that call fore, back and the
 * seven palette methods. unbind reverses this by clearing the fragment fields and removing the
 * listeners. The fragment keeps the result as its Unbinder and calls it from onDestroyView, so
 * each binding serves one view and cannot be unbound twice.
 */
package welrerio.telinkmeshlight.Activity.Symphony;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class FixedModeFragment_ViewBinding implements Unbinder {
  /**
   * Fragment being bound. unbind sets it to null, which marks the binding as cleared.
   */
  private FixedModeFragment target;

  /**
   * Views holding click listeners, kept so unbind can remove those listeners.
   */
  private View foreView;
  private View backView;
  private View redView;
  private View yellowView;
  private View greenView;
  private View cyanView;
  private View blueView;
  private View purpleView;
  private View whiteView;

  /**
   * Each lookup throws, naming the field or method, if the id is missing or has another type. The
   * layout must therefore contain every id used here.
   */
  @UiThread
  public FixedModeFragment_ViewBinding(final FixedModeFragment target, View source) {
    this.target = target;

    target.lv = Utils.findRequiredViewAsType(source, R.id.lv, "field 'lv'", ListView.class);
    View view;
    // btn_fore is needed both as a field and as a click source, so the view is looked up once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.btn_fore, "field 'btn_fore' and method 'fore'");
    target.btn_fore = Utils.castView(view, R.id.btn_fore, "field 'btn_fore'", Button.class);
    foreView = view;
    // ButterKnife's debouncing listener suppresses rapid repeat taps across all such listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.fore();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'back'");
    target.btn_back = Utils.castView(view, R.id.btn_back, "field 'btn_back'", Button.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.back();
      }
    });
    target.sb_color = Utils.findRequiredViewAsType(source, R.id.sb_color, "field 'sb_color'", SeekBar.class);
    target.sb_light = Utils.findRequiredViewAsType(source, R.id.sb_light, "field 'sb_light'", SeekBar.class);
    target.sb_speed = Utils.findRequiredViewAsType(source, R.id.sb_speed, "field 'sb_speed'", SeekBar.class);
    target.sb_color_back = Utils.findRequiredViewAsType(source, R.id.sb_color_back, "field 'sb_color_back'", SeekBar.class);
    target.sb_light_back = Utils.findRequiredViewAsType(source, R.id.sb_light_back, "field 'sb_light_back'", SeekBar.class);
    target.sb_bulb = Utils.findRequiredViewAsType(source, R.id.sb_bulb, "field 'sb_bulb'", SeekBar.class);
    target.ll_fore = Utils.findRequiredViewAsType(source, R.id.ll_fore, "field 'll_fore'", LinearLayout.class);
    target.ll_back = Utils.findRequiredViewAsType(source, R.id.ll_back, "field 'll_back'", LinearLayout.class);
    target.ll_bulb = Utils.findRequiredViewAsType(source, R.id.ll_bulb, "field 'll_bulb'", LinearLayout.class);
    // The palette views are bound only for their clicks and have no field in the fragment.
    view = Utils.findRequiredView(source, R.id.red, "method 'red'");
    redView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.red();
      }
    });
    view = Utils.findRequiredView(source, R.id.yellow, "method 'yellow'");
    yellowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.yellow();
      }
    });
    view = Utils.findRequiredView(source, R.id.green, "method 'green'");
    greenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.green();
      }
    });
    view = Utils.findRequiredView(source, R.id.cyan, "method 'cyan'");
    cyanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.cyan();
      }
    });
    view = Utils.findRequiredView(source, R.id.blue, "method 'blue'");
    blueView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.blue();
      }
    });
    view = Utils.findRequiredView(source, R.id.purple, "method 'purple'");
    purpleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.purple();
      }
    });
    view = Utils.findRequiredView(source, R.id.white, "method 'white'");
    whiteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p) {
        target.white();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FixedModeFragment target = this.target;
    // A second call throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views after its view is destroyed.
    target.lv = null;
    target.btn_fore = null;
    target.btn_back = null;
    target.sb_color = null;
    target.sb_light = null;
    target.sb_speed = null;
    target.sb_color_back = null;
    target.sb_light_back = null;
    target.sb_bulb = null;
    target.ll_fore = null;
    target.ll_back = null;
    target.ll_bulb = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the fragment.
    foreView.setOnClickListener(null);
    foreView = null;
    backView.setOnClickListener(null);
    backView = null;
    redView.setOnClickListener(null);
    redView = null;
    yellowView.setOnClickListener(null);
    yellowView = null;
    greenView.setOnClickListener(null);
    greenView = null;
    cyanView.setOnClickListener(null);
    cyanView = null;
    blueView.setOnClickListener(null);
    blueView = null;
    purpleView.setOnClickListener(null);
    purpleView = null;
    whiteView.setOnClickListener(null);
    whiteView = null;
  }
}
