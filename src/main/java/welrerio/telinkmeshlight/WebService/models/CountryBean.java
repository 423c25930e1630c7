/*
 * Country entry with its server and broker endpoints; jsonToObj parses a JSON array text into a
 * list of these through Gson.
 */
package welrerio.telinkmeshlight.WebService.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

public class CountryBean implements Serializable {
    public String nationName;
    public String nationCode;
    public String serverApi;
    public String brokerApi;

    public static List<CountryBean> jsonToObj(String json) {
        return new Gson().fromJson(json, new TypeToken<List<CountryBean>>() {
        }.getType());
    }
}
