package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;

import com.afollestad.materialdialogs.MaterialDialog;
import com.caldanor.database.FollowersTable;
import com.caldanor.database.FollowingsTable;
import com.caldanor.database.MyAppDatabaseClient;
import com.caldanor.database.MyDatabaseAccessObject;
import com.caldanor.dataprovider.LoginUserInfo;
import com.caldanor.instaunfollower.DrawerActivityMain;
import com.caldanor.utils.InstaConstants;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import get.instagram.followers.unfollowers.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Test fixture: runs the service stand-in (ServiceStandIn) from a seed, points the app at it
 * (system properties instagram.api.url and instagram.signing.key, and InstaConstants.SECRET_KEY) and
 * stores a logged-in session in the app's preferences exactly as InstaFacebookLogin does after a login.
 *
 * <pre>
 * StandIn api = StandIn.start();                       // test seed, free port
 * api.loginAs(RuntimeEnvironment.getApplication(), StandIn.USER);
 * ... start the screen, sync ...
 * assertTrue(api.server.follows(StandIn.USER, "105"));
 * api.close();                                         // in @After
 * </pre>
 *
 * Test seed (src/test/resources/standin/seed.json, 2 users a page): USER 101 "tester" follows 102, 103,
 * 104, 106; is followed by 102, 103, 105, 107 (so mutuals 102, 103; follow back 105, 107; not following
 * back 104, 106). 106 is verified, 107 is private. SECOND_USER 108 follows 102. CHALLENGE_USER 109
 * answers users/109/info/ with challenge_required. 101, 108 and 109 have sessions.
 *
 * <p>Also the helpers the test classes share: {@link #waitFor}, {@link #resetAppState} and a few steps
 * through the hub and the database.
 */
public final class StandIn implements AutoCloseable {
    public static final String SIGNING_KEY = "test-signing-key";
    /** The user-info API key the build gives the app (USER_ACCESS_TOKEN in the surefire config). */
    public static final String ACCESS_KEY = System.getenv("USER_ACCESS_TOKEN") != null
            ? System.getenv("USER_ACCESS_TOKEN") : "test-access-key";
    public static final String TEST_SEED = "/standin/seed.json";
    public static final String USER = "101";
    public static final String SECOND_USER = "108";
    public static final String PRIVATE_USER = "107";
    public static final String CHALLENGE_USER = "109";

    public final ServiceStandIn server;

    private StandIn(ServiceStandIn server) {
        this.server = server;
        System.setProperty("instagram.api.url", server.apiUrl());
        System.setProperty("instagram.signing.key", SIGNING_KEY);
        // InstaConstants reads the property once, when its class loads; a class loaded by an
        // earlier test keeps what it read then.
        InstaConstants.SECRET_KEY = SIGNING_KEY;
    }

    /** The test seed on a free port. */
    public static StandIn start() {
        return start(TEST_SEED, 0);
    }

    /** The test seed on the port the build's USER_INFO_URL names (for the launcher's user-info lookups). */
    public static StandIn startOnUserInfoPort() {
        return start(TEST_SEED, Integer.getInteger("test.userinfo.port", 47311));
    }

    /** A seed from the test class path (e.g. "/standin/seed.json") on the given port (0: a free one). */
    public static StandIn start(String seedResource, int port) {
        try (InputStream in = StandIn.class.getResourceAsStream(seedResource)) {
            if (in == null) throw new IllegalArgumentException("no seed " + seedResource);
            return new StandIn(ServiceStandIn.start(in, port, SIGNING_KEY, ACCESS_KEY));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A server for answers that the stand-in never gives (a page without its fields, say): each request
     * gets answers.apply(its path and query), with status 400 where that says "status":"fail", else 200.
     * Its API URL becomes instagram.api.url, for screens made after this call; stop it with stop(0).
     */
    public static HttpServer answering(Function<String, String> answers) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String answer = answers.apply(ex.getRequestURI().toString());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(answer.contains("\"status\":\"fail\"") ? 400 : 200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("instagram.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/");
        return server;
    }

    /**
     * A screen's sync against answers without their fields, then a refused one: the account info lacks
     * its user (the pages still run, so the fetch flag stays set while the following page is held back),
     * the following page lacks its users; after Retry the followers page does; after Retry again the
     * following page is refused (400). Each time the sync ends with the retry view, the flag cleared and
     * the sync marked failed. open makes the screen (once this server is up); menu gives the menu whose
     * Refresh starts the sync.
     */
    public static void pagesWithoutTheirFieldsEndTheSync(Supplier<Activity> open, Function<Activity, Menu> menu) throws IOException {
        Semaphore held = new Semaphore(0);
        String[] following = {"{\"status\":\"ok\"}"};
        HttpServer bad = answering(path -> {
            if (!path.contains("/following/")) return "{\"status\":\"ok\"}";
            held.acquireUninterruptibly();
            return following[0];
        });
        try {
            Activity screen = open.get();
            clickMenu(menu.apply(screen), R.id.refreshData);
            waitFor(held::hasQueuedThreads);
            assertTrue(InstaConstants.isFetchingInProgress);
            held.release(100);
            View retry = screen.findViewById(R.id.retryContainer);
            waitFor(() -> retry.getVisibility() == View.VISIBLE);
            assertFalse(InstaConstants.isFetchingInProgress);
            for (String answer : new String[]{"{\"users\":[],\"big_list\":false,\"status\":\"ok\"}",
                    "{\"status\":\"fail\",\"message\":\"Please wait a few minutes before you try again.\"}"}) {
                following[0] = answer;
                screen.findViewById(R.id.retry).performClick();
                assertEquals(View.INVISIBLE, retry.getVisibility());
                waitFor(() -> retry.getVisibility() == View.VISIBLE);
                assertFalse(InstaConstants.isFetchingInProgress);
            }
            assertFalse(screen.getSharedPreferences("LASY_SYNC", 0).getBoolean(USER, true));
        } finally {
            held.release(100);
            bad.stop(0);
        }
    }

    /**
     * Stores the account's session as InstaFacebookLogin.fetchUserInfo does after a login: LOGIN_COOKIES,
     * CURRENT_USER_INFO, TOTAL_USER_INFO_NEW and LOGIN_USER_INFO. Returns the stored login info.
     */
    public LoginUserInfo loginAs(Context context, String userId) {
        ServiceStandIn.Account account = server.account(userId);
        HttpUrl url = HttpUrl.get("https://i.instagram.com/");
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, String> c : account.cookies.entrySet()) {
            cookies.add(Cookie.parse(url, c.getKey() + "=" + c.getValue()));
        }
        cookies.add(Cookie.parse(url, "ds_user=" + account.username + "; path=/"));
        Gson gson = new Gson();
        context.getSharedPreferences("LOGIN_COOKIES", Context.MODE_PRIVATE).edit()
                .putString(userId, gson.toJson(cookies, new TypeToken<List<Cookie>>() {
                }.getType())).commit();
        context.getSharedPreferences("CURRENT_USER_INFO", Context.MODE_PRIVATE).edit()
                .putString("CURRENT_USER", userId).commit();

        SharedPreferences total = context.getSharedPreferences("TOTAL_USER_INFO_NEW", Context.MODE_PRIVATE);
        String saved = total.getString("TOTAL_USER", null);
        List<String> ids = new ArrayList<>();
        if (saved != null) Collections.addAll(ids, gson.fromJson(saved, String[].class));
        boolean same = false;
        for (String id : ids) same |= id.equals(userId);
        if (!same) {
            ids.add(userId);
            total.edit().putString("TOTAL_USER", gson.toJson(ids)).commit();
        }

        LoginUserInfo info = new LoginUserInfo();
        info.setUserId(userId);
        info.setUserName(account.username);
        info.setUserFullName(account.fullName);
        info.setUserProfileUrl(server.profilePicUrl(userId));
        info.setCsrfToken(account.cookies.get("csrftoken"));
        info.setUuid(UUID.randomUUID().toString());
        context.getSharedPreferences("LOGIN_USER_INFO", Context.MODE_PRIVATE).edit()
                .putString(userId, gson.toJson(info, new TypeToken<LoginUserInfo>() {
                }.getType())).commit();
        return info;
    }

    /** The account's cookies as a browser's CookieManager.getCookie gives them, e.g. "mid=a; csrftoken=b; ds_user_id=1; sessionid=c". */
    public String cookieHeader(String userId) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> c : server.account(userId).cookies.entrySet()) {
            if (b.length() > 0) b.append("; ");
            b.append(c.getKey()).append('=').append(c.getValue());
        }
        return b.toString();
    }

    /**
     * Runs the main looper (and its clock, for view animations) until done holds, sleeping briefly in
     * between so OkHttp calls and background tasks run meanwhile; fails with "timed out" after 30 s.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Resets the app's shared static state between tests: closes and drops MyAppDatabaseClient's
     * database, drops the LocalBroadcastManager (receivers of screens that other tests left behind must
     * not hear this test's broadcasts) and clears the InstaConstants progress flags.
     */
    public static void resetAppState() {
        try {
            Field db = MyAppDatabaseClient.class.getDeclaredField("mInstance");
            db.setAccessible(true);
            if (db.get(null) != null) {
                RoomDatabase open = ((MyAppDatabaseClient) db.get(null)).getAppDatabase();
                // Lets an open begun by a background task end first: Room deadlocks closing during it.
                open.getOpenHelper().getWritableDatabase();
                open.close();
            }
            db.set(null, null);
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        InstaConstants.isFetchingInProgress = false;
        InstaConstants.backupFollowersInProgress = false;
        InstaConstants.isSingleUnfollow = false;
        InstaConstants.isUnfollowTop = false;
        InstaConstants.isUnfollowBottom = false;
        InstaConstants.followUnfollowCount = 0;
    }

    public static MyDatabaseAccessObject dao(Context ctx) {
        return MyAppDatabaseClient.getInstance(ctx).getAppDatabase().databaseAccessObject();
    }

    /** Stores a finished sync of USER, syncedAgo ms ago: these followings and followers, named "user" + id. */
    public static void storeSync(Context ctx, String[] followings, String[] followers, long syncedAgo) {
        for (String id : followings) {
            FollowingsTable t = new FollowingsTable();
            t.setLoginUserId(USER);
            t.setUserId(id);
            t.setUserName("user" + id);
            dao(ctx).insertAllFollowings(t);
        }
        for (String id : followers) {
            FollowersTable t = new FollowersTable();
            t.setLoginUserId(USER);
            t.setUserId(id);
            t.setUserName("user" + id);
            dao(ctx).insertAllFollowers(t);
        }
        ctx.getSharedPreferences("LASY_SYNC", 0).edit().putBoolean(USER, true)
                .putLong(USER + "sync", System.currentTimeMillis() - syncedAgo).commit();
    }

    /** Opens the hub's drawer with the toolbar's button and clicks the item named by the string resource. */
    public static void clickDrawerItem(DrawerActivityMain hub, int name) {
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

    /** Clicks a hub toolbar menu item once it is shown. */
    public static void clickMenu(DrawerActivityMain hub, int id) {
        clickMenu(hub.getDrawerToolbar().getMenu(), id);
    }

    /** Clicks a menu item once it is shown. */
    public static void clickMenu(Menu menu, int id) {
        waitFor(() -> menu.findItem(id) != null && menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
    }

    /** Presses Back on a screen started for result: it finishes with RESULT_OK, need_logout false and this need_refresh. */
    public static void assertBackReturns(Activity screen, boolean needRefresh) {
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertFalse(result.getBooleanExtra("need_logout", true));
        assertEquals(needRefresh, result.getBooleanExtra("need_refresh", !needRefresh));
    }

    /** The showing MaterialDialog, once there is one. */
    public static MaterialDialog waitForDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Connectivity on (Wi-Fi) or off, as ConnectivityManager reports it to the app. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Waits for a screen's Refresh item, taps it offline (only the check_internet_connection toast, no
     * request), then goes online again.
     */
    public void refreshOfflineOnlyToasts(Menu menu) {
        waitFor(() -> menu.findItem(R.id.refreshData) != null && menu.findItem(R.id.refreshData).isVisible());
        setOnline(false);
        menu.performIdentifierAction(R.id.refreshData, 0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.check_internet_connection),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());
        setOnline(true);
    }

    @Override
    public void close() {
        // instagram.api.url keeps naming this (now closed) local server, so nothing reaches outside.
        server.stop();
    }
}
