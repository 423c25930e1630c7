/*
 * Provisions BLE devices: each provision call returns a cold Observable that, when subscribed,
 * runs a ProvisionTask on RxJava's single scheduler and delivers the result on the Android main
 * thread. The task opens a BleGattConnection and waits for its ready signal. It then authenticates
 * through a DeviceSession, passes the session to onAddressed, writes the three keys, pauses 300 ms
 * and verifies them. Failures that surface as an OperationException are retried on a fresh
 * connection while the task's retryCount lasts, and cancel stops new attempts from starting.
 */
package com.telink.jisedai.gatt.provision;

import android.content.Context;
import android.util.Log;

import com.telink.jisedai.BleDevice;
import com.telink.jisedai.gatt.Authenticator;
import com.telink.jisedai.gatt.GattController;
import com.telink.jisedai.gatt.GattStateAdapter;
import com.telink.jisedai.gatt.ResultHolder;
import com.telink.jisedai.gatt.exception.ErrorCode;
import com.telink.jisedai.gatt.exception.OperationException;

import com.telink.util.HexUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DeviceProvisioner {
    private static final String logTag = "com.telink.jisedai.gatt.h.e";

    static {
        new ThreadPoolExecutor(3, 4, 64, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1024));
    }

    public interface ProvisionListener {
        int getTimeout();

        void onProvisioned(BleDevice device);

        /** The light is logged in to and has its new address; it is still in its old mesh. */
        void onAddressed(DeviceSession session);
    }

    private Context context;

    /**
     * volatile because cancel runs on the caller's thread while tasks read the flag on the RxJava
     * worker thread.
     */
    private volatile boolean cancelled = false;

    private byte[] firstKey;

    private byte[] secondKey;

    private byte[] thirdKey;


    /**
     * Each key string is converted once by HexUtils.toBytes with a length of 16, and the same
     * arrays are passed to every task.
     */
    public DeviceProvisioner(Context context, String firstKey, String secondKey, String thirdKey) {
        this.context = context;
        this.firstKey = HexUtils.toBytes(firstKey, 16);
        this.secondKey = HexUtils.toBytes(secondKey, 16);
        this.thirdKey = HexUtils.toBytes(thirdKey, 16);
    }

    private <T> Observable<T> runAsync(ObservableOnSubscribe<T> task) {

        // Schedulers.single uses one shared worker thread, so subscribed provisions run one after
        // another; onNext, onError and onComplete reach observers on the main thread.
        return Observable.create(task)
                .subscribeOn(io.reactivex.schedulers.Schedulers.single())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Interruption is logged and swallowed, so the caller goes on without the full delay, and the
     * thread's interrupt flag stays cleared.
     */
    private void pause(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public class ProvisionTask implements ObservableOnSubscribe<Boolean> {

        private final Context context;
        private final byte[] firstKey;
        private final byte[] secondKey;
        private final byte[] thirdKey;
        private final ProvisionListener listener;
        private final BleDevice device;

        /**
         * Extra attempts allowed after the first one, decremented on each retry; for example,
         * retryCount 2 allows up to 3 connections.
         */
        private int retryCount;
        /**
         * Passed to waitForValue as the limit for a whole attempt, from connecting through
         * verification.
         */
        private final int timeout;

        public ProvisionTask(Context context, byte[] firstKey, byte[] secondKey, byte[] thirdKey, ProvisionListener listener, BleDevice device, int retryCount, int timeout) {
            this.context = context;
            this.firstKey = firstKey;
            this.secondKey = secondKey;
            this.thirdKey = thirdKey;
            this.listener = listener;
            this.device = device;
            this.retryCount = retryCount;
            this.timeout = timeout;
        }


        /**
         * attempt holds the value from listener.getTimeout() and is passed unchanged to
         * setRetryCount and to each retry. Returns the verify result; it returns false when
         * cancelled, when authentication fails or when retries run out, and null when waiting
         * yields no value.
         */
        private Boolean provisionWithRetry(int attempt) {
            Log.i(logTag, "provisionDevice : " + attempt);
            if (DeviceProvisioner.this.cancelled || listener == null) return false;
            // Each attempt needs a new connection, because a closed BleGattConnection stays
            // closed.
            GattController bleGattConnection = new BleGattConnection(context);
            ResultHolder<Boolean> resultReceiver = new ResultHolder<>();
            bleGattConnection.setStateListener(new GattStateAdapter() {
                @Override
                public void onConnected() {
                    Log.i(logTag, "onDisconnect");
                    // BleGattConnection calls onConnected on connection failure; the DISCONNECT
                    // error is an OperationException, so it qualifies for a retry.
                    resultReceiver.setError(new OperationException(ErrorCode.DISCONNECT));
                }

                @Override
                public void onDisconnected() {
                    Log.i(logTag, "provisionDevice onPrepared " + attempt);
                    // Locking on the class lets only one session, across all provisioners, run
                    // this sequence at a time.
                    synchronized (DeviceProvisioner.class) {
                        try {
                            Authenticator deviceSession = new DeviceSession(bleGattConnection);
                            boolean prepared = deviceSession.authenticate();
                            if (prepared) {
                                deviceSession.setRetryCount(attempt);
                                // onAddressed receives the session after authentication but before
                                // the new keys are written.
                                listener.onAddressed((DeviceSession) deviceSession);
                                deviceSession.setCredentials(firstKey, secondKey, thirdKey);
                                // Gives the device 300 ms after the keys are written before they
                                // are verified.
                                pause(300);
                                boolean verified = deviceSession.verify(firstKey, secondKey, thirdKey);
                                resultReceiver.setValue(verified);
                            } else {
                                resultReceiver.setValue(false);
                            }
                        } catch (Throwable throwable) {
                            resultReceiver.setError(throwable);
                        }
                    }
                }
            });

            try {
                bleGattConnection.setDevice(this.device);
                // Blocks the RxJava worker thread until the listener completes the holder or the
                // timeout passes.
                Boolean result = resultReceiver.waitForValue(this.timeout);
                // The connection is closed on every path, and 200 ms pass before returning or
                // retrying.
                bleGattConnection.disconnect();
                pause(200);
                return result;
            } catch (Throwable throwable) {
                bleGattConnection.disconnect();
                pause(200);
                Log.e(logTag, " throwable " + throwable.getMessage() + " retry " + retryCount);
                // Only an OperationException leads to a retry; any other throwable ends the
                // attempt with false.
                if (retryCount > 0 && throwable instanceof OperationException) {
                    retryCount--;
                    Log.i(logTag, "retry : " + attempt);
                    return provisionWithRetry(attempt);
                }
            }
            return false;
        }

        @Override
        public void subscribe(ObservableEmitter<Boolean> emitter) {
            Log.i(logTag, " subscribe : " + device.toString());
            try {
                // A cancelled provisioner or a missing listener completes without emitting a
                // value.
                if (DeviceProvisioner.this.cancelled || listener == null) {
                    emitter.onComplete();
                    return;
                }
                // getTimeout's value is used as the attempt number, not as a wait time; the wait
                // uses the timeout passed to provision.
                int attempt = this.listener.getTimeout();

                Boolean retryResult = provisionWithRetry(attempt);

                // A null result, meaning no value arrived before the timeout, becomes a TIME_OUT
                // error.
                if (retryResult == null) {
                    throw new OperationException(ErrorCode.TIME_OUT);
                }
                if (retryResult) {
                    // onProvisioned runs on the worker thread before observers see true.
                    listener.onProvisioned(device);
                }
                emitter.onNext(retryResult);
                emitter.onComplete();
            } catch (Throwable throwable) {
                Log.i(logTag, " throwable " + throwable.getMessage());
                emitter.onError(throwable);
                emitter.onComplete();
            }
        }
    }

    /**
     * @param device 设备
     * @return 配网操作
     */
    public Observable<Boolean> provision(BleDevice device, int retryCount, int timeout, ProvisionListener listener) {
        // Only builds the Observable and connects nothing until it is subscribed; each
        // subscription calls the same task's subscribe again, and its retryCount is not reset.
        synchronized (this) {
            return runAsync(new ProvisionTask(context, firstKey, secondKey, thirdKey, listener, device, retryCount, timeout));
        }
    }

    public void cancel() {
        synchronized (this) {
            // Does not stop an attempt already in progress; it takes effect at the next check in
            // subscribe or provisionWithRetry.
            this.cancelled = true;
        }
    }
}
