/*
 * Screen that runs the base class's setup and then only logs the "id" and "type" string extras of
 * the intent that opened it.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.os.Bundle;

import timber.log.Timber;

public class PushBackgroundActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);


        Timber.d("====id:"+getIntent().getStringExtra("id")+"/type:"+getIntent().getStringExtra("type"));
    }

}
