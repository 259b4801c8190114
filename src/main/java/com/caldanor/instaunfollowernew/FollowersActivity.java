/*
 * Lists the logged-in account's followers from the local database and rebuilds that data from the
 * Instagram API. onCreate reads cookies and account data from SharedPreferences and runs
 * FollowersTask, which lists stored rows only when the last sync was recorded as successful. A
 * refresh from the menu or retry view runs RefreshFollowers; parseUserFollowings then
 * parseUserFollowers page through both lists by max_id cursor, each callback storing rows and
 * posting the next request to the main thread. The static flag InstaConstants.isFetchingInProgress
 * blocks a second sync and leaving until the last page or a failure path clears it. Long-press
 * toggles whitelist membership; search filters through the adapter's copy.
 */
package com.caldanor.instaunfollowernew;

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
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SearchView.OnQueryTextListener;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldanor.database.FollowersTable;
import com.caldanor.database.FollowingsTable;
import com.caldanor.database.MyAppDatabaseClient;
import com.caldanor.database.WhiteListUserTable;
import com.caldanor.dataprovider.LoginUserInfo;
import com.caldanor.utils.CircleImageViewNew;
import com.caldanor.utils.IGListView;
import com.caldanor.utils.InstaConstants;
import com.caldanor.utils.NetworkChangeReceiver;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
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

public class FollowersActivity extends AppCompatActivity implements AnimationListener, OnItemLongClickListener, OnItemClickListener, OnQueryTextListener, OnClickListener {

    /**
     * Rows the list shows. The adapter reads this field rather than its own reference, so
     * replacing it on the main thread switches what rows are read. filter() clears and refills it
     * in place, so during a search it holds only the matches and every ListView position indexes
     * into that filtered list.
     */
    List<FollowersTable> followersTables;

    /**
     * Besides hosting the adapter, the list maps an adapter position to an on-screen child through
     * getFirstVisiblePosition, getHeaderViewsCount and getChildAt, which the long-press and
     * row-binding code rely on.
     */
    IGListView followersList;

    private Toolbar toolbar;
    /**
     * Written by onCreateOptionsMenu on the main thread and polled by UpdateMenu on a pool thread;
     * volatile lets that polling loop see the write.
     */
    volatile Menu unfollowersMenu;
    /**
     * Null until a non-empty list is first shown, which is why onQueryTextChange checks it; each
     * completed load replaces it with a new adapter.
     */
    InstaFollowersAdapter instaFollowersAdapter;

    SharedPreferences loginPref;
    /**
     * Per account, two keys: loginUserId holds whether the last sync finished (true) or not
     * (false), and loginUserId + "sync" holds the time in milliseconds of the last attempt, 0 when
     * none was recorded.
     */
    SharedPreferences lastSyncReport;
    /**
     * Each followings page request writes true under loginUserId.
     */
    SharedPreferences needToUpdateFollowersTablePref;
    SharedPreferences currentUser;
    /**
     * Holds, under each account id, that account's cookies as a JSON array of okhttp3 Cookie
     * objects.
     */
    SharedPreferences cookiesPref;
    SharedPreferences clearFavViewPref;
    /**
     * Holds loginUserId + "_FEED_BACK_SHOW_TIME", the time the first feedback_required dialog was
     * shown, which drives the six-hour rule in both error handlers.
     */
    SharedPreferences feedBackPref;

    /**
     * Built once in getLoginCookies and handed unchanged to every request by each CookieJar below;
     * those jars drop response cookies, so this list is the whole cookie state for the screen. It
     * stays null if no cookies were stored.
     */
    List<Cookie> instaCookies;
    /**
     * Both header values are filled in getLoginCookies, which runs from onCreate before any
     * request can be built.
     */
    String userAgent = null;
    String acceptLanguage = null;
    /**
     * Account id read from CURRENT_USER_INFO; it keys every preference entry, database query and
     * request URL on this screen.
     */
    String loginUserId;
    /**
     * Set to loginUserId + "_" + uuid only when login info is stored; sent on every followings and
     * followers page after the first.
     */
    String rankToken;
    Context onAttachedContext;
    /**
     * clearFavView is looked up only while the favourites hint has not been dismissed;
     * favViewContainer is the hint itself.
     */
    RelativeLayout clearFavView;
    LinearLayout favViewContainer;
    /**
     * Shows "Fetching ... : n" while pages load; stopShowingProgress hides it.
     */
    TextView counterView;
    /**
     * Settings for the pools built before each AsyncTask launch: no core threads, up to 80
     * threads, a queue of at most 80 tasks, and idle threads end after 10 seconds.
     */
    int corePoolSize = 0;    // no core threads: a pool's thread ends keepAliveTime s after its task
    int maximumPoolSize = 80;   //max thread pool size
    int keepAliveTime = 10; //time wait for a thread
    /**
     * Every request URL is this base plus a relative path, so a value given through the system
     * property must end with a slash, like the default.
     */
    private String BASE_URL = System.getProperty("instagram.api.url", "https://i.instagram.com/api/v1/");
    String uuid;

    /**
     * loader spins with animRotate while animationDrawable, its background, plays frames; this
     * pair is the indicator used when no sync is running.
     */
    ImageView loader;
    Animation animRotate;
    AnimationDrawable animationDrawable;

    private TextView lastSynced;

    /**
     * Running totals of users from completed pages. A page adds its size only when it asks for the
     * next page, so the counter text is this total plus the index within the current page: after
     * two pages of 200, the fifth user of page three shows 405. Reset to 0 when a refresh starts
     * and after failures.
     */
    int followingsCount = 0;
    int followersCount = 0;
    /**
     * Localized label prefixes, loaded in getLoginCookies only when cookies are stored; the status
     * text is built as prefix + " : " + relative time, or failed prefix + " !" when no time is
     * stored.
     */
    String last_sync;
    String last_sync_failed;
    /**
     * Percentage bar shown instead of the spinner while a sync runs.
     */
    CircleProgressBar line_progress;

    /**
     * Account totals read by RefreshFollowers; denominators for the progress percentage of each
     * phase.
     */
    int following_count;
    int follower_count;

    /**
     * Shown when the stored followers list is empty.
     */
    TextView noFollowingsLabel;
    private LinearLayout retryContainer;
    private TextView errorType;
    private Button retry;
    /**
     * Banner host; set to GONE when the purchase flag is set, otherwise an adaptive AdView is
     * added to it.
     */
    FrameLayout adsContainor;
    AdView adView;

    /**
     * Set once a refresh starts its page requests, and returned to the caller as the
     * "need_refresh" extra when the screen closes normally.
     */
    boolean needToRefresh = false;

