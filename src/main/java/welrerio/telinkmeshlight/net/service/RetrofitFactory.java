package welrerio.telinkmeshlight.net.service;

import android.text.TextUtils;

import welrerio.telinkmeshlight.Common.PrefsManager;
import welrerio.telinkmeshlight.Common.UrlConfig;

/**
 * Holds the base URL of the cloud API. The login reply sets it (saved as LastUrl); before any
 * login the preference ServerUrl points the app at its server, by default this machine.
 */
public class RetrofitFactory {
    public static final String KEY_SERVER_URL = "ServerUrl";
    public static final String DEFAULT_SERVER_URL = "http://localhost:8090/";
    private static String baseUrl;

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Retrofit needs a trailing slash, so one is added when missing.
     */
    public static void setBaseUrl(String url) {
        baseUrl = TextUtils.isEmpty(url) || url.endsWith("/") ? url : url + "/";
    }

    /**
     * The last server of a login, else the ServerUrl setting. The broker host of the last login
     * comes back too.
     */
    public static void chooseBaseUrl() {
        PrefsManager prefs = PrefsManager.getInstance();
        String url = prefs.getString("LastUrl", "");
        setBaseUrl(TextUtils.isEmpty(url) ? prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL) : url);
        String broker = prefs.getString("BrokerUrl", "");
        if (!TextUtils.isEmpty(broker)) {
            UrlConfig.customUrl = broker;
        }
    }
}
