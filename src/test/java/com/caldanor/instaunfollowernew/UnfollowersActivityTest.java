/*
 * Robolectric tests drive UnfollowersActivity while a StandIn server is logged in as StandIn.USER.
 * storedUnfollowers seeds an earlier sync with a LASY_SYNC flag, one followers backup row, and
 * recent unfollower rows timestamped three hours back, each with a matching ignore_user row. open
 * builds the activity and waits for its first database load to end; refresh then taps the refresh
 * item, and ids reads a table's userIds through raw SQL to compare with the server's lists. The
 * tests cover a first sync, listing and search, single and full delete, an unfollow from a row
 * with its error dialog, a page missing fields, refresh while offline, and an expired session.
 */
package com.caldanor.instaunfollowernew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.dao;
import static standin.StandIn.resetAppState;
import static standin.StandIn.waitFor;
import static standin.StandIn.waitForDialog;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldanor.database.FollowersBackupTable;
import com.caldanor.database.IgnoreUserListTable;
import com.caldanor.database.MyAppDatabaseClient;
import com.caldanor.database.MyDatabaseAccessObject;
import com.caldanor.database.RecentUnfollowersTable;
import com.caldanor.utils.InstaConstants;

import get.instagram.followers.unfollowers.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import standin.StandIn;

/**
 * Uses the app's real database and SharedPreferences, reset in setUp, together with the StandIn
 * server started there.
 */
@RunWith(RobolectricTestRunner.class)
public class UnfollowersActivityTest {

    /**
     * The logged-in user whose rows are seeded and queried, the same user that StandIn logs in.
     */
    private static final String ME = StandIn.USER;
    private Context app;
    private MyDatabaseAccessObject dao;
    private StandIn api;

    @Before
    public void setUp() throws Exception {
        resetAppState();
        app = RuntimeEnvironment.getApplication();
        dao = dao(app);
        api = StandIn.start();
        api.loginAs(app, ME);
    }

    @After
    public void tearDown() {
        // Only the server is closed here; app state is reset again at the start of the next test's
        // setUp.
        api.close();
    }

    /** A previous sync left a backup and three recent unfollowers (shown ones are in ignore_user, as the SQL reads). */
    private void storedUnfollowers() {
        storedUnfollowers(new String[][]{{"2001", "anna"}, {"2002", "bert"}, {"20020", "bob"}});
    }

    private void storedUnfollowers(String[][] users) {
        // The flag is set without a sync time, which is enough for the screen to load the stored
        // rows.
        app.getSharedPreferences("LASY_SYNC", 0).edit().putBoolean(ME, true).commit();
        FollowersBackupTable b = new FollowersBackupTable();
        b.setLoginUserId(ME);
        b.setUserId("102");
        // A single backup row, for 102, stands for the followers saved by that earlier sync.
        dao.insertAllFollowersBackup(b);
        for (String[] u : users) {
            RecentUnfollowersTable r = new RecentUnfollowersTable();
            r.setLoginUserId(ME);
            r.setUserId(u[0]);
            r.setUserName(u[1]);
            // Backdated by 3 hours, which is what the row's time label must show as "3 hours ago".
            r.setTimeStamp(new Date(System.currentTimeMillis() - 3 * 3600_000L));
            dao.insertAllRecentUnfollowers(r);
            IgnoreUserListTable i = new IgnoreUserListTable();
            i.setLoginUserId(ME);
            i.setUserId(u[0]);
            dao.insertUserToIgnoreListGroup(i);
        }
    }

