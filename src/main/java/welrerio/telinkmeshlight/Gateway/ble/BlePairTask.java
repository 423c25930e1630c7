/*
 * Finds a gateway over Bluetooth LE, connects to it and hands the configuration parameters to a
 * GatewayBleClient session, then reports the first non-empty text reply through PairCallback.
 * startScan runs a 10-second scan, and the first device whose name starts with ZGBLEMeshGW
 * triggers connectGatt. GattCallback then drives service discovery, session creation and
 * sendConfigure. Failed links go through onConnectFailed's retry count, and a 20-second timer
 * started after configuring reports failure if no reply arrives. Every PairCallback call runs on
 * the main-looper handler, either posted to it or made from a task it runs.
 */
package welrerio.telinkmeshlight.Gateway.ble;

import meshgw.client.GatewayBleCallback;
import meshgw.client.GatewayBleClient;
import meshgw.client.model.DeviceItem;
import meshgw.client.model.DeviceListResult;
import meshgw.client.model.OtaDataResult;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import blufi.espressif.params.BlufiConfigureParams;

import com.telink.util.ByteConverter;

import java.util.List;
import java.util.UUID;

import welrerio.telinkmeshlight.Common.WelrerioLog;

public class BlePairTask {

    private Context context;

    private PairCallback callback;

    private BlufiConfigureParams configParams;

    private BluetoothDevice device;

    private BluetoothAdapter bluetoothAdapter;

    private BluetoothGatt gatt;

    private GatewayBleClient session;

    private boolean cancelled = false;

    /**
     * Written from GATT callbacks and read by sendConfigure, so it is volatile. Only onFailed sets
     * it back to false.
     */
    private volatile boolean connected;

    /**
     * Makes connectGatt start only one connection when the scan reports matching devices
     * repeatedly. Only onConnectFailed clears it, just before a retry, and scanFinishedTask reads
     * it to tell a found device from an empty scan.
     */
    private boolean connecting = false;

    /**
     * retryCount starts at 0 and is never reset, so the first attempt plus 5 retries gives at most
     * six connection attempts in this object's life; the sixth failure reaches onFailed.
     */
    private int maxRetries = 5;
    private int retryCount = 0;

    private Handler handler = new Handler(Looper.getMainLooper());

    public BlePairTask(final Context context, BlufiConfigureParams params, PairCallback cb) {
        this.context = context;
        this.callback = cb;
        configParams = params;
    }

