/*
 * Connects MusicModeFragment's view fields and click methods to an inflated layout, and undoes
 * both on unbind. Views that carry a click method are found once, cast into the field if there is
 * one, stored in a private field of this class, and given a debouncing listener that calls the
 * fragment method. unbind nulls every fragment field and then removes those listeners through the
 * stored views. Removing the listeners drops their references to the fragment. The constructor
 * must therefore run before unbind, and unbind can run only once.
 */
package welrerio.telinkmeshlight.Activity.Symphony;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class MusicModeFragment_ViewBinding implements Unbinder {
  private MusicModeFragment target;

  /**
   * Views with click listeners are kept here only so unbind can remove those listeners.
   */
  private View btnMode1View;

  private View btnMode2View;

  private View playView;

  private View topView;

  private View appMicView;

  private View deviceMicView;

  private View pointView;

  private View colView;

  private View sensitiveView;

  private View brightView;

  @UiThread
  public MusicModeFragment_ViewBinding(final MusicModeFragment target, View source) {
    this.target = target;

    View view;
    // Both banners use the same list view type and come from different ids.
    target.banner1 = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner1'", welrerio.telinkmeshlight.Activity.Symphony.view.AutoFilingRecyclerView.AutoFilingRecyclerView.class);
    target.banner2 = Utils.findRequiredViewAsType(source, R.id.banner2, "field 'banner2'", welrerio.telinkmeshlight.Activity.Symphony.view.AutoFilingRecyclerView.AutoFilingRecyclerView.class);
    // One lookup serves both the button field and its click method; the description names both for
    // the error message thrown if the view is missing.
    view = Utils.findRequiredView(source, R.id.btn_mode_1, "field 'btn_mode1' and method 'mode1'");
    // castView throws if the view at this id is not a Button.
    target.btn_mode1 = Utils.castView(view, R.id.btn_mode_1, "field 'btn_mode1'", Button.class);
    btnMode1View = view;
    // ButterKnife's debouncing listener drops a click that comes before the previous click's
    // re-enable has run on the main thread. That gate is shared by all debounced listeners, so
    // quick taps on two different buttons here also count.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.mode1();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_mode_2, "field 'btn_mode2' and method 'mode2'");
    target.btn_mode2 = Utils.castView(view, R.id.btn_mode_2, "field 'btn_mode2'", Button.class);
    btnMode2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.mode2();
      }
    });
    // These views have no click method and are only looked up and cast.
    target.iv_app_mic = Utils.findRequiredViewAsType(source, R.id.iv_app_mic, "field 'iv_app_mic'", ImageView.class);
    target.tv_app_mic = Utils.findRequiredViewAsType(source, R.id.tv_app_mic, "field 'tv_app_mic'", TextView.class);
    target.iv_device_mic = Utils.findRequiredViewAsType(source, R.id.iv_device_mic, "field 'iv_device_mic'", ImageView.class);
    target.tv_device_mic = Utils.findRequiredViewAsType(source, R.id.tv_device_mic, "field 'tv_device_mic'", TextView.class);
    target.sb_point = Utils.findRequiredViewAsType(source, R.id.sb_point, "field 'sb_point'", SeekBar.class);
    target.sb_col = Utils.findRequiredViewAsType(source, R.id.sb_col, "field 'sb_col'", SeekBar.class);
    target.sb_light = Utils.findRequiredViewAsType(source, R.id.sb_light, "field 'sb_light'", SeekBar.class);
    target.sb_light_2 = Utils.findRequiredViewAsType(source, R.id.sb_light_2, "field 'sb_light_2'", SeekBar.class);
    target.sb_color = Utils.findRequiredViewAsType(source, R.id.sb_color, "field 'sb_color'", SeekBar.class);
    target.sb_sensitive = Utils.findRequiredViewAsType(source, R.id.sb_sensitive, "field 'sb_sensitive'", SeekBar.class);
    target.sb_sensitive_2 = Utils.findRequiredViewAsType(source, R.id.sb_sensitive_2, "field 'sb_sensitive_2'", SeekBar.class);
    // The play image is both a field and a click target.
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'iv_play' and method 'play'");
    target.iv_play = Utils.castView(view, R.id.iv_play, "field 'iv_play'", ImageView.class);
    playView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.play();
      }
    });
    target.rl_color = Utils.findRequiredViewAsType(source, R.id.rl_color, "field 'rl_color'", RelativeLayout.class);
    target.rl_light = Utils.findRequiredViewAsType(source, R.id.rl_light, "field 'rl_light'", RelativeLayout.class);
    target.rl_sensitive = Utils.findRequiredViewAsType(source, R.id.rl_sensitive, "field 'rl_sensitive'", RelativeLayout.class);
    // The top image is both a field and a click target.
    view = Utils.findRequiredView(source, R.id.iv_top, "field 'iv_top' and method 'topClick'");
    target.iv_top = Utils.castView(view, R.id.iv_top, "field 'iv_top'", ImageView.class);
    topView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.topClick();
      }
    });
    target.iv_point = Utils.findRequiredViewAsType(source, R.id.iv_point, "field 'iv_point'", ImageView.class);
    target.iv_col = Utils.findRequiredViewAsType(source, R.id.iv_col, "field 'iv_col'", ImageView.class);
    target.iv_sensitive = Utils.findRequiredViewAsType(source, R.id.iv_sensitive, "field 'iv_sensitive'", ImageView.class);
    target.iv_bright = Utils.findRequiredViewAsType(source, R.id.iv_bright, "field 'iv_bright'", ImageView.class);
    target.ll_1 = Utils.findRequiredViewAsType(source, R.id.ll_1, "field 'll_1'", LinearLayout.class);
    target.fl_1 = Utils.findRequiredViewAsType(source, R.id.fl_1, "field 'fl_1'", FrameLayout.class);
    target.ll_2 = Utils.findRequiredViewAsType(source, R.id.ll_2, "field 'll_2'", LinearLayout.class);
    target.fl_2 = Utils.findRequiredViewAsType(source, R.id.fl_2, "field 'fl_2'", FrameLayout.class);
    // This view and the five after it have a click method but no fragment field, so the stored
    // reference below is their only handle.
    view = Utils.findRequiredView(source, R.id.ll_app_mic, "method 'appMic'");
    appMicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.appMic();
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_device_mic, "method 'deviceMic'");
    deviceMicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deviceMic();
      }
    });
    // Button taps on point, col, sensitive and bright go to the fragment methods of the same
    // names.
    view = Utils.findRequiredView(source, R.id.btn_point, "method 'point'");
    pointView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.point();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_col, "method 'col'");
    colView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.col();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sensitive, "method 'sensitive'");
    sensitiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sensitive();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bright, "method 'bright'");
    brightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bright();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicModeFragment target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every fragment field set in the constructor, so the fragment must not use these views
    // after unbinding.
    target.banner1 = null;
    target.banner2 = null;
    target.btn_mode1 = null;
    target.btn_mode2 = null;
    target.iv_app_mic = null;
    target.tv_app_mic = null;
    target.iv_device_mic = null;
    target.tv_device_mic = null;
    target.sb_point = null;
    target.sb_col = null;
    target.sb_light = null;
    target.sb_light_2 = null;
    target.sb_color = null;
    target.sb_sensitive = null;
    target.sb_sensitive_2 = null;
    target.iv_play = null;
    target.rl_color = null;
    target.rl_light = null;
    target.rl_sensitive = null;
    target.iv_top = null;
    target.iv_point = null;
    target.iv_col = null;
    target.iv_sensitive = null;
    target.iv_bright = null;
    target.ll_1 = null;
    target.fl_1 = null;
    target.ll_2 = null;
    target.fl_2 = null;

    // Removing each listener drops its reference to the fragment, which the view would otherwise
    // keep.
    btnMode1View.setOnClickListener(null);
    btnMode1View = null;
    btnMode2View.setOnClickListener(null);
    btnMode2View = null;
    playView.setOnClickListener(null);
    playView = null;
    topView.setOnClickListener(null);
    topView = null;
    appMicView.setOnClickListener(null);
    appMicView = null;
    deviceMicView.setOnClickListener(null);
    deviceMicView = null;
    pointView.setOnClickListener(null);
    pointView = null;
    colView.setOnClickListener(null);
    colView = null;
    sensitiveView.setOnClickListener(null);
    sensitiveView = null;
    brightView.setOnClickListener(null);
    brightView = null;
  }
}
