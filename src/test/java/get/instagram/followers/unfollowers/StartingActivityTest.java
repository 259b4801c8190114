/*
 * Tests StartingActivity against one StandIn shared by the class and bound to the fixed user-info
 * port. Before each test, reset drops DatabaseClient's singleton and restores a connectivity host
 * that works. start builds the activity, continueWith types a name and clicks Continue, and
 * waitFor pumps the main looper until the asynchronous lookup has shown its result. Assertions
 * cover the card views, toasts, the private-account dialog, the rows accountDao stores, the next
 * started activity, and the native ad and its absence once the purchase flag is set.
 */
package get.instagram.followers.unfollowers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.tracker.main.core.database.DatabaseClient;
import app.tracker.main.core.database.UserAccount;

import com.caldanor.instaunfollower.DrawerActivityMain;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** The launcher against the stand-in user-info API (port 47311, as the build's USER_INFO_URL names). */
@RunWith(RobolectricTestRunner.class)
public class StartingActivityTest {

    private static StandIn api;

    @BeforeClass
    public static void startStandIn() {
        // A free port would not do, because the app's user-info URL names this port at build time.
        api = StandIn.startOnUserInfoPort();
    }

    @AfterClass
    public static void stopStandIn() {
        api.close();
    }

    @Before
    public void reset() throws Exception {
        // Closes the cached database before nulling the static mInstance, so the next getInstance
        // opens it again instead of reusing a handle from an earlier test.
        Field instance = DatabaseClient.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((DatabaseClient) instance.get(null)).appDatabase.close();
        instance.set(null, null);
        // noConnectivityShowsNoInternet sets an unresolvable host, and system properties outlive a
        // test, so it is put back to loopback each time.
        System.setProperty("connectivity.check.host", "127.0.0.1");
    }

    private static StartingActivity start(boolean addAccount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartingActivity.class);
        // With ADD_ACCOUNT the screen stays open even when an active account is stored (see
        // proceedUpdatesAKnownAccount...); without it, aStoredActiveAccountSkipsTheScreen shows a
        // jump straight to the hub.
        if (addAccount) intent.putExtra("ADD_ACCOUNT", true);
        // setup runs create, start and resume, so the views exist and are attached when the
        // helpers use them.
        return Robolectric.buildActivity(StartingActivity.class, intent).setup().get();
    }

    private static void continueWith(StartingActivity sa, String userName) {
        sa.userNameInput.setText(userName);
        sa.findViewById(R.id.continueBtn).performClick();
    }

    private static List<UserAccount> accounts() {
        // Reads through the same singleton the activity writes to, so it sees what proceed stored.
        return DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).appDatabase.accountDao().getAllAccounts();
    }

    private static UserAccount account(String userId, String userName, boolean active) {
        UserAccount a = new UserAccount();
        a.userId = userId;
        a.userName = userName;
        a.isActive = active;
        return a;
    }

    @Test
    public void continueShowsTheCardOfTheAccount() throws Exception {
        StartingActivity sa = start(false);
        continueWith(sa, "tester");
        waitFor(() -> sa.afterLoginCard.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, sa.beforeLoginCard.getVisibility());
        assertEquals(View.GONE, sa.progressBar.getVisibility());
        assertEquals("Test User", sa.fullNameText.getText().toString());
        assertEquals("tester", sa.userNameText.getText().toString());
        // The counts come from the seed the server holds; with the test seed, 101 has 4 followers
        // and 4 followings, so both texts read "4".
        assertEquals(String.valueOf(api.server.followersOf(StandIn.USER).size()), sa.followersCountText.getText().toString());
        assertEquals(String.valueOf(api.server.followingOf(StandIn.USER).size()), sa.followingCountText.getText().toString());
        // tester (101) is not verified in the seed; celebrity (106) is, as the proceed test
        // checks.
        assertEquals(View.GONE, sa.verifiedIcon.getVisibility());
    }

    @Test
    public void changeAccountClearsTheNameAndShowsTheLookupAgain() throws Exception {
        StartingActivity sa = start(false);
        continueWith(sa, "tester");
        waitFor(() -> sa.afterLoginCard.getVisibility() == View.VISIBLE);

        sa.findViewById(R.id.changeAccountBtn).performClick();
        // Change account acts within the click, so no waiting is needed.
        assertEquals("", sa.userNameInput.getText().toString());
        assertEquals(View.VISIBLE, sa.beforeLoginCard.getVisibility());
        assertEquals(View.GONE, sa.afterLoginCard.getVisibility());
    }

    @Test
    public void emptyUsernameShowsNoUsername() {
        StartingActivity sa = start(false);
        // An empty name is rejected inside the click, before any request is made, so the toast is
        // there at once.
        continueWith(sa, "");
        assertEquals(sa.getString(R.string.no_username), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sa.progressBar.getVisibility());
    }

    @Test
    public void noConnectivityShowsNoInternet() {
        // .invalid is a reserved top-level domain that never resolves. The check fails inside the
        // click, which is why the assertions that follow do not wait.
        System.setProperty("connectivity.check.host", "nohost.invalid");
        StartingActivity sa = start(false);
        continueWith(sa, "tester");
        assertEquals(sa.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sa.progressBar.getVisibility());
    }

    @Test
    public void unknownUsernameShowsTheAnswersMessage() throws Exception {
        StartingActivity sa = start(false);
        continueWith(sa, "nobody_here");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The text is the server's answer message, not a string resource of the app.
        assertEquals("User not found", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sa.progressBar.getVisibility());
        assertEquals(View.GONE, sa.afterLoginCard.getVisibility());
    }

    @Test
    public void proceedStoresTheNewAccountAsActiveAndOpensTheHub() throws Exception {
        StartingActivity sa = start(false);
        continueWith(sa, "celebrity");
        waitFor(() -> sa.afterLoginCard.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, sa.verifiedIcon.getVisibility());

        sa.findViewById(R.id.proceedBtn).performClick();
        // Lets the work proceed posted to the main looper run before the rows and the started
        // intent are read.
        shadowOf(getMainLooper()).idle();

        List<UserAccount> stored = accounts();
        assertEquals(1, stored.size());
        // The row is keyed by the server's user id 106, not by the name that was typed.
        assertEquals("106", stored.get(0).userId);
        assertEquals("Celebrity", stored.get(0).fullName);
        assertTrue(stored.get(0).isVerified);
        assertTrue(stored.get(0).isActive);
        Intent next = shadowOf(sa).getNextStartedActivity();
        assertEquals(DrawerActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(sa.isFinishing());
    }

    @Test
    public void proceedUpdatesAKnownAccountAndMakesItTheOnlyActiveOne() throws Exception {
        // Seeds 108 as active and 101 as inactive under an old name. Proceeding as tester (101)
        // must rewrite 101's row in place and move the active flag to it.
        DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).appDatabase.accountDao().insertAccount(account("108", "second_user", true));
        DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).appDatabase.accountDao().insertAccount(account("101", "old_name", false));
        StartingActivity sa = start(true);
        continueWith(sa, "tester");
        waitFor(() -> sa.afterLoginCard.getVisibility() == View.VISIBLE);
        sa.findViewById(R.id.proceedBtn).performClick();
        shadowOf(getMainLooper()).idle();

        List<UserAccount> stored = accounts();
        // Still two rows, so the known id was updated rather than inserted again.
        assertEquals(2, stored.size());
        for (UserAccount a : stored) {
            if (a.userId.equals("101")) {
                assertEquals("tester", a.userName);
                assertEquals("Test User", a.fullName);
                assertEquals(api.server.followersOf(StandIn.USER).size(), a.followersCount);
                assertTrue(a.isActive);
            } else {
                assertFalse(a.isActive);
            }
        }
        assertEquals(DrawerActivityMain.class.getName(), shadowOf(sa).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privateAccountShowsThePrivateAccountDialog() throws Exception {
        StartingActivity sa = start(false);
        continueWith(sa, "fan_private");
        // 107 (fan_private) is private in the seed, so the lookup ends in a dialog instead of the
        // card.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sa.afterLoginCard.getVisibility());
        assertEquals(View.GONE, sa.progressBar.getVisibility());
        dialog.findViewById(R.id.gotItBtn).performClick();
        assertFalse(dialog.isShowing());
        // Dismissing with Got it starts nothing; the user stays on the lookup screen.
        assertNull(shadowOf(sa).getNextStartedActivity());
    }

    @Test
    public void aStoredActiveAccountSkipsTheScreen() {
        // A stored active account sends onCreate straight to the hub, with no lookup.
        DatabaseClient.getInstance(RuntimeEnvironment.getApplication()).appDatabase.accountDao().insertAccount(account("101", "tester", true));
        StartingActivity sa = start(false);
        assertEquals(DrawerActivityMain.class.getName(), shadowOf(sa).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sa.isFinishing());
    }

    @Test
    public void theNativeAdIsShownInTheAdLayout() {
        StartingActivity sa = start(false);
        // Idle lets the ad callback posted during setup fill adLayout.
        shadowOf(getMainLooper()).idle();
        NativeAdView adView = (NativeAdView) sa.adLayout.getChildAt(0);
        assertEquals(adView.getNativeAd().getHeadline(), ((TextView) adView.findViewById(R.id.appinstall_headline)).getText().toString());
        assertEquals(adView.getNativeAd().getCallToAction(), ((TextView) adView.findViewById(R.id.appinstall_call_to_action)).getText().toString());
        // The test ad's price view ends hidden.
        assertEquals(View.GONE, adView.findViewById(R.id.appinstall_price).getVisibility());
    }

    @Test
    public void noAdsOnceBought() {
        // commit writes synchronously, so the flag is stored before onCreate reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("IN_APP_PURCHASED", Context.MODE_PRIVATE).edit().putBoolean("is_purchased", true).commit();
        StartingActivity sa = start(false);
        shadowOf(getMainLooper()).idle();
        // Once purchased, nothing at all is added to the ad layout.
        assertEquals(0, ((android.view.ViewGroup) sa.findViewById(R.id.ad_layout)).getChildCount());
    }
}
