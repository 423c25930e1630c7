/*
 * State item whose title names the device's mode, read from the high nibble of the raw mode byte
 * while the item is active; it has no scale.
 */
package welrerio.telinkmeshlight.Devices.state;

import android.content.Context;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.COMM.status.StateItem;

public class ModeStateInfo extends StateItem {
    public ModeStateInfo(StateData state) {
        super(state);
    }

    @Override
    public String getTitle(Context context) {
        int resId;
        if (isActive()) {
            // Raw 0x10 yields 1, the period label; codes 3 to 15 fall through to the OFF label.
            int mode = (getState().modeRaw & 0xf0) >> 4;
            if (mode == 0) {
                resId = R.string.str_manual_mode;

            } else if (mode == 1){
                resId = R.string.str_period_mode;
            }
            else if (mode == 2){
                resId = R.string.str_moment_mode;
            }
            else {
                resId = R.string.txt_OFF;
            }

        } else {
            resId = R.string.txt_OFF;
        }

        return context.getString(resId);
    }

    @Override
    public float getScale() {
        return -1;
    }
}
