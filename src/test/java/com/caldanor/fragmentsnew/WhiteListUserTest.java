/*
 * Robolectric tests that open DrawerActivityMain, click its Whitelist drawer item and check the
 * WhiteListUser fragment placed in the content frame. Every test begins from a reset app state, a
 * StandIn server logged in as ME, a true LASY_SYNC flag for ME and two whitelist rows written
 * straight through the DAO, and tearDown closes the server. hubOnWhitelist builds the hub and
 * switches sections, and whitelistShown then waits until the fragment, its list and all of its row
 * views exist. The last test also starts History and Recent unfollowers from the drawer and feeds
 * a result back to the hub.
 */
package com.caldanor.fragmentsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.clickDrawerItem;
import static standin.StandIn.dao;
import static standin.StandIn.resetAppState;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.caldanor.database.MyDatabaseAccessObject;
import com.caldanor.database.WhiteListUserTable;
import com.caldanor.instaunfollower.DrawerActivityMain;
import com.caldanor.instaunfollower.UnfollowingsHistoryNew;
import com.caldanor.instaunfollowernew.UnfollowersActivity;

import get.instagram.followers.unfollowers.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;

import standin.StandIn;

/** The hub's Whitelist section, and the hub's items that start Recent unfollowers and History. */
@RunWith(RobolectricTestRunner.class)
public class WhiteListUserTest {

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
        // Marks ME's last sync as successful; withoutASuccessfulSyncTheLoaderStops overwrites this
        // with false to reach the other branch.
        app.getSharedPreferences("LASY_SYNC", 0).edit().putBoolean(ME, true).commit();
        // As the Followers and Mutual sections store a whitelisted user.
        whitelist("102", "mutual_one");
        whitelist("105", "fan_public");
    }

    @After
    public void tearDown() {
        api.close();
    }

    /**
     * Writes one whitelist row owned by ME, with the server's profile picture URL for the id and
     * the current time as its timestamp.
     */
    private void whitelist(String id, String name) {
        WhiteListUserTable t = new WhiteListUserTable();
        t.setLoginUserId(ME);
        t.setUserId(id);
        t.setUserName(name);
        t.setUserProfileUrl(api.server.profilePicUrl(id));
        t.setTimeStamp(new Date());
        dao.insertUserToWhiteListGroup(t);
    }

    private static ListView whitelistShown(DrawerActivityMain hub) {
        // The section switch is not finished when clickDrawerItem returns, so this waits for both
        // the fragment type and its list view; a lookup before then could return null.
        waitFor(() -> hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof WhiteListUser
                && hub.findViewById(R.id.whiteListUserList) != null);
        ListView list = hub.findViewById(R.id.whiteListUserList);
        // Requiring one child view per adapter row keeps the later getChildAt(0) and getChildAt(1)
        // calls from returning null.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    private DrawerActivityMain hubOnWhitelist() {
        DrawerActivityMain hub = Robolectric.buildActivity(DrawerActivityMain.class).setup().get();
        clickDrawerItem(hub, R.string.whitelist_user_section);
        return hub;
    }

    @Test
    public void listsTheWhitelistedUsersWithTheCount() throws Exception {
        DrawerActivityMain hub = hubOnWhitelist();
        ListView list = whitelistShown(hub);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(app.getString(R.string.whitelist_user_section), hub.getDrawerToolbar().getTitle().toString());
        // The subtitle is the row count in parentheses with a leading space: two rows from setUp
        // give " (2)".
        assertEquals(" (2)", hub.getDrawerToolbar().getSubtitle().toString());
    }

    @Test
    public void longPressRemovesAUserAndItStaysRemoved() throws Exception {
        DrawerActivityMain hub = hubOnWhitelist();
        ListView list = whitelistShown(hub);
        // The listener is called directly on row 0. After the removal only "105" is left, so row 0
        // held "102", the first row inserted.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Both the adapter and the database are polled, because the list and the stored rows
        // change separately.
        waitFor(() -> list.getAdapter().getCount() == 1 && dao.getWhitelistUser(ME).size() == 1);

        // Choosing the section again rebuilds the fragment from the database, which shows that the
        // removal was stored and not only drawn.
        clickDrawerItem(hub, R.string.whitelist_user_section);
        ListView reopened = whitelistShown(hub);
        assertEquals(1, reopened.getAdapter().getCount());
        assertEquals("105", dao.getWhitelistUser(ME).get(0).userId);
    }

    @Test
    public void withoutASuccessfulSyncTheLoaderStops() throws Exception {
        app.getSharedPreferences("LASY_SYNC", 0).edit().putBoolean(ME, false).commit();
        DrawerActivityMain hub = hubOnWhitelist();
        waitFor(() -> hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof WhiteListUser
                && hub.findViewById(R.id.loader) != null);
        // The check is for INVISIBLE, not GONE, once the loader stops.
        waitFor(() -> hub.findViewById(R.id.loader).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void tappingAUserOpensTheProfile() throws Exception {
        DrawerActivityMain hub = hubOnWhitelist();
        ListView list = whitelistShown(hub);
        // Row 1 is fan_public (id 105), so the started VIEW intent carries that user name in its
        // instagram.com URL.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://instagram.com/_u/fan_public", started.getDataString());
    }

    @Test
    public void recentUnfollowersAndHistoryStartForResultAndNeedRefreshReloads() throws Exception {
        DrawerActivityMain hub = hubOnWhitelist();
        whitelistShown(hub);
        // The current fragment is kept so that the refresh can later be told apart from no change
        // by reference.
        Fragment shown = hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        clickDrawerItem(hub, R.string.history_label);
        ShadowActivity.IntentForResult history = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(UnfollowingsHistoryNew.class.getName(), history.intent.getComponent().getClassName());

        clickDrawerItem(hub, R.string.recent_unfollowers);
        ShadowActivity.IntentForResult recent = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(UnfollowersActivity.class.getName(), recent.intent.getComponent().getClassName());

        // The result is sent against the Recent unfollowers intent with need_refresh true and
        // need_logout false. After the looper idles, the frame holds a new fragment instance that
        // still lists both rows.
        shadowOf(hub).receiveResult(recent.intent, Activity.RESULT_OK,
                new Intent().putExtra("need_logout", false).putExtra("need_refresh", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(shown, hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame));
        assertEquals(2, whitelistShown(hub).getAdapter().getCount());
    }
}
