/*
 * Runs one PairingTask at a time. Each paired-device event counts the device, lists its name and
 * starts the next task from that device's mesh address. The chain begins at the highest mesh
 * address stored for the place and stops at 64 devices. A pair error or a scan timeout only
 * changes the title. The screen registers on the app's event bus in setupContent and unregisters
 * in onDestroy, where it also stops the current task.
 */
package welrerio.telinkmeshlight;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.welrerio.telinkmeshlight.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.lib.PairingTask;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.model.MeshPlace;

/**
 * Adds new mesh devices to the current place over Bluetooth, one after the other, until the scan
 * finds no more or the place holds 64 devices. Extra "addType": 0 lights, 1 a touch panel.
 */
public class ActivitySettingMeshAddNew extends ActivityBase {
    private MeshPlace place;
    private PairingTask task;
    /**
     * Starts at the number of devices the connection manager already holds, and each paired device
     * adds one.
     */
    private int deviceCount;
    private final ArrayList<String> added = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Toolbar toolbar;

    @Override
    public void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_assign_devices);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.str_Scanning);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, added);
        ((ListView) findViewById(R.id.list_assign_device)).setAdapter(adapter);

        place = ConnectionManager.getInstance().getMeshPlace();
        deviceCount = ConnectionManager.getInstance().getSortedDevices().size();
        WelrerioLightApplication.getInstance().getEventBus().register(this);
        // The starting address is the largest one stored locally for this owner and place.
        pairNext(MeshDeviceDao.getDefaultInstance().getMaxMeshAddress(place.getOwnerUniID(), place.getUniID(), DBRecType.LocalCurrent));
    }

    private void pairNext(int lastMeshAddress) {
        // Checked before each task, so no new task starts once 64 devices are counted.
        if (deviceCount >= 64) {
            showToastRes(R.string.tips_max_64);
            toolbar.setTitle(R.string.str_done);
            return;
        }
        task = new PairingTask(place, lastMeshAddress);
        task.attach(this);
        task.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaired(WelrerioLightApplication.PairedDeviceEvent event) {
        deviceCount++;
        added.add(event.device.displayName);
        adapter.notifyDataSetChanged();
        // The next task continues from the new device's address.
        pairNext(event.device.meshAddress);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPairError(WelrerioLightApplication.PairErrorEvent event) {
        toolbar.setTitle(R.string.str_fail);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanTimeout(WelrerioLightApplication.ScanTimeoutEvent event) {
        toolbar.setTitle(R.string.str_done);
    }

    /**
     * The new devices join the list and go to the cloud with the next sync.
     */
    @Override
    protected void onDestroy() {
        WelrerioLightApplication.getInstance().getEventBus().unregister(this);
        if (task != null) {
            task.stop();
        }
        // Only when something was added: the device list is reloaded and a broadcast, limited to
        // this package, asks for the delayed sync.
        if (!added.isEmpty() && ConnectionManager.getInstance() != null) {
            ConnectionManager.getInstance().refreshDevices();
            Intent intent = new Intent("ACTION_DELAY");
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        super.onDestroy();
    }
}
