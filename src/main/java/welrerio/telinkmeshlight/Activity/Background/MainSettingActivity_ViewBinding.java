/*
 * ButterKnife binding for MainSettingActivity. It assigns the toolbar field and hooks the
 * background row and the sort row to onViewClicked through debouncing click listeners. The two row
 * views are kept only so that unbind can remove their listeners. unbind also clears the toolbar
 * field, and it throws if it is called a second time.
 */
package welrerio.telinkmeshlight.Activity.Background;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class MainSettingActivity_ViewBinding implements Unbinder {
    private MainSettingActivity target;

    private View viewLlBack;
    private View viewRlMainSort;

    @UiThread
    public MainSettingActivity_ViewBinding(final MainSettingActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The description names only a method because ll_back has no bound field. The view is
        // still required, and binding fails if the layout lacks it.
        view = Utils.findRequiredView(source, R.id.ll_back, "method 'onViewClicked'");
        viewLlBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_main_sort, "method 'onViewClicked'");
        viewRlMainSort = view;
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
        MainSettingActivity target = this.target;
        // A null target means unbind has already run.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;

        // Detaching the listeners stops later clicks from reaching a screen whose bindings are
        // cleared.
        viewLlBack.setOnClickListener(null);
        viewLlBack = null;
        viewRlMainSort.setOnClickListener(null);
        viewRlMainSort = null;
    }
}
