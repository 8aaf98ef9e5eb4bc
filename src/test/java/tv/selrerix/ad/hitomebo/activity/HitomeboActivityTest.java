/*
 * Drives HitomeboActivity end to end under Robolectric against the ApiServer that Host.setUp
 * returns. The tests cover the world map, the Here search, location updates across pause and
 * resume, reloading after a failed load, the own list, the notice ticker and help panel, the
 * location permission request and the tab bar. Each test first signs a user up through Host, which
 * hands back the world screen, and most then give it a location with Host.giveFix before anything
 * loads. Assertions read either the views and map markers the activity shows or the raw request
 * strings the server logged, so a test checks what was asked as well as what was drawn.
 */
package tv.selrerix.ad.hitomebo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubhost.Host;
import stubserver.ApiServer;
import tv.selrerix.ad.hitomebo.R;
import tv.selrerix.ad.hitomebo.def;
import tv.selrerix.ad.hitomebo.fragment.MapsFragment;
import tv.selrerix.ad.hitomebo.lib.HitomeboPreference;
import tv.selrerix.ad.hitomebo.model.Hitomebo;
import tv.selrerix.ad.hitomebo.view.HitomeboHistoryView;

@RunWith(RobolectricTestRunner.class)
public class HitomeboActivityTest {
    /**
     * Most tests use this fix, and the world list around it is asserted to hold exactly one post
     * within the search radius.
     */
    private static final double LAT = 35.6812;
    private static final double LON = 139.7671;
    /**
     * A fresh server comes from setUp for each test; tests read its request log and set its down
     * flag to make calls fail.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.setUp();
    }

    /**
     * Returns the first MapsFragment among the activity's fragments, and fails the test with an
     * AssertionError instead of returning null when no map is attached.
     */
    private static MapsFragment map(HitomeboActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MapsFragment) {
                return (MapsFragment) fragment;
            }
        }
        throw new AssertionError("no map");
    }

    /**
     * Collects the posts behind the map markers, skipping markers whose tag is not a Hitomebo,
     * including untagged ones, so an empty result means no post marker has been placed yet.
     */
    private static List<Hitomebo> shownPosts(HitomeboActivity activity) {
        List<Hitomebo> posts = new ArrayList<>();
        for (Marker marker : map(activity).mMap.getMarkers()) {
            if (marker.getTag() instanceof Hitomebo) {
                posts.add((Hitomebo) marker.getTag());
            }
        }
        return posts;
    }

    @Test
    public void worldMapShowsPostsNearTheFixAndOpensOne() throws Exception {
        HitomeboActivity world = Host.signUp("はなこ", 2);
        Host.giveFix(LAT, LON);
        // The lambda yields null while no post marker exists, so waitFor keeps polling until the
        // list from the first fix has been drawn, then returns that list.
        List<Hitomebo> posts = Host.waitFor(() -> shownPosts(world).isEmpty() ? null : shownPosts(world));
        // Only the post within the radius: Shinjuku and Osaka are outside it.
        assertEquals(1, posts.size());
        assertEquals("丸の内の朝", posts.get(0).hitomebo_subject);
        // The first list request must ask for page "1"; it is matched on its JSON text as the
        // server logged it.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("hitomebo_list") && r.contains("\"starting\":\"1\"")));

        // Tapping the marker opens its info window; tapping that opens the episode.
        Marker marker = map(world).mMap.getMarkers().stream().filter(m -> m.getTag() instanceof Hitomebo).findFirst().get();
        map(world).mMap.clickMarker(marker);
        Host.idle();
        // The info window exists only after the marker click has been processed, which is why the
        // test idles between the two taps.
        map(world).mMap.getInfoWindowView().performClick();
        Host.idle();
        // The episode opens as a view inside this same activity, so it is looked up in world
        // rather than in a new screen.
        assertEquals(View.VISIBLE, world.findViewById(R.id.episode_view).getVisibility());
        assertEquals("丸の内の朝", ((TextView) world.findViewById(R.id.episode_view).findViewById(R.id.episode_title)).getText().toString());
    }

    @Test
    public void hereSearchesAroundTheUserOnTheFirstTap() throws Exception {
        HitomeboActivity world = Host.signUp("はなこ", 2);
        Host.giveFix(LAT, LON);
        Host.waitFor(() -> !shownPosts(world).isEmpty());
        // Moves the camera away from the fix, to latitude 35.6896, so that the Here request can be
        // told apart from a search around the camera centre.
        map(world).mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(35.6896, 139.7006), 15, 0, 0)));
        Host.settle();
        // Requests logged before the tap are skipped, so only the Here search can match.
        int before = server.requests().size();
        world.findViewById(R.id.here_button).performClick();
        String here = Host.waitFor(() -> server.requests().stream().skip(before).filter(r -> r.contains("hitomebo_list")).findFirst().orElse(null));
        // Here must search around the user's fix, latitude 35.6812, not around the moved camera,
        // and with radius 2000; the request string is the assertion message, so a failure shows
        // what was sent.
        assertTrue(here, here.contains("\"lat\":\"" + LAT + "\"") && here.contains("\"radius\":\"2000\""));
    }

    @Test
    public void hereBeforeAFixRunsOnceAndUpdatesResumeAfterAPause() throws Exception {
        HitomeboActivity world = Host.signUp("はなこ", 2);
        LocationManager locations = (LocationManager) world.getSystemService(Context.LOCATION_SERVICE);
        // Here is tapped before any fix has arrived.
        world.findViewById(R.id.here_button).performClick();
        // The manager that Here replaces stops, so one listener is left.
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // The first fix loads the world; the next, ten seconds on, runs the Here search.
        Host.giveFix(LAT, LON);
        Host.settle();
        Host.pass(10000);
        Host.giveFix(LAT, LON);
        Host.waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("hitomebo_list") && r.contains("\"radius\":\"2000\"")));
        Host.settle();
        // Counts the list requests once Here has run, so the next fix can be shown not to trigger
        // the search again.
        long lists = server.requests().stream().filter(r -> r.contains("hitomebo_list")).count();
        Host.pass(10000);
        Host.giveFix(LAT, LON);
        Host.settle();
        // A third fix ten seconds later adds no list request, so later fixes do not repeat the
        // Here search.
        assertEquals(lists, server.requests().stream().filter(r -> r.contains("hitomebo_list")).count());

        // Updates stop while paused and start again on resume.
        new Instrumentation().callActivityOnPause(world);
        new Instrumentation().callActivityOnResume(world);
        // The fix ten seconds after resume is applied: world.lat takes the new latitude exactly
        // (delta 0), which shows that resume started the updates again.
        Host.pass(10000);
        Host.giveFix(34.7, 135.5);
        assertEquals(34.7, world.lat, 0);
    }

    @Test
    public void aFailedLoadLetsReloadTryAgain() throws Exception {
        HitomeboActivity world = Host.signUp("はなこ", 2);
        Host.giveFix(LAT, LON);
        Host.waitFor(() -> !shownPosts(world).isEmpty());
        // With the server down, the left navigation tap starts a load that fails.
        server.down = true;
        world.findViewById(R.id.navi_left).performClick();
        Host.settle();
        server.down = false;
        int before = server.requests().size();
        // After recovery the same tap must send a fresh list request, which shows the failed
        // attempt does not block a retry.
        world.findViewById(R.id.navi_left).performClick();
        Host.waitFor(() -> server.requests().stream().skip(before).anyMatch(r -> r.contains("hitomebo_list")));
    }

    @Test
    public void ownListShowsOnlyOwnPostsWithCountsAndPages() throws Exception {
        HitomeboActivity world = Host.signUp("はなこ", 2);
        // This user's id is the author of all twelve posts, so every one of them belongs to the
        // own list.
        int me = def.getUserId(world);
        for (int i = 0; i < 12; i++) {
            // Twelve posts are added, stepped 0.01 degrees north with every other one flagged
            // true, so one page of ten cannot hold them all.
            server.addPost(me, 2, LAT + i * 0.01, LON, "メモ" + i, "本文" + i, i % 2 == 0);
        }
        // A second HitomeboActivity, started with type 1 and start "list", shows the own posts in
        // list_view.
        Intent intent = new Intent(world, HitomeboActivity.class).putExtra("type", 1).putExtra("start", "list");
        HitomeboActivity list = Host.start(HitomeboActivity.class, intent);
        ListView rows = list.findViewById(R.id.list_view);
        // The adapter count includes the footer, so a count above 10 means ten rows plus the
        // footer have arrived.
        Host.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 10);
        // One page of ten own posts, newest first, and a footer that loads the rest.
        assertEquals(10, rows.getAdapter().getCount() - rows.getFooterViewsCount());
        // Post 11 was added last, so with newest first メモ11 is at the top.
        assertEquals("メモ11", ((Hitomebo) rows.getAdapter().getItem(0)).hitomebo_subject);
        for (int i = 0; i < 10; i++) {
            assertEquals(me, ((Hitomebo) rows.getAdapter().getItem(i)).user_id);
        }
        // No cheers yet, so the label and the count 0 are joined by a newline.
        assertEquals(list.getString(R.string.cheers) + "\n0", ((TextView) list.findViewById(R.id.chees_count)).getText().toString());
        list.findViewById(R.id.chees_count_view).performClick();
        // Tapping the cheers area starts HitomeboActionActivity.
        assertEquals(HitomeboActionActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
        // A pull on the list page reloads it from the first page.
        server.addPost(me, 2, LAT, LON, "新しいメモ", "本文", true);
        Host.pull(list.findViewById(R.id.swipe_layout));
        // The post added after the first page must come first once the pull has reloaded.
        Host.waitFor(() -> ((Hitomebo) rows.getAdapter().getItem(0)).hitomebo_subject.equals("新しいメモ"));
    }

    @Test
    public void emptyOwnListShowsTheCodesAlert() throws Exception {
        HitomeboActivity world = Host.signUp("はなこ", 2);
        HitomeboPreference.setDataInt(world, HitomeboPreference.HELP_LIFE, 0);
        Intent intent = new Intent(world, HitomeboActivity.class).putExtra("type", 1);
        Host.start(HitomeboActivity.class, intent);
        // With no own posts, the latest AlertDialog shows the no_episode_alert text.
        AlertDialog alert = Host.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(world.getString(R.string.no_episode_alert), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void tickerShowsTheNewestNoticeAndHelpOpensOnce() throws Exception {
        HitomeboActivity world = Host.signUp("はなこ", 2);
        Host.giveFix(LAT, LON);
        View banner = world.findViewById(R.id.history_touch_view);
        // The notice banner becomes visible only after the first poll, so waitFor polls until it
        // does.
        Host.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("お知らせ", ((TextView) world.findViewById(R.id.history_view).findViewById(R.id.title)).getText().toString());
        // The next poll finds the same notice: it stays, not counted as closed.
        ((HitomeboHistoryView) world.findViewById(R.id.history_view)).getConnection();
        Host.settle();
        // The repeat poll leaves LAST_HISTORY_ID at 0; only the close tap below moves it to 9001.
        assertEquals(0, HitomeboPreference.getDataInt(world, HitomeboPreference.LAST_HISTORY_ID));
        world.findViewById(R.id.history_view).findViewById(R.id.close).performClick();
        assertEquals(9001, HitomeboPreference.getDataInt(world, HitomeboPreference.LAST_HISTORY_ID));

        // The first list of a new user opens the world help, filled from notice_help.
        Host.waitFor(() -> world.findViewById(R.id.help_view).getVisibility() == View.VISIBLE);
        Host.waitFor(() -> ((TextView) world.findViewById(R.id.help_title)).getText().toString().equals("ワールド"));
        // HELP_WORLD still reads 0 while the panel is open.
        assertEquals(0, HitomeboPreference.getDataInt(world, HitomeboPreference.HELP_WORLD));
        // Closed, the panel leaves its icon, which fades out 5 s later.
        world.findViewById(R.id.help_close_button).performClick();
        assertEquals(View.VISIBLE, world.findViewById(R.id.icon_help_image).getVisibility());
        Host.waitFor(() -> world.findViewById(R.id.icon_help_image).getVisibility() == View.GONE);
        // A new world screen for the same user, given a fix, keeps help_view GONE, so the world
        // help opens only once.
        HitomeboActivity again = Host.start(HitomeboActivity.class, new Intent().putExtra("type", 0));
        Host.giveFix(LAT, LON);
        Host.settle();
        assertEquals(View.GONE, again.findViewById(R.id.help_view).getVisibility());
    }

    @Test
    public void aMissingLocationPermissionIsAskedForWithRequestCodeOne() throws Exception {
        HitomeboActivity world = Host.signUp("はなこ", 2);
        // Location access is denied before a new world screen starts, so that screen's permission
        // check fails.
        shadowOf(world.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HitomeboActivity again = Host.start(HitomeboActivity.class, new Intent().putExtra("type", 0));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(again).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
    }

    @Test
    public void tabBarTakesEachTabToItsScreen() throws Exception {
        HitomeboActivity world = Host.signUp("はなこ", 2);
        // buttons and screens are parallel arrays: the tab at index i must start the activity at
        // the same index, which includes HitomeboActivity for its own tab.
        int[] buttons = {R.id.button_hitstory, R.id.button_switch, R.id.button_hitomebo, R.id.button_column};
        Class<?>[] screens = {HistoryActivity.class, SwitchActivity.class, HitomeboActivity.class, ColumnActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            world.findViewById(buttons[i]).performClick();
            // Each tap is checked against the next started intent before the following tap, so the
            // order of the arrays is the order of the taps.
            Intent next = Host.nextStarted();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
