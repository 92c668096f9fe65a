package tw.com.quametia.irthermometer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import tw.com.quametia.irthermometer.model.DbBluetooth;

/**
 * State and helpers shared by the screens.
 */
public class Global {
    public static DbBluetooth dbBluetooth = null;

    /**
     * While true, every screen that is not home closes on resume.
     */
    static boolean goHome = false;

    public static boolean isGoHome() {
        return goHome;
    }

    public static void handlerPost(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void handlerPostDelay(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * Asks for what discovery needs. Location comes first, because CommonActivity checks only the
     * first grant result and older systems refuse the Bluetooth permissions they do not know.
     */
    public static void requestPermisions(Activity activity) {
        activity.requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT }, 200);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isEmptyString(String data) {
        return data == null || data.length() == 0;
    }
}
