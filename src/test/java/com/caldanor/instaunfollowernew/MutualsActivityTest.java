/*
 * Robolectric tests drive MutualsActivity while a StandIn server is logged in as StandIn.USER,
 * with the same reset, open and waitFor pattern as the other screen tests. Mutuals are seeded with
 * storeSync, which takes two id lists and a sync age in milliseconds; the screen shows the ids
 * present in both lists. The tests cover listing and search, a refresh after the server changes
 * who follows whom, a row's unfollow online and offline, an unfollow whose row scrolls away, and
 * back while a sync runs. The controller field lets tearDown destroy the activity before the
 * server is closed.
 */
package com.caldanor.instaunfollowernew;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.dao;
import static standin.StandIn.resetAppState;
import static standin.StandIn.storeSync;
import static standin.StandIn.waitFor;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.caldanor.databasedataprovider.Mutual;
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

/** MutualsActivity, the Mutual screen started on its own: it shows the stored mutuals. */
@RunWith(RobolectricTestRunner.class)
public class MutualsActivityTest {
    private StandIn api;
    private Context ctx;
    /**
     * Assigned by each test that builds the activity; tearDown destroys it only when it is not
     * null.
     */
    private ActivityController<MutualsActivity> c;

    @Before
    public void setUp() throws Exception {
        resetAppState();
        ctx = RuntimeEnvironment.getApplication();
        api = StandIn.start();
        api.loginAs(ctx, StandIn.USER);
    }

    @After
    public void tearDown() throws Exception {
        // its network receiver leaves the process-wide LocalBroadcastManager
        if (c != null) c.pause().stop().destroy();
        api.close();
        resetAppState();
    }

    @Test
    public void showsStoredMutualsSearchesAndBackReturnsExtras() throws Exception {
        // The two lists share 102, 103 and 123, giving the 3 rows asserted below; 104 and 105 each
        // appear in only one list. The 120000 ms age gives "2 minutes ago".
        storeSync(ctx, new String[]{"102", "103", "104", "123"}, new String[]{"102", "103", "105", "123"}, 120000);
        c = Robolectric.buildActivity(MutualsActivity.class).setup();
        MutualsActivity a = c.get();
        IGListView list = a.findViewById(R.id.mutualList);
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        waitFor(() -> list.getAdapter() != null && toolbar.getMenu().findItem(R.id.searchBar).isVisible());
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(" (3)", toolbar.getSubtitle().toString());
        assertEquals("Last sync : 2 minutes ago", ((TextView) a.findViewById(R.id.lastSynced)).getText().toString());

        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.searchBar).getActionView();
        // The uppercase query keeps two of the three rows, and clearing it must bring back all
        // three.
        search.setQuery("USER10", false);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getCount());
        search.setQuery("", false);
        shadowOf(getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());

        StandIn.assertBackReturns(a, false);
    }

    @Test
    public void refreshShowsOnceTheFirstLoadEndsAndSyncs() throws Exception {
        c = Robolectric.buildActivity(MutualsActivity.class).setup();
        IGListView list = c.get().findViewById(R.id.mutualList);
        Menu menu = ((Toolbar) c.get().findViewById(R.id.toolbar)).getMenu();
        api.refreshOfflineOnlyToasts(menu);
        // The server now says 103 does not follow the user, so after the refresh only 102 is left
        // as a mutual.
        api.server.setFollows("103", StandIn.USER, false);
        menu.performIdentifierAction(R.id.refreshData, 0);
        // Waiting for the list to become visible, along with the static fetching flag clearing,
        // marks the end of the refreshed load.
        waitFor(() -> !InstaConstants.isFetchingInProgress && list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("102", ((Mutual) list.getAdapter().getItem(0)).userId);
        assertTrue(menu.findItem(R.id.refreshData).isVisible());
    }

    @Test
    public void unfollowUnfollowsWritesTheHistoryAndTheRowLeaves() throws Exception {
        // 1020 contains 102 as text, so the row that stays after unfollowing 102 shows that the
        // removal matched the exact id.
        storeSync(ctx, new String[]{"102", "1020"}, new String[]{"102", "1020"}, 120000);
        c = Robolectric.buildActivity(MutualsActivity.class).setup();
        MutualsActivity a = c.get();
        IGListView list = a.findViewById(R.id.mutualList);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        // Offline, a tap on Unfollow must only show the connection toast; the server is not asked,
        // and the second tap below is the real unfollow.
        StandIn.setOnline(false);
        list.getChildAt(0).findViewById(R.id.unfollow).performClick();
        assertEquals(ctx.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
        StandIn.setOnline(true);

        list.getChildAt(0).findViewById(R.id.unfollow).performClick();
        // The static isSingleUnfollow flag clears when the answer is handled; the row count drops
        // from 2 to 1.
        waitFor(() -> !InstaConstants.isSingleUnfollow && list.getChildCount() == 1);
        assertFalse(api.server.follows(StandIn.USER, "102"));
        assertEquals("102", dao(ctx).getHistoryData(StandIn.USER).get(0).userId);
        assertEquals("1020", ((Mutual) list.getAdapter().getItem(0)).userId);
        a.onBackPressed();
        // After an unfollow, back sets need_refresh in the result so the caller reloads.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("need_refresh", false));
    }

    @Test
    public void unsyncedOpenShowsFailedSyncAndBackWaitsWhileASyncRuns() throws Exception {
        c = Robolectric.buildActivity(MutualsActivity.class).setup();
        MutualsActivity a = c.get();
        waitFor(() -> ((TextView) a.findViewById(R.id.lastSynced)).getText().toString().equals("Last sync failed !"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.retryContainer).getVisibility());

        InstaConstants.isFetchingInProgress = true;
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertEquals(ctx.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unfollowOfARowScrolledAwayEndsAndBackLeaves() throws Exception {
        String[] ids = new String[30];
        // Thirty ids: 102 first, then 201 to 229, stored as both lists so every one is a mutual.
        for (int i = 0; i < ids.length; i++) ids[i] = i == 0 ? "102" : String.valueOf(200 + i);
        storeSync(ctx, ids, ids, 120000);
        c = Robolectric.buildActivity(MutualsActivity.class).setup();
        MutualsActivity a = c.get();
        IGListView list = a.findViewById(R.id.mutualList);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.unfollow).performClick();
        // the row scrolls off screen before the answer is handled
        list.setSelection(29);
        // Robolectric does not lay out again on its own here, so the list is measured and laid out
        // at its own size for setSelection(29) to move the first visible row.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        assertTrue(list.getFirstVisiblePosition() > 0);
        // The answer for the unfollowed row comes after that row has left the screen; the unfollow
        // must still finish and leave 29 rows.
        waitFor(() -> !InstaConstants.isSingleUnfollow);
        assertFalse(api.server.follows(StandIn.USER, "102"));
        assertEquals(29, list.getAdapter().getCount());
        a.onBackPressed();
        // With no unfollow running, back closes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageWithoutItsFieldsEndsTheSyncWithRetry() throws Exception {
        // The supplier stores the controller in c so tearDown can destroy the activity; the
        // function gives the shared scenario the toolbar menu.
        StandIn.pagesWithoutTheirFieldsEndTheSync(() -> (c = Robolectric.buildActivity(MutualsActivity.class).setup()).get(),
                a -> ((Toolbar) a.findViewById(R.id.toolbar)).getMenu());
    }

}
