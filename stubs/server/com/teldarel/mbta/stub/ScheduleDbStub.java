/*
 * Part of the stub server (see StubServer): stands in for the schedule-database server (GTFS_ENDPOINT): the zipped schedule database with its ETag.
 *
 * GET /gtfs/database/v2/mbta_android.db.zip answers 200 with a zip holding mbta_android.db and the
 * ETag of the zip, or 304 without a body when If-None-Match names that ETag. The database is built
 * once, from the same text as the bundled asset (src/main/db/mbta.sql), plus one more station on
 * the Lowell line (NEW_STATION), so that an installed update can be told from the bundled one.
 */
package com.teldarel.mbta.stub;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ScheduleDbStub {

    /** The station the served database has and the bundled one has not (on CR-Lowell). */
    public static final String NEW_STATION = "Tewksbury";

    private static byte[] zip;
    private static String etag;
    private static final List<Integer> answers = new ArrayList<>();

    private ScheduleDbStub() {
    }

    static void install(StubServer server) {
        server.route("/gtfs/database/v2/mbta_android.db.zip", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                StubServer.send(exchange, 405, null, null);
                return;
            }
            answer(exchange);
        });
    }

    private static synchronized void answer(HttpExchange exchange) throws IOException {
        try {
            build();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            StubServer.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        int status = etag.equals(ifNoneMatch == null ? null : ifNoneMatch.trim()) ? 304 : 200;
        answers.add(status);
        System.out.println("ScheduleDbStub: If-None-Match " + ifNoneMatch + " -> " + status);
        exchange.getResponseHeaders().set("ETag", etag);
        StubServer.send(exchange, status, status == 200 ? "application/zip" : null, status == 200 ? zip : null);
    }

    /** ETag of the served zip (built on first use). */
    public static synchronized String etag() throws IOException {
        build();
        return etag;
    }

    /** Status of each answer given so far (200 or 304), in order. */
    public static synchronized List<Integer> answers() {
        return new ArrayList<>(answers);
    }

    private static void build() throws IOException {
        if (zip != null) {
            return;
        }
        File dbFile = File.createTempFile("stub-mbta_android", ".db");
        dbFile.delete();
        // NO_LOCALIZED_COLLATORS: no android_metadata table of its own, the script creates it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
                SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        try {
            StringBuilder script = new StringBuilder();
            for (String line : Files.readAllLines(new File(System.getProperty("user.dir"), "src/main/db/mbta.sql").toPath(),
                    StandardCharsets.UTF_8)) {
                if (!line.trim().startsWith("--")) {
                    script.append(line).append('\n');
                }
            }
            // The header: no semicolon inside a comment or string, statements end at a line end.
            for (String statement : script.toString().split(";\\s*\n")) {
                if (statement.trim().isEmpty()) {
                    continue;
                }
                db.execSQL(statement);
                if (statement.trim().startsWith("INSERT INTO route_stops")) {
                    // One more Lowell-line station between Wilmington (33) and North Billerica (41):
                    // the generated trips, stop times and shapes below then include it.
                    db.execSQL("INSERT INTO stops VALUES (?, ?, ?, ?, ?, ?)",
                            new Object[]{NEW_STATION, NEW_STATION, 42.610, -71.235, "4", 1});
                    db.execSQL("INSERT INTO route_stops VALUES (?, ?, ?, ?)",
                            new Object[]{"CR-Lowell", NEW_STATION, 37, 0});
                }
            }
        } finally {
            db.close();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("mbta_android.db"));
            out.write(Files.readAllBytes(dbFile.toPath()));
            out.closeEntry();
        }
        dbFile.delete();
        new File(dbFile.getPath() + "-journal").delete();
        zip = bytes.toByteArray();
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("SHA-256").digest(zip)) {
                hex.append(String.format("%02x", b));
            }
            etag = hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
