/*
 * Robolectric tests that drive the hub activity's Followers section through refresh, search,
 * whitelist long-press, connectivity loss, session expiry and leaving mid-sync, then check the
 * views, the stored data and the requests the local server received. Each test starts from a reset
 * app state, with a fresh StandIn server and USER logged in. Tear-down destroys the hub, closes
 * the server and resets again, in that order, so no section or static InstaConstants flag carries
 * into the next test. The static helpers keep the single open hub controller in a static field and
 * are shared with MutualsTest, so at most one hub is open at a time. Tests wait by polling with
 * waitFor on the fetch flags and view states rather than sleeping.
 */
package com.caldanor.fragmentsnew;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.clickDrawerItem;
import static standin.StandIn.clickMenu;
import static standin.StandIn.dao;
import static standin.StandIn.resetAppState;
import static standin.StandIn.setOnline;
import static standin.StandIn.storeSync;
import static standin.StandIn.waitFor;
import static standin.StandIn.waitForDialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldanor.instalogin.InstaFacebookLogin;
import com.caldanor.instaunfollower.DrawerActivityMain;
import com.caldanor.utils.InstaConstants;
import com.caldanor.utils.NetworkChangeReceiver;

import get.instagram.followers.unfollowers.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandIn;

/**
 * The Followers section in the hub against the service stand-in. Test seed: USER 101 follows 102, 103,
 * 104, 106 and is followed by 102, 103, 105, 107, two users a page.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowersTest {
    StandIn api;
    Context ctx;

    @Before
    public void setUp() throws Exception {
        // Resetting first clears anything a previous failed test left behind, before the new login
        // is stored.
        resetAppState();
        ctx = RuntimeEnvironment.getApplication();
        api = StandIn.start();
        // The login is stored in the application context, so every hub opened later in the test
        // starts as USER.
        api.loginAs(ctx, StandIn.USER);
    }

    @After
    public void tearDown() throws Exception {
        // The hub goes first so its section is torn down before the server it talks to stops; the
        // reset runs last and clears what the test stored.
        closeHub();
        api.close();
        resetAppState();
    }

    // ---- helpers, also used by MutualsTest ----

    private static ActivityController<DrawerActivityMain> hubController;

    /** Destroys the hub, so that its section's receiver leaves the (process-wide) LocalBroadcastManager. */
    static void closeHub() {
        // Lifecycle calls run in the order Android requires; the null check lets tear-down run
        // when a test failed before opening a hub.
        if (hubController != null) hubController.pause().stop().destroy();
        // Clearing the field makes a second call a no-op.
        hubController = null;
    }

    /** The hub (logged in as USER) showing the section whose drawer item is named name. */
    static DrawerActivityMain openSection(int name, Class<?> section) {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // closeHub can later destroy it.
        hubController = Robolectric.buildActivity(DrawerActivityMain.class).setup();
        DrawerActivityMain hub = hubController.get();
        // the first section is shown at start; its menu must exist before another one replaces it
        waitFor(() -> hub.getDrawerToolbar().getMenu().findItem(R.id.searchBar) != null);
        // When the wanted section is already the start section, clicking its drawer item is
        // skipped.
        if (section.isInstance(hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame))) return hub;
        clickDrawerItem(hub, name);
        // The fragment swap is not immediate, so this polls until contentFrame holds the wanted
        // section.
        waitFor(() -> section.isInstance(hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame)));
        return hub;
    }

    static void search(DrawerActivityMain hub, String text) {
        SearchView sv = (SearchView) hub.getDrawerToolbar().getMenu().findItem(R.id.searchBar).getActionView();
        // Passing false changes the query without submitting it, so only the text-change filtering
        // runs.
        sv.setQuery(text, false);
        // Idling the main looper runs the posted filter work, so the adapter is already filtered
        // when this returns.
        shadowOf(getMainLooper()).idle();
    }

    /** The first list row (on screen) long-pressed, as the list's own long-click does. */
    static void longPressFirstRow(ListView list) {
        // Calls the listener directly with position 0 and id 0, so it needs at least one laid-out
        // row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
    }

    /**
     * Leaves the section for the other one while a refresh's info request runs, then while its first
     * following page loads: each time the fetch ends (the shared flag is cleared).
     */
    static void leaveMidSync(int name, Class<?> section, int otherName, Class<?> other) throws Exception {
        // A one-element array lets the server lambda see the held path change from the info
        // request to the following page on the second pass.
        String[] held = {"/info/"};
        // With no permits, every matching request blocks its server thread until the test releases
        // the gate.
        Semaphore gate = new Semaphore(0);
        // Counts the requests that have reached the gate; the count grows across passes, so pass n
        // waits for n.
        AtomicInteger waiting = new AtomicInteger();
        HttpServer slow = StandIn.answering(path -> {
            if (path.contains(held[0])) {
                waiting.incrementAndGet();
                gate.acquireUninterruptibly();
            }
            // Info paths answer counts of 1; every other path answers a page holding only user
            // 102.
            return path.contains("/info/") ? "{\"user\":{\"follower_count\":1,\"following_count\":1},\"status\":\"ok\"}"
                    : "{\"users\":[{\"pk\":\"102\",\"username\":\"user102\",\"full_name\":\"\",\"profile_pic_url\":\"\"}],\"big_list\":false,\"status\":\"ok\"}";
        });
        try {
            DrawerActivityMain hub = openSection(name, section);
            // left while the info request runs, then while the first following page loads
            for (int step = 1; step <= 2; step++) {
                clickMenu(hub, R.id.refreshData);
                int asked = step;
                // asked copies step because a lambda can capture only an effectively final
                // variable.
                waitFor(() -> waiting.get() == asked);
                clickDrawerItem(hub, otherName);
                waitFor(() -> other.isInstance(hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame)));
                // The gate opens only after the other section is on screen, so the held answer
                // arrives after the section has been left.
                gate.release();
                // The test passes only if the fetch still ends and clears the shared flag with its
                // section gone.
                waitFor(() -> !InstaConstants.isFetchingInProgress);
                // From the second pass on, the info request goes through and the following page is
                // held instead.
                held[0] = "/following/";
                clickDrawerItem(hub, name);
                waitFor(() -> section.isInstance(hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame)));
            }
        } finally {
            // Extra permits free any request still blocked, even when a wait failed, so no server
            // thread stays stuck.
            gate.release(10);
            slow.stop(0);
        }
    }

    // ---- tests ----

    @Test
    public void refreshSyncsAllPagesAndShowsFollowers() throws Exception {
        DrawerActivityMain hub = openSection(R.string.followers_section, Followers.class);
        ListView list = hub.findViewById(R.id.ifollowList);
        View ring = hub.findViewById(R.id.line_progress);
        TextView counter = hub.findViewById(R.id.counterView);
        clickMenu(hub, R.id.refreshData);
        // The ring can show and hide between polls, so each poll ORs its visibility into this
        // array, which the lambda can update.
        boolean[] ringShown = {false};
        waitFor(() -> {
            ringShown[0] |= ring.getVisibility() == View.VISIBLE;
            return !InstaConstants.isFetchingInProgress && list.getVisibility() == View.VISIBLE && list.getAdapter() != null;
        });
        assertTrue(ringShown[0]);
        // Four followers (102, 103, 105, 107) were fetched.
        assertEquals("Fetching Followers : 4", counter.getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(" (4)", hub.getDrawerToolbar().getSubtitle().toString());
        // The refresh also stores the four followings: 102, 103, 104 and 106.
        assertEquals(4, dao(ctx).getAllFollowingsNetwork(StandIn.USER).size());
        // A successful sync sets the per-user LASY_SYNC flag; the connection-lost test expects it
        // false.
        assertTrue(ctx.getSharedPreferences("LASY_SYNC", 0).getBoolean(StandIn.USER, false));
        // With two users a page, a request with max_id=2 shows that paging went past the first
        // page.
        assertTrue(api.server.requests().stream().anyMatch(r -> r.startsWith("GET /api/v1/friendships/101/followers/?max_id=2&")));
    }

    @Test
    public void searchFiltersByUsernameAndRowOpensProfile() throws Exception {
        // Only stored data is seeded: no followings and three followers, so no refresh is needed.
        storeSync(ctx, new String[]{}, new String[]{"102", "103", "123"}, 60000);
        DrawerActivityMain hub = openSection(R.string.followers_section, Followers.class);
        ListView list = hub.findViewById(R.id.ifollowList);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals(" (3)", hub.getDrawerToolbar().getSubtitle().toString());

        // "USER10" matches user102 and user103 but not user123, so the match ignores case.
        search(hub, "USER10");
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 after filtering is user103, whose profile link the click opens.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals("http://instagram.com/_u/user103", open.getDataString());
        assertEquals("com.instagram.android", open.getPackage());
    }

    @Test
    public void longPressWhitelistsAndAgainRemoves() throws Exception {
        storeSync(ctx, new String[]{}, new String[]{"102"}, 60000);
        DrawerActivityMain hub = openSection(R.string.followers_section, Followers.class);
        ListView list = hub.findViewById(R.id.ifollowList);
        waitFor(() -> list.getChildCount() == 1);
        View star = list.getChildAt(0).findViewById(R.id.favouriteBtn);
        // The star stays hidden until the row is whitelisted.
        assertEquals(View.INVISIBLE, star.getVisibility());

        longPressFirstRow(list);
        waitFor(() -> star.getVisibility() == View.VISIBLE);
        assertTrue(dao(ctx).isUserInWhitelistGroup(StandIn.USER, "102"));

        longPressFirstRow(list);
        waitFor(() -> star.getVisibility() == View.INVISIBLE);
        assertFalse(dao(ctx).isUserInWhitelistGroup(StandIn.USER, "102"));
    }

    @Test
    public void noConnectivityBeforeAPageShowsRetry() throws Exception {
        DrawerActivityMain hub = openSection(R.string.followers_section, Followers.class);
        clickMenu(hub, R.id.refreshData);
        // The connection drops right after the refresh starts, before any page has loaded.
        setOnline(false);
        View retry = hub.findViewById(R.id.retryContainer);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertFalse(InstaConstants.isFetchingInProgress);
        assertEquals(hub.getString(R.string.retry_again_label), ((TextView) hub.findViewById(R.id.errorType)).getText().toString());
        // The last-synced label reports the failure as well as the retry panel.
        assertTrue(((TextView) hub.findViewById(R.id.lastSynced)).getText().toString().startsWith("Last sync failed"));
    }

    @Test
    public void connectionLostMidSyncShowsRetry() throws Exception {
        DrawerActivityMain hub = openSection(R.string.followers_section, Followers.class);
        clickMenu(hub, R.id.refreshData);
        // The flag is already set when the menu click returns.
        assertTrue(InstaConstants.isFetchingInProgress);
        setOnline(false);
        // sendBroadcastSync delivers on this thread, so the assertions below see the section's
        // reaction without waiting.
        LocalBroadcastManager.getInstance(hub).sendBroadcastSync(new Intent(NetworkChangeReceiver.CONNECTION_INTERNET));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.retryContainer).getVisibility());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.ifollowList).getVisibility());
        assertFalse(InstaConstants.isFetchingInProgress);
        // The default is true, so this passes only if the failed sync stored false.
        assertFalse(ctx.getSharedPreferences("LASY_SYNC", 0).getBoolean(StandIn.USER, true));
    }

    @Test
    public void logoutReasonLogsOutThroughTheHub() throws Exception {
        // The expired session makes the refresh fail with login_required, whose dialog is asserted
        // below.
        api.server.expireSession(StandIn.USER);
        DrawerActivityMain hub = openSection(R.string.followers_section, Followers.class);
        clickMenu(hub, R.id.refreshData);
        MaterialDialog dialog = waitForDialog();
        assertEquals("login_required", dialog.getTitleView().getText().toString());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.retryContainer).getVisibility());
        assertFalse(InstaConstants.isFetchingInProgress);
        // The positive action logs out: it starts the login activity, finishes the hub and clears
        // CURRENT_USER.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(InstaFacebookLogin.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
        assertEquals(null, ctx.getSharedPreferences("CURRENT_USER_INFO", 0).getString("CURRENT_USER", null));
    }

    @Test
    public void pageWithoutItsFieldsEndsTheSyncWithRetry() throws Exception {
        // The shared scenario gets a way to open this section and a way to reach the hub's toolbar
        // menu.
        StandIn.pagesWithoutTheirFieldsEndTheSync(() -> openSection(R.string.followers_section, Followers.class),
                hub -> ((DrawerActivityMain) hub).getDrawerToolbar().getMenu());
    }

    @Test
    public void leavingMidSyncEndsTheFetch() throws Exception {
        // Followers is left for Mutuals and then reopened, in each of the two passes.
        leaveMidSync(R.string.followers_section, Followers.class, R.string.mutual_label, Mutuals.class);
    }
}
