/*
 * Binds ApAddGatewayActivity's toolbar, indicator, checkbox and button by id and hooks clicks to
 * its handlers, reversing this in unbind. Unlike the first screen's binding there is no tips text
 * view; btn_confirm is both a bound field and the confirm click target, and the ll_click row, held
 * only in view2, calls agree. Each lookup fails at once if the view is missing or of the wrong
 * type, and both listeners drop rapid repeat clicks.
 */
package welrerio.telinkmeshlight.Gateway;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class ApAddGatewayActivity_ViewBinding implements Unbinder {
    private ApAddGatewayActivity target;

    /**
     * Kept so unbind can detach the click listeners.
     */
    private View view;

    private View view2;

    @UiThread
    public ApAddGatewayActivity_ViewBinding(final ApAddGatewayActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.iv_green = Utils.findRequiredViewAsType(source, R.id.iv_green, "field 'iv_green'", ImageView.class);
        target.cb_next = Utils.findRequiredViewAsType(source, R.id.cb_next, "field 'cb_next'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btn_confirm' and method 'confirm'");
        target.btn_confirm = Utils.castView(view, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v) {
                target.confirm();
            }
        });
        view2 = Utils.findRequiredView(source, R.id.ll_click, "method 'agree'");
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(
                    View v) {
                target.agree();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ApAddGatewayActivity target = this.target;
        // Unbinding twice throws, since the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing fields and listeners removes the references linking the activity and its views.
        target.toolbar = null;
        target.iv_green = null;
        target.cb_next = null;
        target.btn_confirm = null;

        view.setOnClickListener(null);
        view = null;
        view2.setOnClickListener(null);
        view2 = null;
    }
}
