package com.caldanor.fragmentsnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.caldanor.database.MyAppDatabaseClient;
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

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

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
        java.lang.reflect.Field f = MyAppDatabaseClient.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        app = RuntimeEnvironment.getApplication();
        dao = MyAppDatabaseClient.getInstance(app).getAppDatabase().databaseAccessObject();
        api = StandIn.start();
        api.loginAs(app, ME);
        app.getSharedPreferences("LASY_SYNC", 0).edit().putBoolean(ME, true).commit();
        // As the Followers and Mutual sections store a whitelisted user.
        whitelist("102", "mutual_one");
        whitelist("105", "fan_public");
    }

    @After
    public void tearDown() {
        api.close();
    }

    private void whitelist(String id, String name) {
        WhiteListUserTable t = new WhiteListUserTable();
        t.setLoginUserId(ME);
        t.setUserId(id);
        t.setUserName(name);
        t.setUserProfileUrl(api.server.profilePicUrl(id));
        t.setTimeStamp(new Date());
        dao.insertUserToWhiteListGroup(t);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Opens the drawer with the toolbar's button and clicks the item named by the string resource. */
    private static void clickDrawerItem(DrawerActivityMain hub, int name) {
        Toolbar toolbar = hub.getDrawerToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = hub.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView text = items.getChildAt(i).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
            if (text != null && text.getText().toString().equals(hub.getString(name))) {
                items.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + hub.getString(name));
    }

    private static ListView whitelistShown(DrawerActivityMain hub) throws InterruptedException {
        waitFor(() -> hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof WhiteListUser
                && hub.findViewById(R.id.whiteListUserList) != null);
        ListView list = hub.findViewById(R.id.whiteListUserList);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return list;
    }

    private DrawerActivityMain hubOnWhitelist() throws InterruptedException {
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
        assertEquals(" (2)", hub.getDrawerToolbar().getSubtitle().toString());
    }

    @Test
    public void longPressRemovesAUserAndItStaysRemoved() throws Exception {
        DrawerActivityMain hub = hubOnWhitelist();
        ListView list = whitelistShown(hub);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        waitFor(() -> list.getAdapter().getCount() == 1 && dao.getWhitelistUser(ME).size() == 1);

        clickDrawerItem(hub, R.string.whitelist_user_section);
        ListView reopened = whitelistShown(hub);
        assertEquals(1, reopened.getAdapter().getCount());
        assertEquals("105", dao.getWhitelistUser(ME).get(0).userId);
    }

    @Test
    public void tappingAUserOpensTheProfile() throws Exception {
        DrawerActivityMain hub = hubOnWhitelist();
        ListView list = whitelistShown(hub);
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://instagram.com/_u/fan_public", started.getDataString());
    }

    @Test
    public void recentUnfollowersAndHistoryStartForResultAndNeedRefreshReloads() throws Exception {
        DrawerActivityMain hub = hubOnWhitelist();
        whitelistShown(hub);
        Fragment shown = hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        clickDrawerItem(hub, R.string.history_label);
        ShadowActivity.IntentForResult history = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(UnfollowingsHistoryNew.class.getName(), history.intent.getComponent().getClassName());

        clickDrawerItem(hub, R.string.recent_unfollowers);
        ShadowActivity.IntentForResult recent = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(UnfollowersActivity.class.getName(), recent.intent.getComponent().getClassName());

        shadowOf(hub).receiveResult(recent.intent, Activity.RESULT_OK,
                new Intent().putExtra("need_logout", false).putExtra("need_refresh", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(shown, hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame));
        assertEquals(2, whitelistShown(hub).getAdapter().getCount());
    }
}
