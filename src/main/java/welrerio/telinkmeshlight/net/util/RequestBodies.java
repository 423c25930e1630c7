/*
 * Wraps JSON text as OkHttp request bodies with the JSON media type, and the text is encoded in
 * the utf-8 charset that type declares.
 */
package welrerio.telinkmeshlight.net.util;

import com.google.gson.JsonObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * JSON request bodies for the cloud API.
 */
public class RequestBodies {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static RequestBody fromJsonString(String json) {
        return RequestBody.create(JSON, json);
    }

    public static RequestBody fromJsonObject(JsonObject json) {
        return fromJsonString(json.toString());
    }
}
