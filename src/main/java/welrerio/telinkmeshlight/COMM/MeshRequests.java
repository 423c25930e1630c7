/*
 * Wraps blocking device queries, command sending, and timer storage and upload as RxJava streams
 * that run their work on the io scheduler. Query streams create a SyncRequestClient for each
 * subscription, pause briefly, issue the request and release the client in a finally block. Send
 * streams push packets through ConnectionManager with fixed sleeps between them. The timer methods
 * follow an eight-slot model: device reads scan slots 0 to 7, device writes pad up to eight slots,
 * and stored timers are renumbered consecutively. Exceptions thrown inside a create block reach
 * the subscriber's onError.
 */
package welrerio.telinkmeshlight.COMM;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import util.ByteUtils;
import color.TimeFormatter;
import welrerio.telinkmeshlight.COMM.Protocol.CommandPackage;
import welrerio.telinkmeshlight.COMM.Protocol.StatusPacket;
import welrerio.telinkmeshlight.COMM.status.TransitionMode;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.WelrerioLightApplication;
import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.WebService.Result.ApiResult;
import welrerio.telinkmeshlight.WebService.models.SOMeshTimer;
import welrerio.telinkmeshlight.data.TimerDetailDao;
import welrerio.telinkmeshlight.data.model.TimerItem;
import welrerio.telinkmeshlight.net.MeshWebService;

/**
 * Reactive wrappers for device requests, command sending and timer storage.
 */
public class MeshRequests {

