package com.pj.collection.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonUtils {
    /**
     * A JSON object as form fields: text values as they are, other values as their JSON text.
     */
    public static Map<String, String> getMap(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        JsonElement element = new JsonParser().parse(json);
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return map;
    }
}
