/*
 * Shows a dialog in the custom progress style whose one button opens the current user's profile,
 * passing the id from def.getUserId and true, and then dismisses the dialog.
 */
package tv.selrerix.ad.hitomebo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import timber.log.Timber;

import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.lib.StartActivity;

public class DialogAlertClothes extends Dialog {

    /**
     * The context given here is captured by the click handler and used to start the profile
     * screen.
     */
    public DialogAlertClothes(final Context context) {
        super(context, R.style.Theme_CustomProgressDialog);

        setContentView(R.layout.progress_dialog_clothes);

        findViewById(R.id.clotes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.d("\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d");
                StartActivity.Profile(context, def.getUserId(context), true);
                dismiss();
            }
        });
    }
}
