/*
 * Wraps one Android GATT link to a device and turns the callback-driven Bluetooth API into
 * blocking calls. setDevice opens the link. When it connects, services are discovered, and once
 * they are found the listener's onDisconnected runs on a new thread after 500 ms to signal that
 * reads and writes may start; failures are reported through onConnected and the connection is
 * closed. read and write each hold readWriteLock, issue one request and block up to 3000 ms on a
 * ResultHolder that the matching callback completes. Device notifications go to the
 * NotifyListener, and disconnect closes the link, drops the listeners and wakes waiters.
 */
package com.telink.jisedai.gatt.provision;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.util.Consumer;

import com.telink.bluetooth.BleLog;
import com.telink.bluetooth.light.UuidInformation;
import com.telink.jisedai.BleDevice;
import com.telink.jisedai.gatt.GattController;
import com.telink.jisedai.gatt.GattStateAdapter;
import com.telink.jisedai.gatt.NotifyListener;
import com.telink.jisedai.gatt.ResultHolder;
import com.telink.jisedai.gatt.exception.ErrorCode;
import com.telink.jisedai.gatt.exception.OperationException;

import com.telink.util.ByteUtils;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class BleGattConnection extends BluetoothGattCallback implements GattController {
    private static final String logTag = BleGattConnection.class.getName();

    private BluetoothGatt gatt;
    /**
     * Filled only by a successful service discovery; findCharacteristic searches it, so lookups
     * need discovery to have finished.
     */
    private List<BluetoothGattService> services;

    private BleDevice device;
    private GattStateAdapter stateListener;
    private NotifyListener notifyListener;

    private final Object notifyLock = new Object();
    /**
     * While set, a failed connection state change wakes one notifyLock waiter instead of reporting
     * failure; disconnect and successful discovery clear it.
     */
    private boolean waitingForRetry = false;

    /**
     * Decremented by each failed state change that arrives while waitingForRetry is set.
     */
    private int retryCount = 5;

    /**
     * Set by disconnect and never cleared, so an instance serves a single connection; read, write,
     * setDevice and the state callbacks all check it.
     */
    private boolean closed = false;

    /**
     * Serialises read and write so only one GATT request is outstanding, and readResult and
     * writeResult each belong to a single call.
     */
    private final Object readWriteLock = new Object();

    /**
     * Each holder is replaced by read or write before the request is issued, and is completed by
     * onCharacteristicRead or onCharacteristicWrite.
     */
    private ResultHolder<byte[]> readResult = null;
    private ResultHolder<Boolean> writeResult = null;

    private int mtu = 23;


    private Context context;

    public BleGattConnection(Context context) {
        this.context = context;
    }

    /**
     * Returns the first characteristic with this UUID, searching services in their discovered
     * order, or null if no service has it.
     */
    private BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic target = service.getCharacteristic(uuid);
            if (target != null) return target;
        }
        return null;
    }

    private void notifyStateListener(Consumer<GattStateAdapter> consumer) {
        // Copies the field to a local first, so a concurrent disconnect that clears it cannot
        // leave the callback running on null.
        GattStateAdapter listener = this.stateListener;
        if (listener != null) {
            consumer.accept(listener);
        }
    }

    /**
     * True until disconnect() closes the link.
     */
    @Override
    public boolean isConnected() {
        return !this.closed;
    }

    @Override
    public void setStateListener(GattStateAdapter listener) {
        this.stateListener = listener;
    }

    @Override
    public void connect() {
        // Only enables local notification delivery for the notify characteristic; the link itself
        // is opened by setDevice, and this needs services to be discovered already.
        BluetoothGattCharacteristic characteristicNotify = findCharacteristic(UuidInformation.TELINK_CHARACTERISTIC_NOTIFY.getUuid());
        if (characteristicNotify != null) {
            gatt.setCharacteristicNotification(characteristicNotify, true);
        }
    }

    @Override
    public void disconnect() {
        // Takes the same monitor the GATT callbacks hold, so no callback runs halfway through
        // teardown.
        synchronized (this) {
            if (this.gatt != null) {
                this.gatt.close();
                this.gatt = null;
            }
            this.stateListener = null;
            this.notifyListener = null;
            this.closed = true;
            // Wakes every thread waiting on notifyLock and clears the retry flag; the notifyAll on
            // this afterwards wakes any thread waiting on the instance monitor.
            synchronized (this.notifyLock) {
                this.notifyLock.notifyAll();
                this.waitingForRetry = false;
            }
            this.notifyAll();
        }
    }

    @Override
    public void setDevice(BleDevice device) {
        synchronized (this) {
            // A closed instance ignores new devices, because closed is never reset.
            if (this.closed) return;
            this.device = device;
            BluetoothDevice bluetoothDevice = device.getDevice();
            if (bluetoothDevice != null) {
                this.notifyStateListener(GattStateAdapter::onConnecting);
                Log.i(logTag, "connect : " + device.toString());
                // autoConnect is false, so Android makes one direct attempt, and this object
                // receives every GATT callback.
                this.gatt = bluetoothDevice.connectGatt(this.context, false, this);
                // A null handle means the connection could not be started, and this is reported
                // through onConnected, the same path the other failures use.
                if (this.gatt == null) {
                    this.notifyStateListener(GattStateAdapter::onConnected);
                }
            }
        }
    }

    @Override
    public byte[] read(UUID uuid) {
        synchronized (this.readWriteLock) {
            Log.i(logTag, "readData");
            if (this.closed) {
                Log.e(logTag, " disconnect ");
                throw new OperationException(ErrorCode.READ_FAILED);
            }
            // Replaced before the request is issued, so onCharacteristicRead completes the holder
            // for this call.
            this.readResult = new ResultHolder<>();

            BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
            if (characteristic == null) {
                Log.i(logTag, "Can't find the characteristic : " + uuid.toString());
                throw new OperationException(ErrorCode.READ_FAILED);
            }

            // Copied to a local because disconnect may set the field to null on another thread.
            BluetoothGatt gatt = this.gatt;
            if (gatt == null) {
                throw new OperationException(ErrorCode.READ_FAILED);
            }
            boolean result = gatt.readCharacteristic(characteristic);
            if (!result) {
                throw new OperationException(ErrorCode.READ_FAILED);
            }
            try {
                Log.i(logTag, "readData succeed.");
                // Blocks up to 3000 ms; a null result is reported as TIME_OUT.
                byte[] response = readResult.waitForValue(3000);
                if (response == null) {
                    throw new OperationException(ErrorCode.TIME_OUT);
                }
                return response;
            } catch (OperationException e) {
                throw e;
            } catch (Throwable e) {
                Log.i(logTag, String.valueOf(e.getMessage()));
                throw new OperationException(ErrorCode.UNKNOWN);
            }
        }
    }

    @Override
    public void setNotifyListener(NotifyListener listener) {
        this.notifyListener = listener;
    }

    @Override
    public void write(UUID uuid, byte[] command, boolean withResponse) {
        synchronized (this.readWriteLock) {
            Log.i(logTag, "sendCommand");
            if (this.closed) {
                Log.e(logTag, " disconnect ");
                throw new OperationException(ErrorCode.WRITE_FAILED);
            }
            this.writeResult = new ResultHolder<>();

            BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
            if (characteristic == null) {
                Log.i(logTag, "Can't find the characteristic : " + uuid.toString());
                throw new OperationException(ErrorCode.WRITE_FAILED);
            }

            // The write type is set on the characteristic object on every call: true asks the
            // device to acknowledge the write, false sends a write command.
            if (!withResponse) {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            } else {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
            characteristic.setValue(command);
            BluetoothGatt gatt = this.gatt;
            if (gatt == null) {
                throw new OperationException(ErrorCode.WRITE_FAILED);
            }
            boolean result = gatt.writeCharacteristic(characteristic);
            if (!result) {
                throw new OperationException(ErrorCode.WRITE_FAILED);
            }
            try {
                // Waits up to 3000 ms for onCharacteristicWrite whatever the write type; a null
                // result becomes TIME_OUT.
                Boolean response = writeResult.waitForValue(3000);
                if (response == null) {
                    throw new OperationException(ErrorCode.TIME_OUT);
                }
            } catch (OperationException e) {
                throw e;
            } catch (Throwable e) {
                Log.i(logTag, String.valueOf(e.getMessage()));
                throw new OperationException(ErrorCode.UNKNOWN);
            }
        }
    }

    @Override
    public BleDevice getDevice() {
        return this.device;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.i(logTag, " onCharacteristicChanged ");
        // Runs under the monitor, so disconnect cannot clear notifyListener between the null check
        // and the call.
        synchronized (this) {
            byte[] data = characteristic.getValue();
            Log.i(logTag, " data : " + ByteUtils.format(data));
            if (this.notifyListener != null) {
                this.notifyListener.onNotification(characteristic.getUuid(), data);
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i(logTag, "onCharacteristicRead status " + status + " characteristic : " + characteristic.getUuid().toString() + " readCommand " + this.readResult);
        synchronized (this) {
            // A non-success status completes the pending read with a DISCONNECT error instead of
            // data.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] data = characteristic.getValue();
                this.readResult.setValue(data);
            } else {
                this.readResult.setError(new OperationException(ErrorCode.DISCONNECT));
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i(logTag, "onCharacteristicWrite status " + status);
        synchronized (this) {
            // Completes with true on success and with an error otherwise.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                this.writeResult.setValue(true);
            } else {
                this.writeResult.setError(new OperationException(ErrorCode.WRITE_FAILED));
            }
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.i(logTag, "onConnectionStateChange status " + status + " newState " + newState);
        synchronized (this) {
            if (this.closed) return;
            // On connection the code moves to service discovery, whose result arrives in
            // onServicesDiscovered; returning here keeps the link open.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                notifyStateListener(GattStateAdapter::onConnecting);

                if (gatt.discoverServices()) {
                    return;
                }
                // discoverServices refused to start, so failure is reported and the link is closed
                // below.
                Log.i(logTag, "discovery has been stopped status = " + newState);
                notifyStateListener(GattStateAdapter::onConnected);
            } else {
                // With waitingForRetry set, the failure is handed to the notifyLock waiter and the
                // link stays open.
                if (waitingForRetry) {
                    synchronized (notifyLock) {
                        retryCount--;
                        notifyLock.notify();
                        return;
                    }
                }
                // Any other disconnect or error status is reported through onConnected before
                // closing.
                notifyStateListener(GattStateAdapter::onConnected);
            }
            // Reached only on failure paths; calling disconnect while holding this monitor works
            // because Java monitors are reentrant.
            this.disconnect();
        }
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // Takes the monitor but does nothing; the mtu field is set only in onServicesDiscovered.
        synchronized (this) {
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        synchronized (this) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Services are stored before the closed check, so later lookups find them even on
                // a closed instance.
                services = gatt.getServices();
                if (this.closed) {
                    Log.i(logTag, " onMtuChanged disconnect ");
                    return;
                }

                this.waitingForRetry = false;
                // 23 is the default BLE ATT MTU, and taking off the 3-byte ATT header leaves 20
                // payload bytes per packet.
                this.mtu = 23 - 3;
                // Report readiness from a separate thread after a short delay
                new Thread(() -> {
                    try {
                        Log.i(logTag, " MTU :" + mtu);
                        // The listener runs on its own thread after the 500 ms delay, so the GATT
                        // callback thread is not held while the listener does its blocking reads
                        // and writes.
                        Thread.sleep(500);
                        // Readiness is signalled through onDisconnected.
                        notifyStateListener(GattStateAdapter::onDisconnected);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }).start();
            } else {
                BleLog.log("Service discovery failed");
                // A failed discovery closes the link without calling any listener, because
                // disconnect clears stateListener.
                this.disconnect();
            }
        }
    }
}
