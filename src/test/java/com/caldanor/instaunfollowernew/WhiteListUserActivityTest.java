/*
 * Robolectric tests drive WhiteListUserActivity with no StandIn server running. setUp writes a
 * current user, an empty cookie list and a sync flag straight into SharedPreferences, then stores
 * two whitelist rows through the DAO. open builds the activity and waits until every adapter row
 * has a view. The tests check the count in the subtitle, that a long press removes a user from the
 * database so a fresh screen lists one, that the loader stops when no sync succeeded, and that a
 * tap opens the user's profile link.
 */
package com.caldanor.instaunfollowernew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.dao;
import static standin.StandIn.resetAppState;
import static standin.StandIn.waitFor;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.caldanor.database.MyDatabaseAccessObject;
import com.caldanor.database.WhiteListUserTable;

import get.instagram.followers.unfollowers.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WhiteListUserActivityTest {

    /**
     * A fixed login id that no server call uses; every seeded row belongs to it.
     */
    private static final String ME = "1000";
    private Context app;
    private MyDatabaseAccessObject dao;

    @Before
    public void setUp() throws Exception {
        resetAppState();
        app = RuntimeEnvironment.getApplication();
        dao = dao(app);
        app.getSharedPreferences("CURRENT_USER_INFO", 0).edit().putString("CURRENT_USER", ME).commit();
        // An empty JSON array as the stored cookies, enough for the screen to treat the user as
        // logged in.
        app.getSharedPreferences("LOGIN_COOKIES", 0).edit().putString(ME, "[]").commit();
        // Without this flag the screen does not list the whitelist; the loader test sets it to
        // false.
        app.getSharedPreferences("LASY_SYNC", 0).edit().putBoolean(ME, true).commit();
        whitelist("2001", "anna");
        // 20010 contains 2001: removing 2001 must leave it listed.
        whitelist("20010", "bert");
    }

    private void whitelist(String id, String name) {
        WhiteListUserTable t = new WhiteListUserTable();
        t.setLoginUserId(ME);
        t.setUserId(id);
        t.setUserName(name);
        // The full name is the username in upper case.
        t.setUserFullName(name.toUpperCase());
        t.setTimeStamp(new Date());
        dao.insertUserToWhiteListGroup(t);
    }

    private WhiteListUserActivity open() {
        ActivityController<WhiteListUserActivity> c = Robolectric.buildActivity(WhiteListUserActivity.class).setup();
        WhiteListUserActivity a = c.get();
        ListView list = a.findViewById(R.id.whiteListUserList);
        // Every row must have a view before tests reach them by getChildAt.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        return a;
    }

    @Test
    public void listsTheWhitelistWithItsCount() throws Exception {
        WhiteListUserActivity a = open();
        ListView list = a.findViewById(R.id.whiteListUserList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(" (2)", ((Toolbar) a.findViewById(R.id.toolbar)).getSubtitle().toString());
    }

    @Test
    public void longPressRemovesAUserForGood() throws Exception {
        ListView list = open().findViewById(R.id.whiteListUserList);
        // The long-click listener is called directly on row 0, which is 2001; 20010 must remain.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        waitFor(() -> dao.getWhitelistUser(ME).size() == 1 && list.getAdapter().getCount() == 1);
        assertEquals("20010", dao.getWhitelistUser(ME).get(0).userId);

        // A second activity reads from the database again, so its single row proves the removal
        // was stored, not just dropped from the adapter.
        ListView reopened = open().findViewById(R.id.whiteListUserList);
        assertEquals(1, reopened.getAdapter().getCount());
    }

    @Test
    public void withoutASuccessfulSyncTheLoaderStops() throws Exception {
        app.getSharedPreferences("LASY_SYNC", 0).edit().putBoolean(ME, false).commit();
        WhiteListUserActivity a = Robolectric.buildActivity(WhiteListUserActivity.class).setup().get();
        // With the flag false, the loader turns invisible instead of waiting for a list.
        waitFor(() -> a.findViewById(R.id.loader).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void tapOpensTheProfile() throws Exception {
        WhiteListUserActivity a = open();
        ListView list = a.findViewById(R.id.whiteListUserList);
        // Row 1 is bert; the started intent's data is the profile link built from that username.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://instagram.com/_u/bert", started.getDataString());
    }
}
