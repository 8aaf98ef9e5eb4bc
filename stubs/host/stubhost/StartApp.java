// The README's start: runs the app under Robolectric, its host, against the API server stand-in.
// It launches MainActivity as Android would and follows each Activity the app starts; on the
// registration page it does what the page's browser would. For each screen it prints the
// Activity's name and the texts shown, and writes a PNG of it under target/screens/.
package stubhost;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import tv.selrerix.ad.hitomebo.MainActivity;
import tv.selrerix.ad.hitomebo.activity.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.setUp();
        double latitude = Double.parseDouble(System.getProperty("start.lat", "35.6812"));
        double longitude = Double.parseDouble(System.getProperty("start.lon", "139.7671"));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Host.start(MainActivity.class, launcher);
        int screen = 1;
        show(activity, screen);
        while (true) {
            Intent next = Host.waitFor(Host::nextStarted, 5000);
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = Host.launch(next);
            if (activity instanceof WebViewActivity && next.getIntExtra("mode", -1) == WebViewActivity.MODE_NEW_ACCOUNT) {
                show(activity, ++screen);
                Host.register(activity, System.getProperty("start.nickname", "はなこ"), 2);
                continue;
            }
            Host.giveFix(latitude, longitude);
            Host.settle();
            show(activity, ++screen);
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        Host.settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : Host.texts(root)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        File png = new File("target/screens/" + String.format("%02d", screen) + "-" + activity.getClass().getSimpleName() + ".png");
        Host.screenshot(root, png);
        System.out.println("   -> " + png);
    }
}