    private static Menu menu(Activity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    /** Opens the screen and waits for its first load from the database to end (it hides the search item or shows the list). */
    private UnfollowersActivity open() {
        UnfollowersActivity a = Robolectric.buildActivity(UnfollowersActivity.class).setup().get();
        ListView list = a.findViewById(R.id.recentUnfollowerList);
        // Two outcomes end the load: the search item is hidden (nothing to list), or Delete all is
        // visible and every adapter row has a view, so tests can reach rows by getChildAt.
        waitFor(() -> menu(a).findItem(R.id.searchBar) != null && (!menu(a).findItem(R.id.searchBar).isVisible()
                || menu(a).findItem(R.id.deleteAll).isVisible() && list.getChildCount() == list.getAdapter().getCount()));
        return a;
    }

    /** Types a query into the toolbar's search (the list filters as the text changes). */
    private static void search(Activity a, String query) {
        ((SearchView) menu(a).findItem(R.id.searchBar).getActionView()).setQuery(query, false);
        // Idling the main looper runs the filtering that the query change posted, before the
        // caller reads the adapter.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UnfollowersActivity refresh() {
        UnfollowersActivity a = open();
        // Refresh must be visible once the first load ends; otherwise the tap below would test
        // nothing.
        assertTrue(menu(a).findItem(R.id.refreshData).isVisible());
        menu(a).performIdentifierAction(R.id.refreshData, 0);
        return a;
    }

    /**
     * Queries the Room database's open helper directly rather than the DAO, binding the login user
     * as a parameter; try-with-resources closes the cursor.
     */
    private Set<String> ids(String table) {
        Set<String> out = new HashSet<>();
        try (Cursor c = MyAppDatabaseClient.getInstance(app).getAppDatabase().getOpenHelper().getReadableDatabase()
                .query("SELECT userId FROM " + table + " WHERE loginUserId = ?", new Object[]{ME})) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /** Stores one recent unfollower who is still followed, opens the screen and taps the row's Unfollow. */
    private Button unfollowTheOnlyRow(String userId, String userName) {
        storedUnfollowers(new String[][]{{userId, userName}});
        // The user goes only into the first list with a sync age of 0, so the row still counts as
        // followed and offers Unfollow.
        StandIn.storeSync(app, new String[]{userId}, new String[0], 0);
        ListView list = open().findViewById(R.id.recentUnfollowerList);
        Button unfollow = list.getChildAt(0).findViewById(R.id.unfollowFollow);
        // The button appears only after the row has checked the stored followings.
        waitFor(() -> unfollow.getVisibility() == View.VISIBLE);
        unfollow.performClick();
        return unfollow;
    }

    @Test
    public void firstRefreshSyncsAndTakesTheFollowersBackup() throws Exception {
        // With no sync flag or rows seeded, this refresh is the user's first sync.
        UnfollowersActivity a = refresh();
        waitFor(() -> app.getSharedPreferences("LASY_SYNC", 0).getBoolean(ME, false)
                && a.findViewById(R.id.no_recent_unfollowers).getVisibility() == View.VISIBLE);
        // After the first sync, followings_network holds the server's following list and
        // followers_backup its followers list, both compared as sets.
        assertEquals(new HashSet<>(api.server.followingOf(ME)), ids("followings_network"));
        assertEquals(new HashSet<>(api.server.followersOf(ME)), ids("followers_backup"));
        // A first sync only takes the backup, so no one can be counted as a recent unfollower yet.
        assertEquals(0, dao.getRecentUnfollowers(ME).size());

        StandIn.assertBackReturns(a, true);
    }

    @Test
    public void listsAndSearchesTheStoredUnfollowers() throws Exception {
        storedUnfollowers();
        UnfollowersActivity a = open();
        ListView list = a.findViewById(R.id.recentUnfollowerList);
        assertEquals(" (3)", ((Toolbar) a.findViewById(R.id.toolbar)).getSubtitle().toString());
        assertEquals("3 hours ago", ((TextView) list.getChildAt(0).findViewById(R.id.timesAgo)).getText().toString());

        // "B" matches bert and bob but not anna, leaving 2 of 3 rows.
        search(a, "B");
        assertEquals(2, list.getAdapter().getCount());
        search(a, "");
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void deletingOneRowRemovesItForGood() throws Exception {
        storedUnfollowers();
        UnfollowersActivity a = open();
        ListView list = a.findViewById(R.id.recentUnfollowerList);
        // Row 1 is 2002; after the delete, the table must hold only 2001 and 20020.
        list.getChildAt(1).findViewById(R.id.singleDelete).performClick();
        // isSingleDelete clears when the background delete ends, and the list drops to 2 row
        // views.
        waitFor(() -> !a.isSingleDelete && list.getChildCount() == 2);
        assertEquals(" (2)", ((Toolbar) a.findViewById(R.id.toolbar)).getSubtitle().toString());
        assertEquals(Set.of("2001", "20020"), ids("recent_unfollowers"));
        // 20020 contains the deleted 2002: it stays in the search copy, so clearing a search still lists it.
        search(a, "B");
        search(a, "");
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void unfollowOnARowUnfollowsAndWritesTheHistory() throws Exception {
        // 104 stopped following back and is still followed (the row's Unfollow button shows).
        Button unfollow = unfollowTheOnlyRow("104", "no_follow_back");
        // The button turns invisible once the unfollow succeeds and the static flag clears.
        waitFor(() -> !InstaConstants.isSingleUnfollow && unfollow.getVisibility() == View.INVISIBLE);
        assertFalse(api.server.follows(ME, "104"));
        assertEquals("104", dao.getHistoryData(ME).get(0).userId);
        // The unfollowed user also leaves the stored followings, not only the server's.
        assertFalse(ids("followings_network").contains("104"));
    }

    @Test
    public void okOnAnUnfollowErrorPutsTheLabelBack() throws Exception {
        // 9999 is followed here but unknown to the service, which answers the unfollow with "User not found".
        Button unfollow = unfollowTheOnlyRow("9999", "gone_user");
        MaterialDialog dialog = waitForDialog();
        assertEquals("User not found", dialog.getContentView().getText().toString());
        // Tapping OK must clear isSingleUnfollow and restore the button's label so the row can be
        // tried again.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(InstaConstants.isSingleUnfollow);
        assertEquals(app.getString(R.string.unfollow_btn_label), unfollow.getText().toString());
    }

    @Test
    public void deleteAllAsksThenEmptiesTheList() throws Exception {
        storedUnfollowers();
        UnfollowersActivity a = open();
        menu(a).performIdentifierAction(R.id.deleteAll, 0);
        // The confirmation is the latest dialog; nothing is deleted until its positive button is
        // clicked.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The menu is updated by a background task, so the wait covers the hidden Delete all item too.
        waitFor(() -> a.findViewById(R.id.no_recent_unfollowers).getVisibility() == View.VISIBLE && !a.isMultiDelete
                && !menu(a).findItem(R.id.deleteAll).isVisible());
        assertEquals(0, dao.getRecentUnfollowers(ME).size());
    }

    @Test
    public void deleteAllGoesOnWhenTheFirstRowIsOffScreen() throws Exception {
        String[][] users = new String[30][];
        // Thirty users with ids 300 to 309 and 3010 to 3029, more rows than the screen lays out at
        // once.
        for (int i = 0; i < users.length; i++) users[i] = new String[]{"30" + i, "user" + i};
        storedUnfollowers(users);
        UnfollowersActivity a = Robolectric.buildActivity(UnfollowersActivity.class).setup().get();
        ListView list = a.findViewById(R.id.recentUnfollowerList);
        // open() waits until every row has a view, which 30 rows need not reach, so this waits
        // only for Delete all to be shown.
        waitFor(() -> menu(a).findItem(R.id.deleteAll) != null && menu(a).findItem(R.id.deleteAll).isVisible());
        list.setSelection(20);
        // The first row has to be scrolled off screen before Delete all runs, which is the case
        // this test covers.
        waitFor(() -> list.getFirstVisiblePosition() > 0);
        menu(a).performIdentifierAction(R.id.deleteAll, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> a.findViewById(R.id.no_recent_unfollowers).getVisibility() == View.VISIBLE && !a.isMultiDelete);
        assertEquals(0, dao.getRecentUnfollowers(ME).size());
    }

    @Test
    public void pageWithoutItsFieldsEndsTheSyncWithRetry() throws Exception {
        StandIn.pagesWithoutTheirFieldsEndTheSync(this::open, UnfollowersActivityTest::menu);
    }

    @Test
    public void refreshWithoutConnectivityOnlyTellsSo() throws Exception {
        UnfollowersActivity a = open();
        // A null active network makes the device offline for the app's connectivity check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        menu(a).performIdentifierAction(R.id.refreshData, 0);
        assertEquals(app.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(InstaConstants.isFetchingInProgress);
        // Offline, the refresh sends nothing: the server records no request and the fetching flag
        // stays false.
        assertTrue(api.server.requests().isEmpty());
    }

    @Test
    public void expiredSessionOffersLogoutAndReturnsNeedLogout() throws Exception {
        // Once the session expires, the sync triggered by refresh fails with the logout dialog
        // awaited below.
        api.server.expireSession(ME);
        UnfollowersActivity a = refresh();
        MaterialDialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.logout), dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("need_logout", false));
        // The default here is true, so the assertion passes only if false was stored for ME, not
        // if the flag were just missing.
        assertFalse(app.getSharedPreferences("LASY_SYNC", 0).getBoolean(ME, true));
    }
}
