/*
 * Runs an unfiltered low-latency BLE scan and keeps devices whose advertised name equals the
 * configured name. Their manufacturer data is decoded into BleDevice objects, which go to the
 * ScanListener. startScan, stopScan and the scan callbacks all lock on the Scanner instance, which
 * guards the scanner handle and the listener. stopScan clears the listener, so setListener must be
 * called again before a later scan can report anything.
 */
package com.telink.jisedai.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.telink.jisedai.BleDevice;
import com.telink.jisedai.callback.ScanListener;
import com.telink.util.ArrayUtils;
import com.telink.util.HexUtils;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class Scanner {
    private final static String TAG = "com.telink.jisedai.a.b.a";

    private String deviceName;
    private BluetoothLeScanner scanner;
    private ScanListener listener;


    private Context context;

    private byte[] nameKey;

    private byte[] password;

    private boolean stopped = false;

    private final ScanCallback scanCallback = new ScanCallback() {

        // Batched results go one by one through onScanResult with callback type 0, so both paths
        // share the same parsing.
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                this.onScanResult(0, result);
            }
        }


        @Override
        public void onScanFailed(int errorCode) {
            // The error code becomes the message of the RuntimeException passed to onError.
            synchronized (Scanner.this) {
                if (listener != null) {
                    listener.onError(new RuntimeException(String.valueOf(errorCode)));
                }
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {

            synchronized (Scanner.this) {
                ScanRecord r = result.getScanRecord();
                if (r == null)
                    return;

                BluetoothDevice device = result.getDevice();
                Log.i(TAG, " deviceName " + device.getName());


                // Only results whose device name exactly matches deviceName are parsed, so an
                // empty deviceName means nothing is ever reported.
                if (!TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(device.getName()) && device.getName().equals(deviceName)) {
                    byte[] scanRecord = r.getBytes();

                    int offset = 0;
                    int count = 0;
                    byte[] meshName = null;
                    // Each AD structure is a length byte followed by that many bytes, the first of
                    // them the type. Parsing stops on a zero length or on a structure that runs
                    // past the record.
                    while (offset < scanRecord.length) {
                        int len = scanRecord[offset++] & 0xFF;
                        if (len == 0 || offset + len > scanRecord.length) break;

                        int type = scanRecord[offset++] & 0xff;

                        if (type == 0x09) {
                            int nameLen = len - 1;
                            // A name over 16 bytes, or an empty one, drops the whole result.
                            // Shorter names are zero-padded into a 16-byte buffer so they can be
                            // compared with nameKey.
                            if (nameLen > 16 || nameLen <= 0) {
                                return;
                            }
                            meshName = new byte[16];
                            System.arraycopy(scanRecord, offset, meshName, 0, nameLen);
                        } else if (type == 0xFF && (++count == 2 || scanRecord[0] == 0x1E)
                                && ArrayUtils.equals(meshName, nameKey)) {
                            // manufacturer data of the target device
                            if (offset + 13 > scanRecord.length) return;
                            // The manufacturer structure is used only if it is the second 0xFF
                            // structure, or the record's first byte is 0x1E, and a matching name
                            // came before it. The 13-byte check covers every read below
                            // (2+2+4+2+1+2). The vendor ID is read high byte first, so 0x11 0x02
                            // gives 0x1102, while the later 16-bit fields are read low byte first.
                            int vid = ((scanRecord[offset++] << 8) + scanRecord[offset++]);
                            if (vid != 0x1102) return;

                            // For example, bytes 0x34 0x12 give 0x1234; the four bytes after it
                            // are skipped.
                            int meshUUID = (scanRecord[offset++] & 0xFF) + (scanRecord[offset++] << 8);
                            offset += 4;


                            int productUUID = (scanRecord[offset++] & 0xFF) + (scanRecord[offset++] << 8);
                            int status = scanRecord[offset++] & 0xFF;
                            int meshAddress = (scanRecord[offset++] & 0xFF) + (scanRecord[offset++] << 8);

                            // The first accepted structure ends the parsing of this result, and
                            // onDeviceFound runs while the Scanner lock is held.
                            BleDevice bleDevice = new BleDevice(device, result);
                            bleDevice.setMeshName(meshName);
                            bleDevice.setMeshAddress(meshAddress);
                            bleDevice.setMeshUUID(meshUUID);
                            bleDevice.setProductUUID(productUUID);
                            bleDevice.setStatus(status);
                            bleDevice.setPassword(password);
                            Log.i(TAG, " deviceName " + bleDevice.getDevice().getName() + " Scan " + bleDevice.toString());
                            if (listener != null) {
                                listener.onDeviceFound(bleDevice);
                            }
                            return;
                        }
                        // skip to the next AD structure
                        offset -= 1;
                        // offset sits just past the type byte and len counts that byte, so offset
                        // - 1 + len lands on the next length byte; a structure at 0 with length 3
                        // leads to the next one at 4.
                        offset += len;
                    }


                }
            }
        }
    };

    /**
     * deviceNamed is used both for the exact-name check and, through HexUtils, as the 16-byte key
     * compared with the advertised name.
     */
    public Scanner(Context context, String deviceNamed, String passWord) {
        this.context = context;
        this.deviceName = deviceNamed;
        this.nameKey = HexUtils.toBytes(deviceNamed, 16);
        this.password = HexUtils.toBytes(passWord, 16);
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public void startScan() {


        synchronized (Scanner.this) {
            BluetoothManager m = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (m == null)
                return;

            BluetoothAdapter a = m.getAdapter();
            BluetoothLeScanner s = a.getBluetoothLeScanner();
            scanner = s;
            if (s == null) {
                // A null scanner is reported through the failure callback, so onError receives the
                // internal-error code.
                scanCallback.onScanFailed(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
                return;
            }

            ScanSettings.Builder builder = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0);

            // No filters are passed, so every advertisement reaches onScanResult and is filtered
            // there.
            scanner.startScan(null, builder.build(), scanCallback);

            this.stopped = false;
        }
    }

    public void stopScan() {
        synchronized (Scanner.this) {
            // Acts only while a scan handle exists, so a repeated call, or a call after a failed
            // start, leaves even the stopped flag unchanged.
            if (scanner != null) {
                scanner.stopScan(scanCallback);
                scanner = null;
                listener = null;
                this.stopped = true;
            }

        }

    }

}
