/*
 * Runs the light-device screen on top of ActivityTabBase. It picks tabs from the first device in
 * the MAC list and wires the toolbar to power, delayed power, timer, device detail, PIR sensor and
 * a beads-count popup. onCreateOptionsMenu hides entries that don't apply: type-B controls lose
 * power, delay, PIR and timer, several MACs hide detail, and the setting entry needs exactly one
 * device whose control type is 0x25. Before opening another screen from the mic tab,
 * closeMicRecord closes the first fragment that implements ResourceCloser.
 */
package welrerio.telinkmeshlight;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;
import java.util.List;

import welrerio.telinkmeshlight.Activity.Symphony.SymphonyColorCalibrationActivity;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.COMM.Protocol.LightCommands;
import welrerio.telinkmeshlight.COMM.status.ScheduleInfo;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.DeviceFactory;
import welrerio.telinkmeshlight.Record.ResourceCloser;
import welrerio.telinkmeshlight.UserControl.BeadsCountPopup;
import welrerio.telinkmeshlight.net.util.RxSchedulers;

public class ActivityTabForLight extends ActivityTabBase
{
    /**
     * Does nothing unless the mic tab is selected, and closes only the first ResourceCloser found
     * in tab order.
     */
    private void closeMicRecord()
    {
        if (tabName.equals(getString(R.string.tab_name_mic)))
        {
            for (Fragment item : fragments)
            {
                if (item instanceof ResourceCloser)
                {
                    ((ResourceCloser) item).close();
                    break;
                }
            }
        }
    }

