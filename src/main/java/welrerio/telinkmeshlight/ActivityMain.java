/*
 * Hosts the main screen: a drawer holding the left menu fragment and a content area holding the
 * main fragment, later found by the tags "TAG_MENU" and "TAG_MAIN". The current mesh place lives
 * in the ConnectionManager singleton. The activity registers on that bus and the push client's bus
 * in onStart and unregisters in onStop, receiving refresh, share and firmware events on the main
 * thread. Switching place stores the place id, releases and recreates the connection, broadcasts
 * ACTION_SET_DATA and replaces the main fragment. At creation it also checks for a newer app
 * version.
 */
package welrerio.telinkmeshlight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.welrerio.telinkmeshlight.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welrerio.telinkmeshlight.Activity.AddDeviceActivity;
import welrerio.telinkmeshlight.Activity.BaseActivity;
import welrerio.telinkmeshlight.Activity.FirmwareUpdate.OtaSelectActivity;
import welrerio.telinkmeshlight.Activity.scene.SceneItemEditorActivity;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorException;
import welrerio.telinkmeshlight.WebService.Result.RequestErrorHandler;
import welrerio.telinkmeshlight.WebService.models.SOLoginMessage;
import welrerio.telinkmeshlight.WebService.models.SOShareAccountPlace;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.GroupHelper;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.MeshPlaceHelper;
import welrerio.telinkmeshlight.data.model.MeshPlace;
import welrerio.telinkmeshlight.data.sync.PlaceSyncManager;
import welrerio.telinkmeshlight.model.ListValueItem;
import welrerio.telinkmeshlight.mqtt.UserPushClient;
import welrerio.telinkmeshlight.net.MeshWebService;

public class ActivityMain extends ActivityCMDBase {
    private DrawerLayout drawerLayout;
    private TextView titleView;
    private FrameLayout leftMenuFrame;
    private LinearLayout contentLayout;
    private Context mainContext;
    /**
     * Cached by onCreateOptionsMenu so that switchToPlace can toggle them later. They stay null
     * when the menu was built without a connection.
     */
    private MenuItem addItem;
    private MenuItem createGroupItem;
    private MenuItem createContextItem;
    private ImageView placeSwitchIcon;

    /**
     * Shows the place switch icon only when the current place's owner has more than one place: one
     * place hides it, two show it. Without a connection or a place it leaves the icon unchanged.
     */
    private void updatePlaceSwitchVisibility() {
        if (ConnectionManager.getInstance() != null && ConnectionManager.getInstance().getMeshPlace() != null) {
            ArrayList accountPlaces = MeshPlaceDao.getDefaultInstance().getPlaces(ConnectionManager.getInstance().getMeshPlace().getOwnerUniID());
            placeSwitchIcon.setVisibility(accountPlaces.size() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Lets other code finish the running main screen through the weak reference set in initView.
     * It does nothing when no instance exists or the reference has been cleared.
     */
    public static void closeInstance() {
        if (ActivityMain.instance != null && ActivityMain.instance.get() != null) {
            ActivityMain.instance.get().finish();
        }
    }

    /**
     * commit is asynchronous, so these replacements run after setupViews in initUi has set the
     * layout that contains both containers.
     */
    private void addFragments() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_main_content, new FragmentMain(), "TAG_MAIN");
        transaction.replace(R.id.fl_left_menu, new LeftMenuFragment(), "TAG_MENU");
        transaction.commit();
    }

    private void setupViews() {
        setContentView(R.layout.activity_main);
        int screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_add_white_24dp));
        titleView = (TextView) findViewById(R.id.tv_main_title);
        placeSwitchIcon = (ImageView) findViewById(R.id.iv_select_place);

