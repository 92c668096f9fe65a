package tw.com.quametia.irthermometer;

import android.app.Application;

/**
 * Holds the open trend screen, if any, for DataReceiver.
 */
public class MyApplication extends Application {
    public TrendActivity mTrendActivity = null;
}
