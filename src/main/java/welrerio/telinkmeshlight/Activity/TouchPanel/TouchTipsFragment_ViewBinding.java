/*
 * Binds TouchTipsFragment's view fields and click handlers to views found in a source view, and
 * undoes all of it on unbind. The constructor looks up each required view by id and stores it in
 * the fragment field. It also attaches debounced click listeners that call confirm, goToSupport
 * and agree. References to those three clicked views are kept only so unbind can detach their
 * listeners. unbind nulls every field and listener, and a second call throws.
 */
package welrerio.telinkmeshlight.Activity.TouchPanel;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.welrerio.telinkmeshlight.R;

public class TouchTipsFragment_ViewBinding implements Unbinder {
    /**
     * This is cleared in unbind, and a null value marks the bindings as already released.
     */
    private TouchTipsFragment target;

    private View viewConfirm;

    private View viewHelp;

    private View viewClick;

    @UiThread
    public TouchTipsFragment_ViewBinding(final TouchTipsFragment target, View source) {
        this.target = target;

        // A missing id or a view of the wrong type makes the lookup fail, and the quoted text
        // names the field in the error message.
        target.ll_select = Utils.findRequiredViewAsType(source, R.id.ll_select, "field 'll_select'", LinearLayout.class);
        target.ll_tips = Utils.findRequiredViewAsType(source, R.id.ll_tips, "field 'll_tips'", LinearLayout.class);
        target.iv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'iv'", ImageView.class);
        target.tv = Utils.findRequiredViewAsType(source, R.id.textView3, "field 'tv'", TextView.class);
        target.cb_next = Utils.findRequiredViewAsType(source, R.id.cb_next, "field 'cb_next'", CheckBox.class);
        View view;
        // The view is looked up once and then cast, because the same view is both a field and a
        // click source. The description names both uses.
        view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btn_confirm' and method 'confirm'");
        target.btn_confirm = Utils.castView(view, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
        viewConfirm = view;
        // The debouncing listener ignores a repeat click that follows the first too quickly, so a
        // double tap does not run confirm and start the next screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirm();
            }
        });
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.lottieAnimationView = Utils.findRequiredViewAsType(source, R.id.animation_view, "field 'lottieAnimationView'", LottieAnimationView.class);
        target.deviceSavePower = Utils.findRequiredViewAsType(source, R.id.device_save_power, "field 'deviceSavePower'", TextView.class);
        target.deviceResetFirst = Utils.findRequiredViewAsType(source, R.id.device_reset_first, "field 'deviceResetFirst'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_help, "field 'tvHelp' and method 'goToSupport'");
        target.tvHelp = Utils.castView(view, R.id.tv_help, "field 'tvHelp'", TextView.class);
        viewHelp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goToSupport();
            }
        });
        target.cbText = Utils.findRequiredViewAsType(source, R.id.cb_text, "field 'cbText'", TextView.class);
        // ll_click has no field, only a method, so only the view reference is kept for unbind.
        view = Utils.findRequiredView(source, R.id.ll_click, "method 'agree'");
        viewClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.agree();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        TouchTipsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before anything else, so a repeated call reaches the guard above
        // instead of touching fields that are already nulled.
        this.target = null;

        target.ll_select = null;
        target.ll_tips = null;
        target.iv = null;
        target.tv = null;
        target.cb_next = null;
        target.btn_confirm = null;
        target.recyclerView = null;
        target.lottieAnimationView = null;
        target.deviceSavePower = null;
        target.deviceResetFirst = null;
        target.tvHelp = null;
        target.cbText = null;

        // The anonymous listeners capture the fragment, so removing them stops the views from
        // holding on to it after unbinding.
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
        viewHelp.setOnClickListener(null);
        viewHelp = null;
        viewClick.setOnClickListener(null);
        viewClick = null;
    }
}
