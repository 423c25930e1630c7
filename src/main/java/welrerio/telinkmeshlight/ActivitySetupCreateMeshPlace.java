/*
 * Creates a new mesh place for a user, pairs devices into it round after round, and then lets the
 * user name it. setupContent builds the toolbar and three pages that share one container. It then
 * either creates and saves a new place, or reloads the saved place and its devices when the screen
 * is recreated. startPairing runs one PairingTask at a time, and events from the application's
 * event bus drive the rest: each paired device is recorded and starts a new round, and errors or
 * timeouts switch the page. The Next item moves from the search page to the completion page, where
 * it saves the name and closes with RESULT_OK.
 */
package welrerio.telinkmeshlight;

import android.app.Activity;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welrerio.telinkmeshlight.COMM.lib.PairingTask;
import welrerio.telinkmeshlight.Common.handler.AppUtils;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.MeshPlaceDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshPlace;

/**
 * 创建一个新的本地保存
 * Create a new local storage
 */
public class ActivitySetupCreateMeshPlace extends ActivityBase implements EmptyDeviceFragment.OnSearchAgainListener {
    /**
     * The place being built. It is saved when created, again when the first device pairs, and
     * again when the user names it.
     */
    MeshPlace meshPlace;
    ActivitySetupCreateMeshPlace self = this;
    /**
     * Owner ID taken from the USER_ID extra, or "" when that extra is absent. It is kept across
     * recreation through the saved state.
     */
    String userId = "";
    /**
     * Devices paired into this place. Their count is shown on both pages, and on recreation the
     * list is refilled from the database.
     */
    ArrayList<DeviceRecord> pairedDevices = new ArrayList<>();
    /**
     * At most one pairing task is held here. stopPairing stops it and clears the field before any
     * new one is created.
     */
    private PairingTask pairingTask;
    /**
     * Hidden when the menu is built. It is shown once a device pairs or the 64-device limit is
     * reached.
     */
    private MenuItem menuNext;
    private FindDeviceFragment findDeviceFragment;
    private EmptyDeviceFragment emptyDeviceFragment;
    private AddCompleteFragment addCompleteFragment;
    /**
     * Set only by showFragment, not by showEmptyState, so after an error it still names the last
     * normal page. Next uses this to decide its action.
     */
    private Fragment currentFragment;
    private FragmentTransaction fragmentTransaction;
    /**
     * Becomes true when the first device pairs.
     */
    private boolean hasDevices;


    /**
     * Hides every page that exists so the one shown next is the only visible page.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (findDeviceFragment != null) {
            transaction.hide(findDeviceFragment);
        }
        if (emptyDeviceFragment != null) {
            transaction.hide(emptyDeviceFragment);
        }
        if (addCompleteFragment != null) {
            transaction.hide(addCompleteFragment);
        }
    }

    /**
     * commitAllowingStateLoss does not throw if the activity state is already saved, as commit
     * would. Page changes started by events after that point may be lost on restore.
     */
    private void showFragment(ButterKnifeFragment fragment) {
        if (fragment != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            hideFragments(fragmentTransaction);
            fragmentTransaction.show(fragment);
            fragmentTransaction.commitAllowingStateLoss();
            currentFragment = fragment;
        }
    }

    /**
     * errorType is 1 for a pairing error and 2 for a scan timeout with no devices. It is passed on
     * after the page is shown.
     */
    private void showEmptyState(int errorType) {
        if (emptyDeviceFragment != null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            hideFragments(fragmentTransaction);
            fragmentTransaction.show(emptyDeviceFragment);
            fragmentTransaction.commitAllowingStateLoss();
            emptyDeviceFragment.setErrorType(errorType);
        }
    }

