/*
 * Shows the signed-in account's followers from a local database and rebuilds that cache from the
 * remote API on request. When the hosting activity is created, getLoginCookies reads the current
 * user id, stored cookies and user info from SharedPreferences and runs FollowersTask, which lists
 * cached rows only when the user's last sync finished. A refresh from the menu or either retry
 * control runs RefreshFollowers to read the account totals and clear stored followings.
 * parseUserFollowings then pages through followings and hands over to parseUserFollowers, which
 * pages through followers and finally reloads the list. The static
 * InstaConstants.isFetchingInProgress flag blocks overlapping refreshes and picks which progress
 * indicator shows, while the "LASY_SYNC" preferences hold each user's success flag and last
 * attempt time; search filters the adapter and a long press toggles a row's whitelist entry.
 */
package com.caldanor.fragmentsnew;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldanor.database.FollowersTable;
import com.caldanor.database.FollowingsTable;
import com.caldanor.database.MyAppDatabaseClient;
import com.caldanor.database.WhiteListUserTable;
import com.caldanor.dataprovider.LoginUserInfo;
import com.caldanor.instaunfollower.DrawerActivityMain;
import com.caldanor.utils.CircleImageViewNew;
import com.caldanor.utils.IGListView;
import com.caldanor.utils.InstaConstants;
import com.caldanor.utils.NetworkChangeReceiver;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.gson.Gson;
import com.like.CircleView;
import com.like.DotsView;
import com.like.LikeButton;

import get.instagram.followers.unfollowers.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for row clicks and long presses, search text, the loader's
 * rotate animation and the two retry controls, so all of those callbacks run on the main thread
 * against the same fields.
 */
