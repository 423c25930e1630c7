/*
 * Carries an app update reply: text content, a numeric status and a nested block with version
 * details.
 */
package welrerio.telinkmeshlight.WebService.models;

import java.io.Serializable;

public class SoAppUpdateInfo implements Serializable {

    public String content;
    public int status;
    public Data data;

    public class Data {
        /**
         * Starts as Android unless it is overwritten.
         */
        public String systemType = "Android";
        public String version;
        public int buildVersion;
        public String fromApp;
    }
}
