/*
 * Converts objects to and from JSON through one shared Gson, which is built lazily from a default
 * GsonBuilder.
 */
package com.teldarel.mbta.app.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    private static Gson gson;
    private static GsonBuilder gsonBuilder = new GsonBuilder();

    public static Gson getGson() {
        // The instance is built on the first call and reused by every conversion method below.
        if (gson == null) {
            gson = gsonBuilder.create();
        }
        return gson;
    }

    public static <T> String toSerializable(T entity) {
        return JsonUtils.getGson().toJson(entity);
    }

    public static <T> T fromSerializable(String json, Class<T> classe) {
        return JsonUtils.getGson().fromJson(json, classe);
    }

    /**
     * Each element is serialized on its own, so the result holds one JSON document per element
     * rather than a JSON array; an empty list gives an empty array.
     */
    public static <T> String[] toSerializable(List<T> entities) {
        int n = entities.size();
        String[] serialized = new String[n];
        for(int i = 0; i < n; i++) {
            T entity = entities.get(i);
            serialized[i] = toSerializable(entity);
        }
        return serialized;
    }

    /**
     * Inverse of the array overload: each string is parsed separately into classe, and list order
     * follows array order.
     */
    public static <T> ArrayList<T> fromSerializable(String[] entities, Class<T> classe) {
        int n = entities.length;
        ArrayList<T> serialized = new ArrayList<>();
        for(int i = 0; i < n; i++) {
            String entity = entities[i];
            T object = fromSerializable(entity, classe);
            serialized.add(object);
        }
        return serialized;
    }
}
