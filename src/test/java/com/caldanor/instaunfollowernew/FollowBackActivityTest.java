/*
 * Robolectric tests for FollowBackActivity, which lists the users the logged-in user follows who
 * do not follow back. setUp resets state, logs StandIn.USER in, and writes followings 102, 104 and
 * 106 and follower 102, so the stored list is 104 and 106; tearDown closes the server and resets
 * state again. syncFinished records whether the last sync succeeded and a sync time five minutes
 * back. refreshShowsOnceTheFirstLoadEndsAndSyncs never calls it, and refreshes from the server
 * instead. The tests also cover search, the Follow and Remove buttons, a failed last sync and Back
 * while InstaConstants.isFetchingInProgress is set.
 */
package com.caldanor.instaunfollowernew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.dao;
import static standin.StandIn.resetAppState;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.caldanor.database.FollowersTable;
import com.caldanor.database.FollowingsTable;
import com.caldanor.database.MyDatabaseAccessObject;
import com.caldanor.databasedataprovider.FollowBack;
import com.caldanor.utils.IGListView;
import com.caldanor.utils.InstaConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import get.instagram.followers.unfollowers.R;
import standin.StandIn;

/** The follow-back twin screen: the list a finished sync left in the database, search, and Back. */
@RunWith(RobolectricTestRunner.class)
public class FollowBackActivityTest {
    private Context ctx;
    private StandIn api;

    @Before
    public void setUp() throws Exception {
        resetAppState();
        ctx = RuntimeEnvironment.getApplication();
        api = StandIn.start();
        api.loginAs(ctx, StandIn.USER);
        // What a finished sync left: 101 follows 102, 104, 106; 102 follows back.
        MyDatabaseAccessObject dao = dao(ctx);
        following(dao, "102", "mutual_one");
        following(dao, "104", "no_follow_back");
        following(dao, "106", "celebrity");
        FollowersTable f = new FollowersTable();
        f.setLoginUserId(StandIn.USER);
        f.setUserId("102");
        f.setUserName("mutual_one");
        // Only 102 is stored as a follower, which is what removes mutual_one from the follow-back
        // list.
        dao.insertAllFollowers(f);
    }

    @After
    public void tearDown() throws Exception {
        api.close();
        resetAppState();
    }

