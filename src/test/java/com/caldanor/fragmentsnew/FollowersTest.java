package com.caldanor.fragmentsnew;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldanor.database.FollowersTable;
import com.caldanor.database.FollowingsTable;
import com.caldanor.database.MyAppDatabaseClient;
import com.caldanor.database.MyDatabaseAccessObject;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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
        resetStatics();
        ctx = RuntimeEnvironment.getApplication();
        api = StandIn.start();
        api.loginAs(ctx, StandIn.USER);
    }

    @After
    public void tearDown() throws Exception {
        closeHub();
        api.close();
        resetStatics();
    }

    // ---- helpers, also used by MutualsTest ----

    static void resetStatics() throws Exception {
        Field f = MyAppDatabaseClient.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        if (f.get(null) != null) ((MyAppDatabaseClient) f.get(null)).getAppDatabase().close();
        f.set(null, null);
        // Receivers of screens that other test classes left behind must not hear this class's broadcasts.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        InstaConstants.isFetchingInProgress = false;
        InstaConstants.isSingleUnfollow = false;
        InstaConstants.followUnfollowCount = 0;
    }

    /** Runs the main looper (and its clock, for view animations) until done holds; OkHttp and tasks run meanwhile. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(10);
        }
    }

    static MyDatabaseAccessObject dao(Context ctx) {
        return MyAppDatabaseClient.getInstance(ctx).getAppDatabase().databaseAccessObject();
    }

    /** Stores a finished sync: these followings and followers of USER. */
    static void storeSync(Context ctx, String[] followings, String[] followers) {
        for (String id : followings) {
            FollowingsTable t = new FollowingsTable();
            t.setLoginUserId(StandIn.USER);
            t.setUserId(id);
            t.setUserName("user" + id);
            dao(ctx).insertAllFollowings(t);
        }
        for (String id : followers) {
            FollowersTable t = new FollowersTable();
            t.setLoginUserId(StandIn.USER);
            t.setUserId(id);
            t.setUserName("user" + id);
            dao(ctx).insertAllFollowers(t);
        }
        ctx.getSharedPreferences("LASY_SYNC", 0).edit().putBoolean(StandIn.USER, true)
                .putLong(StandIn.USER + "sync", System.currentTimeMillis() - 60000).commit();
    }

    private static ActivityController<DrawerActivityMain> hubController;

    /** Destroys the hub, so that its section's receiver leaves the (process-wide) LocalBroadcastManager. */
    static void closeHub() {
        if (hubController != null) hubController.pause().stop().destroy();
        hubController = null;
    }

    /** The hub (logged in as USER) showing the section whose drawer item is named name. */
    static DrawerActivityMain openSection(int name, Class<?> section) throws InterruptedException {
        hubController = Robolectric.buildActivity(DrawerActivityMain.class).setup();
        DrawerActivityMain hub = hubController.get();
        // the first section is shown at start; its menu must exist before another one replaces it
        waitFor(() -> hub.getDrawerToolbar().getMenu().findItem(R.id.searchBar) != null);
        if (section.isInstance(hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame))) return hub;
        RecyclerView items = hub.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        String label = hub.getString(name);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (hasText(items.getChildAt(i), label)) {
                items.getChildAt(i).performClick();
                waitFor(() -> section.isInstance(hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame)));
                return hub;
            }
        }
        throw new AssertionError("no drawer item " + label);
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Clicks a toolbar menu item after it has been shown. */
    static void clickMenu(DrawerActivityMain hub, int id) throws InterruptedException {
        Toolbar toolbar = hub.getDrawerToolbar();
        waitFor(() -> toolbar.getMenu().findItem(id) != null && toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    static void search(DrawerActivityMain hub, String text) {
        SearchView sv = (SearchView) hub.getDrawerToolbar().getMenu().findItem(R.id.searchBar).getActionView();
        sv.setQuery(text, false);
        shadowOf(getMainLooper()).idle();
    }

    static MaterialDialog waitForDialog() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** The first list row (on screen) long-pressed, as the list's own long-click does. */
    static void longPressFirstRow(ListView list) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
    }

    // ---- tests ----

    @Test
    public void refreshSyncsAllPagesAndShowsFollowers() throws Exception {
        DrawerActivityMain hub = openSection(R.string.followers_section, Followers.class);
        ListView list = hub.findViewById(R.id.ifollowList);
        View ring = hub.findViewById(R.id.line_progress);
        TextView counter = hub.findViewById(R.id.counterView);
        clickMenu(hub, R.id.refreshData);
        boolean[] ringShown = {false};
        waitFor(() -> {
            ringShown[0] |= ring.getVisibility() == View.VISIBLE;
            return !InstaConstants.isFetchingInProgress && list.getVisibility() == View.VISIBLE && list.getAdapter() != null;
        });
        assertTrue(ringShown[0]);
        assertEquals("Fetching Followers : 4", counter.getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(" (4)", hub.getDrawerToolbar().getSubtitle().toString());
        assertEquals(4, dao(ctx).getAllFollowingsNetwork(StandIn.USER).size());
        assertTrue(ctx.getSharedPreferences("LASY_SYNC", 0).getBoolean(StandIn.USER, false));
        assertTrue(api.server.requests().stream().anyMatch(r -> r.startsWith("GET /api/v1/friendships/101/followers/?max_id=2&")));
    }

    @Test
    public void searchFiltersByUsernameAndRowOpensProfile() throws Exception {
        storeSync(ctx, new String[]{}, new String[]{"102", "103", "123"});
        DrawerActivityMain hub = openSection(R.string.followers_section, Followers.class);
        ListView list = hub.findViewById(R.id.ifollowList);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        assertEquals(" (3)", hub.getDrawerToolbar().getSubtitle().toString());

        search(hub, "USER10");
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = shadowOf(hub).getNextStartedActivity();
        assertEquals("http://instagram.com/_u/user103", open.getDataString());
        assertEquals("com.instagram.android", open.getPackage());
    }

    @Test
    public void longPressWhitelistsAndAgainRemoves() throws Exception {
        storeSync(ctx, new String[]{}, new String[]{"102"});
        DrawerActivityMain hub = openSection(R.string.followers_section, Followers.class);
        ListView list = hub.findViewById(R.id.ifollowList);
        waitFor(() -> list.getChildCount() == 1);
        View star = list.getChildAt(0).findViewById(R.id.favouriteBtn);
        assertEquals(View.INVISIBLE, star.getVisibility());

        longPressFirstRow(list);
        waitFor(() -> star.getVisibility() == View.VISIBLE);
        assertTrue(dao(ctx).IsUserInWhitelistGroup(StandIn.USER, "102"));

        longPressFirstRow(list);
        waitFor(() -> star.getVisibility() == View.INVISIBLE);
        assertFalse(dao(ctx).IsUserInWhitelistGroup(StandIn.USER, "102"));
    }

    @Test
    public void noConnectivityBeforeAPageShowsRetry() throws Exception {
        DrawerActivityMain hub = openSection(R.string.followers_section, Followers.class);
        clickMenu(hub, R.id.refreshData);
        setOnline(false);
        View retry = hub.findViewById(R.id.retryContainer);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertFalse(InstaConstants.isFetchingInProgress);
        assertEquals(hub.getString(R.string.retry_again_label), ((TextView) hub.findViewById(R.id.errorType)).getText().toString());
        assertTrue(((TextView) hub.findViewById(R.id.lastSynced)).getText().toString().startsWith("Last sync failed"));
    }

    @Test
    public void connectionLostMidSyncShowsRetry() throws Exception {
        DrawerActivityMain hub = openSection(R.string.followers_section, Followers.class);
        clickMenu(hub, R.id.refreshData);
        assertTrue(InstaConstants.isFetchingInProgress);
        setOnline(false);
        LocalBroadcastManager.getInstance(hub).sendBroadcastSync(new Intent(NetworkChangeReceiver.CONNECTION_INTERNET));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.retryContainer).getVisibility());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.ifollowList).getVisibility());
        assertFalse(InstaConstants.isFetchingInProgress);
        assertFalse(ctx.getSharedPreferences("LASY_SYNC", 0).getBoolean(StandIn.USER, true));
    }

    @Test
    public void logoutReasonLogsOutThroughTheHub() throws Exception {
        api.server.expireSession(StandIn.USER);
        DrawerActivityMain hub = openSection(R.string.followers_section, Followers.class);
        clickMenu(hub, R.id.refreshData);
        MaterialDialog dialog = waitForDialog();
        assertEquals("login_required", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(InstaFacebookLogin.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
        assertEquals(null, ctx.getSharedPreferences("CURRENT_USER_INFO", 0).getString("CURRENT_USER", null));
    }
}
