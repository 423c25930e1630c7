/*
 * Turns the asynchronous replies of mesh devices into blocking calls. Each instance listens for
 * two application event types and, when an MQTT gateway client exists, for raw responses on that
 * client's event bus. A request sends a command through ConnectionManager, waits on a lock until a
 * handler stores a reply and notifies, then parses the reply. A class-wide monitor lets only one
 * request run at a time across all instances. Call release() when done so the listeners are
 * removed.
 */
package welrerio.telinkmeshlight.COMM;

import android.util.SparseArray;

import com.telink.bluetooth.event.NotificationEvent;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welrerio.telinkmeshlight.Activity.Switch.Model.ChannelStatus;
import welrerio.telinkmeshlight.Activity.Switch.Model.CycleTimer;
import welrerio.telinkmeshlight.Activity.Switch.Model.DelayTimer;
import welrerio.telinkmeshlight.COMM.Protocol.LightCommands;
import welrerio.telinkmeshlight.COMM.parser.NotificationParser;
import welrerio.telinkmeshlight.COMM.status.ColorStatus;
import welrerio.telinkmeshlight.COMM.status.ConfigState;
import welrerio.telinkmeshlight.COMM.status.LightState;
import welrerio.telinkmeshlight.COMM.status.ScheduleInfo;
import welrerio.telinkmeshlight.COMM.status.TransitionMode;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.DeviceInfoDetailActivity;
import welrerio.telinkmeshlight.data.model.TimerItem;
import welrerio.telinkmeshlight.mqtt.MqttGatewayClient;

public class SyncRequestClient implements EventListener<String> {

    // Service response buffers
    private final Object bleLock = new Object();
    /**
     * List requests wait on this lock, and only release() notifies it; the reply handlers notify
     * bleLock instead, so a list wait runs its full timeout unless the client is released.
     */
    private final Object listLock = new Object();
    // The handlers add to these while a list request reads them; its loops walk a snapshot.
    private CopyOnWriteArrayList<NotificationEvent> bleResponses;
    /**
     * Both lists are null until the first list request on this instance. Each list request
     * replaces them, and the handlers append to a list only while it exists.
     */
    private CopyOnWriteArrayList<MqttGatewayClient.RawResponse> mqttEvents;
    /**
     * Both last-reply fields are cleared before each single request, so an earlier reply is not
     * taken as the answer.
     */
    private NotificationEvent lastResponse;
    private MqttGatewayClient.RawResponse lastMqttEvent;
    private WelrerioLightApplication application = WelrerioLightApplication.getInstance();
    private EventBus eventBus;
    // Set once release() has been called
    private boolean stopped = false;

    /**
     * Listeners are registered here, so a client hears replies from construction until release().
     */
    public SyncRequestClient() {
        this.application.addEventListener("com.telink.bluetooth.light.EVENT_GET_TIME", this);
        this.application.addEventListener("com.telink.bluetooth.light.USER_ALL_NOTIFY", this);
        this.eventBus = EventBus.getDefault();

        MqttGatewayClient mqttGatewayClient = MqttGatewayClient.getInstance();
        if (mqttGatewayClient != null)
            mqttGatewayClient.getEventBus().register(this);
    }

    /**
     * Posts the parsed time string on the default event bus as a TimeEvent.
     */
    private void handleGetTime(NotificationEvent event) {
        String timeString = (String) event.parse();
        eventBus.post(new TimeEvent(timeString));
    }

    // BLE response handler
    private void handleUserNotify(NotificationEvent event) {
        // The requester holds bleLock while it sends and gives it up only by entering wait(). A
        // reply that arrives early therefore blocks here until the requester is waiting, so its
        // notify is not lost.
        synchronized (this.bleLock) {
            // Store last response
            this.lastResponse = event;
            // Handle list responses
            if (this.bleResponses != null)
                this.bleResponses.add(event);
            // Wake up the waiting request
            this.bleLock.notify();
        }
    }

    /**
     * Allows three attempts of up to 3 s each, so a silent device fails after about 9 s.
     */
    private Object sendRequest(byte opcode, int address, byte[] params) throws Exception {
        return sendRequestWithRetry(opcode, address, params, 3);
    }

