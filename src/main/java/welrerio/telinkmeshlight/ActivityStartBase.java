package welrerio.telinkmeshlight;

import welrerio.telinkmeshlight.Activity.BaseActivity;
import welrerio.telinkmeshlight.WebService.models.SOLoginMessage;

/**
 * Base of the start screen. It keeps the reply of the last sign-in; sign-out clears it.
 */
public abstract class ActivityStartBase extends BaseActivity {
    public static SOLoginMessage loginMessage;
}
