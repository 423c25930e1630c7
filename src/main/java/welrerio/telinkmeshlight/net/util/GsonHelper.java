/*
 * One shared Gson reads and writes the JSON of the cloud client. Its date pattern carries no zone
 * and no fraction of a second.
 */
package welrerio.telinkmeshlight.net.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * One Gson for the cloud client, with the date format of every SO* model.
 */
public class GsonHelper {
    private static final GsonHelper instance = new GsonHelper();
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    public static GsonHelper getInstance() {
        return instance;
    }

    public Gson getGson() {
        return gson;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public String toJsonList(List<?> list) {
        return gson.toJson(list);
    }

    /**
     * Empty or malformed text gives an empty list.
     */
    public <T> List<T> parseList(String json, Class<T> clazz) {
        try {
            // getParameterized builds the type List<clazz>, so elements come back as clazz rather
            // than as generic maps. An empty string makes fromJson return null, which falls
            // through to the empty list.
            List<T> list = gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
            if (list != null) {
                return list;
            }
        } catch (RuntimeException e) {
            // Malformed JSON throws JsonSyntaxException, a RuntimeException, which is caught here.
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
