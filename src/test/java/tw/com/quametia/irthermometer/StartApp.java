/*
 * Starts the app in Robolectric and prints what each screen shows, and also holds helpers the
 * other tests share. start builds a screen from whatever component an intent names and fully sets
 * it up. found sends the broadcast the Bluetooth stack would send for a device it sees. print and
 * texts turn a screen's title and list rows into lines on standard output.
 */
package tw.com.quametia.irthermometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the phone would: Robolectric plays the phone and its Bluetooth adapter. It
 * launches what the manifest names as launcher, opens the screen that one asks for, reports two
 * nearby devices as the Bluetooth stack would and prints what each screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity home = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
        print(home, R.id.logListView);
        // With no device remembered, the home screen's next started activity is the device list,
        // which is opened from that intent.
        Activity list = start(shadowOf(home).getNextStartedActivity()).get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        found(adapter.getRemoteDevice("00:11:22:33:44:01"), "BLE SLAVE 1", -60);
        // The second device carries another name, so the printed list shows whether that name is
        // left out.
        found(adapter.getRemoteDevice("00:11:22:33:44:02"), "Headset", -40);
        print(list, R.id.listView);
    }

    static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The class comes from the intent's component; asSubclass throws if it names something
        // other than an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static void found(BluetoothDevice device, String name, int rssi) {
        shadowOf(device).setName(name);
        // BluetoothDevice.EXTRA_RSSI is read as a short, so the int is narrowed before it is sent.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        // Receivers run on the main looper, so idling it makes the screen handle the device before
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(Activity screen, int listId) {
        System.out.println("== " + ((TextView) screen.findViewById(R.id.titleTextView)).getText());
        ListView rows = screen.findViewById(listId);
        // A list with no adapter yet and one with no rows both print the same placeholder.
        if (rows.getAdapter() == null || rows.getAdapter().isEmpty()) {
            System.out.println("   (no rows)");
            return;
        }
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            System.out.println("   " + texts(rows.getAdapter().getView(i, null, rows)));
        }
    }

    /**
     * Collects every TextView's text, each followed by two spaces, walking a view group's children
     * in order; other views give an empty string.
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "  ";
        }
        String all = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all += texts(((ViewGroup) view).getChildAt(i));
        }
        return all;
    }
}
