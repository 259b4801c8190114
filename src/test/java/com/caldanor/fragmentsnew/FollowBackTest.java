package com.caldanor.fragmentsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.clickDrawerItem;
import static standin.StandIn.clickMenu;
import static standin.StandIn.dao;
import static standin.StandIn.resetAppState;
import static standin.StandIn.setOnline;
import static standin.StandIn.waitFor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldanor.instalogin.InstaFacebookLogin;
import com.caldanor.instaunfollower.DrawerActivityMain;
import com.caldanor.utils.IGListView;
import com.caldanor.utils.InstaConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import get.instagram.followers.unfollowers.R;
import standin.StandIn;

/**
 * The Follow back section in the hub against the service stand-in. Test seed: 101 follows 102, 103,
 * 104, 106 and is followed by 102, 103, 105, 107, two users a page; getFollowBack gives 104, 106.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowBackTest {
    private static final String USER = StandIn.USER;

    private Context ctx;
    private StandIn api;
    private DrawerActivityMain hub;
    private View section;

    @Before
    public void setUp() throws Exception {
        resetAppState();
        ctx = RuntimeEnvironment.getApplication();
        api = StandIn.start();
        api.loginAs(ctx, USER);
    }

    @After
    public void tearDown() throws Exception {
        FollowersTest.closeHub();
        api.close();
        resetAppState();
    }

    /**
     * After a full sync the list holds the two follow-back users in the DAO's order, and the
     * subtitle shows their count.
     */
    @Test
    public void refreshSyncsPageByPageAndShowsTheList() {
        showSection();
        sync();
        assertEquals(2, list().getAdapter().getCount());
        // The expected order is read from the DAO rather than written out, so the check is that
        // the list mirrors the stored query order.
        StringBuilder expected = new StringBuilder();
        for (com.caldanor.databasedataprovider.FollowBack f : dao(ctx).getFollowBack(USER)) {
            expected.append(expected.length() > 0 ? "," : "").append(f.userName);
        }
        assertEquals(expected.toString(), names());
        assertEquals(" (2)", hub.getDrawerToolbar().getSubtitle().toString());
        // Four followers in two pages, counted on.
        assertEquals("Fetching Followers : 4", text(R.id.counterView));
        // The max_id=2 requests show the second page of each list was fetched: at two users a
        // page, four follows and four followers need two pages each.
        assertTrue(requested("GET /api/v1/friendships/101/following/?max_id=2&ig_sig_key_version=4&rank_token=101_"));
        assertTrue(requested("GET /api/v1/friendships/101/followers/?max_id=2&ig_sig_key_version=4&rank_token=101_"));
        assertTrue(ctx.getSharedPreferences("LASY_SYNC", 0).getBoolean(USER, false));
    }

    /**
     * With the device offline, the refresh action shows the check-connection toast and leaves the
     * fetch flag down.
     */
    @Test
    public void refreshWithoutConnectivityAsksToCheckIt() {
        showSection();
        // Waits for the refresh item to be shown before going offline, so the action reaches its
        // handler.
        waitFor(() -> visible(R.id.refreshData));
        setOnline(false);
        hub.getDrawerToolbar().getMenu().performIdentifierAction(R.id.refreshData, 0);
        assertEquals(ctx.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(InstaConstants.isFetchingInProgress);
    }

    /**
     * Going offline right after the tap, before the first page is requested, shows the retry panel
     * with a failed last-sync label; tapping retry once back online completes the sync.
     */
    @Test
    public void noConnectivityWhenTheSyncStartsGivesTheRetryPanelAndRetrySyncs() {
        showSection();
        clickMenu(hub, R.id.refreshData);
        // Gone before the first page is asked for.
        setOnline(false);
        waitFor(() -> view(R.id.retryContainer).getVisibility() == View.VISIBLE);
        assertEquals(ctx.getString(R.string.retry_again_label), text(R.id.errorType));
        assertTrue(text(R.id.lastSynced).startsWith(ctx.getString(R.string.last_sync_failed) + " : "));
        assertFalse(InstaConstants.isFetchingInProgress);

        setOnline(true);
        view(R.id.retry).performClick();
        waitForSyncEnd();
        assertEquals("no_follow_back,celebrity", names());
    }

    /**
     * Dropping the network once followings are being fetched, then sending the system connectivity
     * broadcast, ends the sync: the retry panel shows, the list turns invisible and the fetch flag
     * is down.
     */
    @Test
    public void connectionLostMidSyncGivesTheRetryPanel() {
        showSection();
        clickMenu(hub, R.id.refreshData);
        waitFor(() -> text(R.id.counterView).startsWith("Fetching Followings"));
        setOnline(false);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> view(R.id.retryContainer).getVisibility() == View.VISIBLE);
        assertFalse(InstaConstants.isFetchingInProgress);
        assertEquals(View.INVISIBLE, view(R.id.followBackList).getVisibility());
        // The read defaults to true, so this passes only if false was actually written for USER.
        assertFalse(ctx.getSharedPreferences("LASY_SYNC", 0).getBoolean(USER, true));
    }

    /**
     * An expired session makes the sync fail with a login_required dialog. Confirming it clears
     * USER's stored cookies, starts the login activity and finishes the hub.
     */
    @Test
    public void logoutReasonLogsOutThroughTheHub() {
        api.server.expireSession(USER);
        showSection();
        clickMenu(hub, R.id.refreshData);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("login_required", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertNull(ctx.getSharedPreferences("LOGIN_COOKIES", 0).getString(USER, null));
        assertEquals(InstaFacebookLogin.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }

    /**
     * The query is set without submitting, and "CELEB" still matches celebrity, so the filter runs
     * live and ignores case.
     */
    @Test
    public void searchFiltersByUsername() {
        showSection();
        sync();
        waitFor(() -> visible(R.id.searchBar));
        ((SearchView) hub.getDrawerToolbar().getMenu().findItem(R.id.searchBar).getActionView()).setQuery("CELEB", false);
        idle();
        assertEquals("celebrity", names());
    }

    /**
     * Clicking a row starts an ACTION_VIEW intent whose data is the profile link built from that
     * username.
     */
    @Test
    public void aRowOpensTheProfile() {
        showSection();
        sync();
        int position = position("celebrity");
        list().performItemClick(row("celebrity"), position, position);
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://instagram.com/_u/celebrity", intent.getDataString());
    }

    @Test
    public void followFollowsOnTheStandInAndTheRowLeaves() {
        showSection();
        sync();
        api.server.setFollows(USER, "104", false);
        row("no_follow_back").findViewById(R.id.follow).performClick();
        waitFor(() -> names().equals("celebrity"));
        assertTrue(api.server.follows(USER, "104"));
        assertEquals(" (1)", hub.getDrawerToolbar().getSubtitle().toString());
    }

    /**
     * Ids 104 and 1040 share a prefix. Following 104 must remove only its own row, and clearing a
     * search afterwards must not bring that row back.
     */
    @Test
    public void followLeavesTheRowOfAnIdThatContainsTheFollowedOne() {
        // Seeds a stored sync in which USER follows 104 and 1040 and has no followers, so both
        // show as follow-back rows.
        StandIn.storeSync(ctx, new String[]{"104", "1040"}, new String[0], 60_000);
        api.server.setFollows(USER, "104", false);
        showSection();
        waitForSyncEnd();
        row("user104").findViewById(R.id.follow).performClick();
        waitFor(() -> api.server.follows(USER, "104") && list().getAdapter().getCount() < 2);
        assertEquals("user1040", names());
        SearchView search = (SearchView) hub.getDrawerToolbar().getMenu().findItem(R.id.searchBar).getActionView();
        search.setQuery("x", false);
        idle();
        search.setQuery("", false);
        idle();
        assertEquals("user1040", names());
    }

    @Test
    public void followingAPrivateAccountShowsRequested() {
        api.server.setFollows(USER, StandIn.PRIVATE_USER, true);
        api.server.setFollows(StandIn.PRIVATE_USER, USER, false);
        showSection();
        sync();
        // Unfollowed elsewhere since the sync.
        api.server.setFollows(USER, StandIn.PRIVATE_USER, false);
        Button follow = row("fan_private").findViewById(R.id.follow);
        follow.performClick();
        waitFor(() -> follow.getText().toString().equals(ctx.getString(R.string.requested)));
        assertTrue(api.server.requested(USER, StandIn.PRIVATE_USER));
        assertEquals(ctx.getString(R.string.request_pending), ShadowToast.getTextOfLatestToast());
        assertTrue(ctx.getSharedPreferences("FOLLOW_REQUESTED", 0).getString("REQUESTED_USER", "").contains("107"));
    }

    @Test
    public void removeRemovesTheFollowerAfterItsDialog() {
        showSection();
        sync();
        // 104 started following since the sync.
        api.server.setFollows("104", USER, true);
        row("no_follow_back").findViewById(R.id.removeFollowers).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.getCustomView().findViewById(R.id.removeFollowersLabel)).getText().toString()
                .contains("@no_follow_back"));
        assertTrue(api.server.follows("104", USER));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> names().equals("celebrity"));
        assertFalse(api.server.follows("104", USER));
    }

    @Test
    public void feedbackRequiredShowsItsDialog() {
        showSection();
        sync();
        api.server.setHourlyActionLimit(USER, 0);
        Button follow = row("no_follow_back").findViewById(R.id.follow);
        follow.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Try Again Later", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(ctx.getString(R.string.follow_btn_label), follow.getText().toString());
        assertEquals("no_follow_back,celebrity", names());
    }

    @Test
    public void hourlyWarningAt190ActionsGatesTheFollow() {
        showSection();
        sync();
        // PREV_TIME is set 19 minutes 30 seconds back and FUF_COUNT to 190, giving the count and
        // time the warning message is built from.
        ctx.getSharedPreferences("FOLLOW_UNFOLLOW_COUNT", 0).edit()
                .putLong("PREV_TIME", System.currentTimeMillis() - 19 * 60 * 1000 - 30 * 1000).putInt("FUF_COUNT", 190).commit();
        row("no_follow_back").findViewById(R.id.follow).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.getCustomView().findViewById(R.id.messageLabel)).getText().toString();
        assertTrue(message, message.endsWith(" 40 " + ctx.getString(R.string.retry_after_2)));
        assertEquals(0, api.server.actionCount(USER));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> api.server.actionCount(USER) == 1);
    }

    /**
     * A long press toggles ignoring: the first adds 106 to the ignore list and shows the marker,
     * the second removes it and hides the marker.
     */
    @Test
    public void longPressIgnoresAndUnignores() {
        showSection();
        sync();
        View ignoreIV = row("celebrity").findViewById(R.id.ignoreIV);
        row("celebrity").performLongClick();
        waitFor(() -> ignoreIV.getVisibility() == View.VISIBLE);
        assertTrue(ignored("106"));
        row("celebrity").performLongClick();
        waitFor(() -> ignoreIV.getVisibility() == View.INVISIBLE);
        assertFalse(ignored("106"));
    }

    @Test
    public void pageWithoutItsFieldsEndsTheSyncWithRetry() throws Exception {
        StandIn.pagesWithoutTheirFieldsEndTheSync(() -> {
            showSection();
            return hub;
        }, hub -> ((DrawerActivityMain) hub).getDrawerToolbar().getMenu());
    }

    /**
     * Delegates to the shared helper with this section and the Followers section, each given by
     * drawer label and fragment class.
     */
    @Test
    public void leavingMidSyncEndsTheFetch() throws Exception {
        FollowersTest.leaveMidSync(R.string.follow_back_label, FollowBack.class, R.string.followers_section, Followers.class);
    }

    private boolean ignored(String userId) {
        return dao(ctx).isUserInIgnoreListGroup(USER, userId);
    }

    /** Starts the hub with the stored session and picks Follow back in its drawer. */
    private void showSection() {
        hub = Robolectric.buildActivity(DrawerActivityMain.class).setup().get();
        clickDrawerItem(hub, R.string.follow_back_label);
        section = ((FollowBack) hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame)).getView();
    }

    /**
     * Taps refresh and blocks until the fetch ends; tests that need rows call this first.
     */
    private void sync() {
        clickMenu(hub, R.id.refreshData);
        waitForSyncEnd();
    }

    private void waitForSyncEnd() {
        // All four must hold: the fetch flag is down, an adapter is set, the list is shown, and
        // there is one child view per adapter row, so row() can reach any user's view without
        // scrolling.
        waitFor(() -> !InstaConstants.isFetchingInProgress && list().getAdapter() != null
                && list().getVisibility() == View.VISIBLE && list().getChildCount() == list().getAdapter().getCount());
    }

    /**
     * The rank_token value goes on past 101_, so requests are matched by prefix.
     */
    private boolean requested(String prefix) {
        for (String r : api.server.requests()) if (r.startsWith(prefix)) return true;
        return false;
    }

    private boolean visible(int menuItemId) {
        MenuItem item = hub.getDrawerToolbar().getMenu().findItem(menuItemId);
        return item != null && item.isVisible();
    }

    private IGListView list() {
        return (IGListView) view(R.id.followBackList);
    }

    private View view(int id) {
        return section.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Joins usernames in adapter order with commas, e.g. "no_follow_back,celebrity", so order is
     * part of every comparison.
     */
    private String names() {
        ListAdapter adapter = list().getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            b.append(i > 0 ? "," : "").append(((com.caldanor.databasedataprovider.FollowBack) adapter.getItem(i)).userName);
        }
        return b.toString();
    }

    private int position(String userName) {
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((com.caldanor.databasedataprovider.FollowBack) adapter.getItem(i)).userName.equals(userName)) return i;
        }
        // A missing name fails at the lookup here rather than with an index error later.
        throw new AssertionError("no row " + userName);
    }

    private View row(String userName) {
        // Child views exist only for laid-out rows, so the adapter position is shifted by the
        // first visible position; waitForSyncEnd's child-count check keeps this in range.
        return list().getChildAt(position(userName) - list().getFirstVisiblePosition());
    }

    private static void idle() {
        // Runs the queued main-looper work, so search filtering and dialog clicks take effect
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
