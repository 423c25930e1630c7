/*
 * Holds transition settings filled by NotificationParser.parseTransition and maps the mode number
 * to a display string.
 */
package welrerio.telinkmeshlight.COMM.status;

import com.welrerio.telinkmeshlight.R;

import welrerio.telinkmeshlight.Common.handler.AppUtils;

public class TransitionMode {
    public boolean enabled;
    public int brightness = 0;
    public int speed = 0;
    public int mode = 0;
    public int duration = 0;

    public static String getModeName(int mode) {
        // Mode 1 maps to the gradual text and mode 2 to the transition text. Any other value gives
        // an empty string.
        return mode != 1 ? mode != 2 ? "" : AppUtils.getString2(R.string.txt_transition) : AppUtils.getString2(R.string.txt_gradual);
    }

    public String getModeLabel() {
        return getModeName(this.mode);
    }
}
