/*
 * Base activity for the app's screens: it wires a title bar (title text, back button, export
 * button, progress bar) from fixed layout ids, shows a reusable wait dialog, and offers hooks that
 * subclasses override. onCreate stores this in context and activity, calls installReceiver and
 * then Global.requestPermisions; onDestroy calls uninstallReceiver. initTitleView needs the
 * subclass layout already set, because it looks the views up in it, and it runs only once. The
 * wait-dialog methods post their work to a main-looper Handler, so callers on any thread can use
 * them.
 */
package tw.com.quametia.irthermometer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class CommonActivity extends Activity {
    protected TextView titleTextView;
    protected ImageButton backButtonImageButton;
    protected ImageButton exportButtonImageButton;
    protected ProgressBar titleProgressBar;
    protected View titleView;
    private ImageView actionBarImageView;

    /**
     * Both hold this activity once onCreate has run; the anonymous listeners and runnables below
     * use them.
     */
    protected Context context = null;
    protected Activity activity = null;

    /**
     * Created on first use and then reused, with its message replaced, for every later wait
     * dialog.
     */
    private Dialog alertDialog;
    private String pageName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        installReceiver();
        Global.requestPermisions(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            // Only the first result is checked; a missing, empty or denied result shows a toast
            // and nothing else happens.
            if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.please_grant_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        initTitleView();
        // amIhome returns false unless overridden, so any screen other than the home one closes on
        // resume while Global.isGoHome() is true.
        if(!amIhome() && Global.isGoHome()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uninstallReceiver();
    }

    @Override
    public void onBackPressed() {
        // When the title back button is visible, the same hook as tapping it runs before the
        // platform's own back handling; when it is hidden, only the platform handling runs.
        if(backButtonImageButton != null && backButtonImageButton.getVisibility() == View.VISIBLE){
            backButtonOnClick(context);
        }
        super.onBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch while a view holds focus hides the soft keyboard, and the event is still
        // passed on as usual.
        if(this.getCurrentFocus()!=null) {
            Global.hideKeyboard(activity);
        }
        return super.dispatchTouchEvent(ev);
    }
    /**
     * Subclasses that act as the home screen return true so the go-home check in onResume leaves
     * them open.
     */
    protected boolean amIhome(){
        return false;
    }
    protected void showWaitAlertView() {
        this.showWaitAlertView("");
    }

    protected void showWaitAlertView(int msg) {
        this.showWaitAlertView( getString(msg));
    }

    protected void  showWaitAlertView(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // Built once with a transparent background and no title; tapping waitView
                // dismisses it.
                if (alertDialog == null) {
                    alertDialog  = new Dialog(activity);
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.setContentView(R.layout.dialog_wait_alert);
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.findViewById(R.id.waitView).setOnClickListener( new View.OnClickListener() {
                        public void onClick(View v) {
                            dismissWaitAlertView();
                        }
                    });
                }
                TextView txtMsg = alertDialog.findViewById(R.id.waitMessageTextView);
                txtMsg.setText(msg);
                try {
                    // A dialog already showing is dismissed and shown again with the new text;
                    // errors from show are printed, not thrown.
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    alertDialog.show();
                } catch (Exception e) {
                   e.printStackTrace();
                }
            }
        });
    }

    protected void dismissWaitAlertView () {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if(alertDialog!=null) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    protected void setAlertMessage(final String message) {
        // The outer check skips posting when no dialog has been created; the inner one repeats it
        // on the main thread when the runnable runs.
        if(alertDialog!=null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if(alertDialog!=null) {
                        TextView txtMsg = alertDialog.findViewById(R.id.waitMessageTextView);
                        txtMsg.setText(message);
                    }
                }
            });
        }
    }
    protected void initTitleView() {
        // Guards against repeat lookups, since both a subclass's onCreate and onResume call this.
        if(titleView!=null){
            return;
        }

        // A layout without these ids makes the lookups return null and the calls that follow fail;
        // the export button is looked up in the whole layout, not inside titleView.
        titleView = findViewById(R.id.titleView);
        titleTextView = titleView.findViewById(R.id.titleTextView);
        backButtonImageButton = titleView.findViewById(R.id.backButtonImageButton);
        backButtonImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButtonOnClick(context);
            }
        });
        exportButtonImageButton = findViewById(R.id.exportButtonImageButton);
        exportButtonImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportButtonOnClick(context);
            }
        });
        titleProgressBar = titleView.findViewById(R.id.titleProgressBar);
    }
    /**
     * titleProgressBar is dereferenced directly, so this needs initTitleView to have run first;
     * the indeterminate spinner is tinted green with a MULTIPLY filter.
     */
    protected void setTitleProgressBarVisible (boolean isShow) {
        titleProgressBar.setVisibility( isShow  ? View.VISIBLE : View.GONE);
        titleProgressBar.getProgressDrawable();
        Drawable progressDrawable = titleProgressBar.getIndeterminateDrawable();
        if( progressDrawable != null ){
            titleProgressBar.setIndeterminate(true);
            titleProgressBar.getIndeterminateDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
        }
    }


    protected void setTitle(String title){
        titleTextView.setText(title);
    }
    public void setTitle(int titlId){
        titleTextView.setText(getString(titlId));
    }

    public void showLogoImage(boolean isShow){
        if(actionBarImageView != null) {
            actionBarImageView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The null check makes this do nothing if the title view hasn't been set up yet.
     */
    public void enableBackBotton(boolean isShow){
        if(backButtonImageButton != null) {
            backButtonImageButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
    public void enableExportBotton(boolean isShow){
        if(exportButtonImageButton != null) {
            exportButtonImageButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The background color is applied 200 ms later through Global.handlerPostDelay.
     */
    public void listViewItemColor(final View view, final int color) {
        Global.handlerPostDelay(new Runnable() {
            @Override
            public void run() {
                view.setBackgroundColor(color);
            }
        }, 200);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added shows an empty menu.
        return true;
    }

    /**
     * Default back action closes this screen; subclasses override it and exportButtonOnClick to
     * add behavior.
     */
    protected void backButtonOnClick( Context context) {
        this.finish();
    }
    protected void exportButtonOnClick( Context context) {
    }


    /**
     * Empty hooks; onCreate and onDestroy call them so subclasses can register and unregister
     * their receivers.
     */
    protected void installReceiver(){
    }
    protected void uninstallReceiver(){
    }

}
