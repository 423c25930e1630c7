/*
 * Connects ucPopupTips to its inflated layout by routing clicks on uc_pop_tips_Cancel to onCancel
 * and clicks on tv_go_to_support to goToSupport, each through a DebouncingOnClickListener. Only
 * listeners are set and no fields of the target are assigned. unbind removes both listeners once
 * and throws IllegalStateException on a second call.
 */
package welrerio.telinkmeshlight.UserControl;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class ucPopupTips_ViewBinding implements Unbinder {
  private ucPopupTips target;

  private View cancelView;

  private View supportView;

  @UiThread
  public ucPopupTips_ViewBinding(final ucPopupTips target, View source) {
    this.target = target;

    View view;
    // Throws if the id is not found in source, and the message names the method bound to it.
    view = Utils.findRequiredView(source, R.id.uc_pop_tips_Cancel, "method 'onCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_go_to_support, "method 'goToSupport'");
    supportView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToSupport();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ucPopupTips target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at the check above.
    this.target = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    supportView.setOnClickListener(null);
    supportView = null;
  }
}
