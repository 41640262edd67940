package com.teldarel.mbta.app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.teldarel.mbta.app.application.Constants;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHandler extends SQLiteOpenHelper {

	// Default database file name, also the name of the bundled asset
	public static final String DB_NAME = "mbta.db";

	public static final String STOP_TIMES_TABLE = "stop_times";
	public static final String ZONE_FARES_TABLE = "zone_fares";
	public static final String FARES_TABLE = "fares";
	public static final String TRIPS_TABLE = "trips";
	public static final String STOPS_TABLE = "stops";
	public static final String HOLIDAYS_TABLE = "holidays";
	public static final String CALENDAR_TABLE = "calendar";
	public static final String CALENDAR_DATES_TABLE = "calendar_dates";
	
	// Code for an individual exception from a schedule
	public static final int DB_EXCEPTION_ADDITION = 1;
	public static final int DB_EXCEPTION_REMOVAL = 2;

	private SQLiteDatabase mDatabase;
	private final Context mContext;

	/**
	 * The file name comes from the "dbName" preference and falls back to DB_NAME when that is
	 * empty; the schema version stays at 1.
	 */
	public DatabaseHandler(Context context) {
		super(context,
				(TextUtils.isEmpty(PreferenceManager
						.getDefaultSharedPreferences(context).getString(
								Constants.DB_NAME_KEY, "")) ? DB_NAME
						: (PreferenceManager.getDefaultSharedPreferences(context).getString(
								Constants.DB_NAME_KEY, ""))), null, 1);
		this.mContext = context;
	}

	/**
	 * No tables are built here; the schema arrives with the copied asset.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Copies the bundled database into place if no usable one exists yet
	public void createDataBase() {

		boolean dbExist = checkDataBase();

		if (!dbExist) {
			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are going to be able to overwrite that
			// database with our database.
			copyDataBase();
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;
		boolean canOpen = true;

		try {
			// Any SQLiteException, from a missing file or a missing trips table, makes this return
			// false.
			checkDB = SQLiteDatabase.openDatabase(getDbFileDir()
					+ getSavedDbName(), null, SQLiteDatabase.OPEN_READONLY);
			// Test to see if the source database contains a table we know is in each of them,
			// like "trips." If so, it is successful, if not, catch the exception
			// and return indicating that the source database does not contain the right
			// information.
			Cursor cursor = checkDB.rawQuery("SELECT * FROM " + TRIPS_TABLE, null);
			cursor.close();

		} catch (SQLiteException e) {
			canOpen = false;
		} finally {
			if (checkDB != null) {
				checkDB.close();
			}
		}

		return canOpen;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering byte stream.
	 */
	public synchronized void copyDataBase() {

		// Opening through the helper first creates the database directory and file, so the output
		// path below exists.
		this.getReadableDatabase();

		try {

			InputStream myInput = mContext.getAssets().open(DB_NAME);

			// Path to the just created empty db
			String outFileName = getDbFileDir() + getSavedDbName();

			// Open the empty db as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);

			// Transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// The loop ends when read returns -1 at end of stream.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			// Close the streams
			myOutput.flush();
			myOutput.close();
			myInput.close();

		} catch (IOException e) {
			// This is rethrown as an Error, so callers that catch only Exception will not stop it.
			throw new Error("Error copying database");
		}

	}

	/**
	 * Throws if the saved file cannot be opened; it is read-only.
	 */
	public void openDataBase() throws SQLException {
		String dbName = getSavedDbName();
		mDatabase = SQLiteDatabase.openDatabase(getDbFileDir() + dbName, null,
				SQLiteDatabase.OPEN_READONLY);
	}

	private String getSavedDbName() {
		String dbName = PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString(Constants.DB_NAME_KEY, "");
		if (TextUtils.isEmpty(dbName)) {
			dbName = DB_NAME;
		}
		return dbName;
	}

	public String getDbFileDir() {
		String fileDir = this.getReadableDatabase().getPath();
		// Keeps the trailing slash, so "/x/databases/mbta.db" gives "/x/databases/", ready to have
		// a file name appended.
		return TextUtils.isEmpty(fileDir) ? null : fileDir.substring(0,
				fileDir.lastIndexOf("/") + 1);
	}

	@Override
	public synchronized void close() {

		// The database opened here is closed before the helper's own connection.
		if (mDatabase != null)
			mDatabase.close();

		super.close();

	}

}
