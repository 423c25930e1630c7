/*
 * Binds OtaSelectActivity's toolbar and root view by id. It also attaches click listeners that
 * call goToManual for btn_manual and goToAuto for btn_auto. DebouncingOnClickListener drops rapid
 * repeat clicks, so a double tap does not open the next screen twice. The buttons are kept in
 * fields so that unbind can detach their listeners and clear every reference. Calling unbind a
 * second time throws IllegalStateException.
 */
package welrerio.telinkmeshlight.Activity.FirmwareUpdate;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class OtaSelectActivity_ViewBinding implements Unbinder {
  private OtaSelectActivity target;

  private View manualButton;

  private View autoButton;

  @UiThread
  public OtaSelectActivity_ViewBinding(final OtaSelectActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.root = Utils.findRequiredView(source, R.id.rootView, "field 'root'");
    view = Utils.findRequiredView(source, R.id.btn_manual, "method 'goToManual'");
    manualButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToManual();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_auto, "method 'goToAuto'");
    autoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToAuto();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OtaSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.root = null;

    manualButton.setOnClickListener(null);
    manualButton = null;
    autoButton.setOnClickListener(null);
    autoButton = null;
  }
}