    /**
     * The Up arrow stops pairing before closing. The pages are created here, and the search page
     * is shown first.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> {
            stopPairing();
            finish();
        });

        initFragments();
        showFragment(findDeviceFragment);
    }

    private void initFragments() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A recreated screen gets its old fragments back from the manager; the new ones replace
        // them.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof ButterKnifeFragment) fragmentTransaction.remove(restored);
        }
        // All three pages are added to one container, and showFragment switches between them by
        // hiding and showing instead of replacing them.
        findDeviceFragment = new FindDeviceFragment();
        fragmentTransaction.add(R.id.fl_content, findDeviceFragment);
        emptyDeviceFragment = new EmptyDeviceFragment();
        fragmentTransaction.add(R.id.fl_content, emptyDeviceFragment);
        addCompleteFragment = new AddCompleteFragment();
        fragmentTransaction.add(R.id.fl_content, addCompleteFragment);
        fragmentTransaction.commit();
        emptyDeviceFragment.setOnSearchAgainListener((EmptyDeviceFragment.OnSearchAgainListener) this);
    }

    private void startPairing() {
        // A place holds at most 64 devices: show a tip and go to the completion page.
        if (MeshDeviceDao.getDefaultInstance().getDevices(meshPlace.getOwnerUniID(), meshPlace.getUniID(), DBRecType.LocalCurrent).size() >= 64) {
            // When the dialog is dismissed, it ends the search the same way Next does from the
            // search page.
            showOkDialog("", getString(R.string.tips_max_64), dialog -> {
                stopPairing();
                menuNext.setVisible(true);
                showFragment(addCompleteFragment);
                addCompleteFragment.tv_count.setText(String.format(AppUtils.getString2(R.string.txt_added_devices), pairedDevices.size()));
                addCompleteFragment.showPlaceName(meshPlace.getDisplayName());
            });
            return;
        }

        // Stops any running task first so that only one PairingTask exists at a time.
        stopPairing();
        // The task is given the highest mesh address already used by this place's current devices.
        int mLastId = MeshDeviceDao.getDefaultInstance().getMaxMeshAddress(meshPlace.getOwnerUniID(), meshPlace.getUniID(), DBRecType.LocalCurrent);
        pairingTask = new PairingTask(meshPlace, mLastId);
        pairingTask.attach(WelrerioLightApplication.getInstance());
        pairingTask.start();
    }

    private void stopPairing() {
        if (pairingTask != null) {
            pairingTask.stop();
            pairingTask = null;
        }
    }

    /**
     * Stops pairing on every way out, including Next on the completion page and the toolbar arrow.
     */
    @Override

