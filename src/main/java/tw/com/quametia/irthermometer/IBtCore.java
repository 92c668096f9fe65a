/*
 * Shared contract for Bluetooth handling: one callback for when a device has been selected, plus
 * request codes, connection states, broadcast action names and intent extra keys.
 */
package tw.com.quametia.irthermometer;

public interface IBtCore {

    static final int REQUEST_ENABLE_BT = 11001;
    static final int REQUEST_SELECT_BT = 11002;

    public void bleDeviceSelectedCallback();

    /**
     * Connection states are plain ints, from disconnected at 0 to disconnecting at 3.
     */
    public static final int DEVICE_DISCONNECTED = 0;
    public static final int DEVICE_CONNECTED = 1;
    public static final int DEVICE_CONNECTING = 2;
    public static final int DEVICE_DISCONNECTING = 3;

    static final String ACTION_BLUETOOTH_DEVICES = "tw.com.quametia.irthermometer.action.BLUETOOTH_DEVICES";
    static final String ACTION_ENABLE_BT = "tw.com.quametia.irthermometer.action.ENABLE_BT";
    static final String ACTION_BLUETOOTH_CONNECTION_STATUS_CHANGED = "tw.com.quametia.irthermometer.action.CONNECTION_STATUS_CHANGED";
    static final String ACTION_BLUETOOTH_DEVICE_CHANGED = "tw.com.quametia.irthermometer.action.DEVICE_CHANGED";

    /**
     * Keys for the device name, MAC address and connection status carried in the broadcasts above.
     */
    static final String EXTRA_DEVICE_NAME = "DEV_NAME";
    static final String EXTRA_DEVICE_MAC_ADDR = "DEV_MAC_ADDR";
    static final String EXTRA_CONN_STATUS = "CONN_STATUS";
}
