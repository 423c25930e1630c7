/*
 * Runs one firmware update and reports it through OtaCallback. start picks the target, returns
 * early through onOtaTimeout(null), onOtaLastVersion or onError, and otherwise reads the whole
 * image, listens for device-state notifications, connects to the device and, after a short delay,
 * hands the image to the light service. performed turns each result into progress or an outcome on
 * the main thread. finish and release share the running flag and the handler: once running is
 * false, late notifications and the delayed start do nothing. setCallback must come before start
 * for any outcome to be heard.
 */
package welrerio.telinkmeshlight.COMM.lib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.telink.bluetooth.event.NotificationEvent;
import com.telink.bluetooth.light.LightService;
import com.telink.util.Event;
import com.telink.util.EventListener;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.parser.OtaParser;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.WelrerioLightService;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.data.model.DeviceRecord;

/**
 * Firmware update of one light over its direct link: the image, the file fileName
 * ("<mesh id>_<revision>.bin") in the app's files directory, is streamed to the logged-in light
 * (LightService.startOta). Without a device, the first online device that findDeviceByAddress
 * accepts is updated. The light reports progress and its end as 0xC8 notifications; a silence of
 * 30 s ends the task with onOtaTimeout.
 */
public abstract class AutoOtaTask implements EventListener<String> {
    /**
     * Re-armed after every progress report, so it limits the gap between reports, not the length
     * of the whole update.
     */
    private static final long SILENCE_TIMEOUT = 30 * 1000L;
    /**
     * Time between asking for the connection and sending the image.
     */
    private static final long LOGIN_DELAY = 2 * 1000L;

    public interface OtaCallback {
        void onProgress(int percent);

        void onError();

        void onOtaStart(DeviceRecord device);

        void onOtaFail(DeviceRecord device);

        void onOtaTimeout(DeviceRecord device);

        void onOtaSuccess(DeviceRecord device, int otaVersion, String firmwareRevision);

        void onOtaLastVersion(DeviceRecord device, int otaVersion, String firmwareRevision);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String fileName;
    private final int bigVersion;
    private BaseDevice device;
    private OtaCallback callback;
    private boolean running;
    /**
     * Firing means no notification arrived within SILENCE_TIMEOUT; it is reported as outcome 2.
     */
    private final Runnable timeout = () -> finish(2);

    public AutoOtaTask(BaseDevice device, String fileName, int bigVersion) {
        this.device = device;
        this.fileName = fileName;
        this.bigVersion = bigVersion;
    }

    /**
     * Lets the subclass accept or reject each connected candidate when no device was given; a null
     * return skips that candidate.
     */
    public abstract BaseDevice findDeviceByAddress(String mac);

    public void setCallback(OtaCallback callback) {
        this.callback = callback;
    }

    public void start() {
        String revision = revisionOf(fileName);
        File image = new File(WelrerioLightApplication.getInstance().getFilesDir(), fileName);
        // Candidates are tried in getSortedDevices order, so the first connected one the subclass
        // accepts wins.
        if (device == null) {
            for (BaseDevice candidate : ConnectionManager.getInstance().getSortedDevices()) {
                if (candidate.isConnected() && findDeviceByAddress(candidate.getAddress()) != null) {
                    device = candidate;
                    break;
                }
            }
        }
        if (device == null) {
            if (callback != null) callback.onOtaTimeout(null);
            return;
        }
        DeviceRecord record = device.getInfo();
        if (callback != null) callback.onOtaStart(record);
        // Example: file "42_0105.bin" gives revision "0105"; a light reporting "0104" is older, so
        // the update goes on, while "0105" or higher ends here.
        if (!isNewer(revision, record.firmwareRevision)) {
            if (callback != null) callback.onOtaLastVersion(record, bigVersion, record.firmwareRevision);
            return;
        }
        // The whole image is held in memory; a read failure or an empty file reaches onError
        // below, as does a missing light service.
        byte[] firmware = new byte[(int) image.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(image))) {
            in.readFully(firmware);
        } catch (IOException e) {
            firmware = null;
        }
        if (firmware == null || firmware.length == 0 || WelrerioLightService.getInstance() == null) {
            if (callback != null) callback.onError();
            return;
        }
        running = true;
        WelrerioLightApplication.getInstance().addEventListener(NotificationEvent.GET_DEVICE_STATE, this);
        // the image goes over the link to this device, so a link to another node is dropped first
        if (ConnectionManager.getInstance().getLocalAddress() != device.getNumber()) {
            WelrerioLightService.getInstance().idleMode(true);
        }
        ConnectionManager.getInstance().connect(device.getAddress());
        byte[] data = firmware;
        handler.postDelayed(() -> {
            LightService service = WelrerioLightService.getInstance();
            // Checked again after the delay: if release ran, the service is gone or the link
            // landed on another node, nothing is sent and only the silence timeout ends the task.
            if (running && service != null && ConnectionManager.getInstance().getLocalAddress() == device.getNumber()) {
                service.startOta(data);
            }
        }, LOGIN_DELAY);
        handler.postDelayed(timeout, SILENCE_TIMEOUT);
    }

