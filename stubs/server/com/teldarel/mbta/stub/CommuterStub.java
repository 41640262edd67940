/*
 * Part of the stub server (see StubServer): stands in for the commuter server's push subscriptions (PUSH_NOTIFICATION_ENDPOINT).
 * POST adds and DELETE (with the same JSON body) removes subscriptions, kept per Airship channel:
 * trip ids (/trip_notifications), route ids (/route_notifications), trip ids (/track_notifications)
 * and itinerary reminders "tripId notificationType delay stopId" (/itinerary_push_notifications).
 */
package com.teldarel.mbta.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class CommuterStub {

    public static final String TRIPS = "trip_notifications";
    public static final String ROUTES = "route_notifications";
    public static final String TRACKS = "track_notifications";
    public static final String ITINERARY = "itinerary_push_notifications";

    /** kind → channel → subscriptions. */
    private static final Map<String, Map<String, Set<String>>> SUBSCRIPTIONS = new LinkedHashMap<>();
    /** Every request received, as "METHOD /kind body". */
    private static final List<String> REQUESTS = new ArrayList<>();
    private static int nextId = 1;

    private CommuterStub() {
    }

    static void install(StubServer server) {
        for (final String kind : new String[]{TRIPS, ROUTES, TRACKS, ITINERARY}) {
            server.route("/commuter/" + kind, exchange -> handle(exchange, kind));
        }
    }

    /** The subscriptions of one kind (one of the constants) that the channel holds now. */
    public static synchronized Set<String> subscriptions(String kind, String channel) {
        Map<String, Set<String>> byChannel = SUBSCRIPTIONS.get(kind);
        Set<String> set = byChannel == null ? null : byChannel.get(channel);
        return set == null ? Collections.<String>emptySet() : new LinkedHashSet<>(set);
    }

    /** The requests received so far, e.g. "DELETE /trip_notifications {...}". */
    public static synchronized List<String> requests() {
        return new ArrayList<>(REQUESTS);
    }

    /** Forgets every subscription and request. */
    public static synchronized void clear() {
        SUBSCRIPTIONS.clear();
        REQUESTS.clear();
    }

    private static void handle(HttpExchange exchange, String kind) throws IOException {
        String method = exchange.getRequestMethod();
        boolean add = "POST".equals(method);
        if (!exchange.getRequestURI().getPath().equals("/commuter/" + kind) || !(add || "DELETE".equals(method))) {
            StubServer.sendJson(exchange, 404, "{\"errors\":\"not found\"}");
            return;
        }
        String text = StubServer.body(exchange);
        JsonObject body;
        try {
            body = new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            StubServer.sendJson(exchange, 400, "{\"errors\":\"body is not a JSON object\"}");
            return;
        }
        synchronized (CommuterStub.class) {
            REQUESTS.add(method + " /" + kind + " " + text);
            if (ITINERARY.equals(kind)) {
                itinerary(exchange, body, add);
            } else {
                subscribe(exchange, kind, body, add);
            }
        }
    }

    /** Trip, route and track subscriptions: {kind: {trip_ids|route_ids: [...], android_channels: [...]}}. */
    private static void subscribe(HttpExchange exchange, String kind, JsonObject body, boolean add) throws IOException {
        JsonObject request = body.has(kind) && body.get(kind).isJsonObject() ? body.getAsJsonObject(kind) : null;
        String idsKey = ROUTES.equals(kind) ? "route_ids" : "trip_ids";
        List<String> ids = strings(request == null ? null : request.get(idsKey));
        List<String> channels = strings(request == null ? null : request.get("android_channels"));
        if (ids.isEmpty() || channels.isEmpty()) {
            StubServer.sendJson(exchange, 422, "{\"errors\":{\"" + kind + "\":\"" + idsKey
                    + " and android_channels must not be blank\"}}");
            return;
        }
        String now = now();
        JsonArray answer = new JsonArray();
        for (String channel : channels) {
            Set<String> set = channelSet(kind, channel);
            for (String id : ids) {
                boolean changed = add ? set.add(id) : set.remove(id);
                if (changed) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", String.valueOf(nextId++));
                    item.addProperty("create_at", now);
                    item.addProperty("updated_at", now);
                    item.addProperty(ROUTES.equals(kind) ? "route_id" : "trip_id", id);
                    item.addProperty("android_channel", channel);
                    if (TRACKS.equals(kind)) {
                        item.addProperty("content", "Track assignment for train " + id.substring(id.lastIndexOf('-') + 1));
                    }
                    answer.add(item);
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add(kind, answer);
        StubServer.sendJson(exchange, add ? 201 : 200, response.toString());
    }

    /**
     * Itinerary reminders: {itinerary_push_notification: {trip_id, notification_type},
     * stop_notification: {stop_id, delay, android_channels: [...]}}.
     */
    private static void itinerary(HttpExchange exchange, JsonObject body, boolean add) throws IOException {
        JsonObject trip = body.has("itinerary_push_notification") ? body.getAsJsonObject("itinerary_push_notification") : null;
        JsonObject stop = body.has("stop_notification") ? body.getAsJsonObject("stop_notification") : null;
        String tripId = string(trip, "trip_id");
        String type = string(trip, "notification_type");
        String stopId = string(stop, "stop_id");
        List<String> channels = strings(stop == null ? null : stop.get("android_channels"));
        JsonObject response = new JsonObject();
        if (tripId == null || type == null || stopId == null || stop.get("delay") == null || channels.isEmpty()) {
            response.addProperty("error", "trip_id, notification_type, stop_id, delay and android_channels are required");
            response.addProperty("status", 422);
            StubServer.sendJson(exchange, 200, response.toString());
            return;
        }
        int delay = stop.get("delay").getAsInt();
        String key = tripId + " " + type + " " + delay + " " + stopId;
        boolean changed = false;
        for (String channel : channels) {
            Set<String> set = channelSet(ITINERARY, channel);
            changed |= add ? set.add(key) : set.remove(key);
        }
        if (!changed && !add) {
            response.addProperty("error", "no such itinerary push notification");
            response.addProperty("status", 404);
        } else {
            String now = now();
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(nextId++));
            item.addProperty("create_at", now);
            item.addProperty("updated_at", now);
            item.addProperty("trip_id", tripId);
            item.addProperty("notification_type", type);
            item.addProperty("content", (type.equals("departure_time") ? "Departs " : "Arrives at ")
                    + stopId + " in " + delay + " min");
            response.add("itinerary_push_notification", item);
            response.addProperty("status", add ? 201 : 200);
        }
        StubServer.sendJson(exchange, 200, response.toString());
    }

    private static Set<String> channelSet(String kind, String channel) {
        Map<String, Set<String>> byChannel = SUBSCRIPTIONS.get(kind);
        if (byChannel == null) {
            byChannel = new LinkedHashMap<>();
            SUBSCRIPTIONS.put(kind, byChannel);
        }
        Set<String> set = byChannel.get(channel);
        if (set == null) {
            set = new LinkedHashSet<>();
            byChannel.put(channel, set);
        }
        return set;
    }

    private static List<String> strings(JsonElement array) {
        List<String> list = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) {
                if (e.isJsonPrimitive()) {
                    list.add(e.getAsString());
                }
            }
        }
        return list;
    }

    private static String string(JsonObject object, String key) {
        JsonElement e = object == null ? null : object.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(new Date());
    }
}