public class Followers extends Fragment  implements Animation.AnimationListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, View.OnClickListener {
    /**
     * Spinning indicator for cache loads: animRotate turns the view while its AnimationDrawable
     * background plays frames, and initViews requires the layout to give it such a background.
     */
    ImageView loader;
    Animation animRotate;
    AnimationDrawable animationDrawable;
    IGListView followersList;
    private Button retry;
    private LinearLayout retryContainer;
    private TextView errorType;
    /**
     * Session cookies parsed from preferences in getLoginCookies. Every OkHttp client built here
     * returns this list for every request and drops cookies set by responses, so responses never
     * add to it.
     */
    List<Cookie> instaCookies;
    /**
     * Per-user sync record: the key loginUserId holds whether the last sync finished, and the key
     * loginUserId + "sync" holds the time of the last attempt, written on success and on failure
     * alike.
     */
    SharedPreferences lastSyncReport;
    SharedPreferences loginPref;
    SharedPreferences cookiesPref;
    SharedPreferences currentUser;
    /**
     * Set true for the user at the start of every followings page request.
     */
    SharedPreferences needToUpdateFollowersTablePref;
    /**
     * Live count of rows received, visible while a load or refresh runs and hidden again by
     * stopShowingProgress.
     */
    TextView counterView;
    /**
     * Shown when a finished load finds no stored followers for the user, and hidden when rows are
     * listed.
     */
    TextView noFollowingsLabel;
    /**
     * Circular bar showing refresh progress as a percentage of the account's totals; shown only
     * while the shared fetch flag is set.
     */
    CircleProgressBar line_progress;
    String loginUserId;
    int corePoolSize = 0;    // no core threads: a pool's thread ends keepAliveTime s after its task
    /**
     * Upper bound for threads and for the queue of each pool built below; every pool here is
     * created to run a single AsyncTask.
     */
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    /**
     * Root of every request URL. A JVM system property of that name overrides the default, and
     * every path appended here starts without a slash, so an override must end with one.
     */
    private String BASE_URL = System.getProperty("instagram.api.url", "https://i.instagram.com/api/v1/");
    String userAgent;
    String acceptLanguage;
    String rankToken;
    String uuid;
    /**
     * Rows received on completed followings pages; it grows only on the main thread when a next
     * page is requested, and goes back to zero when a refresh starts or a page fails.
     */
    int followingsCount = 0;
    /**
     * Rows received on completed followers pages, kept the same way as followingsCount and reset
     * by the same events.
     */
    int followersCount = 0;
    /**
     * Account totals from the info request in RefreshFollowers; they serve only as progress
     * denominators, and a zero value skips the progress update.
     */
    int follower_count;
    int following_count;
    Context onAttachedContext;
    /**
     * Label for the last sync: the last_sync or last_sync_failed prefix followed by a relative
     * time from getDisplayableTime.
     */
    private TextView lastSynced;
    private Toolbar toolbar;
    /**
     * Current adapter; null until the first list load, which is why onQueryTextChange checks it
     * before filtering.
     */
    InstaFollowersAdapter instaFollowersAdapter;
    /**
     * Localized label prefixes, loaded in getLoginCookies; they stay null if no cookies are stored
     * for the user.
     */
    String last_sync;
    String last_sync_failed;
    /**
     * Rows the adapter displays. Database loads replace the whole list, and the adapter's filter
     * clears and refills it from the adapter's own snapshot.
     */
    List<FollowersTable> followersTables;
    /**
     * Preference file and key that record the user dismissing the favourites hint, so the hint
     * stays hidden on later visits.
     */
    private static final String CLEAR_FAV_VIEW = "CLEAR_FAV_VIEW";
    private static final String NEED_TO_CLEAR = "NEED_TO_CLEAR";
    LinearLayout favViewContainer;
    RelativeLayout clearFavView;
    SharedPreferences clearFavViewPref;
    /**
     * Written by the options-menu callbacks on the main thread and polled by UpdateMenu on a pool
     * thread; volatile lets the polling thread see the write.
     */
    volatile Menu unfollowersMenu;
    /**
     * Receives the local broadcast registered in onAttach. It acts only when no network is active
     * while a refresh runs, and then ends the refresh as a failure: it records the attempt, hides
     * the list and counter, shows the retry view and the failed-sync label, resets the page
     * counters and clears the shared flag.
     */
    private final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("intent Action : " + intent.getAction());
            // Only the presence of an active network is tested; a broadcast that arrives while a
            // network is still active changes nothing.
            if (!isNetworkConnectedNew(context)) {
                System.out.println("isFetchingInProgress : " + InstaConstants.isFetchingInProgress);
                if (InstaConstants.isFetchingInProgress) {
                    // Registered in onAttach, before initViews binds the views and loads the
                    // preferences, so each of them may still be null when a broadcast arrives.
                    if (lastSyncReport != null) {
                        // The attempt is recorded as unfinished at the current time, which the
                        // label below then formats.
                        lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                        long currentTime = System.currentTimeMillis();
                        lastSyncReport.edit().putLong(loginUserId + "sync", currentTime).commit();
                    }
                    if (followersList != null) {
                        followersList.setVisibility(View.INVISIBLE);
                    }
                    if (counterView != null) {
                        counterView.setVisibility(View.INVISIBLE);
                    }
                    if (retryContainer != null) {
                        retryContainer.setVisibility(View.VISIBLE);
                        System.out.println("Retry Container was not null....");
                    } else {
                        System.out.println("Retry Container was null....");
                    }
                    if (lastSynced != null) {
                        lastSynced.setVisibility(View.VISIBLE);
                        // A stored time of zero means no attempt has been recorded, so only the
                        // failed text with "!" is shown.
                        long lastSync = lastSyncReport.getLong(loginUserId + "sync", 0);
                        if (lastSync == 0) {
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String lastSyncFinal = getDisplayableTime(lastSync);
                            lastSynced.setText(last_sync_failed + " : " + lastSyncFinal);
                        }
                    }
                    // The counters go back to zero so the next refresh's counter and progress
                    // start fresh.
                    followingsCount = 0;
                    followersCount = 0;
                    // Called while the flag is still true, so stopShowingProgress also hides the
                    // circular bar; clearing the flag first would leave the bar on screen.
                    stopShowingProgress();
                    InstaConstants.isFetchingInProgress = false;
                }
            }
        }
    };

    public Followers() {
        // Required empty public constructor
    }

    /**
     * Stores someInt in the arguments bundle. onCreate reads the arguments without a null check,
     * so the fragment must be created with an arguments bundle such as this one.
     */
    public static Followers newInstance(int someInt) {
        Followers myFragment = new Followers();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Inflates the search menu and hides its search, refresh and delete items until a load
     * finishes and UpdateMenu reveals them. The search view reports text changes to this fragment
     * and starts expanded because setIconified is false.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The reference is stored before inflation, but UpdateMenu touches items only in
        // onPostExecute on the main thread, which cannot run until this method returns.
        unfollowersMenu = menu;
        inflater.inflate(R.menu.unfollowers_search_menu, menu);

        MenuItem searchMenu = menu.findItem(R.id.searchBar);
        searchMenu.setVisible(false);
        MenuItem refreshMenu = menu.findItem(R.id.refreshData);
        refreshMenu.setVisible(false);
        MenuItem deleteMenu = menu.findItem(R.id.deleteAll);
        deleteMenu.setVisible(false);
        SearchView searchView = (SearchView) searchMenu.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_followers));
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(false);

    }

    /**
     * Stores the menu again each time it is prepared, so UpdateMenu always has a reference once
     * either callback has run.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        System.out.println("onPrepareOptionsMenu");
        unfollowersMenu = menu;
    }

    /**
     * Search needs no action because its view handles input. Refresh starts a new sync only with
     * an active network and no sync running, and shows a toast otherwise; it then falls through to
     * the superclass like every id other than search.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.searchBar:
                return true;
            case R.id.refreshData:
                boolean isConnected = isNetworkConnected();

                if (!isConnected) {

                    // Without a network the refresh is refused with a toast centred on the screen;
                    // no state changes.
                    String toastMsg = getResources().getString(R.string.check_internet_connection);
                    Toast toast = Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();

                } else {
                    if (!InstaConstants.isFetchingInProgress) {
                        // The flag is set here, on the main thread, before the task starts, so a
                        // second tap or a retry click sees it at once and gets the wait toast.
                        InstaConstants.isFetchingInProgress = true;
                        // Both views stay hidden until the sync ends; parseUserFollowers shows the
                        // list again on success, and the failure paths show the retry view.
                        retryContainer.setVisibility(View.INVISIBLE);
                        followersList.setVisibility(View.INVISIBLE);
                        // A queue bounded at 80 and no core threads: the pool starts one thread
                        // for the one task it receives, and that thread exits after ten idle
                        // seconds.
                        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(maximumPoolSize);
                        ThreadPoolExecutor pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                        new RefreshFollowers().executeOnExecutor(pool);
                    } else {
                        // The activity is cast to DrawerActivityMain, so this fragment must be
                        // hosted by that activity.
                        DrawerActivityMain context = (DrawerActivityMain) getActivity();
                        if (context != null) {
                            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.plz_wait), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    }
                }
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * animRotate reports its start here, and the loader's frame animation starts with it; the end
     * and repeat callbacks below do nothing.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    /**
     * Shows or hides the refresh and search items once the menu exists. A load can finish before
     * onCreateOptionsMenu has run, so the task waits on a pool thread for the menu and then
     * applies the flags on the main thread. Callers pass search false when there are no rows to
     * search or the last sync did not finish.
     */
    private class UpdateMenu extends AsyncTask<Void, Void, Void> {
        boolean enableSearch;
        boolean enableRefresh;

        public UpdateMenu(boolean enableSearch, boolean enableRefresh) {
            this.enableSearch = enableSearch;
            this.enableRefresh = enableRefresh;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Wait until the options menu has been created
            while (unfollowersMenu == null) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // isAdded skips the update when the fragment has left its activity while the task
            // waited.
            if (unfollowersMenu != null && isAdded()) {
                unfollowersMenu.findItem(R.id.refreshData).setVisible(enableRefresh);
                unfollowersMenu.findItem(R.id.searchBar).setVisible(enableSearch);
            }
        }
    }

    /**
     * Adapter over followersTables that keeps its own snapshot, copyList, of the rows it was built
     * with. Callers pass followersTables itself, so the snapshot must be a separate list: filter
     * clears followersTables, and a shared list would be emptied before it could be refilled.
     */
    private class InstaFollowersAdapter extends BaseAdapter {
        /**
         * Interpolators shared by every heart burst; the overshoot tension of 4 makes the icon
         * grow past full size before settling.
         */
        private final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
        private final AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
        private final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
        /**
         * Reassigned on every getView call; the listeners and threads started there capture the
         * row's own views or values and do not read this field later.
         */
        ViewHolder holder;
        private List<FollowersTable> copyList = new ArrayList<>();

        /**
         * Copies the given rows into the snapshot, so later clears and refills of the passed list
         * leave it unchanged.
         */
        public InstaFollowersAdapter(List<FollowersTable> copyList) {
            this.copyList.addAll(copyList);
        }

        /**
         * Drops snapshot rows whose user id contains the given text as a substring, not only exact
         * matches: "12" removes ids "12" and "3124". followersTables is untouched, so the display
         * changes only on the next filter call.
         */
        public void updateCopyList(String wordToRemove) {
            Iterator iterator = copyList.iterator();
            while (iterator.hasNext()) {
                FollowersTable followersTable = (FollowersTable) iterator.next();
                if (followersTable.getUserId().contains(wordToRemove))
                    iterator.remove();
            }
        }

        /**
         * Rebuilds followersTables from the snapshot. An empty word restores every row; otherwise
         * rows whose user name contains the word ignoring case are kept in snapshot order, so
         * "ann" matches "JoAnna". Its only caller runs it on the main thread, where getView also
         * reads the list.
         */
        public void filter(String word) {
            followersTables.clear();
            if (word.isEmpty()) {
                followersTables.addAll(copyList);
                notifyDataSetChanged();
            } else {
                for (int i = 0; i < copyList.size(); i++) {
                    if (copyList.get(i).getUserName().toLowerCase().contains(word.toLowerCase())) {
                        followersTables.add(copyList.get(i));
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Counts the filtered rows, not the snapshot.
            return followersTables.size();
        }

        @Override
        public Object getItem(final int position) {
            // Returns the row at this position of the filtered list, which can differ from the
            // same position before a search.
            return followersTables.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Positions serve as ids, so an id names a different row after filtering.
            return position;
        }


        /**
         * Binds one row from followersTables, reusing a recycled row's ViewHolder when given one,
         * then starts a background lookup that styles the row as whitelisted or not.
         */
        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = getLayoutInflater();
                v = inflater.inflate(R.layout.unfollowers_list_row, parent, false);
                holder.profileImage = (CircleImageViewNew) v.findViewById(R.id.profileImage);
                holder.userName = (TextView) v.findViewById(R.id.userName);
                holder.fullName = (TextView) v.findViewById(R.id.fullName);
                holder.unfollow = (Button) v.findViewById(R.id.unfollow);
                // Rows in this list never offer the unfollow button.
                holder.unfollow.setVisibility(View.INVISIBLE);
                holder.imageview_animated_selector = (ImageView) v.findViewById(R.id.imageview_animated_selector);
                holder.profileImageContainer = v.findViewById(R.id.profileImageContainer);
                holder.favouriteBtn = (LikeButton) v.findViewById(R.id.favouriteBtn);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // A position past the current list size returns the row without binding it.
            if (position >= followersTables.size()) {
                return v;
            }
            // Read here on the main thread: the threads below must not index followersTables, which
            // filter() clears and refills on the main thread meanwhile.
            final String userId = followersTables.get(position).getUserId();

            // Glide draws the placeholder drawable when loading fails or the URL is null.
            Glide.with(getActivity())
                    .load(followersTables.get(position).getUserProfileUrl())
                    .error(R.drawable.loginicon)
                    .fallback(R.drawable.loginicon)
                    .into(holder.profileImage);
            // The user name line always carries an "@" prefix; the second line shows the full
            // name.
            holder.userName.setText("@" + followersTables.get(position).getUserName());

            // The full name line falls back to the user name when the full name is null or empty.
            String userFullName = followersTables.get(position).getUserFullName();
            if (userFullName == null) {
                holder.fullName.setText(followersTables.get(position).getUserName());
            } else if (userFullName.isEmpty() || userFullName.length() == 0) {
                holder.fullName.setText(followersTables.get(position).getUserName());
            } else {
                holder.fullName.setText(followersTables.get(position).getUserFullName());
            }

            // The selector only flips its own activated state, which no code here reads.
            holder.imageview_animated_selector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setActivated(!v.isActivated());
                }
            });

            // Clicking the heart does not change the whitelist. It checks membership off the main
            // thread, shows the button only for members, then replays the burst animation;
            // onItemLongClick and the bind thread below trigger it through performClick after
            // setting the liked state.
            holder.favouriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The database is reached through getActivity() without a check, so
                            // the fragment is expected to be attached when the thread starts.
                            boolean isInFavList = MyAppDatabaseClient.getInstance(getActivity().getApplicationContext()).getAppDatabase().databaseAccessObject().isUserInWhitelistGroup(loginUserId, userId);
                            System.out.println("isInFavList Followers : " + isInFavList);
                            if (isInFavList) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            } else {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The parts are found inside the clicked LikeButton by the
                                        // ids its layout uses for the icon, dots and circle.
                                        final ImageView icon = view.findViewById(R.id.icon);
                                        final DotsView dotsView = view.findViewById(R.id.dots);
                                        final CircleView circleView = view.findViewById(R.id.circle);

                                        // Everything is reset to the collapsed state first, so a
                                        // repeated click restarts the burst from the beginning
                                        // instead of mid-animation.
                                        icon.animate().cancel();
                                        icon.setScaleX(0);
                                        icon.setScaleY(0);
                                        circleView.setInnerCircleRadiusProgress(0);
                                        circleView.setOuterCircleRadiusProgress(0);
                                        dotsView.setCurrentProgress(0);

                                        // All five parts start together with their own delays:
                                        // outer ring 0–250 ms, inner ring 200–400 ms, icon scale
                                        // 250–600 ms with overshoot, dots 50–950 ms, so one burst
                                        // lasts about 950 ms.
                                        AnimatorSet animatorSet = new AnimatorSet();
                                        ObjectAnimator outerCircleAnimator = ObjectAnimator.ofFloat(circleView, CircleView.OUTER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
                                        outerCircleAnimator.setDuration(250);
                                        outerCircleAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
                                        ObjectAnimator innerCircleAnimator = ObjectAnimator.ofFloat(circleView, CircleView.INNER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
                                        innerCircleAnimator.setDuration(200);
                                        innerCircleAnimator.setStartDelay(200);
                                        innerCircleAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
                                        ObjectAnimator starScaleYAnimator = ObjectAnimator.ofFloat(icon, ImageView.SCALE_Y, 0.2f, 1f);
                                        starScaleYAnimator.setDuration(350);
                                        starScaleYAnimator.setStartDelay(250);
                                        starScaleYAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);
                                        ObjectAnimator starScaleXAnimator = ObjectAnimator.ofFloat(icon, ImageView.SCALE_X, 0.2f, 1f);
                                        starScaleXAnimator.setDuration(350);
                                        starScaleXAnimator.setStartDelay(250);
                                        starScaleXAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);
                                        ObjectAnimator dotsAnimator = ObjectAnimator.ofFloat(dotsView, DotsView.DOTS_PROGRESS, 0, 1f);
                                        dotsAnimator.setDuration(900);
                                        dotsAnimator.setStartDelay(50);
                                        dotsAnimator.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);
                                        animatorSet.playTogether(outerCircleAnimator, innerCircleAnimator, starScaleYAnimator, starScaleXAnimator, dotsAnimator);
                                        // A cancelled burst clears the rings and dots and sets the
                                        // icon to full size, so an interrupted animation leaves a
                                        // normal icon; a finished one needs no cleanup.
                                        animatorSet.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animator) {

                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                                circleView.setInnerCircleRadiusProgress(0);
                                                circleView.setOuterCircleRadiusProgress(0);
                                                dotsView.setCurrentProgress(0);
                                                icon.setScaleX(1);
                                                icon.setScaleY(1);
                                            }
                                        });
                                        animatorSet.start();

                                    }
                                });
                            }
                        }
                    }).start();

                }
            });

            // One thread per bind looks up whitelist membership for userId, then on the main
            // thread finds the row now showing this position and styles it. A lookup whose
            // position has scrolled off screen by the time its result arrives returns without
            // styling anything.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isInFavList = MyAppDatabaseClient.getInstance(getActivity().getApplicationContext()).getAppDatabase().databaseAccessObject().isUserInWhitelistGroup(loginUserId, userId);
                    System.out.println("isInFavList Followers : " + isInFavList);
                    if (isInFavList) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final int wantedPosition = position;
                                    int firstPosition = followersList.getFirstVisiblePosition() - followersList.getHeaderViewsCount();
                                    int wantedChild = wantedPosition - firstPosition;
                                    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                                    // So that means your view is child #2 in the ViewGroup:
                                    if (wantedChild < 0 || wantedChild >= followersList.getChildCount()) {
                                        Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                        return;
                                    }
                                    // The child at that index is the row view currently showing
                                    // this position.
                                    View wantedView = followersList.getChildAt(wantedChild);
                                    LikeButton favouriteBtn = wantedView.findViewById(R.id.favouriteBtn);
                                    // A member's heart is shown liked and then clicked, which runs
                                    // the listener set in getView and plays the burst, and the
                                    // avatar gets the favourite ring background.
                                    favouriteBtn.setVisibility(View.VISIBLE);
                                    favouriteBtn.setEnabled(true);
                                    favouriteBtn.setLiked(true);
                                    favouriteBtn.performClick();
                                    RelativeLayout profileImageContainer = wantedView.findViewById(R.id.profileImageContainer);
                                    profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);
                                }
                            });
                        }
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final int wantedPosition = position;
                                    int firstPosition = followersList.getFirstVisiblePosition() - followersList.getHeaderViewsCount();
                                    int wantedChild = wantedPosition - firstPosition;
                                    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                                    // So that means your view is child #2 in the ViewGroup:
                                    if (wantedChild < 0 || wantedChild >= followersList.getChildCount()) {
                                        Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                        return;
                                    }
                                    View wantedView = followersList.getChildAt(wantedChild);
                                    LikeButton favouriteBtn = wantedView.findViewById(R.id.favouriteBtn);
                                    // A non-member's heart is hidden and unliked and the avatar
                                    // returns to the plain background, undoing the styles a
                                    // recycled row may still carry.
                                    favouriteBtn.setVisibility(View.INVISIBLE);
                                    favouriteBtn.setEnabled(true);
                                    favouriteBtn.setLiked(false);
                                    RelativeLayout profileImageContainer = wantedView.findViewById(R.id.profileImageContainer);
                                    profileImageContainer.setBackgroundResource(R.drawable.circle_background);
                                }
                            });
                        }
                    }
                }
            }).start();

            return v;
        }

        /**
         * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
         * lookups.
         */
        private class ViewHolder {
            public RelativeLayout profileImageContainer;
            public ImageView imageview_animated_selector;
            public CircleImageViewNew profileImage;
            public TextView userName;
            public TextView fullName;
            public Button unfollow;
            public LikeButton favouriteBtn;
        }
    }

    /**
     * Loads the cached list without touching the network. If the user's last sync finished, it
     * reads every stored follower for the user and shows them or the empty label; otherwise it
     * shows the failed-sync label. In each case UpdateMenu then reveals the refresh item.
     */
    private class FollowersTask extends AsyncTask<Void, Void, Void> {
        String loginUserId;

        public FollowersTask(String loginUserId) {
            this.loginUserId = loginUserId;
            // The id is the current user's id read by getLoginCookies; it keys both the sync
            // record and the database query.
            System.out.println("Login User Id : " + loginUserId);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background step; with no refresh running it
            // starts the spinning loader, with one running the circular bar.
            startShowingProgress();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // False both when the last sync did not finish and when no sync was ever recorded.
            boolean isSync = lastSyncReport.getBoolean(loginUserId, false);

            if (isSync) {
                if (getActivity() != null) {
                    // The list is assigned on the pool thread and read by the runnable posted
                    // below, which shows it on the main thread.
                    followersTables = MyAppDatabaseClient.getInstance(getActivity().getApplicationContext()).getAppDatabase().databaseAccessObject().getAllFollowersNetwork(loginUserId);
                    if (followersTables.size() > 0) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopShowingProgress();
                                    noFollowingsLabel.setVisibility(View.INVISIBLE);
                                    // The adapter snapshots the loaded rows, and the toolbar
                                    // subtitle shows their count in brackets.
                                    instaFollowersAdapter = new InstaFollowersAdapter(followersTables);
                                    followersList.setAdapter(instaFollowersAdapter);
                                    // A visible fragment gets the localized title, a hidden one
                                    // the fixed English title.
                                    if (isVisible()) {
                                        String titleToSet = getResources().getString(R.string.followers_section);
                                        toolbar.setTitle(titleToSet);
                                        toolbar.setSubtitle(" (" + followersTables.size() + ")");
                                    } else {
                                        toolbar.setTitle("Followers");
                                        toolbar.setSubtitle(" (" + followersTables.size() + ")");
                                    }
                                    // Each UpdateMenu gets its own pool, like every task started
                                    // in this class.
                                    LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(maximumPoolSize);
                                    ThreadPoolExecutor pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                                    new UpdateMenu(true, true).executeOnExecutor(pool);
                                }
                            });
                        }
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopShowingProgress();
                                    if (isVisible()) {
                                        String titleToSet = getResources().getString(R.string.followers_section);
                                        toolbar.setTitle(titleToSet);
                                        toolbar.setSubtitle(" (" + followersTables.size() + ")");
                                    } else {
                                        toolbar.setTitle("Followers");
                                        toolbar.setSubtitle(" (" + followersTables.size() + ")");
                                    }
                                    // No stored followers: the empty label is shown and UpdateMenu
                                    // keeps search hidden.
                                    noFollowingsLabel.setVisibility(View.VISIBLE);
                                    LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(maximumPoolSize);
                                    ThreadPoolExecutor pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                                    new UpdateMenu(false, true).executeOnExecutor(pool);
                                }
                            });
                        }
                    }
                }
            } else {
                // No finished sync: the list stays empty and the label shows the failure with the
                // time of the last attempt, if one was recorded. Its visibility stays as
                // getLoginCookies set it, hidden when no time is stored.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            long lastSync = lastSyncReport.getLong(loginUserId + "sync", 0);
                            if (lastSync == 0) {
                                lastSynced.setText(last_sync_failed + " !");
                            } else {
                                String lastSyncFinal = getDisplayableTime(lastSync);
                                lastSynced.setText(last_sync_failed + " : " + lastSyncFinal);
                            }
                            LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(maximumPoolSize);
                            ThreadPoolExecutor pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                            new UpdateMenu(false, true).executeOnExecutor(pool);
                        }
                    });
                }
            }

            return null;
        }
    }

    /**
     * First step of a refresh. On a pool thread it reads the account's follower and following
     * totals synchronously and clears the stored followings; back on the main thread it marks the
     * sync unfinished and starts the first followings page.
     */
    private class RefreshFollowers extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            // The info endpoint for the current user, whose "user" object carries both totals.
            String url = BASE_URL + "users/" + loginUserId + "/info/";
            // Timeouts of 30 s apply to connect, read and write, and callTimeout caps the whole
            // call at 30 s. Only HTTP/1.1 is offered. The cookie jar sends the stored session
            // cookies and ignores cookies set by responses.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .callTimeout(30, TimeUnit.SECONDS)
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .retryOnConnectionFailure(true)
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {

                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                            return instaCookies;
                        }
                    }).build();

            // The same header set as the page requests: a generated user agent, the
            // Accept-Language string built in getLoginCookies and a fixed capabilities value.
            Request request = new Request.Builder()
                    .addHeader("User-Agent", userAgent)
                    .addHeader("Connection", "close")
                    .addHeader("Accept", "*/*")
                    .addHeader("Accept-Language", acceptLanguage)
                    .addHeader("X-IG-Capabilities", "3QI=")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .url(url)
                    .build();

            try {
                // execute blocks this pool thread until the response arrives, so onPostExecute
                // runs only after the totals are read or the call has failed.
                Response response = client.newCall(request).execute();
                ResponseBody body = response.body();
                // An error response whose body is not JSON, or lacks the "user" object, fails in
                // the parser and leaves the totals unchanged.
                String responseBodyCopy = body.string();
                JSONObject jsonObject = new JSONObject(responseBodyCopy);
                JSONObject login_user = jsonObject.getJSONObject("user");
                // These fields keep their previous values (zero before the first success) if the
                // request or parsing fails. A zero total only stops the progress bar from moving;
                // the page fetch still runs, so isFetchingInProgress stays set.
                follower_count = login_user.getInt("follower_count");
                following_count = login_user.getInt("following_count");

            } catch (IOException e) {
                // Failures are only logged; the refresh continues with whatever totals are held.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The followings table is cleared whether or not the totals arrived, so the pages
            // requested next fill an empty table.
            if (getActivity() != null) {
                MyAppDatabaseClient.getInstance(getActivity().getApplicationContext()).getAppDatabase().databaseAccessObject().deleteAllNetworkFollowings(loginUserId);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Left while the info request ran: no page is fetched, so the refresh ends here.
            if (getActivity() == null) {
                InstaConstants.isFetchingInProgress = false;
                return;
            }

            // The counters restart at zero so progress and the live counter describe only this
            // refresh.
            followingsCount = 0;
            followersCount = 0;
            // The sync is marked unfinished before any page, and the flag turns true only after
            // the last followers page, so a refresh interrupted at any point leaves FollowersTask
            // showing the failure instead of partial rows.
            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
            long currentTime = System.currentTimeMillis();
            lastSyncReport.edit().putLong(loginUserId + "sync", currentTime).commit();
            noFollowingsLabel.setVisibility(View.INVISIBLE);
            // The flag is already true, so this shows the circular bar at zero rather than the
            // spinner.
            startShowingProgress();
            // Called on the main thread; it checks connectivity and enqueues the first page, whose
            // callbacks drive the rest of the sync.
            parseUserFollowings(loginUserId, null);

        }
    }

    /**
     * The retry container and the retry button start the same refresh as the menu item, with the
     * same connectivity and in-progress checks and the same toasts.
     */
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.retryContainer:
                boolean isConnected = isNetworkConnected();
                System.out.println("isConnected : "+isConnected);
                if (isConnected) {
                    if (!InstaConstants.isFetchingInProgress) {
                        // Set on the main thread before the task starts, so repeated taps get the
                        // wait toast instead of a second refresh.
                        InstaConstants.isFetchingInProgress = true;
                        retryContainer.setVisibility(View.INVISIBLE);
                        followersList.setVisibility(View.INVISIBLE);
                        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(maximumPoolSize);
                        ThreadPoolExecutor pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                        new RefreshFollowers().executeOnExecutor(pool);
                    } else {
                        DrawerActivityMain context = (DrawerActivityMain) getActivity();
                        if (context != null) {
                            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.plz_wait), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    }
                } else {
                    String toastMsg = getResources().getString(R.string.check_internet_connection);
                    Toast toast = Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            case R.id.retry:
                boolean isConnected1 = isNetworkConnected();
                System.out.println("isConnected : "+isConnected1);
                if (isConnected1) {
                    if (!InstaConstants.isFetchingInProgress) {
                        // Same steps as for the container: the flag is taken first and the list
                        // and retry view are hidden until the sync ends.
                        InstaConstants.isFetchingInProgress = true;
                        retryContainer.setVisibility(View.INVISIBLE);
                        followersList.setVisibility(View.INVISIBLE);
                        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(maximumPoolSize);
                        ThreadPoolExecutor pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                        new RefreshFollowers().executeOnExecutor(pool);
                    } else {
                        DrawerActivityMain context = (DrawerActivityMain) getActivity();
                        if (context != null) {
                            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.plz_wait), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    }
                } else {
                    String toastMsg = getResources().getString(R.string.check_internet_connection);
                    Toast toast = Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Filters on the main thread; before the first list load the adapter is null and the text is
     * ignored. Returning true marks the event handled.
     */
    @Override
    public boolean onQueryTextChange(final String newText) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (instaFollowersAdapter != null) {
                        instaFollowersAdapter.filter(newText);
                    }
                }
            });
        }


        return true;
    }

    /**
     * Submitting needs no action because filtering already follows every keystroke.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * Chooses the indicator from the shared flag: a refresh shows the circular bar reset to zero,
     * while a cache load spins the loader. The counter view is shown in both cases.
     */
    private void startShowingProgress() {
        counterView.setVisibility(View.VISIBLE);
        if (InstaConstants.isFetchingInProgress) {
            line_progress.setVisibility(View.VISIBLE);
            line_progress.setProgress(0);
        } else {
            loader.setVisibility(View.VISIBLE);
            loader.startAnimation(animRotate);
        }

    }

    /**
     * Hides the counter and stops and hides the loader in both branches; only with the flag set is
     * the circular bar hidden too, so callers that end a refresh clear the flag after calling
     * this.
     */
    private void stopShowingProgress() {
        counterView.setVisibility(View.INVISIBLE);
        if (InstaConstants.isFetchingInProgress) {
            line_progress.setVisibility(View.INVISIBLE);
            // The frame animation stops, and the rotation is cancelled, reset and cleared from the
            // view, so the next start plays from the beginning.
            animationDrawable.stop();
            animRotate.cancel();
            animRotate.reset();
            loader.clearAnimation();
            loader.setVisibility(View.INVISIBLE);
        } else {
            animationDrawable.stop();
            animRotate.cancel();
            animRotate.reset();
            loader.clearAnimation();
            loader.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Registers the network receiver with the local broadcast manager and keeps the context,
     * because onDetach must unregister through the manager for that same context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachedContext = context;
        // Registered before the views exist, which is why the receiver checks each view and the
        // preferences for null.
        LocalBroadcastManager.getInstance(context).registerReceiver(networkChangeReceiver, new IntentFilter(NetworkChangeReceiver.CONNECTION_INTERNET));
    }

    /**
     * Unregisters the receiver registered in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (onAttachedContext != null) {
            LocalBroadcastManager.getInstance(onAttachedContext).unregisterReceiver(networkChangeReceiver);
        }
    }

    /**
     * Reports true whenever any network is active, without checking that it reaches the internet.
     */
    private boolean isNetworkConnectedNew(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null;
        return isConnected;
    }

    /**
     * Reads the factory's argument with a default of 7; getArguments() must not return null here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        bundle.getInt("someInt", 7);
    }

    /**
     * Inflates the layout only; views are bound in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.followers_section, container, false);
        return view;
    }

    /**
     * initViews runs here, before onActivityCreated, which needs lastSyncReport and the label
     * views it binds.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

    }

    /**
     * Toolbar setup, menu registration and the first load run once the hosting activity exists.
     * setHasOptionsMenu(true) leads to onCreateOptionsMenu, which UpdateMenu waits for.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        setHasOptionsMenu(true);
        getLoginCookies();
    }

    /**
     * Binds views and listeners and loads the sync preferences. The retry view, empty label and
     * circular bar start hidden; getLoginCookies and the load tasks show them as needed.
     */
    private void initViews(View view) {
        lastSyncReport = getActivity().getSharedPreferences("LASY_SYNC", Context.MODE_PRIVATE);
        lastSynced = view.findViewById(R.id.lastSynced);
        counterView = (TextView) view.findViewById(R.id.counterView);
        noFollowingsLabel = (TextView) view.findViewById(R.id.noFollowingsLabel);
        noFollowingsLabel.setVisibility(View.INVISIBLE);
        followersList = (IGListView) view.findViewById(R.id.ifollowList);
        // Row taps and long presses come to this fragment's onItemClick and onItemLongClick.
        followersList.setOnItemClickListener(this);
        followersList.setOnItemLongClickListener(this);
        retryContainer = (LinearLayout) view.findViewById(R.id.retryContainer);
        retryContainer.setOnClickListener(this);
        retryContainer.setVisibility(View.INVISIBLE);
        errorType = (TextView) view.findViewById(R.id.errorType);
        retry = (Button) view.findViewById(R.id.retry);
        retry.setOnClickListener(this);
        clearFavViewPref = getActivity().getSharedPreferences(CLEAR_FAV_VIEW, Context.MODE_PRIVATE);
        // Once dismissed, the hint stays hidden, because the flag is saved with commit before the
        // view hides.
        boolean needToClear = clearFavViewPref.getBoolean(NEED_TO_CLEAR, false);
        favViewContainer = view.findViewById(R.id.favViewContainer);
        if (needToClear) {
            favViewContainer.setVisibility(View.GONE);
        } else {
            clearFavView = view.findViewById(R.id.clearFavView);
            clearFavView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearFavViewPref.edit().putBoolean(NEED_TO_CLEAR, true).commit();
                    favViewContainer.setVisibility(View.GONE);
                }
            });
        }

        loader = view.findViewById(R.id.loader);
        animRotate = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotate);

        // The cast requires the loader's layout background to be an AnimationDrawable.
        animationDrawable = (AnimationDrawable) loader.getBackground();

        // This fragment's onAnimationStart starts the frame animation each time the rotation
        // starts.
        animRotate.setAnimationListener(this);
        line_progress = (CircleProgressBar) view.findViewById(R.id.line_progress);
        line_progress.setVisibility(View.INVISIBLE);
    }

    /**
     * Takes the hosting DrawerActivityMain's toolbar, sets the localized title and clears the
     * subtitle until a list count is known.
     */
    private void setupToolbar() {
        toolbar = ((DrawerActivityMain) getActivity()).getDrawerToolbar();
        String titleToSet = getResources().getString(R.string.followers_section);
        toolbar.setTitle(titleToSet);
        toolbar.setSubtitle("");
    }

    /**
     * Prepares the per-request state and starts the first load. Nothing loads when no cookies are
     * stored for the current user, and the Accept-Language header is built from the default
     * locale.
     */
    private void getLoginCookies() {

        String lang = Locale.getDefault().getLanguage();
        // For an en_GB default locale the header reads "en-GB,en;q=0.8,en-US;q=0.5,en;q=0.3".
        acceptLanguage = lang + "-" + Locale.getDefault().getCountry() + "," + lang + ";q=0.8,en-US;q=0.5,en;q=0.3";
        if (getActivity() != null) {

            // The user agent comes from InstaConstants and is sent unchanged on every request.
            userAgent = InstaConstants.generateUserAgent(getActivity());
            cookiesPref = getActivity().getSharedPreferences("LOGIN_COOKIES", Context.MODE_PRIVATE);
            currentUser = getActivity().getSharedPreferences("CURRENT_USER_INFO", Context.MODE_PRIVATE);
            loginPref = getActivity().getSharedPreferences("LOGIN_USER_INFO", Context.MODE_PRIVATE);

            needToUpdateFollowersTablePref = getActivity().getSharedPreferences("NEED_UPDATE_FOLLOWERS_BACKUP", Context.MODE_PRIVATE);

            // The current user's id keys the cookie, user-info and sync-record entries read below.
            String currentLoggedInUserId = currentUser.getString("CURRENT_USER", null);
            loginUserId = currentLoggedInUserId;
            String cookies = cookiesPref.getString(currentLoggedInUserId, null);
            if (cookies != null) {
                // The cookies are stored as a JSON array that Gson maps onto OkHttp Cookie
                // objects.
                Cookie[] mCookies = new Gson().fromJson(cookies, Cookie[].class);
                instaCookies = new ArrayList<Cookie>();
                Collections.addAll(instaCookies, mCookies);

                LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(maximumPoolSize);
                ThreadPoolExecutor pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                last_sync = getResources().getString(R.string.last_sync);
                last_sync_failed = getResources().getString(R.string.last_sync_failed);
                // Zero means no attempt was ever recorded, so the label is hidden; otherwise it
                // shows the last attempt as a relative phrase.
                final long lastSync = lastSyncReport.getLong(loginUserId + "sync", 0);

                if (lastSync == 0) {
                    lastSynced.setVisibility(View.GONE);
                } else {
                    lastSynced.setVisibility(View.VISIBLE);
                    String lastSyncFinal = getDisplayableTime(lastSync);
                    lastSynced.setText(last_sync + " : " + lastSyncFinal);
                }
                // The stored user info supplies the uuid; rankToken joins id and uuid with an
                // underscore, so id "42" and uuid "abc" give "42_abc", sent on every page after
                // the first.
                String userInfoJson = loginPref.getString(loginUserId, null);
                if (userInfoJson != null) {
                    LoginUserInfo loginUserInfo = new Gson().fromJson(userInfoJson, LoginUserInfo.class);
                    uuid = loginUserInfo.getUuid();
                    rankToken = loginUserId + "_" + uuid;

                }
                // The cache load starts only after the cookies, labels and rankToken are set.
                new FollowersTask(currentLoggedInUserId).executeOnExecutor(pool);
            }
        }
    }


    /**
     * Opens the tapped user's profile. position indexes followersTables, the filtered rows the
     * list shows, so a tap during a search opens the matching row.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String username = followersTables.get(position).getUserName();
        Uri uri = Uri.parse("http://instagram.com/_u/" + username);
        Intent profileIntent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is limited to one app package; if that app is missing, the catch opens the
        // same user's profile from a plain web link in any app that handles it.
        profileIntent.setPackage("com.instagram.android");

        try {
            startActivity(profileIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse("http://instagram.com/"
                    + username)));
        }
    }

    /**
     * A long press toggles the row's whitelist entry. It plays an expand animation on the avatar
     * and, when that ends, adds or removes the user off the main thread, updates the heart and
     * avatar ring, then clicks the heart to play the burst. Returning true consumes the press so
     * onItemClick does not fire; false is returned when the row is not on screen.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, final View view, final int position, long id) {
        final int wantedPosition = position;
        int firstPosition = followersList.getFirstVisiblePosition() - followersList.getHeaderViewsCount();
        int wantedChild = wantedPosition - firstPosition;
        // Say, first visible position is 8, you want position 10, wantedChild will now be 2
        // So that means your view is child #2 in the ViewGroup:
        if (wantedChild < 0 || wantedChild >= followersList.getChildCount()) {
            Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
            return false;
        }
        View wantedView = followersList.getChildAt(wantedChild);
        // The row is taken now, on the main thread: a search can change followersTables before the
        // thread below runs.
        final FollowersTable follower = followersTables.get(position);
        // Without the avatar container nothing is animated or stored, yet the press is still
        // consumed.
        final View profileImageContainer = wantedView.findViewById(R.id.profileImageContainer);
        if (profileImageContainer != null) {

            Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.expand_in);
            profileImageContainer.startAnimation(shake);

            // Set after startAnimation, which works because the end is reported later on the main
            // thread.
            shake.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The heart is looked up in the row view captured when the press happened.
                    LikeButton favouriteBtn = wantedView.findViewById(R.id.favouriteBtn);
                    if (favouriteBtn != null) {
                        favouriteBtn.setEnabled(true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Membership is checked and changed on a new thread, keeping
                                // database work off the main thread.
                                boolean isInFavList = MyAppDatabaseClient.getInstance(getActivity().getApplicationContext()).getAppDatabase().databaseAccessObject().isUserInWhitelistGroup(loginUserId, follower.getUserId());
                                if (isInFavList) {
                                    // A member is removed, then the heart is unliked and the
                                    // avatar returns to the plain ring.
                                    MyAppDatabaseClient.getInstance(getActivity().getApplicationContext()).getAppDatabase().databaseAccessObject().removeUserFromWhitelistUserGroup(loginUserId, follower.getUserId());
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                favouriteBtn.setLiked(false);
                                                profileImageContainer.setBackgroundResource(R.drawable.circle_background);
                                            }
                                        });
                                    }
                                } else {
                                    // A non-member is added with the row's details and the current
                                    // time, then the heart is liked and the avatar gets the
                                    // favourite ring.
                                    WhiteListUserTable whiteListUserTable = new WhiteListUserTable();
                                    whiteListUserTable.setLoginUserId(follower.getLoginUserId());
                                    whiteListUserTable.setUserId(follower.getUserId());
                                    whiteListUserTable.setUserName(follower.getUserName());
                                    whiteListUserTable.setUserFullName(follower.getUserFullName());
                                    whiteListUserTable.setUserProfileUrl(follower.getUserProfileUrl());
                                    final long currentTimeMillis = System.currentTimeMillis();
                                    // The time is stored as a Date holding the same instant.
                                    whiteListUserTable.setTimeStamp(getDate(currentTimeMillis));

                                    MyAppDatabaseClient.getInstance(getActivity().getApplicationContext()).getAppDatabase().databaseAccessObject().insertUserToWhiteListGroup(whiteListUserTable);
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                favouriteBtn.setLiked(true);
                                                profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);
                                            }
                                        });
                                    }
                                }
                                // Posted after the runnable that sets the liked state, so the main
                                // thread applies that state before the click runs the heart's
                                // listener and plays the burst.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            favouriteBtn.performClick();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return true;
    }

    /**
     * Same test as isNetworkConnectedNew but through the activity, so the fragment must be
     * attached when this runs.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Fetches one followings page and schedules the next. The first call passes null and requests
     * the plain path; later calls add the max_id cursor, ig_sig_key_version and rankToken. Each
     * row is inserted into the followings table, and when the service reports no further page,
     * stored followers are cleared and parseUserFollowers starts. No active network, failed reads,
     * bad JSON and error statuses end the sync with the retry view.
     */
    private void parseUserFollowings(final String loginUserId, final String nextMaxId) {
        // Marks the user's followers backup as needing an update each time a page is requested.
        needToUpdateFollowersTablePref.edit().putBoolean(loginUserId, true).commit();
        String url;
        if (nextMaxId == null) {
            url = BASE_URL + "friendships/" + loginUserId + "/following/";
        } else {
            url = BASE_URL + "friendships/" + loginUserId + "/following/" + "?max_id=" + nextMaxId + "&ig_sig_key_version=4&rank_token=" + rankToken;
        }

        // Checked before every page, so losing the network between pages ends the sync here rather
        // than in onFailure.
        boolean isConnected = isNetworkConnected();
        if (!isConnected) {
            // The attempt is recorded as unfinished at the current time before the views change.
            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
            final long currentTime = System.currentTimeMillis();
            lastSyncReport.edit().putLong(loginUserId + "sync", currentTime).commit();
            // With the fragment attached, the failure is shown and the flag cleared on the main
            // thread; when detached, only the flag is cleared so a later refresh can start.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        retryContainer.setVisibility(View.VISIBLE);
                        String errorMsg = getResources().getString(R.string.retry_again_label);
                        errorType.setText(errorMsg);
                        followersList.setVisibility(View.INVISIBLE);
                        counterView.setVisibility(View.INVISIBLE);
                        // Cleared after stopShowingProgress so the circular bar is hidden too.
                        InstaConstants.isFetchingInProgress = false;
                        long lastSync = lastSyncReport.getLong(loginUserId + "sync", 0);
                        lastSynced.setVisibility(View.VISIBLE);
                        if (lastSync == 0) {
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String lastSyncFinal = getDisplayableTime(lastSync);
                            lastSynced.setText(last_sync_failed + " : " + lastSyncFinal);
                        }
                        System.out.println("Parsing Followings onError");
                    }
                });
            } else {
                InstaConstants.isFetchingInProgress = false;
            }


        } else {
            // A new client per page, with the same settings as the info request in
            // RefreshFollowers.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .callTimeout(30, TimeUnit.SECONDS)
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .retryOnConnectionFailure(true)
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {

                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                            return instaCookies;
                        }
                    }).build();
            Request okHttpRequest = new Request.Builder()
                    .addHeader("User-Agent", userAgent)
                    .addHeader("Connection", "close")
                    .addHeader("Accept", "*/*")
                    .addHeader("Accept-Language", acceptLanguage)
                    .addHeader("X-IG-Capabilities", "3QI=")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .url(url)
                    .build();

            // enqueue returns at once; the callbacks run on an OkHttp thread, so every view change
            // below is posted with runOnUiThread.
            Call call = client.newCall(okHttpRequest);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // handle failure
                    call.cancel();
                    // A transport failure marks the sync unfinished, shows the exception's message
                    // or the retry label when it has none, and resets the followings counter.
                    lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                    final long currentTime = System.currentTimeMillis();
                    lastSyncReport.edit().putLong(loginUserId + "sync", currentTime).commit();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopShowingProgress();
                                retryContainer.setVisibility(View.VISIBLE);
                                if (e.getMessage() != null) {
                                    errorType.setText(e.getMessage());
                                } else {
                                    String errorMsg = getResources().getString(R.string.retry_again_label);
                                    errorType.setText(errorMsg);
                                }
                                followersList.setVisibility(View.INVISIBLE);
                                counterView.setVisibility(View.INVISIBLE);
                                InstaConstants.isFetchingInProgress = false;
                                long lastSync = lastSyncReport.getLong(loginUserId + "sync", 0);
                                lastSynced.setVisibility(View.VISIBLE);
                                if (lastSync == 0) {
                                    lastSynced.setText(last_sync_failed + " !");
                                } else {
                                    String lastSyncFinal = getDisplayableTime(lastSync);
                                    lastSynced.setText(last_sync_failed + " : " + lastSyncFinal);
                                }

                            }
                        });
                    } else {
                        InstaConstants.isFetchingInProgress = false;
                    }
                    // Reset here on the callback thread; RefreshFollowers resets it again before
                    // the next sync.
                    followingsCount = 0;

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // Only 2xx responses are parsed as a page; others go to the error branch
                    // below.
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();

                        try {
                            // The body is read whole before parsing; a read failure lands in the
                            // same catch as bad JSON.
                            final String responseBodyCopy = body.string();
                            final JSONObject jsonObject = new JSONObject(responseBodyCopy);
                            final JSONArray users = jsonObject.getJSONArray("users");

                            for (int i = 0; i < users.length(); i++) {
                                JSONObject userInfo = users.getJSONObject(i);
                                // getString converts a numeric id to its string form; a missing
                                // field throws JSONException and ends the sync.
                                String pk = userInfo.getString("pk");
                                String username = userInfo.getString("username");
                                String full_name = userInfo.getString("full_name");
                                String profile_pic_url = userInfo.getString("profile_pic_url");
                                FollowingsTable followingsTable = new FollowingsTable();
                                followingsTable.setUserId(pk);
                                followingsTable.setUserName(username);
                                followingsTable.setUserFullName(full_name);
                                followingsTable.setUserProfileUrl(profile_pic_url);
                                followingsTable.setLoginUserId(loginUserId);
                                // Checked before each insert; a fragment that leaves mid-page
                                // stops storing rows and ends the refresh.
                                if (getActivity() == null) {
                                    // Left mid-page: the refresh ends here.
                                    InstaConstants.isFetchingInProgress = false;
                                    return;
                                }
                                // Each row is stored with its own insert call, tagged with the
                                // current user's id.
                                MyAppDatabaseClient.getInstance(getActivity().getApplicationContext()).getAppDatabase().databaseAccessObject().insertAllFollowings(followingsTable);
                                // The counter shows earlier pages plus this page so far: with 200
                                // rows already counted, the fifth row shows 205. followingsCount
                                // grows only in the next-page runnable, posted after every counter
                                // runnable of this page, so each counter runnable sees the earlier
                                // total.
                                final int count = i + 1;
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            counterView.setVisibility(View.VISIBLE);
                                            int followingCount = followingsCount + count;
                                            counterView.setText("Fetching Followings : "+followingCount);
                                            System.out.println("Followings Count : " + followingCount);
                                        }
                                    });
                                }
                            }
                            // big_list true means another page exists, and next_max_id is then
                            // required. A missing next_max_id throws JSONException, which ends the
                            // sync with the retry view, like a failed read.
                            boolean moreAvailable = jsonObject.getBoolean("big_list");
                            // More pages exist: the total is updated and the next page requested
                            // from the main thread.
                            if (moreAvailable) {
                                final String next_max_id = jsonObject.getString("next_max_id");
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Example: 400 rows so far of a following_count of
                                            // 1000 set the bar to 40; 333 of 1000 give 33.3,
                                            // truncated to 33.
                                            followingsCount = followingsCount + users.length();

                                            if (following_count != 0) {
                                                double progress = (followingsCount * 1.0) / (following_count * 1.0) * 100;
                                                line_progress.setProgress((int) progress);
                                            }
                                            // Pages run one at a time; the next call starts only
                                            // after every row of this page is stored.
                                            parseUserFollowings(loginUserId, next_max_id);
                                        }
                                    });
                                } else {
                                    InstaConstants.isFetchingInProgress = false;
                                }


                            } else {
                                // Last page: the fragment must still be attached to reach the
                                // database and clear the followers table.
                                if (getActivity() == null) {
                                    // Left mid-page: the refresh ends here.
                                    InstaConstants.isFetchingInProgress = false;
                                    return;
                                }
                                // Stored followers are cleared on this callback thread before the
                                // first followers page, so those pages refill an empty table.
                                MyAppDatabaseClient.getInstance(getActivity().getApplicationContext()).getAppDatabase().databaseAccessObject().deleteAllNetworkFollowers(loginUserId);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // followersCount was reset when the refresh began, so
                                            // followers counting starts at zero.
                                            parseUserFollowers(loginUserId, null);
                                        }
                                    });
                                } else {
                                    InstaConstants.isFetchingInProgress = false;
                                }
                            }
                        } catch (JSONException | IOException e) {
                            // handle failure: a page without its expected fields ends the sync too
                            e.printStackTrace();
                            // A page that cannot be read or parsed ends the sync exactly like a
                            // transport failure, with the exception's message shown when it has
                            // one.
                            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                            final long currentTime = System.currentTimeMillis();
                            lastSyncReport.edit().putLong(loginUserId + "sync", currentTime).commit();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopShowingProgress();
                                        retryContainer.setVisibility(View.VISIBLE);
                                        if (e.getMessage() != null) {
                                            errorType.setText(e.getMessage());
                                        } else {
                                            String errorMsg = getResources().getString(R.string.retry_again_label);
                                            errorType.setText(errorMsg);
                                        }
                                        followersList.setVisibility(View.INVISIBLE);
                                        counterView.setVisibility(View.INVISIBLE);
                                        InstaConstants.isFetchingInProgress = false;
                                        long lastSync = lastSyncReport.getLong(loginUserId + "sync", 0);
                                        lastSynced.setVisibility(View.VISIBLE);
                                        if (lastSync == 0) {
                                            lastSynced.setText(last_sync_failed + " !");
                                        } else {
                                            String lastSyncFinal = getDisplayableTime(lastSync);
                                            lastSynced.setText(last_sync_failed + " : " + lastSyncFinal);
                                        }

                                    }
                                });
                            } else {
                                InstaConstants.isFetchingInProgress = false;
                            }
                            // The counter is reset as in onFailure.
                            followingsCount = 0;

                        }
                        // Closes the body after a parsed or failed page.
                        body.close();
                    } else {

                        // Non-2xx response: the body is read for its error JSON and closed, the
                        // attempt is recorded as unfinished, and the retry view is shown with the
                        // default label before the body is examined.
                        ResponseBody body = response.body();
                        final String responseBodyCopy = body.string();
                        body.close();
                        final long currentTime = System.currentTimeMillis();
                        lastSyncReport.edit().putLong(loginUserId + "sync", currentTime).commit();
                        lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopShowingProgress();
                                    InstaConstants.isFetchingInProgress = false;
                                    // The retry view replaces the hidden list, as after a failed read.
                                    retryContainer.setVisibility(View.VISIBLE);
                                    errorType.setText(getResources().getString(R.string.retry_again_label));
                                    long lastSync = lastSyncReport.getLong(loginUserId + "sync", 0);
                                    if (lastSync == 0) {
                                        lastSynced.setText(last_sync_failed + " !");
                                    } else {
                                        String lastSyncFinal = getDisplayableTime(lastSync);
                                        lastSynced.setText(last_sync_failed + " : " + lastSyncFinal);
                                    }

                                }
                            });
                        } else {
                            InstaConstants.isFetchingInProgress = false;
                        }
                        // A second runnable, queued after the first, turns the error JSON into a
                        // dialog.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseBodyCopy);
                                        // Only a status containing "fail" leads to a dialog. With
                                        // logout_reason, a dialog that back or outside taps cannot
                                        // dismiss offers logout; with a message, feedback_required
                                        // gets the feedback title and text, and any other message
                                        // a generic error dialog. A fail status with neither key
                                        // shows nothing.
                                        if (jsonObject.has("status") && (jsonObject.getString("status").contains("fail"))) {
                                            if (jsonObject.has("logout_reason")) {
                                                String titleStr = jsonObject.getString("message");
                                                String contentStr = jsonObject.getString("error_title") + " , " +
                                                        jsonObject.getString("error_body");
                                                String positiveBtnText = getResources().getString(R.string.logout);
                                                final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                        .title(titleStr)
                                                        .content(contentStr)
                                                        .positiveText(positiveBtnText)
                                                        .cancelable(false)
                                                        .titleColorRes(R.color.primaryDark)
                                                        .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                        .dividerColorRes(R.color.primaryDark)
                                                        .backgroundColorRes(R.color.dialog_bg_color)
                                                        .positiveColorRes(R.color.primaryDark)
                                                        .buttonRippleColorRes(R.color.primaryDark)
                                                        .build();
                                                // The positive button's listener is replaced, so
                                                // this code closes the dialog with cancel() before
                                                // the activity logs the user out.
                                                View positiveAction = dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE);
                                                positiveAction.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialogUnfollowAlert.cancel();
                                                        ((DrawerActivityMain) getActivity()).logoutUser();
                                                    }
                                                });
                                                dialogUnfollowAlert.show();
                                            } else if (jsonObject.has("message")) {
                                                // Java escape sequences in the message, such as \n,
                                                // become real characters before matching and
                                                // display.
                                                String message = StringEscapeUtils.unescapeJava(jsonObject.getString("message"));
                                                if (message.contains("feedback_required")) {
                                                    String feedback_title = jsonObject.getString("feedback_title");
                                                    String feedback_message = jsonObject.getString("feedback_message");
                                                    String positiveBtnText = getResources().getString(R.string.ok);
                                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                            .title(feedback_title)
                                                            .icon(getResources().getDrawable(R.drawable.ic_error))
                                                            .content(feedback_message)
                                                            .positiveText(positiveBtnText)
                                                            .titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark)
                                                            .backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark)
                                                            .buttonRippleColorRes(R.color.primaryDark)
                                                            .build();
                                                    View positiveAction = dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE);
                                                    positiveAction.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                } else {
                                                    String titleStr = getResources().getString(R.string.error);
                                                    String contentStr = message;
                                                    String positiveBtnText = getResources().getString(R.string.ok);
                                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                            .title(titleStr)
                                                            .content(contentStr)
                                                            .positiveText(positiveBtnText)
                                                            .titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark)
                                                            .backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark)
                                                            .buttonRippleColorRes(R.color.primaryDark)
                                                            .build();
                                                    View positiveAction = dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE);
                                                    positiveAction.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        // A body that is not JSON, or lacks a key the chosen
                                        // dialog needs, throws here and is only logged, so no
                                        // dialog appears.
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }


                    }
                }
            });
        }
    }


    /**
     * Fetches one followers page and schedules the next, like parseUserFollowings but storing into
     * the followers table. On the last page it marks the sync finished, reloads all stored
     * followers for the user, shows them with their count, reveals the menu items and updates the
     * last-sync label. Failures end the sync the same way as for followings.
     */
    private void parseUserFollowers(final String loginUserId, final String nextMaxId) {
        String url;
        if (nextMaxId == null) {
            url = BASE_URL + "friendships/" + loginUserId + "/followers/";
        } else {
            url = BASE_URL + "friendships/" + loginUserId + "/followers/" + "?max_id=" + nextMaxId + "&ig_sig_key_version=4&rank_token=" + rankToken;
        }

        boolean isConnected = isNetworkConnected();
        // Ends the sync when no network is active before this page, with the same views as the
        // followings path.
        if (!isConnected) {
            final long currentTime = System.currentTimeMillis();
            lastSyncReport.edit().putLong(loginUserId + "sync", currentTime).commit();
            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        retryContainer.setVisibility(View.VISIBLE);
                        String errorMsg = getResources().getString(R.string.retry_again_label);
                        errorType.setText(errorMsg);
                        followersList.setVisibility(View.INVISIBLE);
                        counterView.setVisibility(View.INVISIBLE);
                        InstaConstants.isFetchingInProgress = false;
                        long lastSync = lastSyncReport.getLong(loginUserId + "sync", 0);
                        lastSynced.setVisibility(View.VISIBLE);
                        if (lastSync == 0) {
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String lastSyncFinal = getDisplayableTime(lastSync);
                            lastSynced.setText(last_sync_failed + " : " + lastSyncFinal);
                        }
                        System.out.println("Parsing followers onError");
                    }
                });
            } else {
                InstaConstants.isFetchingInProgress = false;
            }


        } else {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .callTimeout(30, TimeUnit.SECONDS)
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .retryOnConnectionFailure(true)
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {

                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                            return instaCookies;
                        }
                    }).build();
            Request okHttpRequest = new Request.Builder()
                    .addHeader("User-Agent", userAgent)
                    .addHeader("Connection", "close")
                    .addHeader("Accept", "*/*")
                    .addHeader("Accept-Language", acceptLanguage)
                    .addHeader("X-IG-Capabilities", "3QI=")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .url(url)
                    .build();

            Call call = client.newCall(okHttpRequest);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // handle failure
                    call.cancel();
                    // A transport failure on a followers page ends the sync as in
                    // parseUserFollowings and resets the followers counter.
                    lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                    final long currentTime = System.currentTimeMillis();
                    lastSyncReport.edit().putLong(loginUserId + "sync", currentTime).commit();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopShowingProgress();
                                retryContainer.setVisibility(View.VISIBLE);
                                if (e.getMessage() != null) {
                                    errorType.setText(e.getMessage());
                                } else {
                                    String errorMsg = getResources().getString(R.string.retry_again_label);
                                    errorType.setText(errorMsg);
                                }
                                followersList.setVisibility(View.INVISIBLE);
                                counterView.setVisibility(View.INVISIBLE);
                                InstaConstants.isFetchingInProgress = false;
                                long lastSync = lastSyncReport.getLong(loginUserId + "sync", 0);
                                lastSynced.setVisibility(View.VISIBLE);
                                if (lastSync == 0) {
                                    lastSynced.setText(last_sync_failed + " !");
                                } else {
                                    String lastSyncFinal = getDisplayableTime(lastSync);
                                    lastSynced.setText(last_sync_failed + " : " + lastSyncFinal);
                                }
                                System.out.println("Parsing followers onError");
                            }
                        });
                    } else {
                        InstaConstants.isFetchingInProgress = false;
                    }
                    // Reset on the callback thread; RefreshFollowers resets it too before the next
                    // sync.
                    followersCount = 0;

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();

                        try {
                            final String responseBodyCopy = body.string();
                            final JSONObject jsonObject = new JSONObject(responseBodyCopy);
                            final JSONArray users = jsonObject.getJSONArray("users");

                            for (int i = 0; i < users.length(); i++) {
                                JSONObject userInfo = users.getJSONObject(i);
                                String pk = userInfo.getString("pk");
                                String username = userInfo.getString("username");
                                String full_name = userInfo.getString("full_name");
                                String profile_pic_url = userInfo.getString("profile_pic_url");
                                FollowersTable followersTable = new FollowersTable();
                                followersTable.setUserId(pk);
                                followersTable.setUserName(username);
                                followersTable.setUserFullName(full_name);
                                followersTable.setUserProfileUrl(profile_pic_url);
                                followersTable.setLoginUserId(loginUserId);
                                // Checked before each insert; a fragment that leaves mid-page
                                // stops storing rows and ends the refresh.
                                if (getActivity() == null) {
                                    // Left mid-page: the refresh ends here.
                                    InstaConstants.isFetchingInProgress = false;
                                    return;
                                }
                                MyAppDatabaseClient.getInstance(getActivity().getApplicationContext()).getAppDatabase().databaseAccessObject().insertAllFollowers(followersTable);
                                // Example: with 400 followers already counted, the tenth row of
                                // this page shows 410.
                                final int count = i + 1;

                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            System.out.println("Followers count i : " + count);
                                            counterView.setVisibility(View.VISIBLE);
                                            int followerCount = followersCount + count;
                                            counterView.setText("Fetching Followers : "+followerCount);
                                            System.out.println("Followers Count : " + followerCount);
                                        }
                                    });
                                }
                            }
                            boolean moreAvailable = jsonObject.getBoolean("big_list");
                            if (moreAvailable) {
                                final String next_max_id = jsonObject.getString("next_max_id");
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Example: 250 rows so far of a follower_count of 1000
                                            // set the bar to 25.
                                            followersCount = followersCount + users.length();
                                            if (follower_count != 0) {
                                                double progress = (followersCount * 1.0) / (follower_count * 1.0) * 100;
                                                line_progress.setProgress((int) progress);
                                            }
                                            parseUserFollowers(loginUserId, next_max_id);
                                        }
                                    });
                                } else {
                                    InstaConstants.isFetchingInProgress = false;
                                }

                            } else {
                                // The only place the success flag turns true, after every
                                // followers page is stored; FollowersTask lists cached rows only
                                // after this.
                                lastSyncReport.edit().putBoolean(loginUserId, true).commit();
                                final long timeStamp = System.currentTimeMillis();
                                // The same time is shown by the label runnable below.
                                lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
                                if (getActivity() != null) {
                                    // The shown list is reloaded from the database rather than
                                    // built from the fetched pages.
                                    followersTables = MyAppDatabaseClient.getInstance(getActivity().getApplicationContext()).getAppDatabase().databaseAccessObject().getAllFollowersNetwork(loginUserId);
                                    if (followersTables.size() > 0) {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopShowingProgress();
                                                    // The flag is cleared after stopShowingProgress so
                                                    // the circular bar is hidden.
                                                    InstaConstants.isFetchingInProgress = false;
                                                    noFollowingsLabel.setVisibility(View.INVISIBLE);
                                                    // The list hidden when the refresh started is shown
                                                    // again, with the counter hidden.
                                                    followersList.setVisibility(View.VISIBLE);
                                                    counterView.setVisibility(View.INVISIBLE);
                                                    if (isVisible()) {
                                                        String titleToSet = getResources().getString(R.string.followers_section);
                                                        toolbar.setTitle(titleToSet);
                                                        toolbar.setSubtitle(" (" + followersTables.size() + ")");
                                                    } else {
                                                        toolbar.setTitle("Followers");
                                                        toolbar.setSubtitle(" (" + followersTables.size() + ")");
                                                    }
                                                    // A fresh adapter snapshots the new rows and
                                                    // replaces the earlier adapter with its snapshot.
                                                    instaFollowersAdapter = new InstaFollowersAdapter(followersTables);
                                                    followersList.setAdapter(instaFollowersAdapter);
                                                    LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(maximumPoolSize);
                                                    ThreadPoolExecutor pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                                                    new UpdateMenu(true, true).executeOnExecutor(pool);
                                                }
                                            });
                                        }
                                    } else {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // No stored followers: the empty label replaces the
                                                    // list, and UpdateMenu keeps search hidden.
                                                    stopShowingProgress();
                                                    InstaConstants.isFetchingInProgress = false;
                                                    counterView.setVisibility(View.INVISIBLE);
                                                    if (isVisible()) {
                                                        String titleToSet = getResources().getString(R.string.followers_section);
                                                        toolbar.setTitle(titleToSet);
                                                        toolbar.setSubtitle(" (" + followersTables.size() + ")");
                                                    } else {
                                                        toolbar.setTitle("Followers");
                                                        toolbar.setSubtitle(" (" + followersTables.size() + ")");
                                                    }
                                                    noFollowingsLabel.setVisibility(View.VISIBLE);
                                                    LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(maximumPoolSize);
                                                    ThreadPoolExecutor pool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                                                    new UpdateMenu(false, true).executeOnExecutor(pool);
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    // Detached: only the flag is cleared so a later refresh can
                                    // start.
                                    InstaConstants.isFetchingInProgress = false;
                                }
                                // Posted separately, after the list runnable, to show the
                                // successful sync time with the last_sync prefix.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final String lastSyncFinal = getDisplayableTime(timeStamp);
                                            lastSynced.setVisibility(View.VISIBLE);
                                            lastSynced.setText(last_sync + " : " + lastSyncFinal);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException | IOException e) {
                            // handle failure: a page without its expected fields ends the sync too
                            e.printStackTrace();
                            // A page that cannot be read or parsed ends the sync like a transport
                            // failure.
                            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                            final long currentTime = System.currentTimeMillis();
                            lastSyncReport.edit().putLong(loginUserId + "sync", currentTime).commit();
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopShowingProgress();
                                        retryContainer.setVisibility(View.VISIBLE);
                                        if (e.getMessage() != null) {
                                            errorType.setText(e.getMessage());
                                        } else {
                                            String errorMsg = getResources().getString(R.string.retry_again_label);
                                            errorType.setText(errorMsg);
                                        }
                                        followersList.setVisibility(View.INVISIBLE);
                                        counterView.setVisibility(View.INVISIBLE);
                                        InstaConstants.isFetchingInProgress = false;
                                        long lastSync = lastSyncReport.getLong(loginUserId + "sync", 0);
                                        lastSynced.setVisibility(View.VISIBLE);
                                        if (lastSync == 0) {
                                            lastSynced.setText(last_sync_failed + " !");
                                        } else {
                                            String lastSyncFinal = getDisplayableTime(lastSync);
                                            lastSynced.setText(last_sync_failed + " : " + lastSyncFinal);
                                        }
                                        System.out.println("Parsing followers onError");
                                    }
                                });
                            } else {
                                InstaConstants.isFetchingInProgress = false;
                            }
                            followersCount = 0;

                        }
                        body.close();
                    } else {

                        // Non-2xx response: the same handling as in parseUserFollowings, with the
                        // retry view first and the error dialog second.
                        ResponseBody body = response.body();
                        final String responseBodyCopy = body.string();
                        body.close();
                        final long currentTime = System.currentTimeMillis();
                        lastSyncReport.edit().putLong(loginUserId + "sync", currentTime).commit();
                        lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopShowingProgress();
                                    InstaConstants.isFetchingInProgress = false;
                                    // The retry view replaces the hidden list, as after a failed read.
                                    retryContainer.setVisibility(View.VISIBLE);
                                    errorType.setText(getResources().getString(R.string.retry_again_label));
                                    long lastSync = lastSyncReport.getLong(loginUserId + "sync", 0);
                                    if (lastSync == 0) {
                                        lastSynced.setText(last_sync_failed + " !");
                                    } else {
                                        String lastSyncFinal = getDisplayableTime(lastSync);
                                        lastSynced.setText(last_sync_failed + " : " + lastSyncFinal);
                                    }

                                }
                            });
                        } else {
                            InstaConstants.isFetchingInProgress = false;
                        }
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseBodyCopy);
                                        if (jsonObject.has("status") && (jsonObject.getString("status").contains("fail"))) {
                                            if (jsonObject.has("logout_reason")) {
                                                String titleStr = jsonObject.getString("message");
                                                String contentStr = jsonObject.getString("error_title") + " , " +
                                                        jsonObject.getString("error_body");
                                                String positiveBtnText = getResources().getString(R.string.logout);
                                                final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                        .title(titleStr)
                                                        .content(contentStr)
                                                        .positiveText(positiveBtnText)
                                                        .cancelable(false)
                                                        .titleColorRes(R.color.primaryDark)
                                                        .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                        .dividerColorRes(R.color.primaryDark)
                                                        .backgroundColorRes(R.color.dialog_bg_color)
                                                        .positiveColorRes(R.color.primaryDark)
                                                        .buttonRippleColorRes(R.color.primaryDark)
                                                        .build();
                                                View positiveAction = dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE);
                                                positiveAction.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialogUnfollowAlert.cancel();
                                                        ((DrawerActivityMain) getActivity()).logoutUser();
                                                    }
                                                });
                                                dialogUnfollowAlert.show();
                                            } else if (jsonObject.has("message")) {
                                                String message = StringEscapeUtils.unescapeJava(jsonObject.getString("message"));
                                                if (message.contains("feedback_required")) {
                                                    String feedback_title = jsonObject.getString("feedback_title");
                                                    String feedback_message = jsonObject.getString("feedback_message");
                                                    String positiveBtnText = getResources().getString(R.string.ok);
                                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                            .title(feedback_title)
                                                            .icon(getResources().getDrawable(R.drawable.ic_error))
                                                            .content(feedback_message)
                                                            .positiveText(positiveBtnText)
                                                            .titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark)
                                                            .backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark)
                                                            .buttonRippleColorRes(R.color.primaryDark)
                                                            .build();
                                                    View positiveAction = dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE);
                                                    positiveAction.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                } else {
                                                    String titleStr = getResources().getString(R.string.error);
                                                    String contentStr = message;
                                                    String positiveBtnText = getResources().getString(R.string.ok);
                                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                            .title(titleStr)
                                                            .content(contentStr)
                                                            .positiveText(positiveBtnText)
                                                            .titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark)
                                                            .backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark)
                                                            .buttonRippleColorRes(R.color.primaryDark)
                                                            .build();
                                                    View positiveAction = dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE);
                                                    positiveAction.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    }
                }
            });
        }
    }

    /**
     * Returns a Date for the given epoch milliseconds; the calendar round trip keeps the same
     * instant.
     */
    private Date getDate(long milliSeconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliSeconds);
        Date date = cal.getTime();
        System.out.println("date : " + date.toString());
        return date;
    }

    /**
     * Turns a past epoch time into a phrase such as "5 hours ago" from the whole seconds elapsed.
     * It returns null when the time is not strictly before now, for example a time stored in the
     * same millisecond.
     */
    private static String getDisplayableTime(long offset) {
        Long delta = System.currentTimeMillis();


        if (delta > offset) {
            // Whole seconds, truncated: 1999 ms count as 1 s.
            delta = (delta - offset) / 1000;  //convert to seconds
        } else {
            return null;
        }
        // month is 31 days and year 365, while the month and year thresholds use 30-day months, so
        // 359 days give 359 / 31 = 11 months.
        long minute = 60;
        long hour = minute * 60;
        long day = hour * 24;
        long month = day * 31;
        long year = day * 365;
        if (delta < 0) {
            return "not yet";
        }
        // 1 s gives "one second ago", 30 s "30 seconds ago".
        if (delta < minute) {
            return (delta == 1) ? "one second ago" : delta + " seconds ago";
        }
        // 60 to 119 s all read "a minute ago".
        if (delta < 2 * minute) {
            return "a minute ago";
        }
        // 2 to 44 minutes in whole minutes: 600 s give "10 minutes ago".
        if (delta < 45 * minute) {
            return (delta / minute) + " minutes ago";
        }
        // 45 to 89 minutes all read "an hour ago".
        if (delta < 90 * minute) {
            return "an hour ago";
        }
        // From 90 minutes to under a day in whole hours: 5400 s give "1 hours ago" and 5 h "5
        // hours ago".
        if (delta < 24 * hour) {
            return (delta / hour) + " hours ago";
        }
        // 24 to 47 hours read "yesterday".
        if (delta < 48 * hour) {
            return "yesterday";
        }
        // 2 to 29 days in whole days: 10 days give "10 days ago".
        if (delta < 30 * day) {
            return (delta / day) + " days ago";
        }
        // From 30 to 359 days: 30 days are 30 / 31 = 0 months and read "one month ago", 100 days
        // give "3 months ago".
        if (delta < 12 * 30 * day) {
            long months = delta / month;
            return months <= 1 ? "one month ago" : months + " months ago";
        } else {
            // From 360 days on: 360 days give 0 years and 400 days 1 year, both "one year ago",
            // while 800 days give "2 years ago".
            long years = delta / year;
            return years <= 1 ? "one year ago" : years + " years ago";
        }
    }

}
