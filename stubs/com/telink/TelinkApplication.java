// Stand-in for the Telink BLE mesh SDK's application base class (com.telink.TelinkApplication):
// keeps event listeners per event type, hands events from the light service to them on the main
// thread, holds the logged-in device and starts the light service.
package com.telink;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.telink.bluetooth.event.DeviceEvent;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TelinkApplication extends Application {

    private static TelinkApplication instance;

    private final Map<String, List<EventListener<String>>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile DeviceInfo connectedDevice;
    private final AtomicInteger queued = new AtomicInteger();

    public TelinkApplication() {
        instance = this;
    }

    public static TelinkApplication getInstance() {
        return instance;
    }

    public void addEventListener(String eventType, EventListener<String> listener) {
        synchronized (listeners) {
            List<EventListener<String>> list = listeners.get(eventType);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(eventType, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    /** Removes the listener from every event type. */
    public void removeEventListener(EventListener<String> listener) {
        synchronized (listeners) {
            for (List<EventListener<String>> list : listeners.values()) {
                list.remove(listener);
            }
        }
    }

    /**
     * Hands the event to the listeners of its type on the main thread, after the events still queued there; a status
     * change sets the logged-in device just before.
     */
    public void dispatchEvent(final Event<String> event) {
        if (Looper.myLooper() == Looper.getMainLooper() && queued.get() == 0) {
            deliver(event);
        } else {
            queued.incrementAndGet();
            mainHandler.post(() -> {
                queued.decrementAndGet();
                deliver(event);
            });
        }
    }

    private void deliver(Event<String> event) {
        if (event instanceof DeviceEvent) {
            DeviceInfo info = ((DeviceEvent) event).getArgs();
            connectedDevice = info.status == DeviceInfo.STATUS_LOGIN ? info : null;
        }
        List<EventListener<String>> targets;
        synchronized (listeners) {
            List<EventListener<String>> list = listeners.get(event.getType());
            if (list == null) return;
            targets = new ArrayList<>(list);
        }
        for (EventListener<String> listener : targets) {
            listener.performed(event);
        }
    }

    public DeviceInfo getConnectedDevice() {
        return connectedDevice;
    }

    /** Starts the light service; it announces itself with EVENT_SERVICE_CONNECTED once created. */
    public void startService(Class<? extends Service> serviceClass) {
        startService(new Intent((Context) this, serviceClass));
    }
}