    private Object sendRequestWithRetry(byte opcode, int address, byte[] params, int retryCount) throws Exception {
        // The class-wide monitor is held across all retries; the recursive call re-enters it on
        // the same thread.
        synchronized (SyncRequestClient.class) {
            boolean sendBleCommand;
            // Sending inside bleLock means no reply can be stored and notified before the wait
            // below begins.
            synchronized (bleLock) {
                lastResponse = null;
                lastMqttEvent = null;
                // true when the command went out over MQTT
                sendBleCommand = ConnectionManager.getInstance().sendCommand(opcode, address, params);

                // Wait for a response
                bleLock.wait(3000);
            }

            // The return value of sendCommand decides which reply field is read. A wake-up that
            // stored only the other kind of reply counts as a timeout and leads to a retry.
            if (!sendBleCommand) {
                if (lastResponse == null) {
                    if (retryCount <= 1)
                        throw new Exception("BLE request time out: address = " + address + "!");
                    else
                        return sendRequestWithRetry(opcode, address, params, retryCount - 1);
                }
                return lastResponse.parse();
            } else {
                if (lastMqttEvent == null) {
                    if (retryCount <= 1)
                        throw new Exception("MQTT request time out: address = " + address + "!");
                    else
                        return sendRequestWithRetry(opcode, address, params, retryCount - 1);
                }
                return lastMqttEvent.parse();
            }
        }
    }

    private ArrayList<Object> sendListRequest(byte opcode, int address, byte[] params, int timeoutValInSecond) throws Exception {
        return sendListRequestWithRetry(opcode, address, params, timeoutValInSecond, 3);
    }

    /**
     * Gathers every reply that arrives during the timeout window rather than only the first one.
     * With getRecords' 5 second window, three empty attempts throw after about 15 s.
     */
    private ArrayList<Object> sendListRequestWithRetry(byte opcode, int address, byte[] params, int timeoutValInSecond, int retryCount) throws Exception {
        ArrayList<Object> results = new ArrayList<>();
        synchronized (SyncRequestClient.class) {
            boolean sendBleCommand;
            synchronized (listLock) {
                bleResponses = new CopyOnWriteArrayList<>();
                mqttEvents = new CopyOnWriteArrayList<>();
                // true when the command went out over MQTT
                sendBleCommand = ConnectionManager.getInstance().sendCommand(opcode, address, params);

                // Collect responses until the timeout elapses or release() is called
                listLock.wait(timeoutValInSecond * 1000);
            }
            // After release(), an empty list is returned without checking replies or retrying.
            if (stopped)
                return results;
            if (!sendBleCommand) {
                if (bleResponses.isEmpty()) {
                    if (retryCount <= 1) {
                        throw new Exception("BLE request time out: address = " + address + "!");
                    } else
                        return sendListRequestWithRetry(opcode, address, params, timeoutValInSecond, retryCount - 1);
                }
                // Events whose parse() gives null are left out, so the result can be shorter than
                // the number of replies.
                for (NotificationEvent event : bleResponses) {
                    if (event.parse() != null)
                        results.add(event.parse());
                }
            } else {
                if (mqttEvents.isEmpty()) {
                    if (retryCount <= 1)
                        throw new Exception("MQTT request time out: address = " + address + "!");
                    else
                        return sendListRequestWithRetry(opcode, address, params, timeoutValInSecond, retryCount - 1);
                }
                for (MqttGatewayClient.RawResponse event : mqttEvents) {
                    if (event.parse() != null)
                        results.add(event.parse());
                }
            }
        }
        return results;
    }

    /**
     * Unregisters this instance from both sources and clears every sticky event on the default
     * bus, including any DeviceStatusWrapper posted by fetchLightStatus. It then wakes a pending
     * list request.
     */
    public void release() {
        this.application.removeEventListener(this);
        MqttGatewayClient mqttGatewayClient = MqttGatewayClient.getInstance();
        if (mqttGatewayClient != null)
            mqttGatewayClient.getEventBus().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
        // stopped is set inside the same lock as notifyAll, so the woken request can only read the
        // flag after it is true.
        synchronized (listLock) {
            listLock.notifyAll();
            stopped = true;
        }
    }

