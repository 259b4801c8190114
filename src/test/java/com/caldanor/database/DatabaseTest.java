/*
 * Robolectric tests that open the app's Room database through MyAppDatabaseClient. They check the
 * fresh schema, the upgrade from a version-1 file, and the DAO queries that compare follower,
 * following, recent unfollower, ignore, whitelist, backup and history rows. Each test fetches the
 * DAO, seeds rows with small builder helpers, then compares the userIds that come back, sorted by
 * ids(). The two login ids A and B get overlapping data, so the asserts show that queries filter
 * by loginUserId and that deletes leave the other account's rows in place.
 */
package com.caldanor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.resetAppState;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.caldanor.databasedataprovider.HistoryData;
import com.caldanor.databasedataprovider.RecentUnfollowersData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/** The Room database through MyAppDatabaseClient, with two logged-in accounts A and B side by side. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Login user ids. The swapped-argument checks below pass one of them as the user id to show
     * that argument order matters.
     */
    private static final String A = "100";
    private static final String B = "200";

    private Context ctx;
    private MyDatabaseAccessObject dao;

    @Before
    public void setUp() throws Exception {
        // resetAppState runs both before and after each test, so every test starts from and leaves
        // the same reset state.
        resetAppState();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        resetAppState();
    }

    /**
     * Goes through the app's singleton client, so the tests use the same database, migrations
     * included, that the app opens. The migration test relies on this being called only after the
     * old file is written.
     */
    private MyDatabaseAccessObject dao() {
        return MyAppDatabaseClient.getInstance(ctx).getAppDatabase().databaseAccessObject();
    }

    /**
     * Maps rows to their userIds and sorts them, so comparisons ignore the order a query returns
     * rows in. Duplicates are kept, so a query that returned a user twice would fail a list("4",
     * "5") check.
     */
    private static <T> List<String> ids(List<T> rows, Function<T, String> userId) {
        List<String> out = new ArrayList<>();
        for (T row : rows) out.add(userId.apply(row));
        Collections.sort(out);
        return out;
    }

    private static List<String> list(String... ids) {
        List<String> out = new ArrayList<>();
        Collections.addAll(out, ids);
        return out;
    }

    /**
     * Each seeding helper fills the display fields from the id, e.g. id "1" gives name1, Full 1
     * and a picture path ending in 1.jpg, so assertions can check a row's columns without storing
     * them.
     */
    private void follower(String login, String id) {
        FollowersTable t = new FollowersTable();
        t.setLoginUserId(login);
        t.setUserId(id);
        t.setUserName("name" + id);
        t.setUserFullName("Full " + id);
        t.setUserProfileUrl("http://127.0.0.1/" + id + ".jpg");
        dao.insertAllFollowers(t);
    }

    private void following(String login, String id) {
        FollowingsTable t = new FollowingsTable();
        t.setLoginUserId(login);
        t.setUserId(id);
        t.setUserName("name" + id);
        t.setUserFullName("Full " + id);
        t.setUserProfileUrl("http://127.0.0.1/" + id + ".jpg");
        dao.insertAllFollowings(t);
    }

    private void recentUnfollower(String login, String id, long time) {
        RecentUnfollowersTable t = new RecentUnfollowersTable();
        t.setLoginUserId(login);
        t.setUserId(id);
        t.setUserName("name" + id);
        t.setUserFullName("Full " + id);
        t.setUserProfileUrl("http://127.0.0.1/" + id + ".jpg");
        t.setTimeStamp(new Date(time));
        dao.insertAllRecentUnfollowers(t);
    }

    private void ignored(String login, String id) {
        IgnoreUserListTable t = new IgnoreUserListTable();
        t.setLoginUserId(login);
        t.setUserId(id);
        t.setUserName("name" + id);
        t.setUserFullName("Full " + id);
        t.setUserProfileUrl("http://127.0.0.1/" + id + ".jpg");
        t.setTimeStamp(new Date());
        dao.insertUserToIgnoreListGroup(t);
    }

    private void whitelisted(String login, String id) {
        WhiteListUserTable t = new WhiteListUserTable();
        t.setLoginUserId(login);
        t.setUserId(id);
        t.setUserName("name" + id);
        t.setUserFullName("Full " + id);
        t.setUserProfileUrl("http://127.0.0.1/" + id + ".jpg");
        t.setTimeStamp(new Date());
        dao.insertUserToWhiteListGroup(t);
    }

    private void history(String login, String id, long time) {
        HistoryTable t = new HistoryTable();
        t.setLoginUserId(login);
        t.setUserId(id);
        t.setUserName("name" + id);
        t.setUserFullName("Full " + id);
        t.setUserProfileUrl("http://127.0.0.1/" + id + ".jpg");
        t.setTimeStamp(new Date(time));
        dao.insertUserInHistoryTable(t);
    }

    private void backup(String login, String id) {
        FollowersBackupTable t = new FollowersBackupTable();
        t.setLoginUserId(login);
        t.setUserId(id);
        t.setUserName("name" + id);
        t.setUserFullName("Full " + id);
        t.setUserProfileUrl("http://127.0.0.1/" + id + ".jpg");
        // A fixed time of 5 ms lets the backup check compare the Date exactly after the round
        // trip.
        t.setTimeStamp(new Date(5L));
        dao.insertAllFollowersBackup(t);
    }

    /**
     * A fresh install opens at schema version 3 with exactly these tables and the history index.
     * Internal sqlite_ and android_ entries are filtered out, while Room's room_master_table stays
     * in the list.
     */
    @Test
    public void freshDatabaseOpensWithAllTablesAndTheHistoryIndex() {
        SupportSQLiteDatabase db = MyAppDatabaseClient.getInstance(ctx).getAppDatabase().getOpenHelper().getWritableDatabase();
        assertEquals(3, db.getVersion());
        List<String> names = new ArrayList<>();
        try (Cursor c = db.query("SELECT name FROM sqlite_master WHERE type IN ('table','index') AND name NOT LIKE 'sqlite_%' AND name NOT LIKE 'android_%'")) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        Collections.sort(names);
        assertEquals(list("followers_backup", "followers_network", "followings_network", "history", "ignore_user",
                "index_history_userId_userName_userFullName_userProfileUrl_loginUserId", "recent_unfollowers",
                "room_master_table", "temp_followers_network", "temp_followings_network", "whitelist_user"), names);
    }

    @Test
    public void versionOneDatabaseIsMigratedKeepingItsRows() {
        // An install of version 1: the six tables without ignore_user and the temp tables.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("followers_unfollowers"), null);
        // Builds the version-1 schema by hand: six tables with the same seven columns, plus the
        // history index. The file is stamped version 1 before Room sees it, so opening it must run
        // the migrations up to 3.
        for (String table : new String[]{"followers_network", "followings_network", "followers_backup", "recent_unfollowers", "whitelist_user", "history"}) {
            old.execSQL("CREATE TABLE `" + table + "` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `userName` TEXT, `userFullName` TEXT, `userProfileUrl` TEXT, `loginUserId` TEXT, `timeStamp` INTEGER)");
        }
        old.execSQL("CREATE INDEX `index_history_userId_userName_userFullName_userProfileUrl_loginUserId` ON `history` (`userId`, `userName`, `userFullName`, `userProfileUrl`, `loginUserId`)");
        // This whitelist row in the old file is the data the migration must keep.
        old.execSQL("INSERT INTO whitelist_user (userId, userName, loginUserId, timeStamp) VALUES ('7', 'kept', '" + A + "', 1000)");
        old.setVersion(1);
        old.close();

        // The first open happens here, after the old file exists, so Room migrates the file
        // instead of creating a new one.
        dao = dao();
        assertEquals("kept", dao.getWhitelistUser(A).get(0).userName);
        // Inserting and finding an ignore_user row, and querying both temp tables, shows the
        // migration created the tables that version 1 lacked.
        ignored(A, "8");
        assertTrue(dao.isUserInIgnoreListGroup(A, "8"));
        assertEquals(0, dao.getAllTempFollowersNetwork(A).size() + dao.getAllTempFollowingsNetwork(A).size());
    }

    /**
     * A follows 2, 3, 4 and 5 (5 inserted twice) and is followed by 1, 2 and 3. So getFollowBack
     * gives following minus followers (4, 5), getMutual gives both (2, 3), and
     * getDoNotFollowMeBack gives followers minus following (1).
     */
    @Test
    public void followListsAreSetDifferencesPerAccount() {
        dao = dao();
        follower(A, "1"); follower(A, "2"); follower(A, "3");
        // All five following rows are stored, as the size check of 5 shows, while getFollowBack
        // still returns 5 only once.
        following(A, "2"); following(A, "3"); following(A, "4"); following(A, "5"); following(A, "5");
        follower(B, "4");
        following(B, "1");

        List<FollowersTable> followersA = dao.getAllFollowersNetwork(A);
        assertEquals(list("1", "2", "3"), ids(followersA, FollowersTable::getUserId));
        FollowersTable first = followersA.get(0);
        assertEquals(A, first.getLoginUserId());
        assertEquals("name1", first.getUserName());
        assertEquals("Full 1", first.getUserFullName());
        assertEquals("http://127.0.0.1/1.jpg", first.getUserProfileUrl());
        assertEquals(5, dao.getAllFollowingsNetwork(A).size());

        // Duplicate following rows come back once.
        assertEquals(list("4", "5"), ids(dao.getFollowBack(A), r -> r.userId));
        assertEquals(list("2", "3"), ids(dao.getMutual(A), r -> r.userId));
        assertEquals(list("1"), ids(dao.getDoNotFollowMeBack(A), r -> r.userId));
        assertEquals(list("1"), ids(dao.getFollowBack(B), r -> r.userId));
        assertEquals(list(), ids(dao.getMutual(B), r -> r.userId));
        assertEquals("Full 2", dao.getMutual(A).get(0).userFullName);

        assertTrue(dao.isUserInFollowingsList(A, "4"));
        assertFalse(dao.isUserInFollowingsList(B, "4"));
        // Swapped arguments find nothing, which pins the parameter order: login id first, then
        // user id.
        assertFalse(dao.isUserInFollowingsList("4", A));

        // Removing following 5 drops both of its copies, so follow-back becomes just 4. Deleting
        // follower 4 from A removes nothing, since only B has that follower row, and B's row
        // survives.
        dao.deleteUserFromFollowingsTable(A, "5");
        dao.deleteUserFromFollowersNetwork(A, "1");
        dao.deleteUserFromFollowersNetwork(A, "4");
        assertEquals(list("4"), ids(dao.getFollowBack(A), r -> r.userId));
        assertEquals(list("2", "3"), ids(dao.getAllFollowersNetwork(A), FollowersTable::getUserId));
        assertEquals(list("4"), ids(dao.getAllFollowersNetwork(B), FollowersTable::getUserId));

        // The bulk deletes are per account: A ends with no rows, while B keeps its one follower
        // and one following.
        dao.deleteAllNetworkFollowers(A);
        dao.deleteAllNetworkFollowings(A);
        assertEquals(0, dao.getAllFollowersNetwork(A).size() + dao.getAllFollowingsNetwork(A).size());
        assertEquals(2, dao.getAllFollowersNetwork(B).size() + dao.getAllFollowingsNetwork(B).size());
    }

    /**
     * A lost 1, 2 and 3; A ignores 2 and follows 3 again. getNewRecentUnfollowers leaves out the
     * ignored user (1, 3), getRecentUnfollowers gives only ignored ones (2), and the refollower
     * variant also drops those A follows (1).
     */
    @Test
    public void recentUnfollowersSplitByIgnoreListAndFollowings() {
        dao = dao();
        recentUnfollower(A, "1", 1111L); recentUnfollower(A, "2", 2222L); recentUnfollower(A, "3", 3333L);
        ignored(A, "2");
        following(A, "3");
        recentUnfollower(B, "1", 4444L);
        ignored(B, "1");
        // Backup rows for both accounts set up the per-account delete check at the end.
        backup(A, "9"); backup(B, "9");

        List<RecentUnfollowersData> fresh = dao.getNewRecentUnfollowers(A);
        assertEquals(list("1", "3"), ids(fresh, r -> r.userId));
        assertEquals(list("2"), ids(dao.getRecentUnfollowers(A), r -> r.userId));
        assertEquals(list("1"), ids(dao.getRecentUnfollowersWithRemovedRefollowers(A), r -> r.userId));
        assertEquals(list("1"), ids(dao.getRecentUnfollowers(B), r -> r.userId));
        RecentUnfollowersData one = dao.getRecentUnfollowersWithRemovedRefollowers(A).get(0);
        assertEquals(new Date(1111L), one.timeStamp);
        assertEquals(A, one.loginUserId);
        assertEquals("name1", one.userName);

        assertTrue(dao.isUserInIgnoreListGroup(A, "2"));
        assertFalse(dao.isUserInIgnoreListGroup(B, "2"));
        assertFalse(dao.isUserInIgnoreListGroup("2", A));
        // Un-ignoring 2 moves it back into A's new list, while B's ignore row for 1 stays.
        dao.removeUserFromIgnoreListUserGroup(A, "2");
        assertEquals(list("1", "2", "3"), ids(dao.getNewRecentUnfollowers(A), r -> r.userId));
        assertEquals(1, dao.getIgnoreListUser(B).size());

        dao.removeUserFromRecentUnfollowers(A, "1");
        assertEquals(list("2", "3"), ids(dao.getNewRecentUnfollowers(A), r -> r.userId));
        assertEquals(1, dao.getRecentUnfollowers(B).size());
        // The single and bulk unfollower deletes touch only A; B's ignored unfollower still counts
        // once.
        dao.deleteAllRecentUnfollowers(A);
        assertEquals(0, dao.getNewRecentUnfollowers(A).size());
        assertEquals(1, dao.getRecentUnfollowers(B).size());

        assertEquals(new Date(5L), dao.getAllFollowersBackup(A).get(0).timeStamp);
        dao.deleteAllFollowersBackup(A);
        assertEquals(0, dao.getAllFollowersBackup(A).size());
        assertEquals(1, dao.getAllFollowersBackup(B).size());
    }

    /**
     * Whitelist and history rows for the same user id under A and B stay separate. Removing from A
     * leaves B's row, and history keeps its timestamp to the millisecond.
     */
    @Test
    public void whitelistAndHistoryAreKeptPerAccount() {
        dao = dao();
        whitelisted(A, "1"); whitelisted(B, "1"); whitelisted(B, "2");
        // The same user id with different times: A must get back 123456789 ms, not B's 1.
        history(A, "5", 123456789L); history(B, "5", 1L);

        assertEquals(list("1"), ids(dao.getWhitelistUser(A), r -> r.userId));
        assertEquals("http://127.0.0.1/1.jpg", dao.getWhitelistUser(A).get(0).userProfileUrl);
        assertTrue(dao.isUserInWhitelistGroup(A, "1"));
        assertFalse(dao.isUserInWhitelistGroup(A, "2"));
        assertFalse(dao.isUserInWhitelistGroup("1", A));
        dao.removeUserFromWhitelistUserGroup(A, "1");
        assertFalse(dao.isUserInWhitelistGroup(A, "1"));
        assertTrue(dao.isUserInWhitelistGroup(B, "1"));

        List<HistoryData> historyA = dao.getHistoryData(A);
        assertEquals(1, historyA.size());
        assertEquals(new Date(123456789L), historyA.get(0).timeStamp);
        assertEquals("Full 5", historyA.get(0).userFullName);
        dao.removeUserFromHistoryTable(A, "5");
        assertEquals(0, dao.getHistoryData(A).size());
        assertEquals(1, dao.getHistoryData(B).size());
    }
}
