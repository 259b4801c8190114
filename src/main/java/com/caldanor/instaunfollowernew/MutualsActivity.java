/*
 * Shows the accounts the logged-in user both follows and is followed by, and lets the user
 * unfollow one, favourite one, filter by user name, or resync. At start getLoginCookies loads
 * saved cookies and login details, and MutualsTask reads the mutual list from the local database
 * if the last sync succeeded. A resync runs RefreshMutualList, then parseUserFollowings and
 * parseUserFollowers walk their pages one request at a time, each callback storing rows and
 * posting the next request to the main thread; the last followers page rebuilds list and adapter.
 * Static InstaConstants flags keep syncs, unfollows and leaving from overlapping.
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
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.ConfigurationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldanor.database.FollowersTable;
import com.caldanor.database.FollowingsTable;
import com.caldanor.database.HistoryTable;
import com.caldanor.database.MyAppDatabaseClient;
import com.caldanor.database.WhiteListUserTable;
import com.caldanor.databasedataprovider.Mutual;
import com.caldanor.dataprovider.LoginUserInfo;
import com.caldanor.instaloginparameters.UserUnfollowParameters;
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
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MutualsActivity extends AppCompatActivity implements Animation.AnimationListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, View.OnClickListener {
    /**
     * Set to true once a resync starts or an unfollow succeeds, and passed back as the
     * "need_refresh" extra when the screen closes through home or back, so the caller can tell
     * that the stored lists changed while this screen was open.
     */
    boolean needToRefresh = false;
    int corePoolSize = 0;    // no core threads: a pool's thread ends keepAliveTime s after its task
    /**
     * Also used as the capacity of each work queue. With no core threads, a task given to a fresh
     * executor is queued and a worker is started for it because none exists yet, so each task
     * below runs at once on its own pool.
     */
    int maximumPoolSize = 80;
    /**
     * Seconds, since every executor in this class is built with TimeUnit.SECONDS.
     */
    int keepAliveTime = 10;
    /**
     * Built once in getLoginCookies by InstaConstants.generateUserAgent and sent as the User-Agent
     * header on each request this class makes.
     */
    String userAgent;
    /**
     * loginUserId and the stored uuid joined by "_", appended to each page request after the first
     * one of a walk.
     */
    String rankToken;
    /**
     * Read from the stored login details in getLoginCookies; it goes into the unfollow parameters
     * and into rankToken.
     */
    String uuid;
    /**
     * The JVM system property "instagram.api.url" overrides the default. Each API URL here is this
     * value plus a path such as "friendships/destroy/123/", so a replacement value has to end with
     * "/".
     */
    private String BASE_URL = System.getProperty("instagram.api.url", "https://i.instagram.com/api/v1/");
    /**
     * Parsed from the user's saved cookie JSON. Each client's cookie jar hands this list to every
     * request and drops the cookies that responses set, so the list is not changed by network
     * traffic.
     */
    List<Cookie> instaCookies;
    IGListView mutualList;
    MutualsAdapter mutualsAdapter;
    /**
     * The rows the adapter shows. A sync or MutualsTask replaces the whole list; a search clears
     * and refills it in place from the adapter's copyList; a successful unfollow removes the
     * entry. It stays null until a list has been read from the database.
     */
    List<Mutual> mutualsData;
    /**
     * Shown when a list has been read and holds no mutuals.
     */
    TextView noMutualLabel;
    RelativeLayout clearFavView;
    SharedPreferences cookiesPref;
    /**
     * Holds "NEED_TO_CLEAR"; once the hint's close view is tapped it is true and initViews hides
     * the hint on each later start.
     */
    SharedPreferences clearFavViewPref;
    String loginUserId;
    /**
     * Rows stored from the finished pages of the current sync, kept apart from the per-page index
     * so the counter text and the progress add up across pages; both counters are reset when a
     * sync starts or fails.
     */
    int followingsCount = 0;
    int followersCount = 0;
    /**
     * Account totals read by RefreshMutualList and used only as progress divisors; a value of 0
     * skips the progress update instead of dividing by zero.
     */
    int follower_count;
    int following_count;
    TextView counterView;
    /**
     * Slides an unfollowed row out; its end notifies the adapter, which is when the row actually
     * leaves the list on screen, and clears InstaConstants.isSingleUnfollow.
     */
    Animation deleteAnimation;
    Context onAttachedContext;
    /**
     * The frame animation set as loader's background in the layout, run together with animRotate
     * while the database list loads.
     */
    AnimationDrawable animationDrawable;
    ImageView loader;
    /**
     * Shown in place of the list after a failed sync; a tap on it or on retry starts a new sync.
     */
    private LinearLayout retryContainer;
    private TextView errorType;
    private Button retry;
    /**
     * Percent progress of a sync, updated after each page that has a next page.
     */
    CircleProgressBar line_progress;
    /**
     * Localised prefixes for the last-sync label, loaded in getLoginCookies; they are null until
     * then.
     */
    String last_sync;
    String last_sync_failed;
    /**
     * File "LASY_SYNC": key loginUserId holds whether the last sync finished, key loginUserId +
     * "sync" holds its time in milliseconds. RefreshMutualList writes false when a sync starts,
     * and only the last followers page writes true.
     */
    SharedPreferences lastSyncReport;
    private TextView lastSynced;
    boolean isSingleUnfollow = false;
    SharedPreferences loginPref;
    Toolbar toolbar;
    SharedPreferences currentUser;
    /**
     * Rotation applied to loader; the activity is its listener so the frame animation starts at
     * the same moment.
     */
    Animation animRotate;
    /**
     * Accept-Language value built from the default locale in getLoginCookies and sent with each
     * request.
     */
    String acceptLanguage;
    LinearLayout favViewContainer;
    /**
     * Registered with LocalBroadcastManager for NetworkChangeReceiver.CONNECTION_INTERNET while
     * the activity is resumed. A loss of connection during a sync marks the sync failed and
     * switches to the retry view; when no sync runs the broadcast changes nothing.
     */
    private final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("intent Action : "+intent.getAction());
            // Only a null check on the active network, so a broadcast while any network is active
            // is ignored.
            if (!isNetworkConnectedNew(context)) {
                System.out.println("isFetchingInProgress : "+InstaConstants.isFetchingInProgress);
                if (InstaConstants.isFetchingInProgress) {
                    // Records failure with the current time so that, if the activity restarts,
                    // MutualsTask finds false and shows the failed label instead of a partial
                    // list.
                    if (lastSyncReport != null) {
                        lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                        long curTime = System.currentTimeMillis();
                        lastSyncReport.edit().putLong(loginUserId + "sync", curTime).commit();
                    }

                    if (mutualList != null){
                        mutualList.setVisibility(View.INVISIBLE);
                    }

                    if (counterView != null){
                        counterView.setVisibility(View.INVISIBLE);
                    }

                    if (retryContainer != null) {
                        retryContainer.setVisibility(View.VISIBLE);
                        System.out.println("Retry Container was not null....");
                    }else{
                        System.out.println("Retry Container was null....");
                    }

                    // The time was just written above, so the label shows the failure time
                    // relative to now.
                    if (lastSynced != null) {
                        lastSynced.setVisibility(View.VISIBLE);
                        long lastSyncTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                        if (lastSyncTime == 0){
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String displayableTime = getDisplayableTime(lastSyncTime);
                            lastSynced.setText(last_sync_failed + " : " + displayableTime);
                        }
                    }
                    // The counters go back to 0 so the next sync counts from its first page.
                    followingsCount = 0;
                    followersCount = 0;
                    // Must run before the flag is cleared: stopShowingProgress hides line_progress
                    // only while isFetchingInProgress is true, and both of its branches stop the
                    // loader.
                    stopShowingProgress();
                    InstaConstants.isFetchingInProgress = false;
                }
            }
        }

    };
    FrameLayout adsContainor;
    AdView adView;
    /**
     * Written on the main thread in onCreateOptionsMenu and polled by UpdateMenu on a pool thread;
     * volatile makes that write visible to the polling loop so it can end.
     */
    volatile Menu unfollowersMenu;

    /**
     * The menu can be created before any list is read, so the search and refresh items start
     * hidden when mutualsData is null or empty, and UpdateMenu sets them once the menu exists. The
     * history and delete-all items of this menu resource are not shown on this screen.
     * setIconified(false) opens the search field as soon as the search item is visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        unfollowersMenu = menu;
        getMenuInflater().inflate(R.menu.unfollowers_search_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.searchBar);
        if (mutualsData != null && mutualsData.size() > 0) {
            searchItem.setVisible(true);
        } else {
            searchItem.setVisible(false);
        }

        MenuItem refreshItem = menu.findItem(R.id.refreshData);
        if (mutualsData != null && mutualsData.size() > 0) {
            refreshItem.setVisible(true);
        } else {
            refreshItem.setVisible(false);
        }

        MenuItem historyItem = menu.findItem(R.id.historyData);
        historyItem.setVisible(false);

        MenuItem deleteAllItem = menu.findItem(R.id.deleteAll);
        deleteAllItem.setVisible(false);

        SearchView searchView = (SearchView) searchItem.getActionView();
        String value = getResources().getString(R.string.search_mutual);
        searchView.setQueryHint(value);
        searchView.setOnQueryTextListener(MutualsActivity.this);
        searchView.setIconified(false);
        return true;
    }

    /**
     * Search needs no action here since filtering runs from the query listener; refresh starts a
     * sync; home closes the screen only when nothing is in progress.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.searchBar) {
            return true;
        } else if (id == R.id.refreshData) {
            boolean networkConnected = isNetworkConnected();
            if (!networkConnected) {
                String connected = getResources().getString(R.string.check_internet_connection);
                Toast toast = Toast.makeText(this, connected, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                // The flag is set on the main thread before the task starts, so a second tap
                // during the same sync gets the wait toast instead of starting a second page walk.
                if (!InstaConstants.isFetchingInProgress) {
                    InstaConstants.isFetchingInProgress = true;
                    retryContainer.setVisibility(View.INVISIBLE);
                    mutualList.setVisibility(View.INVISIBLE);
                    // A new executor per sync; with corePoolSize 0 its worker ends keepAliveTime
                    // seconds after the task finishes.
                    LinkedBlockingQueue<Runnable> threadQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, threadQueue);
                    new RefreshMutualList().executeOnExecutor(threadPoolExecutor);
                } else {
                    String string = getResources().getString(R.string.plz_wait);
                    Toast toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        } else if (id == android.R.id.home) {
            // Closing is refused while a backup or any of the four flagged operations runs,
            // because their callbacks post work to this activity's views; otherwise the result
            // carries need_logout false and whether the data changed.
            if (InstaConstants.backupFollowersInProgress) {
                String backupInProgress = getResources().getString(R.string.backup_followers);
                Toast toast = Toast.makeText(MutualsActivity.this, backupInProgress, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else if (!InstaConstants.isFetchingInProgress && !InstaConstants.isUnfollowTop && !InstaConstants.isSingleUnfollow && !InstaConstants.isUnfollowBottom) {
                Intent intent = new Intent();
                intent.putExtra("need_logout", false);
                intent.putExtra("need_refresh", needToRefresh);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                String plz_wait = getResources().getString(R.string.please_wait);
                Toast toast = Toast.makeText(MutualsActivity.this, plz_wait, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The retry button and the retry container both start the same sync as the refresh menu item,
     * with the same connection check and the same in-progress guard; any other view id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry:
                boolean isConnected = isNetworkConnected();
                System.out.println("isConnected : "+isConnected);
                if (isConnected) {
                    if (!InstaConstants.isFetchingInProgress) {
                        InstaConstants.isFetchingInProgress = true;
                        retryContainer.setVisibility(View.INVISIBLE);
                        mutualList.setVisibility(View.INVISIBLE);
                        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
                        new RefreshMutualList().executeOnExecutor(threadPoolExecutor);
                    } else {
                        String string = getResources().getString(R.string.plz_wait);
                        Toast toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                } else {
                    String connected = getResources().getString(R.string.check_internet_connection);
                    Toast toast = Toast.makeText(this, connected, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;

            case R.id.retryContainer:
                boolean isConnected1 = isNetworkConnected();
                System.out.println("isConnected : "+isConnected1);
                if (isConnected1) {
                    if (!InstaConstants.isFetchingInProgress) {
                        InstaConstants.isFetchingInProgress = true;
                        retryContainer.setVisibility(View.INVISIBLE);
                        mutualList.setVisibility(View.INVISIBLE);
                        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
                        new RefreshMutualList().executeOnExecutor(threadPoolExecutor);
                    } else {
                        String string = getResources().getString(R.string.plz_wait);
                        Toast toast = Toast.makeText(this, string, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                } else {
                    String connected = getResources().getString(R.string.check_internet_connection);
                    Toast toast = Toast.makeText(this, connected, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Registered in onResume and removed in onStop, so network broadcasts are handled only while
     * the screen is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(networkChangeReceiver, new IntentFilter(NetworkChangeReceiver.CONNECTION_INTERNET));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkChangeReceiver);
    }

    /**
     * onStop has normally removed the receiver already; LocalBroadcastManager then finds no entry
     * for it and returns without error.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkChangeReceiver);
    }

    /**
     * Treats any active network as connected; it does not test whether the network can reach the
     * server.
     */
    private boolean isNetworkConnectedNew(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    private boolean isNetworkConnected() { return isNetworkConnectedNew(this); }

    /**
     * The order matters: getLoginCookies reads lastSyncReport and sets views that initViews finds,
     * and its MutualsTask calls startShowingProgress, which uses those views; the toolbar must be
     * the action bar before the options menu is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mutuals);

        // The initialization result isn't needed; setupAd requests the banner either way.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        initViews();
        setupToolbar();
        getLoginCookies();
    }

    private void initViews() {
        // Loaded first because getLoginCookies and the network receiver both read it.
        lastSyncReport = getSharedPreferences("LASY_SYNC", MODE_PRIVATE);
        lastSynced = findViewById(R.id.lastSynced);
        counterView = findViewById(R.id.counterView);
        mutualList = findViewById(R.id.mutualList);
        mutualList.setOnItemClickListener(MutualsActivity.this);
        mutualList.setOnItemLongClickListener(MutualsActivity.this);
        noMutualLabel = findViewById(R.id.noMutualLabel);
        noMutualLabel.setVisibility(View.INVISIBLE);
        retryContainer = findViewById(R.id.retryContainer);
        retryContainer.setOnClickListener(this);
        retryContainer.setVisibility(View.INVISIBLE);
        errorType = findViewById(R.id.errorType);
        retry = findViewById(R.id.retry);
        retry.setOnClickListener(this);
        clearFavViewPref = getSharedPreferences("CLEAR_FAV_VIEW", MODE_PRIVATE);
        // Defaults to false, so the hint shows until the user closes it once; the close listener
        // is attached only when the hint is shown.
        boolean clearView = clearFavViewPref.getBoolean("NEED_TO_CLEAR", false);
        favViewContainer = findViewById(R.id.favViewContainer);
        if (clearView) {
            favViewContainer.setVisibility(View.GONE);
        } else {
            clearFavView = findViewById(R.id.clearFavView);
            clearFavView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearFavViewPref.edit().putBoolean("NEED_TO_CLEAR", true).commit();
                    favViewContainer.setVisibility(View.GONE);
                }
            });
        }
        loader = findViewById(R.id.loader);
        animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        // The layout must give loader an AnimationDrawable background, or this cast throws and the
        // screen fails to start.
        animationDrawable = (AnimationDrawable) loader.getBackground();
        animRotate.setAnimationListener(this);
        line_progress = findViewById(R.id.line_progress);
        line_progress.setVisibility(View.INVISIBLE);
        // The listener below runs once per unfollow animation: notifying the adapter redraws the
        // list without the removed row, and clearing the flag lets the next unfollow start.
        deleteAnimation = AnimationUtils.loadAnimation(MutualsActivity.this, R.anim.anim_slide_out_right);
        deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mutualsAdapter != null) {
                    System.out.println("NotifyDataSetChanged...");
                    mutualsAdapter.notifyDataSetChanged();
                }
                InstaConstants.isSingleUnfollow = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        setupAd();
    }

    /**
     * The flag defaults to false, so ads are shown unless a purchase has been stored; with it set
     * the container is removed from the layout.
     */
    private void setupAd() {
        adsContainor = findViewById(R.id.adsContainor);

        SharedPreferences in_app_purchased = getSharedPreferences("INAPP_PURCHAGED", MODE_PRIVATE);
        boolean alreadyPurchased = in_app_purchased.getBoolean("is_puechased", false);

        if (!alreadyPurchased) {
            showAdaptiveAds();
        } else {
            adsContainor.setVisibility(View.GONE);
        }
    }

    /**
     * The view is added to the container before loadBanner sets its size and sends the request,
     * since the size is read from the screen at that point.
     */
    private void showAdaptiveAds() {
        adView = new AdView(this);
        String bannerAdKey = getString(R.string.ads_banner_id);
        adView.setAdUnitId(bannerAdKey);
        adsContainor.addView(adView);
        loadBanner();
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Converts the screen width from pixels to dp, which the adaptive size call expects; for
        // example 1080 pixels at density 2.75 gives 392.7, and the cast drops the fraction to 392.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The subtitle stays empty until a list is read and its size written there; the up arrow sends
     * android.R.id.home to onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        String mutualTitle = getResources().getString(R.string.mutual_label);
        toolbar.setTitle(mutualTitle);
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Loads the request settings and the per-user preference files, then starts MutualsTask; when
     * no cookie is saved for the current user nothing is loaded and no progress is shown.
     */
    private void getLoginCookies() {
        String language = Locale.getDefault().getLanguage();
        // For the locale en_US this gives "en-US,en;q=0.8,en-US;q=0.5,en;q=0.3".
        acceptLanguage = language + "-" + Locale.getDefault().getCountry() + "," + language + ";q=0.8,en-US;q=0.5,en;q=0.3";
        userAgent = InstaConstants.generateUserAgent(MutualsActivity.this);
        cookiesPref = getSharedPreferences("LOGIN_COOKIES", MODE_PRIVATE);
        currentUser = getSharedPreferences("CURRENT_USER_INFO", MODE_PRIVATE);
        loginPref = getSharedPreferences("LOGIN_USER_INFO", MODE_PRIVATE);
        needToUpdateFollowersTablePref = getSharedPreferences("NEED_UPDATE_FOLLOWERS_BACKUP", MODE_PRIVATE);
        // The id of the account in use; the preference keys and table queries in this class are
        // scoped by it.
        loginUserId = currentUser.getString("CURRENT_USER", null);
        followUnfollowCountPref = getSharedPreferences("FOLLOW_UNFOLLOW_COUNT", MODE_PRIVATE);
        feedBackPref = getSharedPreferences("FEED_BACK_PREF", MODE_PRIVATE);
        String currentLoginCookie = cookiesPref.getString(loginUserId, null);
        if (currentLoginCookie != null) {
            // The saved JSON holds an array of OkHttp Cookie objects; they are copied into a
            // mutable list that the request cookie jars return.
            Cookie[] cookies = new Gson().fromJson(currentLoginCookie, Cookie[].class);
            instaCookies = new ArrayList<>();
            Collections.addAll(instaCookies, cookies);

            LinkedBlockingQueue<Runnable> threadQueue = new LinkedBlockingQueue<>(maximumPoolSize);
            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, threadQueue);
            last_sync = getResources().getString(R.string.last_sync);
            last_sync_failed = getResources().getString(R.string.last_sync_failed);
            // A stored time of 0 means no sync has been recorded, and the label is hidden;
            // otherwise it shows the last result and how long ago it was.
            long lastSyncTime = lastSyncReport.getLong(loginUserId + "sync", 0);
            boolean syncReport = lastSyncReport.getBoolean(loginUserId, false);
            if (lastSyncTime == 0) {
                lastSynced.setVisibility(View.GONE);
            } else {
                lastSynced.setVisibility(View.VISIBLE);
                String displayableTime = getDisplayableTime(lastSyncTime);
                if (syncReport){
                    lastSynced.setText(last_sync + " : " + displayableTime);
                }else{
                    lastSynced.setText(last_sync_failed + " : " + displayableTime);
                }
            }

            // uuid and rankToken are set only when login details are stored; without them
            // unFollowUser sends nothing and clears its flag.
            String loginDetails = loginPref.getString(loginUserId, null);
            if (loginDetails != null) {
                LoginUserInfo loginUserInfo = new Gson().fromJson(loginDetails, LoginUserInfo.class);
                uuid = loginUserInfo.getUuid();
                rankToken = loginUserId + "_" + uuid;
            }
            // Runs the database read on a fresh pool; its onPreExecute shows the loader first, on
            // the main thread.
            new MutualsActivity.MutualsTask(loginUserId).executeOnExecutor(threadPoolExecutor);
        }
    }

    /**
     * Called when animRotate starts on loader, so the background frames and the rotation begin
     * together.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    /**
     * During a sync it shows line_progress reset to 0; otherwise, as for the database read at
     * start, it shows the rotating loader. The counter view is shown either way.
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
     * Both branches stop and hide the loader; only the in-sync branch also hides line_progress,
     * which is why the sync paths call this before clearing isFetchingInProgress.
     */
    private void stopShowingProgress() {
        counterView.setVisibility(View.INVISIBLE);
        if (InstaConstants.isFetchingInProgress){
            line_progress.setVisibility(View.INVISIBLE);
            animationDrawable.stop();
            animRotate.cancel();
            animRotate.reset();
            loader.clearAnimation();
            loader.setVisibility(View.INVISIBLE);
        }else {
            animationDrawable.stop();
            animRotate.cancel();
            animRotate.reset();
            loader.clearAnimation();
            loader.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unfollows one account. On success it records the account in history and removes it from the
     * followings table, which takes it out of the mutual set. isSingleUnfollow is cleared on every
     * failure path here, and after a success by deleteAnimation when the row has slid out (at once
     * when the row is off screen).
     */
    private void unFollowUser(final Mutual mutuals, final int position) {
        // The CSRF token comes from the stored login details; without them nothing is sent and the
        // flag is cleared at the end of the method.
        String login_info = loginPref.getString(loginUserId, null);
        String csrfToken;
        if (login_info != null) {
            csrfToken = new Gson().fromJson(login_info, LoginUserInfo.class).getCsrfToken();
            String loginUserId = MutualsActivity.this.loginUserId;
            String userId = mutuals.userId;
            // The parameters are serialised to JSON with Gson; that same JSON is both what is
            // signed and what follows the dot in signed_body.
            String jsonString = getJsonString(new UserUnfollowParameters(uuid, loginUserId, userId, csrfToken, "wifi-none"));
            String signature;
            try {
                // hmacSha256 returns the digest as lowercase hex, which has no "%" or "+", so
                // decode leaves it as it is. If hashing fails it returns null, decode then throws,
                // and the catch below clears the flag without sending anything.
                signature = hmacSha256(InstaConstants.SECRET_KEY, jsonString);
                String decodedSignature = URLDecoder.decode(signature);
                String signed_body = decodedSignature + "." + jsonString;

                // Sent as a form with two fields: the key version and the string "signature.json".
                RequestBody requestBody = new FormBody.Builder()
                        .add("ig_sig_key_version", "4")
                        .add("signed_body", signed_body)
                        .build();
                String followersUrl = BASE_URL + "friendships/destroy/" + userId + "/";

                // A new client per request, with 30 second limits on connect, read, write and the
                // whole call, HTTP/1.1 only, and the saved cookies attached to each request.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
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
                Request request = new Request.Builder()
                        .addHeader("User-Agent", userAgent)
                        .addHeader("Connection", "close")
                        .addHeader("Accept", "*/*")
                        .addHeader("Accept-Language", acceptLanguage)
                        .addHeader("X-IG-Capabilities", "3QI=")
                        .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .url(followersUrl)
                        .post(requestBody)
                        .build();

                // enqueue returns at once; both callbacks run on OkHttp's background thread, so
                // all view work below goes through runOnUiThread.
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // The flag is cleared on the callback thread right away, so another
                        // unfollow may start while the error dialog is still open.
                        call.cancel();
                        InstaConstants.isSingleUnfollow = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Maps the adapter position to a child of the list: for position
                                // 12 with row 10 first on screen and no headers, the child index
                                // is 2. A row scrolled off screen has no child, and only a warning
                                // is logged.
                                int firstVisibleItem = mutualList.getFirstVisiblePosition();
                                int headerViewCount = mutualList.getHeaderViewsCount();
                                int wantedChild = position - (firstVisibleItem - headerViewCount);
                                if (wantedChild >= 0 && wantedChild < mutualList.getChildCount()) {
                                    View view = mutualList.getChildAt(wantedChild);
                                    Button button = view.findViewById(R.id.unfollow);
                                    String value = getResources().getString(R.string.unfollow_btn_label);
                                    button.setText(value);
                                } else {
                                    Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                }
                                String title = getResources().getString(R.string.error);
                                String errorToSet;
                                // An IOException may carry no message, so the generic retry text
                                // is shown in that case.
                                if (e.getMessage() != null) {
                                    errorToSet = e.getMessage();
                                } else {
                                    errorToSet = getResources().getString(R.string.retry_again_label);
                                }
                                String positiveText = getResources().getString(R.string.ok);
                                MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(MutualsActivity.this)
                                        .title(title)
                                        .content(errorToSet)
                                        .positiveText(positiveText)
                                        .titleColorRes(R.color.primaryDark)
                                        .contentColor(getResources().getColor(R.color.dialog_content_color))
                                        .dividerColorRes(R.color.primaryDark)
                                        .backgroundColorRes(R.color.dialog_bg_color)
                                        .positiveColorRes(R.color.primaryDark)
                                        .cancelable(true)
                                        .buttonRippleColorRes(R.color.primaryDark)
                                        .build();

                                dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogUnfollowAlert.cancel();
                                    }
                                });

                                dialogUnfollowAlert.show();
                            }
                        });
                        // Rewrites the stored count with its unchanged value.
                        followUnfollowCountPref.edit().putInt("FUF_COUNT", InstaConstants.followUnfollowCount).commit();
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // string() below reads the whole body once; the text is kept in a local so
                        // the main-thread parse can use it after the body is closed.
                        final ResponseBody responseBody = response.body();
                        try {
                            String result = responseBody.string();
                            if (response.isSuccessful()) {
                                // Only a successful response raises the follow and unfollow
                                // counter, and the new value is stored at once.
                                InstaConstants.followUnfollowCount = InstaConstants.followUnfollowCount + 1;
                                followUnfollowCountPref.edit().putInt("FUF_COUNT", InstaConstants.followUnfollowCount).commit();
                                // The history row and the followings delete run on this callback
                                // thread; the history time comes from getDate.
                                HistoryTable historyTable = new HistoryTable();
                                historyTable.setLoginUserId(mutuals.loginUserId);
                                historyTable.setUserId(mutuals.userId);
                                historyTable.setUserName(mutuals.userName);
                                historyTable.setUserFullName(mutuals.userFullName);
                                historyTable.setUserProfileUrl(mutuals.userProfileUrl);
                                long milliSeconds = System.currentTimeMillis();
                                historyTable.setTimeStamp(getDate(milliSeconds));
                                MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().insertUserInHistoryTable(historyTable);

                                MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().deleteUserFromFollowingsTable(mutuals.loginUserId, mutuals.userId);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Every entry with this user id is removed from the shown
                                        // list, and updateCopyList removes it from the unfiltered
                                        // copy too, so clearing the search doesn't bring the row
                                        // back.
                                        Iterator<Mutual> iterator = mutualsData.iterator();
                                        while (iterator.hasNext()) {
                                            Mutual next = iterator.next();
                                            if (next.userId.equals(mutuals.userId)) {
                                                iterator.remove();
                                            }
                                        }

                                        if (mutualsAdapter != null) {
                                            mutualsAdapter.updateCopyList(mutuals.userId);
                                        }

                                        // Same position mapping as in onFailure, applied to the
                                        // position the row had when the button was tapped.
                                        int firstVisibleItem = mutualList.getFirstVisiblePosition();
                                        int headerViewCount = mutualList.getHeaderViewsCount();
                                        int wantedChild = position - (firstVisibleItem - headerViewCount);
                                        if (wantedChild >= 0 && wantedChild < mutualList.getChildCount()) {
                                            // The adapter is notified only when this animation
                                            // ends. A row that is off screen gets no animation, so
                                            // the branch below does what its end does.
                                            mutualList.getChildAt(wantedChild).startAnimation(deleteAnimation);
                                        } else {
                                            Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                            if (mutualsAdapter != null) {
                                                mutualsAdapter.notifyDataSetChanged();
                                            }
                                            InstaConstants.isSingleUnfollow = false;
                                        }

                                        // The subtitle counts the rows now in mutualsData, so
                                        // while a search is active it counts the filtered rows.
                                        String mutual_label = getResources().getString(R.string.mutual_label);
                                        toolbar.setTitle(mutual_label);
                                        toolbar.setSubtitle(" (" + mutualsData.size() + ")");
                                    }
                                });

                                // Written on the callback thread and read when the screen closes.
                                needToRefresh = true;
                                responseBody.close();
                            } else {
                                // Count unchanged; the flag is cleared before the body is parsed
                                // on the main thread.
                                followUnfollowCountPref.edit().putInt("FUF_COUNT", InstaConstants.followUnfollowCount).commit();
                                InstaConstants.isSingleUnfollow = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // A body that is not JSON, or a branch missing one of
                                            // the keys it reads, ends in the catch below, which
                                            // only logs and clears the flag.
                                            JSONObject jsonObject = new JSONObject(result);
                                            // A logout reason needs message, error_title and
                                            // error_body. The dialog can't be dismissed by tapping
                                            // outside; its button sends need_logout true to the
                                            // caller and closes the screen.
                                            if (jsonObject.has("logout_reason")) {
                                                String title = jsonObject.getString("message");
                                                String logout_reason = jsonObject.getString("error_title") + " , " + jsonObject.getString("error_body");
                                                String positiveText = getResources().getString(R.string.logout);
                                                MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(MutualsActivity.this)
                                                        .title(title)
                                                        .content(logout_reason)
                                                        .positiveText(positiveText)
                                                        .cancelable(false)
                                                        .titleColorRes(R.color.primaryDark)
                                                        .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                        .dividerColorRes(R.color.primaryDark)
                                                        .backgroundColorRes(R.color.dialog_bg_color)
                                                        .positiveColorRes(R.color.primaryDark)
                                                        .buttonRippleColorRes(R.color.primaryDark)
                                                        .build();

                                                dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialogUnfollowAlert.cancel();
                                                        Intent intent = new Intent();
                                                        intent.putExtra("need_logout", true);
                                                        setResult(RESULT_OK, intent);
                                                        finish();
                                                    }
                                                });

                                                dialogUnfollowAlert.show();
                                            } else if (jsonObject.has("message")) {
                                                String message = jsonObject.getString("message");
                                                // unescapeJava turns escape sequences in the
                                                // message, such as \n, into the characters they
                                                // stand for before the text is searched and shown.
                                                String unescapeJava = StringEscapeUtils.unescapeJava(message);
                                                // This branch reads feedback_title and
                                                // feedback_message, and its button opens a help page
                                                // in a web view instead of only closing the dialog.
                                                if (unescapeJava.contains("feedback_required")) {

                                                    String feedback_title = jsonObject.getString("feedback_title");
                                                    String feedback_message = jsonObject.getString("feedback_message");
                                                    String positiveText = getResources().getString(R.string.how_to_fix);
                                                    MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(MutualsActivity.this)
                                                            .title(feedback_title)
                                                            .icon(getResources().getDrawable(R.drawable.ic_error))
                                                            .content(feedback_message)
                                                            .positiveText(positiveText)
                                                            .titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark)
                                                            .backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark)
                                                            .buttonRippleColorRes(R.color.primaryDark)
                                                            .build();

                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogUnfollowAlert.cancel();
                                                            View helpWebLayout = getLayoutInflater().inflate(R.layout.help_webview, null);
                                                            WebView helpWebView = helpWebLayout.findViewById(R.id.helpWebView);
                                                            String helpBaseUrl = "https://help.example/faq/";
                                                            String currentLanguage = getCurrentLanguage();
                                                            System.out.println("currentLanguage : "+currentLanguage);
                                                            String helpLink = "";
                                                            // The page is picked by the UI language code: "pt"
                                                            // maps to the br page, "in" is the code Java reports
                                                            // for Indonesian, and any language not listed falls
                                                            // back to the English page.
                                                            switch (currentLanguage) {
                                                                case "en":
                                                                    helpLink = helpBaseUrl + "en.html";
                                                                    break;

                                                                case "in":
                                                                    helpLink = helpBaseUrl + "in.html";
                                                                    break;

                                                                case "pt":
                                                                    helpLink = helpBaseUrl + "br.html";
                                                                    break;

                                                                case "es":
                                                                    helpLink = helpBaseUrl + "es.html";
                                                                    break;

                                                                case "ms":
                                                                    helpLink = helpBaseUrl + "ms.html";
                                                                    break;

                                                                case "it":
                                                                    helpLink = helpBaseUrl + "it.html";
                                                                    break;

                                                                case "el":
                                                                    helpLink = helpBaseUrl + "el.html";
                                                                    break;

                                                                case "fa":
                                                                    helpLink = helpBaseUrl + "fa.html";
                                                                    break;

                                                                default:
                                                                    helpLink = helpBaseUrl + "en.html";
                                                                    break;
                                                            }
                                                            helpWebView.loadUrl(helpLink);
                                                            MaterialDialog.Builder builder = new MaterialDialog.Builder(MutualsActivity.this);
                                                            builder.customView(helpWebLayout, true)
                                                                    .positiveText(R.string.ok)
                                                                    .show();
                                                        }
                                                    });

                                                    dialogUnfollowAlert.show();
                                                } else {
                                                    String error = getResources().getString(R.string.error);
                                                    String positiveText = getResources().getString(R.string.ok);
                                                    MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(MutualsActivity.this)
                                                            .title(error)
                                                            .content(unescapeJava)
                                                            .positiveText(positiveText)
                                                            .titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark)
                                                            .backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark)
                                                            .buttonRippleColorRes(R.color.primaryDark)
                                                            .build();

                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogUnfollowAlert.cancel();
                                                            int firstVisibleItem = mutualList.getFirstVisiblePosition();
                                                            int headerViewCount = mutualList.getHeaderViewsCount();
                                                            int wantedChild = position - (firstVisibleItem - headerViewCount);
                                                            if (wantedChild >= 0 && wantedChild < mutualList.getChildCount()) {
                                                                View rowView = mutualList.getChildAt(wantedChild);
                                                                Button button = rowView.findViewById(R.id.unfollow);
                                                                String value = getResources().getString(R.string.unfollow_btn_label);
                                                                button.setText(value);
                                                            } else {
                                                                Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                                            }

                                                            InstaConstants.isSingleUnfollow = false;
                                                        }
                                                    });

                                                    dialogUnfollowAlert.show();
                                                }
                                            } else {
                                                int firstVisibleItem = mutualList.getFirstVisiblePosition();
                                                int headerViewCount = mutualList.getHeaderViewsCount();
                                                int wantedChild = position - (firstVisibleItem - headerViewCount);
                                                if (wantedChild >= 0 && wantedChild < mutualList.getChildCount()) {
                                                    View rowView = mutualList.getChildAt(wantedChild);
                                                    Button button = rowView.findViewById(R.id.unfollow);
                                                    String unfollow_btn_label = getResources().getString(R.string.unfollow_btn_label);
                                                    button.setText(unfollow_btn_label);
                                                } else {
                                                    Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                                }

                                                InstaConstants.isSingleUnfollow = false;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            InstaConstants.isSingleUnfollow = false;
                                        }
                                    }
                                });

                                responseBody.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            call.cancel();
                            InstaConstants.isSingleUnfollow = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int firstVisibleItem = mutualList.getFirstVisiblePosition();
                                    int headerViewCount = mutualList.getHeaderViewsCount();
                                    int wantedChild = position - (firstVisibleItem - headerViewCount);
                                    if (wantedChild >= 0 && wantedChild < mutualList.getChildCount()) {
                                        View view = mutualList.getChildAt(wantedChild);
                                        Button button = view.findViewById(R.id.unfollow);
                                        String value = getResources().getString(R.string.unfollow_btn_label);
                                        button.setText(value);
                                    } else {
                                        Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                    }
                                    String title = getResources().getString(R.string.error);
                                    String errorToSet;
                                    if (e.getMessage() != null) {
                                        errorToSet = e.getMessage();
                                    } else {
                                        errorToSet = getResources().getString(R.string.retry_again_label);
                                    }
                                    String positiveText = getResources().getString(R.string.ok);
                                    MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(MutualsActivity.this)
                                            .title(title)
                                            .content(errorToSet)
                                            .positiveText(positiveText)
                                            .titleColorRes(R.color.primaryDark)
                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                            .dividerColorRes(R.color.primaryDark)
                                            .backgroundColorRes(R.color.dialog_bg_color)
                                            .positiveColorRes(R.color.primaryDark)
                                            .cancelable(true)
                                            .buttonRippleColorRes(R.color.primaryDark)
                                            .build();

                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialogUnfollowAlert.cancel();
                                        }
                                    });

                                    dialogUnfollowAlert.show();
                                }
                            });
                            followUnfollowCountPref.edit().putInt("FUF_COUNT", InstaConstants.followUnfollowCount).commit();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                InstaConstants.isSingleUnfollow = false;
            }
        } else {
            InstaConstants.isSingleUnfollow = false;
        }
    }


    /**
     * Returning true stops the SearchView from acting on submit; the list already follows each
     * change of the text.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {

        return true;
    }

    /**
     * Runs filter for each change of the text; before the first adapter exists there is nothing to
     * filter and the text is ignored.
     */
    @Override
    public boolean onQueryTextChange(final String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mutualsAdapter != null){
                    mutualsAdapter.filter(s);
                }
            }
        });
        return true;
    }

    /**
     * Fetches one page of the accounts the user follows and stores them; a page with more to come
     * calls this again on the main thread with the next cursor, and the last page hands over to
     * parseUserFollowers. Each failure path marks the sync failed, shows the retry view and clears
     * isFetchingInProgress.
     */
    private void parseUserFollowings(final String loginUserId, String nextMaxId) {
        // Marks, for this user, that the followings table changed; it is written again for each
        // page of the walk.
        needToUpdateFollowersTablePref.edit().putBoolean(loginUserId,true).commit();
        // The first page has no query string; later pages add max_id with the cursor from the
        // previous page, the key version and rankToken.
        String followingsUrl = nextMaxId == null ? BASE_URL + "friendships/" + loginUserId + "/following/" : BASE_URL + "friendships/" + loginUserId + "/following/?max_id=" + nextMaxId + "&ig_sig_key_version=4&rank_token=" + rankToken;

        // Checked before each page, so a connection lost mid-walk stops at the next page with the
        // retry view.
        boolean connected = isNetworkConnected();
        if (!connected) {
            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
            long curTime = System.currentTimeMillis();
            lastSyncReport.edit().putLong(loginUserId + "sync", curTime).commit();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopShowingProgress();
                    retryContainer.setVisibility(View.VISIBLE);
                    String retry_again_label = getResources().getString(R.string.retry_again_label);
                    errorType.setText(retry_again_label);
                    mutualList.setVisibility(View.INVISIBLE);
                    counterView.setVisibility(View.INVISIBLE);
                    InstaConstants.isFetchingInProgress = false;

                    lastSynced.setVisibility(View.VISIBLE);
                    long lastSyncTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                    if (lastSyncTime == 0){
                        lastSynced.setText(last_sync_failed + " !");
                    } else {
                        String displayableTime = getDisplayableTime(lastSyncTime);
                        lastSynced.setText(last_sync_failed + " : " + displayableTime);
                    }
                    System.out.println("Parsing Followings onError");
                }
            });

        } else {
            // Same client settings as unFollowUser; the request below is a GET with the same
            // headers.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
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
            Request request = new Request.Builder()
                    .addHeader("User-Agent", userAgent)
                    .addHeader("Connection", "close")
                    .addHeader("Accept", "*/*")
                    .addHeader("Accept-Language", acceptLanguage)
                    .addHeader("X-IG-Capabilities", "3QI=")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .url(followingsUrl)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // Rows from earlier pages stay in the table; the next sync deletes them before
                    // its first page.
                    call.cancel();
                    lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                    long curTime = System.currentTimeMillis();
                    lastSyncReport.edit().putLong(loginUserId + "sync", curTime).commit();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            retryContainer.setVisibility(View.VISIBLE);
                            if (e.getMessage() != null) {
                                errorType.setText(e.getMessage());
                            } else {
                                String retry_again_label = getResources().getString(R.string.retry_again_label);
                                errorType.setText(retry_again_label);
                            }
                            mutualList.setVisibility(View.INVISIBLE);
                            counterView.setVisibility(View.INVISIBLE);
                            InstaConstants.isFetchingInProgress = false;

                            lastSynced.setVisibility(View.VISIBLE);
                            long lastSyncTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                            if (lastSyncTime == 0){
                                lastSynced.setText(last_sync_failed + " !");
                            } else {
                                String displayableTime = getDisplayableTime(lastSyncTime);
                                lastSynced.setText(last_sync_failed + " : " + displayableTime);
                            }
                        }
                    });
                    // Reset after the UI runnable is posted; that runnable doesn't read this
                    // counter.
                    followingsCount = 0;
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        try {
                            String result = body.string();
                            // A page is a JSON object with a "users" array. Each entry needs pk,
                            // username, full_name and profile_pic_url, or the page stops at a
                            // JSONException, which ends the sync with the retry view.
                            JSONObject jsonObject = new JSONObject(result);
                            final JSONArray users = jsonObject.getJSONArray("users");
                            for (int i = 0; i < users.length(); i++) {
                                JSONObject object = users.getJSONObject(i);
                                // getString turns a numeric pk into its text, so the id is stored
                                // as a string whatever its JSON type.
                                String user_id = object.getString("pk");
                                String user_name = object.getString("username");
                                String full_name = object.getString("full_name");
                                String profile_pic_url = object.getString("profile_pic_url");
                                FollowingsTable followingsTable = new FollowingsTable();
                                followingsTable.setUserId(user_id);
                                followingsTable.setUserName(user_name);
                                followingsTable.setUserFullName(full_name);
                                followingsTable.setUserProfileUrl(profile_pic_url);
                                followingsTable.setLoginUserId(loginUserId);
                                MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().insertAllFollowings(followingsTable);
                                // count is i + 1 captured for each row, so with 200 rows from
                                // earlier pages and i = 49 the counter reads 250. A page of n rows
                                // posts n runnables.
                                int count = i + 1;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        counterView.setVisibility(View.VISIBLE);
                                        int currentFollowingUsers = followingsCount + count;
                                        counterView.setText("Fetching Followings : " + currentFollowingUsers);
                                        System.out.println("Followings Count : " + currentFollowingUsers);
                                    }
                                });
                            }

                            // getBoolean throws when big_list is absent, which ends the sync in
                            // the catch below.
                            boolean is_big_list = jsonObject.getBoolean("big_list");
                            if (is_big_list) {
                                final String next_max_id = jsonObject.getString("next_max_id");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The finished page is added before the next request; for
                                        // example 200 rows of a total of 800 gives 25 percent.
                                        // Multiplying by 1.0 makes the division a double, so the
                                        // percent isn't truncated to 0.
                                        followingsCount += users.length();
                                        if (following_count != 0){
                                            double progress = ((followingsCount * 1.0) / following_count) * 100;
                                            line_progress.setProgress((int) progress);
                                        }
                                        // Called on the main thread; it only builds and enqueues
                                        // the next request, whose callback again runs in the
                                        // background.
                                        parseUserFollowings(loginUserId, next_max_id);
                                    }
                                });
                            } else {
                                // The old followers rows for this user are deleted on this
                                // callback thread before the first followers page is stored.
                                MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().deleteAllNetworkFollowers(loginUserId);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        parseUserFollowers(loginUserId, null);
                                    }
                                });
                            }
                        } catch (JSONException | IOException e) {
                            // handle failure: a page without its expected fields ends the sync too
                            e.printStackTrace();
                            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                            long curTime = System.currentTimeMillis();
                            lastSyncReport.edit().putLong(loginUserId + "sync", curTime).commit();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopShowingProgress();
                                    retryContainer.setVisibility(View.VISIBLE);
                                    if (e.getMessage() != null) {
                                        errorType.setText(e.getMessage());
                                    } else {
                                        String retry_again_label = getResources().getString(R.string.retry_again_label);
                                        errorType.setText(retry_again_label);
                                    }
                                    mutualList.setVisibility(View.INVISIBLE);
                                    counterView.setVisibility(View.INVISIBLE);
                                    InstaConstants.isFetchingInProgress = false;

                                    lastSynced.setVisibility(View.VISIBLE);
                                    long lastSyncTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                                    if (lastSyncTime == 0){
                                        lastSynced.setText(last_sync_failed + " !");
                                    } else {
                                        String displayableTime = getDisplayableTime(lastSyncTime);
                                        lastSynced.setText(last_sync_failed + " : " + displayableTime);
                                    }
                                }
                            });
                            followingsCount = 0;
                        }
                        // Closed after both the success and the catch paths, since the catch
                        // doesn't rethrow.
                        body.close();
                    } else {
                        ResponseBody body = response.body();
                        String result = body.string();
                        body.close();
                        long curTime = System.currentTimeMillis();
                        lastSyncReport.edit().putLong(loginUserId + "sync", curTime).commit();
                        lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                        // Posted before the dialog runnable, so the retry view is already in place
                        // even when the body turns out not to be JSON.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopShowingProgress();
                                InstaConstants.isFetchingInProgress = false;
                                // The retry view replaces the hidden list, as after a failed read.
                                retryContainer.setVisibility(View.VISIBLE);
                                errorType.setText(getResources().getString(R.string.retry_again_label));

                                long lastSyncTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                                if (lastSyncTime == 0) {
                                    lastSynced.setText(last_sync_failed + " !");
                                } else {
                                    String displayableTime = getDisplayableTime(lastSyncTime);
                                    lastSynced.setText(last_sync_failed + " : " + displayableTime);
                                }
                            }
                        });

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // Only a status containing "fail" leads to a dialog; other
                                    // error bodies leave just the retry view.
                                    if (jsonObject.has("status") && jsonObject.getString("status").contains("fail")) {
                                        if (jsonObject.has("logout_reason")) {
                                            String title = jsonObject.getString("message");
                                            String logout_reason = jsonObject.getString("error_title") + " , " + jsonObject.getString("error_body");
                                            String positiveText = getResources().getString(R.string.logout);
                                            MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(MutualsActivity.this)
                                                    .title(title)
                                                    .content(logout_reason)
                                                    .positiveText(positiveText)
                                                    .cancelable(false)
                                                    .titleColorRes(R.color.primaryDark)
                                                    .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                    .dividerColorRes(R.color.primaryDark)
                                                    .backgroundColorRes(R.color.dialog_bg_color)
                                                    .positiveColorRes(R.color.primaryDark)
                                                    .buttonRippleColorRes(R.color.primaryDark)
                                                    .build();

                                            dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialogUnfollowAlert.cancel();
                                                    Intent intent = new Intent();
                                                    intent.putExtra("need_logout", true);
                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                }
                                            });

                                            dialogUnfollowAlert.show();
                                        } else if (jsonObject.has("message")) {
                                            String message = jsonObject.getString("message");
                                            String unescapeJava = StringEscapeUtils.unescapeJava(message);
                                            if (unescapeJava.contains("feedback_required")) {
                                                // The first feedback error for a user stores its
                                                // time and shows the server's text; a later one more
                                                // than six hours after that stored time offers a new
                                                // login instead, and one within six hours shows the
                                                // server's text again. The time is written only when
                                                // absent, so it keeps the first error's time.
                                                long feedBackTime = feedBackPref.getLong(loginUserId + "_FEED_BACK_SHOW_TIME", 0);
                                                long currentTime = System.currentTimeMillis();
                                                // 6 × 60 × 60 × 1000 = 21,600,000 ms, which fits in
                                                // an int before it is widened to long.
                                                long sixHourInMills = 6 * 60 * 60 * 1000;

                                                if (feedBackTime == 0){
                                                    feedBackPref.edit().putLong(loginUserId + "_FEED_BACK_SHOW_TIME", currentTime).commit();

                                                    String feedback_title = jsonObject.getString("feedback_title");
                                                    String feedback_message = jsonObject.getString("feedback_message");
                                                    String positiveText = getResources().getString(R.string.ok);
                                                    MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(MutualsActivity.this)
                                                            .title(feedback_title)
                                                            .icon(getResources().getDrawable(R.drawable.ic_error))
                                                            .content(feedback_message)
                                                            .positiveText(positiveText)
                                                            .titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark)
                                                            .backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark)
                                                            .buttonRippleColorRes(R.color.primaryDark)
                                                            .build();

                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                }else if (feedBackTime < (currentTime - sixHourInMills)) {
                                                    String feedback_title = getResources().getString(R.string.login_required);
                                                    String feedback_message = getResources().getString(R.string.login_required_msg);
                                                    String positiveText = getResources().getString(R.string.login_required_ok);
                                                    String cancel = getResources().getString(R.string.login_required_cancel);

                                                    MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(MutualsActivity.this)
                                                            .title(feedback_title)
                                                            .icon(getResources().getDrawable(R.drawable.ic_error))
                                                            .content(feedback_message)
                                                            .positiveText(positiveText)
                                                            .negativeText(cancel)
                                                            .titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark)
                                                            .backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark)
                                                            .negativeColor(Color.parseColor("#000000"))
                                                            .buttonRippleColorRes(R.color.primaryDark)
                                                            .build();

                                                    // Confirming returns need_logout true to the caller
                                                    // and closes the screen; cancel only closes the
                                                    // dialog.
                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogUnfollowAlert.cancel();
                                                            Intent intent = new Intent();
                                                            intent.putExtra("need_logout", true);
                                                            setResult(RESULT_OK, intent);
                                                            finish();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                }
                                                else {
                                                    String feedback_title = jsonObject.getString("feedback_title");
                                                    String feedback_message = jsonObject.getString("feedback_message");
                                                    String positiveText = getResources().getString(R.string.ok);
                                                    MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(MutualsActivity.this)
                                                            .title(feedback_title)
                                                            .icon(getResources().getDrawable(R.drawable.ic_error))
                                                            .content(feedback_message)
                                                            .positiveText(positiveText)
                                                            .titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark)
                                                            .backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark)
                                                            .buttonRippleColorRes(R.color.primaryDark)
                                                            .build();

                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                }
                                            } else {
                                                String error = getResources().getString(R.string.error);
                                                String positiveText = getResources().getString(R.string.ok);
                                                MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(MutualsActivity.this)
                                                        .title(error)
                                                        .content(unescapeJava)
                                                        .positiveText(positiveText)
                                                        .titleColorRes(R.color.primaryDark)
                                                        .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                        .dividerColorRes(R.color.primaryDark)
                                                        .backgroundColorRes(R.color.dialog_bg_color)
                                                        .positiveColorRes(R.color.primaryDark)
                                                        .buttonRippleColorRes(R.color.primaryDark)
                                                        .build();

                                                dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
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
            });
        }
    }

    /**
     * Holds, per user id, a flag set to true by each followings page.
     */
    SharedPreferences needToUpdateFollowersTablePref;
    /**
     * Holds "FUF_COUNT", the stored copy of InstaConstants.followUnfollowCount.
     */
    SharedPreferences followUnfollowCountPref;
    /**
     * Holds, per user, the time of the first feedback error under loginUserId +
     * "_FEED_BACK_SHOW_TIME".
     */
    SharedPreferences feedBackPref;
    /**
     * Same paging, storage and failure handling as parseUserFollowings, for the accounts following
     * the user. Its last page is where a sync succeeds: it records success, reads the mutual list
     * from the database and shows it.
     */
    private void parseUserFollowers(final String loginUserId, String nextMaxId) {
        // Same URL scheme as the followings walk, with "followers" in the path.
        String followersUrl = nextMaxId == null ? BASE_URL + "friendships/" + loginUserId + "/followers/" : BASE_URL + "friendships/" + loginUserId + "/followers/?max_id=" + nextMaxId + "&ig_sig_key_version=4&rank_token=" + rankToken;
        boolean connected = isNetworkConnected();
        if (!connected) {
            long curTime = System.currentTimeMillis();
            lastSyncReport.edit().putLong(loginUserId + "sync", curTime).commit();
            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopShowingProgress();
                    retryContainer.setVisibility(View.VISIBLE);
                    String retry_again_label = getResources().getString(R.string.retry_again_label);
                    errorType.setText(retry_again_label);
                    mutualList.setVisibility(View.INVISIBLE);
                    counterView.setVisibility(View.INVISIBLE);
                    InstaConstants.isFetchingInProgress = false;

                    lastSynced.setVisibility(View.VISIBLE);
                    long lastSyncTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                    if (lastSyncTime == 0){
                        lastSynced.setText(last_sync_failed + " !");
                    } else {
                        String displayableTime = getDisplayableTime(lastSyncTime);
                        lastSynced.setText(last_sync_failed + " : " + displayableTime);
                    }
                    System.out.println("Parsing followers onError");
                }
            });
        } else {

            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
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
            Request request = new Request.Builder()
                    .addHeader("User-Agent", userAgent)
                    .addHeader("Connection", "close")
                    .addHeader("Accept", "*/*")
                    .addHeader("Accept-Language", acceptLanguage)
                    .addHeader("X-IG-Capabilities", "3QI=")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .url(followersUrl)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    call.cancel();
                    lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                    long curTime = System.currentTimeMillis();
                    lastSyncReport.edit().putLong(loginUserId + "sync", curTime).commit();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            retryContainer.setVisibility(View.VISIBLE);
                            if (e.getMessage() != null) {
                                errorType.setText(e.getMessage());
                            } else {
                                String retry_again_label = getResources().getString(R.string.retry_again_label);
                                errorType.setText(retry_again_label);
                            }
                            mutualList.setVisibility(View.INVISIBLE);
                            counterView.setVisibility(View.INVISIBLE);
                            InstaConstants.isFetchingInProgress = false;

                            lastSynced.setVisibility(View.VISIBLE);
                            long lastSyncTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                            if (lastSyncTime == 0){
                                lastSynced.setText(last_sync_failed + " !");
                            } else {
                                String displayableTime = getDisplayableTime(lastSyncTime);
                                lastSynced.setText(last_sync_failed + " : " + displayableTime);
                            }
                            System.out.println("Parsing followers onError");
                        }
                    });
                    followersCount = 0;
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    if (response.isSuccessful()) {
                        ResponseBody body = response.body();
                        try {
                            String result = body.string();
                            JSONObject jsonObject = new JSONObject(result);
                            final JSONArray users = jsonObject.getJSONArray("users");
                            // Rows go to the followers table, which parseUserFollowings emptied
                            // before the first page.
                            for (int i = 0; i < users.length(); i++) {
                                JSONObject object = users.getJSONObject(i);
                                String user_id = object.getString("pk");
                                String user_name = object.getString("username");
                                String full_name = object.getString("full_name");
                                String profile_pic_url = object.getString("profile_pic_url");
                                FollowersTable followersTable = new FollowersTable();
                                followersTable.setUserId(user_id);
                                followersTable.setUserName(user_name);
                                followersTable.setUserFullName(full_name);
                                followersTable.setUserProfileUrl(profile_pic_url);
                                followersTable.setLoginUserId(loginUserId);
                                MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().insertAllFollowers(followersTable);
                                int count = i + 1;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println("Followers count i : " + count);
                                        counterView.setVisibility(View.VISIBLE);
                                        int currentFollowersUsers = followersCount + count;
                                        counterView.setText("Fetching Followers : " + currentFollowersUsers);
                                        System.out.println("Followers Count : " + currentFollowersUsers);
                                    }
                                });
                            }

                            boolean is_big_list = jsonObject.getBoolean("big_list");
                            if (is_big_list) {
                                final String next_max_id = jsonObject.getString("next_max_id");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        followersCount += users.length();
                                        // Example: 600 of 1200 followers after the finished pages
                                        // gives 50 percent.
                                        if (follower_count != 0) {
                                            double progress = ((followersCount * 1.0) / follower_count) * 100;
                                            line_progress.setProgress((int) progress);
                                        }
                                        parseUserFollowers(loginUserId, next_max_id);
                                    }
                                });
                            } else {
                                // Success and time are written before the list is read, so a later
                                // start takes MutualsTask's list branch.
                                lastSyncReport.edit().putBoolean(loginUserId, true).commit();
                                long curTime = System.currentTimeMillis();
                                lastSyncReport.edit().putLong(loginUserId + "sync", curTime).commit();

                                // getMutual runs on the callback thread. The list it returns
                                // replaces mutualsData on the main thread, where the old adapter
                                // reads it, and is what the new adapter copies.
                                final List<Mutual> syncedMutuals = MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().getMutual(loginUserId);
                                // With mutuals the list and a fresh adapter are shown; without
                                // any, the empty label shows and the search item stays hidden.
                                if (syncedMutuals.size() > 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Replaced on the main thread, so filter and getView
                                            // don't see the list change between their calls.
                                            mutualsData = syncedMutuals;
                                            stopShowingProgress();
                                            InstaConstants.isFetchingInProgress = false;

                                            String mutual_label = getResources().getString(R.string.mutual_label);
                                            toolbar.setTitle(mutual_label);
                                            toolbar.setSubtitle(" (" + mutualsData.size() + ")");
                                            noMutualLabel.setVisibility(View.INVISIBLE);
                                            mutualList.setVisibility(View.VISIBLE);
                                            // The new adapter copies this list as its unfiltered
                                            // source for later searches.
                                            mutualsAdapter = new MutualsActivity.MutualsAdapter();
                                            mutualList.setAdapter(mutualsAdapter);
                                            LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                                            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
                                            // Search is shown only when mutuals exist; refresh
                                            // is shown in both cases.
                                            new MutualsActivity.UpdateMenu(true, true).executeOnExecutor(threadPoolExecutor);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mutualsData = syncedMutuals;
                                            stopShowingProgress();
                                            InstaConstants.isFetchingInProgress = false;

                                            String mutual_label = getResources().getString(R.string.mutual_label);
                                            toolbar.setTitle(mutual_label);
                                            toolbar.setSubtitle(" (" + mutualsData.size() + ")");
                                            noMutualLabel.setVisibility(View.VISIBLE);
                                            LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                                            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
                                            new MutualsActivity.UpdateMenu(false, true).executeOnExecutor(threadPoolExecutor);
                                        }
                                    });
                                }

                                // Shows the success time just written as curTime.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String timeInText = getDisplayableTime(curTime);
                                        lastSynced.setVisibility(View.VISIBLE);
                                        lastSynced.setText(last_sync + " : " + timeInText);
                                    }
                                });
                            }
                        } catch (JSONException | IOException e) {
                            // handle failure: a page without its expected fields ends the sync too
                            e.printStackTrace();

                            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                            long curTime = System.currentTimeMillis();
                            lastSyncReport.edit().putLong(loginUserId + "sync", curTime).commit();

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopShowingProgress();
                                    retryContainer.setVisibility(View.VISIBLE);
                                    if (e.getMessage() != null) {
                                        errorType.setText(e.getMessage());
                                    } else {
                                        String retry_again_label = getResources().getString(R.string.retry_again_label);
                                        errorType.setText(retry_again_label);
                                    }
                                    mutualList.setVisibility(View.INVISIBLE);
                                    counterView.setVisibility(View.INVISIBLE);
                                    InstaConstants.isFetchingInProgress = false;

                                    lastSynced.setVisibility(View.VISIBLE);
                                    long lastSyncTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                                    if (lastSyncTime == 0){
                                        lastSynced.setText(last_sync_failed + " !");
                                    } else {
                                        String displayableTime = getDisplayableTime(lastSyncTime);
                                        lastSynced.setText(last_sync_failed + " : " + displayableTime);
                                    }
                                    System.out.println("Parsing followers onError");
                                }
                            });
                            followersCount = 0;
                        }
                        body.close();
                    } else {
                        ResponseBody body = response.body();
                        String result = body.string();
                        body.close();
                        long curTime = System.currentTimeMillis();
                        lastSyncReport.edit().putLong(loginUserId + "sync", curTime).commit();
                        lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopShowingProgress();
                                InstaConstants.isFetchingInProgress = false;
                                // The retry view replaces the hidden list, as after a failed read.
                                retryContainer.setVisibility(View.VISIBLE);
                                errorType.setText(getResources().getString(R.string.retry_again_label));

                                long lastSyncTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                                if (lastSyncTime == 0) {
                                    lastSynced.setText(last_sync_failed + " !");
                                } else {
                                    String displayableTime = getDisplayableTime(lastSyncTime);
                                    lastSynced.setText(last_sync_failed + " : " + displayableTime);
                                }
                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.has("status") && jsonObject.getString("status").contains("fail")) {
                                        if (jsonObject.has("logout_reason")) {
                                            String title = jsonObject.getString("message");
                                            String logout_reason = jsonObject.getString("error_title") + " , " + jsonObject.getString("error_body");
                                            String positiveText = getResources().getString(R.string.logout);
                                            MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(MutualsActivity.this)
                                                    .title(title)
                                                    .content(logout_reason)
                                                    .positiveText(positiveText)
                                                    .cancelable(false)
                                                    .titleColorRes(R.color.primaryDark)
                                                    .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                    .dividerColorRes(R.color.primaryDark)
                                                    .backgroundColorRes(R.color.dialog_bg_color)
                                                    .positiveColorRes(R.color.primaryDark)
                                                    .buttonRippleColorRes(R.color.primaryDark)
                                                    .build();

                                            dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialogUnfollowAlert.cancel();
                                                    Intent intent = new Intent();
                                                    intent.putExtra("need_logout", true);
                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                }
                                            });

                                            dialogUnfollowAlert.show();
                                        } else if (jsonObject.has("message")) {
                                            String message = jsonObject.getString("message");
                                            String unescapeJava = StringEscapeUtils.unescapeJava(message);
                                            if (unescapeJava.contains("feedback_required")) {

                                                // The same six-hour rule as in the followings walk,
                                                // on the same stored time, so an error in either
                                                // walk counts toward it.
                                                long feedBackTime = feedBackPref.getLong(loginUserId + "_FEED_BACK_SHOW_TIME", 0);
                                                long currentTime = System.currentTimeMillis();
                                                long sixHourInMills = 6 * 60 * 60 * 1000;

                                                if (feedBackTime == 0){
                                                    feedBackPref.edit().putLong(loginUserId + "_FEED_BACK_SHOW_TIME", currentTime).commit();

                                                    String feedback_title = jsonObject.getString("feedback_title");
                                                    String feedback_message = jsonObject.getString("feedback_message");
                                                    String positiveText = getResources().getString(R.string.ok);
                                                    MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(MutualsActivity.this)
                                                            .title(feedback_title)
                                                            .icon(getResources().getDrawable(R.drawable.ic_error))
                                                            .content(feedback_message)
                                                            .positiveText(positiveText)
                                                            .titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark)
                                                            .backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark)
                                                            .buttonRippleColorRes(R.color.primaryDark)
                                                            .build();

                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                }else if (feedBackTime < (currentTime - sixHourInMills)) {
                                                    String feedback_title = getResources().getString(R.string.login_required);
                                                    String feedback_message = getResources().getString(R.string.login_required_msg);
                                                    String positiveText = getResources().getString(R.string.login_required_ok);
                                                    String cancel = getResources().getString(R.string.login_required_cancel);

                                                    MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(MutualsActivity.this)
                                                            .title(feedback_title)
                                                            .icon(getResources().getDrawable(R.drawable.ic_error))
                                                            .content(feedback_message)
                                                            .positiveText(positiveText)
                                                            .negativeText(cancel)
                                                            .titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark)
                                                            .backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark)
                                                            .negativeColor(Color.parseColor("#000000"))
                                                            .buttonRippleColorRes(R.color.primaryDark)
                                                            .build();

                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogUnfollowAlert.cancel();
                                                            Intent intent = new Intent();
                                                            intent.putExtra("need_logout", true);
                                                            setResult(RESULT_OK, intent);
                                                            finish();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                }
                                                else {
                                                    String feedback_title = jsonObject.getString("feedback_title");
                                                    String feedback_message = jsonObject.getString("feedback_message");
                                                    String positiveText = getResources().getString(R.string.ok);
                                                    MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(MutualsActivity.this)
                                                            .title(feedback_title)
                                                            .icon(getResources().getDrawable(R.drawable.ic_error))
                                                            .content(feedback_message)
                                                            .positiveText(positiveText)
                                                            .titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark)
                                                            .backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark)
                                                            .buttonRippleColorRes(R.color.primaryDark)
                                                            .build();

                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                }
                                            } else {
                                                String error = getResources().getString(R.string.error);
                                                String positiveText = getResources().getString(R.string.ok);
                                                MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(MutualsActivity.this)
                                                        .title(error)
                                                        .content(unescapeJava)
                                                        .positiveText(positiveText)
                                                        .titleColorRes(R.color.primaryDark)
                                                        .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                        .dividerColorRes(R.color.primaryDark)
                                                        .backgroundColorRes(R.color.dialog_bg_color)
                                                        .positiveColorRes(R.color.primaryDark)
                                                        .buttonRippleColorRes(R.color.primaryDark)
                                                        .build();

                                                dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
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
            });
        }
    }


    /**
     * Sets the visibility of the refresh and search items once the options menu exists; a list can
     * be read before the menu is created, so the wait runs on a pool thread and the change happens
     * in onPostExecute on the main thread.
     */
    private class UpdateMenu extends AsyncTask<Void, Void, Void> {
        boolean enableSearch;
        boolean enableRefresh;

        public UpdateMenu(boolean enableSearch, boolean enableRefresh) {
            this.enableSearch = enableSearch;
            this.enableRefresh = enableRefresh;
        }

        /**
         * Loops without pausing until onCreateOptionsMenu stores the menu; the volatile read ends
         * the loop once it does.
         */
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
            if (unfollowersMenu != null) {
                MenuItem refreshItem = unfollowersMenu.findItem(R.id.refreshData);
                refreshItem.setVisible(enableRefresh);
                MenuItem searchItem = unfollowersMenu.findItem(R.id.searchBar);
                searchItem.setVisible(enableSearch);
            }
        }
    }

    /**
     * Reads the stored mutual list when the last sync for the user succeeded and shows it, or
     * shows the empty label; when the last sync failed or never ran it only updates the failed
     * label.
     */
    private class MutualsTask extends AsyncTask<Void, Void, Void> {
        String loginUserId;

        public MutualsTask(String loginUserId) {
            this.loginUserId = loginUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startShowingProgress();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // False both when no sync was ever stored and when the last one failed or was cut off,
            // since a sync writes false when it starts.
            boolean syncReport = lastSyncReport.getBoolean(loginUserId, false);

            if (syncReport) {
                // Assigned on the background thread; the adapter and the views are set up only in
                // the runnable posted to the main thread.
                mutualsData = MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().getMutual(loginUserId);
                if (mutualsData.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            String mutual_label = getResources().getString(R.string.mutual_label);
                            toolbar.setTitle(mutual_label);
                            toolbar.setSubtitle(" (" + mutualsData.size() + ")");
                            noMutualLabel.setVisibility(View.INVISIBLE);
                            mutualsAdapter = new MutualsAdapter();
                            mutualList.setAdapter(mutualsAdapter);
                            LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
                            new MutualsActivity.UpdateMenu(true, true).executeOnExecutor(threadPoolExecutor);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            String mutual_label = getResources().getString(R.string.mutual_label);
                            toolbar.setTitle(mutual_label);
                            toolbar.setSubtitle(" (" + mutualsData.size() + ")");
                            // No adapter is set; the refresh item shows so a sync can be started,
                            // the search item doesn't.
                            noMutualLabel.setVisibility(View.VISIBLE);
                            LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                            ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
                            new MutualsActivity.UpdateMenu(false, true).executeOnExecutor(threadPoolExecutor);
                        }
                    });
                }
            } else {
                // After a failed or unfinished sync no list is built, and both menu items stay
                // hidden. The views change on the main thread.
                runOnUiThread(new Runnable() {
                    // mutualsData stays null here. The label text is set, but its visibility stays
                    // as getLoginCookies left it, hidden when no sync time is stored.
                    @Override
                    public void run() {
                stopShowingProgress();
                long lastSyncTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                if (lastSyncTime == 0){
                    lastSynced.setText(last_sync_failed + " !");
                } else {
                    String displayableTime = getDisplayableTime(lastSyncTime);
                    lastSynced.setText(last_sync_failed + " : " + displayableTime);
                }
                LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, workQueue);
                // Refresh is shown and search hidden, so a first or repeated sync can be started
                // from the menu.
                new MutualsActivity.UpdateMenu(false, true).executeOnExecutor(threadPoolExecutor);
                    }
                });
            }

            return null;
        }
    }

    /**
     * Binds mutualsData to rows. copyList is a copy taken when the adapter is built and is the
     * source for filter; a successful unfollow removes the user from both lists.
     */
    private class MutualsAdapter extends BaseAdapter {
        ViewHolder holder;
        private final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
        private final AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
        /**
         * Tension 4 makes the star pass its final scale further than the default before settling.
         */
        private final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
        private List<Mutual> copyList = new ArrayList<>();

        public MutualsAdapter() {
            copyList.addAll(mutualsData);
        }

        /**
         * Removes every entry with this id, as the activity does for mutualsData.
         */
        public void updateCopyList(String userId) {

            Iterator<Mutual> iterator = copyList.iterator();
            while (iterator.hasNext()) {
                Mutual next = iterator.next();
                if (next.userId.equals(userId)) {
                    iterator.remove();
                }
            }
        }

        /**
         * Rebuilds mutualsData in place from copyList: an empty text restores each row, otherwise
         * a row stays when its user name contains the text, ignoring case, so "AnA" keeps
         * "banana". The list object is shared with the activity, so it must accept clear and add.
         */
        public void filter(String text) {
            mutualsData.clear();
            if (text.isEmpty()) {
                mutualsData.addAll(copyList);
                notifyDataSetChanged();
            } else {
                for (int i = 0; i < copyList.size(); i++) {
                    if (copyList.get(i).userName.toLowerCase().contains(text.toLowerCase())) {
                        mutualsData.add(copyList.get(i));
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return mutualsData.size();
        }

        @Override
        public Object getItem(int i) {
            return mutualsData.get(i);
        }

        /**
         * The position doubles as the id, so ids change when a filter moves rows.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycles rows through the tag, fills in the stored fields, sets the click handlers, and
         * starts a thread that styles the row as favourite or not.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                holder = new MutualsActivity.MutualsAdapter.ViewHolder();
                view = getLayoutInflater().inflate(R.layout.mutual_list_row, viewGroup, false);
                holder.profileImage = view.findViewById(R.id.profileImage);
                holder.userName = view.findViewById(R.id.userName);
                holder.unfollow = view.findViewById(R.id.unfollow);
                holder.fullName = view.findViewById(R.id.fullName);
                holder.profileImageContainer = view.findViewById(R.id.profileImageContainer);
                holder.favouriteBtn = view.findViewById(R.id.favouriteBtn);
                view.setTag(holder);
            } else {
                holder = (MutualsActivity.MutualsAdapter.ViewHolder) view.getTag();
            }

            // A recycled position past the end of a just-filtered list returns the view unchanged.
            if (position >= mutualsData.size()){
                return view;
            }
            // Read here on the main thread: the threads below must not index mutualsData, which
            // filter() clears and refills on the main thread meanwhile.
            final String userId = mutualsData.get(position).userId;
            // Glide shows loginicon when the URL is null or the load fails.
            Glide.with(MutualsActivity.this)
                    .load(mutualsData.get(position).userProfileUrl)
                    .error(R.drawable.loginicon)
                    .fallback(R.drawable.loginicon)
                    .into(holder.profileImage);
            holder.userName.setText("@" + mutualsData.get(position).userName);
            String userFullName = mutualsData.get(position).userFullName;
            // A null or empty full name falls back to the user name; for example an empty full
            // name with user name "abc" shows "abc" on the second line.
            if (userFullName == null) {
                holder.fullName.setText(mutualsData.get(position).userName);
            } else if (userFullName.isEmpty() || userFullName.length() == 0) {
                holder.fullName.setText(mutualsData.get(position).userName);
            } else {
                holder.fullName.setText(mutualsData.get(position).userFullName);
            }

            // Reset on each bind, since a recycled row may still read "unfollowing" from an
            // earlier request.
            holder.unfollow.setText(getResources().getString(R.string.unfollow_btn_label));

            // Sends the unfollow, one at a time, guarded against a position that is no longer in
            // the list.
            holder.unfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isNetworkConnected()) {
                        Toast noConnectionToast = Toast.makeText(MutualsActivity.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT);
                        noConnectionToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        noConnectionToast.show();
                    } else if (!InstaConstants.isSingleUnfollow && position < mutualsData.size()) {
                        InstaConstants.isSingleUnfollow = true;
                        ((Button) view).setText(getResources().getString(R.string.unfollowing));
                        // The entry is read at click time, which is why the position is checked
                        // against the current list size above.
                        unFollowUser(mutualsData.get(position), position);
                    }
                }
            });


            // Doesn't change the whitelist: it re-reads the user's state on a new thread, shows or
            // hides the button to match and replays the burst animation. The long press in
            // onItemLongClick does the toggling.
            holder.favouriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // A stale position after a filter is ignored.
                    if (position >= mutualsData.size()){
                        return;
                    }
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final boolean isInFavList = MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().isUserInWhitelistGroup(loginUserId, userId);
                            System.out.println("isInFavList Followers : "+isInFavList);
                            if (isInFavList){
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setVisibility(View.VISIBLE);
                                    }
                                });
                            }else{
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.setVisibility(View.INVISIBLE);
                                    }
                                });
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final ImageView icon = view.findViewById(R.id.icon);
                                    final DotsView dotsView = view.findViewById(R.id.dots);
                                    final CircleView circleView = view.findViewById(R.id.circle);

                                    // Cancels any running scale on the icon and sets each part
                                    // back to its start, so the burst replays from zero.
                                    icon.animate().cancel();
                                    icon.setScaleX(0);
                                    icon.setScaleY(0);
                                    circleView.setInnerCircleRadiusProgress(0);
                                    circleView.setOuterCircleRadiusProgress(0);
                                    dotsView.setCurrentProgress(0);

                                    AnimatorSet animatorSet = new AnimatorSet();

                                    // All five animators start together: outer circle 0–250 ms,
                                    // inner circle 200–400 ms, star scale 250–600 ms with
                                    // overshoot, dots 50–950 ms, so the burst lasts 950 ms.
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

                                    animatorSet.addListener(new AnimatorListenerAdapter() {
                                        // On cancel the rings and dots vanish and the star shows
                                        // at full size, the state of a finished burst.
                                        @Override
                                        public void onAnimationCancel(Animator animator) {
                                            circleView.setInnerCircleRadiusProgress(0);
                                            circleView.setOuterCircleRadiusProgress(0);
                                            dotsView.setCurrentProgress(0);
                                            icon.setScaleX(1);
                                            icon.setScaleY(1);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {
                                        }
                                    });
                                    animatorSet.start();
                                }
                            });
                        }
                    });
                    thread.start();
                }
            });

            // A new thread per bind looks up whether the user is a favourite, then styles the row
            // only if that position is still on screen when the result arrives; a scrolled-off row
            // is logged and styled again on its next bind.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean isInFavList = MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().isUserInWhitelistGroup(loginUserId, userId);
                    System.out.println("isInFavList Followers : "+isInFavList);
                    if (isInFavList) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Same position-to-child mapping as in unFollowUser.
                                int firstVisibleItem = mutualList.getFirstVisiblePosition();
                                int headerViewCount = mutualList.getHeaderViewsCount();
                                int wantedChild = position - (firstVisibleItem - headerViewCount);
                                if (wantedChild >= 0 && wantedChild < mutualList.getChildCount()) {
                                    View visibleView = mutualList.getChildAt(wantedChild);
                                    LikeButton favouriteButton = visibleView.findViewById(R.id.favouriteBtn);
                                    // A favourite shows a liked button and the favourite
                                    // background; performClick runs the click listener set above,
                                    // which replays the burst.
                                    favouriteButton.setVisibility(View.VISIBLE);
                                    favouriteButton.setEnabled(true);
                                    favouriteButton.setLiked(true);
                                    favouriteButton.performClick();

                                    RelativeLayout profile_layout = visibleView.findViewById(R.id.profileImageContainer);
                                    profile_layout.setBackgroundResource(R.drawable.circle_background_fav);

                                    Button unfollow = visibleView.findViewById(R.id.unfollow);
                                    // Favourites can't be unfollowed from this list, so their
                                    // unfollow button is hidden.
                                    unfollow.setVisibility(View.INVISIBLE);
                                } else {
                                    Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int firstVisibleItem = mutualList.getFirstVisiblePosition();
                                int headerViewCount = mutualList.getHeaderViewsCount();
                                int wantedChild = position - (firstVisibleItem - headerViewCount);
                                if (wantedChild >= 0 && wantedChild < mutualList.getChildCount()) {
                                    View visibleView = mutualList.getChildAt(wantedChild);
                                    LikeButton favouriteButton = visibleView.findViewById(R.id.favouriteBtn);
                                    // Not a favourite: plain background, button hidden, unfollow
                                    // shown again, which matters for recycled rows that showed a
                                    // favourite before.
                                    favouriteButton.setVisibility(View.INVISIBLE);
                                    favouriteButton.setEnabled(true);
                                    favouriteButton.setLiked(false);

                                    RelativeLayout profile_layout = visibleView.findViewById(R.id.profileImageContainer);
                                    profile_layout.setBackgroundResource(R.drawable.circle_background);

                                    Button unfollow = visibleView.findViewById(R.id.unfollow);
                                    unfollow.setVisibility(View.VISIBLE);
                                } else {
                                    Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                }
                            }
                        });
                    }
                }
            });
            thread.start();

            return view;
        }

        /**
         * Holds the row's views found once when the row is inflated, so later binds skip
         * findViewById.
         */
        private class ViewHolder {
            CircleImageViewNew profileImage;
            TextView userName, fullName;
            Button unfollow;
            RelativeLayout profileImageContainer;
            LikeButton favouriteBtn;
        }
    }

    /**
     * Starts a sync: in the background it reads the account totals and clears the user's stored
     * followings, then on the main thread resets the counters, records the sync as failed in
     * advance and starts the followings walk.
     */
    private class RefreshMutualList extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            String userInfoUrl = BASE_URL + "users/" + loginUserId + "/info/";
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS)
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
            Request request = new Request.Builder()
                    .addHeader("User-Agent", userAgent)
                    .addHeader("Connection", "close")
                    .addHeader("Accept", "*/*")
                    .addHeader("Accept-Language", acceptLanguage)
                    .addHeader("X-IG-Capabilities", "3QI=")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .url(userInfoUrl)
                    .build();
            try {
                // A blocking call, which fits here because doInBackground runs on the pool thread.
                Response response = client.newCall(request).execute();
                ResponseBody body = response.body();
                String result = body.string();
                JSONObject jsonObject = new JSONObject(result);
                // The totals come from the "user" object; a body without them throws
                // JSONException, which is logged like an IOException.
                JSONObject user = jsonObject.getJSONObject("user");
                follower_count = user.getInt("follower_count");
                following_count = user.getInt("following_count");
            } catch (IOException e) {
                e.printStackTrace();
                // If the totals can't be read they keep their previous values, and onPostExecute
                // still starts the walk, so isFetchingInProgress stays set while the pages run.
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Delete from the table
            MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().deleteAllNetworkFollowings(loginUserId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Counters start at 0 for the new walk.
            followingsCount = 0;
            followersCount = 0;

            // Recorded as failed until the last followers page writes true, so a sync cut short by
            // a crash or a close reads as failed on the next start.
            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
            long curTime = System.currentTimeMillis();
            lastSyncReport.edit().putLong(loginUserId + "sync", curTime).commit();
            noMutualLabel.setVisibility(View.INVISIBLE);
            startShowingProgress();
            // The stored tables change from here on, so the caller is told even if the walk fails.
            needToRefresh = true;
            parseUserFollowings(loginUserId, null);
        }
    }

    /**
     * Turns epoch milliseconds into a Date through the default calendar; the instant is the same.
     */
    private Date getDate(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        Date date = calendar.getTime();
        System.out.println("date : " + date.toString());
        return date;
    }

    /**
     * Turns a past epoch time into English text about how long ago it was, in whole seconds; a
     * time not before now returns null. Examples by seconds elapsed: 30 gives "30 seconds ago",
     * 100 "a minute ago", 3000 "an hour ago", 7200 "2 hours ago", 100000 "yesterday", 432000 "5
     * days ago".
     */
    private static String getDisplayableTime(long ts) {
        String str = null;
        long now = System.currentTimeMillis();

        if (now > ts) {

            // Each unit comes from the one before by truncating division; for 100000 seconds that
            // is 1666 minutes, 27 hours and 1 day.
            long diff = (now - ts) / 1000;
            long min = diff / 60;
            long hour = min / 60;
            long day = hour / 24;
            // A month counts as 31 days here while the bucket below starts at 30 days; 40 days
            // gives month 1, and 400 days gives year 1.
            long month = day / 31;
            long year = day / 365;

            if (diff < 0) {
                str = "not yet";
            } else if (diff < 60) {
                str = diff == 1 ? "one second ago" : diff + " seconds ago";
            } else if (diff < 60 * 2) {
                str = "a minute ago";
            } else if (diff < 60 * 45) {
                str = min + " minutes ago";
            } else if (diff < 60 * 90) {
                str = "an hour ago";
            } else if (diff < 60 * 60 * 24) {
                str = hour + " hours ago";
            } else if (diff < 60 * 60 * 48) {
                str = "yesterday";
            } else if (diff < 60 * 60 * 24 * 30) {
                // Below 30 days the day count is shown; the month bucket ends at 60 × 60 × 24 × 30
                // × 12 = 31,104,000 seconds, 360 days, within int range.
                str = day + " days ago";
            } else if (diff < 60 * 60 * 24 * 30 * 12) {
                // month <= 1 covers 0 and 1: 30 days gives month 0, which still prints "one month
                // ago".
                str = month <= 1 ? "one month ago" : month + " months ago";
            } else {
                str = year <= 1 ? "one year ago" : year + " years ago";
            }

        }
        return str;
    }

    /**
     * Gson names the JSON keys after UserUnfollowParameters' fields.
     */
    private String getJsonString(UserUnfollowParameters unfollowParameters) {
        Gson gson = new Gson();
        return gson.toJson(unfollowParameters);
    }

    /**
     * HMAC-SHA256 of val under key, both turned into bytes with the platform default charset,
     * returned as 64 lowercase hex digits for the 32-byte digest; any failure returns null.
     */
    public static String hmacSha256(String key, String val) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            mac.init(secretKey);
            byte[] digest = mac.doFinal(val.getBytes());
            return toHexString(digest);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "%02x" on a byte prints two digits and, for a negative byte, its value plus 256: 10 gives
     * "0a", -1 gives "ff".
     */
    private static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();

        for (byte b : bytes) {
            formatter.format("%02x", b);
        }

        return formatter.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (InstaConstants.isSingleUnfollow) {
            return;
        }

        String userName = mutualsData.get(position).userName;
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
     * Same gates as the home button. super.onBackPressed is not called, so the activity closes
     * only through finish() with its result set.
     */
    @Override
    public void onBackPressed() {
        if (InstaConstants.backupFollowersInProgress) {
            String backupInProgress = getResources().getString(R.string.backup_followers);
            Toast toast = Toast.makeText(MutualsActivity.this, backupInProgress, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        } else if (!InstaConstants.isFetchingInProgress && !InstaConstants.isUnfollowTop && !InstaConstants.isSingleUnfollow && !InstaConstants.isUnfollowBottom) {
            Intent intent = new Intent();
            intent.putExtra("need_logout", false);
            intent.putExtra("need_refresh", needToRefresh);
            setResult(RESULT_OK, intent);
            finish();
            return;
        } else {
            String plz_wait = getResources().getString(R.string.please_wait);
            Toast toast = Toast.makeText(MutualsActivity.this, plz_wait, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        }
    }

    /**
     * Required by Animation.AnimationListener; only the start of animRotate needs handling.
     */
    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Toggles the pressed row's favourite state after its profile image has played the expand
     * animation. Returns true so the press isn't also taken as a click; a row off screen returns
     * false and changes nothing.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final int firstVisibleItem = mutualList.getFirstVisiblePosition();
        int headerViewCount = mutualList.getHeaderViewsCount();
        int wantedChild = position - (firstVisibleItem - headerViewCount);
        if (wantedChild >= 0 && wantedChild < mutualList.getChildCount()) {
            final View wantedView = mutualList.getChildAt(wantedChild);
            final RelativeLayout profileImageContainer = wantedView.findViewById(R.id.profileImageContainer);
            if (profileImageContainer != null) {
                // The animation runs from the next frame, so the listener set right after
                // startAnimation still gets its end.
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.expand_in);
                profileImageContainer.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        final LikeButton favouriteBtn = wantedView.findViewById(R.id.favouriteBtn);

                        if (favouriteBtn != null) {
                            favouriteBtn.setEnabled(true);
                            // The row is read when the animation ends, on the main thread, at the
                            // position that was pressed; the thread below uses it, not mutualsData,
                            // which a search can change meanwhile.
                            final Mutual mutual = mutualsData.get(position);
                            final String userId = mutual.userId;
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // In the whitelist → removed, button unliked and unfollow
                                    // shown; not in it → added with the row's data and the current
                                    // time, button liked and unfollow hidden.
                                    final boolean isInFavList = MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().isUserInWhitelistGroup(loginUserId, userId);
                                    if (isInFavList) {
                                        MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().removeUserFromWhitelistUserGroup(loginUserId, userId);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                favouriteBtn.setLiked(false);
                                                profileImageContainer.setBackgroundResource(R.drawable.circle_background);
                                                wantedView.findViewById(R.id.unfollow).setVisibility(View.VISIBLE);
                                            }
                                        });
                                    } else {
                                        WhiteListUserTable whiteListUserTable = new WhiteListUserTable();
                                        whiteListUserTable.setLoginUserId(mutual.loginUserId);
                                        whiteListUserTable.setUserId(mutual.userId);
                                        whiteListUserTable.setUserName(mutual.userName);
                                        whiteListUserTable.setUserFullName(mutual.userFullName);
                                        whiteListUserTable.setUserProfileUrl(mutual.userProfileUrl);
                                        long milliSeconds = System.currentTimeMillis();
                                        whiteListUserTable.setTimeStamp(getDate(milliSeconds));
                                        MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase().databaseAccessObject().insertUserToWhiteListGroup(whiteListUserTable);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                favouriteBtn.setLiked(true);
                                                profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);
                                                wantedView.findViewById(R.id.unfollow).setVisibility(View.INVISIBLE);
                                            }
                                        });
                                    }
                                    // Posted after the row update and after the database write has
                                    // finished, so the click listener's own lookup sees the new
                                    // state and sets the button's visibility and burst to match.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            favouriteBtn.performClick();
                                        }
                                    });

                                }
                            });
                            thread.start();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
            Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
            return false;
        }
        return true;
    }

    /**
     * Language of the first locale in the current configuration, for example "pt" for Portuguese
     * in Brazil; used only to pick a help page.
     */
    private String getCurrentLanguage() {
        return ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0).getLanguage();
    }

}
