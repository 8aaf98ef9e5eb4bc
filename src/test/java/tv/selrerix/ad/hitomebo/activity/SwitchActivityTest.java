/*
 * Tests SwitchActivity and the screens it leads to: the switch pages, getting a photo by picking
 * or shooting it, cropping it in CameraCatActivity, and writing the episode in
 * HitomeboEpisodeSendActivity, whose outcome lands in HitomeboActivity. setUp signs a user up,
 * opens the switch screen and gives it a fix, so each test begins with a located switch screen.
 * Screens started along the way are picked up with Host.follow, and Host.returnResult hands an
 * activity's result back to the screen that started it. Native graphics mode is on so that saved
 * photos decode to their real pixel sizes.
 */
package tv.selrerix.ad.hitomebo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import stubhost.Host;
import stubhost.HostMediaStore;
import stubserver.ApiServer;
import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.fragment.SwitchFragment;
import tv.selrerix.ad.hitomebo.lib.HitomeboPreference;
import tv.selrerix.ad.hitomebo.model.Hitomebo;

/** The switch, the photo (shoot or pick, then crop) and writing an episode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SwitchActivityTest {
    private static final double LAT = 35.6812;
    private static final double LON = 139.7671;
    private ApiServer server;
    /**
     * The switch screen opened in setUp; page searches its fragments.
     */
    private SwitchActivity switchActivity;

    @Before
    public void setUp() throws Exception {
        server = Host.setUp();
        Host.signUp("はなこ", 2);
        switchActivity = Host.start(SwitchActivity.class, null);
        Host.giveFix(LAT, LON);
    }

    /**
     * Returns the view of the SwitchFragment whose "mode" argument equals mode, and fails with an
     * AssertionError if no such page is attached.
     */
    private View page(int mode) {
        for (Fragment fragment : switchActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SwitchFragment && fragment.getArguments().getInt("mode") == mode) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + mode);
    }

    /**
     * Clicks an item of the latest alert dialog by its label, then idles so the screen it starts
     * is recorded before the caller follows it.
     */
    private static void choose(String item) {
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(Arrays.asList(shadowOf(menu).getItems()).indexOf(item));
        Host.idle();
    }

    private HitomeboEpisodeSendActivity writeScreen() throws Exception {
        return Host.follow(HitomeboEpisodeSendActivity.class);
    }

    @Test
    public void theHitomeboreSwitchMatchesAndOpensTheWriteScreen() throws Exception {
        // User 12 posts with type 1 about 111 m north of the fix (0.001 degrees of latitude),
        // which gives the switch a nearby post to match.
        server.addPost(12, 1, LAT + 0.001, LON, "", "", true);
        ((ViewPager) switchActivity.findViewById(R.id.switch_pager)).setCurrentItem(1);
        Host.idle();
        // Showing page 1 stores its index in LAST_SWITCH2.
        assertEquals(1, HitomeboPreference.getDataInt(switchActivity, HitomeboPreference.LAST_SWITCH2));

        page(1).findViewById(R.id.switch_button).performClick();
        HitomeboEpisodeSendActivity send = writeScreen();
        // The switch creates the post before the write screen opens and passes it in the
        // "hitomebo" extra.
        Hitomebo made = (Hitomebo) send.getIntent().getSerializableExtra("hitomebo");
        assertEquals(1, made.getSwitchType());
        assertEquals(1, made.match_id);
        // The created post is already on the server and is found in the user's own list by its id.
        assertTrue(Host.actAs(def.getUserId(send), "hitomebo_list?user_id=" + def.getUserId(send)).contains("\"hitomebo_id\":" + made.hitomebo_id));
        // Once the match result comes in, the write screen shows send_match_love.
        Host.waitFor(() -> ((TextView) send.findViewById(R.id.hantei_text)).getText().toString().equals(send.getString(R.string.send_match_love)));
    }

    @Test
    public void aPickedPhotoIsCroppedSquareAndSaved() throws Exception {
        HostMediaStore media = HostMediaStore.install();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // old.jpg is 640x480 with no location, and new.jpg is 1600x1200 tagged with the fix.
        media.add(Host.photo(new File(dcim, "old.jpg"), 640, 480, null, null).getPath());
        media.add(Host.photo(new File(dcim, "new.jpg"), 1600, 1200, LAT, LON).getPath());

        page(0).findViewById(R.id.camera_button).performClick();
        choose("写真を選ぶ");
        CamerarollActivity roll = Host.follow(CamerarollActivity.class);
        GridView grid = roll.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // Item 0 is the tagged 1600x1200 photo: only that photo has a location, and the place
        // lookup below finds one.
        shadowOf(grid).performItemClick(0);
        Host.returnResult(roll, switchActivity);

        CameraCatActivity cat = Host.follow(CameraCatActivity.class);
        Host.waitFor(() -> ((TextView) cat.findViewById(R.id.text_place)).getText().toString().equals("丸の内"));
        cat.findViewById(R.id.footer_ok).performClick();
        // def.FILE_THUM holds the square crop, 600 by 600.
        Bitmap square = BitmapFactory.decodeFile(cat.getFileStreamPath(def.FILE_THUM).getPath());
        assertEquals(600, square.getWidth());
        assertEquals(600, square.getHeight());
        Bitmap original = BitmapFactory.decodeFile(cat.getFileStreamPath(def.FILE_ORIGINAL).getPath());
        // The original is scaled so its longer side is 1280; 1600x1200 times 0.8 gives 1280x960.
        assertEquals(1280, Math.max(original.getWidth(), original.getHeight()));
        Intent result = shadowOf(cat).getResultIntent();
        assertEquals(LAT, result.getDoubleExtra("lat", 0), 0.0001);
        assertEquals("丸の内", result.getStringExtra("area_nickname"));
        // The result carries the photo's location, its place name and boot_mode 1 back to the
        // switch screen.
        assertEquals(1, result.getIntExtra("boot_mode", -1));
    }

    @Test
    public void aPhotoWithoutAPlaceShowsTheNowhereAlert() throws Exception {
        HostMediaStore media = HostMediaStore.install();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The only photo in the store has no location.
        media.add(Host.photo(new File(dcim, "nowhere.jpg"), 640, 480, null, null).getPath());
        page(0).findViewById(R.id.camera_button).performClick();
        choose("写真を選ぶ");
        CamerarollActivity roll = Host.follow(CamerarollActivity.class);
        shadowOf((GridView) roll.findViewById(R.id.grid)).performItemClick(0);
        Host.returnResult(roll, switchActivity);
        CameraCatActivity cat = Host.follow(CameraCatActivity.class);
        // 800 ms pass before the alert is read.
        Host.pass(800);
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) shadowOf(alert).getView().findViewById(R.id.text)).getText().toString().contains("Nowhere"));
        // The place label falls back to the no_where string.
        assertEquals(cat.getString(R.string.no_where), ((TextView) cat.findViewById(R.id.text_place)).getText().toString());
    }

    @Test
    public void aShotPhotoPostedShowsOnTheWorldListWithItsPicture() throws Exception {
        page(0).findViewById(R.id.camera_button).performClick();
        choose("撮影する");
        // Host.takePhoto supplies a photo shot at the fix.
        Host.takePhoto(switchActivity, LAT, LON);
        CameraCatActivity cat = Host.follow(CameraCatActivity.class);
        Host.waitFor(() -> ((TextView) cat.findViewById(R.id.text_place)).getText().toString().equals("丸の内"));
        cat.findViewById(R.id.footer_ok).performClick();
        // The crop's result goes back to the switch screen, which then opens the write screen.
        Host.returnResult(cat, switchActivity);

        HitomeboEpisodeSendActivity send = writeScreen();
        Host.waitFor(() -> ((TextView) send.findViewById(R.id.place)).getText().toString().equals("丸の内"));
        ((EditText) send.findViewById(R.id.episode_title)).setText("駅で");
        ((EditText) send.findViewById(R.id.episode_detail)).setText("写真つき");
        send.findViewById(R.id.send_button).performClick();

        // Sending leads to the world screen in mode 0.
        HitomeboActivity world = Host.follow(HitomeboActivity.class);
        assertEquals(0, world.mode);
        Host.giveFix(LAT, LON);
        ListView rows = world.findViewById(R.id.list_view);
        // Polls until the adapter holds a Hitomebo with the new subject; returning null keeps
        // waitFor polling.
        Hitomebo posted = Host.waitFor(() -> {
            if (rows.getAdapter() == null) {
                return null;
            }
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Object item = rows.getAdapter().getItem(i);
                if (item instanceof Hitomebo && "駅で".equals(((Hitomebo) item).hitomebo_subject)) {
                    return (Hitomebo) item;
                }
            }
            return null;
        });
        assertNotNull(posted.pictures);
        // The picture's original_url must answer with status 200 and a JPEG content type.
        HttpURLConnection picture = (HttpURLConnection) new URL(posted.pictures.original_url).openConnection();
        assertEquals(200, picture.getResponseCode());
        assertEquals("image/jpeg", picture.getContentType());
    }

    @Test
    public void aCroppedPhotoBackBeforeTheFirstFixIsSentOnceOneArrives() throws Exception {
        // A switch screen made anew, as after the system reclaimed it, has no fix yet. The
        // camera pauses it, and its updates start again on resume.
        SwitchActivity fresh = Host.start(SwitchActivity.class, null);
        new Instrumentation().callActivityOnPause(fresh);
        new Instrumentation().callActivityOnResume(fresh);
        // Result code -1 is Activity.RESULT_OK; camera_time writes its date part with colons.
        fresh.onActivityResult(8000, -1, new Intent().putExtra("camera_time", "2026:12:17 10:00:00"));
        // The write screen opens only after this fix arrives.
        Host.giveFix(LAT, LON);
        Hitomebo made = (Hitomebo) writeScreen().getIntent().getSerializableExtra("hitomebo");
        // The colon-separated date is rewritten with dashes, and a T is placed before the time.
        assertTrue(made.cameraData.time.startsWith("2026-12-17T10:00:00"));
    }

    @Test
    public void aFailedSecretAreaCheckStillFillsTheWriteScreen() throws Exception {
        page(0).findViewById(R.id.switch_button).performClick();
        // Polls the started intents until the write screen's intent appears, without launching it
        // yet.
        Intent next = Host.waitFor(() -> {
            Intent started = Host.nextStarted();
            return started != null && started.getComponent().getClassName().equals(HitomeboEpisodeSendActivity.class.getName()) ? started : null;
        });
        // The server goes down before the write screen starts, so that screen's requests fail.
        server.down = true;
        HitomeboEpisodeSendActivity send = Host.launch(next);
        // The time field is filled even though the server is down.
        Host.waitFor(() -> ((TextView) send.findViewById(R.id.time)).getText().length() > 0);
    }

    @Test
    public void aMemoShowsOnlyOnTheOwnList() throws Exception {
        page(0).findViewById(R.id.switch_button).performClick();
        HitomeboEpisodeSendActivity send = writeScreen();
        // The post made by the switch; its id is checked at the end of the test.
        Hitomebo made = (Hitomebo) send.getIntent().getSerializableExtra("hitomebo");
        Host.waitFor(() -> ((TextView) send.findViewById(R.id.time)).getText().length() > 0);
        ((EditText) send.findViewById(R.id.episode_detail)).setText("ないしょのメモ");
        // The memo button saves the text as a memo and leads to the own list in mode 1.
        send.findViewById(R.id.memo_button).performClick();

        HitomeboActivity own = Host.follow(HitomeboActivity.class);
        assertEquals(1, own.mode);
        assertTrue(Host.actAs(def.getUserId(own), "hitomebo_list?user_id=" + def.getUserId(own)).contains("ないしょのメモ"));
        // User 11, searching around the fix, does not see the memo.
        assertFalse(Host.actAs(11, "hitomebo_list?lat=" + LAT + "&lon=" + LON).contains("ないしょのメモ"));
        assertTrue(made.hitomebo_id > 0);
    }

    @Test
    public void sendingWithAChangedCommentScopeSharesTheEntry() throws Exception {
        page(0).findViewById(R.id.switch_button).performClick();
        HitomeboEpisodeSendActivity send = writeScreen();
        Host.waitFor(() -> ((TextView) send.findViewById(R.id.time)).getText().length() > 0);
        ((EditText) send.findViewById(R.id.episode_title)).setText("同性だけ");
        // Tapping meeting changes the comment scope before the entry is sent.
        send.findViewById(R.id.meeting).performClick();
        send.findViewById(R.id.send_button).performClick();
        Host.follow(HitomeboActivity.class);
        // User 11's search around the fix finds the entry.
        assertTrue(Host.actAs(11, "hitomebo_list?lat=" + LAT + "&lon=" + LON).contains("同性だけ"));
    }

    @Test
    public void closingAnEmptyDraftDeletesItButWrittenTextAsksFirst() throws Exception {
        page(0).findViewById(R.id.switch_button).performClick();
        HitomeboEpisodeSendActivity send = writeScreen();
        Hitomebo made = (Hitomebo) send.getIntent().getSerializableExtra("hitomebo");
        Host.waitFor(() -> ((TextView) send.findViewById(R.id.time)).getText().length() > 0);

        ((EditText) send.findViewById(R.id.episode_title)).setText("書きかけ");
        // With a title written, close first shows a question with the episode_send_cancel_detail
        // message.
        send.findViewById(R.id.close_button).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(send.getString(R.string.episode_send_cancel_detail), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // After the positive button the test goes on in the same write screen.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((EditText) send.findViewById(R.id.episode_title)).setText("");
        // With an empty title, close goes straight back to the switch screen.
        send.findViewById(R.id.close_button).performClick();
        assertEquals(SwitchActivity.class, Host.follow(SwitchActivity.class).getClass());
        // The id is matched together with the comma that follows it, so id 1 is not found inside
        // 12; the draft must be gone from the own list.
        assertFalse(Host.actAs(def.getUserId(send), "hitomebo_list?user_id=" + def.getUserId(send)).contains("\"hitomebo_id\":" + made.hitomebo_id + ","));
        // The latest dialog is still the first question, so closing the empty draft asked nothing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == ask);
    }
}