    /**
     * Runs from setupTabs during initView, after statusClient exists. For a non-local device it
     * starts a light-status fetch for the first device on a separate thread after a 150 ms pause.
     * A DEVICE_TYPE extra of 0xff selects the RGB tab set whatever the device reports.
     */
    @Override
    protected List<TabInfo> getTabs()
    {
        BaseDevice device = ConnectionManager.getInstance().findDeviceByMac(getDeviceMacList().get(0));
        if (!device.isLocal())
        {
            new Thread(() -> {
                try
                {
                    Thread.sleep(150);
                    statusClient.fetchLightStatus(getDevices().get(0).getNumber(), getDevices().get(0).getDeviceType());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }).start();
        }
        if (getIntent().getIntExtra("DEVICE_TYPE", 0) == 0xff)
        {
            return DeviceFactory.getRgbTabs();
        }
        return device.getTabs();
    }

    /**
     * Created on first use and reused afterwards, so its callbacks stay bound to this activity.
     */
    private BeadsCountPopup calibrationMenu;

    /**
     * Fetches the current settings through statusClient inside an Observable wrapped by
     * RxSchedulers.applySchedulers. The popup appears only when the result is a ScheduleInfo, with
     * its count seeded from getDelay. Any other result or an error just clears the loading
     * indicator.
     */
    private void showCalibrationMenu()
    {
        if (this.calibrationMenu == null)
        {
            this.calibrationMenu = new BeadsCountPopup(this)
            {
                @Override
                public void onCalibrationStart()
                {
                    Intent intent = new Intent(ActivityTabForLight.this, SymphonyColorCalibrationActivity.class);
                    ArrayList<String> ary = new ArrayList<>();
                    ary.add(getDeviceMacList().get(0));
                    intent.putStringArrayListExtra("DEVICE_MAC_LIST", ary);
                    startActivity(intent);
                    calibrationMenu.dismiss();
                }

                @Override
                public void onBeadsCountChanged(int count)
                {
                    // Each count change is sent at once as command 0xf8 to controlAddress, with no
                    // confirmation step.
                    byte[] payload = LightCommands.buildStepValue(getDeviceType(), count);
                    ConnectionManager.getInstance().sendCommand((byte) 0xf8, controlAddress, payload);
                }

                @Override
                public void onCancel()
                {

                }
            };
        }
        showLoading("");
        RxSchedulers.applySchedulers(io.reactivex.Observable.create(emitter -> {
            Object result = statusClient.getSettings(controlAddress, getDeviceType());
            emitter.onNext(result);
        })).subscribe((Object r) -> {
            dismissLoading();
            if (r instanceof ScheduleInfo)
            {
                ScheduleInfo info = (ScheduleInfo) r;
                calibrationMenu.setCount(info.getDelay());
                calibrationMenu.show(getRootLayout());
            }
        }, throwable -> {
            dismissLoading();
        }, () -> dismissLoading());
    }

    /**
     * Branches that don't return true fall through to super. The power branch flips powerOn before
     * sending, so the command carries the new state.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        else if (item.getItemId() == R.id.menu_command_base_Switch)
        {
            powerOn = !powerOn;
            togglePower(powerOn);
            return true;
        }
        else if (item.getItemId() == R.id.menu_command_base_Timer)
        {
            closeMicRecord();
            openTimerList();
            return true;
        }
        else if (item.getItemId() == R.id.menu_device_detail)
        {
            closeMicRecord();
            String mac = getDeviceMacList().get(0);
            if (!mac.isEmpty())
            {
                BaseDevice device = ConnectionManager.getInstance().findDeviceByMac(mac);
                openDeviceInfo(device);
            }
        }
        else if (item.getItemId() == R.id.menu_delay_power)
        {
            // Requests power-on when no device is connected and power-off otherwise.
            showDelayPowerMenu(controlAddress, getDeviceType(), !checkAnyDeviceConnected());
        }
        else if (item.getItemId() == R.id.menu_pir_sensor)
        {
            closeMicRecord();
            openPirSensor();
        }
        else if (item.getItemId() == R.id.menu_command_base_Setting)
        {
            showCalibrationMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the menu from the first MAC's device. The detail entry is shown only for a single
     * MAC, and group control hides the timer even for non-type-B devices.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_command_base, menu);
        powerMenuItem = menu.findItem(R.id.menu_command_base_Switch);
        MenuItem detailMenuItem = menu.findItem(R.id.menu_device_detail);
        MenuItem pirMenuItem = menu.findItem(R.id.menu_pir_sensor);
        delayPowerMenuItem = menu.findItem(R.id.menu_delay_power);
        MenuItem timerMenuItem = menu.findItem(R.id.menu_command_base_Timer);
        if (getDeviceMacList().size() > 1)
        {
            detailMenuItem.setVisible(false);
        }
        else
        {
            detailMenuItem.setVisible(true);
        }

        BaseDevice device = ConnectionManager.getInstance().findDeviceByMac(getDeviceMacList().get(0));
        if (!device.getControl().isTypeB())
        {
            if (powerMenuItem != null)
            {
                updatePowerIcon(powerOn);
            }
            if (delayPowerMenuItem != null)
            {
                if (powerOn)
                {
                    delayPowerMenuItem.setTitle(R.string.menu_off_slow);
                }
                else
                {
                    delayPowerMenuItem.setTitle(R.string.menu_on_slow);
                }
            }
            // Delayed power is offered only when the device's control reports isPowered.
            delayPowerMenuItem.setVisible(device.getControl().isPowered());
            // PIR needs a controllable device per hasControllableDevice and excludes device type
            // 0x48.
            pirMenuItem.setVisible(hasControllableDevice() && device.getInfo().deviceType != 0x48);
            if (isGroupControl())
            {
                timerMenuItem.setVisible(false);
            }
        }
        else
        {
            powerMenuItem.setVisible(false);
            delayPowerMenuItem.setVisible(false);
            pirMenuItem.setVisible(false);
            timerMenuItem.setVisible(false);
        }
        settingMenuItem = menu.findItem(R.id.menu_command_base_Setting);
        // settingMenuItem is assigned here, after the branches above, so setSettingMenuVisible has
        // no effect until the menu has been created.
        settingMenuItem.setVisible(getDeviceMacList().size() == 1 && device.getControl().getType() == 0x25);
        return true;
    }
}
