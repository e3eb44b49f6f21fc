package com.elronex.carconnect.net.json;

import com.elronex.carconnect.net.resp.ApiResp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * JSON to and from the wire, with Gson.
 */
public class JsonUtil {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null, empty or non-JSON text gives null.
     */
    public static ApiResp fromJson(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, ApiResp.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
