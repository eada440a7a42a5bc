/*
 * Gson deserializer that turns a JSON array of objects into a list of insertion-ordered maps with
 * flat values. Numbers become Integer or Double, and other values become their string form where
 * Gson can provide one. A single shared instance is handed out through getInstance.
 */
package com.naver.plug.cafe.ui.write.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ListDeserializer implements JsonDeserializer {

    private static final ListDeserializer INSTANCE = new ListDeserializer();

    public static JsonDeserializer getInstance() {
        return INSTANCE;
    }

    private ListDeserializer() {

    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        final List<Map> objectList = new ArrayList<>();

        // The input must be an array of objects: getAsJsonArray and getAsJsonObject throw
        // IllegalStateException for any other shape.
        final JsonArray jsonArray = json.getAsJsonArray();

        for (int i = 0; i < jsonArray.size(); i++) {
            final JsonElement element = jsonArray.get(i);
            final Map<String, Object> map = new LinkedHashMap<>();

            final Set<Map.Entry<String, JsonElement>> entries = element.getAsJsonObject().entrySet();
            for (Map.Entry<String, JsonElement> entry : entries) {

                final JsonElement jsonElement = entry.getValue();

                // check if is a number
                final Object number = (jsonElement.isJsonPrimitive()
                        && ((JsonPrimitive) jsonElement).isNumber()) ?
                        // check int or double
                        getIntOrDouble(jsonElement) : null;

                // parse value
                Object value;
                // Booleans are stored as strings such as "true". Nested objects and JSON null make
                // getAsString throw, so they are stored as null.
                try {
                    // if it's a number, use Number
                    value = (number != null) ? number : jsonElement.getAsString();
                } catch (Exception ignored) {
                    value = number;
                }

                // put into map
                map.put(entry.getKey(), value);
            }

            objectList.add(map);
        }

        return objectList;
    }

    private Object getIntOrDouble(JsonElement jsonElement) {
        Number numberObject = null;

        try {
            // A decimal point decides the type: 12 gives Integer 12 and 12.5 gives Double 12.5. If
            // parsing throws, null is returned and the caller stores the number's string form
            // instead.
            if (jsonElement.getAsString().contains(".")) {
                numberObject = jsonElement.getAsDouble();
            } else {
                numberObject = jsonElement.getAsInt();
            }
        } catch (Exception ignored) {
        }

        return numberObject;
    }

}
