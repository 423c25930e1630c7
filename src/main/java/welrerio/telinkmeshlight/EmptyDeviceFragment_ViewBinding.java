/*
 * Connects EmptyDeviceFragment's retry button and two text views to views in its layout, and
 * routes the retry button and the help link to reConnect and goToSupport through debounced
 * listeners. Lookups throw if a required view is missing or has the wrong type. unbind nulls the
 * fields, removes both listeners and can succeed only once.
 */
package welrerio.telinkmeshlight;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class EmptyDeviceFragment_ViewBinding implements Unbinder {
  private EmptyDeviceFragment target;

  /**
   * Held so unbind can detach the listeners; the help link has no field in the fragment.
   */
  private View connectView;
  private View helpView;

  @UiThread
  public EmptyDeviceFragment_ViewBinding(final EmptyDeviceFragment target, View source) {
    this.target = target;

    View view;
    // btn_connect is both a field and a click target, so it is found once and then cast to Button.
    view = Utils.findRequiredView(source, R.id.btn_connect, "field 'btn_connect' and method 'reConnect'");
    target.btn_connect = Utils.castView(view, R.id.btn_connect, "field 'btn_connect'", Button.class);
    connectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.reConnect();
      }
    });

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tv_tips'", TextView.class);

    // tv_help is only a click target, so no field is assigned.
    view = Utils.findRequiredView(source, R.id.tv_help, "method 'goToSupport'");
    helpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View source) {
        target.goToSupport();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EmptyDeviceFragment target = this.target;
    // A second unbind throws IllegalStateException because target was nulled by the first.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.btn_connect = null;
    target.tv_title = null;
    target.tv_tips = null;

    connectView.setOnClickListener(null);
    connectView = null;
    helpView.setOnClickListener(null);
    helpView = null;
  }
}
