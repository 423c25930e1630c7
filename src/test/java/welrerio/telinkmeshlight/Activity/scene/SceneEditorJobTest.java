package welrerio.telinkmeshlight.Activity.scene;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityMain;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.HomeTileJobsTest;
import welrerio.telinkmeshlight.data.SceneDeviceDetailsDao;
import welrerio.telinkmeshlight.data.SceneItemDao;
import welrerio.telinkmeshlight.data.model.SceneItem;
import welrerio.telinkmeshlight.data.model.SceneItem2;

@RunWith(RobolectricTestRunner.class)
public class SceneEditorJobTest {

    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
    }

    /** Job 23: toolbar "create scene", add light 1 as a step, name it (an empty name only warns) and save: scene and step are stored. */
    @Test
    public void newSceneWithAStepIsStored() {
        ActivityMain main = HomeTileJobsTest.openHome(41);
        shadowOf(main).clickMenuItem(R.id.menu_create_context);
        SceneItemEditorActivity editor = Robolectric.buildActivity(SceneItemEditorActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        editor.addScene();
        HomeTileJobsTest.choose(editor, 0);
        shadowOf(editor).clickMenuItem(R.id.menu_next);
        assertEquals(editor.getString(R.string.input_group_name_null), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        editor.rename();
        HomeTileJobsTest.enter("");
        assertEquals(editor.getString(R.string.input_group_name_null), ShadowToast.getTextOfLatestToast());
        editor.rename();
        HomeTileJobsTest.enter("Night");
        shadowOf(editor).clickMenuItem(R.id.menu_next);
        HomeTileJobsTest.waitFor(editor::isFinishing);
        ArrayList<SceneItem> scenes = SceneItemDao.getInstance().listByPlaceUniId(ConnectionManager.getInstance().getMeshPlace().getUniID());
        assertEquals(1, scenes.size());
        assertEquals("Night", scenes.get(0).sceneName);
        ArrayList<SceneItem2> steps = SceneDeviceDetailsDao.getInstance().listByMasterUniId(scenes.get(0).masterUniID);
        assertEquals(1, steps.get(0).meshAddress);
    }
}
