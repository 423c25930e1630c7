// Stand-in for the gateway maker's BLE client library: a reply model (no member is read).
package meshgw.client.model;

public class OtaDataResult {
}