    /**
     * Does nothing until onConnectionStateChange has marked the link connected. After sending, it
     * starts the 20-second reply timer, which handleResponse and onConnectFailed cancel.
     */
    private void sendConfigure() {
        if (!connected) {
            return;
        }
        session.configure(configParams);

        handler.postDelayed(connectTimeoutTask, 20 * 1000);
    }

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice d, int rssi, byte[] scanRecord) {

            WelrerioLog.logDebug("BlePairGWTask onScan = " + d.getName());
            if (cancelled)
                return;

            // Devices with no name are skipped before the prefix test, so getName is never
            // dereferenced when it is null.
            if (!TextUtils.isEmpty(d.getName())) {
                if (d.getName().startsWith("ZGBLEMeshGW")) {
                    device = d;
                    connectGatt();
                }
            }

        }
    };

    private void connectGatt() {
        WelrerioLog.logDebug("BlePairGWTask connectGatt");
        if(cancelled) {
            return;
        }
        if (connecting) {
            return;
        }
        connecting = true;
        stopScan();
        handler.removeCallbacks(scanFinishedTask);
        // The previous session and gatt are closed first, so a retry does not leave an earlier
        // connection open.
        if (session != null) {
            session.close();
            session = null;
        }

        if (gatt != null) {
            gatt.close();
        }
        GattCallback gattCallback = new GattCallback();
        // From API 23 the LE transport is requested explicitly; older versions use the
        // three-argument overload.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context, false, gattCallback);
        }
    }

    /**
     * Runs on the main handler, so it calls the callback directly instead of posting.
     */
    private final Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            release();
            callback.onConnectFailed();
        }
    };

    private final Runnable scanFinishedTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
            Log.e("ConnectionManager", "onScanFinished");

            // When a matching device was found, connecting is true and the end of the scan is not
            // reported as a failure.
            if(!connecting) {
                handler.post(() -> callback.onScanFailed());
            }
        }
    };

    private void onConnectFailed() {
        WelrerioLog.logDebug("BlePairGWTask onConnectedFailed count="+retryCount);
        handler.removeCallbacks(connectTimeoutTask);
        // Example: on the third failure retryCount goes from 2 to 3 and connectGatt runs again.
        // The flag is cleared first because connectGatt returns at once while connecting is true.
        if(retryCount < maxRetries) {
            retryCount++;
            connecting = false;
            connectGatt();
        } else {
            onFailed();
        }
    }

    private void markConnected() {
        connected = true;
    }

    private void onFailed() {
        connected = false;
        handler.post(() -> callback.onConnectFailed());
    }

    /**
     * A reply must start with 0xBE, and bytes 5 and 4, in that order, give the length of the text
     * that starts at byte 6. Shorter packets, other first bytes and lengths beyond the received
     * data are dropped silently, which leaves the timeout to report failure.
     */
    private void handleResponse(byte[] data) {
        if (data == null || data.length < 6) {
            return;
        }
        if ((0xff & data[0]) != 0xBE) {
            //cmd 不明
            return;
        }

        byte[] bs = new byte[] {data[5], data[4]};
        int len = ByteConverter.toInt(bs);
        if (len < 0 || len > data.length - 6) {
            return;
        }
        byte[] rst = new byte[len];
        System.arraycopy(data, 6, rst, 0, len);

        String msg = new String(rst);
        if (!TextUtils.isEmpty(msg)) {
            // The timer is removed and the connection released before posting, so the pending
            // timeout cannot also report a failure after a reply.
            handler.removeCallbacks(connectTimeoutTask);
            release();
            handler.post(() -> callback.onDataReceived(msg));
        }
    }

    private class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A non-success status or a disconnect closes this gatt and takes the retry path; a
            // success with another state, such as connecting, is ignored.
            if (status == BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                    // The flag is set as soon as the link is up, before discovery ends, so
                    // sendConfigure sees it true when services arrive.
                    markConnected();
                }
            } else {
                gatt.close();
                onConnectFailed();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS && session != null) {
                // The ATT header uses 3 bytes of each packet, so an MTU of 23 leaves 20 bytes per
                // write.
                int pkgLengthLimit = mtu - 3;
                session.setPacketLengthLimit(pkgLengthLimit);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService gattService = gatt.getService(UUID.fromString("0000ffff-0000-1000-8000-00805f9b34fb"));
                // The session needs the service and both characteristics; if any is missing, the
                // gatt is closed and the retry path runs.
                if (gattService != null) {
                    BluetoothGattCharacteristic writeCharac = gattService.getCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"));
                    if (writeCharac != null) {
                        BluetoothGattCharacteristic notifyCharac = gattService.getCharacteristic(UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"));
                        if (notifyCharac != null) {
                            if (session != null) {
                                session.close();
                            }

                            session = new GatewayBleClient(gatt, writeCharac, notifyCharac, new MeshPacketListener());
                            // Notifications are enabled before configuring, so replies reach
                            // onCharacteristicChanged and then MeshPacketListener.
                            gatt.setCharacteristicNotification(notifyCharac, true);
                            sendConfigure();
                            return;
                        }
                    }
                }
                gatt.close();
                onConnectFailed();
            } else {
                // A failed discovery only disconnects; the state change that follows closes the
                // gatt and retries.
                gatt.disconnect();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The field is read once into a local because release can set it to null from the main
            // thread between the check and the call.
            GatewayBleClient s = session;
            if (s != null) {
                s.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            session.onCharacteristicWrite(gatt, characteristic, status);
        }

    }

    private class MeshPacketListener extends GatewayBleCallback {
        @Override
        public void onDataWriteResult(GatewayBleClient mp, int status) {
        }

        @Override
        public void onDeviceListRead(GatewayBleClient mp, int status, List<DeviceItem> rspList) {
        }

        @Override
        public void onReceiveData(GatewayBleClient mp, int status, byte[] response) {
            // Only replies with a zero status are parsed; others are ignored and the timeout
            // decides the outcome.
            if (status == 0) {
                handleResponse(response);
            }
        }

        @Override
        public void onDeviceListResult(GatewayBleClient mp, int status, DeviceListResult info) {
        }

        @Override
        public void onSetOtaMacAddressResult(GatewayBleClient mp, int status) {
        }

        @Override
        public void onOtaDataResult(GatewayBleClient mp, int status, OtaDataResult result) {
        }
    }

    private void stopScan() {
        Log.e("ConnectionManager","stopScan");
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }

    public void startScan() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If there is no adapter or Bluetooth is off, scan failure is reported at once through the
        // handler and no timer is started.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.startLeScan(scanCallback);
            handler.postDelayed(scanFinishedTask, 10000);
        } else {
            handler.post(() -> callback.onScanFailed());
        }
    }

    /**
     * Each step checks for null, so calling this more than once, or before any connection, closes
     * nothing twice.
     */
    public void release() {
        stopScan();

        if (session != null) {
            session.close();
            session = null;
        }

        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    public interface PairCallback {
        void onConnectFailed();

        void onDataReceived(String data);

        void onScanFailed();
    }

}