    @Test
    public void showsTheStoredListAndSearchesIt() {
        syncFinished(true);
        Activity activity = Robolectric.buildActivity(FollowBackActivity.class).setup().get();
        IGListView list = activity.findViewById(R.id.followBackList);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search item is shown once the list is loaded (UpdateMenu, waiting for the menu).
        waitFor(() -> list.getAdapter() != null && toolbar.getMenu().findItem(R.id.searchBar) != null
                && toolbar.getMenu().findItem(R.id.searchBar).isVisible());
        // Two rows, 104 and 106, give " (2)", and the names follow the order the followings were
        // written.
        assertEquals(" (2)", toolbar.getSubtitle().toString());
        assertEquals("no_follow_back,celebrity", names(list.getAdapter()));

        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.searchBar).getActionView();
        // The query "CELEB" matches "celebrity" despite the case difference; the idle lets the
        // filtered result be posted before it is read.
        search.setQuery("CELEB", false);
        idle();
        assertEquals("celebrity", names(list.getAdapter()));
    }

    @Test
    public void refreshShowsOnceTheFirstLoadEndsAndSyncs() {
        ActivityController<FollowBackActivity> controller = Robolectric.buildActivity(FollowBackActivity.class).setup();
        IGListView list = controller.get().findViewById(R.id.followBackList);
        Menu menu = ((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu();
        api.refreshOfflineOnlyToasts(menu);
        // With 104 now following StandIn.USER on the server, the refresh leaves only 106
        // (celebrity) in the list.
        api.server.setFollows("104", StandIn.USER, true);
        menu.performIdentifierAction(R.id.refreshData, 0);
        // Completion is the global fetch flag clearing with the list shown; the refresh item must
        // be visible again afterwards.
        waitFor(() -> !InstaConstants.isFetchingInProgress && list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        assertEquals("celebrity", names(list.getAdapter()));
        assertTrue(menu.findItem(R.id.refreshData).isVisible());
    }

    @Test
    public void followAndRemoveSendTheirRequestsAndTheRowsLeave() {
        // The stored request list holds "10", a substring of both row ids 104 and 106.
        ctx.getSharedPreferences("FOLLOW_REQUESTED", Context.MODE_PRIVATE).edit().putString("REQUESTED_USER", "[\"10\"]").commit();
        syncFinished(true);
        Activity activity = Robolectric.buildActivity(FollowBackActivity.class).setup().get();
        IGListView list = activity.findViewById(R.id.followBackList);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        // The server state is arranged so that both actions change it: StandIn.USER does not yet
        // follow 104, and 106 does follow StandIn.USER.
        api.server.setFollows(StandIn.USER, "104", false);
        api.server.setFollows("106", StandIn.USER, true);

        // Row 0 is 104 (no_follow_back); once it is followed, the row leaves and only celebrity
        // remains.
        list.getChildAt(0).findViewById(R.id.follow).performClick();
        waitFor(() -> names(list.getAdapter()).equals("celebrity") && list.getChildCount() == 1);
        assertTrue(api.server.follows(StandIn.USER, "104"));
        // A requested id that contains another row's id leaves that row's Follow as it was.
        assertEquals(ctx.getString(R.string.follow_btn_label), ((TextView) list.getChildAt(0).findViewById(R.id.follow)).getText().toString());

        // Remove asks for confirmation first, and the positive button sends the request that ends
        // 106 following StandIn.USER.
        list.getChildAt(0).findViewById(R.id.removeFollowers).performClick();
        StandIn.waitForDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertFalse(api.server.follows("106", StandIn.USER));
    }

    @Test
    public void aFailedLastSyncShowsNoListButTheFailure() {
        syncFinished(false);
        Activity activity = Robolectric.buildActivity(FollowBackActivity.class).setup().get();
        TextView lastSynced = activity.findViewById(R.id.lastSynced);
        // The label starts with the last_sync_failed text and " : ", and the list never gets an
        // adapter.
        waitFor(() -> lastSynced.getText().toString().startsWith(activity.getString(R.string.last_sync_failed) + " : "));
        assertEquals(View.VISIBLE, lastSynced.getVisibility());
        assertEquals(null, ((IGListView) activity.findViewById(R.id.followBackList)).getAdapter());
    }

    @Test
    public void backReturnsItsResultExtras() {
        syncFinished(true);
        ActivityController<FollowBackActivity> controller = Robolectric.buildActivity(FollowBackActivity.class).setup();
        // Idling lets the first load finish before Back is pressed.
        idle();
        StandIn.assertBackReturns(controller.get(), false);
    }

    @Test
    public void backWaitsWhileASyncRuns() {
        syncFinished(true);
        ActivityController<FollowBackActivity> controller = Robolectric.buildActivity(FollowBackActivity.class).setup();
        idle();
        // The global flag is set directly; with it set, Back does not finish the activity and only
        // shows the please_wait toast.
        InstaConstants.isFetchingInProgress = true;
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        assertEquals(ctx.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageWithoutItsFieldsEndsTheSyncWithRetry() throws Exception {
        // The shared check receives a way to build this activity and to reach its toolbar menu.
        StandIn.pagesWithoutTheirFieldsEndTheSync(() -> Robolectric.buildActivity(FollowBackActivity.class).setup().get(),
                a -> ((Toolbar) a.findViewById(R.id.toolbar)).getMenu());
    }

    private void syncFinished(boolean ok) {
        // The sync time is stored under the user id plus "sync", as milliseconds five minutes
        // (300000 ms) before now.
        ctx.getSharedPreferences("LASY_SYNC", Context.MODE_PRIVATE).edit()
                .putBoolean(StandIn.USER, ok)
                .putLong(StandIn.USER + "sync", System.currentTimeMillis() - 5 * 60 * 1000).commit();
    }

    private static void following(MyDatabaseAccessObject dao, String id, String name) {
        FollowingsTable t = new FollowingsTable();
        t.setLoginUserId(StandIn.USER);
        t.setUserId(id);
        t.setUserName(name);
        t.setUserFullName("");
        dao.insertAllFollowings(t);
    }

    private static String names(ListAdapter adapter) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Joins the user names with commas, casting each adapter item to FollowBack.
            b.append(i > 0 ? "," : "").append(((FollowBack) adapter.getItem(i)).userName);
        }
        return b.toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }}
