/*
 * Connects CMDTimerListActivity's annotated fields and two click handlers to the views of the
 * inflated layout. The constructor looks up each id with Utils, which throws if a required view is
 * missing or has the wrong type. The add button and the ll_time_correct row get debounced
 * listeners that call addTimer and sendCommandForTimeCorrect. unbind clears the fields and the
 * listeners and can succeed only once.
 */
package welrerio.telinkmeshlight;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welrerio.telinkmeshlight.R;

public class CMDTimerListActivity_ViewBinding implements Unbinder {

    private CMDTimerListActivity target;

    /**
     * Kept so unbind can detach their click listeners.
     */
    private View addTimerView;
    private View timeCorrectView;

    @UiThread
    public CMDTimerListActivity_ViewBinding(CMDTimerListActivity target, View source) {
        this.target = target;

        target.tvDeviceTime = Utils.findRequiredViewAsType(source, R.id.a_timer_list_tvTime, "field 'tvDeviceTime'", TextView.class);
        target.tvNoTimer = Utils.findRequiredViewAsType(source, R.id.a_timer_list_tvNoTimer, "field 'tvNoTimer'", TextView.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.a_timer_list_listView, "field 'listView'", ListView.class);
        target.layoutRoot = Utils.findRequiredView(source, R.id.root_layout, "field 'layoutRoot'");
        // The add button is both a field and a click target, so it is found once and then cast to
        // FloatingActionButton.
        View view = Utils.findRequiredView(source, R.id.a_timer_list_btnAddTimer, "field 'btnAddTimer' and method 'addTimer'");
        target.btnAddTimer = Utils.castView(view, R.id.a_timer_list_btnAddTimer, "field 'btnAddTimer'", FloatingActionButton.class);
        addTimerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.addTimer();
            }
        });

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);

        // The ll_time_correct row is only a click target and has no field in the activity.
        view = Utils.findRequiredView(source, R.id.ll_time_correct, "method 'sendCommandForTimeCorrect'");
        timeCorrectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.sendCommandForTimeCorrect();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        CMDTimerListActivity target = this.target;
        // The first call nulls target, so any later call throws IllegalStateException.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvDeviceTime = null;
        target.tvNoTimer = null;
        target.listView = null;
        target.layoutRoot = null;
        target.btnAddTimer = null;
        target.toolbar = null;

        addTimerView.setOnClickListener(null);
        addTimerView = null;

        timeCorrectView.setOnClickListener(null);
        timeCorrectView = null;
    }
}