    /**
     * Dispatches the two event types registered in the constructor; other types are ignored.
     */
    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {
            case "com.telink.bluetooth.light.EVENT_GET_TIME":
                this.handleGetTime((NotificationEvent) event);
                break;

            case "com.telink.bluetooth.light.USER_ALL_NOTIFY":
                this.handleUserNotify((NotificationEvent) event);
                break;
        }
    }

    public CycleTimer getSwitchItem(int id, int itemNo) throws Exception {
        // Every getter sends opcode 234 with a sub-command byte first and casts the parsed reply,
        // so a reply of another type throws ClassCastException.
        return (CycleTimer) sendRequest((byte) 234, id, new byte[]{0x08, (byte) itemNo});
    }

    public DelayTimer getDelayTimer(int id, int itemNo) throws Exception {
        return (DelayTimer) sendRequest((byte) 234, id, new byte[]{0x07, (byte) itemNo});
    }

    public byte[] getRawStatus(int id, int itemNo) throws Exception {
        // Masking with 255 keeps the low byte, the same as the byte cast alone: channel 257 is
        // sent as 1.
        return (byte[]) sendRequest((byte) 234, id, new byte[]{0x02, (byte) (itemNo & 255)});
    }

    public void fetchLightStatus(int id, int itemNo) throws Exception {
        LightState lightState = (LightState) sendRequest((byte) 234, id, new byte[]{0x03, (byte) (itemNo & 255)});
        // The state is posted as a sticky event, so subscribers that register later still receive
        // it until some client's release() clears sticky events.
        this.eventBus.postSticky(new DeviceStatusWrapper(lightState));
    }

    public SparseArray<DeviceInfoDetailActivity.ElectrifyState> getElectrifyStates(int id, int itemNo) throws Exception {
        return (SparseArray) sendRequest((byte) 234, id, new byte[]{0x06, (byte) itemNo});
    }

    public SparseArray<ChannelStatus> getSparseSchedules(int id, int itemNo) throws Exception {
        // Sends the same sub-command 0x04 as getStatusInfo; only the parsing of the raw bytes
        // differs.
        byte[] rawData = (byte[]) sendRequest((byte) 234, id, new byte[]{0x04, (byte) itemNo});
        return NotificationParser.parseTimerSwitches(rawData);
    }

    public int[] getMeshValues(int id, int channel) throws Exception {
        byte[] data = LightCommands.buildPrefix10(channel);
        return (int[]) sendRequest((byte) 234, id, data);
    }

    public static class TimeEvent {
        public String time;

        public TimeEvent(String time) {
            this.time = time;
        }
    }

    public static class DeviceStatusWrapper {
        public LightState value;

        public DeviceStatusWrapper(LightState lightState) {
            this.value = lightState;
        }
    }

    /**
     * This handler runs on the main thread. A request made from the main thread would block it in
     * wait(), so this handler could not run and the request would time out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMQTTCustomInfoEvent(MqttGatewayClient.RawResponse event) {
        synchronized (bleLock) {
            lastMqttEvent = event;

            if (mqttEvents != null)
                mqttEvents.add(event);
            bleLock.notify();
        }
    }

    /**
     * MQTT EVENTS
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMQTTGetTimeEvent(TimeEvent event) {
        // Forwards a TimeEvent from the gateway's bus onto the default bus, as handleGetTime does
        // for BLE replies.
        eventBus.post(event);
    }

    public int[] getValues(int id, int channel) throws Exception {
        byte[] data = LightCommands.buildPrefix15(channel);
        return (int[]) sendRequest((byte) 234, id, data);
    }

    public TransitionMode getStatusInfo(int id, int itemNo) throws Exception {
        byte[] rawData = (byte[]) sendRequest((byte) 234, id, new byte[]{0x04, (byte) (itemNo & 255)});
        return NotificationParser.parseTransition(rawData);
    }

    public ArrayList<Object> getRecords(int id, int opcode) throws Exception {
        // Uses the list path with a 5 second window and returns every parsed reply.
        return sendListRequest((byte) 234, id, new byte[]{0x0e, (byte) opcode}, 5);
    }

    public ConfigState getDeviceInfo(int id, int itemNo) throws Exception {
        return (ConfigState) sendRequest((byte) 234, id, new byte[]{(byte) 162, (byte) itemNo});
    }

    public ScheduleInfo getSettings(int id, int itemNo) throws Exception {
        return (ScheduleInfo) sendRequest((byte) 234, id, new byte[]{(byte) 164, (byte) itemNo});
    }

    public ColorStatus getSensorData(int id, int itemNo) throws Exception {
        return (ColorStatus) sendRequest((byte) 234, id, new byte[]{(byte) 165, (byte) itemNo});
    }

    public TimerItem getTimerItem(int id, int itemNo) throws Exception {
        // A non-null reply is tagged with the slot it was requested for.
        TimerItem item = (TimerItem) sendRequest((byte) 234, id, new byte[]{0x01, (byte) itemNo});
        if (item != null)
            item.setItemNo(itemNo);
        return item;
    }
}
