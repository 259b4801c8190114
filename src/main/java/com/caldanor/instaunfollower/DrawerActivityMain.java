/*
 * Runs only when CURRENT_USER_INFO names a user whose cookies are stored in LOGIN_COOKIES;
 * otherwise it opens the login screen and finishes. It then builds the drawer, numbering each
 * section by position and recording it in one of two maps: fragment sections replace the content
 * frame, and activity sections are started for result. Clicks, result intents and saved state all
 * route through these ids, and shownSection tracks the fragment on screen so a refresh or
 * recreation can find it. Logging out clears the three preference stores for this user.
 */
package com.caldanor.instaunfollower;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.caldanor.dataprovider.LoginUserInfo;
import com.caldanor.fragmentsnew.FollowBack;
import com.caldanor.fragmentsnew.Followers;
import com.caldanor.fragmentsnew.Mutuals;
import com.caldanor.fragmentsnew.WhiteListUser;
import com.caldanor.instalogin.InstaFacebookLogin;
import com.caldanor.instaunfollowernew.UnfollowersActivity;
import com.google.gson.Gson;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import get.instagram.followers.unfollowers.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The hub of a logged-in account: a toolbar with the navigation drawer (account header, one item a
 * section, Log out) and a content frame that shows the section fragments. Without a stored session
 * it hands over to the login screen.
 */
public class DrawerActivityMain extends AppCompatActivity {
    /**
     * Kept apart from the section ids, which run from 1 up to the section count (6 here), so a
     * click on Log out never matches a section.
     */
    static final long ITEM_LOGOUT = 100;
    static final int REQUEST_SECTION = 11;
    static final String SHOWN_SECTION = "SHOWN_SECTION";

    /** Makes a new fragment of a section each time it is shown. */
    interface SectionFragment {
        Fragment newFragment();
    }

    Toolbar toolbar;
    Drawer drawer;
    SharedPreferences cookiesPref;
    SharedPreferences currentUser;
    SharedPreferences loginPref;
    String userId;
    /**
     * -1 means no fragment section is shown; it is never a key in sectionFragments, so the
     * containsKey check in onActivityResult skips the refresh.
     */
    long shownSection = -1;
    List<IDrawerItem> drawerItems = new ArrayList<>();
    /**
     * LinkedHashMap keeps the order sections were added, so the first key iterated in onCreate is
     * the first fragment section, id 1.
     */
    Map<Long, SectionFragment> sectionFragments = new LinkedHashMap<>();
    Map<Long, Class<?>> sectionActivities = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cookiesPref = getSharedPreferences("LOGIN_COOKIES", MODE_PRIVATE);
        currentUser = getSharedPreferences("CURRENT_USER_INFO", MODE_PRIVATE);
        loginPref = getSharedPreferences("LOGIN_USER_INFO", MODE_PRIVATE);
        userId = currentUser.getString("CURRENT_USER", null);
        // A current user without stored cookies counts as logged out too; returning here skips
        // setContentView, so toolbar and drawer stay null.
        if (userId == null || cookiesPref.getString(userId, null) == null) {
            openLogin();
            return;
        }
        setContentView(R.layout.activity_drawer_main);
        toolbar = findViewById(R.id.drawerToolbar);
        // The fragments' options menus go on this toolbar.
        setSupportActionBar(toolbar);

        addSectionItems();
        drawerItems.add(new PrimaryDrawerItem().withIdentifier(ITEM_LOGOUT).withName(R.string.logout)
                .withSelectable(false));
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(toolbar)
                .withAccountHeader(buildAccountHeader(savedInstanceState))
                .withDrawerItems(drawerItems)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        return onDrawerItemClick(drawerItem.getIdentifier());
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();

