/*
 * Binds AddDeviceActivity's toolbar, root view and three add rows from a source view using
 * ButterKnife's Utils lookups, and routes each row's click to the matching activity method. The
 * click listeners are DebouncingOnClickListener instances, so rapid repeated taps collapse into
 * one call. unbind reverses all of this.
 */
package welrerio.telinkmeshlight.Activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class AddDeviceActivity_ViewBinding implements Unbinder {
    private AddDeviceActivity target;

    private View addTouchPanelView;
    private View addGatewayView;
    private View addBleView;

    @UiThread
    public AddDeviceActivity_ViewBinding(AddDeviceActivity target, View source) {
        this.target = target;

        // The findRequiredView lookups throw if an ID is missing from the layout, so a renamed
        // view fails at bind time rather than on first use.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
        addTouchPanelView = Utils.findRequiredView(source, R.id.rl_add_panel, "method 'addTouchPanel'");
        addTouchPanelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addTouchPanel();
            }
        });
        addGatewayView = Utils.findRequiredView(source, R.id.rl_add_gateway, "method 'addGateway'");
        addGatewayView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addGateway();
            }
        });
        addBleView = Utils.findRequiredView(source, R.id.rl_add_ble, "method 'addBleDevice'");
        addBleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addBleDevice();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddDeviceActivity target = this.target;
        // A second unbind is rejected, because target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.root = null;
        // Removes each listener before dropping its view, so the views no longer hold callbacks
        // into the activity.
        addTouchPanelView.setOnClickListener(null);
        addTouchPanelView = null;
        addGatewayView.setOnClickListener(null);
        addGatewayView = null;
        addBleView.setOnClickListener(null);
        addBleView = null;
    }
}
