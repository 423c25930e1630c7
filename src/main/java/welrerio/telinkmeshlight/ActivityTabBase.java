/*
 * Runs a screen that controls a mesh light or group through a toolbar and a row of tabs, each tab
 * backed by a fragment. initView sets the layout, creates the status client and seeds powerOn from
 * device connectivity. It then builds the toolbar and pager, and only after that asks the subclass
 * for its tabs, so views exist when tabs are built. Selecting a tab moves the pager and stores the
 * tab's text in tabName, which onKeyDown and subclasses compare with the mic tab name. Power,
 * timer, device info and PIR actions all target the inherited controlAddress and device MAC list.
 */
package welrerio.telinkmeshlight;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import welrerio.telinkmeshlight.Activity.PirSensor.PirSensorActivity;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.MeshRequests;
import welrerio.telinkmeshlight.COMM.Protocol.BrightnessCommand;
import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.WritingControlType;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.data.GroupInfoDao;
import welrerio.telinkmeshlight.data.model.MeshGroup;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.view.MyViewPager;

/**
 * Subclasses supply the tabs and fill the menu item fields from their options menu; the visibility
 * setters here skip any of those fields that are still null.
 */
public abstract class ActivityTabBase extends ActivityCMDBase
{
    /**
     * Serves as the anchor for action sheets and popups through getRootLayout; applyBackground
     * paints the pager, not this view.
     */
    private View rootLayout; // Background to be set
    private MyViewPager viewPager;
    private TabLayout tabLayout;
    private LayoutInflater layoutInflater; //用于创建选项卡展示内容View
    /**
     * Used as the Intent context inside methods that build launch intents.
     */
    ActivityTabBase activity = this;
    // Tabbar associates with Fragment
    public ArrayList<Fragment> fragments = new ArrayList<>();

    /**
     * Holds the same list object as fragments, so setupTabs must refill that list in place and
     * then notify the adapter.
     */
    private TabPagerAdapter tabAdapter;
    /**
     * Text of the selected tab; it stays empty until the first selection, so mic-tab checks are
     * false until then.
     */
    protected String tabName = "";

    /**
     * Last power state; seeded in initView, flipped by the subclass before togglePower, and
     * overwritten by updatePowerIcon.
     */
    protected boolean powerOn = true;
    protected boolean statusRefreshEnabled = true;
    public MenuItem powerMenuItem; // Open Toolbar's button (Instant On/Off)
    public MenuItem delayPowerMenuItem; // Open Toolbar 's button (delayed On/Off)
    public MenuItem settingMenuItem;
    public SyncRequestClient statusClient; // Used to retrieve dynamic device info

    /**
     * Title and icon resource ids for one tab, plus its page fragment; the title is used both as
     * the tab text and in the custom tab view.
     */
    public static class TabInfo
    {
        public int titleRes;
        public int iconRes;
        public Fragment fragment;

        public TabInfo(int titleRes, int iconRes, Fragment fragment)
        {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.fragment = fragment;
        }
    }

    /**
     * Called from setupTabs once the views exist; list order is tab and page order, and one or
     * zero entries hides the tab strip.
     */
    protected abstract List<TabInfo> getTabs();

    protected View getRootLayout()
    {
        return rootLayout;
    }

    /**
     * Order matters: statusClient is created before setupTabs, so a subclass's getTabs may already
     * use it.
     */
    @Override
    public void initView(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_command_base);
        statusClient = new SyncRequestClient();

