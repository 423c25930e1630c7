/*
 * Wires AddGatewayActivity's annotated view fields and click handlers to the inflated layout, and
 * undoes that wiring on unbind. The constructor looks each view up by id and fails if one is
 * missing or of the wrong type; btn_confirm serves both as a field and as the confirm click
 * target, while the ll_click row, kept only in view2, triggers agree. Both listeners are
 * DebouncingOnClickListener, which drops rapid repeat clicks.
 */
package welrerio.telinkmeshlight.Gateway;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class AddGatewayActivity_ViewBinding implements Unbinder {
    private AddGatewayActivity target;

    /**
     * Kept so unbind can detach the click listeners set on these views.
     */
    private View view;

    private View view2;

    @UiThread
    public AddGatewayActivity_ViewBinding(final AddGatewayActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.iv_green = Utils.findRequiredViewAsType(source, R.id.iv_green, "field 'iv_green'", ImageView.class);
        target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tv_tips'", TextView.class);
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
        AddGatewayActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields and listeners drops the references between the activity and its
        // views.
        target.toolbar = null;
        target.iv_green = null;
        target.tv_tips = null;
        target.cb_next = null;
        target.btn_confirm = null;

        view.setOnClickListener(null);
        view = null;
        view2.setOnClickListener(null);
        view2 = null;
    }
}
