/*
 * Wires a GuideActivity to its layout: the constructor looks up the required web view into
 * target.dwebView and attaches a debounced click listener to the close view that calls
 * target.close(). unbind reverses this by nulling the field and detaching the listener, and it is
 * meant to run once after construction.
 */
package welrerio.telinkmeshlight.Activity.Guide;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

import wendu.dsbridge.DWebView;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  private View closeView;

  @UiThread
  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    target.dwebView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'dwebView'", DWebView.class);
    View view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideActivity target = this.target;
    // The target is nulled on the first call, so a second unbind finds null here and throws
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dwebView = null;

    // Detaching the listener drops the anonymous class, and with it the close view's reference to
    // the activity.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
