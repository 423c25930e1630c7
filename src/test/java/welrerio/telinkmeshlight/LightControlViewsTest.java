/*
 * Attaches the Christmas effect fragment to a plain BaseActivity and checks that it inflated its
 * layout, bound each view field it uses, kept a reference to its host, and filled its effect list
 * with exactly the items ModeDataFactory supplies for that host.
 */
package welrerio.telinkmeshlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import welrerio.telinkmeshlight.Activity.BaseActivity;
import welrerio.telinkmeshlight.data.ModeDataFactory;

/**
 * Pages of the light control screen inflate their layouts with every view they bind.
 */
@RunWith(RobolectricTestRunner.class)
public class LightControlViewsTest {

    @Test
    public void effectTabBindsItsViewsAndListsTheModes() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        FragmentDynamicForChristmas tab = new FragmentDynamicForChristmas();
        // commitNow runs the transaction at once, so the fragment's views are inflated and bound
        // before the assertions read them.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();

        assertSame(host, tab.activity);
        // The host is a BaseActivity and not a tab screen, so the fragment is expected to report
        // no tab activity while still holding the host.
        assertNull(tab.getTabActivity());
        assertNotNull(tab.fDynamicSeekBarSpeed);
        assertNotNull(tab.fDynamicTvBrightnessValue);
        // The adapter count must match ModeDataFactory's Christmas list for the same context, so
        // any item added there must show in the list too.
        assertEquals(ModeDataFactory.getChristmasModeItems(host).size(), tab.fDynamicListViewFunction.getAdapter().getCount());
    }
}
