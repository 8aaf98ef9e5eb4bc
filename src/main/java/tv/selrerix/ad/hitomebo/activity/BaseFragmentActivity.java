/*
 * Gives a FragmentActivity the same animation-free finish, progress-dialog helpers and
 * self-returning getters as BaseActivity, without its push check or Handler.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.Timer;

import tv.selrerix.ad.hitomebo.view.HitomeboStartProgressDialog;

public class BaseFragmentActivity extends FragmentActivity {

    protected HitomeboStartProgressDialog dialog;
    Timer finish_timer = null;

    @Override
    public void finish() {
        timerfinish();
    }


    /**
     * Same as the Activity base: super.finish() followed by zero enter and exit animations.
     */
    public void timerfinish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    /**
     * A repeated call replaces the field, leaving an earlier dialog unreachable by closeDialog.
     */
    protected void startDialog() {
        dialog = new HitomeboStartProgressDialog(this);
        dialog.setCancelable(false);
        dialog.show();
    }

    //ダイアログを閉じる
    protected void closeDialog() {
        // Exceptions from dismiss are printed and swallowed.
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
