/*
 * Robolectric tests for the hub's Mutual section, built on the same setup and tear-down and on
 * FollowersTest's static helpers, so both classes share one hub controller. Besides refresh,
 * retry, search, whitelisting and connectivity loss, they cover single unfollows: a success
 * removes the row and writes history, and a refused action shows a dialog and keeps the row. They
 * also check that an unfollow whose row is hidden by a search, or whose section is left, still
 * clears InstaConstants.isSingleUnfollow. The rows are the users present in both stored lists:
 * seeding 102, 103, 104, 123 and 102, 103, 105, 123 gives three rows.
 */
package com.caldanor.fragmentsnew;

import static com.caldanor.fragmentsnew.FollowersTest.longPressFirstRow;
import static com.caldanor.fragmentsnew.FollowersTest.openSection;
import static com.caldanor.fragmentsnew.FollowersTest.search;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.Semaphore;

import standin.StandIn;

/**
 * The Mutual section in the hub against the service stand-in. Test seed: USER 101 follows 102, 103, 104,
 * 106 and is followed by 102, 103, 105, 107 (mutuals 102 mutual_one, 103 mutual_two), two users a page.
 */
@RunWith(RobolectricTestRunner.class)
public class MutualsTest {
    private StandIn api;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        resetAppState();
        ctx = RuntimeEnvironment.getApplication();
        api = StandIn.start();
        api.loginAs(ctx, StandIn.USER);
    }

    @After
    public void tearDown() throws Exception {
        // The hub controller lives in FollowersTest's static field, so its closeHub destroys the
        // hub that open() created.
        FollowersTest.closeHub();
        api.close();
        resetAppState();
    }

    private DrawerActivityMain open() {
        return openSection(R.string.mutual_label, Mutuals.class);
    }

    /**
     * Requiring both the adapter count and the laid-out child count lets tests index getChildAt
     * safely, and only once the fetch has finished.
     */
    private static void waitForList(ListView list, int rows) {
        waitFor(() -> !InstaConstants.isFetchingInProgress && list.getVisibility() == View.VISIBLE
                && list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows);
    }

    @Test
    public void refreshSyncsAllPagesAndShowsMutuals() throws Exception {
        DrawerActivityMain hub = open();
        TextView lastSynced = hub.findViewById(R.id.lastSynced);
        // no sync yet: the open says so (on the main thread)
        waitFor(() -> lastSynced.getText().toString().equals(hub.getString(R.string.last_sync_failed) + " !"));
        ListView list = hub.findViewById(R.id.mutualList);
        View ring = hub.findViewById(R.id.line_progress);
        clickMenu(hub, R.id.refreshData);
        boolean[] ringShown = {false};
        waitFor(() -> {
            ringShown[0] |= ring.getVisibility() == View.VISIBLE;
            return !InstaConstants.isFetchingInProgress && list.getAdapter() != null;
        });
        assertTrue(ringShown[0]);
        assertEquals("Fetching Followers : 4", ((TextView) hub.findViewById(R.id.counterView)).getText().toString());
        // Only 102 and 103 are in both lists.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(" (2)", hub.getDrawerToolbar().getSubtitle().toString());
        // The mutual sync pages the following list too, past its first page.
        assertTrue(api.server.requests().stream().anyMatch(r -> r.startsWith("GET /api/v1/friendships/101/following/?max_id=2&")));
    }

    @Test
    public void retryAfterNoConnectivitySyncs() throws Exception {
        DrawerActivityMain hub = open();
        clickMenu(hub, R.id.refreshData);
        setOnline(false);
        View retryPanel = hub.findViewById(R.id.retryContainer);
        waitFor(() -> retryPanel.getVisibility() == View.VISIBLE);
        assertFalse(InstaConstants.isFetchingInProgress);
        assertEquals(hub.getString(R.string.retry_again_label), ((TextView) hub.findViewById(R.id.errorType)).getText().toString());

        setOnline(true);
        // Back online, the retry button starts a new sync that loads both mutuals.
        hub.findViewById(R.id.retry).performClick();
        ListView list = hub.findViewById(R.id.mutualList);
        waitForList(list, 2);
        assertEquals(View.INVISIBLE, retryPanel.getVisibility());
    }

    @Test
    public void connectionLostMidSyncShowsRetry() throws Exception {
        DrawerActivityMain hub = open();
        clickMenu(hub, R.id.refreshData);
        assertTrue(InstaConstants.isFetchingInProgress);
        setOnline(false);
        LocalBroadcastManager.getInstance(hub).sendBroadcastSync(new Intent(NetworkChangeReceiver.CONNECTION_INTERNET));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.retryContainer).getVisibility());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.mutualList).getVisibility());
        assertFalse(InstaConstants.isFetchingInProgress);
    }

    @Test
    public void logoutReasonLogsOutThroughTheHub() throws Exception {
        api.server.expireSession(StandIn.USER);
        DrawerActivityMain hub = open();
        clickMenu(hub, R.id.refreshData);
        MaterialDialog dialog = waitForDialog();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.retryContainer).getVisibility());
        assertFalse(InstaConstants.isFetchingInProgress);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(InstaFacebookLogin.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // Logging out also removes USER's stored cookies.
        assertEquals(null, ctx.getSharedPreferences("LOGIN_COOKIES", 0).getString(StandIn.USER, null));
    }

    @Test
    public void searchFiltersByUsernameAndRowOpensProfile() throws Exception {
        storeSync(ctx, new String[]{"102", "103", "104", "123"}, new String[]{"102", "103", "105", "123"}, 60000);
        DrawerActivityMain hub = open();
        ListView list = hub.findViewById(R.id.mutualList);
        waitForList(list, 3);
        // "user12" matches only user123 among the three mutuals.
        search(hub, "user12");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("http://instagram.com/_u/user123", shadowOf(hub).getNextStartedActivity().getDataString());
    }

    @Test
    public void unfollowUnfollowsWritesHistoryAndDropsTheRow() throws Exception {
        // 1023 (not on the stand-in) contains the unfollowed id 102 and stays
        storeSync(ctx, new String[]{"102", "103", "1023"}, new String[]{"102", "103", "1023"}, 60000);
        DrawerActivityMain hub = open();
        ListView list = hub.findViewById(R.id.mutualList);
        waitForList(list, 3);
        // Rows are in username order (user102, user1023, user103), so row 0 is 102.
        list.getChildAt(0).findViewById(R.id.unfollow).performClick();
        // The flag clears once the unfollow answer has been handled.
        waitFor(() -> !InstaConstants.isSingleUnfollow);
        assertFalse(api.server.follows(StandIn.USER, "102"));
        assertEquals("102", dao(ctx).getHistoryData(StandIn.USER).get(0).userId);
        assertEquals(2, list.getAdapter().getCount());
        // After 102 goes, user1023 moves up to row 0.
        assertEquals("@user1023", ((TextView) list.getChildAt(0).findViewById(R.id.userName)).getText().toString());
        assertEquals(" (2)", hub.getDrawerToolbar().getSubtitle().toString());
        assertEquals(2, dao(ctx).getMutual(StandIn.USER).size());
        // Clearing the search still gives two rows, so the row was removed from the full data and
        // not only from the filtered view.
        search(hub, "");
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void unfollowAnsweredFeedbackRequiredShowsItsDialog() throws Exception {
        // With an hourly limit of 0 the server refuses the unfollow, and the dialog below reports
        // it.
        api.server.setHourlyActionLimit(StandIn.USER, 0);
        storeSync(ctx, new String[]{"102"}, new String[]{"102"}, 60000);
        DrawerActivityMain hub = open();
        ListView list = hub.findViewById(R.id.mutualList);
        waitForList(list, 1);
        list.getChildAt(0).findViewById(R.id.unfollow).performClick();
        MaterialDialog dialog = waitForDialog();
        assertEquals("Try Again Later", dialog.getTitleView().getText().toString());
        assertTrue(api.server.follows(StandIn.USER, "102"));
        assertFalse(InstaConstants.isSingleUnfollow);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void longPressWhitelistsAndAgainRemoves() throws Exception {
        storeSync(ctx, new String[]{"102"}, new String[]{"102"}, 60000);
        DrawerActivityMain hub = open();
        ListView list = hub.findViewById(R.id.mutualList);
        waitForList(list, 1);
        View star = list.getChildAt(0).findViewById(R.id.favouriteBtn);
        View unfollow = list.getChildAt(0).findViewById(R.id.unfollow);
        longPressFirstRow(list);
        waitFor(() -> star.getVisibility() == View.VISIBLE);
        // A whitelisted row hides its unfollow button until it is removed from the whitelist.
        assertEquals(View.INVISIBLE, unfollow.getVisibility());
        assertTrue(dao(ctx).isUserInWhitelistGroup(StandIn.USER, "102"));

        longPressFirstRow(list);
        waitFor(() -> star.getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, unfollow.getVisibility());
        assertFalse(dao(ctx).isUserInWhitelistGroup(StandIn.USER, "102"));
    }

    @Test
    public void pageWithoutItsFieldsEndsTheSyncWithRetry() throws Exception {
        StandIn.pagesWithoutTheirFieldsEndTheSync(this::open, hub -> ((DrawerActivityMain) hub).getDrawerToolbar().getMenu());
    }

    @Test
    public void leavingMidSyncEndsTheFetch() throws Exception {
        FollowersTest.leaveMidSync(R.string.mutual_label, Mutuals.class, R.string.followers_section, Followers.class);
    }

    @Test
    public void unfollowOfARowNotShownEndsTheUnfollow() throws Exception {
        storeSync(ctx, new String[]{"102", "103"}, new String[]{"102", "103"}, 60000);
        Semaphore gate = new Semaphore(0);
        HttpServer slow = StandIn.answering(path -> {
            // Every unfollow request blocks until the test releases the gate; all answers report
            // ok.
            if (path.contains("/destroy/")) gate.acquireUninterruptibly();
            return "{\"status\":\"ok\"}";
        });
        try {
            DrawerActivityMain hub = open();
            ListView list = hub.findViewById(R.id.mutualList);
            waitForList(list, 2);
            // a search hides the row before the answer comes, so it cannot slide out
            list.getChildAt(1).findViewById(R.id.unfollow).performClick();
            search(hub, "user102");
            waitFor(() -> list.getChildCount() == 1);
            // The answer now arrives for a row the filter has hidden.
            gate.release();
            waitFor(() -> !InstaConstants.isSingleUnfollow);
            search(hub, "");
            // Clearing the search leaves one row, so 103 was still removed from the data.
            waitForList(list, 1);

            // the section is left before the answer comes
            list.getChildAt(0).findViewById(R.id.unfollow).performClick();
            // The flag is set as soon as the unfollow is clicked, before any answer arrives.
            assertTrue(InstaConstants.isSingleUnfollow);
            // The section is left while the request is still held at the gate.
            clickDrawerItem(hub, R.string.followers_section);
            gate.release();
            waitFor(() -> !InstaConstants.isSingleUnfollow);
        } finally {
            // Extra permits free any request still blocked, so stopping the server does not leave
            // a stuck thread.
            gate.release(10);
            slow.stop(0);
        }
    }
}
