/*
 * Lists nearby Bluetooth devices whose names start with PREFIX_NAME, rescanning over and over, and
 * stores the device the user taps in Global and UserConfig before closing. A Timer started in
 * onResume hands startDiscovery to Global.handlerPost every 5000 ms. Discovery broadcasts then
 * drive mReceiver: each start bumps scanCounter, each finish starts the next discovery, and each
 * found device adds or refreshes an entry keyed by its address. Before every new discovery,
 * entries not seen in the latest scan are dropped. bluetoothData is the one source of the list,
 * and the adapter is rebuilt from its values whenever an entry is added or removed.
 */
package tw.com.quametia.irthermometer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import tw.com.quametia.irthermometer.database.UserConfig;
import tw.com.quametia.irthermometer.model.DbBluetooth;

public class BluetoothListActivity extends CommonActivity {
    private Timer timerRepeat;

    private ListView listView = null;
    private BluetoothAdapter bluetoothAdapter;
    private HashMap<String,  DbBluetooth> bluetoothData = null;

    /**
     * Counts discovery-started broadcasts; each entry's counter holds the value current when it
     * was last found, which is how stale entries are detected.
     */
    private int scanCounter = 0;
    /**
     * Matching is a case-sensitive startsWith, so only names beginning exactly with this text are
     * listed.
     */
    private final String PREFIX_NAME = "BLE SLAVE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_list);
        initTitleView();

        setTitleProgressBarVisible(true);
        setTitle(R.string.ble_list_title);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        this.bluetoothData = new HashMap<>();
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is rebuilt from values() the same way updateBluetoothListView builds
                // the adapter data, so the tapped position indexes entries in the same map
                // iteration order.
                ArrayList<DbBluetooth> devices = new ArrayList<>(bluetoothData.values());
                Global.dbBluetooth = devices.get(position);
                if (Global.dbBluetooth != null) {
                    // Remember the selected Bluetooth device
                    UserConfig.setBleDeviceName(view.getContext(), Global.dbBluetooth.name);
                    UserConfig.setBleMacAddress(view.getContext(), Global.dbBluetooth.address);
                }
                finish();
            }
        });
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver stays registered until onDestroy. While the screen is paused the timer is
        // stopped, so discovery-finished broadcasts don't start a new discovery.
        registerReceiver(mReceiver, filter);
        Intent intent = getIntent();
        if(intent != null){
            // A true HIDE_BACK_BUTTON extra hides the title back button; when the extra is missing
            // the default false leaves it visible.
            boolean hideBackButton = intent.getBooleanExtra("HIDE_BACK_BUTTON", false);
            enableBackBotton(!hideBackButton);
            boolean autoSelectedDevice = intent.getBooleanExtra("AUTO_CONNECT_BLE", false);
        }
    }

    @Override
    protected void onResume() {
        // The first timer tick has zero delay, so scanning begins as soon as the screen resumes.
        startTimer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopTimer();
        // Stopping the timer alone doesn't end a discovery already running, so it is cancelled
        // here.
        bluetoothAdapter.cancelDiscovery();
        super.onPause();
    }

    public void onDestroy () {
        stopTimer();
        // Don't forget to unregister the ACTION_FOUND receiver.
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void startTimer() {
        // A new Timer is created on each resume; stopTimer on pause cancels and clears it, so only
        // one runs while resume and pause alternate.
        timerRepeat = new Timer();
        timerRepeat.schedule(new TimerTask() {
            public void run() {
                Global.handlerPost(new Runnable() {
                    @Override
                    public void run() {
                        startDiscovery();
                    }
                });
            }
        }, 0, 5000);
    }

    private void stopTimer() {
        if (timerRepeat != null) {
            timerRepeat.cancel();
            timerRepeat.purge();
            // Clearing the field matters: startDiscovery checks it, so discovery-finished
            // broadcasts that arrive while paused don't start another scan.
            timerRepeat = null;
        }
    }


    private void startDiscovery() {
        // Both the finished broadcast and the timer call this, and a null timerRepeat means the
        // screen is paused.
        if(bluetoothAdapter != null && timerRepeat != null) {
            // A timer tick during a running discovery waits for it to finish.
            if (bluetoothAdapter.isEnabled() && !bluetoothAdapter.isDiscovering()) {
                if (this.bluetoothData == null) {
                    return;
                }
                if (this.bluetoothData.size() > 0) {
                    // Drop devices that were not seen during the latest scan
                    boolean isUpdated = false;
                    Iterator<HashMap.Entry<String, DbBluetooth>> it = bluetoothData.entrySet().iterator();
                    while (it.hasNext()) {
                        HashMap.Entry<String, DbBluetooth> pair = it.next();
                        DbBluetooth db = pair.getValue();
                        // When scan 3 finishes, scanCounter is 3; a device last found in scan 2
                        // (counter 2) is removed, while one found in scan 3 stays.
                        if (db.counter < this.scanCounter) {
                            it.remove();
                            isUpdated = true;
                        }
                    }
                    if (isUpdated) {
                        updateBluetoothListView();
                    }
                }
                // The DISCOVERY_STARTED broadcast this triggers raises scanCounter, so devices
                // found in the new scan get the higher number.
                bluetoothAdapter.startDiscovery();
            }
        }
    }

    private void updateBluetoothListView(){
        ArrayList<DbBluetooth> data = new ArrayList<>(this.bluetoothData.values());
        // A fresh adapter is built from a copy of the map's values rather than changing the old
        // adapter's data.
        this.bluetoothListAdapter = new BluetoothListAdapter(this, data);
        this.listView.setAdapter(this.bluetoothListAdapter);
    }

    /**
     * The BroadcastReceiver that listens for discovered bluetooth devices.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                scanCounter++;
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Chaining here keeps scans back to back; the timer covers the case where no scan
                // is running.
                startDiscovery();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String name = device.getName();
                if(name == null){
                    return;
                }
                if(!name.startsWith(PREFIX_NAME)){
                    return;
                }

                // Get the "RSSI" to get the signal strength as integer,
                // but should be displayed in "dBm" units
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

                // Entries are keyed by MAC address, so repeated reports of one device within a
                // scan update a single entry.
                DbBluetooth db = bluetoothData.get(device.getAddress());
                if (db == null) {
                    db = new DbBluetooth();
                    db.name = device.getName();
                    db.address = device.getAddress();
                    db.rssi = rssi;
                    db.bluetoothDevice = device;
                    db.counter = scanCounter;

                    bluetoothData.put(db.address, db);
                    // Adding an entry changes the list length, so the adapter is rebuilt rather
                    // than only notified.
                    updateBluetoothListView();
                    bluetoothListAdapter.notifyDataSetChanged();
                } else {
                    db.rssi = rssi;
                    db.counter = scanCounter;

                    // Putting the same object back under its own key leaves the map as it was; the
                    // rssi and counter set just above reach the screen through
                    // notifyDataSetChanged.
                    bluetoothData.put(db.address, db);
                    bluetoothListAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Stays null until the first entry is added; the update branch runs only for an entry that
     * already exists, which means the adapter has been built by then.
     */
    private BluetoothListAdapter bluetoothListAdapter = null;

}