        contentLayout = (LinearLayout) findViewById(R.id.ll_main_content);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_main);

        leftMenuFrame = (FrameLayout) findViewById(R.id.fl_left_menu);
        ViewGroup.LayoutParams layoutParams = leftMenuFrame.getLayoutParams();
        // The drawer takes three quarters of the display width; for example, a width of 1080
        // pixels gives 810.
        layoutParams.width = screenWidth * 3 / 4;
        leftMenuFrame.setLayoutParams(layoutParams);

        setSupportActionBar(toolbar);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        findViewById(R.id.ll_switch_place).setOnClickListener(view -> showPlaceSwitcher());
    }

    /**
     * Reconnects to the place named by the "CurrentPlaceUniID" preference, so callers must store
     * that preference first. The activity leaves the old connection's bus and releases the
     * connection. The new connection is created on the app handler 500 ms later, followed by bus
     * registration, the ACTION_SET_DATA broadcast, a fresh main fragment, the title, the
     * admin-only menu items and the switch icon.
     */
    private void switchToPlace() {
        showLoading(AppUtils.getString2(R.string.txt_Loading));
        MeshPlace place = MeshPlaceHelper.getCurrentPlace(PrefsManager.getInstance().getString("AccountUserID", ""), this);
        if (place != null && ConnectionManager.getInstance() != null) {
            // A failed unregister is printed and ignored, so the switch still goes ahead.
            try {
                ConnectionManager.getInstance().getEventBus().unregister(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ConnectionManager.getInstance().release();

            AppUtils.getHandler().postDelayed(() -> {
                ConnectionManager.create(place);
                try {
                    ConnectionManager.getInstance().getEventBus().register(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Broadcasts the new owner id and place id under the same keys as the preferences,
                // letting receivers elsewhere pick up the switch.
                Intent intent = new Intent("ACTION_SET_DATA");
                intent.putExtra("AccountUserID", place.getOwnerUniID());
                intent.putExtra("CurrentPlaceUniID", place.getUniID());
                sendBroadcast(intent);

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fl_main_content, new FragmentMain(), "TAG_MAIN");
                transaction.commit();

                // The left menu fragment is kept and only refreshed, while the main fragment is
                // replaced outright.
                getMenuFragment().refreshMenu();

                titleView.setText(ConnectionManager.getInstance().getMeshPlace().getDisplayName());

                // The items exist only after onCreateOptionsMenu has run. Adding devices, creating
                // groups and creating scenes are shown only to administrators of the new place.
                if (addItem != null && createGroupItem != null && createContextItem != null) {
                    if (ConnectionManager.getInstance().getMeshPlace().isAdministrator()) {
                        addItem.setVisible(true);
                        createGroupItem.setVisible(true);
                        createContextItem.setVisible(true);
                    } else {
                        addItem.setVisible(false);
                        createGroupItem.setVisible(false);
                        createContextItem.setVisible(false);
                    }
                }

                updatePlaceSwitchVisibility();
                dismissLoading();
            }, 500L);
        }

    }

    /**
     * Called from onStart. Without a connection it opens ActivityStart and closes this screen.
     * Otherwise it registers on both event buses, matching the unregister calls in onStop, and
     * refreshes the title and switch icon.
     */
    private void refreshPlace() {
        if (ConnectionManager.getInstance() == null) {
            startActivity(new Intent(this, ActivityStart.class));
            finish();
        } else {
            if (UserPushClient.getInstance() != null) {
                UserPushClient.getInstance().getEventBus().register(this);
            }
            ConnectionManager.getInstance().getEventBus().register(this);
            titleView.setText(getCurrentPlaceName());
            updatePlaceSwitchVisibility();
        }
    }

    private void showPlaceSwitcher() {
        String ownerId = ConnectionManager.getInstance().getMeshPlace().getOwnerUniID();
        ArrayList places = MeshPlaceDao.getDefaultInstance().getPlaces(ownerId);
        ArrayList items = new ArrayList(places.size());

        // Each item's value is its index in places, so the position handed to onItemSelected
        // indexes back into the same list.
        for (int index = 0; index < places.size(); ++index) {
            items.add(new ListValueItem(index, ((MeshPlace) places.get(index)).getDisplayName()));
        }

        ActionSheet sheet = new ActionSheet(mainContext) {
            @Override
            public void onItemSelected(int position, ListValueItem item) {
                // Picking the current place does nothing. Any other place is saved as current
                // before switchToPlace reads it.
                if (!((MeshPlace) places.get(position)).getUniID().equals(ConnectionManager.getInstance().getMeshPlace().getUniID())) {
                    PrefsManager.getInstance().putString("CurrentPlaceUniID", ((MeshPlace) places.get(position)).getUniID());
                    switchToPlace();
                }

            }
        };

        sheet.setItems(items);
        sheet.showWithTitle(contentLayout, AppUtils.getString2(R.string.str_switch_place));
    }

    /**
     * The response status decides the outcome. Status 0 clears the update flag, while 1, 2 and 9
     * set it. Status 2 also shows a three-choice prompt unless the "IS_SHOW_TIPS_" key for that
     * build version has been stored as false; the key defaults to true. Status 9 shows a dialog
     * that cannot be cancelled. Request errors are only printed.
     */
    public void checkForUpdate() {
        MeshWebService.checkAppVersion(WelrerioLightApplication.getInstance().versionCode, "Android").subscribe(info -> {

            if (info.status == 0) {

                PrefsManager.getInstance().putBoolean("HAS_NEW_UPDATE", false);

            } else if (info.status == 2) {
                PrefsManager.getInstance().putBoolean("HAS_NEW_UPDATE", true);

                if (PrefsManager.getInstance().getBoolean("IS_SHOW_TIPS_" + info.data.buildVersion, true)) {
                    showThreeChoiceDialog( getString(R.string.str_new_ver), info.content,  getString(R.string.str_update), getString(R.string.str_cancel), getString(R.string.not_remind), new AppUpdateTipListener(this, info));
                }
            } else if (info.status == 9) {
                PrefsManager.getInstance().putBoolean("HAS_NEW_UPDATE", true);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.str_new_ver))
                        .setMessage(info.content)
                        .setCancelable(false);
                // The field is looked up on the dialog's superclass. If reflection fails, the
                // error is printed and the download page still opens.
                builder.setNegativeButton( getString(R.string.str_update), (dialog, which) -> {
                    // keep the forced-update dialog open after the button is pressed
                    try {
                        Field showingField = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        showingField.setAccessible(true);
                        showingField.set(dialog, false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    Uri downloadUri = Uri.parse("https://app.lighting.example/download/AppDown.aspx");
                    startActivity(new Intent("android.intent.action.VIEW", downloadUri));
                }).show();
            } else if (info.status == 1) {
                PrefsManager.getInstance().putBoolean("HAS_NEW_UPDATE", true);
            }

        }, new RequestErrorHandler() {
            @Override
            public void onError(RequestErrorException error) {
                error.printStackTrace();
            }
        });
    }

    public void closeDrawer() {
        if (drawerLayout.isDrawerOpen(leftMenuFrame)) {
            drawerLayout.closeDrawer(leftMenuFrame);
        }

    }

    /**
     * Returns null when no fragment carries that tag, for example before the first transaction has
     * run.
     */
    public FragmentMain getMainFragment() {
        return (FragmentMain) getSupportFragmentManager().findFragmentByTag("TAG_MAIN");
    }

    /**
     * Prefers the display name from the stored local-current record of the place. It falls back to
     * the connection's copy when no record exists, and returns "" when there is no place.
     */
    public String getCurrentPlaceName() {
        MeshPlace currentPlace = ConnectionManager.getInstance().getMeshPlace();
        if (currentPlace == null) {
            return "";
        } else {
            MeshPlace storedPlace = MeshPlaceDao.getDefaultInstance().findPlace(currentPlace.getOwnerUniID(), currentPlace.getUniID(), DBRecType.LocalCurrent);
            return storedPlace == null ? currentPlace.getDisplayName() : storedPlace.getDisplayName();
        }
    }

    public LeftMenuFragment getMenuFragment() {
        return (LeftMenuFragment) getSupportFragmentManager().findFragmentByTag("TAG_MENU");
    }

    public View getContentView() {
        return contentLayout;
    }

    public void openSceneEditor() {
        Intent intent = new Intent(this, SceneItemEditorActivity.class);
        intent.putExtra("uniID", "");
        startActivity(intent);
    }

    /**
     * Passes the device number, its writing control type, a one-element MAC list holding its
     * address, and whether it is connected.
     */
    public void openDeviceDetail(BaseDevice device) {
        Intent intent = new Intent(this, DeviceInfoDetailActivity.class);
        intent.putExtra("CONTROL_Address", device.getNumber());
        intent.putExtra("WritingControlType", device.getWritingControlType().getValue());
        ArrayList macList = new ArrayList();
        macList.add(device.getAddress());
        intent.putExtra("DEVICE_MAC_LIST", macList);
        intent.putExtra("isOnLine", device.isConnected());
        startActivity(intent);
    }

    /**
     * The custom background is a PNG named by its stored MD5 in the pictures directory. An empty
     * key or a failed load falls back to the bundled image.
     */
    protected void loadBackground() {
        String backgroundMd5 = PrefsManager.getInstance().getString("BACKGROUND_MD5", "");
        Bitmap background = null;
        if (!TextUtils.isEmpty(backgroundMd5)) {
            background = PrefsManager.getInstance().loadBitmap(backgroundMd5, "png", WelrerioLightApplication.getInstance().getPicturesDirectory());
        }

        if (background == null) {
            background = BitmapFactory.decodeResource(this.getResources(), R.drawable.bg_a_main);
        }

        FrameLayout mainContent = (FrameLayout) this.findViewById(R.id.fl_main_content);
        BitmapDrawable drawable = new BitmapDrawable(this.getResources(), background);
        // Drawable alpha runs from 0 to 255; the default of 255 draws the background fully opaque.
        drawable.setAlpha(PrefsManager.getInstance().getInt("BACKGROUND_ALPHA", 255));
        mainContent.setBackground(drawable);
    }

    public void initUi() {
        addFragments();
        setupViews();
        loadBackground();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mainContext = this;
        // Set here so that closeInstance can reach this activity.
        instance = new WeakReference(this);
        initUi();
        checkForUpdate();
    }

    /**
     * Sends the accept or reject answer; after a rejection only the loading indicator is cleared.
     * After an acceptance it syncs the owner's places first, so the shared place can be found in
     * the local store.
     */
    public void handleSharePlace(SOShareAccountPlace place, boolean accept, String ownerId) {
        showLoading(getString(R.string.txt_Loading));

        MeshWebService.acceptShareControl(place.uniID, accept).subscribe(result -> {
            dismissLoading();
            if (accept) {
                showLoading(getString(R.string.txt_Loading));
                PlaceSyncManager.runSync(this, ownerId, () -> {
                    MeshPlace sharedPlace = MeshPlaceDao.getDefaultInstance().findPlace(ownerId, place.placeUniID, DBRecType.LocalCurrent);
                    if (sharedPlace != null) {
                        // Switches only when the shared place is stored and differs from the
                        // current one, saving it as current first because switchToPlace reads that
                        // preference.
                        if (!sharedPlace.getUniID().equals(ConnectionManager.getInstance().getMeshPlace().getUniID())) {
                            PrefsManager.getInstance().putString("CurrentPlaceUniID", sharedPlace.getUniID());
                            switchToPlace();
                        }
                    }
                    dismissLoading();
                });
            }
        }, new RequestErrorHandler() {
            @Override
            public void onError(RequestErrorException error) {
                ActivityMain.this.dismissLoading();
                ActivityMain.this.showRequestError(error);
            }
        });
    }

    /**
     * A blank or whitespace-only name shows a toast and reopens the dialog. Otherwise the trimmed
     * name creates a group in the current place, and the main fragment reloads if it is present.
     */
    public void showCreateGroupDialog() {
        showInputDialog("", getString(R.string.input_group_name), "", new BaseActivity.TextInputCallback() {
            @Override
            public void onTextEntered(String text) {
                if (text.trim().equals("")) {
                    Toast.makeText(ActivityMain.this.context, ActivityMain.this.getString(R.string.input_group_name_null), Toast.LENGTH_SHORT).show();
                    ActivityMain.this.showCreateGroupDialog();
                } else {
                    MeshPlace place = ConnectionManager.getInstance().getMeshPlace();
                    GroupHelper.createGroup(text.trim(), ActivityMain.this.context, place.getOwnerUniID(), place.getUniID());
                    FragmentMain mainFragment = ActivityMain.this.getMainFragment();
                    if (mainFragment != null) {
                        mainFragment.reloadMesh();
                    }
                }

            }
        });
    }

    /**
     * Moves all stored places to the newly logged-in user, then rebuilds the connection for that
     * user's current place. If no current place is found, nothing else changes.
     */
    protected void onReLogin(SOLoginMessage message, String userId) {
        WelrerioLog.logVerbose("重新登入切换账号: " + ConnectionManager.getInstance().getMeshPlace().getOwnerUniID() + " -> " + userId);
        MeshPlaceHelper.reassignAllPlaces(userId, this);
        MeshPlace place = MeshPlaceHelper.getCurrentPlace(userId, this);
        if (place != null) {
            if (ConnectionManager.getInstance() != null) {
                try {
                    ConnectionManager.getInstance().getEventBus().unregister(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ConnectionManager.getInstance().release();
            }

            ConnectionManager.create(place);
            // Registers only once the activity is started; otherwise onStart's refreshPlace
            // registers it. Registering the same subscriber twice with greenrobot EventBus throws
            // an exception.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                try {
                    ConnectionManager.getInstance().getEventBus().register(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent("ACTION_SET_DATA");
            intent.putExtra("AccountUserID", place.getOwnerUniID());
            intent.putExtra("CurrentPlaceUniID", place.getUniID());
            sendBroadcast(intent);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_main_content, new FragmentMain(), "TAG_MAIN");
            transaction.commit();
        }

    }

    public void openAddDevice() {
        startActivity(new Intent(this, AddDeviceActivity.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without a connection the menu stays empty and the cached items stay null.
        if (ConnectionManager.getInstance() == null) {
            return true;
        } else {
            this.getMenuInflater().inflate(R.menu.menu_main, menu);
            addItem = menu.findItem(R.id.menu_main_add);
            createGroupItem = menu.findItem(R.id.menu_create_group);
            createContextItem = menu.findItem(R.id.menu_create_context);

            // The add, group and scene items appear only for administrators of the current place.
            if (ConnectionManager.getInstance().getMeshPlace().isAdministrator()) {
                addItem.setVisible(true);
                createGroupItem.setVisible(true);
                createContextItem.setVisible(true);
            } else {
                addItem.setVisible(false);
                createGroupItem.setVisible(false);
                createContextItem.setVisible(false);
            }

            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Mode 0 refreshes the title. Mode -1 shows a permission-changed notice; once it is confirmed,
     * the screen starts a new copy of itself and finishes this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceListChangedEvent(ConnectionManager.RefreshEvent event) {
        if (event.mode == 0) {
            titleView.setText(getCurrentPlaceName());
        }

        if (event.mode == -1) {
            showOkDialog("", getString(R.string.permission_change), confirmed -> {
                startActivity(new Intent(getApplicationContext(), ActivityMain.class));
                finish();
            });
        }

    }

    /**
     * Key code 4 is back. With the drawer open it closes the drawer; with the drawer closed it
     * ends the whole process through System.exit rather than finishing the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            if (drawerLayout.isDrawerOpen(leftMenuFrame)) {
                drawerLayout.closeDrawer(leftMenuFrame);
            } else {
                System.exit(0);
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The "{%@}" placeholder in the question is replaced by the sender's user id. The owner id
     * passed on is read from the current place at the moment the user answers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewSharePlaceEvent(UserPushClient.SharePlaceEvent event) {

        showCustomConfirmDialog(null, AppUtils.getString2(R.string.question_share_control).replace("{%@}", event.place.fromUserID), AppUtils.getString2(R.string.str_accept), AppUtils.getString2(R.string.str_reject), accepted -> handleSharePlace(event.place, accepted, ConnectionManager.getInstance().getMeshPlace().getOwnerUniID()));

    }

    /**
     * Returns true for every item, including ones not handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_main_add) {
            openAddDevice();
        } else if (itemId == R.id.menu_create_group) {
            showCreateGroupDialog();
        } else if (itemId == R.id.menu_create_context) {
            openSceneEditor();
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshPlace();
    }

    /**
     * Unregisters from both buses before the superclass call, pairing the registrations that
     * refreshPlace makes in onStart.
     */
    @Override
    public void onStop() {
        if (UserPushClient.getInstance() != null) {
            UserPushClient.getInstance().getEventBus().unregister(this);
        }

        if (ConnectionManager.getInstance() != null) {
            ConnectionManager.getInstance().getEventBus().unregister(this);
        }

        super.onStop();
    }

    /**
     * On a connected-light event it offers a firmware update; only a confirmation opens the OTA
     * selection screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOta(ConnectionManager.ConnectedLightEvent event) {
        showCustomConfirmDialog("", getString(R.string.str_new_firm), getString(R.string.str_go_ota), getString(R.string.str_cancel), confirmed -> {
            if (confirmed) {
                startActivity(new Intent(this, OtaSelectActivity.class));
            }

        });
    }

    /**
     * Held weakly, so this static field does not keep a finished activity in memory.
     */
    public static WeakReference<ActivityMain> instance;
}
