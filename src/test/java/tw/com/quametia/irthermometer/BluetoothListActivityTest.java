/*
 * Drives the device list through Robolectric's Bluetooth adapter: found devices are sent in as
 * broadcasts and the rows are read back. Each test starts from a freshly set-up screen. The tests
 * check that a discovery begins again after one ends until the screen pauses, that only some
 * devices are listed, each with a signal icon chosen by RSSI, and that a device the latest scan
 * missed is dropped when that scan finishes.
 */
package tw.com.quametia.irthermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BluetoothListActivityTest {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ActivityController<BluetoothListActivity> screen;
    private BluetoothListActivity list;

    @Before
    public void open() {
        screen = Robolectric.buildActivity(BluetoothListActivity.class).setup();
        list = screen.get();
    }

    private String address(int i) {
        return "00:11:22:33:44:0" + i;
    }

    private void found(int i, String name, int rssi) {
        StartApp.found(adapter.getRemoteDevice(address(i)), name, rssi);
    }

    private void broadcast(String action) {
        // Ending discovery on the adapter first makes isDiscovering false, so any true seen
        // afterwards means the screen started a new scan in answer.
        if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            adapter.cancelDiscovery();
        }
        list.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so idling it delivers the broadcast before the test
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the timer that onResume starts to begin a discovery. */
    private void awaitDiscovery() throws Exception {
        // Polls up to 250 times 20 ms, about 5 s, in real time, since the timer does not wait on
        // the paused looper clock; idling delivers anything it posted to the main thread.
        for (int i = 0; i < 250 && !adapter.isDiscovering(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(adapter.isDiscovering());
    }

    /** What the 5 s timer does each time it fires. */
    private void timerFires() throws Exception {
        // startDiscovery is not public, so it is looked up by name and opened through reflection.
        Method startDiscovery = BluetoothListActivity.class.getDeclaredMethod("startDiscovery");
        startDiscovery.setAccessible(true);
        startDiscovery.invoke(list);
    }

    /** Each row's address with the signal icon it shows. */
    private Map<String, Integer> rows() {
        ListView listView = list.findViewById(R.id.listView);
        Map<String, Integer> rows = new HashMap<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            ImageView icon = row.findViewById(R.id.rssiImageView);
            // Maps each row's shown address to the resource id its icon drawable was made from.
            rows.put(((TextView) row.findViewById(R.id.addressTextView)).getText().toString(),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Fails if two rows showed the same address, which the map alone would merge into one
        // entry.
        assertEquals(listView.getAdapter().getCount(), rows.size());
        return rows;
    }

    @Test
    public void opensWithItsTitleAndDiscoversAgainWhenADiscoveryEndsUntilPaused() throws Exception {
        assertEquals(list.getString(R.string.ble_list_title), ((TextView) list.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.titleProgressBar).getVisibility());
        awaitDiscovery();
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        assertTrue(adapter.isDiscovering());
        screen.pause();
        // Pausing stops the scan, and the finished broadcast that follows must not restart it.
        assertFalse(adapter.isDiscovering());
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        assertFalse(adapter.isDiscovering());
        screen.resume();
        awaitDiscovery();
    }

    @Test
    public void listsOnlyBleSlavesWithASignalIconByRssi() {
        // The RSSI values and expected icons pair up by index, with one pair on each side of the
        // -90, -70 and -50 boundaries.
        int[] rssi = { -91, -90, -71, -70, -51, -50 };
        int[] icon = { R.drawable.signal_0, R.drawable.signal_1, R.drawable.signal_1, R.drawable.signal_2,
                R.drawable.signal_2, R.drawable.signal_3 };
        for (int i = 0; i < rssi.length; i++) {
            found(i, "BLE SLAVE " + i, rssi[i]);
        }
        // A device with no name and one with another name are found too, and neither may show up
        // as a row.
        found(8, null, -40);
        found(9, "Headset", -40);
        Map<String, Integer> rows = rows();
        assertEquals(rssi.length, rows.size());
        for (int i = 0; i < rssi.length; i++) {
            assertEquals(address(i), icon[i], (int) rows.get(address(i)));
        }
    }

    @Test
    public void keepsADeviceFoundAgainAndDropsOneTheLatestScanMissed() throws Exception {
        awaitDiscovery();
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        found(1, "BLE SLAVE 1", -95);
        found(2, "BLE SLAVE 2", -60);
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // Device 1 is seen again in the new scan, with a stronger signal than before.
        found(1, "BLE SLAVE 1", -40);
        timerFires();
        // Device 2 was missed by this scan but is still listed until the scan finishes; device 1's
        // icon already shows its new RSSI.
        assertEquals(2, rows().size());
        assertEquals(R.drawable.signal_3, (int) rows().get(address(1)));
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // When the scan ends, only device 1, seen in it, remains.
        assertEquals(Map.of(address(1), R.drawable.signal_3), rows());
    }
}
