/*
 * Wires SearchGatewayActivity to its layout. The constructor looks up each view by id, casts it
 * into the activity's fields and attaches click listeners that call retry, goApMode and
 * goToSupport. unbind reverses this by clearing the fields and listeners, and it may run only
 * once.
 */
package welrerio.telinkmeshlight.Gateway;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.welrerio.telinkmeshlight.R;

public class SearchGatewayActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    private SearchGatewayActivity target;
    private View retryView;
    private View goApModeView;
    private View howResetView;

    @UiThread
    public SearchGatewayActivity_ViewBinding(SearchGatewayActivity target, View view) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tv_status = Utils.findRequiredViewAsType(view, R.id.tv_status, "field 'tv_status'", TextView.class);
        target.pb = Utils.findRequiredViewAsType(view, R.id.pb, "field 'pb'", NumberProgressBar.class);
        target.scrollView = Utils.findRequiredViewAsType(view, R.id.sv_fail, "field 'scrollView'", ScrollView.class);
        target.tv_more = Utils.findRequiredViewAsType(view, R.id.tv_fail_more, "field 'tv_more'", TextView.class);

        target.tv_error_code = Utils.findRequiredViewAsType(view, R.id.tv_error_code, "field 'tv_error_code'", TextView.class);

        target.ll_status = Utils.findRequiredViewAsType(view, R.id.ll_status, "field 'll_status'", LinearLayout.class);
        target.ll_tips = Utils.findRequiredViewAsType(view, R.id.ll_tips, "field 'll_tips'", LinearLayout.class);

        retryView = Utils.findRequiredView(view, R.id.btn_retry, "method 'retry'");
        // The debouncing listener drops a repeat click that arrives before the next frame, so a
        // double tap triggers the action only once.
        retryView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.retry();
            }
        });

        goApModeView = Utils.findRequiredView(view, R.id.btn_go_ap_mode, "method 'goApMode'");
        goApModeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goApMode();
            }
        });
        // The support button is bound to goToSupport, which opens the support page.
        howResetView = Utils.findRequiredView(view, R.id.btn_how_reset, "method 'goToSupport'");
        howResetView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goToSupport();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SearchGatewayActivity target = this.target;
        // A second unbind throws because target was already nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.tv_status = null;
        target.pb = null;
        target.scrollView = null;
        target.tv_more = null;
        target.tv_error_code = null;

        target.ll_status = null;
        target.ll_tips = null;
        // Listeners are removed so the views no longer hold the activity through these anonymous
        // classes.
        retryView.setOnClickListener(null);
        retryView = null;
        goApModeView.setOnClickListener(null);
        goApModeView = null;
        howResetView.setOnClickListener(null);
        howResetView = null;
    }
}
