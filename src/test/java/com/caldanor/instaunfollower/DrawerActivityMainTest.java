/*
 * Robolectric tests for DrawerActivityMain, the hub. Without a stored session it starts
 * InstaFacebookLogin and finishes. With a session it shows the account header, and logging out
 * through the drawer item or through a need_logout result clears three stored entries and returns
 * to the login. A need_refresh result replaces the shown section's fragment with a new instance,
 * and a fragment's options menu appears on the drawer toolbar. Each hub built by loggedInHub is
 * recorded so that tearDown can pause, stop and destroy it before closing the server.
 */
package com.caldanor.instaunfollower;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;

import com.caldanor.instalogin.InstaFacebookLogin;

import get.instagram.followers.unfollowers.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIn;

/** The hub: session check, account header, fragments' menus on its toolbar, logging out. */
@RunWith(RobolectricTestRunner.class)
public class DrawerActivityMainTest {
    private StandIn api;
    private Context ctx;
    /**
     * Only hubs built through loggedInHub go in here; withoutSessionOpensTheLogin builds its hub
     * directly, and that hub is not torn down.
     */
    private final List<ActivityController<DrawerActivityMain>> hubs = new ArrayList<>();

    @Before
    public void setUp() {
        api = StandIn.start();
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (ActivityController<DrawerActivityMain> hub : hubs) hub.pause().stop().destroy();
        api.close();
    }

    private DrawerActivityMain loggedInHub() {
        // The login is stored before the hub is built, so that its creation finds a session; the
        // hub must then still be running.
        api.loginAs(ctx, StandIn.USER);
        ActivityController<DrawerActivityMain> controller = Robolectric.buildActivity(DrawerActivityMain.class).setup();
        hubs.add(controller);
        DrawerActivityMain hub = controller.get();
        assertFalse(hub.isFinishing());
        return hub;
    }

    /**
     * Checks that the cookies, user info and current user entries are all gone, and that the login
     * screen was started with the hub finishing. getNextStartedActivity takes the intent off the
     * queue, so this can be checked only once per hub.
     */
    private void assertLoggedOut(Activity hub) {
        assertNull(ctx.getSharedPreferences("LOGIN_COOKIES", 0).getString(StandIn.USER, null));
        assertNull(ctx.getSharedPreferences("LOGIN_USER_INFO", 0).getString(StandIn.USER, null));
        assertNull(ctx.getSharedPreferences("CURRENT_USER_INFO", 0).getString("CURRENT_USER", null));
        assertEquals(InstaFacebookLogin.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void withoutSessionOpensTheLogin() {
        // A current user whose cookies are gone is no session either.
        ctx.getSharedPreferences("CURRENT_USER_INFO", 0).edit().putString("CURRENT_USER", StandIn.USER).commit();
        DrawerActivityMain hub = Robolectric.buildActivity(DrawerActivityMain.class).setup().get();
        assertEquals(InstaFacebookLogin.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void logOutItemClearsTheSession() {
        DrawerActivityMain hub = loggedInHub();
        // The drawer is opened and the looper idled so that the header views are laid out before
        // their text is read.
        hub.drawer.openDrawer();
        shadowOf(getMainLooper()).idle();
        TextView name = hub.findViewById(R.id.material_drawer_account_header_name);
        TextView email = hub.findViewById(R.id.material_drawer_account_header_email);
        assertEquals("Test User", name.getText().toString());
        assertEquals("@tester", email.getText().toString());

        // The logout item can lie outside the visible part of the RecyclerView, and
        // findViewHolderForAdapterPosition returns null for a position with no view. The item is
        // therefore scrolled into view and the looper idled before it is clicked.
        int position = hub.drawer.getPosition(DrawerActivityMain.ITEM_LOGOUT);
        hub.drawer.getRecyclerView().scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        hub.drawer.getRecyclerView().findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        assertLoggedOut(hub);
    }

    @Test
    public void resultWithNeedLogoutLogsOut() {
        DrawerActivityMain hub = loggedInHub();
        hub.onActivityResult(DrawerActivityMain.REQUEST_SECTION, Activity.RESULT_OK,
                new Intent().putExtra("need_logout", true));
        assertLoggedOut(hub);
    }

    @Test
    public void resultWithNeedRefreshReloadsTheShownFragment() {
        DrawerActivityMain hub = loggedInHub();
        // Registers a MenuFragment factory under section id 50 and marks that section as shown, so
        // a refresh has a section to rebuild.
        hub.sectionFragments.put(50L, MenuFragment::new);
        hub.shownSection = 50L;
        Intent refresh = new Intent().putExtra("need_logout", false).putExtra("need_refresh", true);
        hub.onActivityResult(DrawerActivityMain.REQUEST_SECTION, Activity.RESULT_OK, refresh);
        shadowOf(getMainLooper()).idle();
        Fragment shown = hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        assertTrue(shown instanceof MenuFragment);

        // A second refresh must create another instance; the reference comparison tells a reload
        // apart from a result that changed nothing.
        hub.onActivityResult(DrawerActivityMain.REQUEST_SECTION, Activity.RESULT_OK, refresh);
        shadowOf(getMainLooper()).idle();
        Fragment reloaded = hub.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        assertTrue(reloaded instanceof MenuFragment && reloaded != shown);
        assertFalse(hub.isFinishing());
    }

    /** A section fragment with an options menu, as the sections have. */
    public static class MenuFragment extends Fragment {
        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without this the fragment manager would not call onCreateOptionsMenu, and item 42
            // would never reach the toolbar.
            setHasOptionsMenu(true);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // Item id 42 is the one that fragmentsMenuAppearsOnTheToolbar looks up.
            menu.add(0, 42, 0, "search");
        }
    }

    @Test
    public void fragmentsMenuAppearsOnTheToolbar() {
        DrawerActivityMain hub = loggedInHub();
        // commitNow applies the replace at once; the idle then lets the posted menu rebuild run
        // before the toolbar is checked.
        hub.getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, new MenuFragment()).commitNow();
        shadowOf(getMainLooper()).idle();
        assertNotNull(hub.getDrawerToolbar().getMenu().findItem(42));
    }
}
