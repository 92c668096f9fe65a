/*
 * Runs the screens together, starting from the manifest's launcher intent as a phone would. setUp
 * forgets the static database helpers, so each test starts with no device remembered and no
 * readings. The tests cover the first start opening the device list, a chosen device being
 * remembered and shown, filtering and unit conversion on the trend, and refresh broadcasts
 * reaching only a live trend screen.
 */
package tw.com.quametia.irthermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tw.com.quametia.irthermometer.database.DatabaseTest;
import tw.com.quametia.irthermometer.database.LogList;
import tw.com.quametia.irthermometer.database.UserConfig;

/** Start, choosing a device, the trend screen and new data, as the manifest joins them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static final String MAC = "00:11:22:33:44:01";
    /**
     * A fixed reading time in epoch milliseconds; later readings add whole seconds to it so their
     * order is known.
     */
    private static final long JUNE_15 = 1781524800000L;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        DatabaseTest.clean();
    }

    private ActivityController<? extends Activity> launch() throws Exception {
        // setup takes the screen through create, start and resume, so the trend has already run
        // onRefreshData.
        return StartApp.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static List<String> rows(Activity trend) {
        ListAdapter adapter = ((ListView) trend.findViewById(R.id.logListView)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The trend's adapter holds the formatted lines themselves, so toString gives the
            // shown text.
            rows.add(adapter.getItem(i).toString());
        }
        return rows;
    }

    @Test
    public void startOpensTheDeviceListOnlyWhileNoDeviceIsRemembered() throws Exception {
        Activity home = launch().get();
        assertTrue(((TrendActivity) home).amIhome());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(BluetoothListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("HIDE_BACK_BUTTON", false));

        UserConfig.setBleMacAddress(app, MAC);
        // With an address stored, the second launch opens no device list; the next recorded start
        // is the permission request, which Robolectric records as an activity start.
        Intent again = shadowOf(launch().get()).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, again.getAction());
    }

    @Test
    public void choosingADeviceRemembersItAndTheTrendShowsItsReadings() throws Exception {
        ActivityController<? extends Activity> home = launch();
        Activity list = StartApp.start(shadowOf(home.get()).getNextStartedActivity()).get();
        StartApp.found(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC), "BLE SLAVE 7", -60);
        ListView listView = list.findViewById(R.id.listView);
        // Taps the first row, the only device found, which makes the list remember it and close.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);
        assertEquals(MAC, Global.dbBluetooth.address);
        assertEquals("BLE SLAVE 7", UserConfig.getBleDeviceName(app));
        assertEquals(MAC, UserConfig.getBleMacAddress(app));
        assertTrue(list.isFinishing());

        LogList.setLog(app, "36.6", 0, MAC, JUNE_15);
        // Pausing and resuming reruns onResume, which reloads the rows, so the reading saved after
        // the launch shows up.
        home.pause().resume();
        assertEquals(1, rows(home.get()).size());
    }

    @Test
    public void trendShowsTheRememberedDevicesReadingsOldestFirstInTheSetUnit() throws Exception {
        UserConfig.setBleMacAddress(app, MAC);
        UserConfig.setUnit(app, "ºF");
        LogList.setLog(app, "36.6", 0, MAC, JUNE_15);
        // Saved for a different address, so it must not appear among the trend's rows.
        LogList.setLog(app, "37.0", 0, "00:11:22:33:44:02", JUNE_15 + 1000);
        LogList.setLog(app, "38.0", 0, MAC, JUNE_15 + 2000);
        ActivityController<? extends Activity> trend = launch();
        List<String> rows = rows(trend.get());
        assertEquals(2, rows.size());
        // Only the start of the time is checked, with its last day digit left open, so a time-zone
        // shift of a few hours still matches; 36.6 ºC reads as 97.88 ºF.
        assertTrue(rows.get(0), rows.get(0).startsWith("2026/06/1") && rows.get(0).endsWith("97.88ºF"));
        assertTrue(rows.get(1), rows.get(1).endsWith("100.4ºF"));

        UserConfig.setUnit(app, "ºC");
        trend.pause().resume();
        assertTrue(rows(trend.get()).get(0).endsWith("36.6ºC"));
    }

    @Test
    public void newDataRefreshesAnOpenTrendScreenOnly() throws Exception {
        UserConfig.setBleMacAddress(app, MAC);
        ActivityController<? extends Activity> trend = launch();
        LogList.setLog(app, "36.6", 0, MAC, JUNE_15);
        deviceChanged();
        assertEquals(1, rows(trend.get()).size());

        // Once destroyed the screen should no longer be registered, so the second broadcast must
        // leave its rows as they were.
        trend.pause().stop().destroy();
        LogList.setLog(app, "36.7", 0, MAC, JUNE_15 + 1000);
        deviceChanged();
        assertEquals(1, rows(trend.get()).size());
    }

    private void deviceChanged() {
        // The package is set so the app's receiver gets the broadcast; idling the main looper
        // delivers it before the rows are counted.
        app.sendBroadcast(new Intent(IBtCore.ACTION_BLUETOOTH_DEVICE_CHANGED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
