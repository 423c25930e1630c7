/*
 * Login reply with user identity, token, secret, nation and the server and broker endpoints.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;
import java.util.List;

public class SOLoginMessage implements Serializable {
    public String userId;
    public String uniId;
    public String auth_token;
    public String deviceSecret;
    public String nation;
    public String nationCode;
    public String serverApi;
    public String brokerApi;
    private List<SOShareAccountPlace> shareNewPlace;

    /**
     * Returns the private shareNewPlace list itself, not a copy; null when the reply had none.
     */
    public List<SOShareAccountPlace> getShareAccountPlaceList() {
       return shareNewPlace;
    }

}
