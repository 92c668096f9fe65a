/*
 * Shows each discovered device as a row with its name, MAC address and a signal icon. The icon is
 * chosen from four levels by RSSI, and a recycled row view is reused when the list supplies one.
 */
package tw.com.quametia.irthermometer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tw.com.quametia.irthermometer.model.DbBluetooth;

public class BluetoothListAdapter extends ArrayAdapter<DbBluetooth> {

    /**
     * Resource id 0 is passed because getView inflates its own row layout.
     */
    public BluetoothListAdapter(Context context, List<DbBluetooth> devices) {
        super(context, 0, devices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            // If there's no view to re-use, inflate a brand new view for row
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cell = inflater.inflate(R.layout.bluetooth_item, null);
        }

        // Get the data item for this position
        DbBluetooth db = getItem(position);
        if(db == null){ return convertView; }
        ImageView rssiImageView = cell.findViewById(R.id.rssiImageView);
        TextView nameTextView = cell.findViewById(R.id.nameTextView);
        TextView addressTextView = cell.findViewById(R.id.addressTextView);
        nameTextView.setText(db.name);
        addressTextView.setText(db.address);
        int rssi = db.rssi;
        // Thresholds are in dBm and checked from weakest up: -95 gives signal_0, -80 gives
        // signal_1, -60 gives signal_2, and -50 or stronger gives signal_3.
        if (rssi < -90) {
            rssiImageView.setImageResource(R.drawable.signal_0);
        } else if (rssi < -70) {
            rssiImageView.setImageResource(R.drawable.signal_1);
        } else if (rssi < -50) {
            rssiImageView.setImageResource(R.drawable.signal_2);
        } else {
            rssiImageView.setImageResource(R.drawable.signal_3);
        }
        // Return the completed view to render on screen
        return cell;

    }
}
