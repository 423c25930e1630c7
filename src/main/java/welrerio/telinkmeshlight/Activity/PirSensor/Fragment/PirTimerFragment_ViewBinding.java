/*
 * Binds the fragment's annotated fields and click handlers to views in an inflated layout and
 * releases them again. The constructor looks up each required view by id, stores it in the
 * fragment's field, and attaches click listeners that call addTimer and sendCommandForTimeCorrect.
 * unbind clears the fields and listeners and may run only once.
 */
package welrerio.telinkmeshlight.Activity.PirSensor.Fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welrerio.telinkmeshlight.R;

import com.kyleduo.switchbutton.SwitchButton;

public class PirTimerFragment_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private PirTimerFragment target;

    private View addTimerView;

    private View timeCorrectView;

    @UiThread
    public PirTimerFragment_ViewBinding(final PirTimerFragment target, View source) {
        this.target = target;

        View view;
        target.tv_enable = Utils.findRequiredViewAsType(source, R.id.a_infrared_sensor_tvEnable, "field 'tv_enable'", TextView.class);
        target.btn_switch = Utils.findRequiredViewAsType(source, R.id.a_infrared_sensor_switch, "field 'btn_switch'", SwitchButton.class);
        target.tv_time = Utils.findRequiredViewAsType(source, R.id.a_timer_list_tvTime, "field 'tv_time'", TextView.class);
        target.lv_timer = Utils.findRequiredViewAsType(source, R.id.a_timer_list_listView, "field 'lv_timer'", ListView.class);
        target.tv_no_timer = Utils.findRequiredViewAsType(source, R.id.a_timer_list_tvNoTimer, "field 'tv_no_timer'", TextView.class);
        // One view serves both as the btn_add_timer field and as the click source for addTimer, so
        // it is found once and then cast.
        view = Utils.findRequiredView(source, R.id.a_timer_list_btnAddTimer, "field 'btn_add_timer' and method 'addTimer'");
        target.btn_add_timer = Utils.castView(view, R.id.a_timer_list_btnAddTimer, "field 'btn_add_timer'", FloatingActionButton.class);
        addTimerView = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double
        // tap opens one editor.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addTimer();
            }
        });
        // This view is only a click source; the fragment keeps no field for it.
        view = Utils.findRequiredView(source, R.id.btn_time_correct, "method 'sendCommandForTimeCorrect'");
        timeCorrectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sendCommandForTimeCorrect();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PirTimerFragment target = this.target;
        // A second call fails because the first one nulled the target.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tv_enable = null;
        target.btn_switch = null;
        target.tv_time = null;
        target.lv_timer = null;
        target.tv_no_timer = null;
        target.btn_add_timer = null;
        // Listeners are removed so the views stop calling into the released fragment.
        this.addTimerView.setOnClickListener(null);
        this.addTimerView = null;
        this.timeCorrectView.setOnClickListener(null);
        this.timeCorrectView = null;
    }
}
