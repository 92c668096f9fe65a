/*
 * Shows the readings stored for the remembered device as a list of lines. onCreate builds the list
 * and, while no address is stored, also starts the device list with its back button hidden. Each
 * onResume rebuilds the rows through onRefreshData, which reads LogList for the stored address and
 * formats each reading in the configured unit. installReceiver and uninstallReceiver publish and
 * withdraw this instance in MyApplication, so new data can refresh an open screen. logListView is
 * set in onCreate, before any onResume, so onRefreshData always has a list to fill.
 */
package tw.com.quametia.irthermometer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tw.com.quametia.irthermometer.database.LogList;
import tw.com.quametia.irthermometer.database.UserConfig;
import tw.com.quametia.irthermometer.model.DbLogData;

/**
 * The home screen: the remembered device's readings, oldest first. With no device remembered it
 * opens the device list.
 */
public class TrendActivity extends CommonActivity {
    private ListView logListView;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trend);
        initTitleView();
        setTitle(R.string.app_name);
        logListView = findViewById(R.id.logListView);
        // An empty address means no device was chosen yet; the screen still stays underneath and
        // later fills from the empty address.
        if (UserConfig.getBleMacAddress(this).isEmpty()) {
            Intent intent = new Intent(this, BluetoothListActivity.class);
            // The device list reads this extra and hides its back button, so the only way out is
            // choosing a device.
            intent.putExtra("HIDE_BACK_BUTTON", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        onRefreshData();
    }

    @Override
    protected boolean amIhome() {
        return true;
    }

    @Override
    protected void installReceiver() {
        ((MyApplication) getApplication()).mTrendActivity = this;
    }

    @Override
    protected void uninstallReceiver() {
        MyApplication application = (MyApplication) getApplication();
        // Clear the slot only if it still points here, so tearing down an older instance never
        // drops a newer one that registered itself later.
        if (application.mTrendActivity == this) {
            application.mTrendActivity = null;
        }
    }

    public void onRefreshData() {
        String unit = UserConfig.getUnit(this);
        List<String> rows = new ArrayList<>();
        for (DbLogData data : LogList.getLog(this, UserConfig.getBleMacAddress(this))) {
            // For 36.6 stored and unit ºF, this gives the time in the device's zone, two spaces,
            // then "97.88ºF".
            rows.add(timeFormat.format(new Date(data.getTime())) + "  " + data.getValue(unit) + unit);
        }
        logListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
