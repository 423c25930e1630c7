package welrerio.telinkmeshlight.COMM.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import welrerio.telinkmeshlight.Activity.Switch.Model.CycleTimer;
import welrerio.telinkmeshlight.COMM.status.LightState;

@RunWith(RobolectricTestRunner.class)
public class LightStateParsingTest {

    /** The 0x03 reply: mode, colour channels, inverted brightness byte as percent, speed. */
    @Test
    public void lightSettingsReply() {
        LightState state = NotificationParser.parseLightSettings(new byte[]{3, 2, 10, 20, 30, 40, 50, (byte) 128, 7, 0});
        assertEquals(2, state.mode);
        assertEquals(10, state.red);
        assertEquals(20, state.green);
        assertEquals(30, state.blue);
        assertEquals(40, state.warmWhite);
        assertEquals(50, state.coldWhite);
        assertEquals(50, state.brightness);
        assertEquals(7, state.speed);
        assertEquals(100, NotificationParser.parseLightSettings(new byte[]{3, 0, 0, 0, 0, 0, 0, 0, 0, 0}).brightness);
    }

    /** A cycle timer reply: flags, packed date, start time, then period and after time in minutes. */
    @Test
    public void cycleTimerReply() {
        // enabled, action 2, after action 1; year 24, month 12, day 5; 07:30; period 450 min, after 90 min
        byte[] data = {8, 0x19, (byte) ((24 << 1) | 1), (byte) ((4 << 5) | 5), 7, 30, 0x01, (byte) 0xC2, 0x00, 0x5A};
        CycleTimer timer = NotificationParser.parseCycleTimer(data);
        assertTrue(timer.enabled);
        assertEquals(2, timer.action);
        assertEquals(1, timer.afterAction);
        assertEquals(24, timer.year);
        assertEquals(12, timer.month);
        assertEquals(5, timer.day);
        assertEquals(7, timer.hour);
        assertEquals(30, timer.minute);
        assertEquals(7, timer.periodHour);
        assertEquals(30, timer.periodMinute);
        assertEquals(1, timer.afterHour);
        assertEquals(30, timer.afterMinute);
    }
}
