/*
 * Stores thermometer readings in the LogList table and reads them back by device address. Each
 * method opens a writable connection through getDb, runs one statement and closes it. getDb
 * serializes on the lock it shares with the other database classes and builds its helpers lazily.
 */
package tw.com.quametia.irthermometer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tw.com.quametia.irthermometer.model.DbLogData;

public final class LogList {
	private static MainDbHelper writeDbHelper = null;
	private static MainDbHelper readDbHelper = null;
	
	/**
	 * On the first call for each mode, a writable connection runs onCreate so the tables exist,
	 * then closes. Later calls only open a connection of the requested kind.
	 */
	public static synchronized SQLiteDatabase getDb(Context context, boolean canWrite)
	{
		synchronized (MainDbHelper.lockObject) {
			if (canWrite) {
				if (writeDbHelper == null) {
					writeDbHelper = new MainDbHelper(context);
					SQLiteDatabase db = writeDbHelper.getWritableDatabase();
					writeDbHelper.onCreate(db);
					db.close();
				}
				return writeDbHelper.getWritableDatabase();
			}
			if (readDbHelper == null) {
				readDbHelper = new MainDbHelper(context);
				SQLiteDatabase db = readDbHelper.getWritableDatabase();
				readDbHelper.onCreate(db);
				db.close();
			}
			return readDbHelper.getReadableDatabase();
		}
	}	
	
	public static synchronized void setLog(Context context, String temp, int unit, String addr, long timestamp) {
		SQLiteDatabase db = getDb(context, true);
		// SAVE_TIME gets whole seconds, e.g. 1234567 becomes 1234, while SHOW_TIME keeps the raw
		// value.
		long saveTime = timestamp / 1000;
		// values are bound as text, as the columns store them
		db.execSQL("INSERT INTO LogList (VALUE, UNIT, MAC_ADDR, SHOW_TIME, SAVE_TIME) VALUES (?, ?, ?, ?, ?)",
				new Object[] { String.valueOf(temp), String.valueOf(unit), String.valueOf(addr),
						String.valueOf(timestamp), String.valueOf(saveTime) });
		db.close();
	}

	public static synchronized List<DbLogData> getLog(Context context, String addr) {
		SQLiteDatabase db = getDb(context, true);
		List<DbLogData> logList = new ArrayList<DbLogData>();
		// Newest first, so LIMIT keeps the latest 300 readings for this address.
		Cursor cursor = db.rawQuery("SELECT VALUE,UNIT,SHOW_TIME FROM LogList WHERE MAC_ADDR=? ORDER BY _id DESC LIMIT 300",
				new String[] { String.valueOf(addr) });
		float temp;
		int unit;
		long timestamp;
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			temp = cursor.getFloat(cursor.getColumnIndex("VALUE"));
			unit = cursor.getInt(cursor.getColumnIndex("UNIT"));
			timestamp = cursor.getLong(cursor.getColumnIndex("SHOW_TIME"));
			logList.add(new DbLogData(temp, unit, timestamp));
		}
		cursor.close();
		db.close();
		
		// Puts the rows back in oldest-first order, e.g. ids 9, 8, 7 become 7, 8, 9.
		Collections.reverse(logList);
		return logList;
	}

	public static synchronized void deleteLog1(Context context) {
		SQLiteDatabase db = getDb(context, true);
		// Deletes rows whose SAVE_TIME is at or below a cutoff that SQLite computes from the
		// current Unix time in seconds.
		db.execSQL("DELETE FROM LogList WHERE SAVE_TIME <= ((strftime('%s','now') - strftime(259200)))");
		db.close();
	}

	public static synchronized void deleteLog2(Context context) {
		SQLiteDatabase db = getDb(context, true);
		// Leaves the AUTOINCREMENT counter in sqlite_sequence in place, unlike
		// MainDB.deleteLogList.
		db.execSQL("DELETE FROM LogList");
		db.close();
	}
}
