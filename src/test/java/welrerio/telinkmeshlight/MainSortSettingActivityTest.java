/*
 * Walks from the home screen through the drawer and app settings to the home-order screen, moves
 * Scene to the top, saves, and checks that the home list's section headers follow the new order.
 * It then writes an order without Scene straight into the preferences and checks that the home
 * list still ends with the scenes. The sections helper is the only way headers are read, and each
 * read first forces a rebuild of the home list.
 */
package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import welrerio.telinkmeshlight.Activity.Background.MainSettingActivity;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.COMM.status.SectionItem;
import welrerio.telinkmeshlight.adapter.MainListAdapter;
import welrerio.telinkmeshlight.adapter.MainSortAdapter;
import welrerio.telinkmeshlight.model.MenuItem2;
import welrerio.telinkmeshlight.model.PreventConfusionModels.MainSortEnum;

/** The home order saved in app settings (drawer, app settings, home order) is the order of the home list's sections. */
@RunWith(RobolectricTestRunner.class)
public class MainSortSettingActivityTest {

    @After
    public void forgetTheStandInMesh() {
        // The system property lives for the whole JVM, so without this the next test would start
        // with this test's mesh setting.
        System.clearProperty("telink.mesh");
    }

    private static List<String> sections(ActivityMain main) {
        // A refresh event makes the home list rebuild from the current preferences, and the 300 ms
        // of main-looper time lets that rebuild finish before the adapter is read.
        ConnectionManager.getInstance().getEventBus().post(new ConnectionManager.RefreshEvent(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        RecyclerView list = main.findViewById(R.id.a_main_device_list);
        List<String> headers = new ArrayList<>();
        // Only SectionItem entries are kept, so device, group and scene rows are skipped and the
        // result is the headers in display order.
        for (Object item : ((MainListAdapter) list.getAdapter()).getData()) {
            if (item instanceof SectionItem) headers.add(((SectionItem) item).header);
        }
        return headers;
    }

    @Test
    public void savedOrderIsAppliedToHome() {
        ActivityMain main = HomeTileJobsTest.openHome(41);
        main.getMenuFragment().onItemClick(new MenuItem2(12, "", "", false, true));
        MainSettingActivity appSettings = Robolectric.buildActivity(MainSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        appSettings.findViewById(R.id.rl_main_sort).performClick();
        MainSortSettingActivity settings = Robolectric.buildActivity(MainSortSettingActivity.class, shadowOf(appSettings).getNextStartedActivity()).setup().get();
        RecyclerView rv = settings.findViewById(R.id.rv);
        // The test edits this list in place, and the save at the next step picks up the edited
        // order from it.
        ArrayList<MainSortEnum> items = ((MainSortAdapter) rv.getAdapter()).getItems();
        // each row is one entry high: all of them fit on the screen
        shadowOf(Looper.getMainLooper()).idle();
        // Equal counts mean every row was laid out, so the list is not cut short by scrolling.
        assertEquals(items.size(), rv.getChildCount());
        // Moving Scene from its place to index 0 while keeping the others' order gives Scene,
        // Device, Group, as the assertion below expects.
        items.remove(MainSortEnum.Scene);
        items.add(0, MainSortEnum.Scene);
        MenuItem save = new RoboMenuItem(R.id.menu_setting_save);
        settings.onOptionsItemSelected(save);
        assertEquals(Arrays.asList(MainSortEnum.Scene.getStringValue(), MainSortEnum.Device.getStringValue(),
                MainSortEnum.Group.getStringValue()), sections(main).subList(0, 3));

        // a saved order lacking Scene still shows the scenes, last
        PrefsManager.getInstance().putObject("mainSort", new ArrayList<>(Arrays.asList(MainSortEnum.Group, MainSortEnum.Device)));
        // No rebuild happens when the preference is written, so this call's refresh is what
        // applies the new order.
        List<String> headers = sections(main);
        assertEquals(MainSortEnum.Group.getStringValue(), headers.get(0));
        assertEquals(MainSortEnum.Scene.getStringValue(), headers.get(headers.size() - 1));
    }
}