        // Read before the options menu is built, so onCreateOptionsMenu can show the matching
        // icon.
        powerOn = areAllDevicesOnline();
        initViews();
        setupTabs();
    }

    /**
     * The delayed menu offers the opposite action, so a light that is on gets the slow-off title.
     * Only delayPowerMenuItem is null-checked, so powerMenuItem must be set whenever it is.
     */
    public void updatePowerIcon(boolean powerOn)
    {
        this.powerOn = powerOn;
        if (delayPowerMenuItem != null)
        {
            if (powerOn)
            {
                delayPowerMenuItem.setTitle(R.string.menu_off_slow);
                powerMenuItem.setIcon(R.drawable.icon_menu_power_on);
            }
            else
            {
                delayPowerMenuItem.setTitle(R.string.menu_on_slow);
                powerMenuItem.setIcon(R.drawable.icon_menu_power_off);
            }
        }
    }

    public void setPowerMenusVisible(boolean visible)
    {
        if (powerMenuItem != null)
        {
            powerMenuItem.setVisible(visible);
        }
        if (delayPowerMenuItem != null)
        {
            delayPowerMenuItem.setVisible(visible);
        }
    }

    /**
     * Tab swiping stays off while a page's own controls need horizontal drags.
     */
    public void setPagerScrollEnabled(boolean enabled)
    {
        // Requires initViews to have run, since viewPager is null before then.
        viewPager.setScrollEnabled(enabled);
    }

    public void setStatusRefreshEnabled(boolean enabled)
    {
        statusRefreshEnabled = enabled;
    }

    public void setSettingMenuVisible(boolean visible)
    {
        if (settingMenuItem != null)
        {
            settingMenuItem.setVisible(visible);
        }
    }

    /**
     * Returns false when no flagged devices exist, and true if any flagged device has no group.
     * For a group address it asks whether any member of the locally stored group is type B, and a
     * group that isn't found gives false. For a single device it collects the group ids of every
     * flagged device and keeps those the target also belongs to: target groups [3] and a flagged
     * device in [3,5] give [3], so true.
     */
    public boolean hasControllableDevice()
    {
        ArrayList<BaseDevice> devices = ConnectionManager.getInstance().getDevicesWithFlag();
        if (devices.size() > 0)
        {
            if (devices.stream().anyMatch(item -> item.getInfo().getGroupIds().size() == 0))
            {
                return true;
            }
            // addresses from 32768 on belong to groups
            if (controlAddress >= 32768)
            {
                MeshPlace meshPlace = ConnectionManager.getInstance().getMeshPlace();
                MeshGroup group = GroupInfoDao.getDefaultInstance().findLocalGroup(meshPlace.getOwnerUniID(), meshPlace.getUniID(), controlAddress);
                if (group != null)
                {
                    return group.getDevices().stream().anyMatch(item -> item.getControl().isTypeB());
                }
            }
            else
            {
                // The target address must resolve to a known device; its group ids form the filter
                // for the flagged devices' groups.
                List<Integer> idList = ConnectionManager.getInstance().findDeviceByAddress(controlAddress).getInfo().getGroupIds();
                List<Integer> list = devices.stream()
                        .flatMap(item -> item.getInfo().getGroupIds().stream())
                        .filter(idList::contains)
                        .collect(Collectors.toList());
                return list.size() != 0;
            }
        }
        return false;
    }

    /**
     * Passes title, address, wiring type and the MAC list so the timer screen can address the same
     * target.
     */
    protected void openTimerList()
    {
        Intent intent = new Intent(activity, CMDTimerListActivity.class);
        intent.putExtra("DEVICE_TITLE", getDeviceTitle());
        intent.putExtra("CONTROL_Address", controlAddress);
        intent.putExtra("WIRING_TYPE", getWritingType().getValue());
        intent.putExtra("DEVICE_MAC_LIST", getDeviceMacList());
        startActivity(intent);
    }

    /**
     * Uses request code 1, which onActivityResult handles: RESULT_OK closes this screen, and
     * result 2 with a new wiring type restarts it.
     */
    public void openDeviceInfo(BaseDevice device)
    {
        Intent intent = new Intent(this, DeviceInfoDetailActivity.class);
        intent.putExtra("CONTROL_Address", this.controlAddress);
        intent.putExtra("WritingControlType", this.getWritingType().getValue());
        ArrayList<String> list = new ArrayList<>();
        list.add(device.getAddress());
        intent.putExtra("DEVICE_MAC_LIST", list);
        intent.putExtra("isOnLine", device.isConnected());
        startActivityForResult(intent, 1);
    }

    public void openPirSensor()
    {
        Intent intent = new Intent(activity, PirSensorActivity.class);
        intent.putExtra("CONTROL_Address", this.controlAddress);
        intent.putExtra("DEVICE_MAC_LIST", getDeviceMacList());
        startActivity(intent);
    }

    /**
     * Item 0 closes the screen. Item 1 brings up the launcher without finishing this activity, so
     * it keeps running behind it.
     */
    protected void showHomeMenu()
    {
        ArrayList<ListValueItem> items = new ArrayList<>();
        items.add(new ListValueItem(0, getString(R.string.MicRecord_goList), null));
        items.add(new ListValueItem(1, getString(R.string.MicRecord_goBackground), null));

        ActionSheet actionSheet = new ActionSheet(this)
        {
            @Override
            public void onItemSelected(int which, ListValueItem item)
            {
                if (which == 0)
                {
                    finish();
                }
                else if (which == 1)
                {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                }
            }
        };
        actionSheet.setItems(items);
        actionSheet.show(getRootLayout());
    }

    /**
     * Shows a loading indicator while the command is sent. On success the icon follows the
     * requested state; on error only the indicator is dismissed and the icon stays as it was.
     */
    public void togglePower(boolean powerOn)
    {
        showLoading(getString(R.string.txt_Loading));
        BrightnessCommand cmd = new BrightnessCommand(controlAddress, powerOn, getDeviceType());
        // Results are observed on the main thread because the callbacks touch dialogs and menu
        // items.
        MeshRequests.sendCommand(cmd)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    dismissLoading();
                    updatePowerIcon(powerOn);
                }, e -> dismissLoading());
    }

    /**
     * The title picks turn-on or turn-off from power. Each item's value is passed as the duration
     * argument of BrightnessCommand and is also formatted as its label. The icon updates right
     * after sendProtocol, with no reply awaited here.
     */
    protected void showDelayPowerMenu(int address, int deviceType, boolean power)
    {
        ArrayList<ListValueItem> items = new ArrayList<>();
        String title = AppUtils.getString2(R.string.PowerOverDuration_TurnOn);
        if (!power)
        {
            title = getString(R.string.PowerOverDuration_TurnOff);
        }

        items.add(new ListValueItem(10, AppUtils.formatTimeDuration(10)));
        items.add(new ListValueItem(30, AppUtils.formatTimeDuration(30)));
        items.add(new ListValueItem(120, AppUtils.formatTimeDuration(120)));
        items.add(new ListValueItem(300, AppUtils.formatTimeDuration(300)));
        items.add(new ListValueItem(600, AppUtils.formatTimeDuration(600)));
        items.add(new ListValueItem(1800, AppUtils.formatTimeDuration(1800)));

        ActionSheet actionSheet = new ActionSheet(this)
        {
            @Override
            public void onItemSelected(int which, ListValueItem item)
            {
                BrightnessCommand command = new BrightnessCommand(address, power, deviceType, item.value);
                sendProtocol(command);
                updatePowerIcon(power);
            }
        };
        actionSheet.setItems(items);
        actionSheet.showWithTitle(getRootLayout(), title);
    }

    /**
     * FragmentPagerAdapter keeps fragments it has already added per position, so getItem is
     * consulted only for positions it hasn't created yet.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter
    {
        ArrayList<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int i)
        {
            return fragments.get(i);
        }

        @Override
        public int getCount()
        {
            return fragments.size();
        }
    }

    /**
     * Gives each tab an equal share of the screen width, capped at five across. For example, 3
     * tabs on a 1080 px screen get 360 px each, and 7 tabs get 216 px each, so the row runs wider
     * than the screen. count comes from the tab list inside the loop, so it is at least 1.
     */
    @NonNull
    private View createTabView(int count, int resId, int iconId)
    {
        // Inflated without a parent, so the layout params are set explicitly below.
        View tabViewIcon = layoutInflater.inflate(R.layout.tab_item, null);
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        int screenW = dpMetrics.widthPixels;
        int w = screenW / count;
        if (count > 5)
        {
            w = screenW / 5;
        }
        tabViewIcon.setLayoutParams(new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT));
        ImageView imageView = (ImageView) tabViewIcon.findViewById(R.id.tab_item_ivImage);
        TextView itemText = (TextView) tabViewIcon.findViewById(R.id.tab_item_tvItemText);
        itemText.setText(resId);
        imageView.setImageResource(iconId);
        return tabViewIcon;
    }

    /**
     * The adapter is attached while fragments is still empty; setupTabs fills it afterwards. The
     * toolbar's navigation arrow closes the screen.
     */
    private void initViews()
    {
        layoutInflater = getLayoutInflater();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getDeviceTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener((view) -> finish());
        rootLayout = findViewById(R.id.root_layout);
        viewPager = (MyViewPager) findViewById(R.id.a_command_ViewPager);
        tabLayout = (TabLayout) findViewById(R.id.a_command_tabLayout);
        tabLayout.setOnTabSelectedListener(tabSelectedListener);
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(tabAdapter);
        applyBackground();
    }

    /**
     * Clearing first keeps the fragment list and the tab strip in step if this runs again. With
     * one tab or none the strip is hidden, leaving just the page.
     */
    private void setupTabs()
    {
        fragments.clear();
        tabLayout.removeAllTabs();
        List<TabInfo> list = getTabs();
        for (TabInfo item : list)
        {
            fragments.add(item.fragment);
            TabLayout.Tab tabItem = tabLayout.newTab();
            tabItem.setText(item.titleRes);
            // The plain tab text is still set above, because the selection listener reads
            // tab.getText into tabName and the custom view doesn't supply it.
            tabItem.setCustomView(createTabView(list.size(), item.titleRes, item.iconRes));
            tabLayout.addTab(tabItem);
        }
        if (list.size() <= 1)
        {
            tabLayout.setVisibility(View.GONE);
        }
        tabAdapter.notifyDataSetChanged();
    }

    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener()
    {
        @Override
        public void onTabSelected(TabLayout.Tab tab)
        {
            // Stores the tab text for the mic-tab checks; getText is non-null because setupTabs
            // sets text on every tab.
            tabName = tab.getText().toString();
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab)
        {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab)
        {
        }

        ;
    };

    /**
     * Loads the user's saved image, keyed by the stored hash, from the pictures directory. It
     * falls back to the bundled drawable when no key is saved or loading returns null. Alpha uses
     * 0–255 and defaults to 255, fully opaque.
     */
    protected void applyBackground()
    {
        String md5 = PrefsManager.getInstance().getString("BACKGROUND_MD5", "");
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(md5))
        {
            bitmap = PrefsManager.getInstance().loadBitmap(md5, "png", WelrerioLightApplication.getInstance().getPicturesDirectory());
        }
        if (bitmap == null)
        {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_a_main);
        }
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        drawable.setAlpha(PrefsManager.getInstance().getInt("BACKGROUND_ALPHA", 255));
        viewPager.setBackground(drawable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
            finish();
        }
        else if (requestCode == 1 && resultCode == 2)
        {
            // Assumes data is non-null whenever the result code is 2. A value equal to None or to
            // the current type leaves the screen as it is.
            int value = data.getIntExtra("NewWiringType", WritingControlType.WritingControlType_None.getValue());
            if (value != WritingControlType.WritingControlType_None.getValue() && value != getWritingControlType().getValue())
            {
                setWritingControlType(WritingControlType.fromValue(value));
                // Reuses the launching intent with the new wiring type, so the restarted screen
                // reads the updated extra.
                Intent intent = getIntent();
                intent.putExtra("WIRING_TYPE", value);
                finish();
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Releases the status client before super, and nulls it so later calls see it as gone.
        if (statusClient != null)
        {
            statusClient.release();
            statusClient = null;
        }
        super.onDestroy();
    }

    /**
     * On the mic tab any key opens the home menu. Back is consumed there; other keys still go on
     * to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (tabName.equals(getString(R.string.tab_name_mic)))
        {
            showHomeMenu();
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
