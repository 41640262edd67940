/*
 * Part of the stub server (see StubServer): stands in for the service desk (WebUtils.feedbackUrl, lostAndFoundUrl, sendImageUrl): stores the records it receives.
 *
 * POST /servicedesk/<import table>.do?JSONv2=&sysparm_action=insert with a JSON object of fields
 * (Basic auth) stores the record in the import table's target table and answers
 * {"records":[{"__status":"success","sys_target_sys_id":<record id>,"sys_id":<import row id>}]}.
 * POST /servicedesk/ecc_queue.do (same form) stores an attachment: its "source" is
 * "<target table>:<record id>" of a stored record and its "payload" the base64 picture; a source
 * naming no stored record, or a payload that is not base64, is answered with __status "error".
 */
package com.teldarel.mbta.stub;

import com.sun.net.httpserver.HttpExchange;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ServiceDeskStub {

    private static final String PREFIX = "/servicedesk";
    private static final String ATTACHMENT_TABLE = "ecc_queue";

    /** Import tables the desk takes and the table each one's rows are turned into. */
    private static final Map<String, String> TARGET_TABLES = new HashMap<>();

    static {
        TARGET_TABLES.put("u_imp_complaint", "u_complaint");
        TARGET_TABLES.put("u_imp_alm_lostandfound_request", "u_alm_lostandfound_inquiry");
    }

    /** One POST as received, with the ids the desk gave it. */
    public static final class Received {
        /** Table posted to (u_imp_complaint, u_imp_alm_lostandfound_request, ecc_queue). */
        public final String table;
        /** The table the record went to (u_complaint, ...); for an attachment, the source's table. */
        public final String targetTable;
        public final String sysId;
        /** For a record its id in targetTable; for an attachment the id of the record it names. */
        public final String targetSysId;
        public final String user;
        public final Map<String, String> fields;
        public final String status;

        Received(String table, String targetTable, String sysId, String targetSysId, String user,
                Map<String, String> fields, String status) {
            this.table = table;
            this.targetTable = targetTable;
            this.sysId = sysId;
            this.targetSysId = targetSysId;
            this.user = user;
            this.fields = Collections.unmodifiableMap(fields);
            this.status = status;
        }

        /** The decoded payload of an attachment. */
        public byte[] payload() {
            return Base64.getMimeDecoder().decode(fields.get("payload"));
        }
    }

    private static final List<Received> received = new ArrayList<>();

    private ServiceDeskStub() {
    }

    /** Everything received so far (oldest first), records and attachments. */
    public static synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** What was received for one table (an import table or ecc_queue). */
    public static synchronized List<Received> received(String table) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.table.equals(table)) {
                list.add(r);
            }
        }
        return list;
    }

    public static synchronized void clear() {
        received.clear();
    }

    public static void install(StubServer server) {
        server.route(PREFIX, ServiceDeskStub::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> query = StubServer.query(exchange);
        String table = path.startsWith("/") && path.endsWith(".do") ? path.substring(1, path.length() - 3) : "";
        if (!ATTACHMENT_TABLE.equals(table) && !TARGET_TABLES.containsKey(table)) {
            StubServer.sendJson(exchange, 404, error("No such table: " + path));
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !query.containsKey("JSONv2")
                || !"insert".equals(query.get("sysparm_action"))) {
            StubServer.sendJson(exchange, 400, error("Only JSONv2 insert is served"));
            return;
        }
        String user = basicUser(exchange.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Service-now\"");
            StubServer.body(exchange);
            StubServer.sendJson(exchange, 401, error("User Not Authenticated"));
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        try {
            JsonObject body = new JsonParser().parse(StubServer.body(exchange)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                fields.put(field.getKey(), field.getValue().getAsString());
            }
        } catch (Exception e) {
            StubServer.sendJson(exchange, 400, error("Body is not a JSON object"));
            return;
        }

        JsonObject record = new JsonObject();
        String sysId = newId();
        synchronized (ServiceDeskStub.class) {
            String targetTable;
            String targetId;
            String status = "success";
            if (ATTACHMENT_TABLE.equals(table)) {
                String source = fields.get("source") == null ? "" : fields.get("source");
                int colon = source.indexOf(':');
                targetTable = colon < 0 ? source : source.substring(0, colon);
                targetId = colon < 0 ? "" : source.substring(colon + 1);
                if (findRecord(targetTable, targetId) == null || !isBase64(fields.get("payload"))) {
                    status = "error";
                }
            } else {
                targetTable = TARGET_TABLES.get(table);
                targetId = newId();
            }
            received.add(new Received(table, targetTable, sysId, targetId, user, fields, status));
            record.addProperty("__status", status);
            record.addProperty("sys_target_sys_id", targetId);
            record.addProperty("sys_target_table", targetTable);
            record.addProperty("sys_id", sysId);
            record.addProperty("sys_import_set", table);
        }
        JsonArray records = new JsonArray();
        records.add(record);
        JsonObject answer = new JsonObject();
        answer.add("records", records);
        StubServer.sendJson(exchange, 200, answer.toString());
    }

    private static Received findRecord(String targetTable, String targetId) {
        for (Received r : received) {
            if (!ATTACHMENT_TABLE.equals(r.table) && r.targetTable.equals(targetTable) && r.targetSysId.equals(targetId)) {
                return r;
            }
        }
        return null;
    }

    private static boolean isBase64(String payload) {
        try {
            return payload != null && Base64.getMimeDecoder().decode(payload).length > 0;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The user name of a Basic Authorization header, or null without one. */
    private static String basicUser(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        try {
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int colon = credentials.indexOf(':');
            return colon <= 0 ? null : credentials.substring(0, colon);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String error(String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.add("error", detail);
        return answer.toString();
    }
}
