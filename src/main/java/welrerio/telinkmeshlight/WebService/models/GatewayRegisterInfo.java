/*
 * Gateway registration data; unlike primitive ints, the boxed Integer fields stay null when unset.
 */
package welrerio.telinkmeshlight.WebService.models;

public class GatewayRegisterInfo{
    public String macAddress;
    public Integer meshType;
    public String placeUniId;
    public String masterVer;
    public Integer masterType;
    public String secret;
    public Integer meshVer;
    public Integer signal;
}
