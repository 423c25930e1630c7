package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welrerio.telinkmeshlight.HomeTileJobsTest.light;
import static welrerio.telinkmeshlight.HomeTileJobsTest.openHome;
import static welrerio.telinkmeshlight.HomeTileJobsTest.waitFor;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import welrerio.telinkmeshlight.Activity.Symphony.FixedModeFragment;
import welrerio.telinkmeshlight.Activity.Symphony.FunctionModeFragment;
import welrerio.telinkmeshlight.Activity.Symphony.MusicModeFragment;
import welrerio.telinkmeshlight.Activity.Symphony.view.mode.ModeItem;
import welrerio.telinkmeshlight.data.CustomModeDao;
import welrerio.telinkmeshlight.data.ModeColorItemDao;
import welrerio.telinkmeshlight.data.ModeDataFactory;

/** Jobs run on the light control screen against the stand-in mesh. */
@RunWith(RobolectricTestRunner.class)
public class LightControlJobsTest {

    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
    }

    /** A tile tap opens the light tabs; an empty preset only hints, a stored one reaches the light; no MAC closes. */
    private Intent intent;

    /** Home with two stand-in lights of this type; tapping light 1's tile opens its control screen. */
    private ActivityTabForLight openControl(int deviceType, int controlType) {
        ActivityMain main = openHome(deviceType, controlType);
        main.getMainFragment().onDeviceClick(HomeTileJobsTest.device(1));
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityTabForLight.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityTabForLight.class, intent).setup().get();
    }

    @Test
    public void tileTapOpensControlAndPresetColourReachesTheLight() {
        ActivityTabForLight control = openControl(41, 1);

        control.findViewById(R.id.f_rgbw_layoutfish_cs4).performClick();
        assertEquals(control.getString(R.string.rgbVCtrller_DIY_note), ShadowToast.getTextOfLatestToast());
        control.findViewById(R.id.f_rgbw_layoutfish_cs1).performClick();
        waitFor(() -> light(1).red == 255 && light(1).green == 0 && light(1).blue == 0);
        assertEquals(255, light(2).green);

        intent.putExtra("DEVICE_MAC_LIST", new ArrayList<>());
        ActivityTabForLight none = Robolectric.buildActivity(ActivityTabForLight.class, intent).setup().get();
        assertTrue(none.isFinishing());
        assertEquals("设备Mac列表为空！", ShadowToast.getTextOfLatestToast());
    }

    /** On a fresh control screen of a light in white mode, a first touch on the colour wheel or the CCT bar keeps it lit. */
    @Test
    public void firstWheelOrCctTouchKeepsTheLightLit() {
        ActivityTabForLight control = openControl(41, 5);
        View wheel = control.findViewById(R.id.f_rgbw_hSVColorWheel1);
        // a tap on the hue ring right of the centre: red
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, wheel.getWidth() / 2f + Math.min(wheel.getWidth(), wheel.getHeight()) * 0.3f, wheel.getHeight() / 2f, 0));
        waitFor(() -> light(1).power && light(1).red == 255 && light(1).green == 0 && light(1).blue == 0);
        View bar = control.findViewById(R.id.f_cct_temp_colorTemperatureView1);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 4f, bar.getHeight() / 2f, 0));
        // neither level of 0xE2 98 may be 0
        waitFor(() -> light(1).mode == 1 && light(1).brightness > 0 && light(1).temperature > 0);
    }

    /** The CCT brightness slider dragged to zero leaves the light's colour temperature as it was. */
    @Test
    public void cctBrightnessAtZeroKeepsTheTemperature() {
        ActivityTabForLight control = openControl(41, 5);
        View bar = control.findViewById(R.id.f_cct_temp_colorTemperatureView1);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, bar.getWidth() / 4f, bar.getHeight() / 2f, 0));
        waitFor(() -> light(1).mode == 1 && light(1).temperature != 50);
        int temperature = light(1).temperature;
        View level = control.findViewById(R.id.f_cct_temp_seekBarLight);
        level.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -1, level.getHeight() / 2f, 0));
        waitFor(() -> light(1).brightness == 0);
        assertEquals(temperature, light(1).temperature, 1);
    }

    /** On an RGBCW bulb a preset saved while white is picked comes back as white, not as an RGB colour. */
    @Test
    public void whitePresetReachesTheLightAsWhite() {
        ActivityTabForLight control = openControl(41, 5);
        ((android.widget.SeekBar) control.findViewById(R.id.f_rgbw_seekBarLight)).setProgress(128);
        control.findViewById(R.id.f_rgbw_layoutfish_cs5).performLongClick();
        control.findViewById(R.id.f_rgbw_layoutfish_cs1).performClick();
        waitFor(() -> light(1).mode == 0 && light(1).red == 255);
        control.findViewById(R.id.f_rgbw_layoutfish_cs5).performClick();
        waitFor(() -> light(1).mode == 1);
    }

    /** A stored CCT preset reaches the light as temperature and brightness; an effect picked keeps its speed and brightness. */
    @Test
    public void cctPresetAndEffectReachTheLight() {
        ActivityTabForLight control = openControl(41, 5);
        android.widget.SeekBar level = control.findViewById(R.id.f_cct_temp_seekBarLight);
        level.setProgress(64);
        control.findViewById(R.id.f_cct_temp_layoutfish_cs1).performLongClick();
        control.findViewById(R.id.f_cct_temp_layoutfish_cs1).performClick();
        waitFor(() -> light(1).mode == 1 && light(1).brightness == 25);

        // the RGB tabs (as a group sheet's "all RGB" opens them) hold the dynamic tab next to the colours
        control = Robolectric.buildActivity(ActivityTabForLight.class, intent.putExtra("DEVICE_TYPE", 0xFF)).setup().get();
        ((android.widget.SeekBar) control.findViewById(R.id.f_dynamic_seekBarSpeed)).setProgress(40);
        ((android.widget.SeekBar) control.findViewById(R.id.f_dynamic_seekBarBrightness)).setProgress(60);
        android.widget.ListView effects = control.findViewById(R.id.f_dynamic_listViewFunction);
        effects.performItemClick(null, 4, 4);
        waitFor(() -> light(1).mode == 2 && light(1).effect == 5);
        assertEquals(40, light(1).speed);
        assertEquals(60, light(1).brightness);
    }

    /** Recreated (turned) on a CCT light's dynamic tab: the tab comes back and its effects still reach the light. */
    @Test
    @Config(shadows = ShadowCapturingVisualizer.class)
    public void dynamicTabComesBackWhenTheScreenIsRecreated() {
        openControl(46, 5);
        org.robolectric.android.controller.ActivityController<ActivityTabForLight> screen = Robolectric.buildActivity(ActivityTabForLight.class, intent).setup();
        ((com.google.android.material.tabs.TabLayout) screen.get().findViewById(R.id.a_command_tabLayout)).getTabAt(3).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.recreate();
        ((android.widget.ListView) screen.get().findViewById(R.id.f_dynamic_listViewFunction)).performItemClick(null, 2, 2);
        waitFor(() -> light(1).mode == 2 && light(1).effect == 31);
    }

    /** The dynamic tab's "add custom" opens the editor; saving stores the mode and its colours and the light takes it. */
    @Test
    public void customModeIsSavedToTheDatabase() {
        ActivityTabForLight control = openControl(41, 1);
        control.findViewById(R.id.f_dynamic__btnAddCustom).performClick();
        Intent editorIntent = shadowOf(control).getNextStartedActivity();
        ActivityCustomMode editor = Robolectric.buildActivity(ActivityCustomMode.class, editorIntent).setup().get();
        ((android.widget.EditText) editor.findViewById(R.id.a_custom_mode_txtName)).setText("Party");
        editor.findViewById(R.id.a_custom_mode_rb_Juimp).performClick();
        shadowOf(editor).clickMenuItem(R.id.menu_next);
        assertTrue(editor.isFinishing());
        java.util.List<welrerio.telinkmeshlight.data.model.ItemList> modes = CustomModeDao.getDefaultInstance().findAll();
        assertEquals(1, modes.size());
        assertEquals("Party", modes.get(0).getName());
        assertEquals(ModeDataFactory.MODE_TYPE_TWO, modes.get(0).getSortOrder());
        assertEquals(16, ModeColorItemDao.getInstance().queryByMasterId(modes.get(0).getUniId()).size());
        // jump (2) in the top bits, then the first two colours' codes: red 0001, green 0101
        waitFor(() -> (light(1).customMode[0] & 0xC0) == 0x80 && light(1).customMode[1] == 0x15 && light(1).mode == 2);
    }

    /** A mode saved, opened again and saved unchanged keeps the speed its editor shows, in the database and on the light. */
    @Test
    public void customModeKeepsItsSpeedWhenSavedAgain() {
        ActivityTabForLight control = openControl(41, 1);
        control.findViewById(R.id.f_dynamic__btnAddCustom).performClick();
        Intent editorIntent = shadowOf(control).getNextStartedActivity();
        ActivityCustomMode editor = Robolectric.buildActivity(ActivityCustomMode.class, editorIntent).setup().get();
        int shown = Integer.parseInt(((android.widget.TextView) editor.findViewById(R.id.a_custom_mode_tvSpeedValue)).getText().toString());
        shadowOf(editor).clickMenuItem(R.id.menu_next);
        editorIntent.putExtra("modeUniID", CustomModeDao.getDefaultInstance().findAll().get(0).getUniId());
        ActivityCustomMode again = Robolectric.buildActivity(ActivityCustomMode.class, editorIntent).setup().get();
        shadowOf(again).clickMenuItem(R.id.menu_next);
        assertEquals(shown, CustomModeDao.getDefaultInstance().findAll().get(0).getItemCount());
        // the light takes the count as 51 - count in the low six bits of the first byte
        waitFor(() -> (light(1).customMode[0] & 0x3F) == 51 - shown);
    }

    /** A calibration step without a chosen colour only hints. */
    @Test
    public void calibrationStepNeedsAColour() {
        openControl(41, 1);
        Intent calibrate = new Intent().putStringArrayListExtra("DEVICE_MAC_LIST", intent.getStringArrayListExtra("DEVICE_MAC_LIST"));
        welrerio.telinkmeshlight.Activity.Symphony.SymphonyColorCalibrationActivity screen = Robolectric.buildActivity(
                welrerio.telinkmeshlight.Activity.Symphony.SymphonyColorCalibrationActivity.class, calibrate).setup().get();
        screen.findViewById(R.id.btn_next).performClick();
        assertEquals(screen.getString(R.string.tips_choose_light_trips_color), ShadowToast.getTextOfLatestToast());
    }

    /** A strip (type 44) shows the fixed, function and music mode tabs; a fixed mode picked reaches the light. */
    @Test
    public void stripModeTabsSendTheChosenMode() {
        ActivityTabForLight control = openControl(41, 44);
        androidx.viewpager.widget.PagerAdapter pages = ((androidx.viewpager.widget.ViewPager) control.findViewById(R.id.a_command_ViewPager)).getAdapter();
        java.util.List<Class<?>> tabs = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) tabs.add(((ActivityTabBase.TabPagerAdapter) pages).getItem(i).getClass());
        assertEquals(java.util.Arrays.asList(FixedModeFragment.class, FunctionModeFragment.class, MusicModeFragment.class), tabs);
        android.widget.ListView modes = ((ActivityTabBase.TabPagerAdapter) pages).getItem(0).getView().findViewById(R.id.lv);
        modes.performItemClick(null, 2, 2);
        int mode = ((ModeItem) modes.getItemAtPosition(2)).getModeId();
        waitFor(() -> light(1).stripMode == mode);
    }

    /** Menu "Setting" on a 0x25 device shows the light's bead count; "+" sends the new count with 0xF8. */
    @Test
    public void beadCountIsReadAndSent() {
        openHome(41, 0x25);
        // its tile opens details; a group sheet's "all RGB" entry (type 0xFF) opens control
        Intent one = new Intent().putExtra("CONTROL_Address", 1).putExtra("DEVICE_TYPE", 0xFF)
                .putStringArrayListExtra("DEVICE_MAC_LIST", new ArrayList<>(java.util.Arrays.asList(HomeTileJobsTest.device(1).getAddress())));
        ActivityTabForLight control = Robolectric.buildActivity(ActivityTabForLight.class, one).setup().get();
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(control);
        control.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_command_base_Setting).isVisible());
        light(1).beads = 60;
        shadowOf(control).clickMenuItem(R.id.menu_command_base_Setting);
        waitFor(() -> HomeTileJobsTest.lastWindow(control).findViewById(R.id.tv_points) != null);
        android.view.View popup = HomeTileJobsTest.lastWindow(control);
        assertEquals("60", ((android.widget.TextView) popup.findViewById(R.id.tv_points)).getText().toString());
        popup.findViewById(R.id.iv_add).performClick();
        waitFor(() -> light(1).beads == 61);
    }
}
