/*
 * Tests the frame that both screens share, mostly through a TrendActivity set up after a device
 * address is stored. The tests cover the back button and back key, hiding the back button by
 * extra, the permission request and refusal toast, the wait dialog, hiding the keyboard on touch,
 * Global.goHome closing screens on resume, and the delayed colouring of list rows. Results posted
 * to the main looper are seen only after idling it, so many checks idle first.
 */
package tw.com.quametia.irthermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.quametia.irthermometer.database.DatabaseTest;
import tw.com.quametia.irthermometer.database.UserConfig;

/** The screen frame that both screens share. */
@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {
    private TrendActivity trend;

    @Before
    public void setUp() throws Exception {
        DatabaseTest.clean();
        // With an address stored, TrendActivity's onCreate does not start the device list on top
        // of it.
        UserConfig.setBleMacAddress(RuntimeEnvironment.getApplication(), "00:11:22:33:44:01");
        trend = Robolectric.buildActivity(TrendActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backButtonAndBackKeyCloseAScreenThatShowsIt() {
        // A list set up with no extra shows its back button, and tapping it closes the screen.
        BluetoothListActivity list = Robolectric.buildActivity(BluetoothListActivity.class).setup().get();
        list.findViewById(R.id.backButtonImageButton).performClick();
        assertTrue(list.isFinishing());
        list = Robolectric.buildActivity(BluetoothListActivity.class).setup().get();
        list.onBackPressed();
        assertTrue(list.isFinishing());
        Intent hide = new Intent(trend, BluetoothListActivity.class).putExtra("HIDE_BACK_BUTTON", true);
        list = Robolectric.buildActivity(BluetoothListActivity.class, hide).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.backButtonImageButton).getVisibility());
    }

    @Test
    public void asksForPermissionsWithCode200AndToastsOnlyARefusal() {
        // Setting up the screen already made the permission request, so its code and list can be
        // read back here.
        assertEquals(200, shadowOf(trend).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(trend).getLastRequestedPermission().requestedPermissions;
        // Only one grant result is passed; when granted, no toast may appear.
        trend.onRequestPermissionsResult(200, asked, new int[] { PackageManager.PERMISSION_GRANTED });
        assertNull(ShadowToast.getLatestToast());
        trend.onRequestPermissionsResult(200, asked, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(trend.getString(R.string.please_grant_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void waitDialogShowsItsMessageAndATapDismissesIt() {
        trend.showWaitAlertView("Connecting");
        // The dialog and its text change are checked only after idling, so anything the calls
        // posted to the main looper has run.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(R.id.waitMessageTextView);
        assertTrue(dialog.isShowing());
        assertEquals("Connecting", message.getText().toString());
        trend.setAlertMessage("Reading");
        idle();
        assertEquals("Reading", message.getText().toString());
        // Tapping the dialog's own view dismisses it, with no button needed.
        dialog.findViewById(R.id.waitView).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aTouchHidesTheKeyboard() {
        View back = trend.findViewById(R.id.backButtonImageButton);
        // Global.hideKeyboard does nothing without a focused view, so a view is given focus before
        // the keyboard is shown.
        shadowOf(trend).setCurrentFocus(back);
        InputMethodManager keyboard = trend.getSystemService(InputMethodManager.class);
        keyboard.showSoftInput(back, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // A single ACTION_DOWN at the origin is enough to hide the keyboard.
        trend.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void goingHomeClosesEveryScreenButHomeOnResume() {
        ActivityController<BluetoothListActivity> list = Robolectric.buildActivity(BluetoothListActivity.class).setup();
        assertFalse(list.get().isFinishing());
        // goHome is static and outlives the test, so the finally block sets it back for the tests
        // that follow.
        Global.goHome = true;
        try {
            list.pause().resume();
            assertTrue(list.get().isFinishing());
            // The home screen answers true to amIhome, so it stays open while goHome is set.
            ActivityController<TrendActivity> home = Robolectric.buildActivity(TrendActivity.class).setup();
            home.pause().resume();
            assertFalse(home.get().isFinishing());
        } finally {
            Global.goHome = false;
        }
    }

    @Test
    public void listViewItemColorComesAfter200ms() {
        View row = new View(trend);
        trend.listViewItemColor(row, Color.RED);
        // The looper clock is paused, so at 199 ms the background is still unset and one more
        // millisecond makes 200 ms, when the colour appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertNull(row.getBackground());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Color.RED, ((ColorDrawable) row.getBackground()).getColor());
    }
}
