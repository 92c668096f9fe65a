/*
 * Provides general helpers for the same SQLite file: connection access, manual transaction
 * statements, sequence reset, and reading and inserting LogList rows through the Message column.
 * Read methods take a connection from getDb(false) and write methods from getDb(true), and each
 * then passes it to closeDB. Inserts get the new row id from last_insert_rowid on the connection
 * that inserted.
 */
package tw.com.quametia.irthermometer.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tw.com.quametia.irthermometer.Global;
import tw.com.quametia.irthermometer.model.DbLog;

public class MainDB {
	public static final Object lockObject = new Object();
	private static MainDbHelper writeDbHelper = null;
	private static MainDbHelper readDbHelper = null;
	
	public static synchronized SQLiteDatabase getDb(Context context, boolean canWrite)
	{
		// Locks on MainDbHelper.lockObject rather than this class's own lockObject, so connection
		// setup is serialized together with LogList and UserConfig.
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

	public static synchronized void closeDB(SQLiteDatabase db) {
	}

	/**
	 * Sends a raw BEGIN, which must be paired with endTransactionWithDB on the same connection;
	 * failures are only printed.
	 */
	public static synchronized void beginTransactionWithDB(SQLiteDatabase db) {
		try {
			db.execSQL("BEGIN TRANSACTION;");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static synchronized void endTransactionWithDB(SQLiteDatabase db) {
		try {
			db.execSQL("END TRANSACTION;");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Opening a writable connection once builds the helper and runs onCreate, so the tables exist
	 * before other calls.
	 */
	public static void startup(Context context) throws Exception {
		SQLiteDatabase db = MainDB.getDb(context, true);
		synchronized (MainDbHelper.lockObject) {
			db.close();
		}
	}

	public static String sqlData(String data) {
		// Empty input returns "" without escaping; otherwise single quotes are doubled, e.g. it's
		// becomes it''s.
		if (Global.isEmptyString(data))
			return "";
		return MainDbHelper.sqlData(data);
	}

	public static long getMaxID(Context context, String tableName) {
		SQLiteDatabase db = getDb(context, false);
		String sqlSmt = "SELECT MAX(_id) FROM " + tableName + ";";

		long max = 0;
		Cursor cursor = db.rawQuery(sqlSmt, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				max = cursor.getLong(0);
			}
			cursor.close();
		}
		MainDB.closeDB(db);
		return max;
	}

	public static long getLastInsertRowID(SQLiteDatabase db) {
		long id = 0;
		// last_insert_rowid is tracked per connection, so db must be the connection that ran the
		// INSERT.
		Cursor cursor = db.rawQuery("SELECT last_insert_rowid();", null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
			cursor.close();
		}
		return id;
	}

	public static synchronized void resetSeq(Context context, String tableName) {
		SQLiteDatabase db = getDb(context, true);
		try {
			// Removing this entry makes AUTOINCREMENT continue from the table's current maximum
			// id, so an emptied table numbers again from 1.
			db.execSQL("DELETE FROM sqlite_sequence WHERE name='" + tableName
					+ "';");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		MainDB.closeDB(db);
	}

	public static List<DbLog> getLogList(Context context) {
		List<DbLog> dataList = new ArrayList<DbLog>();
		SQLiteDatabase db = getDb(context, false);
		// SELECT * returns columns in CREATE TABLE order, so index 0 is _id and index 1 is
		// Message.
		Cursor c = db.rawQuery("SELECT * FROM LogList ORDER BY Message DESC;",
				null);
		if (c != null) {
			while (c.moveToNext()) {
				DbLog data = new DbLog();
				data._id = c.getLong(0);
				data.message = c.getString(1);
				dataList.add(data);
			}
			c.close();
		}
		MainDB.closeDB(db);
		return dataList;
	}

	public static Cursor geLogListPrimaryKeyList_Cursor(Context context,int orderflag) {
		SQLiteDatabase db = getDb(context, false);
		String strSQL = "SELECT * FROM LogList ORDER BY SHOW_TIME ";
		String orderStr;
		// An orderflag of 0 sorts ascending; any other value, such as 1 or -1, sorts descending.
		if(orderflag==0)
			orderStr=" ASC ";
		else
			orderStr=" DESC";
		strSQL =strSQL + orderStr + ";";
		Cursor c = null;
		try{
			// The cursor is returned open and the caller must close it; null means the query
			// threw.
			c= db.rawQuery(strSQL, null);
			return c;
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	public static DbLog getLogListWithPrimaryKey(Context context,Number Id) {
		// Returned even when no row matches, so callers get an object with default fields rather
		// than null.
		DbLog data = new DbLog();
		SQLiteDatabase db = getDb(context, false);
		Cursor c = db.rawQuery("SELECT * FROM LogList WHERE _id="+Id.longValue(),
				null);
		if (c != null) {
			if (c.moveToNext()) {
				data._id = c.getLong(0);
				data.message = c.getString(1);
			}
			c.close();
		}
		MainDB.closeDB(db);
		return data;
	}
	
	public static String getMaxLogList(Context context) {
		SQLiteDatabase db = getDb(context, false);
		String maxLogList = "";
		Cursor c = db.rawQuery("SELECT MAX(Message) MaxMessage FROM LogList;",
				null);
		if (c != null) {
			if (c.moveToNext()) {
				maxLogList = c.getString(0);
			}
			c.close();
		}
		MainDB.closeDB(db);
		return maxLogList;
	}	

	public static long getLogListMaxID(Context context) {
		SQLiteDatabase db = getDb(context, false);
		long maxID = 0;
		Cursor c = db.rawQuery("SELECT MAX(_id) FROM LogList;", null);
		if (c != null) {
			if (c.moveToFirst()) {
				maxID = c.getLong(0);
			}
			c.close();
		}
		MainDB.closeDB(db);
		return maxID;
	}

	public static Number newItemWithLogList(Context context, DbLog data) {
		SQLiteDatabase db = getDb(context, true);
		// Passes this one connection down so the insert and the row-id lookup run on it together.
		Number newID = newItemWithLogList(context, db, data);
		MainDB.closeDB(db);
		return newID;
	}

	public static Number newItemWithLogList(Context context,
			SQLiteDatabase db, DbLog data) {
		// Stays null when the insert or the lookup throws, because the exception is swallowed.
		Number newID = null;
		try {
			db.execSQL("INSERT INTO LogList (Message)" +
					"VALUES('" + sqlData(data.message) + "');");
			newID = getLastInsertRowID(db);
		} catch (Exception e) {

		}
		return newID;
	}	

	public static void deleteLogList(Context context) {
		SQLiteDatabase db = getDb(context, true);
		try {
			// Runs first, on its own connection; with the table emptied right after, the next
			// insert gets id 1.
			resetSeq(context, "LogList");
			db.execSQL("DELETE FROM LogList;");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		MainDB.closeDB(db);
	}

	public static void deleteAll(Context context) {
		deleteLogList(context);
	}
}
