/*
 * Passes any received broadcast on to the trend screen held by MyApplication by calling its
 * onRefreshData, and does nothing when no trend screen is set.
 */
package tw.com.quametia.irthermometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Ask the trend screen, if open, to refresh its data
        MyApplication application = (MyApplication) context.getApplicationContext();
        TrendActivity activity = application.mTrendActivity;
        if(activity == null){
            return;
        }
        activity.onRefreshData();
    }

}
