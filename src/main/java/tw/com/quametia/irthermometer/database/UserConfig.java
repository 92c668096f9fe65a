/*
 * Keeps settings as string key-value pairs in the UserConfig table and offers typed getters and
 * setters for named keys. Each read or write opens a connection through getDb, runs one statement
 * and closes it. Getters fall back to a default when a key has no row. Numeric settings are stored
 * as decimal text and parsed on read.
 */
package tw.com.quametia.irthermometer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class UserConfig {
	private static MainDbHelper writeDbHelper = null;
	private static MainDbHelper readDbHelper = null;
	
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
	
	public static synchronized void setValue(Context context, String key, String value) {
		SQLiteDatabase db = getDb(context, true);
		// ID is the primary key, so writing an existing key replaces its row instead of adding
		// one. Only the value goes through sqlData for quote escaping.
		db.execSQL("INSERT OR REPLACE INTO UserConfig VALUES('" + key + "', '" + MainDbHelper.sqlData(value) + "')");
		db.close();
	}

	public static synchronized String getValue(Context context, String key, String defaultValue) {
		SQLiteDatabase db = getDb(context, false);
		String sql = "SELECT VAL FROM UserConfig WHERE ID='"
				+ key + "';";
		Cursor c = db.rawQuery(sql, null);
		if (c != null) {
			if (c.moveToFirst()) {
				// Replaces the default only when a row exists; with no row, the caller's default
				// is returned.
				defaultValue = c.getString(0);
			}
			c.close();
		}
		db.close();
		return defaultValue;
	}
	
	public static void reset(Context context) {
		// Stores empty strings rather than deleting the rows, so the later getters return "".
		setBleDeviceName(context, "");
		setBleMacAddress(context, "");
	}	

	public static String getBleDeviceName(Context context) {
		return getValue(context, "kBLE_DEVICE_NAME", "");
	}

	public static void setBleDeviceName(Context context, String name) {
		setValue(context, "kBLE_DEVICE_NAME", name);
	}
	
	public static String getBleMacAddress(Context context) {
		return getValue(context, "kBLE_MAC_ADDRESS", "");
	}
	
	public static void setBleMacAddress(Context context, String addr) {
		setValue(context, "kBLE_MAC_ADDRESS", addr);
	}

	public static String getUnit(Context context) {
		return getValue(context, "kUNIT", "ºC");
	}
	
	public static void setUnit(Context context, String value) {
		setValue(context, "kUNIT", value);
	}
	
	public static String getExportPath(Context context) {
		return getValue(context, "kEXPORT_PATH", "");
	}

	public static void setExportPath(Context context, String value) {
		setValue(context, "kEXPORT_PATH", value);
	}
	
	public static int getUpdateInterval(Context context) {
		// A missing key gives 1, and stored text that is not an integer makes parseInt throw
		// NumberFormatException.
		return Integer.parseInt(getValue(context, "kUPDATE_INTERVAL", "1"));
	}	
	
	public static void setUpdateInterval(Context context, int value) {
		setValue(context, "kUPDATE_INTERVAL", value + "");
	}
	
	public static int getDocCount(Context context) {
		return Integer.parseInt(getValue(context, "kDOC_COUNT", "0"));
	}

	public static void incDocCount(Context context) {
		// Reads, then writes: a stored "4" becomes "5", and a missing key becomes "1".
		setValue(context, "kDOC_COUNT", (getDocCount(context) + 1) + "");
	}
	
	public static int getTrendCount(Context context) {
		return Integer.parseInt(getValue(context, "kTREND_COUNT", "0"));
	}

	public static void incTrendCount(Context context) {
		setValue(context, "kTREND_COUNT", (getTrendCount(context) + 1) + "");
	}
}