    public void finish() {
        stopPairing();
        super.finish();
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setup_create_meshplace);
        initToolbar();
        // Runs after initToolbar because startPairing and the pairing events use the fragments it
        // creates. A recreated screen goes on pairing into the place it made before.
        if (savedInstanceState == null) {
            createMeshPlace();
        } else {
            userId = savedInstanceState.getString("USER_ID");
            // The place is looked up by the owner and place IDs that onSaveInstanceState stored.
            meshPlace = MeshPlaceDao.getDefaultInstance().findPlace(userId, savedInstanceState.getString("PlaceUniID"), DBRecType.LocalCurrent);
            pairedDevices.addAll(MeshDeviceDao.getDefaultInstance().getDevices(userId, meshPlace.getUniID(), DBRecType.LocalCurrent));
            startPairing();
        }
    }

    /**
     * Stores the two IDs that setupContent needs to reload the place after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("USER_ID", userId);
        outState.putString("PlaceUniID", meshPlace.getUniID());
    }

    /**
     * Builds the place with a random UUID and a numbered name, saves it, marks it as the current
     * place in preferences, and starts pairing. For example, an owner with 2 places gets the
     * str_place text followed by 3.
     */
    public void createMeshPlace() {
        userId = getIntent().getStringExtra("USER_ID");
        if (userId == null) {
            // A missing owner becomes the empty string, which is then used for the count, the
            // owner fields and the saved state.
            userId = "";
        }
        int count = MeshPlaceDao.getDefaultInstance().countPlaces(userId);
        int index = count + 1;

        meshPlace = new MeshPlace();
        meshPlace.setUniID(UUID.randomUUID().toString());
        meshPlace.setOwnerUniID(userId);

        meshPlace.setIcon(AppUtils.generateRandomId());
        meshPlace.setDescription(AppUtils.generateRandomId());
        meshPlace.setLocation(AppUtils.generateRandomId());

        meshPlace.setUserUniID(userId);
        meshPlace.setRecordType(DBRecType.LocalCurrent);
        meshPlace.setAccessType(MeshPlace.AccessType.Administrator);
        meshPlace.setLastUpdateDate(new Date());
        meshPlace.setPlaceVersion(0);

        meshPlace.setMaxGroupID(0x8001);
        meshPlace.setDisplayName(getString(R.string.str_place) + " " + index);


        // Saved before pairing starts, so the place exists before any device is added to it.
        MeshPlaceDao.getDefaultInstance().saveRecord(meshPlace);
        PrefsManager.getInstance().putString("CurrentPlaceUniID", meshPlace.getUniID());

        startPairing();
    }

    @Override
    public void onSearchAgain() {
        showFragment(findDeviceFragment);
        findDeviceFragment.tv_create_meshplace_info.setText(AppUtils.getString2(R.string.txt_find_new_device));
        startPairing();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_next, menu);
        menuNext = menu.findItem(R.id.menu_next);
        menuNext.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_next) {
            // From the search page, Next stops pairing and shows the count and place name on the
            // completion page.
            if (currentFragment instanceof FindDeviceFragment) {
                stopPairing();
                showFragment(addCompleteFragment);
                addCompleteFragment.tv_count.setText(String.format(AppUtils.getString2(R.string.txt_added_devices), pairedDevices.size()));
                addCompleteFragment.showPlaceName(meshPlace.getDisplayName());
            } else if (currentFragment instanceof AddCompleteFragment) {
                String place_name = addCompleteFragment.et_place_name.getText().toString();
                // An empty name only shows a toast, and the screen stays open.
                if (TextUtils.isEmpty(place_name)) {
                    Toast.makeText(this, AppUtils.getString2(R.string.input_place_name_null), Toast.LENGTH_SHORT).show();
                } else {
                    meshPlace.setDisplayName(place_name);
                    MeshPlaceDao.getDefaultInstance().saveRecord(meshPlace);
                    this.setResult(Activity.RESULT_OK);
                    this.finish();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPairedDevice(WelrerioLightApplication.PairedDeviceEvent event) {
        DeviceRecord device = event.device;
        // The place is saved again only when the first device arrives.
        if (pairedDevices.size() == 0) {
            MeshPlaceDao.getDefaultInstance().saveRecord(meshPlace);
        }
        pairedDevices.add(device);
        if (pairedDevices.size() > 0) {
            hasDevices = true;
            menuNext.setVisible(true);
            //hide back
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        // The text shows the find-new-device string followed by the added count; after the third
        // device, the count is 3.
        findDeviceFragment.tv_create_meshplace_info.setText(AppUtils.getString2(R.string.txt_find_new_device) + String.format(AppUtils.getString2(R.string.txt_added_devices), pairedDevices.size()));

        startPairing();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPairedError(WelrerioLightApplication.PairErrorEvent event) {
        // Shows the empty state as a pairing error (type 1).
        showEmptyState(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanTimeout(WelrerioLightApplication.ScanTimeoutEvent event) {
        // A timeout with devices already paired goes to the completion page; with none, it shows
        // the empty state as type 2.
        if (pairedDevices.size() > 0) {
            showFragment(addCompleteFragment);
            addCompleteFragment.tv_count.setText(String.format(AppUtils.getString2(R.string.txt_added_devices), pairedDevices.size()));
            addCompleteFragment.showPlaceName(meshPlace.getDisplayName());
        } else {
            showEmptyState(2);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Matched by the event-bus call in onDestroy; keep the two symmetric.
        if (!WelrerioLightApplication.getInstance().getEventBus().isRegistered(this)) {
            WelrerioLightApplication.getInstance().getEventBus().register(this);
        }
    }


    @Override
    protected void onDestroy() {
        // Stops pairing before unregistering so no task keeps running after the screen is gone.
        stopPairing();
        WelrerioLightApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }
}
