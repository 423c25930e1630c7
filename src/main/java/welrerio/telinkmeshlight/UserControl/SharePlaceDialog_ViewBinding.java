/*
 * Connects SharePlaceDialog to its inflated layout. The constructor looks up the three fields and
 * the three buttons, failing if any id is missing, and routes clicks on each button to
 * onViewClicked through debouncing listeners. unbind clears those fields and listeners and works
 * only once.
 */
package welrerio.telinkmeshlight.UserControl;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.welrerio.telinkmeshlight.R;

public class SharePlaceDialog_ViewBinding implements Unbinder {
  private SharePlaceDialog target;

  /**
   * Kept so that unbind can detach the click listeners from these views.
   */
  private View btnCancel;
  private View btnConfirm;
  private View ivQuestion;


  @UiThread
  public SharePlaceDialog_ViewBinding(final SharePlaceDialog target, View view) {
    this.target = target;
    target.etShareEmail = Utils.findRequiredViewAsType(view, R.id.et_share_email, "field 'etShareEmail'", EditText.class);
    target.rgPermission = Utils.findRequiredViewAsType(view, R.id.rg_permission, "field 'rgPermission'", RadioGroup.class);
    target.textInput = Utils.findRequiredViewAsType(view, R.id.text_input, "field 'textInput'", TextInputLayout.class);
    View view1 = Utils.findRequiredView(view, R.id.pop_share_btnCancel, "method 'onViewClicked'");
    btnCancel = view1;
    // DebouncingOnClickListener ignores a click that closely follows another, so a double tap on
    // Confirm does not call onShare twice.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
          target.onViewClicked(p0);
      }
    });
    view1 = Utils.findRequiredView(view, R.id.pop_share_btnConfirm, "method 'onViewClicked'");
    btnConfirm = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
          target.onViewClicked(p0);
      }
    });

    view1 = Utils.findRequiredView(view, R.id.iv_question, "method 'onViewClicked'");
    ivQuestion = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });

  }

  @Override
  @CallSuper
  public void unbind() {
    SharePlaceDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled first, so a repeated unbind fails at the check above with
    // IllegalStateException.
    this.target = null;

    target.etShareEmail = null;
    target.rgPermission = null;
    target.textInput = null;

    btnCancel.setOnClickListener(null);
    btnCancel = null;
    btnConfirm.setOnClickListener(null);
    btnConfirm = null;
    ivQuestion.setOnClickListener(null);
    ivQuestion = null;
  }
}
