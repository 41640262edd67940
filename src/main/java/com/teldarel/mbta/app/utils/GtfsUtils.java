/*
 * Replaces the app's schedule database in three stages whose inputs and outputs line up.
 * downloadZipFile streams a Retrofit response body into a zip file in external storage. unzipGTFS
 * pulls the DB_NAME entry out of a zip into the same directory. swapDbFiles copies that file into
 * the database directory under a timestamped name, deletes the previous database and records the
 * new name in default shared preferences. The methods don't call one another, and on an
 * IOException they log through Timber and return null or false rather than throwing.
 */
package com.teldarel.mbta.app.utils;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.teldarel.mbta.app.application.Constants;
import com.teldarel.mbta.app.application.MBTAApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import retrofit.client.Response;
import retrofit.mime.TypedInput;

import timber.log.Timber;

public class GtfsUtils {

    /**
     * Name that swapDbFiles deletes when no database name is recorded in preferences.
     */
    private static final String DB_OLD_NAME = "mbta.db";
    private static final String DB_NAME = "mbta_android.db";
    private static final String DB_ZIP_NAME = "mbta_android.db.zip";

    /**
     * Scans the entries until the first one named DB_NAME, writes it to path/DB_NAME in 1 KB
     * chunks and stops scanning; returns null when no entry matches or an IOException occurs.
     */
    public static File unzipGTFS(String path, String zipName) {
        File unzipped = null;
        try {
            FileInputStream fin = new FileInputStream(path + "/" + zipName);
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
            ZipEntry ze = null;

            byte[] buffer = new byte[1024];
            while ((ze = zin.getNextEntry()) != null) {
                String filename = ze.getName();
                if (filename.equals(DB_NAME)) {
                    String filePath = path + "/" + filename;
                    // A directory entry with that name is created on disk and scanning goes on to
                    // the next entry.
                    if (ze.isDirectory()) {
                        File fmd = new File(filePath);
                        fmd.mkdirs();
                        continue;
                    }
                    FileOutputStream fout = new FileOutputStream(filePath);
                    int count;
                    while ((count = zin.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                    unzipped = new File(filePath);
                    fout.close();
                    zin.closeEntry();
                    break;
                }
                zin.closeEntry();
            }
            zin.close();
        } catch (IOException e) {
            Timber.e(e, "Failed");
        }
        return unzipped;
    }

    /**
     * Deletes any earlier zip at the same external-storage path first, so the body is never
     * appended to old bytes; returns the file only if the copy loop finished, otherwise null.
     */
    public static File downloadZipFile(Response response) {
        // Output stream
        File f = new File(Environment.getExternalStorageDirectory(), DB_ZIP_NAME);
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream fileOutput = null;
        try {
            fileOutput = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            Timber.e(e, "Failed");
            return null;
        }

        // Input stream
        TypedInput body = response.getBody();
        InputStream inputStream = null;
        try {
            inputStream = body.in();
        } catch (IOException e) {
            Timber.e(e, "Failed");
        }

        // Storing the file on the disk
        byte[] buffer = new byte[1024];
        int bufferLength = 0;
        // Stays false if reading or writing throws, which makes the method return null even though
        // a partial file is left on disk.
        boolean complete = false;
        try {
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
            }
            complete = true;
        } catch (IOException e) {
            Timber.e(e, "Failed");
        }
        try {
            fileOutput.close();
            inputStream.close();
        } catch (IOException e) {
            Timber.e(e, "Failed");
        }
        return complete ? f : null;
    }

    /**
     * Copies dbFile into the database directory under a name made unique by the current time, for
     * example mbta_android_1234.db at 1234 ms, and then deletes the source file.
     */
    public static boolean swapDbFiles(File dbFile, Context context) {
        boolean success = false;
        try {
            //Copy new database
            FileInputStream fileInputStream = new FileInputStream(dbFile);
            String uniqueDbName = "mbta_android_" + System.currentTimeMillis() + ".db";
            OutputStream myOutput = new FileOutputStream(getDbFileDir() + uniqueDbName);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = fileInputStream.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            fileInputStream.close();
            dbFile.delete();

            //Delete the previous database, accounting for an old db without a unique name
            String dbName;
            if (PreferenceManager.getDefaultSharedPreferences(context).contains(Constants.DB_NAME_KEY)) {
                dbName = PreferenceManager.getDefaultSharedPreferences(context).getString(Constants.DB_NAME_KEY, "");
            } else {
                dbName = DB_OLD_NAME;
            }
            File previousDatabase = new File(getDbFileDir() + dbName);

            if (previousDatabase.exists()) {
                // deleteDatabase takes only the name, while the existence check above uses the
                // full path in getDbFileDir.
                boolean deleted = context.deleteDatabase(dbName);
                Timber.d("Deleted db: " + deleted);
            }
            // The new name is stored before the handler is refreshed, and success becomes true
            // only after both steps.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(Constants.DB_NAME_KEY, uniqueDbName).apply();
            MBTAApplication.updateDatabaseHandler();
            success = true;
        } catch (IOException e) {
            Timber.e(e, "Failed");

        }
        return success;
    }

    /**
     * Callers append a file name directly to this string, so it must end with a path separator.
     */
    public static String getDbFileDir() {
        return MBTAApplication.getDatabaseHandler().getDbFileDir();
    }
}
