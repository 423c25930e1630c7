/*
 * Decides how to run firmware upgrades for the devices that need one. With ten or fewer such
 * devices it opens ManualOtaActivity at once and closes itself; otherwise it shows buttons for
 * manual or automatic mode. Automatic mode groups the device addresses by device type and launches
 * AutomaticOtaActivity for one type, chosen from an action sheet when there are several. The
 * need-update filter matches the one in ManualOtaActivity.
 */
package welrerio.telinkmeshlight.Activity.FirmwareUpdate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welrerio.telinkmeshlight.R;

import java.util.ArrayList;

import welrerio.telinkmeshlight.ActivityBase;
import welrerio.telinkmeshlight.COMM.ConnectionManager;
import welrerio.telinkmeshlight.Common.WelrerioLog;
import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Devices.BaseDevice;
import welrerio.telinkmeshlight.Devices.device.DeviceType;
import welrerio.telinkmeshlight.Devices.device.DeviceTypeFactory;
import welrerio.telinkmeshlight.UserControl.ActionSheet;
import welrerio.telinkmeshlight.model.ListValueItem;

public class OtaSelectActivity extends ActivityBase {

  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.rootView)
  View root;
  private Context context;
  /**
   * Devices that need an upgrade, filled by loadDevices. goToAuto groups this list.
   */
  private ArrayList<BaseDevice> deviceList;


  @Override
  public void setupContent(Bundle savedInstanceState) {
    setContentView(R.layout.activity_ota_select);
    ButterKnife.bind(this);
    context = this;
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationOnClickListener(v -> finish());
    loadDevices();
  }

  public void loadDevices() {
    deviceList = loadNeedUpdateList();
    // Zero devices also passes this test, so an empty result still goes to the manual screen.
    if (loadNeedUpdateList().size() <= 10) {
      goToManual();
    }
  }

  /**
   * The device type is passed under the "deviceType" extra. This screen closes, so going back
   * does not return to it.
   */
  private void startAutomaticOta(int deviceType, ArrayList<String> macList) {
    Intent intent = new Intent(this, AutomaticOtaActivity.class);
    intent.putExtra("deviceType", deviceType);
    // Addresses for the chosen type go under the "macList" extra.
    intent.putExtra("macList", macList);
    startActivity(intent);
    finish();
  }

  /**
   * Keeps valid devices with stored OTA info whose current 4- or 6-character hex revision is lower
   * than the stored one, or that report local support. Revisions of any other length are skipped.
   */
  private ArrayList<BaseDevice> loadNeedUpdateList() {
    ArrayList<BaseDevice> devices = new ArrayList<>();
    for (BaseDevice device:ConnectionManager.getInstance().getSortedDevices()) {
      if (device.isStateValid()) {
        PrefsManager.OtaInfo otaInfo = PrefsManager.getOtaInfo(device.getMeshId());
        if (otaInfo == null)
        {
          continue;
        }
        String newFirmwareRevision = otaInfo.firmwareVersion;
        if (TextUtils.isEmpty(newFirmwareRevision)) {
          continue;
        }
        WelrerioLog.logDebug("NewProductID OtaSelectActivity loadNeedUpdateList ["
                    + device.getAddress() + "] ControlType=:" + device.getControl() +
                ", ProductID=" + device.getProductId() + ", OtaFlag=" + device.getMeshId()
                + ",current firmwareRevision=" + device.getInfo().firmwareRevision
                + ", new firmwareRevision=" + newFirmwareRevision);

        String compareVersion = "";
        String currentFirmwareRevision = device.getInfo().firmwareRevision;
        if (currentFirmwareRevision.length() == 4)
        {
          compareVersion = currentFirmwareRevision.substring(0, 4);
        }
        else if (currentFirmwareRevision.length() == 6)
        {
          compareVersion = currentFirmwareRevision.substring(2, 6);
        }

        if (TextUtils.isEmpty(compareVersion))
        {
          continue;
        }
        int currentFirmVer = Integer.parseInt(compareVersion, 16);
        int newFirmVer = Integer.parseInt(newFirmwareRevision, 16);
        if (currentFirmVer < newFirmVer || device.isSupportedLocally())
        {
          devices.add(device);
        }
      }
    }
    return devices;
  }

  /**
   * The click wiring for btn_auto is in OtaSelectActivity_ViewBinding, which calls this method.
   */
  @OnClick
  void goToAuto() {
    ArrayList<Integer> deviceTypeList = new ArrayList<>();
    // Groups addresses by type in first-seen order. For example, two type-1 devices a, b and one
    // type-2 device c give types [1, 2] with lists [a, b] and [c].
    SparseArray<ArrayList<String>> deviceListByType = new SparseArray<>();
    for (BaseDevice device : deviceList) {
      int deviceType = device.getDeviceType();
      if (!deviceTypeList.contains(deviceType)) {
        deviceTypeList.add(deviceType);
        deviceListByType.put(deviceType, new ArrayList<>());
      }
      ArrayList<String> list = deviceListByType.get(deviceType);
      list.add(device.getAddress());
    }
    // With no devices a hint is shown. With one type the upgrade starts at once. With several
    // types the user picks one from an action sheet whose labels come from DeviceTypeFactory.
    if (deviceTypeList.size() <= 0) {
      showMessageDialog("", getString(R.string.gateway_ota_tips1));
    } else if (deviceTypeList.size() == 1) {
      startAutomaticOta(deviceTypeList.get(0), deviceListByType.get(deviceTypeList.get(0)));
    } else {
      ArrayList<ListValueItem> list = new ArrayList<>();
      for (Integer type : deviceTypeList) {
        DeviceType deviceType = DeviceTypeFactory.create(type);
        list.add(new ListValueItem(type, deviceType.getLabel()));
      }
      ActionSheet actionSheet = new ActionSheet(context) {
        @Override
        public void onItemSelected(int position, ListValueItem item) {
          int deviceType = item.value;
          ArrayList<String> list = deviceListByType.get(deviceType);
          startAutomaticOta(item.value, list);
        }
      };
      actionSheet.setItems(list);
      actionSheet.show(root);

    }
  }

  @OnClick
  void goToManual() {
    // Closes this screen so that back navigation skips it, as startAutomaticOta does.
    startActivity(new Intent(this, ManualOtaActivity.class));
    finish();
  }
}
