// Stand-in for the gateway maker's BLE client library (BluFi-like). It writes the Wi-Fi settings
// as one frame (0xBE, 0x01, 0x01, 0x02, length low, length high, JSON {"SSID","PWD"}, sum of the
// bytes before it) to the write characteristic in pieces of the packet length limit, and joins the
// notify characteristic's pieces into frames of the same layout (0xBE, 3 bytes, length, payload),
// handed to onReceiveData with status 0.
package meshgw.client;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.json.JSONObject;

import blufi.espressif.params.BlufiConfigureParams;

public class GatewayBleClient {
    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic writeCharacteristic;
    private final GatewayBleCallback callback;
    private int packetLengthLimit = 20;
    private byte[] pending = new byte[0];
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public GatewayBleClient(BluetoothGatt gatt, BluetoothGattCharacteristic writeCharacteristic,
                            BluetoothGattCharacteristic notifyCharacteristic, GatewayBleCallback callback) {
        this.gatt = gatt;
        this.writeCharacteristic = writeCharacteristic;
        this.callback = callback;
    }

    public void setPacketLengthLimit(int limit) {
        packetLengthLimit = limit;
    }

    public synchronized void configure(BlufiConfigureParams params) {
        byte[] json;
        try {
            json = new JSONObject().put("SSID", new String(params.getStaSSIDBytes(), StandardCharsets.UTF_8))
                    .put("PWD", params.getStaPassword()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            callback.onDataWriteResult(this, 1);
            return;
        }
        byte[] frame = new byte[7 + json.length];
        frame[0] = (byte) 0xBE;
        frame[1] = 0x01;
        frame[2] = 0x01;
        frame[3] = 0x02;
        frame[4] = (byte) json.length;
        frame[5] = (byte) (json.length >> 8);
        System.arraycopy(json, 0, frame, 6, json.length);
        for (int i = 0; i < frame.length - 1; i++)
            frame[frame.length - 1] += frame[i];
        pending = frame;
        writeNext();
    }

    private void writeNext() {
        if (pending.length == 0 || gatt == null)
            return;
        int n = Math.min(packetLengthLimit, pending.length);
        writeCharacteristic.setValue(Arrays.copyOf(pending, n));
        pending = Arrays.copyOfRange(pending, n, pending.length);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    public synchronized void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            pending = new byte[0];
            callback.onDataWriteResult(this, status);
        } else if (pending.length > 0) {
            writeNext();
        } else {
            callback.onDataWriteResult(this, 0);
        }
    }

    public synchronized void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (value == null)
            return;
        received.write(value, 0, value.length);
        byte[] data = received.toByteArray();
        if (data.length >= 6 && data.length >= 6 + ((data[4] & 0xFF) | (data[5] & 0xFF) << 8)) {
            received.reset();
            callback.onReceiveData(this, 0, data);
        }
    }

    public synchronized void close() {
        pending = new byte[0];
        received.reset();
    }
}
