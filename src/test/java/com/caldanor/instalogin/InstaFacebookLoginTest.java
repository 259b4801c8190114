/*
 * Robolectric tests for InstaFacebookLogin's web view sign-in. Cookies are written to
 * CookieManager for the page URL, and the web view client's shouldOverrideUrlLoading is called as
 * if the page had navigated. Its return value, the web view's visibility, the requests the server
 * saw, the next started activity and the stored preferences show what the login did. setUp starts
 * the StandIn server and builds the activity, and tearDown closes the server.
 */
package com.caldanor.instalogin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.caldanor.dataprovider.LoginUserInfo;
import com.caldanor.instaunfollower.DrawerActivityMain;
import com.google.gson.Gson;

import get.instagram.followers.unfollowers.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** Login through the web view's cookies, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InstaFacebookLoginTest {
    private static final String PAGE = "https://www.instagram.com/";
    private StandIn api;
    private Context ctx;
    private InstaFacebookLogin login;
    private WebView webView;

    @Before
    public void setUp() {
        api = StandIn.start();
        ctx = RuntimeEnvironment.getApplication();
        login = Robolectric.buildActivity(InstaFacebookLogin.class).setup().get();
        webView = login.findViewById(R.id.webView);
    }

    @After
    public void tearDown() {
        api.close();
    }

    /** Sets the cookies as the browser holds them after a login, then lets the page navigate. */
    private boolean navigateWithCookies(String cookieHeader) {
        // A cookie header separates pairs with "; ", and setCookie takes one name=value pair per
        // call, so each pair is set on its own.
        for (String cookie : cookieHeader.split("; ")) {
            CookieManager.getInstance().setCookie(PAGE, cookie);
        }
        // The tests assert on this boolean: it is true when the session cookies are all present
        // and false when sessionid or mid is missing.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, PAGE);
    }

    /**
     * Returns null for an absent key, which the logged-out checks rely on.
     */
    private String pref(String file, String key) {
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void browserCookiesStoreTheSessionAndOpenTheHub() throws Exception {
        assertTrue(navigateWithCookies(api.cookieHeader(StandIn.USER)));
        // The web view is hidden as soon as the cookies are accepted; the rest of the login runs
        // later and is awaited through isFinishing.
        assertEquals(View.INVISIBLE, webView.getVisibility());
        waitFor(login::isFinishing);

        Intent hub = shadowOf(login).getNextStartedActivity();
        assertEquals(DrawerActivityMain.class.getName(), hub.getComponent().getClassName());
        assertEquals(StandIn.USER, hub.getStringExtra("USER_ID"));
        assertEquals(StandIn.USER, pref("CURRENT_USER_INFO", "CURRENT_USER"));
        // The account list is stored as a JSON array of ids. With no earlier list it holds only
        // the new login.
        assertEquals("[\"101\"]", pref("TOTAL_USER_INFO_NEW", "TOTAL_USER"));
        String cookies = pref("LOGIN_COOKIES", StandIn.USER);
        // The cookies are stored as JSON objects with name and value fields. Passing the string as
        // the message prints it if the check fails.
        assertTrue(cookies, cookies.contains("\"name\":\"sessionid\"") && cookies.contains("\"value\":\"tester\""));
        LoginUserInfo info = new Gson().fromJson(pref("LOGIN_USER_INFO", StandIn.USER), LoginUserInfo.class);
        assertEquals("tester", info.getUserName());
        assertEquals("Test User", info.getUserFullName());
        assertEquals("csrf-101", info.getCsrfToken());

        // The hub opens on the stored session and stays.
        DrawerActivityMain drawer = Robolectric.buildActivity(DrawerActivityMain.class, hub).setup().get();
        assertFalse(drawer.isFinishing());
    }

    @Test
    public void cookiesWithoutSessionidOrMidDoNotLogIn() {
        String full = api.cookieHeader(StandIn.USER);
        // The loop runs once without sessionid and once without mid. Each pass clears
        // CookieManager first so that a cookie from the previous pass cannot fill the gap.
        for (String missing : new String[]{"sessionid=", "mid="}) {
            CookieManager.getInstance().removeAllCookies(null);
            StringBuilder header = new StringBuilder();
            for (String cookie : full.split("; ")) {
                if (!cookie.startsWith(missing)) {
                    // Rebuilds the header with "; " between pairs, leaving out the pair whose name
                    // matches the missing prefix.
                    header.append(header.length() > 0 ? "; " : "").append(cookie);
                }
            }
            assertFalse(missing, navigateWithCookies(header.toString()));
        }
        // Idling runs any work posted to the main looper before checking that no request reached
        // the server.
        shadowOf(getMainLooper()).idle();
        assertTrue(api.server.requests().isEmpty());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(pref("CURRENT_USER_INFO", "CURRENT_USER"));
    }

    @Test
    public void challengeRequiredLoadsTheChallengePage() throws Exception {
        assertTrue(navigateWithCookies(api.cookieHeader(StandIn.CHALLENGE_USER)));
        // The challenge address is the server base URL, "/challenge/", the user id and a trailing
        // slash.
        String challenge = api.server.baseUrl() + "/challenge/" + StandIn.CHALLENGE_USER + "/";
        // The challenge page loads only after the profile request returns, so its URL is polled
        // for.
        waitFor(() -> challenge.equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertFalse(login.isFinishing());
        assertNull(pref("CURRENT_USER_INFO", "CURRENT_USER"));
    }

    @Test
    public void accountListAddsAnIdThatIsPartOfAStoredId() throws Exception {
        // "1010" contains "101": the new login must still be added to the account list.
        ctx.getSharedPreferences("TOTAL_USER_INFO_NEW", Context.MODE_PRIVATE).edit()
                .putString("TOTAL_USER", "[\"1010\"]").commit();
        navigateWithCookies(api.cookieHeader(StandIn.USER));
        waitFor(login::isFinishing);
        // The new id is added after the stored one, giving ["1010","101"].
        assertEquals("[\"1010\",\"101\"]", pref("TOTAL_USER_INFO_NEW", "TOTAL_USER"));
    }

    @Test
    public void aFailedProfileFetchShowsTheLoginPageForAnotherTry() throws Exception {
        // refused (403: the session has expired), then the service out of reach
        api.server.expireSession(StandIn.USER);
        assertTrue(navigateWithCookies(api.cookieHeader(StandIn.USER)));
        assertEquals(View.INVISIBLE, webView.getVisibility());
        // After the refused profile fetch the web view becomes visible again, so the user can
        // retry.
        waitFor(() -> webView.getVisibility() == View.VISIBLE);

        // Closing the server makes the second attempt fail without any response; the web view
        // again hides and then reappears.
        api.close();
        assertTrue(navigateWithCookies(api.cookieHeader(StandIn.USER)));
        assertEquals(View.INVISIBLE, webView.getVisibility());
        waitFor(() -> webView.getVisibility() == View.VISIBLE);
        assertFalse(login.isFinishing());
        assertNull(pref("CURRENT_USER_INFO", "CURRENT_USER"));
    }
}
