package welrerio.telinkmeshlight.COMM.status;

import android.content.Context;

import welrerio.telinkmeshlight.Devices.state.StateData;

public abstract class StateItem {
    private StateData state;

    public abstract float getScale();

    public abstract String getTitle(Context context);

    public StateItem(StateData stateData) {
        this.state = stateData;
    }

    public StateData getState() {
        return this.state;
    }

    /**
     * Reports the online flag, not whether the light is lit.
     */
    public boolean isOn() {
        return this.state.getOnline();
    }

    public boolean isActive() {
        // byteValue() is signed, so it is masked to read raw values 128–255 as positive.
        return (this.state.brightnessRaw.byteValue() & 0xFF) > 0;
    }
}
