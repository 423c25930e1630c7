package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.welrerio.telinkmeshlight.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import welrerio.telinkmeshlight.Activity.DsBridge.Feedback.FeedbackActivity;
import welrerio.telinkmeshlight.Activity.Guide.GuideActivity;
import welrerio.telinkmeshlight.Common.CounterHolder;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.UrlConfig;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.MeshPlaceHelper;
import welrerio.telinkmeshlight.model.MenuItem2;

/** The drawer's feedback, guide, help and privacy pages, and the database viewer. */
@RunWith(RobolectricTestRunner.class)
public class DrawerPagesJobTest {

    @After
    public void forgetTheStandInMesh() {
        System.clearProperty("telink.mesh");
    }

    /**
     * Sends a menu item with only the id filled in to the menu fragment's click handler, then
     * returns the intent the main activity recorded as started, or null if the entry started
     * nothing.
     */
    private static Intent open(ActivityMain main, int id) {
        main.getMenuFragment().onItemClick(new MenuItem2(id, "", "", false, true));
        return shadowOf(main).getNextStartedActivity();
    }

    /** The feedback page is told the place's lights, only once it is the feedback site. */
    @Test
    public void feedbackPageGetsTheLights() {
        PrefsManager.getInstance().putString("AccountUserID", "a b@example.com");
        ActivityMain main = HomeTileJobsTest.openHome(41);
        // Entry 8 starts FeedbackActivity, which is then built from the recorded intent.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open(main, 8)).setup().get();
        WebView web = feedback.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        assertTrue(page.getLastLoadedUrl().endsWith("?userID=a%20b%40example.com"));

        // A finished page at any other URL must not get the lights pushed into it.
        page.getWebViewClient().onPageFinished(web, "https://elsewhere.example/");
        assertNull(page.getLastEvaluatedJavascript());
        // Only when the finished URL is the one that was loaded does the page get a nativeToJs
        // call. That call carries the names "Light 1" and "Light 2" that storeLight gave the two
        // lights.
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        String sent = page.getLastEvaluatedJavascript();
        assertTrue(sent.contains("nativeToJs") && sent.contains("Light 1") && sent.contains("Light 2"));
    }

    /** Guide shows the FAQ site in the app and closes; help and privacy open the browser. */
    @Test
    public void guideHelpAndPrivacyPages() {
        ActivityMain main = HomeTileJobsTest.openHome(41);
        // Entry 7 starts the guide, which shows the FAQ address over http inside its own WebView.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, open(main, 7)).setup().get();
        assertEquals("http://" + UrlConfig.faqUrl, shadowOf((WebView) guide.findViewById(R.id.web_view)).getLastLoadedUrl());
        guide.findViewById(R.id.close).performClick();
        assertTrue(guide.isFinishing());

        // Entry 4 opens the same FAQ address in the browser through ACTION_VIEW, with
        // "&appFrom=ZG" added to the end.
        Intent help = open(main, 4);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://" + UrlConfig.faqUrl + "&appFrom=ZG", help.getDataString());
        // Entry 9 also opens the browser, and only its https scheme is checked.
        Intent privacy = open(main, 9);
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https", privacy.getData().getScheme());
    }

    /** With no menu entry, started directly, the viewer lists the app's tables with their rows. */
    @Test
    public void databaseViewerListsTheTablesWithTheirRows() {
        CounterHolder.getInstance().setCounter(1);
        // A single stored place, so the MeshPlace table should report one row.
        MeshPlaceHelper.createMeshPlace("", "Home", MeshPlaceDao.getDefaultInstance());
        OnLineSQLiteActivity viewer = Robolectric.buildActivity(OnLineSQLiteActivity.class).setup().get();
        ListView list = viewer.findViewById(R.id.list_assign_device);
        // Every row is wrapped in '|' on both sides, so "|MeshPlace (1)|" matches only a whole
        // row, not a longer one such as "MeshPlace (10)".
        StringBuilder rows = new StringBuilder("|");
        for (int i = 0; i < list.getCount(); i++) rows.append(list.getItemAtPosition(i)).append('|');
        assertTrue(rows.toString(), rows.toString().contains("|MeshPlace (1)|"));
    }
}
