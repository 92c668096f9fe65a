/*
 * Opens the app's SQLite database with three tables: UserConfig holding ID/VAL pairs, a BUFFER of
 * names, and LogList rows with value, unit, MAC address and two time strings.
 */
package tw.com.quametia.irthermometer.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MainDbHelper extends SQLiteOpenHelper {
	private static final int _DB_VERSION = 1;
	private static final String _DB_DATABASE_NAME = "irthermometer_main.db";

	protected static Object lockObject = new Object();

	public MainDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public MainDbHelper(Context context) {
		super(context, _DB_DATABASE_NAME, null, _DB_VERSION);
	}

	/**
	 * Prints and swallows SQL errors, so one failing statement does not stop the later ones in
	 * onCreate.
	 */
	private void execSQL(SQLiteDatabase db, String s) {
		try {
			db.execSQL(s);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		execSQL(db,"CREATE TABLE IF NOT EXISTS UserConfig (ID VARCHAR(50) PRIMARY KEY, VAL VARCHAR(500) NULL );");
		execSQL(db,"CREATE TABLE IF NOT EXISTS BUFFER (_id INTEGER PRIMARY KEY AUTOINCREMENT,NAME TEXT)");
		execSQL(db,"CREATE TABLE IF NOT EXISTS LogList (_id INTEGER PRIMARY KEY AUTOINCREMENT," +								
				"Message TEXT," +
				"VALUE TEXT," +
				"UNIT TEXT," +
				"MAC_ADDR TEXT," +
				"SHOW_TIME TEXT," +
				"SAVE_TIME TEXT)");
	}


	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion,
			int newVersion) {
        // Every statement uses IF NOT EXISTS, so this adds missing tables but leaves existing
        // tables and their columns unchanged.
        onCreate(sqliteDatabase);
	}

	/**
	 * Doubles single quotes for use inside a quoted SQL literal, so it's becomes it''s.
	 */
	public static String sqlData(String data) {
		return data.replace("'", "''");
	}	
}
