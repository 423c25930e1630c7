/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and keeps the pager
 * and the tabs in step both ways. A tap on a tab and a page change in the pager both go through
 * setCurrentItem, which moves the pager only if needed and then recolours every tab. setViewPager
 * must be called after the pager has its adapter, because the tabs are built from the adapter's
 * count and titles at that moment.
 */
package welrerio.telinkmeshlight.view.Indicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Strip of page titles for a ViewPager: tapping a title shows that page, and the title of the
 * shown page is highlighted.
 */
public class TabPageIndicator extends HorizontalScrollView {
    private final LinearLayout tabs;
    private ViewPager viewPager;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        // The strip is as wide as its content, so the scroll view can scroll it when the titles
        // are wider than the view.
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Swipes reach setCurrentItem through this listener; by then the pager already shows that
        // item, so only the tab colours change.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
            }
        });
        // Old tabs are dropped so that a repeated call rebuilds the strip from the current
        // adapter; with no adapter the count is 0 and the strip stays empty.
        tabs.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            // Each tab captures its own copy of the index, so a tap selects that tab's page.
            tab.setOnClickListener(v -> setCurrentItem(index));
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        setCurrentItem(pager.getCurrentItem());
    }

    public void setCurrentItem(int item) {
        // This avoids setting the pager to the page it already shows, which is the case when the
        // call comes from the pager's own listener.
        if (viewPager != null && viewPager.getCurrentItem() != item) {
            viewPager.setCurrentItem(item);
        }
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            // An item outside 0..count-1 leaves every tab grey and unselected.
            tab.setSelected(i == item);
            tab.setTextColor(i == item ? Color.rgb(0, 150, 136) : Color.GRAY);
        }
    }
}
