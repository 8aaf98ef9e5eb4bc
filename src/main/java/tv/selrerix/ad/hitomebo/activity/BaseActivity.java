/*
 * Base screen for the app's activities. finish() goes through timerfinish, so a finish() call
 * closes the screen with no transition animation. bootPush reads the push flag from the launching
 * intent. startDialog and closeDialog show and hide a non-cancelable progress dialog held in the
 * dialog field.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.Timer;

import tv.selrerix.ad.hitomebo.view.HitomeboStartProgressDialog;

public class BaseActivity extends Activity {
    protected HitomeboStartProgressDialog dialog;
    protected Handler handler = new Handler();
    Timer finish_timer = null;


    @Override
    public void finish() {
        timerfinish();
    }

    /**
     * Passing 0, 0 to overridePendingTransition right after super.finish() replaces both close
     * animations with none.
     */
    public void timerfinish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returns false when the launching intent has no "push" extra.
     */
    protected boolean bootPush() {
        Intent intent = getIntent();
        if (intent.hasExtra("push")) {
            return intent.getBooleanExtra("push", false);
        }
        return false;
    }

    /**
     * Each call makes a new dialog and overwrites the field, so closeDialog reaches only the
     * newest one.
     */
    protected void startDialog() {
        dialog = new HitomeboStartProgressDialog(getContext());
        dialog.setCancelable(false);
        dialog.show();
    }

    //ダイアログを閉じる
    protected void closeDialog() {
        // Any exception from dismiss is printed and swallowed.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

}
