// Stand-in for the gateway maker's BLE client library: the replies a GatewayBleClient reports.
package meshgw.client;

import java.util.List;

import meshgw.client.model.DeviceItem;
import meshgw.client.model.DeviceListResult;
import meshgw.client.model.OtaDataResult;

public abstract class GatewayBleCallback {
    public void onDataWriteResult(GatewayBleClient client, int status) {
    }

    public void onDeviceListRead(GatewayBleClient client, int status, List<DeviceItem> list) {
    }

    public void onReceiveData(GatewayBleClient client, int status, byte[] data) {
    }

    public void onDeviceListResult(GatewayBleClient client, int status, DeviceListResult result) {
    }

    public void onSetOtaMacAddressResult(GatewayBleClient client, int status) {
    }

    public void onOtaDataResult(GatewayBleClient client, int status, OtaDataResult result) {
    }
}
