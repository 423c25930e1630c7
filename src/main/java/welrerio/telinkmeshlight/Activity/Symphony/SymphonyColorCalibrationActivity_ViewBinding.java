/*
 * Wires the calibration screen's views to its activity. The constructor finds three buttons, a
 * toolbar, a radio group and three radio buttons in the given root view and stores them in the
 * activity's fields. It also routes each button's clicks to a matching activity method. unbind
 * reverses this by clearing every field and click listener, and it may run only once per binding.
 */
package welrerio.telinkmeshlight.Activity.Symphony;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class SymphonyColorCalibrationActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  private SymphonyColorCalibrationActivity target;

  /**
   * The button views are kept here so unbind can detach their click listeners after the activity's
   * fields have been nulled.
   */
  private View btnPrevView;

  private View btnNextView;

  private View btnCompleteView;

  @UiThread
  public SymphonyColorCalibrationActivity_ViewBinding(final SymphonyColorCalibrationActivity target,
      View source) {
    this.target = target;

    View view;
    // Fails at once with the quoted description if the layout lacks this id, so a renamed id shows
    // up when the screen opens rather than on the first click.
    view = Utils.findRequiredView(source, R.id.btn_prev, "field 'btn_prev' and method 'onBtnPrevClick'");
    target.btn_prev = Utils.castView(view, R.id.btn_prev, "field 'btn_prev'", Button.class);
    btnPrevView = view;
    // ButterKnife's debouncing listener collapses rapid repeated taps into a single call to the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onBtnPrevClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btn_next' and method 'onBtnNextClick'");
    target.btn_next = Utils.castView(view, R.id.btn_next, "field 'btn_next'", Button.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onBtnNextClick(view);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_complete, "field 'btn_complete' and method 'onBtnCompleteClick'");
    target.btn_complete = Utils.castView(view, R.id.btn_complete, "field 'btn_complete'", Button.class);
    btnCompleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onBtnCompleteClick(view);
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rg_color = Utils.findRequiredViewAsType(source, R.id.rg_color, "field 'rg_color'", RadioGroup.class);
    target.rb_red = Utils.findRequiredViewAsType(source, R.id.rb_red, "field 'rb_red'", RadioButton.class);
    target.rb_green = Utils.findRequiredViewAsType(source, R.id.rb_green, "field 'rb_green'", RadioButton.class);
    target.rb_blue = Utils.findRequiredViewAsType(source, R.id.rb_blue, "field 'rb_blue'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SymphonyColorCalibrationActivity target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_prev = null;
    target.btn_next = null;
    target.btn_complete = null;
    target.toolbar = null;
    target.rg_color = null;
    target.rb_red = null;
    target.rb_green = null;
    target.rb_blue = null;

    btnPrevView.setOnClickListener(null);
    btnPrevView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    btnCompleteView.setOnClickListener(null);
    btnCompleteView = null;
  }
}
