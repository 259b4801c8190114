/*
 * Robolectric tests drive FollowersActivity while a StandIn server is started and logged in as
 * StandIn.USER. Each test starts from reset app state, builds the activity through an
 * ActivityController and polls with waitFor until background work settles. Followers are written
 * straight into the DAO, along with a LASY_SYNC flag and timestamp, so the screen treats them as
 * an earlier sync. The tests then check the list count, toolbar subtitle, last-sync label, search,
 * refresh against the server, the failed-sync state and back handling. The controller is kept in a
 * field so tearDown can destroy the activity before it closes the server and resets state again.
 */
package com.caldanor.instaunfollowernew;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.dao;
import static standin.StandIn.resetAppState;
import static standin.StandIn.waitFor;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.caldanor.database.FollowersTable;
import com.caldanor.utils.IGListView;
import com.caldanor.utils.InstaConstants;

import get.instagram.followers.unfollowers.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** FollowersActivity, the Followers screen started on its own: it shows the stored followers. */
@RunWith(RobolectricTestRunner.class)
public class FollowersActivityTest {
    private StandIn api;
    private Context ctx;
    /**
     * Set by a test when it builds the activity; it stays null when a test never opens the screen,
     * which tearDown checks before destroying anything.
     */
    private ActivityController<FollowersActivity> c;

    @Before
    public void setUp() throws Exception {
        // Reset comes before the server starts, so flags and rows left by an earlier test cannot
        // affect this one.
        resetAppState();
        ctx = RuntimeEnvironment.getApplication();
        api = StandIn.start();
        api.loginAs(ctx, StandIn.USER);
    }

    @After
    public void tearDown() throws Exception {
        // its network receiver leaves the process-wide LocalBroadcastManager
        if (c != null) c.pause().stop().destroy();
        // The server is closed only after the activity has been destroyed, so the screen's
        // teardown still runs while the server is up.
        api.close();
        resetAppState();
    }

    /**
     * Takes alternating id and name arguments; an odd count throws ArrayIndexOutOfBoundsException
     * on idAndNames[i + 1] for the last id.
     */
    private void storeFollowers(String... idAndNames) {
        for (int i = 0; i < idAndNames.length; i += 2) {
            FollowersTable t = new FollowersTable();
            t.setLoginUserId(StandIn.USER);
            t.setUserId(idAndNames[i]);
            t.setUserName(idAndNames[i + 1]);
            t.setUserFullName("");
            t.setUserProfileUrl(null);
            dao(ctx).insertAllFollowers(t);
        }
        // Marks the user as synced and backdates the sync by 120000 ms, which is what makes the
        // label read "Last sync : 2 minutes ago".
        ctx.getSharedPreferences("LASY_SYNC", 0).edit().putBoolean(StandIn.USER, true)
                .putLong(StandIn.USER + "sync", System.currentTimeMillis() - 120000).commit();
    }

    @Test
    public void showsStoredFollowersSearchesAndBackReturnsExtras() throws Exception {
        // Two of the three names contain "fan", so the uppercase query "FAN" below must leave 2
        // rows, showing that the search ignores case.
        storeFollowers("102", "mutual_one", "105", "fan_public", "107", "fan_private");
        c = Robolectric.buildActivity(FollowersActivity.class).setup();
        FollowersActivity a = c.get();
        IGListView list = a.findViewById(R.id.ifollowList);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        // The adapter being set and the search item being visible together mean the first load
        // from the database has ended.
        waitFor(() -> list.getAdapter() != null && toolbar.getMenu().findItem(R.id.searchBar).isVisible());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(" (3)", toolbar.getSubtitle().toString());
        assertEquals("Last sync : 2 minutes ago", ((TextView) a.findViewById(R.id.lastSynced)).getText().toString());

        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.searchBar).getActionView();
        search.setQuery("FAN", false);
        // Idling the main looper runs the filtering that the query change posted, before the count
        // is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        search.setQuery("", false);
        shadowOf(getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());

        StandIn.assertBackReturns(a, false);
    }

    @Test
    public void refreshShowsOnceTheFirstLoadEndsAndSyncs() throws Exception {
        // Nothing is stored and no sync flag is set, so the 4 rows awaited below can only come
        // from the sync with the server.
        c = Robolectric.buildActivity(FollowersActivity.class).setup();
        FollowersActivity a = c.get();
        IGListView list = a.findViewById(R.id.ifollowList);
        Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        api.refreshOfflineOnlyToasts(menu);
        menu.performIdentifierAction(R.id.refreshData, 0);
        // isFetchingInProgress is a static flag, so the wait also covers the end of the sync, not
        // only the list being filled.
        waitFor(() -> !InstaConstants.isFetchingInProgress && list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals(" (4)", ((Toolbar) a.findViewById(R.id.toolbar)).getSubtitle().toString());
        // After the sync, the refresh item must be visible again for a later refresh.
        assertTrue(menu.findItem(R.id.refreshData).isVisible());
    }

    @Test
    public void unsyncedOpenShowsFailedSyncAndBackWaitsWhileASyncRuns() throws Exception {
        c = Robolectric.buildActivity(FollowersActivity.class).setup();
        FollowersActivity a = c.get();
        waitFor(() -> ((TextView) a.findViewById(R.id.lastSynced)).getText().toString().equals("Last sync failed !"));
        // The retry container stays invisible even though the label reports a failed sync.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.retryContainer).getVisibility());

        // Setting the static flag directly simulates a sync in progress; back must then only show
        // the please-wait toast and keep the screen open.
        InstaConstants.isFetchingInProgress = true;
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(ctx.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageWithoutItsFieldsEndsTheSyncWithRetry() throws Exception {
        // The supplier stores the controller in c so that tearDown destroys this activity; the
        // second function gives the shared scenario the toolbar menu.
        StandIn.pagesWithoutTheirFieldsEndTheSync(() -> (c = Robolectric.buildActivity(FollowersActivity.class).setup()).get(),
                a -> ((Toolbar) a.findViewById(R.id.toolbar)).getMenu());
    }
}
