/* A small replacement of the common util library: only the members this project calls. */
package com.cloud.sdk.commonutil.gsonutil;

import com.google.gson.Gson;

/** JSON through Gson. */
public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** Null for null or empty text; a JsonSyntaxException for text that is not the class's JSON. */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
