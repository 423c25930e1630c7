/*
 * Assigns DeviceInfoDetailActivity's toolbar, recycler view and root LinearLayout from the
 * inflated layout and attaches no click handlers. Each lookup throws if the id is missing or the
 * view has a different type. unbind nulls the three fields and can succeed only once.
 */
package welrerio.telinkmeshlight;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welrerio.telinkmeshlight.R;

public class DeviceInfoDetailActivity_ViewBinding implements Unbinder {

    private DeviceInfoDetailActivity target;

    @UiThread
    public DeviceInfoDetailActivity_ViewBinding(DeviceInfoDetailActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'recyclerView'", RecyclerView.class);
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.ll_device_detail_root, "field 'mRootView'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceInfoDetailActivity target = this.target;
        // Because target is cleared on the first call, a second unbind throws
        // IllegalStateException instead of silently passing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.recyclerView = null;
        target.mRootView = null;
    }
}
