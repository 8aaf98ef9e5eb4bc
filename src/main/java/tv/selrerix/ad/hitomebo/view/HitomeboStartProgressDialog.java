/*
 * Dialog styled with Theme_CustomProgressDialog that shows the progress_dialog_hitomebo_start
 * layout, with no other behavior.
 */
package tv.selrerix.ad.hitomebo.view;

import android.app.Dialog;
import android.content.Context;

import tv.selrerix.ad.hitomebo.R;

public class HitomeboStartProgressDialog extends Dialog
{

	public HitomeboStartProgressDialog(Context context)
	{
		super(context, R.style.Theme_CustomProgressDialog);

		setContentView(R.layout.progress_dialog_hitomebo_start);
	}

}
