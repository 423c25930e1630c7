/*
 * Builds the switch device screen: four tabs bound to the first selected device, a menu, and two
 * loaders that poll timer slots through one shared SyncRequestClient. Each loader runs its slot
 * queries on the io scheduler and emits a single ApiResult on the main thread. getTabs must run
 * before getDevice because getTabs is what sets the device field. The client is released in
 * onDestroy, so loads only work while the activity is alive.
 */
package welrerio.telinkmeshlight.Activity.Switch;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.welrerio.telinkmeshlight.R;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.Activity.PirSensor.PirActivityForSwitch;
import welrerio.telinkmeshlight.Activity.Switch.Model.CycleTimer;
import welrerio.telinkmeshlight.Activity.Switch.Model.DelayTimer;
import welrerio.telinkmeshlight.Activity.Switch.timer.CycleTimerFragment;
import welrerio.telinkmeshlight.Activity.Switch.timer.DelayTimerFragment;
import welrerio.telinkmeshlight.Activity.Switch.timer.PowerChannelFragment;
import welrerio.telinkmeshlight.Activity.Switch.timer.TimerListFragment;
import welrerio.telinkmeshlight.ActivityTabBase;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.SyncRequestClient;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.WebService.Result.ApiResult;

public class ActivityTabForSwitch extends ActivityTabBase {
    /**
     * Set in getTabs from the first selected device; getDevice reads only its address from it.
     */
    private BaseDevice device;
    /**
     * Both loaders share this one client; onDestroy releases it and sets it to null.
     */
    SyncRequestClient switchManager = new SyncRequestClient();

    @Override
    protected List<TabInfo> getTabs() {
        // Assumes at least one device is selected, since get(0) throws on an empty list. The tabs
        // appear in the order they are added here.
        this.device = getDevices().get(0);
        List<TabInfo> result = new ArrayList<>();
        result.add(new TabInfo(R.string.tab_name_switch, R.drawable.sle_img_tab_switch_power, new PowerChannelFragment()));
        result.add(new TabInfo(R.string.tab_name_timer, R.drawable.sle_img_tab_switch_timer, new TimerListFragment()));
        result.add(new TabInfo(R.string.tab_name_delay, R.drawable.sle_img_tab_switch_delay, new DelayTimerFragment()));
        result.add(new TabInfo(R.string.tab_name_cycle, R.drawable.sle_img_tab_switch_cycle, new CycleTimerFragment()));
        return result;
    }

    @Override
    public void openPirSensor() {
        Intent intent = new Intent(this, PirActivityForSwitch.class);
        // The PIR activity receives the control address and the full MAC list under these exact
        // keys.
        intent.putExtra("CONTROL_Address", this.controlAddress);
        intent.putExtra("DEVICE_MAC_LIST", getDeviceMacList());
        startActivity(intent);
    }

    public Flowable<Object> loadSwitchStatuses(final BaseDevice device) {
        return Flowable.create(emitter -> {
            ApiResult<List<CycleTimer>> result = new ApiResult<>();
            List<CycleTimer> schedules = new ArrayList<>();
            // Reads slots 0-3 in order. Empty slots return null and are skipped, so the list can
            // hold fewer than four timers.
            for (int index = 0; index < 4; index++) {
                try {
                    CycleTimer schedule = ActivityTabForSwitch.this.switchManager.getSwitchItem(device.getNumber(), index);
                    if (schedule != null) {
                        schedules.add(schedule);
                    }
                } catch (Exception e) {
                    // The first failing slot ends the whole load: timers already read are dropped
                    // and only the code 4 result is emitted. For example, a failure at slot 2
                    // discards slots 0 and 1.
                    result.setError(4, "DeviceNoResponse");
                    emitter.onNext(result);
                    return;
                }
            }
            // Code 0 and the list are emitted once; subscribers receive this as Object and must
            // cast it to ApiResult.
            result.setError(0, "Successful");
            result.setData(schedules);
            emitter.onNext(result);
        }, BackpressureStrategy.BUFFER).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    public Flowable<Object> loadDelayTimers(final BaseDevice device) {
        return Flowable.create(emitter -> {
            ApiResult<List<DelayTimer>> result = new ApiResult<>();
            List<DelayTimer> timers = new ArrayList<>();
            // Same scheme as loadSwitchStatuses, but over eight delay-timer slots, 0-7.
            for (int index = 0; index < 8; index++) {
                try {
                    DelayTimer dt = ActivityTabForSwitch.this.switchManager.getDelayTimer(device.getNumber(), index);
                    if (dt != null) {
                        timers.add(dt);
                    }
                } catch (Exception e) {
                    result.setError(4, "DeviceNoResponse");
                    emitter.onNext(result);
                    return;
                }
            }
            result.setError(0, "Successful");
            result.setData(timers);
            emitter.onNext(result);
        }, BackpressureStrategy.BUFFER).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    /**
     * Called by the cycle timer page once its views exist; re-applies the screen background.
     */
    public void setupUI() {
        applyBackground();
    }

    public BaseDevice getDevice() {
        // Looks the device up by MAC on every call, so callers get the connection manager's
        // current object rather than the one captured in getTabs.
        return ConnectionManager.getInstance().findDeviceByMac(this.device.getAddress());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_command_base, menu);
        this.powerMenuItem = menu.findItem(R.id.menu_command_base_Switch);
        MenuItem detail_menu_item = menu.findItem(R.id.menu_device_detail);
        MenuItem pirSensorMenu = menu.findItem(R.id.menu_pir_sensor);
        this.delayPowerMenuItem = menu.findItem(R.id.menu_delay_power);
        MenuItem menuItemTimer = menu.findItem(R.id.menu_command_base_Timer);
        // The power, delay-power and timer items from the shared menu are always hidden here. PIR
        // shows only when a controllable device exists, and detail only when at most one MAC is
        // selected.
        this.delayPowerMenuItem.setVisible(false);
        this.powerMenuItem.setVisible(false);
        menuItemTimer.setVisible(false);
        pirSensorMenu.setVisible(hasControllableDevice());
        detail_menu_item.setVisible(getDeviceMacList().size() <= 1);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The client is released before the base teardown. A load still running after this finds a
        // null client, and its catch turns that into the DeviceNoResponse result.
        this.switchManager.release();
        this.switchManager = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        if (menuId == R.id.menu_device_detail) {
            // Detail opens the device for the first MAC, and is skipped when that MAC is empty.
            // Both handled items still fall through to the base handler, whose result is returned.
            String mac = getDeviceMacList().get(0);
            if (!mac.isEmpty()) {
                openDeviceInfo(ConnectionManager.getInstance().findDeviceByMac(mac));
            }
        }
        if (menuId == R.id.menu_pir_sensor) {
            openPirSensor();
        }
        return super.onOptionsItemSelected(item);
    }
}