        // On recreation the fragment manager restores the shown fragment and the drawer restores
        // its selection, so only the id is read back; showSection here would swap in a fresh
        // fragment.
        if (savedInstanceState != null) {
            shownSection = savedInstanceState.getLong(SHOWN_SECTION, -1);
        } else if (!sectionFragments.isEmpty()) {
            long first = sectionFragments.keySet().iterator().next();
            // false keeps the click listener from firing, so the section is shown once, by the
            // next line.
            drawer.setSelection(first, false);
            showSection(first);
        }
    }

    /**
     * One drawer item a section: the fragments show in the content frame, the activities are
     * started for result.
     */
    private void addSectionItems() {
        // ---- Followers (fragment) ----
        addFragmentItem(R.string.followers_section, () -> Followers.newInstance(0));
        // ---- Follow back (fragment) ----
        addFragmentItem(R.string.follow_back_label, () -> FollowBack.newInstance(1));
        // ---- Mutual (fragment) ----
        addFragmentItem(R.string.mutual_label, () -> Mutuals.newInstance(2));
        // ---- Whitelist (fragment) ----
        addFragmentItem(R.string.whitelist_user_section, () -> WhiteListUser.newInstance(3));
        // ---- Recent unfollowers (activity, started for result) ----
        addActivityItem(R.string.recent_unfollowers, UnfollowersActivity.class);
        // ---- History (activity, started for result) ----
        addActivityItem(R.string.history_label, UnfollowingsHistoryNew.class);
    }

    private void addFragmentItem(int name, SectionFragment section) {
        // The id is the item's 1-based position at call time: Followers 1, FollowBack 2, Mutuals
        // 3, WhiteListUser 4, the activity items 5 and 6. Reordering addSectionItems changes the
        // ids.
        long id = drawerItems.size() + 1;
        drawerItems.add(new PrimaryDrawerItem().withIdentifier(id).withName(name));
        sectionFragments.put(id, section);
    }

    private void addActivityItem(int name, Class<?> activity) {
        long id = drawerItems.size() + 1;
        drawerItems.add(new PrimaryDrawerItem().withIdentifier(id).withName(name).withSelectable(false));
        sectionActivities.put(id, activity);
    }

    /**
     * The header shows the logged-in account; its picture URL is loaded through the
     * DrawerImageLoader that ApplicationActivity sets up.
     */
    private AccountHeader buildAccountHeader(Bundle savedInstanceState) {
        // Without stored login info the profile keeps no name, email or picture; the picture is
        // set only when a URL is present.
        ProfileDrawerItem profile = new ProfileDrawerItem().withIdentifier(1);
        String loginUserInfo = loginPref.getString(userId, null);
        if (loginUserInfo != null) {
            LoginUserInfo info = new Gson().fromJson(loginUserInfo, LoginUserInfo.class);
            profile.withName(info.getUserFullName()).withEmail("@" + info.getUserName());
            if (info.getUserProfileUrl() != null) {
                profile.withIcon(info.getUserProfileUrl());
            }
        }
        return new AccountHeaderBuilder()
                .withActivity(this)
                .withSelectionListEnabledForSingleProfile(false)
                .addProfiles(profile)
                .withSavedInstance(savedInstanceState)
                .build();
    }

    private boolean onDrawerItemClick(long id) {
        if (id == ITEM_LOGOUT) {
            logoutUser();
            // true keeps the drawer from closing itself, since logoutUser has already finished the
            // activity.
            return true;
        }
        if (sectionFragments.containsKey(id)) {
            showSection(id);
        } else if (sectionActivities.containsKey(id)) {
            // The result comes back to onActivityResult, which can ask for a logout or a reload of
            // the shown fragment.
            startActivityForResult(new Intent(this, sectionActivities.get(id)), REQUEST_SECTION);
        }
        // false lets the drawer close itself.
        return false;
    }

    private void showSection(long id) {
        shownSection = id;
        // newFragment makes a new fragment on each call, so showing the same section again reloads
        // it from scratch.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.contentFrame, sectionFragments.get(id).newFragment())
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(SHOWN_SECTION, shownSection);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the started activity finished without setting a result intent, for
        // example on Back; nothing is done then.
        if (data == null) {
            return;
        }
        // A logout request wins over a refresh; the refresh applies only when a fragment section
        // is shown, and it rebuilds that fragment.
        if (data.getBooleanExtra("need_logout", false)) {
            logoutUser();
        } else if (data.getBooleanExtra("need_refresh", false) && sectionFragments.containsKey(shownSection)) {
            showSection(shownSection);
        }
    }

    @Override
    public void onBackPressed() {
        // drawer is null when onCreate handed over to login, hence the check before asking whether
        // it is open.
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public Toolbar getDrawerToolbar() {
        return toolbar;
    }

    /**
     * Drops the current account's session (its cookies, its login info and the current-user mark)
     * and opens the login screen.
     */
    public void logoutUser() {
        // commit writes each change at once, so the login screen started next sees the session
        // gone. The cached userId keys the first two removals, so their order against CURRENT_USER
        // does not matter.
        cookiesPref.edit().remove(userId).commit();
        loginPref.edit().remove(userId).commit();
        currentUser.edit().remove("CURRENT_USER").commit();
        openLogin();
    }

    private void openLogin() {
        startActivity(new Intent(this, InstaFacebookLogin.class));
        // finish removes this activity, so Back from the login screen does not return to it.
        finish();
    }
}
