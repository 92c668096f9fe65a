package tw.com.quametia.irthermometer.model;

import android.bluetooth.BluetoothDevice;

/**
 * One device seen by discovery. counter holds the number of the scan that last saw it.
 */
public class DbBluetooth {
	public String name;
	public String address;
	public int rssi;
	public BluetoothDevice bluetoothDevice;
	public int counter;
}
