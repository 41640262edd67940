/* Stand-in for the Firebase Realtime Database SDK (not served by any registry): only the members this app calls. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The database is an in-memory tree of nested maps whose leaves are String, Long, Double and
 * Boolean. It is seeded once per process, on first use, from the class-path resource
 * {@value #SEED_RESOURCE}. Events are delivered on the main thread, as the SDK does.
 */
public class FirebaseDatabase {

    static final String SEED_RESOURCE = "/firebase-data.json";

    private static FirebaseDatabase instance;

    private Map<String, Object> root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    // ---- tree ----

    private Map<String, Object> root() {
        if (root == null) {
            // Data is loaded lazily from a class-path JSON resource and lives only in this
            // process, unlike the SDK, which keeps the data on a remote server and syncs it over
            // the network.
            root = loadSeed();
        }
        return root;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> loadSeed() {
        InputStream in = FirebaseDatabase.class.getResourceAsStream(SEED_RESOURCE);
        if (in == null) {
            throw new IllegalStateException("Seed data " + SEED_RESOURCE + " is not on the class path");
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            Object tree = fromJson(new JsonParser().parse(reader));
            return tree instanceof Map ? (Map<String, Object>) tree : new LinkedHashMap<String, Object>();
        } catch (IOException e) {
            throw new IllegalStateException("Could not read " + SEED_RESOURCE, e);
        }
    }

    /** Whole numbers become Long and others Double; arrays become maps keyed "0", "1", ... */
    private static Object fromJson(JsonElement element) {
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                putIfPresent(map, entry.getKey(), fromJson(entry.getValue()));
            }
            return map.isEmpty() ? null : map;
        }
        if (element.isJsonArray()) {
            Map<String, Object> map = new LinkedHashMap<>();
            JsonArray array = (JsonArray) element;
            for (int i = 0; i < array.size(); i++) {
                putIfPresent(map, String.valueOf(i), fromJson(array.get(i)));
            }
            return map.isEmpty() ? null : map;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = (JsonPrimitive) element;
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                BigDecimal number = primitive.getAsBigDecimal();
                try {
                    return number.longValueExact();
                } catch (ArithmeticException notWhole) {
                    return number.doubleValue();
                }
            }
            return primitive.getAsString();
        }
        return null;
    }

    private static void putIfPresent(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /** A deep copy of the value at the path, or null. */
    @SuppressWarnings("unchecked")
    private Object read(List<String> path) {
        Object node = root();
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return CustomClassMapper.deepCopy(node);
    }

    /** The value is already made of maps and leaves; null or an empty map removes the location. */
    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        List<Registration> affected = new ArrayList<>();
        List<Object> oldValues = new ArrayList<>();
        for (Registration registration : registrations) {
            if (!registration.single && overlaps(registration.path, path)) {
                affected.add(registration);
                oldValues.add(read(registration.path));
            }
        }

        if (value instanceof Map && ((Map<?, ?>) value).isEmpty()) {
            value = null;
        }
        if (path.isEmpty()) {
            root = value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<String, Object>();
        } else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root();
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(node);
                Object next = node.get(key);
                if (!(next instanceof Map)) {
                    if (value == null) {
                        return;
                    }
                    next = new LinkedHashMap<String, Object>();
                    node.put(key, next);
                }
                node = (Map<String, Object>) next;
            }
            String lastKey = path.get(path.size() - 1);
            if (value != null) {
                node.put(lastKey, value);
            } else {
                node.remove(lastKey);
                // Firebase keeps no empty nodes: drop parents left empty.
                for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                    parents.get(i).remove(path.get(i));
                    node = parents.get(i);
                }
            }
        }

        for (int i = 0; i < affected.size(); i++) {
            Registration registration = affected.get(i);
            Object newValue = read(registration.path);
            if (!equal(oldValues.get(i), newValue)) {
                post(registration, newValue);
            }
        }
    }

    private static boolean overlaps(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    // ---- listeners ----

    synchronized void addListener(List<String> path, ValueEventListener listener, boolean single) {
        Registration registration = new Registration(path, listener, single);
        registrations.add(registration);
        post(registration, read(path));
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.path.equals(path)) {
                registration.active = false;
                it.remove();
            }
        }
    }

    private void post(final Registration registration, final Object value) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseDatabase.this) {
                    if (!registration.active) {
                        return;
                    }
                    if (registration.single) {
                        registration.active = false;
                        registrations.remove(registration);
                    }
                }
                // Only onDataChange is ever called here; the SDK also calls onCancelled, for
                // example when security rules deny the read.
                registration.listener.onDataChange(new DataSnapshot(value));
            }
        });
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean single;
        boolean active = true;

        Registration(List<String> path, ValueEventListener listener, boolean single) {
            this.path = path;
            this.listener = listener;
            this.single = single;
        }
    }
}