    /**
     * Codes 0 to 100 are progress in percent, 0xFFFF success and 0xFF00 failure.
     */
    @Override
    public void performed(Event<String> event) {
        OtaParser.OtaResult result = (OtaParser.OtaResult) ((NotificationEvent) event).parse();
        if (result == null) {
            return;
        }
        // Posted to the main handler, so the running check and the timer reset run in order with
        // the timeout runnable.
        handler.post(() -> {
            if (!running) {
                return;
            }
            handler.removeCallbacks(timeout);
            if (result.code == 0xFFFF) {
                finish(0);
            } else if (result.code == 0xFF00) {
                finish(1);
            } else {
                if (callback != null) callback.onProgress(result.code);
                // Example: reports at 10 s and 35 s keep the task alive; with none after 35 s it
                // times out at 65 s.
                handler.postDelayed(timeout, SILENCE_TIMEOUT);
            }
        });
    }

    // 0 success, 1 failure, 2 timeout
    private void finish(int outcome) {
        // The record is taken before release so the callback still gets it; release cancels
        // pending runnables, so no second outcome follows.
        DeviceRecord record = device.getInfo();
        release();
        if (callback == null) {
            return;
        }
        if (outcome == 0) {
            // The new revision comes from the file name, not from the light.
            callback.onOtaSuccess(record, bigVersion, revisionOf(fileName));
        } else if (outcome == 1) {
            callback.onOtaFail(record);
        } else {
            callback.onOtaTimeout(record);
        }
    }

    public void release() {
        running = false;
        handler.removeCallbacksAndMessages(null);
        WelrerioLightApplication.getInstance().removeEventListener(this);
    }

    static String revisionOf(String fileName) {
        int start = fileName.indexOf('_') + 1;
        int end = fileName.lastIndexOf('.');
        // Text between the first underscore and the last dot: "42_0105.bin" gives "0105"; a name
        // whose last dot does not come after the underscore gives "", which isNewer treats as not
        // newer.
        return end > start ? fileName.substring(start, end) : "";
    }

    /**
     * Compares 4-char hex revisions; a 6-char revision is compared on its last four characters.
     */
    static boolean isNewer(String newRevision, String currentRevision) {
        if (TextUtils.isEmpty(newRevision)) {
            return false;
        }
        // An unknown current revision always counts as older, so the update proceeds.
        if (currentRevision == null || (currentRevision.length() != 4 && currentRevision.length() != 6)) {
            return true;
        }
        String current = currentRevision.length() == 6 ? currentRevision.substring(2, 6) : currentRevision;
        String next = newRevision.length() == 6 ? newRevision.substring(2, 6) : newRevision;
        // Parsed as hex: "00a0" is 160 and "0105" is 261, so 0105 is newer; a non-hex character
        // throws NumberFormatException out of start.
        return Integer.parseInt(current, 16) < Integer.parseInt(next, 16);
    }
}
