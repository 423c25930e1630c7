package welrerio.telinkmeshlight.COMM.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telink.jisedai.BleDevice;
import com.telink.jisedai.callback.ScanListener;
import com.telink.jisedai.gatt.provision.DeviceProvisioner;
import com.telink.jisedai.gatt.provision.DeviceSession;
import com.telink.jisedai.scan.Scanner;

import java.util.Date;
import java.util.Locale;

import io.reactivex.disposables.Disposable;
import welrerio.telinkmeshlight.COMM.parser.NotificationParser;
import welrerio.telinkmeshlight.COMM.status.DeviceStatus;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Devices.DeviceFactory;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.data.DBRecType;
import welrerio.telinkmeshlight.data.MeshDeviceDao;
import welrerio.telinkmeshlight.data.model.DeviceRecord;
import welrerio.telinkmeshlight.data.model.MeshPlace;

/**
 * Pairs one new light into a place: scans for lights still in the factory mesh, gives the first
 * one found the next mesh address and the place's mesh name, password and long-term key, saves its
 * record and posts PairedDeviceEvent. A failed pairing posts PairErrorEvent, a scan that finds
 * nothing in time ScanTimeoutEvent. The caller starts a new task for each further light.
 */
public class PairingTask implements ScanListener {
    // The mesh a light advertises before it has been paired.
    static final String FACTORY_MESH_NAME = "telink_mesh1";
    static final String FACTORY_MESH_PASSWORD = "123";
    private static final int SCAN_TIMEOUT = 20 * 1000;
    private static final int PAIR_TIMEOUT = 15 * 1000;

    private final MeshPlace place;
    private final int meshAddress;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Scanner scanner;
    private DeviceProvisioner provisioner;
    private Disposable pairing;
    private boolean found;
    private String revision;
    private final Runnable scanTimeout = () -> {
        stop();
        WelrerioLightApplication.getInstance().getEventBus().post(new WelrerioLightApplication.ScanTimeoutEvent());
    };

    public PairingTask(MeshPlace place, int lastMeshAddress) {
        this.place = place;
        this.meshAddress = lastMeshAddress + 1;
    }

    public void attach(Context app) {
        this.context = app;
    }

    public void start() {
        found = false;
        provisioner = new DeviceProvisioner(context, place.getIcon(), place.getDescription(), place.getLocation());
        scanner = new Scanner(context, FACTORY_MESH_NAME, FACTORY_MESH_PASSWORD);
        scanner.setListener(this);
        scanner.startScan();
        handler.postDelayed(scanTimeout, SCAN_TIMEOUT);
    }

    public void stop() {
        handler.removeCallbacks(scanTimeout);
        if (scanner != null) {
            scanner.stopScan();
            scanner = null;
        }
        if (provisioner != null) {
            provisioner.cancel();
        }
        if (pairing != null) {
            pairing.dispose();
            pairing = null;
        }
    }

    @Override
    public void onError(Exception e) {
        handler.post(() -> {
            stop();
            WelrerioLightApplication.getInstance().getEventBus().post(new WelrerioLightApplication.PairErrorEvent());
        });
    }

    /**
     * Only the first light found is paired; the scan stops at once.
     */
    @Override
    public void onDeviceFound(BleDevice device) {
        handler.post(() -> {
            if (found || scanner == null) {
                return;
            }
            found = true;
            handler.removeCallbacks(scanTimeout);
            scanner.stopScan();
            pairing = provisioner.provision(device, 2, PAIR_TIMEOUT, new DeviceProvisioner.ProvisionListener() {
                // The provisioner hands this value to the session as the address to set.
                @Override
                public int getTimeout() {
                    return meshAddress;
                }

                @Override
                public void onProvisioned(BleDevice bleDevice) {
                }

                // The light's raw status (item 2) gives its firmware revision, kept as the OTA and wiring code keep it.
                @Override
                public void onAddressed(DeviceSession session) {
                    Object status = session.sendCommandAndWait(new NotificationParser(), (byte) 0xEA, 0, new byte[]{0x02, (byte) device.getDeviceType()});
                    if (status instanceof byte[]) {
                        revision = String.format(Locale.getDefault(), "%04x", DeviceStatus.parse((byte[]) status, DeviceFactory.fromBleDevice(device)).delay);
                    }
                }
            }).subscribe(success -> {
                if (success) {
                    onPaired(device);
                } else {
                    WelrerioLightApplication.getInstance().getEventBus().post(new WelrerioLightApplication.PairErrorEvent());
                }
            }, error -> WelrerioLightApplication.getInstance().getEventBus().post(new WelrerioLightApplication.PairErrorEvent()));
        });
    }

    private void onPaired(BleDevice device) {
        BaseDevice paired = DeviceFactory.fromBleDevice(device);
        DeviceRecord record = paired.getInfo();
        record.uniId = place.getOwnerUniID();
        record.sceneUniId = place.getUniID();
        record.placeUniId = device.getDevice().getAddress();
        record.meshName = place.getIcon();
        record.meshAddress = meshAddress;
        record.meshUUID = device.getMeshUUID();
        record.firmwareRevision = revision;
        record.recType = DBRecType.LocalCurrent;
        record.lastUpdateDate = new Date();
        paired.fillDefaultName();
        MeshDeviceDao.getDefaultInstance().saveRecord(record);
        WelrerioLightApplication.getInstance().getEventBus().post(new WelrerioLightApplication.PairedDeviceEvent(record));
    }
}
