/*
 * ButterKnife binding for BackgroundActivity. The constructor looks up each bound view in source,
 * assigns it to the activity's fields, and routes clicks on the change and save buttons to
 * onViewClicked. unbind reverses this by clearing those fields and listeners, and it may run only
 * once per binding.
 */
package welrerio.telinkmeshlight.Activity.Background;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class BackgroundActivity_ViewBinding implements Unbinder {
    private BackgroundActivity target;

    /**
     * These views are kept only so that unbind can detach the click listeners set on them.
     */
    private View viewBtnChange;
    private View viewBtnSave;

    @UiThread
    public BackgroundActivity_ViewBinding(final BackgroundActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with the quoted description when the id is missing or the
        // view has another type, so a layout change shows up at bind time.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.fl = Utils.findRequiredViewAsType(source, R.id.fl, "field 'fl'", FrameLayout.class);
        target.sb_bitmap = Utils.findRequiredViewAsType(source, R.id.sb, "field 'sb_bitmap'", SeekBar.class);
        target.sbAlpha = Utils.findRequiredViewAsType(source, R.id.sb_alpha, "field 'sbAlpha'", SeekBar.class);
        view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onViewClicked'");
        target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", Button.class);
        viewBtnSave = view;
        // DebouncingOnClickListener ignores repeat clicks that come in too quickly after one
        // another, so a double tap on save starts a single save.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", ConstraintLayout.class);
        // btn_change has no bound field, so only the method appears in its description; the view
        // is still required.
        view = Utils.findRequiredView(source, R.id.btn_change, "method 'onViewClicked'");
        viewBtnChange = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BackgroundActivity target = this.target;
        // target doubles as the bound flag, so a second unbind finds it null and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.fl = null;
        target.sb_bitmap = null;
        target.sbAlpha = null;
        target.btnSave = null;
        target.root = null;

        // The listeners are removed so that the buttons no longer call into an activity whose
        // bindings are gone.
        viewBtnSave.setOnClickListener(null);
        viewBtnSave = null;
        viewBtnChange.setOnClickListener(null);
        viewBtnChange = null;
    }
}
