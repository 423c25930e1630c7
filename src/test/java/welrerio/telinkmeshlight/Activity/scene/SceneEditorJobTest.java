/*
 * Builds a two-light scene with SceneItemEditorActivity, starting from the home toolbar. It checks
 * the empty-name warnings, waits for the save dialog's finish button, and checks that one scene
 * and two steps were stored. Then it runs the scene from the home fragment and polls the lights'
 * state. HomeTileJobsTest helpers pick dialog entries, return the latest popup window and type
 * into the name prompt. touchRight fakes a touch on a colour or white wheel so a known value is
 * picked.
 */
package welrerio.telinkmeshlight.Activity.scene;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.mesh.StandInLight;

import welrerio.telinkmeshlight.ActivityMain;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.HomeTileJobsTest;
import welrerio.telinkmeshlight.UserControl.SceneSaveDialog;
import welrerio.telinkmeshlight.data.SceneDeviceDetailsDao;
import welrerio.telinkmeshlight.data.SceneItemDao;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.data.model.SceneItem2;

@RunWith(RobolectricTestRunner.class)
public class SceneEditorJobTest {

    @After
    public void forgetTheStandInMesh() {
        // Cleared after each test so the next openHome call starts without this test's mesh
        // setting.
        System.clearProperty("telink.mesh");
    }

    /**
     * Toolbar "create scene", lights 1 and 2 as steps with a colour and a white level picked in their popups,
     * named (an empty name only warns) and saved: both lights take it, scene and steps are stored, and its tile
     * brings the lights to those states.
     */
    @Test
    public void newSceneWithTwoActionsIsSavedToTheLightsAndRuns() {
        // RGBW bulbs whose product id has bit 7: they keep scenes
        ActivityMain main = HomeTileJobsTest.openHome(0xA9, 1);
        shadowOf(main).clickMenuItem(R.id.menu_create_context);
        SceneItemEditorActivity editor = Robolectric.buildActivity(SceneItemEditorActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Each addScene is followed by choosing entry 0, which adds one light as a step.
        editor.addScene();
        HomeTileJobsTest.choose(editor, 0);
        editor.addScene();
        HomeTileJobsTest.choose(editor, 0);
        editor.lv_scene.performItemClick(null, 0, 0);
        // Choice 102 on row 0 opens the popup whose RGB views are read below; choice 103 on row 1
        // opens the warm one.
        HomeTileJobsTest.choose(editor, 102);
        View rgb = HomeTileJobsTest.lastWindow(editor);
        ((SeekBar) rgb.findViewById(R.id.pop_mode_seletor_rgb_seekBarLight)).setProgress(100);
        touchRight(rgb.findViewById(R.id.pop_mode_seletor_rgb_hSVColorWheel1));
        rgb.findViewById(R.id.pop_mode_seletor_rgb_btnConfirm).performClick();
        editor.lv_scene.performItemClick(null, 1, 1);
        HomeTileJobsTest.choose(editor, 103);
        View warm = HomeTileJobsTest.lastWindow(editor);
        touchRight(warm.findViewById(R.id.pop_mode_seletor_warm_hSVCoolColor));
        warm.findViewById(R.id.pop_mode_seletor_warm_btnConfirm).performClick();
        // Pressing next before any name is given only warns; the editor stays open for the rename
        // below.
        shadowOf(editor).clickMenuItem(R.id.menu_next);
        assertEquals(editor.getString(R.string.input_group_name_null), ShadowToast.getTextOfLatestToast());

        // Clears earlier toasts, so the next assertion cannot pass on the first warning.
        ShadowToast.reset();
        editor.rename();
        HomeTileJobsTest.enter("");
        assertEquals(editor.getString(R.string.input_group_name_null), ShadowToast.getTextOfLatestToast());
        editor.rename();
        HomeTileJobsTest.enter("Night");
        shadowOf(editor).clickMenuItem(R.id.menu_next);
        // Finish shows once every light read back what was sent to it
        HomeTileJobsTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof SceneSaveDialog
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.finish_button).getVisibility() == View.VISIBLE);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.finish_button).performClick();
        HomeTileJobsTest.waitFor(editor::isFinishing);
        ArrayList<SceneItem> scenes = SceneItemDao.getInstance().listByPlaceUniId(ConnectionManager.getInstance().getMeshPlace().getUniID());
        assertEquals(1, scenes.size());
        assertEquals("Night", scenes.get(0).sceneName);
        ArrayList<SceneItem2> steps = SceneDeviceDetailsDao.getInstance().listByMasterUniId(scenes.get(0).masterUniID);
        assertEquals(2, steps.size());

        StandInLight light1 = HomeTileJobsTest.light(1), light2 = HomeTileJobsTest.light(2);
        // Light 2 still reads 100 before the scene runs, so the later wait for 50 can only pass
        // because the scene was applied.
        assertEquals(100, light2.brightness);
        main.getMainFragment().onSceneClick(scenes.get(0));
        // Mode 0 with full red matches the colour-wheel touch made on light 1's step.
        HomeTileJobsTest.waitFor(() -> light1.mode == 0 && light1.red == 255 && light1.green == 0 && light1.blue == 0);
        HomeTileJobsTest.waitFor(() -> light2.brightness == 50);
    }

    /** A touch right of the view's middle, past its edge: full red on the colour wheel, half on the brightness wheel. */
    public static void touchRight(View wheel) {
        View root = wheel.getRootView();
        // The root is laid out at 1048 by 1920 pixels, so the wheel gets a real width and height
        // before the touch is placed.
        root.measure(View.MeasureSpec.makeMeasureSpec(1048, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1048, 1920);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP event at x equal to twice the width and y at half the height. A wheel
        // 300 px wide and 300 px high is touched at (600, 150), to the right of its edge on the
        // centre line.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, wheel.getWidth() * 2f, wheel.getHeight() / 2f, 0));
    }
}
