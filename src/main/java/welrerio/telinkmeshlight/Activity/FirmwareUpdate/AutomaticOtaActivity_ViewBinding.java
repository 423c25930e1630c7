/*
 * Connects AutomaticOtaActivity's annotated fields to the views of an inflated layout and routes
 * retry-button clicks to its retry method. The constructor fails if a required view is missing or
 * has the wrong type. unbind clears the fields and the click listener once.
 */
package welrerio.telinkmeshlight.Activity.FirmwareUpdate;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.welrerio.telinkmeshlight.R;

public class AutomaticOtaActivity_ViewBinding implements Unbinder
{
    private AutomaticOtaActivity target;
    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View viewBtnRetry;
    @UiThread
    public AutomaticOtaActivity_ViewBinding(final AutomaticOtaActivity target, View source)
    {
        this.target = target;
        View view;
        // Each lookup fails with a message that names the field when the id is absent or the view
        // has a different class.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
        target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", NumberProgressBar.class);
        target.tv_errorMsg = Utils.findRequiredViewAsType(source, R.id.tv_errorMsg, "field 'tv_errorMsg'", TextView.class);
        target.tv_step1 = Utils.findRequiredViewAsType(source, R.id.tv_step1, "field 'tv_step1'", TextView.class);
        target.tv_step2 = Utils.findRequiredViewAsType(source, R.id.tv_step2, "field 'tv_step2'", TextView.class);
        target.fl_result = Utils.findRequiredViewAsType(source, R.id.fl_result, "field 'fl_result'", FrameLayout.class);
        target.lv_result = Utils.findRequiredViewAsType(source, R.id.lv_result, "field 'lv_result'", ListView.class);
        view = Utils.findRequiredView(source, R.id.btn_retry, "field 'btn_retry' and method 'retry'");
        target.btn_retry = Utils.castView(view, R.id.btn_retry, "field 'btn_retry'", Button.class);
        viewBtnRetry = view;
        // The debouncing listener drops repeated taps that arrive in quick succession, so one tap
        // triggers one retry.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.retry();
            }
        });
    }
    @Override
    @CallSuper
    public void unbind()
    {
        AutomaticOtaActivity target = this.target;
        // A second unbind call throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.toolbar = null;
        target.tv_status = null;
        target.pb = null;
        target.tv_errorMsg = null;
        target.tv_step1 = null;
        target.tv_step2 = null;
        target.fl_result = null;
        target.lv_result = null;
        target.btn_retry = null;
        // Removing the listener stops the button from calling retry on an unbound activity.
        viewBtnRetry.setOnClickListener(null);
        viewBtnRetry = null;
    }
}
