/*
 * State item that wraps a fresh default StateData, always shows the offline string as its title
 * and reports no scale.
 */
package welrerio.telinkmeshlight.Devices.state;

import android.content.Context;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.COMM.status.StateItem;

public class OfflineStateInfo extends StateItem {
    public OfflineStateInfo() {
        super(new StateData());
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.str_offline);
    }

    @Override
    public float getScale() {
        return -1.0f;
    }
}
