/*
 * Connects ChangePasswordActivity's three password fields, toolbar and show-password checkbox to
 * views in the inflated layout. It also routes the confirm and forgot buttons to changePassword
 * and onViewClicked through debounced listeners. Lookups throw when a required view is missing or
 * has the wrong type. unbind nulls the fields, detaches both listeners and can succeed only once.
 */
package welrerio.telinkmeshlight;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {

    private ChangePasswordActivity target;

    /**
     * The two buttons are held only so unbind can remove their listeners; the activity has no
     * fields for them.
     */
    private View confirmView;
    private View forgetView;

    @UiThread
    public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
        this.target = target;

        target.et_old_password = Utils.findRequiredViewAsType(source, R.id.et_old_password, "field 'et_old_password'", EditText.class);
        target.et_new_password = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'et_new_password'", EditText.class);
        target.et_new_password2 = Utils.findRequiredViewAsType(source, R.id.et_new_password2, "field 'et_new_password2'", EditText.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.cbShowPwd = Utils.findRequiredViewAsType(source, R.id.cb_show_pwd, "field 'cbShowPwd'", CheckBox.class);

        View view = Utils.findRequiredView(source, R.id.btn_confirm, "method 'changePassword'");
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.changePassword();
            }
        });
        // The same local variable is reused for the second button after the first listener is
        // attached.
        view = Utils.findRequiredView(source, R.id.btn_forget, "method 'onViewClicked'");
        forgetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangePasswordActivity target = this.target;
        // target is nulled on the first call, so a second unbind throws IllegalStateException.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.et_old_password = null;
        target.et_new_password = null;
        target.et_new_password2 = null;
        target.toolbar = null;
        target.cbShowPwd = null;

        confirmView.setOnClickListener(null);
        confirmView = null;
        forgetView.setOnClickListener(null);
        forgetView = null;
    }
}
