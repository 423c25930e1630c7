// Stand-in for the phone's Bluetooth radio under Robolectric: the stand-in lights of stubs/standin/mesh answer at
// android.bluetooth. Each light advertises through Robolectric's ShadowBluetoothLeScanner (device name = its mesh
// name, then the Telink manufacturer data), and a GATT link to it (ShadowBluetoothDevice, ShadowBluetoothGatt)
// reaches the light's pair, command, notify and firmware characteristics. Call install after setting "telink.mesh".
package standin.mesh;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.telink.bluetooth.light.UuidInformation;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

public final class StandInRadio {

    private static final UUID SERVICE = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1910");
    // product 41 (a basic light), control type 1 (RGBW bulb)
    private static final int PRODUCT = (41 << 8) | 1;

    private StandInRadio() {
    }

    public static void install(Context context) {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        for (StandInLight light : StandInMesh.all()) {
            byte[] mac = light.getMac();
            BluetoothDevice device = adapter.getRemoteDevice(String.format("%02X:%02X:%02X:%02X:%02X:%02X",
                    mac[5], mac[4], mac[3], mac[2], mac[1], mac[0]));
            shadowOf(device).setName(light.getMeshName());
            shadowOf(device).setGattConnectionInterceptor(gatt -> open(light, device, gatt));
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                    new ScanResult(device, ScanRecord.parseFromBytes(advertising(light, mac)), -50, System.nanoTime()));
        }
    }

    /** The mesh name, a vendor-only manufacturer structure, then the one Scanner reads (the second). */
    private static byte[] advertising(StandInLight light, byte[] mac) {
        byte[] name = light.getMeshName().getBytes();
        int address = light.getAddress();
        byte[] record = new byte[name.length + 2 + 4 + 15];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        byte[] data = {3, (byte) 0xFF, 0x11, 0x02,
                14, (byte) 0xFF, 0x11, 0x02, 0x11, 0x02, mac[0], mac[1], mac[2], mac[3],
                (byte) PRODUCT, (byte) (PRODUCT >> 8), 1, (byte) address, (byte) (address >> 8)};
        System.arraycopy(data, 0, record, name.length + 2, data.length);
        return record;
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UuidInformation uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid.getUuid(), properties, 0);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** A new GATT link to the light: the app's callback sees the light behind each write and read. */
    private static void open(StandInLight light, BluetoothDevice device, BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCallback app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        BluetoothGattCharacteristic pair = characteristic(service, UuidInformation.TELINK_CHARACTERISTIC_PAIR, write | BluetoothGattCharacteristic.PROPERTY_READ);
        BluetoothGattCharacteristic command = characteristic(service, UuidInformation.TELINK_CHARACTERISTIC_COMMAND, write);
        BluetoothGattCharacteristic notify = characteristic(service, UuidInformation.TELINK_CHARACTERISTIC_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        characteristic(service, UuidInformation.CHARACTERISTIC_FIRMWARE, BluetoothGattCharacteristic.PROPERTY_READ).setValue("V1.0");
        shadow.addDiscoverableService(service);
        shadow.setGattCallback(new BluetoothGattCallback() {
            private boolean listening;

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                app.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                app.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicRead(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (characteristic == pair) {
                    light.writePair(characteristic.getValue());
                    pair.setValue(light.readPair());
                    // a light moved to another mesh advertises under that name
                    shadowOf(device).setName(light.getMeshName());
                } else if (characteristic == command) {
                    // the logged-in client listens from its first command on
                    if (!listening) {
                        listening = true;
                        light.attach(packet -> {
                            notify.setValue(packet);
                            app.onCharacteristicChanged(gatt, notify);
                        });
                    }
                    light.writeCommand(characteristic.getValue());
                }
                app.onCharacteristicWrite(gatt, characteristic, status);
            }
        });
        // the link comes up on the radio's own thread
        new Thread(() -> shadow.notifyConnection(device.getAddress())).start();
    }
}
