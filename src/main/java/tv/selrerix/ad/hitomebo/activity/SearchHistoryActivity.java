/*
 * Plain Activity whose creation does only the platform's default setup and sets no layout.
 */
package tv.selrerix.ad.hitomebo.activity;

import android.app.Activity;
import android.os.Bundle;

public class SearchHistoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
