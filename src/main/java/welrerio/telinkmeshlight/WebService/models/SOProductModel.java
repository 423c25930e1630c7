/*
 * Product entry linking a product ID to an OTA flag and a device type, parsed as a list from JSON
 * text.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.util.List;

import welrerio.telinkmeshlight.net.util.GsonHelper;

public class SOProductModel {
    private int productId;
    private int otaFlag;
    private int deviceType;


    /**
     * Hands the whole text to the shared GsonHelper instance to parse as a list of this class;
     * that helper decides how bad input is handled.
     */
    public static List<SOProductModel> createListFromJson(String Json) {
        return GsonHelper.getInstance().parseList(Json, SOProductModel.class);
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getOtaFlag() {
        return otaFlag;
    }

    public int getProductId() {
        return productId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setOtaFlag(int otaFlag) {
        this.otaFlag = otaFlag;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
