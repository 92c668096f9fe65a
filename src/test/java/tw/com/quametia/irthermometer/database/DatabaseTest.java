/*
 * Tests the static stores LogList, MainDB and UserConfig on a fresh database for each test. clean
 * clears their cached helpers so that the next call opens the database of the current test's app.
 * The tests cover trimming readings per address, deleting old or all readings, unit conversion,
 * setting defaults, counters and reset, the message log with its ids, and quoting for SQL.
 */
package tw.com.quametia.irthermometer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.quametia.irthermometer.model.DbLog;
import tw.com.quametia.irthermometer.model.DbLogData;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Robolectric gives each test a new app with its own files, while the database helpers are
     * static: forget them, as a new process would, so that each test opens its own database.
     */
    public static void clean() throws Exception {
        // Each of the three classes must declare both fields; if one is missing, getDeclaredField
        // throws and every test calling clean fails.
        for (Class<?> owner : new Class<?>[] { LogList.class, MainDB.class, UserConfig.class }) {
            for (String name : new String[] { "writeDbHelper", "readDbHelper" }) {
                Field helper = owner.getDeclaredField(name);
                helper.setAccessible(true);
                // The fields are static, so no instance is passed, and null makes the next call
                // open a new helper.
                helper.set(null, null);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        clean();
    }

    @Test
    public void readingLogKeepsEachAddressNewest300OldestFirst() {
        // Saves 302 readings for A at 0 to 301000 ms; only the newest 300 are kept, so values 0
        // and 1 drop and the list runs from value 2 at 2000 ms to 301.
        for (int i = 0; i < 302; i++) {
            LogList.setLog(context, String.valueOf(i), 0, "A", i * 1000L);
        }
        // B's single reading checks that A's limit is counted per address.
        LogList.setLog(context, "36.6", 0, "B", 0);
        List<DbLogData> logs = LogList.getLog(context, "A");
        assertEquals(300, logs.size());
        assertEquals(2, logs.get(0).getValue("ºC"), 0);
        assertEquals(2000, logs.get(0).getTime());
        assertEquals(301, logs.get(299).getValue("ºC"), 0);
        assertEquals(1, LogList.getLog(context, "B").size());
        // deleteLog2 empties the readings of every address, not just one.
        LogList.deleteLog2(context);
        assertTrue(LogList.getLog(context, "A").isEmpty());
        assertTrue(LogList.getLog(context, "B").isEmpty());
    }

    @Test
    public void deleteLog1DropsRowsSavedThreeDaysAgo() {
        long now = System.currentTimeMillis();
        // Four days back is 345600000 ms; the L on the last factor makes that product long, and
        // the int part before it stays within range.
        LogList.setLog(context, "36.0", 0, "A", now - 4 * 24 * 3600 * 1000L);
        LogList.setLog(context, "37.0", 0, "A", now);
        LogList.deleteLog1(context);
        List<DbLogData> logs = LogList.getLog(context, "A");
        assertEquals(1, logs.size());
        assertEquals(now, logs.get(0).getTime());
    }

    @Test
    public void readingsConvertToTheAskedUnit() {
        // 36.6 ºC converts as 36.6 × 9/5 + 32 = 97.88 ºF; an unknown unit gives -99999. Deltas of
        // 0 demand exact float equality.
        DbLogData data = new DbLogData(36.6f, 0, 0);
        assertEquals(36.6f, data.getValue("ºC"), 0);
        assertEquals(97.88f, data.getValue("ºF"), 0);
        assertEquals(-99999, data.getValue("K"), 0);
    }

    @Test
    public void settingsGiveTheirDefaultsUntilSet() {
        // Before anything is set, the unit is ºC, the interval 1 and the export path an empty
        // string.
        assertEquals("ºC", UserConfig.getUnit(context));
        assertEquals(1, UserConfig.getUpdateInterval(context));
        assertEquals("", UserConfig.getExportPath(context));
        UserConfig.setUnit(context, "ºF");
        UserConfig.setUpdateInterval(context, 5);
        UserConfig.setExportPath(context, "/sdcard/a");
        // The second value replaces the first, and its apostrophe must come back unchanged.
        UserConfig.setExportPath(context, "/sdcard/it's mine");
        assertEquals("ºF", UserConfig.getUnit(context));
        assertEquals(5, UserConfig.getUpdateInterval(context));
        assertEquals("/sdcard/it's mine", UserConfig.getExportPath(context));
    }

    @Test
    public void countersCountAndResetForgetsTheDevice() {
        UserConfig.incDocCount(context);
        UserConfig.incDocCount(context);
        UserConfig.incTrendCount(context);
        assertEquals(2, UserConfig.getDocCount(context));
        assertEquals(1, UserConfig.getTrendCount(context));
        UserConfig.setBleDeviceName(context, "BLE SLAVE 1");
        UserConfig.setBleMacAddress(context, "00:11:22:33:44:01");
        assertEquals("BLE SLAVE 1", UserConfig.getBleDeviceName(context));
        assertEquals("00:11:22:33:44:01", UserConfig.getBleMacAddress(context));
        // reset brings the device name and address back to empty strings, the same values a fresh
        // install gives.
        UserConfig.reset(context);
        assertEquals("", UserConfig.getBleDeviceName(context));
        assertEquals("", UserConfig.getBleMacAddress(context));
    }

    @Test
    public void messageLogRoundTripsAndRestartsItsIdsWhenCleared() throws Exception {
        // startup is called before the message log is used.
        MainDB.startup(context);
        DbLog warm = message("it's warm");
        LogList.setLog(context, "36.6", 0, "A", 0);
        MainDB.newItemWithLogList(context, warm);
        MainDB.deleteAll(context);
        assertTrue(MainDB.getLogList(context).isEmpty());

        // After deleteAll the ids start again, so the next message gets id 1.
        assertEquals(1, MainDB.newItemWithLogList(context, warm).longValue());
        SQLiteDatabase db = MainDB.getDb(context, true);
        // The second message is written through one database handle inside a transaction; its id
        // is checked only after the transaction ends.
        MainDB.beginTransactionWithDB(db);
        Number cool = MainDB.newItemWithLogList(context, db, message("cool"));
        MainDB.endTransactionWithDB(db);
        assertEquals(2, cool.longValue());

        List<DbLog> logs = MainDB.getLogList(context);
        assertEquals("it's warm", logs.get(0).message);
        assertEquals(1, logs.get(0)._id.longValue());
        assertEquals("cool", logs.get(1).message);
        assertEquals("cool", MainDB.getLogListWithPrimaryKey(context, cool).message);
        assertEquals("it's warm", MainDB.getMaxLogList(context));
        assertEquals(2, MainDB.getLogListMaxID(context));
        assertEquals(2, MainDB.getMaxID(context, "LogList"));
        // The cursor holds both rows and is closed to release it.
        Cursor cursor = MainDB.geLogListPrimaryKeyList_Cursor(context, 1);
        assertEquals(2, cursor.getCount());
        cursor.close();
    }

    @Test
    public void sqlDataDoublesQuotesAndGivesEmptyForNull() {
        // Single quotes are doubled so that text can be put inside a quoted SQL string; null gives
        // an empty string.
        assertEquals("it''s", MainDB.sqlData("it's"));
        assertEquals("", MainDB.sqlData(null));
    }

    /**
     * Builds a message entry with only its text set.
     */
    private static DbLog message(String text) {
        DbLog log = new DbLog();
        log.message = text;
        return log;
    }
}