    /**
     * Keeps the menu for UpdateMenu and sets the first visibility of search and refresh from the
     * rows loaded so far; history and delete-all stay hidden on this screen. If FollowersTask has
     * not yet loaded rows, both start hidden and UpdateMenu sets them once loading ends.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        unfollowersMenu = menu;
        getMenuInflater().inflate(R.menu.unfollowers_search_menu, menu);
        MenuItem item = menu.findItem(R.id.searchBar);
        if (followersTables != null && followersTables.size() > 0) {
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        MenuItem refreshItem = menu.findItem(R.id.refreshData);
        if (followersTables != null && followersTables.size() > 0) {
            refreshItem.setVisible(true);
        } else {
            refreshItem.setVisible(false);
        }
        menu.findItem(R.id.historyData).setVisible(false);
        menu.findItem(R.id.deleteAll).setVisible(false);
        // The search view reports each text change to onQueryTextChange; setIconified(false) opens
        // it expanded rather than as an icon.
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_followers));
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(false);
        return true;
    }

    /**
     * Refresh starts a full sync; home, the toolbar's up arrow, closes the screen unless a backup,
     * sync or unfollow flag is set. The search item returns true without action since typing is
     * handled by its action view.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.searchBar) {
            return true;
        } else if (id == R.id.refreshData) {

            if (!isNetworkConnected()) {
                Toast mToast = Toast.makeText(FollowersActivity.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                mToast.show();
            } else {
                // The static flag is set here on the main thread before the task launches, so a
                // second tap arriving before the task runs already sees it and gets the wait
                // toast.
                if (!InstaConstants.isFetchingInProgress) {
                    InstaConstants.isFetchingInProgress = true;
                    retryContainer.setVisibility(View.INVISIBLE);
                    // List and retry view are hidden so only the progress shows while pages load;
                    // the success path makes the list visible again.
                    followersList.setVisibility(View.INVISIBLE);
                    // RefreshFollowers is the only task given to this executor, so its pool never
                    // holds more than one thread.
                    LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
                    ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                    new RefreshFollowers().executeOnExecutor(threadPool);
                } else {
                    Toast mToast = Toast.makeText(FollowersActivity.this, getResources().getString(R.string.plz_wait), Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    mToast.show();
                }
            }
        } else if (id == android.R.id.home) {

            // Same rule as onBackPressed: a running backup gets its own message, any sync or
            // unfollow flag the wait message, and only when all are clear does the screen finish
            // with need_logout false.
            if (InstaConstants.backupFollowersInProgress) {
                Toast mToast = Toast.makeText(FollowersActivity.this, getResources().getString(R.string.backup_followers), Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                mToast.show();
            } else if (InstaConstants.isFetchingInProgress || InstaConstants.isUnfollowTop || InstaConstants.isSingleUnfollow || InstaConstants.isUnfollowBottom) {
                Toast mToast = Toast.makeText(FollowersActivity.this, getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                mToast.show();
            } else {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("need_logout", false);
                returnIntent.putExtra("need_refresh", needToRefresh);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The retry button and its container share this handler, which applies the same connectivity
     * and in-progress checks as the refresh menu item before starting a sync.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
            case R.id.retryContainer:
                boolean isConnected = isNetworkConnected();
                System.out.println("isConnected : " + isConnected);
                if (isConnected) {
                    if (!InstaConstants.isFetchingInProgress) {
                        InstaConstants.isFetchingInProgress = true;
                        retryContainer.setVisibility(View.INVISIBLE);
                        followersList.setVisibility(View.INVISIBLE);
                        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
                        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                        new RefreshFollowers().executeOnExecutor(threadPool);
                    } else {
                        Toast mToast = Toast.makeText(FollowersActivity.this, getResources().getString(R.string.plz_wait), Toast.LENGTH_SHORT);
                        mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        mToast.show();
                    }
                } else {
                    Toast mToast = Toast.makeText(FollowersActivity.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT);
                    mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    mToast.show();
                }
                break;

            default:
                break;

        }
    }

    /**
     * The rotate animation's listener hook starts the loader's frame animation, so spinning and
     * frame playback begin together; the drawable is the loader background taken in initViews.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animationDrawable != null)
            animationDrawable.start();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Picks the indicator from the flag: during a sync the bar restarts at 0, otherwise the
     * spinner runs. Callers must therefore set isFetchingInProgress before calling to get the bar,
     * as the menu and retry handlers do before RefreshFollowers.onPostExecute calls this.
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
     * Both branches stop the spinner and its frames; the sync branch also hides the bar. The
     * failure and success handlers call this before clearing isFetchingInProgress, so the bar is
     * hidden as they finish.
     */
    private void stopShowingProgress() {
        counterView.setVisibility(View.INVISIBLE);
        if (InstaConstants.isFetchingInProgress) {
            line_progress.setVisibility(View.INVISIBLE);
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

    /**
     * Listens on the local broadcast NetworkChangeReceiver.CONNECTION_INTERNET while the screen is
     * resumed. When no active network is reported and a sync is running, it records a failed sync
     * at the current time, shows the retry view with that time and resets the counters and the
     * flag; a connection coming back triggers nothing here.
     */
    private final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("intent Action : " + intent.getAction());

            // Only the disconnected case is handled; with a network present the broadcast is
            // ignored.
            if (!isNetworkConnectedNew(context)) {
                System.out.println("isFetchingInProgress : " + InstaConstants.isFetchingInProgress);

                // a running sync is aborted when the connection drops
                if (InstaConstants.isFetchingInProgress) {

                    // The failure flag and time are stored before the label below reads them, so
                    // it shows the new time.
                    if (lastSyncReport != null) {
                        lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                        long timeStamp = System.currentTimeMillis();
                        lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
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
                        long last_sync_timestamp = lastSyncReport.getLong(loginUserId + "sync", 0);
                        if (last_sync_timestamp == 0) {
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String timeStamptest = getDisplayableTime(last_sync_timestamp);

                            lastSynced.setText(last_sync_failed + " : " + timeStamptest);
                        }
                    }
                    // Counters are zeroed so the next sync counts from 0.
                    followingsCount = 0;
                    followersCount = 0;
                    stopShowingProgress();
                    // Cleared after stopShowingProgress so that call still takes the sync branch
                    // and hides the bar.
                    InstaConstants.isFetchingInProgress = false;

                }
            }
        }
    };

    /**
     * Registration lasts from onResume to onStop, so connectivity broadcasts sent while the screen
     * is stopped are not received.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(networkChangeReceiver,
                new IntentFilter(NetworkChangeReceiver.CONNECTION_INTERNET));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkChangeReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkChangeReceiver);
    }

    /**
     * Reports true whenever the system names an active network; it does not check that the network
     * is connected or reaches the internet.
     */
    private boolean isNetworkConnectedNew(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null; // connected to the internet
        return isConnected;
    }


    /**
     * Order matters: initViews finds the views and opens the sync preferences that getLoginCookies
     * and FollowersTask use, and setupToolbar installs the toolbar that FollowersTask later
     * retitles; the ad is set up last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);
        // The ads SDK starts initializing; the completion callback ignores the status, and the
        // banner request in setupAd is made right after without waiting for it.
        MobileAds.initialize(FollowersActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        initViews();
        setupToolbar();
        getLoginCookies();

        setupAd();


    }

    /**
     * The banner appears only when the stored purchase flag is false or absent; otherwise the
     * container is removed from layout with GONE.
     */
    private void setupAd() {
        adsContainor = findViewById(R.id.adsContainor);
        SharedPreferences inappPref = getSharedPreferences("INAPP_PURCHAGED", Context.MODE_PRIVATE);
        boolean isPurchagedProduct = inappPref.getBoolean("is_puechased", false);
        if (!isPurchagedProduct) {
            showAdaptiveAds();
        } else {
            adsContainor.setVisibility(View.GONE);
        }

    }

