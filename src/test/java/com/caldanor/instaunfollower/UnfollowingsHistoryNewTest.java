/*
 * Robolectric tests for UnfollowingsHistoryNew, which lists the HistoryTable rows of the current
 * user. setUp resets app state, makes ME the current user and writes three rows dated 3 hours, 5
 * days and 1 minute before now. open builds the activity and waits until each adapter row has a
 * view. The tests cover the relative times, deleting one row or all rows, following back through a
 * StandIn server when offline, for a public user and for a private user, the Back result, and
 * threads left after a load. isSingleDelete, isMultipleDelete and isUserFollowingInProcess are
 * polled to know when background work has ended.
 */
package com.caldanor.instaunfollower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.dao;
import static standin.StandIn.resetAppState;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldanor.database.HistoryTable;
import com.caldanor.database.MyDatabaseAccessObject;

import get.instagram.followers.unfollowers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.Set;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class UnfollowingsHistoryNewTest {

    /**
     * ME has no server session; only the follow test logs in, as StandIn.USER.
     */
    private static final String ME = "1000";
    private MyDatabaseAccessObject dao;

    @Before
    public void setUp() throws Exception {
        resetAppState();
        Context app = RuntimeEnvironment.getApplication();
        dao = dao(app);
        app.getSharedPreferences("CURRENT_USER_INFO", 0).edit().putString("CURRENT_USER", ME).commit();
        // 3 * 3600_000 ms is 3 hours, 5 * 86400_000 ms is 5 days and 60_000 ms is one minute,
        // shown as "3 hours ago", "5 days ago" and "a minute ago".
        unfollowed("2001", "anna", 3 * 3600_000L);
        unfollowed("2002", "bert", 5 * 86400_000L);
        unfollowed("2003", "carl", 60_000L);
    }

    private void unfollowed(String id, String name, long ago) {
        unfollowed(ME, id, name, ago);
    }

    private void unfollowed(String login, String id, String name, long ago) {
        HistoryTable t = new HistoryTable();
        t.setLoginUserId(login);
        t.setUserId(id);
        t.setUserName(name);
        t.setUserFullName(name.toUpperCase());
        // The timestamp is taken when the row is written, so each age is measured from setUp and
        // not from when the list is drawn.
        t.setTimeStamp(new Date(System.currentTimeMillis() - ago));
        dao.insertUserInHistoryTable(t);
    }

    private UnfollowingsHistoryNew open() {
        UnfollowingsHistoryNew a = Robolectric.buildActivity(UnfollowingsHistoryNew.class).setup().get();
        ListView list = a.findViewById(R.id.unfollowingList);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return a;
    }

    private static String subtitle(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getSubtitle().toString();
    }

    @Test
    public void listsTheUnfollowedUsersWithHowLongAgo() throws Exception {
        UnfollowingsHistoryNew a = open();
        ListView list = a.findViewById(R.id.unfollowingList);
        assertEquals(" (3)", subtitle(a));
        // Rows come out in the order they were written (anna, bert, carl), not sorted by age,
        // since bert, the oldest, is in the middle.
        assertEquals("@anna", ((TextView) list.getChildAt(0).findViewById(R.id.userName)).getText().toString());
        assertEquals("3 hours ago", ((TextView) list.getChildAt(0).findViewById(R.id.timesAgo)).getText().toString());
        assertEquals("5 days ago", ((TextView) list.getChildAt(1).findViewById(R.id.timesAgo)).getText().toString());
        assertEquals("a minute ago", ((TextView) list.getChildAt(2).findViewById(R.id.timesAgo)).getText().toString());
    }

    @Test
    public void deletingOneRowRemovesItFromTheHistory() throws Exception {
        UnfollowingsHistoryNew a = open();
        ListView list = a.findViewById(R.id.unfollowingList);
        // Deleting row 1 (bert) leaves anna and carl, so carl moves up to index 1.
        list.getChildAt(1).findViewById(R.id.singleDelete).performClick();
        // The count, the row views and the cleared isSingleDelete flag are awaited together,
        // because the deletion finishes in the background.
        waitFor(() -> " (2)".equals(subtitle(a)) && list.getChildCount() == 2 && !a.isSingleDelete);
        assertEquals(2, dao.getHistoryData(ME).size());
        assertEquals("@carl", ((TextView) list.getChildAt(1).findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void deleteAllAsksThenEmptiesTheHistory() throws Exception {
        UnfollowingsHistoryNew a = open();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.deleteAll, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The empty-history view becoming visible and isMultipleDelete clearing mark the end of
        // the bulk delete.
        waitFor(() -> a.findViewById(R.id.noHistory).getVisibility() == View.VISIBLE && !a.isMultipleDelete);
        assertEquals(" (0)", subtitle(a));
        assertEquals(0, dao.getHistoryData(ME).size());
    }

    @Test
    public void followSendsTheFollowAPublicRowLeavesAPrivateOneIsRequested() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // This is the only test here with a server, and try-with-resources closes it even when an
        // assertion fails.
        try (StandIn api = StandIn.start()) {
            api.loginAs(app, StandIn.USER);
            // As Mutual's unfollow leaves them: 101 no longer follows 102, nor the private 107.
            api.server.setFollows(StandIn.USER, "102", false);
            unfollowed(StandIn.USER, "102", "mutual_one", 60_000L);
            // Both rows belong to StandIn.USER, the user loginAs just logged in. The list then
            // shows these two rows and not ME's three.
            unfollowed(StandIn.USER, StandIn.PRIVATE_USER, "fan_private", 60_000L);
            UnfollowingsHistoryNew a = open();
            ListView list = a.findViewById(R.id.unfollowingList);

            // While offline the click only shows the connection toast and sends no request; being
            // online again is restored before the next click.
            StandIn.setOnline(false);
            list.getChildAt(0).findViewById(R.id.follow).performClick();
            assertEquals(app.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
            assertTrue(api.server.requests().isEmpty());
            StandIn.setOnline(true);

            list.getChildAt(0).findViewById(R.id.follow).performClick();
            // A public user is followed outright, so that row leaves the history and the subtitle
            // drops to " (1)".
            waitFor(() -> " (1)".equals(subtitle(a)) && list.getChildCount() == 1 && !a.isUserFollowingInProcess);
            assertTrue(api.server.follows(StandIn.USER, "102"));
            assertEquals(app.getString(R.string.history_label), ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
            assertEquals(StandIn.PRIVATE_USER, dao.getHistoryData(StandIn.USER).get(0).userId);

            // The private row stays in the list, so its button is kept and its label is polled
            // until it reads "requested".
            Button follow = list.getChildAt(0).findViewById(R.id.follow);
            follow.performClick();
            waitFor(() -> follow.getText().toString().equals(app.getString(R.string.requested)));
            assertTrue(api.server.requested(StandIn.USER, StandIn.PRIVATE_USER));
            assertEquals(app.getString(R.string.request_pending), ShadowToast.getTextOfLatestToast());

            a.onBackPressed();
            // After a successful follow, Back puts need_refresh true in the result.
            assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("need_refresh", false));
        }
    }

    @Test
    public void backReturnsTheResult() throws Exception {
        UnfollowingsHistoryNew a = open();
        StandIn.assertBackReturns(a, false);
    }

    @Test
    public void aLoadLeavesNoPoolThreadBehind() throws Exception {
        // Threads alive before the load are recorded so that only threads started by the load are
        // checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        open();
        Thread.sleep(12_000); // the pools' keepAliveTime is 10 s
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // A new thread named with the "pool-" prefix of the default executor thread factory
            // fails the check and is named in the message.
            assertTrue(t.getName(), before.contains(t) || !t.getName().startsWith("pool-"));
        }
    }
}