    /**
     * Emits the raw status bytes for one channel of a device. The client is released in the
     * finally block even when the request times out, so its listeners are removed before the
     * exception reaches onError.
     */
    public static Flowable fetchRawData(int id, int channelId) {
        return Flowable.create(emitter -> {
            SyncRequestClient requestClient = new SyncRequestClient();
            byte[] result;
            try {
                Thread.sleep(100);
                result = requestClient.getRawStatus(id, channelId);
            } finally {
                requestClient.release();
            }
            emitter.onNext(result);
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
    }

    /**
     * Follows the same flow as fetchRawData, but getStatusInfo parses the reply into a
     * TransitionMode before it is emitted.
     */
    public static Flowable fetchPayload(int id, int channelId) {
        return Flowable.create(emitter -> {
            SyncRequestClient requestClient = new SyncRequestClient();
            TransitionMode transitionMode;
            try {
                Thread.sleep(100);
                transitionMode = requestClient.getStatusInfo(id, channelId);
            } finally {
                requestClient.release();
            }
            emitter.onNext(transitionMode);
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
    }

    /**
     * Reads timer slots 0 to 7 one request at a time, emits each TimerItem it finds, then
     * completes. Found items are renumbered from syncCount, so gaps close up: on an older device
     * with slots 0 and 2 filled, they are emitted as items 0 and 1.
     */
    public static Flowable fetchTimers(final int _id) {
        return Flowable.create(emitter -> {
            final int id = _id;
            // A status code above 1 marks a device where an empty slot ends the list; at 1 or
            // below, every slot is still read.
            int deviceVersion = ConnectionManager.getInstance().findDeviceByAddress(id).getStatusCode();
            boolean isTimerSupported = deviceVersion > 1;

            SyncRequestClient requestClient = new SyncRequestClient();
            try {
                Thread.sleep(50);
                int syncCount = 0;
                for (int i = 0; i < 8; i++) {
                    TimerItem timerItem = requestClient.getTimerItem(id, i);
                    if (timerItem != null) {
                        timerItem.setItemNo(syncCount++);
                        emitter.onNext(timerItem);
                    } else {
                        // On such devices the first empty slot stops the scan, so slots 0 and 1
                        // filled with slot 2 empty gives two items. Otherwise a Boolean true is
                        // emitted as a placeholder and the scan goes on.
                        if (isTimerSupported)
                            break;
                        emitter.onNext(true);
                    }
                }
            } finally {
                requestClient.release();
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
    }

    /**
     * Downloads the server's timers for one MAC address and updates the local table. It then emits
     * an ApiResult that holds the database records for that address, or error code 4 when the
     * server call did not return code 0.
     */
    public static Flowable syncTimersFromServer(final String macAddress) {
        return Flowable.create(emitter -> {
            ApiResult result = new ApiResult<>();

            ApiResult<List<SOMeshTimer.SOTimerDetailItem>> apiResult = MeshWebService.getTimerDetails(macAddress);
            if (apiResult.getCode() == 0) {
                int itemNo = 0;
                for (SOMeshTimer.SOTimerDetailItem item : apiResult.getData()) {
                    TimerItem timer = SOMeshTimer.SOTimerItemToTimerItemNoUniID(item);
                    // Week 0 marks a one-shot timer, which carries a full date; recurring timers
                    // skip the expiry check.
                    if (timer.getWeek() == 0) {
                        Calendar now = Calendar.getInstance();
                        Calendar time = Calendar.getInstance();
                        // Calendar months are zero-based, hence the minus one. A one-shot timer
                        // due now or earlier is removed locally and gets no slot number.
                        time.set(timer.getYear(), timer.getMonth() - 1, timer.getDay(), timer.getHour(), timer.getMinute());
                        if (time.compareTo(now) <= 0) {
                            // Delete timer from db.
                            TimerDetailDao.getInstance().deleteByMacAndItemNo(timer.getItemNo(), timer.getMacAddress());
                            continue;
                        }
                    }
                    // Slot numbers go only to kept timers, so for server items past, weekly and
                    // future, the weekly one becomes 0 and the future one becomes 1.
                    timer.setItemNo(itemNo++);
                    TimerDetailDao.getInstance().save(timer);
                }

                // Load records from db
                result.setError(0, "Successful");
                // The emitted data comes from the database query, not directly from the server
                // list.
                result.setData(TimerDetailDao.getInstance().listByMacAddress(macAddress));
            } else {
                result.setError(4, "ServerNoResponse");
            }
            emitter.onNext(result);
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
    }

    /**
     * Save a set of timers in the database.
     */
    public static Flowable saveTimers(ArrayList<TimerItem> timers, ArrayList<String> macs) {
        // Stamps each timer with its next run date and replaces every stored timer of each listed
        // MAC with this set. It uploads the set when the network is up, an account is logged in
        // and PrefsManager.enabled is false, then emits true.
        return Flowable.create(emitter -> {
            Calendar currentTime = Calendar.getInstance();
            Calendar startTime = Calendar.getInstance();
            // startTime holds tomorrow's date, used for one-shot timers whose time has already
            // passed today.
            startTime.setTime(TimeFormatter.addOneDay(currentTime.getTime()));

            int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
            int currentMin = currentTime.get(Calendar.MINUTE);

            int currentYear = currentTime.get(Calendar.YEAR);
            // Calendar months are zero-based, while timers store them one-based.
            int currentMonth = currentTime.get(Calendar.MONTH) + 1;
            int currentDay = currentTime.get(Calendar.DAY_OF_MONTH);

            int startYear = startTime.get(Calendar.YEAR);
            int startMonth = startTime.get(Calendar.MONTH) + 1;
            int startDay = startTime.get(Calendar.DAY_OF_MONTH);

            for (TimerItem timerItem : timers) {
                if (timerItem.getWeek() == 0) {
                    // At 14:30, a 09:00 or 14:20 timer is dated tomorrow and a 14:30 or 18:00
                    // timer is dated today, because an equal minute does not count as passed.
                    if (timerItem.getHour() < currentHour || timerItem.getHour() == currentHour && timerItem.getMinute() < currentMin) {
                        timerItem.setYear(startYear);
                        timerItem.setMonth(startMonth);
                        timerItem.setDay(startDay);
                    } else {
                        timerItem.setYear(currentYear);
                        timerItem.setMonth(currentMonth);
                        timerItem.setDay(currentDay);
                    }
                } else {
                    // A non-zero week means a recurring timer, so its date fields are cleared.
                    timerItem.setYear(0);
                    timerItem.setMonth(0);
                    timerItem.setDay(0);
                }
            }

            // The same TimerItem objects are reused for every MAC. Each pass overwrites their MAC
            // address and gives them a new UUID, so after the loop they hold the last MAC's
            // values.
            for (String macAddress : macs) {
                // First delete all timer items, then save.
                TimerDetailDao.getInstance().deleteByMacAddress(macAddress);
                for (TimerItem timerItem : timers) {
                    timerItem.setMacAddress(macAddress);
                    timerItem.setUniId(UUID.randomUUID().toString());
                    TimerDetailDao.getInstance().saveRecord(timerItem);
                }
            }

            // The upload sends the whole timer list and MAC list in one request. Its result is not
            // checked, and true is emitted either way.
            if (WelrerioLightApplication.isNetworkAvailable() && PrefsManager.getInstance().isAccountLoggedIn()
                    && !PrefsManager.enabled) {
                // Upload to the server.
                SOMeshTimer timer = SOMeshTimer.CreateSOMeshTimer(timers, macs);
                MeshWebService.addSceneTimer(timer);
            }

            emitter.onNext(true); // Done.
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
    }

    /**
     * Wraps a single package so it can go through sendCommands.
     */
    public static Observable sendCommand(CommandPackage pkg) {
        ArrayList<CommandPackage> pkgs = new ArrayList<>();
        pkgs.add(pkg);
        return sendCommands(pkgs);
    }

    /**
     * Flattens the items of all packages in list order and sends each one through
     * ConnectionManager without waiting for replies, then emits true once.
     */
    public static Observable<Boolean> sendCommands(List<CommandPackage> pkgs) {
        return Observable.create(emitter -> {
            ArrayList<CommandPackage.CommandItem> commands = new ArrayList<>();

            for (CommandPackage pkg : pkgs) {
                commands.addAll(pkg.getItems());
            }

            for (CommandPackage.CommandItem command : commands) {
                // Items with no payload are skipped and add no delay.
                if (command.payload != null) {
                    ConnectionManager.getInstance().sendCommand(command.opcode, command.deviceId, command.payload);
                    WelrerioLog.logVerbose("sendCommandNoResponse,opcode=" + ByteUtils.toHexString(new byte[]{command.opcode}) +
                            ",address=" + command.deviceId + ",commandData:" + ByteUtils.toHexString(command.payload) + ");");
                    // Leaves a 100 ms gap between sends, so two packages of three items each take
                    // about 600 ms.
                    Thread.sleep(100);
                }
            }
            emitter.onNext(true);
        }).subscribeOn(Schedulers.io()).map(s -> true);
    }

    /**
     * Writes a full timer table to one device. The given timers go to slots 0 onward in list
     * order, and the remaining slots up to 7 are filled with empty items. Three timers therefore
     * send eight packets, with slots 3 to 7 empty, taking about two seconds at 250 ms each. With
     * eight or more timers, no padding is sent.
     */
    public static Flowable sendTimerList(final int address, final int command, final ArrayList<TimerItem> timers) {
        return Flowable.create(emitter -> {
            int i = 0;
            for (TimerItem timerItem : timers) {
                // Slot numbers are overwritten on the caller's objects, so list position decides
                // the slot.
                timerItem.setItemNo(i++);
                StatusPacket statusPacket = new StatusPacket(address, command, timerItem);

                ConnectionManager.getInstance().sendCommand(statusPacket.opcode, statusPacket.deviceId, statusPacket.payload);

                // An interrupt here is only logged, and the loop goes on.
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Fill the remaining slots with empty timers
            for (; i < 8; i++) {
                TimerItem timerItem = TimerItem.createWithItemNo(i);
                StatusPacket statusPacket = new StatusPacket(address, command, timerItem);
                ConnectionManager.getInstance().sendCommand(statusPacket.opcode, statusPacket.deviceId,statusPacket.payload);
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            emitter.onNext(true);
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io());
    }
}