    private void showAdaptiveAds() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ads_banner_id));
        adsContainor.addView(adView);
        loadBanner();
    }

    /**
     * The adaptive size has to be on the AdView before loadAd is called.
     */
    private void loadBanner() {
        AdRequest adRequest =
                new AdRequest.Builder().build();

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * Converts the display width to density-independent pixels for the adaptive banner: 1080 px at
     * density 3.0 gives 360 dp. The cast truncates, so 1080 / 2.625 = 411.4 becomes 411.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Also opens the sync-report preferences, since getLoginCookies reads them next. The
     * favourites hint is built only while NEED_TO_CLEAR is false; tapping its close view stores
     * true, so the hint stays hidden on later launches too.
     */
    private void initViews() {
        lastSyncReport = getSharedPreferences("LASY_SYNC", Context.MODE_PRIVATE);
        lastSynced = findViewById(R.id.lastSynced);
        counterView = findViewById(R.id.counterView);
        noFollowingsLabel = findViewById(R.id.noFollowingsLabel);
        noFollowingsLabel.setVisibility(View.INVISIBLE);
        followersList = findViewById(R.id.ifollowList);
        followersList.setOnItemClickListener(this);
        followersList.setOnItemLongClickListener(this);
        retryContainer = findViewById(R.id.retryContainer);
        retryContainer.setOnClickListener(this);
        retryContainer.setVisibility(View.INVISIBLE);
        errorType = findViewById(R.id.errorType);
        retry = findViewById(R.id.retry);
        retry.setOnClickListener(this);
        clearFavViewPref = getSharedPreferences("CLEAR_FAV_VIEW", Context.MODE_PRIVATE);
        favViewContainer = findViewById(R.id.favViewContainer);
        boolean needToClear = clearFavViewPref.getBoolean("NEED_TO_CLEAR", false);
        if (needToClear) {
            favViewContainer.setVisibility(View.GONE);
        } else {
            clearFavView = findViewById(R.id.clearFavView);
            clearFavView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearFavViewPref.edit().putBoolean("NEED_TO_CLEAR", true).commit();
                    favViewContainer.setVisibility(View.GONE);
                }
            });
        }
        loader = findViewById(R.id.loader);
        animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        // Casts the loader background, so the layout must give the loader an AnimationDrawable
        // background; the rotate listener set next lets onAnimationStart start it.
        animationDrawable = (AnimationDrawable) loader.getBackground();
        animRotate.setAnimationListener(this);
        line_progress = findViewById(R.id.line_progress);
        line_progress.setVisibility(View.INVISIBLE);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        String followersLabel = getResources().getString(R.string.followers_section);
        toolbar.setTitle(followersLabel);
        // Empty subtitle until a load writes the count as " (N)".
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds the request headers and loads per-account data, then, only when cookies are stored
     * for the current account, sets the sync label and starts FollowersTask. With no stored
     * cookies nothing more happens and the label prefixes stay null.
     */
    private void getLoginCookies() {
        final String languageToLoad = Locale.getDefault().getLanguage();
        // For a German locale in Germany this gives "de-DE,de;q=0.8,en-US;q=0.5,en;q=0.3": the
        // device locale first, then English with lower weights.
        acceptLanguage = languageToLoad + "-" + Locale.getDefault().getCountry() + "," + languageToLoad + ";q=0.8,en-US;q=0.5,en;q=0.3";
        userAgent = InstaConstants.generateUserAgent(FollowersActivity.this);
        cookiesPref = getSharedPreferences("LOGIN_COOKIES", Context.MODE_PRIVATE);
        currentUser = getSharedPreferences("CURRENT_USER_INFO", Context.MODE_PRIVATE);
        loginPref = getSharedPreferences("LOGIN_USER_INFO", Context.MODE_PRIVATE);
        needToUpdateFollowersTablePref = getSharedPreferences("NEED_UPDATE_FOLLOWERS_BACKUP", Context.MODE_PRIVATE);
        loginUserId = currentUser.getString("CURRENT_USER", null);
        feedBackPref = getSharedPreferences("FEED_BACK_PREF", Context.MODE_PRIVATE);
        String cookie_str = cookiesPref.getString(loginUserId, null);

        if (cookie_str != null) {
            // Gson rebuilds the Cookie array from the stored JSON; its elements are copied into a
            // new list that the cookie jars return.
            Cookie[] cookies = new Gson().fromJson(cookie_str, Cookie[].class);
            instaCookies = new ArrayList<>();
            Collections.addAll(instaCookies, cookies);
            LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
            ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
            last_sync = getResources().getString(R.string.last_sync);
            last_sync_failed = getResources().getString(R.string.last_sync_failed);
            // Label rules: no stored time hides the label; otherwise the success or failed prefix
            // is chosen from the flag and followed by the relative time, for example last_sync + "
            // : 3 hours ago".
            long last_sync_timestamp = lastSyncReport.getLong(loginUserId + "sync", 0);
            boolean isSyncSuccess = lastSyncReport.getBoolean(loginUserId, false);
            if (last_sync_timestamp == 0) {
                lastSynced.setVisibility(View.GONE);
            } else {
                lastSynced.setVisibility(View.VISIBLE);
                String timeStamptest = getDisplayableTime(last_sync_timestamp);
                if (isSyncSuccess) {
                    lastSynced.setText(last_sync + " : " + timeStamptest);
                } else {
                    lastSynced.setText(last_sync_failed + " : " + timeStamptest);
                }
            }

            // uuid comes from the stored LoginUserInfo JSON; rank_token on later pages is built
            // from it.
            String loginInfo = loginPref.getString(loginUserId, null);
            if (loginInfo != null) {
                Gson gson = new Gson();
                LoginUserInfo loginUserInfo = gson.fromJson(loginInfo, LoginUserInfo.class);
                uuid = loginUserInfo.getUuid();
                rankToken = loginUserId + "_" + uuid;
            }
            // FollowersTask only reads stored rows; no network request is made until the user
            // refreshes.
            new FollowersTask(loginUserId).executeOnExecutor(threadPool);

        }
    }

    /**
     * Opens the tapped user's profile. The position indexes followersTables, so under a search it
     * names the filtered row. The intent is pinned to the Instagram app package; if that app is
     * absent, startActivity throws ActivityNotFoundException and the same profile opens as a plain
     * web URL.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String userName = followersTables.get(position).getUserName();
        Uri uri = Uri.parse("http://instagram.com/_u/" + userName);
        Intent profileIntent = new Intent(Intent.ACTION_VIEW, uri);
        profileIntent.setPackage("com.instagram.android");
        try {
            startActivity(profileIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + userName)));
        }

    }

    /**
     * Toggles whitelist membership of the pressed follower. The position is mapped to the visible
     * row; an off-screen row returns false, leaving the long press unconsumed. Otherwise the
     * avatar container plays expand_in, and when it ends the toggle runs on a new thread and the
     * button and ring are updated on the main thread.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final int wantedChild = position - (followersList.getFirstVisiblePosition() - followersList.getHeaderViewsCount());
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
        // Rows without this container get no animation and no toggle, but the press still returns
        // true.
        final View profileImageContainer = wantedView.findViewById(R.id.profileImageContainer);
        if (profileImageContainer != null) {
            final Animation myAnim = AnimationUtils.loadAnimation(FollowersActivity.this, R.anim.expand_in);
            profileImageContainer.startAnimation(myAnim);
            myAnim.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    final LikeButton favouriteBtn = wantedView.findViewById(R.id.favouriteBtn);
                    if (favouriteBtn != null) {
                        // The row's LikeButton is re-enabled, and the database toggle runs on a
                        // new thread so the main thread does not wait on the queries.
                        favouriteBtn.setEnabled(true);
                        // toggles the user's whitelist membership
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Membership is read and then changed in two separate database
                                // calls; the ring drawable, circle_background_fav or
                                // circle_background, follows the new state.
                                boolean isInFavList =
                                        MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().isUserInWhitelistGroup(loginUserId, follower.getUserId());
                                // Present: the entry is deleted and the plain ring shown. Absent:
                                // an entry copied from the pressed row is inserted and the fav
                                // ring shown.
                                if (isInFavList) {
                                    MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().removeUserFromWhitelistUserGroup(loginUserId, follower.getUserId());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            favouriteBtn.setLiked(false);
                                            profileImageContainer.setBackgroundResource(R.drawable.circle_background);
                                        }
                                    });
                                } else {
                                    // Built from the row pressed in followersTables, which is
                                    // the filtered list while a search is active.
                                    final WhiteListUserTable whiteListUserTable = new WhiteListUserTable();
                                    whiteListUserTable.setLoginUserId(follower.getLoginUserId());
                                    whiteListUserTable.setUserId(follower.getUserId());
                                    whiteListUserTable.setUserName(follower.getUserName());
                                    whiteListUserTable.setUserFullName(follower.getUserFullName());
                                    whiteListUserTable.setUserProfileUrl(follower.getUserProfileUrl());
                                    // The whitelist entry stores the current time as a Date built
                                    // by getDate.
                                    long time_stamp = System.currentTimeMillis();
                                    whiteListUserTable.setTimeStamp(getDate(time_stamp));
                                    MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().insertUserToWhiteListGroup(whiteListUserTable);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            favouriteBtn.setLiked(true);
                                            profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);

                                        }
                                    });
                                }

                                // Posted after the state update above from the same thread, so it
                                // runs after it; the click reaches the listener set in getView,
                                // which re-reads membership, sets the button's visibility and
                                // replays the like animation.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        favouriteBtn.performClick();
                                    }
                                });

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
     * Submitting does nothing beyond what typing already did; returning true marks the event
     * handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    /**
     * Every text change refilters at once; the call already arrives on the main thread, where
     * runOnUiThread runs the task immediately. Before the first adapter exists, typing is ignored.
     */
    @Override
    public boolean onQueryTextChange(final String newText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (instaFollowersAdapter != null) {
                    instaFollowersAdapter.filter(newText);
                }
            }
        });
        return true;
    }

    /**
     * Adapter over the activity's followersTables. copyList is a separate snapshot taken at
     * construction and serves as the source for filter; each load builds a new adapter, so the
     * snapshot matches the rows it was built from.
     */
    private class InstaFollowersAdapter extends BaseAdapter {

        /**
         * One holder field shared by all getView calls; each call sets it before use, and
         * finalHolder captures the current one for the listeners.
         */
        ViewHolder holder;
        private List<FollowersTable> copyList = new ArrayList<>();

        /**
         * The elements are copied into copyList, so clearing followersTables in filter leaves the
         * snapshot whole.
         */
        public InstaFollowersAdapter(List<FollowersTable> followersTables) {
            copyList.addAll(followersTables);
        }

        /**
         * Removes from the snapshot each follower whose id contains the given id as a substring,
         * so "12" would also remove "4123". It changes neither followersTables nor the view; the
         * rows drop out at the next filter call.
         */
        public void updateCopyList(String id) {
            for (Iterator<FollowersTable> iterator = copyList.iterator(); iterator.hasNext(); ) {
                FollowersTable follower = iterator.next();
                if (follower.getUserId().contains(id)) {
                    // Remove the current element from the iterator and the list.
                    iterator.remove();
                }
            }
        }

        /**
         * Rebuilds followersTables from the snapshot in its original order: empty text restores
         * all rows, otherwise only rows whose user name contains the text ignoring case, so "ANN"
         * keeps "joanne". Full names are not searched. The adapter is notified after either
         * branch.
         */
        public void filter(String searchText) {
            followersTables.clear();
            if (searchText.isEmpty()) {
                followersTables.addAll(copyList);
                notifyDataSetChanged();
            } else {
                for (int i = 0; i < copyList.size(); i++) {

                    if (copyList.get(i).getUserName().toLowerCase().contains(searchText.toLowerCase())) {
                        followersTables.add(copyList.get(i));
                    }
                }
                notifyDataSetChanged();
            }
        }


        /**
         * Count and items come from followersTables, so they follow each filter call; the row
         * position doubles as the item id.
         */
        @Override
        public int getCount() {
            return followersTables.size();
        }

        @Override
        public Object getItem(int position) {
            return followersTables.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a row: holder views are looked up once per inflated row and kept in its tag. Each
         * bind also attaches the favourite click handler and starts a thread that reads whitelist
         * membership and updates whichever on-screen row now shows this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.unfollowers_list_row, parent, false);
                holder.profileImage = convertView.findViewById(R.id.profileImage);
                holder.userName = convertView.findViewById(R.id.userName);
                holder.fullName = convertView.findViewById(R.id.fullName);
                holder.unfollow = convertView.findViewById(R.id.unfollow);
                // The unfollow button of the shared row layout is hidden on this screen.
                holder.unfollow.setVisibility(View.INVISIBLE);
                holder.imageview_animated_selector = convertView.findViewById(R.id.imageview_animated_selector);
                holder.profileImageContainer = convertView.findViewById(R.id.profileImageContainer);
                holder.favouriteBtn = convertView.findViewById(R.id.favouriteBtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A position past the current list size returns the recycled row unchanged, still
            // showing whatever it showed before.
            if (position >= followersTables.size()) {
                return convertView;
            }
            // Read here on the main thread: the threads below must not index followersTables, which
            // filter() clears and refills on the main thread meanwhile.
            final String userId = followersTables.get(position).getUserId();

            // Glide loads the avatar into the row; a failed load shows loginicon through error,
            // and a null URL shows it through fallback.
            Glide.with(FollowersActivity.this).load(followersTables.get(position).getUserProfileUrl()).error(R.drawable.loginicon).fallback(R.drawable.loginicon).into(holder.profileImage);

            holder.userName.setText("@" + followersTables.get(position).getUserName());

            // The full name line falls back to the user name when the full name is null or empty.
            String userFullName = followersTables.get(position).getUserFullName();
            if (userFullName == null) {
                holder.fullName.setText(followersTables.get(position).getUserName());
            } else {
                if (userFullName.isEmpty() || userFullName.length() == 0) {
                    holder.fullName.setText(followersTables.get(position).getUserName());
                } else {
                    holder.fullName.setText(followersTables.get(position).getUserFullName());
                }
            }

            // Tapping the selector only flips its activated state; no data changes.
            holder.imageview_animated_selector.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    v.setActivated(!v.isActivated());
                }
            });
            final ViewHolder finalHolder = holder;

            // Interpolators are built per bind and shared by the animators below;
            // OvershootInterpolator(4) runs past the end value before settling, giving the icon a
            // bounce.
            final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
            final AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
            final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
            // Tapping the heart does not change whitelist membership; it re-reads it on a new
            // thread, shows the button only for a whitelisted user and then replays the like
            // animation. In this class membership changes only through a long press.
            finalHolder.favouriteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View view) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isInFavList =
                                    MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().isUserInWhitelistGroup(loginUserId, userId);
                            System.out.println("isInFavList Followers : " + isInFavList);
                            if (isInFavList) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        view.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }
                            // replays the like animation on the button
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The icon, dots and circle are the LikeButton's own children,
                                    // found by id inside the clicked button.
                                    final ImageView icon = view.findViewById(R.id.icon);
                                    final DotsView dotsView = view.findViewById(R.id.dots);
                                    final CircleView circleView = view.findViewById(R.id.circle);
                                    // Everything is reset to the start state first, so each replay
                                    // begins from an empty circle and a zero-scale icon.
                                    icon.animate().cancel();
                                    icon.setScaleX(0);
                                    icon.setScaleY(0);
                                    circleView.setInnerCircleRadiusProgress(0);
                                    circleView.setOuterCircleRadiusProgress(0);
                                    dotsView.setCurrentProgress(0);
                                    // Timeline from the start: outer circle 0 to 250 ms, inner
                                    // circle 200 to 400 ms, icon scale 250 to 600 ms, dots 50 to
                                    // 950 ms; the whole set lasts 950 ms.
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
                                    // On cancel the effects are cleared and the icon is left at
                                    // full size, so an interrupted replay does not leave the icon
                                    // shrunk.
                                    animatorSet.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                            circleView.setInnerCircleRadiusProgress(0);
                                            circleView.setOuterCircleRadiusProgress(0);
                                            dotsView.setCurrentProgress(0);
                                            icon.setScaleX(1);
                                            icon.setScaleY(1);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {

                                        }
                                    });
                                    animatorSet.start();
                                }
                            });

                        }
                    }).start();
                }
            });


            // One membership read per bind, on its own thread. The result is applied to the row
            // found from position after the query, not to convertView, since by then the recycled
            // view may show another position; a row scrolled off screen is left as it is.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isInFavList =
                            MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().isUserInWhitelistGroup(loginUserId, userId);
                    System.out.println("isInFavList Followers : " + isInFavList);
                    if (isInFavList) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final int wantedChild = position - (followersList.getFirstVisiblePosition() - followersList.getHeaderViewsCount());
                                // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                                // So that means your view is child #2 in the ViewGroup:
                                if (wantedChild < 0 || wantedChild >= followersList.getChildCount()) {
                                    Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                    return;
                                }
                                View wantedView = followersList.getChildAt(wantedChild);
                                final LikeButton mLikeButton = wantedView.findViewById(R.id.favouriteBtn);
                                // A whitelisted user gets a visible, liked button and the fav
                                // ring; performClick then runs the click handler set above, which
                                // checks again and plays the animation.
                                mLikeButton.setVisibility(View.VISIBLE);
                                mLikeButton.setEnabled(true);
                                mLikeButton.setLiked(true);
                                mLikeButton.performClick();
                                wantedView.findViewById(R.id.profileImageContainer).setBackgroundResource(R.drawable.circle_background_fav);

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final int wantedChild = position - (followersList.getFirstVisiblePosition() - followersList.getHeaderViewsCount());
                                // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                                // So that means your view is child #2 in the ViewGroup:
                                if (wantedChild < 0 || wantedChild >= followersList.getChildCount()) {
                                    Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                    return;
                                }
                                View wantedView = followersList.getChildAt(wantedChild);
                                final LikeButton mLikeButton = wantedView.findViewById(R.id.favouriteBtn);
                                // A user not in the whitelist gets a hidden, unliked button and
                                // the plain ring.
                                mLikeButton.setVisibility(View.INVISIBLE);
                                mLikeButton.setEnabled(true);
                                mLikeButton.setLiked(false);
                                wantedView.findViewById(R.id.profileImageContainer).setBackgroundResource(R.drawable.circle_background);
                            }
                        });
                    }

                }
            }).start();

            return convertView;
        }

        /**
         * Row views cached in each row's tag so getView skips the lookups on recycled rows.
         */
        private class ViewHolder {
            CircleImageViewNew profileImage;
            TextView userName, fullName;
            Button unfollow;
            ImageView imageview_animated_selector;
            RelativeLayout profileImageContainer;
            LikeButton favouriteBtn;
        }
    }


    /**
     * Startup load. It reads stored rows only when the last sync is recorded as successful, and
     * posts the UI update from doInBackground with runOnUiThread instead of returning through
     * onPostExecute. Every branch enables refresh through UpdateMenu; search only when rows exist.
     */
    private class FollowersTask extends AsyncTask<Void, Void, Void> {

        /**
         * Copy of the id given at launch; inside this task it shadows the activity field.
         */
        String loginUserId;

        public FollowersTask(String loginUserId) {
            this.loginUserId = loginUserId;
            System.out.println("Login User Id : " + loginUserId);
        }

        /**
         * Runs on the main thread before doInBackground, showing the spinner, or the bar if the
         * sync flag is still set.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startShowingProgress();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // A false or missing flag, meaning never synced or the last sync did not finish, skips
            // the database even if rows from an earlier run are stored.
            if (lastSyncReport.getBoolean(loginUserId, false)) {
                // Assigned on the pool thread before the posted runnables read it on the main
                // thread.
                followersTables = MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().getAllFollowersNetwork(loginUserId);
                if (followersTables.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            noFollowingsLabel.setVisibility(View.INVISIBLE);
                            // The new adapter snapshots followersTables as its filter source.
                            instaFollowersAdapter = new InstaFollowersAdapter(followersTables);
                            followersList.setAdapter(instaFollowersAdapter);
                            String followersLocal = getResources().getString(R.string.followers_section);
                            toolbar.setTitle(followersLocal);
                            // The subtitle carries the row count, for example " (250)".
                            toolbar.setSubtitle(" (" + followersTables.size() + ")");
                            LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
                            ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                            // Search is shown only when there is at least one follower; refresh
                            // is shown in both cases.
                            new UpdateMenu(true, true).executeOnExecutor(threadPool);
                        }
                    });
                } else {
                    // Empty result: the label replaces the list and only refresh is offered.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            String followersLocal = getResources().getString(R.string.followers_section);
                            toolbar.setTitle(followersLocal);
                            toolbar.setSubtitle(" (" + followersTables.size() + ")");
                            noFollowingsLabel.setVisibility(View.VISIBLE);

                            LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
                            ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                            new UpdateMenu(false, true).executeOnExecutor(threadPool);
                        }
                    });
                }

            } else {
                // No successful sync recorded: the stored time, if any, is shown with the failed
                // prefix, and only refresh is offered.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        long last_sync_timestamp = lastSyncReport.getLong(loginUserId + "sync", 0);

                        if (last_sync_timestamp == 0) {
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String timeStamptest = getDisplayableTime(last_sync_timestamp);
                            lastSynced.setText(last_sync_failed + " : " + timeStamptest);
                        }

                        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
                        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                        new UpdateMenu(false, true).executeOnExecutor(threadPool);
                    }
                });

            }

            return null;
        }
    }

    /**
     * Applies search and refresh visibility once the options menu exists: doInBackground waits on
     * a pool thread until onCreateOptionsMenu has stored the menu, and onPostExecute then sets
     * both items on the main thread.
     */
    private class UpdateMenu extends AsyncTask<Void, Void, Void> {

        boolean enableSearch;
        boolean enableRefresh;

        /**
         * isSearchEnable sets the search item and isRefreshEnable the refresh item.
         */
        public UpdateMenu(boolean isSearchEnable, boolean isRefreshEnable) {
            this.enableSearch = isSearchEnable;
            this.enableRefresh = isRefreshEnable;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // waits until the options menu has been created
            while (unfollowersMenu == null) {

            }
            return null;
        }

        /**
         * Runs on the main thread after the wait, where menu items may be changed.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (unfollowersMenu != null) {
                MenuItem item = unfollowersMenu.findItem(R.id.refreshData);
                item.setVisible(enableRefresh);
                item = unfollowersMenu.findItem(R.id.searchBar);
                item.setVisible(enableSearch);
            }
        }

    }


    /**
     * Starts a sync. doInBackground reads the account totals and then deletes the account's stored
     * followings; onPostExecute on the main thread records the sync as unfinished, shows the bar
     * and requests the first followings page.
     */
    private class RefreshFollowers extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String url = BASE_URL + "users/" + loginUserId + "/info/";
            // Each request in this class builds its own client: 30-second limits on connect, read,
            // write and the whole call, HTTP/1.1 only, and a cookie jar that sends instaCookies on
            // every request and drops cookies from responses.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .callTimeout(30, TimeUnit.SECONDS)
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .retryOnConnectionFailure(true)
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            return instaCookies;
                        }
                    })
                    .build();
            // Headers are set by hand; the user agent and Accept-Language values come from
            // getLoginCookies.
            Request request = new Request.Builder().addHeader("User-Agent", userAgent)
                    .addHeader("Connection", "close")
                    .addHeader("Accept", "*/*")
                    .addHeader("Accept-Language", acceptLanguage)
                    .addHeader("X-IG-Capabilities", "3QI=")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .url(url)
                    .build();



            try {
                // execute() blocks this pool thread until the response or a timeout; a failure
                // lands in the IOException catch and the task goes on to the delete.
                Response response = client.newCall(request).execute();
                ResponseBody body = response.body();
                String responseString = body.string();

                JSONObject mainObject = new JSONObject(responseString);

                JSONObject user = mainObject.getJSONObject("user");
                // These totals only feed the progress percentage. If the request fails they keep
                // their previous values, which are 0 on a first refresh, and the percentage update
                // is then skipped; the page fetch still runs, so isFetchingInProgress stays set.
                follower_count = user.getInt("follower_count");
                following_count = user.getInt("following_count");

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The followings table is emptied whether or not the totals were read, so the paging
            // below refills it from scratch.
            MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().deleteAllNetworkFollowings(loginUserId);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Counters restart for the new sync.
            followingsCount = 0;
            followersCount = 0;
            // The sync is marked unfinished with the current time before any page loads; only the
            // last followers page sets the flag to true, so a sync cut short leaves FollowersTask
            // showing the failed label on the next launch.
            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
            long timeStamp = System.currentTimeMillis();
            lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
            noFollowingsLabel.setVisibility(View.INVISIBLE);
            // isFetchingInProgress is already set by the caller, so this shows the bar at 0.
            startShowingProgress();
            needToRefresh = true;
            // Called on the main thread; it only builds and enqueues the first request, and OkHttp
            // runs the callback on its own thread.
            parseUserFollowings(loginUserId, null);
        }
    }

    /**
     * Fetches one page of accounts the user follows and chains the rest. The first call has no
     * cursor; each later call carries the previous page's next_max_id as max_id, plus
     * ig_sig_key_version and rank_token. A page with big_list true posts the next call to the main
     * thread; the last page empties the followers table and starts parseUserFollowers.
     */
    private void parseUserFollowings(final String loginUserId, String maxId) {
        // Written at the start of every followings page, not only at the end of the phase.
        needToUpdateFollowersTablePref.edit().putBoolean(loginUserId, true).commit();
        String url;
        // First page: BASE_URL + "friendships/<id>/following/"; later pages add
        // "?max_id=<cursor>&ig_sig_key_version=4&rank_token=<id>_<uuid>".
        if (maxId == null) {
            url = BASE_URL + "friendships/" + loginUserId + "/following/";
        } else {
            url = BASE_URL + "friendships/" + loginUserId + "/following/?max_id=" + maxId + "&ig_sig_key_version=4&rank_token=" + rankToken;
        }

        // Connectivity is checked before every page, so losing the network between pages ends the
        // sync here.
        boolean isConnected = isNetworkConnected();
        if (!isConnected) {
            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
            long timeStamp = System.currentTimeMillis();
            lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Same teardown as a failed request: indicators hidden, retry view shown with
                    // the generic message, list and counter hidden, flag cleared, and the failed
                    // label with the time just stored.
                    stopShowingProgress();
                    retryContainer.setVisibility(View.VISIBLE);
                    String failedMsg = getResources().getString(R.string.retry_again_label);
                    errorType.setText(failedMsg);
                    followersList.setVisibility(View.INVISIBLE);
                    counterView.setVisibility(View.INVISIBLE);
                    InstaConstants.isFetchingInProgress = false;
                    lastSynced.setVisibility(View.VISIBLE);
                    long last_sync_timestamp = lastSyncReport.getLong(loginUserId + "sync", 0);
                    if (last_sync_timestamp == 0) {
                        lastSynced.setText(last_sync_failed + " !");
                    } else {
                        String timeStamptest = getDisplayableTime(last_sync_timestamp);
                        lastSynced.setText(last_sync_failed + " : " + timeStamptest);
                    }
                    System.out.println("Parsing Followings onError");
                }
            });
            return;
        }

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .callTimeout(30, TimeUnit.SECONDS)
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .retryOnConnectionFailure(true)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return instaCookies;
                    }
                })
                .build();
        Request request = new Request.Builder().addHeader("User-Agent", userAgent)
                .addHeader("Connection", "close")
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", acceptLanguage)
                .addHeader("X-IG-Capabilities", "3QI=")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .url(url)
                .build();


        // enqueue returns at once; onFailure and onResponse run on an OkHttp worker thread, so
        // database writes and preference commits happen there directly and views change only
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Do something when request failed
                call.cancel();

                // The failure is stored before the UI is posted, so the label reads the new time.
                lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                long timeStamp = System.currentTimeMillis();
                lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        stopShowingProgress();
                        retryContainer.setVisibility(View.VISIBLE);
                        // The exception message, such as a timeout text, is shown when present;
                        // otherwise the generic retry text.
                        if (e.getMessage() != null) {
                            errorType.setText(e.getMessage());
                        } else {
                            String failedMsg = getResources().getString(R.string.retry_again_label);
                            errorType.setText(failedMsg);
                        }

                        followersList.setVisibility(View.INVISIBLE);
                        counterView.setVisibility(View.INVISIBLE);
                        InstaConstants.isFetchingInProgress = false;
                        lastSynced.setVisibility(View.VISIBLE);
                        long last_sync_timestamp = lastSyncReport.getLong(loginUserId + "sync", 0);
                        if (last_sync_timestamp == 0) {
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String timeStamptest = getDisplayableTime(last_sync_timestamp);
                            lastSynced.setText(last_sync_failed + " : " + timeStamptest);
                        }
                    }
                });
                // The counter is reset on the callback thread after the UI update has been posted.
                followingsCount = 0;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status. The body is read and closed first, the failure stored, and two
                // runnables posted in order: the first shows the retry view, the second parses the
                // error body to pick a dialog.
                if (!response.isSuccessful()) {
                    final ResponseBody responseBody = response.body();
                    final String errorString = responseBody.string();
                    responseBody.close();
                    long timeStamp = System.currentTimeMillis();
                    lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
                    lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                    // Clears the flag after stopShowingProgress, so the bar is hidden, and leaves
                    // the list hidden as the refresh handler set it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            InstaConstants.isFetchingInProgress = false;
                            // The retry view replaces the hidden list, as after a failed read.
                            retryContainer.setVisibility(View.VISIBLE);
                            errorType.setText(getResources().getString(R.string.retry_again_label));
                            long last_sync_timestamp = lastSyncReport.getLong(loginUserId + "sync", 0);
                            if (last_sync_timestamp == 0) {
                                lastSynced.setText(last_sync_failed + " !");
                            } else {
                                String timeStamptest = getDisplayableTime(last_sync_timestamp);
                                lastSynced.setText(last_sync_failed + " : " + timeStamptest);
                            }
                        }
                    });
                    // Dialog choice: a "status" containing "fail" with "logout_reason" gives a
                    // logout dialog built from message, error_title and error_body; otherwise a
                    // "message" containing feedback_required follows the six-hour rule, and any
                    // other message is shown as it is. A body that is not JSON, or lacks a needed
                    // key, ends in the catch with no dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(errorString);
                                if (jsonObject.has("status")) {
                                    String status = jsonObject.getString("status");
                                    if (status.contains("fail")) {
                                        if (jsonObject.has("logout_reason")) {
                                            String title = jsonObject.getString("message");
                                            String content = jsonObject.getString("error_title") + " , " + jsonObject.getString("error_body");
                                            String logout = getResources().getString(R.string.logout);
                                            // cancelable(false) keeps back and outside taps from
                                            // dismissing it; its only button returns need_logout
                                            // true and finishes the screen.
                                            final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(FollowersActivity.this)
                                                    .title(title)
                                                    .content(content)
                                                    .positiveText(logout)
                                                    .cancelable(false)
                                                    .titleColorRes(R.color.primaryDark)
                                                    .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                    .dividerColorRes(R.color.primaryDark)
                                                    .backgroundColorRes(R.color.dialog_bg_color)
                                                    .positiveColorRes(R.color.primaryDark)
                                                    .buttonRippleColorRes(R.color.primaryDark)
                                                    .build();
                                            dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialogUnfollowAlert.cancel();
                                                    Intent returnIntent = new Intent();
                                                    returnIntent.putExtra("need_logout", true);
                                                    setResult(RESULT_OK, returnIntent);
                                                    finish();
                                                }
                                            });
                                            dialogUnfollowAlert.show();

                                        } else {
                                            if (jsonObject.has("message")) {
                                                // unescapeJava turns escape sequences in the
                                                // message, such as \n, into their characters before
                                                // matching and display.
                                                String error = StringEscapeUtils.unescapeJava(jsonObject.getString("message"));
                                                if (error.contains("feedback_required")) {
                                                    // Six-hour rule. No stored time: store now and show
                                                    // the server's feedback text. Stored time older than
                                                    // six hours: offer to log in again. Otherwise the
                                                    // feedback text again. Only the first case writes
                                                    // the time, so with a first dialog at T, a repeat at
                                                    // T+2h shows the feedback text and one at T+7h the
                                                    // login dialog.
                                                    long alert_time_stamp = feedBackPref.getLong(loginUserId + "_FEED_BACK_SHOW_TIME", 0L);
                                                    long currentTime = System.currentTimeMillis();
                                                    // 1000 × 60 × 60 × 6 = 21,600,000, computed in int
                                                    // and well within its range before widening to long.
                                                    long sixHoursInMillis = 1000 * 60 * 60 * 6;
                                                    long sixHourBeforeTime = currentTime - sixHoursInMillis;
                                                    // First feedback error for this account: the current
                                                    // time is stored before the dialog is built.
                                                    if (alert_time_stamp == 0) {
                                                        feedBackPref.edit().putLong(loginUserId + "_FEED_BACK_SHOW_TIME", currentTime).commit();
                                                        String title = jsonObject.getString("feedback_title");
                                                        String content = jsonObject.getString("feedback_message");
                                                        String ok_label = getResources().getString(R.string.ok);
                                                        final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(FollowersActivity.this)
                                                                .title(title)
                                                                .icon(getResources().getDrawable(R.drawable.ic_error))
                                                                .content(content)
                                                                .positiveText(ok_label)
                                                                .titleColorRes(R.color.primaryDark)
                                                                .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                                .dividerColorRes(R.color.primaryDark)
                                                                .backgroundColorRes(R.color.dialog_bg_color)
                                                                .positiveColorRes(R.color.primaryDark)
                                                                .buttonRippleColorRes(R.color.primaryDark)
                                                                .build();
                                                        dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialogUnfollowAlert.cancel();
                                                            }
                                                        });
                                                        dialogUnfollowAlert.show();
                                                    } else {
                                                        // More than six hours since the stored first time.
                                                        if (alert_time_stamp < sixHourBeforeTime) {
                                                            String title = getResources().getString(R.string.login_required);
                                                            String content = getResources().getString(R.string.login_required_msg);
                                                            String ok_label = getResources().getString(R.string.login_required_ok);
                                                            String cancel_label = getResources().getString(R.string.login_required_cancel);
                                                            final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(FollowersActivity.this)
                                                                    .title(title)
                                                                    .icon(getResources().getDrawable(R.drawable.ic_error))
                                                                    .content(content)
                                                                    .positiveText(ok_label)
                                                                    .negativeText(cancel_label)
                                                                    .titleColorRes(R.color.primaryDark)
                                                                    .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                                    .dividerColorRes(R.color.primaryDark)
                                                                    .backgroundColorRes(R.color.dialog_bg_color)
                                                                    .positiveColorRes(R.color.primaryDark)
                                                                    .negativeColor(Color.parseColor("#000000"))
                                                                    .buttonRippleColorRes(R.color.primaryDark)
                                                                    .build();
                                                            // Choosing login returns need_logout true to the
                                                            // caller and closes the screen; cancel only closes
                                                            // the dialog.
                                                            dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    dialogUnfollowAlert.cancel();
                                                                    Intent returnIntent = new Intent();
                                                                    returnIntent.putExtra("need_logout", true);
                                                                    setResult(RESULT_OK, returnIntent);
                                                                    finish();
                                                                }
                                                            });
                                                            dialogUnfollowAlert.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    dialogUnfollowAlert.cancel();
                                                                }
                                                            });
                                                            dialogUnfollowAlert.show();
                                                        } else {
                                                            // Within six hours of the first dialog the server's
                                                            // feedback text is shown again.
                                                            String title = jsonObject.getString("feedback_title");
                                                            String content = jsonObject.getString("feedback_message");
                                                            String ok_label = getResources().getString(R.string.ok);
                                                            final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(FollowersActivity.this)
                                                                    .title(title)
                                                                    .icon(getResources().getDrawable(R.drawable.ic_error))
                                                                    .content(content)
                                                                    .positiveText(ok_label)
                                                                    .titleColorRes(R.color.primaryDark)
                                                                    .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                                    .dividerColorRes(R.color.primaryDark)
                                                                    .backgroundColorRes(R.color.dialog_bg_color)
                                                                    .positiveColorRes(R.color.primaryDark)
                                                                    .buttonRippleColorRes(R.color.primaryDark)
                                                                    .build();
                                                            dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    dialogUnfollowAlert.cancel();
                                                                }
                                                            });
                                                            dialogUnfollowAlert.show();
                                                        }
                                                    }
                                                } else {
                                                    // Any other failure message is shown under the
                                                    // generic error title.
                                                    String title = getResources().getString(R.string.error);
                                                    String content = error;
                                                    String ok_label = getResources().getString(R.string.ok);
                                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(FollowersActivity.this)
                                                            .title(title)
                                                            .content(content)
                                                            .positiveText(ok_label)
                                                            .titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark)
                                                            .backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark)
                                                            .buttonRippleColorRes(R.color.primaryDark)
                                                            .build();
                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                }
                                            }
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                // A parse failure of the error body only prints a trace; the retry
                                // view from the first runnable stays.
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    ResponseBody responseBody = response.body();
                    try {
                        String responseString = responseBody.string();
                        JSONObject mainObject = new JSONObject(responseString);
                        // Each user is stored as it is read. getString returns a numeric pk as its
                        // text. A missing field raises a JSONException for the whole page, which
                        // ends the sync with the retry view, like a failed read.
                        JSONArray user_array = mainObject.getJSONArray("users");
                        for (int i = 0; i < user_array.length(); i++) {
                            // Index + 1, captured per iteration for the posted counter update.
                            final int count = i + 1;
                            JSONObject userObject = user_array.getJSONObject(i);
                            String userId = userObject.getString("pk");
                            String userName = userObject.getString("username");
                            String userFullName = userObject.getString("full_name");
                            String userProfilePic = userObject.getString("profile_pic_url");

                            FollowingsTable followingsTable = new FollowingsTable();
                            followingsTable.setUserId(userId);
                            followingsTable.setUserName(userName);
                            followingsTable.setUserFullName(userFullName);
                            followingsTable.setUserProfileUrl(userProfilePic);
                            followingsTable.setLoginUserId(loginUserId);
                            // One insert per user on the callback thread, so a sync cut off
                            // mid-page keeps the rows already written.
                            MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().insertAllFollowings(followingsTable);
                            // One UI post per user; the text is the previous pages' total plus
                            // this index.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    counterView.setVisibility(View.VISIBLE);
                                    int finalVal = followingsCount + count;
                                    counterView.setText("Fetching Followings : " + finalVal);
                                    System.out.println("Followings Count : " + finalVal);

                                }
                            });
                        }

                        // big_list says whether more pages exist; a missing key throws and ends in
                        // the catch below.
                        boolean hasNext = mainObject.getBoolean("big_list");

                        if (hasNext) {
                            // The cursor is taken as a string and passed back verbatim as max_id.
                            final String nextUrl = mainObject.getString("next_max_id");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The page size is added on the main thread before the next
                                    // request; 400 users of a following_count of 1000 sets the bar
                                    // to 40.
                                    followingsCount += user_array.length();

                                    if (following_count != 0) {
                                        double percentage = ((followingsCount * 1.0) / following_count) * 100;
                                        line_progress.setProgress((int) percentage);

                                    }

                                    // Recursion through the main thread: each page's callback
                                    // posts the next call, so at most one page request of this
                                    // chain is pending at a time.
                                    parseUserFollowings(loginUserId, nextUrl);
                                }
                            });

                        } else {
                            // The followers table is emptied only after all followings are stored;
                            // the followers phase then starts from its first page on the main
                            // thread.
                            MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().deleteAllNetworkFollowers(loginUserId);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    parseUserFollowers(loginUserId, null);
                                }
                            });
                        }
                    } catch (JSONException | IOException e) {

                        // A read error on the body, or a page without its expected fields, is
                        // handled like a failed request: the sync is marked failed and the retry
                        // view is shown.
                        e.printStackTrace();
                        lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                        long timeStamp = System.currentTimeMillis();
                        lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                stopShowingProgress();
                                retryContainer.setVisibility(View.VISIBLE);
                                if (e.getMessage() != null) {
                                    errorType.setText(e.getMessage());
                                } else {
                                    String failedMsg = getResources().getString(R.string.retry_again_label);
                                    errorType.setText(failedMsg);
                                }

                                followersList.setVisibility(View.INVISIBLE);
                                counterView.setVisibility(View.INVISIBLE);
                                InstaConstants.isFetchingInProgress = false;
                                lastSynced.setVisibility(View.VISIBLE);
                                long last_sync_timestamp = lastSyncReport.getLong(loginUserId + "sync", 0);
                                if (last_sync_timestamp == 0) {
                                    lastSynced.setText(last_sync_failed + " !");
                                } else {
                                    String timeStamptest = getDisplayableTime(last_sync_timestamp);
                                    lastSynced.setText(last_sync_failed + " : " + timeStamptest);
                                }
                            }
                        });
                        followingsCount = 0;
                    }
                    // Closed after either outcome of the success branch; the error branch closed
                    // its body right after reading it.
                    responseBody.close();
                }
            }
        });
    }

    /**
     * Same check as isNetworkConnectedNew with this activity as context: it reports that an active
     * network exists, not that it is connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null;
    }


    /**
     * Second phase of a sync, mirroring parseUserFollowings for followers: same paging, cursor and
     * error handling, storing FollowersTable rows. The last page records the sync as successful,
     * reloads the list from the database and rebuilds the adapter and menu.
     */
    private void parseUserFollowers(final String loginUserId, final String maxId) {

        String url;
        if (maxId == null) {
            url = BASE_URL + "friendships/" + loginUserId + "/followers/";
        } else {
            url = BASE_URL + "friendships/" + loginUserId + "/followers/?max_id=" + maxId + "&ig_sig_key_version=4&rank_token=" + rankToken;
        }

        // Offline before a page: the failure is stored, then the retry view is shown.
        boolean isConnected = isNetworkConnected();
        if (!isConnected) {
            long timeStamp = System.currentTimeMillis();
            lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    stopShowingProgress();
                    retryContainer.setVisibility(View.VISIBLE);
                    String failedMsg = getResources().getString(R.string.retry_again_label);
                    errorType.setText(failedMsg);
                    followersList.setVisibility(View.INVISIBLE);
                    counterView.setVisibility(View.INVISIBLE);
                    InstaConstants.isFetchingInProgress = false;
                    lastSynced.setVisibility(View.VISIBLE);
                    long last_sync_timestamp = lastSyncReport.getLong(loginUserId + "sync", 0);
                    if (last_sync_timestamp == 0) {
                        lastSynced.setText(last_sync_failed + " !");
                    } else {
                        String timeStamptest = getDisplayableTime(last_sync_timestamp);
                        lastSynced.setText(last_sync_failed + " : " + timeStamptest);
                    }
                    System.out.println("Parsing followers onError");
                }
            });
            return;
        }

        // Same client and header setup as the followings requests.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .callTimeout(30, TimeUnit.SECONDS)
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .retryOnConnectionFailure(true)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return instaCookies;
                    }
                })
                .build();
        Request request = new Request.Builder().addHeader("User-Agent", userAgent)
                .addHeader("Connection", "close")
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", acceptLanguage)
                .addHeader("X-IG-Capabilities", "3QI=")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .url(url)
                .build();

        // Callbacks run on an OkHttp thread, as for the followings pages, with views changed only
        // through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Do something when request failed
                call.cancel();
                // The failure is stored before the UI update is posted, so the label reads the new
                // time.
                lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                long timeStamp = System.currentTimeMillis();
                lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        stopShowingProgress();
                        retryContainer.setVisibility(View.VISIBLE);
                        if (e.getMessage() != null) {
                            errorType.setText(e.getMessage());
                        } else {
                            String failedMsg = getResources().getString(R.string.retry_again_label);
                            errorType.setText(failedMsg);
                        }
                        followersList.setVisibility(View.INVISIBLE);
                        counterView.setVisibility(View.INVISIBLE);
                        InstaConstants.isFetchingInProgress = false;
                        lastSynced.setVisibility(View.VISIBLE);
                        long last_sync_timestamp = lastSyncReport.getLong(loginUserId + "sync", 0);
                        if (last_sync_timestamp == 0) {
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String timeStamptest = getDisplayableTime(last_sync_timestamp);
                            lastSynced.setText(last_sync_failed + " : " + timeStamptest);
                        }
                        System.out.println("Parsing followers onError");
                    }
                });
                // Counter reset after a failed request so a retry counts from 0.
                followersCount = 0;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Same non-2xx handling as the followings phase: retry view first, then the dialog
                // picked from the error body.
                if (!response.isSuccessful()) {
                    final ResponseBody responseBody = response.body();
                    final String errorString = responseBody.string();
                    responseBody.close();
                    long timeStamp = System.currentTimeMillis();
                    lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
                    lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            stopShowingProgress();
                            InstaConstants.isFetchingInProgress = false;
                            // The retry view replaces the hidden list, as after a failed read.
                            retryContainer.setVisibility(View.VISIBLE);
                            errorType.setText(getResources().getString(R.string.retry_again_label));
                            long last_sync_timestamp = lastSyncReport.getLong(loginUserId + "sync", 0);
                            if (last_sync_timestamp == 0) {
                                lastSynced.setText(last_sync_failed + " !");
                            } else {
                                String timeStamptest = getDisplayableTime(last_sync_timestamp);
                                lastSynced.setText(last_sync_failed + " : " + timeStamptest);
                            }
                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(errorString);
                                if (jsonObject.has("status")) {
                                    String status = jsonObject.getString("status");
                                    if (status.contains("fail")) {
                                        if (jsonObject.has("logout_reason")) {
                                            String title = jsonObject.getString("message");
                                            String content = jsonObject.getString("error_title") + " , " + jsonObject.getString("error_body");
                                            String logout = getResources().getString(R.string.logout);
                                            final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(FollowersActivity.this)
                                                    .title(title)
                                                    .content(content)
                                                    .positiveText(logout)
                                                    .cancelable(false)
                                                    .titleColorRes(R.color.primaryDark)
                                                    .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                    .dividerColorRes(R.color.primaryDark)
                                                    .backgroundColorRes(R.color.dialog_bg_color)
                                                    .positiveColorRes(R.color.primaryDark)
                                                    .buttonRippleColorRes(R.color.primaryDark)
                                                    .build();
                                            dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialogUnfollowAlert.cancel();
                                                    Intent returnIntent = new Intent();
                                                    returnIntent.putExtra("need_logout", true);
                                                    setResult(RESULT_OK, returnIntent);
                                                    finish();
                                                }
                                            });
                                            dialogUnfollowAlert.show();

                                        } else {
                                            if (jsonObject.has("message")) {
                                                String error = StringEscapeUtils.unescapeJava(jsonObject.getString("message"));
                                                if (error.contains("feedback_required")) {
                                                    // The feedback time key is shared with the
                                                    // followings phase, so a dialog shown there counts
                                                    // here too.
                                                    long alert_time_stamp = feedBackPref.getLong(loginUserId + "_FEED_BACK_SHOW_TIME", 0L);
                                                    long currentTime = System.currentTimeMillis();
                                                    long sixHoursInMillis = 1000 * 60 * 60 * 6;
                                                    long sixHourBeforeTime = currentTime - sixHoursInMillis;
                                                    if (alert_time_stamp == 0) {
                                                        feedBackPref.edit().putLong(loginUserId + "_FEED_BACK_SHOW_TIME", currentTime).commit();
                                                        String title = jsonObject.getString("feedback_title");
                                                        String content = jsonObject.getString("feedback_message");
                                                        String ok_label = getResources().getString(R.string.ok);
                                                        final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(FollowersActivity.this)
                                                                .title(title)
                                                                .icon(getResources().getDrawable(R.drawable.ic_error))
                                                                .content(content)
                                                                .positiveText(ok_label)
                                                                .titleColorRes(R.color.primaryDark)
                                                                .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                                .dividerColorRes(R.color.primaryDark)
                                                                .backgroundColorRes(R.color.dialog_bg_color)
                                                                .positiveColorRes(R.color.primaryDark)
                                                                .buttonRippleColorRes(R.color.primaryDark)
                                                                .build();
                                                        dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialogUnfollowAlert.cancel();
                                                            }
                                                        });
                                                        dialogUnfollowAlert.show();
                                                    } else {
                                                        if (alert_time_stamp < sixHourBeforeTime) {
                                                            String title = getResources().getString(R.string.login_required);
                                                            String content = getResources().getString(R.string.login_required_msg);
                                                            String ok_label = getResources().getString(R.string.login_required_ok);
                                                            String cancel_label = getResources().getString(R.string.login_required_cancel);
                                                            final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(FollowersActivity.this)
                                                                    .title(title)
                                                                    .icon(getResources().getDrawable(R.drawable.ic_error))
                                                                    .content(content)
                                                                    .positiveText(ok_label)
                                                                    .negativeText(cancel_label)
                                                                    .titleColorRes(R.color.primaryDark)
                                                                    .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                                    .dividerColorRes(R.color.primaryDark)
                                                                    .backgroundColorRes(R.color.dialog_bg_color)
                                                                    .positiveColorRes(R.color.primaryDark)
                                                                    .negativeColor(Color.parseColor("#000000"))
                                                                    .buttonRippleColorRes(R.color.primaryDark)
                                                                    .build();
                                                            dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    dialogUnfollowAlert.cancel();
                                                                    Intent returnIntent = new Intent();
                                                                    returnIntent.putExtra("need_logout", true);
                                                                    setResult(RESULT_OK, returnIntent);
                                                                    finish();
                                                                }
                                                            });
                                                            dialogUnfollowAlert.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    dialogUnfollowAlert.cancel();
                                                                }
                                                            });
                                                            dialogUnfollowAlert.show();
                                                        } else {
                                                            String title = jsonObject.getString("feedback_title");
                                                            String content = jsonObject.getString("feedback_message");
                                                            String ok_label = getResources().getString(R.string.ok);
                                                            final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(FollowersActivity.this)
                                                                    .title(title)
                                                                    .icon(getResources().getDrawable(R.drawable.ic_error))
                                                                    .content(content)
                                                                    .positiveText(ok_label)
                                                                    .titleColorRes(R.color.primaryDark)
                                                                    .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                                    .dividerColorRes(R.color.primaryDark)
                                                                    .backgroundColorRes(R.color.dialog_bg_color)
                                                                    .positiveColorRes(R.color.primaryDark)
                                                                    .buttonRippleColorRes(R.color.primaryDark)
                                                                    .build();
                                                            dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    dialogUnfollowAlert.cancel();
                                                                }
                                                            });
                                                            dialogUnfollowAlert.show();
                                                        }
                                                    }
                                                } else {
                                                    // Any other failure message is shown under the
                                                    // generic error title.
                                                    String title = getResources().getString(R.string.error);
                                                    String content = error;
                                                    String ok_label = getResources().getString(R.string.ok);
                                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(FollowersActivity.this)
                                                            .title(title)
                                                            .content(content)
                                                            .positiveText(ok_label)
                                                            .titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark)
                                                            .backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark)
                                                            .buttonRippleColorRes(R.color.primaryDark)
                                                            .build();
                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                }
                                            }
                                        }

                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    ResponseBody responseBody = response.body();
                    try {
                        String responseString = responseBody.string();
                        JSONObject mainObject = new JSONObject(responseString);
                        // Users are stored as they are read, as in the followings phase; a missing
                        // field fails the whole page.
                        JSONArray user_array = mainObject.getJSONArray("users");
                        for (int i = 0; i < user_array.length(); i++) {
                            final int count = i + 1;
                            JSONObject userObject = user_array.getJSONObject(i);
                            String userId = userObject.getString("pk");
                            String userName = userObject.getString("username");
                            String userFullName = userObject.getString("full_name");
                            String userProfilePic = userObject.getString("profile_pic_url");

                            FollowersTable followersTable = new FollowersTable();
                            followersTable.setUserId(userId);
                            followersTable.setUserName(userName);
                            followersTable.setUserFullName(userFullName);
                            followersTable.setUserProfileUrl(userProfilePic);
                            followersTable.setLoginUserId(loginUserId);
                            // One insert per user on the callback thread.
                            MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().insertAllFollowers(followersTable);
                            // The counter shows the previous pages' total plus this index.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println("Followers count i : " + count);
                                    counterView.setVisibility(View.VISIBLE);
                                    int finalVal = followersCount + count;
                                    counterView.setText("Fetching Followers : " + finalVal);
                                    System.out.println("Followers Count : " + finalVal);

                                }
                            });
                        }

                        // big_list decides whether another page follows; a missing key ends in the
                        // catch.
                        boolean hasNext = mainObject.getBoolean("big_list");
                        if (hasNext) {
                            final String nextUrl = mainObject.getString("next_max_id");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Page size added on the main thread; 300 of a follower_count
                                    // of 1200 sets the bar to 25.
                                    followersCount += user_array.length();
                                    if (follower_count != 0) {
                                        double percentage = ((followersCount * 1.0) / follower_count) * 100;
                                        line_progress.setProgress((int) percentage);

                                    }
                                    // The next page is requested from the main thread, keeping a
                                    // single pending request.
                                    parseUserFollowers(loginUserId, nextUrl);
                                }
                            });

                        } else {
                            // The only place this class stores true for the account's sync flag,
                            // together with the completion time, before the list is reloaded.
                            lastSyncReport.edit().putBoolean(loginUserId, true).commit();
                            long timeStamp = System.currentTimeMillis();
                            lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
                            // Reloaded from the database rather than built from the responses, so
                            // the list holds every follower row stored for this user. It replaces
                            // followersTables on the main thread, where the old adapter reads it.
                            final List<FollowersTable> syncedFollowers = MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().getAllFollowersNetwork(loginUserId);
                            // Non-empty: list shown with a new adapter and search enabled. Empty:
                            // label shown and only refresh enabled.
                            if (syncedFollowers.size() > 0) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        followersTables = syncedFollowers;
                                        stopShowingProgress();
                                        InstaConstants.isFetchingInProgress = false;
                                        noFollowingsLabel.setVisibility(View.INVISIBLE);
                                        // The list is made visible again after the refresh handler
                                        // hid it.
                                        followersList.setVisibility(View.VISIBLE);
                                        counterView.setVisibility(View.INVISIBLE);

                                        String followersLabel = getResources().getString(R.string.followers_section);
                                        toolbar.setTitle(followersLabel);
                                        toolbar.setSubtitle(" (" + followersTables.size() + ")");

                                        // Rebuilt so copyList, the filter source, matches the new
                                        // rows.
                                        instaFollowersAdapter = new InstaFollowersAdapter(followersTables);
                                        followersList.setAdapter(instaFollowersAdapter);
                                        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
                                        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                                        new UpdateMenu(true, true).executeOnExecutor(threadPool);
                                    }
                                });

                            } else {
                                // Empty result: the list stays hidden and the label shows instead.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        followersTables = syncedFollowers;
                                        stopShowingProgress();
                                        InstaConstants.isFetchingInProgress = false;
                                        counterView.setVisibility(View.INVISIBLE);
                                        String followersLabel = getResources().getString(R.string.followers_section);
                                        toolbar.setTitle(followersLabel);
                                        toolbar.setSubtitle(" (" + followersTables.size() + ")");
                                        noFollowingsLabel.setVisibility(View.VISIBLE);
                                        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
                                        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, queue);
                                        new UpdateMenu(false, true).executeOnExecutor(threadPool);
                                    }
                                });
                            }
                            // Posted after either branch, so the label update runs after the list
                            // update.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Uses the completion time stored above, so the text gives the
                                    // time since the sync finished.
                                    String timeStamptest = getDisplayableTime(timeStamp);
                                    lastSynced.setVisibility(View.VISIBLE);
                                    lastSynced.setText(last_sync + " : " + timeStamptest);
                                }
                            });
                        }
                    } catch (JSONException | IOException e) {
                        // handle failure: a page without its expected fields ends the sync too
                        e.printStackTrace();
                        lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                        long timeStamp = System.currentTimeMillis();
                        lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                stopShowingProgress();
                                retryContainer.setVisibility(View.VISIBLE);
                                if (e.getMessage() != null) {
                                    errorType.setText(e.getMessage());
                                } else {
                                    String failedMsg = getResources().getString(R.string.retry_again_label);
                                    errorType.setText(failedMsg);
                                }
                                followersList.setVisibility(View.INVISIBLE);
                                counterView.setVisibility(View.INVISIBLE);
                                InstaConstants.isFetchingInProgress = false;
                                lastSynced.setVisibility(View.VISIBLE);
                                long last_sync_timestamp = lastSyncReport.getLong(loginUserId + "sync", 0);
                                if (last_sync_timestamp == 0) {
                                    lastSynced.setText(last_sync_failed + " !");
                                } else {
                                    String timeStamptest = getDisplayableTime(last_sync_timestamp);
                                    lastSynced.setText(last_sync_failed + " : " + timeStamptest);
                                }
                                System.out.println("Parsing followers onError");
                            }
                        });
                        // Counter reset after a failed page so a retry counts from 0.
                        followersCount = 0;
                    }
                    // The body is closed after both the success and the catch path.
                    responseBody.close();
                }
            }
        });
    }

    /**
     * Converts milliseconds to a Date through a Calendar in the default time zone; the printed
     * text shows the local form.
     */
    private Date getDate(long time_stamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time_stamp);
        Date date = calendar.getTime();
        System.out.println("date : " + date.toString());
        return date;
    }

    /**
     * Turns a past time in milliseconds into relative English text by elapsed seconds, returning
     * null for a time equal to or after now. Buckets use whole-number division: 3,000 s gives "an
     * hour ago", 7,200 s "2 hours ago", 864,000 s "10 days ago", 7,776,000 s (90 days) "2 months
     * ago".
     */
    private static String getDisplayableTime(long timeStamp) {
        long today = System.currentTimeMillis();
        if (today > timeStamp) {
            long timeStampSeconds = (today - timeStamp) / 1000;
            long minutes = timeStampSeconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;
            long months = days / 31;
            long years = days / 365;

            if (timeStampSeconds < 0) {
                return "not yet";
            }
            // Under a minute: "one second ago" for exactly 1, else "n seconds ago".
            if (timeStampSeconds < 60) {
                return (timeStampSeconds == 1) ? "one second ago" : timeStampSeconds + " seconds ago";
            }
            // 60 to 119 seconds.
            if (timeStampSeconds < 120) {
                return "a minute ago";
            }
            // Two minutes up to 45 minutes in whole minutes; 600 s gives "10 minutes ago".
            if (timeStampSeconds < 2700) {
                return minutes + " minutes ago";
            }
            // 45 minutes up to 90 minutes.
            if (timeStampSeconds < 5400) {
                return "an hour ago";
            }
            // 90 minutes up to a day in whole hours; 10,000 s gives "2 hours ago".
            if (timeStampSeconds < 86400) {
                return hours + " hours ago";
            }
            // One to two days.
            if (timeStampSeconds < 172800) {
                return "yesterday";
            }
            // Two days up to 30 days in whole days.
            if (timeStampSeconds < 2592000) {
                return days + " days ago";
            }
            // 30 days up to 360 days; months count 31 days each, so 40 days gives "one month ago".
            if (timeStampSeconds < 31104000) {
                return months <= 1 ? "one month ago" : months + " months ago";
            }

            // From 360 days on, years count 365 days, so 400 days gives "one year ago" and 800
            // days "2 years ago".
            return years <= 1 ? "one year ago" : years + " years ago";
        }
        return null;
    }

    /**
     * Back follows the home-button rule: a backup or any sync or unfollow flag blocks leaving with
     * a toast; otherwise the screen returns need_logout false and need_refresh.
     */
    @Override
    public void onBackPressed() {
        if (InstaConstants.backupFollowersInProgress) {
            Toast mToast = Toast.makeText(FollowersActivity.this, getResources().getString(R.string.backup_followers), Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            mToast.show();
        } else if (InstaConstants.isFetchingInProgress || InstaConstants.isUnfollowTop || InstaConstants.isSingleUnfollow || InstaConstants.isUnfollowBottom) {
            Toast mToast = Toast.makeText(FollowersActivity.this, getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            mToast.show();
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("need_logout", false);
            returnIntent.putExtra("need_refresh", needToRefresh);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

}
