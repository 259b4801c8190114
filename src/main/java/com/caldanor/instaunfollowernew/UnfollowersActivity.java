/*
 * Finds and lists the signed-in account's recent unfollowers. It pages the account's followings
 * and then its followers from the API into local tables, lets data-access queries derive the
 * recent-unfollower rows, and rebuilds the followers backup. A sync runs RefreshUnfollowersList,
 * then parseUserFollowings page by page, then parseUserFollowers, whose last page calls showList;
 * each page posts the next request through runOnUiThread. Every outcome is stored per account in
 * the LASY_SYNC preferences, which UnfollowersListTaskNew reads on start. Process-wide
 * InstaConstants flags gate refresh, unfollow, delete and leaving the screen.
 */
package com.caldanor.instaunfollowernew;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.ConfigurationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldanor.database.FollowersBackupTable;
import com.caldanor.database.FollowersTable;
import com.caldanor.database.FollowingsTable;
import com.caldanor.database.HistoryTable;
import com.caldanor.database.MyAppDatabaseClient;
import com.caldanor.database.RecentUnfollowersTable;
import com.caldanor.databasedataprovider.RecentUnfollowersData;
import com.caldanor.dataprovider.FollowersData;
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

public class UnfollowersActivity extends AppCompatActivity implements Animation.AnimationListener,
        AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, View.OnClickListener {
    /**
     * Joined with an underscore and the lower-cased, then trimmed, user name to name a per-account
     * preferences file, so a user name of " Sample " opens REC_UF_sample. UnfollowersListTask
     * reads a JSON array stored there under RECENT_UNFOLLOWERS into the recent-unfollowers table
     * when it builds a first backup, and then clears the file.
     */
    private final String RECENT_PREF_FILE_PREFIX= "REC_UF";
    /**
     * Account totals from the user info request in RefreshUnfollowersList. They serve only as
     * denominators for the progress bar. A page that finishes while its total is 0 leaves the bar
     * where it was instead of dividing by zero.
     */
    int follower_count, following_count;
    IGListView recentUnfollowerList;
    TextView counterView, no_recent_unfollowers;
    private TextView lastSynced;
    private TextView errorType;
    /**
     * loginUserId comes from CURRENT_USER_INFO and keys most preferences and every query.
     * rankToken is that id, an underscore and the stored uuid, and it is sent with each follow-up
     * page. last_sync and last_sync_failed are label prefixes loaded in getLoginCookies and joined
     * with getDisplayableTime output, as in "prefix : 5 minutes ago".
     */
    String loginUserId, userAgent, acceptLanguage, uuid, rankToken, last_sync, last_sync_failed;
    /**
     * Cookies restored from the LOGIN_COOKIES JSON for this account. Every client built in this
     * class has a cookie jar that hands back this same list for each request and drops whatever
     * cookies a response sets. Each request therefore carries the stored session as it was loaded.
     */
    List<Cookie> instaCookies;
    /**
     * Spinner shown outside a sync's paging, for example while stored results load. animRotate
     * turns the view, and onAnimationStart also starts the AnimationDrawable behind it.
     */
    ImageView loader;
    Animation animRotate;
    AnimationDrawable animationDrawable;
    /**
     * Preferences opened in initViews and getLoginCookies. For each account, lastSyncReport holds
     * a success flag under the bare user id and a time in milliseconds under the id plus "sync".
     * Every sync path writes both keys, and the last-sync labels are built from them.
     */
    SharedPreferences cookiesPref, currentUser, loginPref, recentUnfollowersPrefShow,
            feedBackPref, followUnfollowCountPref, lastSyncReport, needToUpdateFollowersTablePref,backupSuccessPref;
    /**
     * Percentage bar used while isFetchingInProgress is set. startShowingProgress and
     * stopShowingProgress use that flag to choose between this bar and the spinner.
     */
    CircleProgressBar line_progress;
    FrameLayout adsContainor;
    AdView adView;
    private LinearLayout retryContainer;
    private Button retry;
    Toolbar toolbar;
    int corePoolSize = 0;    // no core threads: a pool's thread ends keepAliveTime s after its task
    /**
     * Also the capacity of each work queue. Every call site builds a fresh executor from these
     * three values and submits a single AsyncTask to it. With no core threads, that task runs on a
     * thread the new executor creates, not on the shared AsyncTask pool.
     */
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    /**
     * Read from the instagram.api.url system property, with a fixed fallback. Every request
     * appends a path such as friendships/<id>/following/ straight onto it, so a replacement value
     * must end with a slash.
     */
    private String BASE_URL = System.getProperty("instagram.api.url", "https://i.instagram.com/api/v1/");
    /**
     * Rows already stored from finished pages of the current sync. Each grows on the UI thread
     * just before the next page is requested. Each row's counter text adds its index within the
     * current page: after two pages of 200, row 5 of the third page shows 405.
     */
    int followingsCount = 0, followersCount = 0;
    /**
     * The list the adapter reads. showList stores the very list it is given, and the adapter's
     * filter clears and refills this list from its unfiltered copy. A row position therefore
     * always indexes what the search currently shows, not the full set.
     */
    List<RecentUnfollowersData> data;
    Animation deleteAnimation;
    Animation.AnimationListener deleteAnimationListener;
    /**
     * The delete flags allow one removal at a time. Each is set before its task starts and cleared
     * in the delete animation's end handler or a dialog's cancel. needToRefresh is returned as
     * need_refresh when the screen closes normally; a sync start or a successful unfollow sets it.
     */
    boolean isSingleDelete = false, isMultiDelete = false, needToRefresh = false;
    /**
     * Set on the UI thread by onCreateOptionsMenu and polled from UpdateMenu's background thread.
     * volatile makes that write visible to the polling loop, which could otherwise keep reading a
     * cached null.
     */
    volatile Menu unfollowersMenu;
    /**
     * Created by showList for each list it shows, and null until then; the search and remove paths
     * check for null before using it.
     */
    RecentUnfollowersAdapter recentUnfollowersAdapter;



    /**
     * Keeps the menu for UpdateMenu, then shows search and refresh and hides history and
     * delete-all until a list is on screen. The search view opens already expanded, and every text
     * change goes to onQueryTextChange.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        unfollowersMenu = menu;
        getMenuInflater().inflate(R.menu.unfollowers_search_menu, menu);
        MenuItem item = menu.findItem(R.id.searchBar);
        item.setVisible(true);
        menu.findItem(R.id.refreshData).setVisible(true);
        menu.findItem(R.id.historyData).setVisible(false);
        menu.findItem(R.id.deleteAll).setVisible(false);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(false);
        return true;
    }

    /**
     * Handles the toolbar actions. Returning true marks an item as consumed, and ids not listed
     * here go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.searchBar) {
            return true;
        } else if (id == R.id.refreshData) {
            // Refresh needs an active network first. Without one, only a toast appears and no flag
            // changes.
            if (!isNetworkConnected()) {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                // isFetchingInProgress is shared by the whole process and is set before the task
                // runs, so a second tap during the sync gets the wait toast. The last followers
                // page, every error path and the network receiver clear it again.
                if (!InstaConstants.isFetchingInProgress) {
                    InstaConstants.isFetchingInProgress = true;
                    // Both views stay hidden until the sync ends in showList, the empty state or
                    // the retry view.
                    retryContainer.setVisibility(View.INVISIBLE);
                    recentUnfollowerList.setVisibility(View.INVISIBLE);
                    LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                            TimeUnit.SECONDS, workQueue);
                    new RefreshUnfollowersList().executeOnExecutor(executor);
                } else {
                    Toast toast = Toast.makeText(this, getResources().getString(R.string.plz_wait), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
            return true;
        } else if (id == R.id.deleteAll) {
            // Delete-all opens only when no delete is running and at least one row is shown.
            // isMultiDelete is set before the dialog appears, so row taps, unfollow and single
            // delete are refused while it is up. Returning false leaves the item unhandled when
            // the dialog cannot open.
            if (!isSingleDelete && !isMultiDelete && data.size() > 0) {
                isMultiDelete = true;
                final String dialogTitle = getResources().getString(R.string.delete_all_dialog_title),
                        dialogPositiveText = getResources().getString(R.string.delete_all_dialog_title),
                        dialogNegativeText = getResources().getString(R.string.cancel),
                        dialogMessage = getResources().getString(R.string.delete_all_dialog_message);
                // Not cancelable, so only its two buttons close it, and each settles
                // isMultiDelete. Cancel clears the flag; confirm keeps it set for the whole chain.
                final MaterialDialog dialogDeleteAll = new MaterialDialog.Builder(UnfollowersActivity.this)
                        .title(dialogTitle).titleGravity(GravityEnum.CENTER).content(dialogMessage)
                        .positiveText(dialogPositiveText).negativeText(dialogNegativeText)
                        .titleColorRes(R.color.primaryDark).contentColor(getResources().getColor(R.color.dialog_content_color))
                        .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                        .positiveColorRes(R.color.primaryDark).negativeColorRes(R.color.dialog_content_color)
                        .buttonRippleColorRes(R.color.primaryDark).cancelable(false).build();
                dialogDeleteAll.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDeleteAll.cancel();
                        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                                TimeUnit.SECONDS, workQueue);
                        // Starts the chain at the head row. Each step removes index 0 from data,
                        // and the animation end handler starts the next step on the new head until
                        // data is empty.
                        new RemoveUserAsyncAll(data.get(0), 0).executeOnExecutor(executor);
                    }
                });
                dialogDeleteAll.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDeleteAll.cancel();
                        // Cancelling releases the delete lock, so single deletes and another
                        // delete-all can run again.
                        isMultiDelete = false;
                    }
                });
                dialogDeleteAll.show();
                return true;
            }
            return false;
        } else if (id == android.R.id.home) {
            // Up navigation is held back while the followers backup is being copied, or while any
            // fetch or unfollow flag is set. Otherwise the caller receives need_logout false and
            // the current need_refresh value.
            if (InstaConstants.backupFollowersInProgress) {
                Toast toast = Toast.makeText(UnfollowersActivity.this, getResources().getString(R.string.backup_followers), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                if (InstaConstants.isFetchingInProgress || InstaConstants.isUnfollowTop || InstaConstants.isSingleUnfollow || InstaConstants.isUnfollowBottom) {
                    Toast toast = Toast.makeText(UnfollowersActivity.this, getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    Intent result = new Intent();
                    result.putExtra("need_logout", false);
                    result.putExtra("need_refresh", needToRefresh);
                    setResult(RESULT_OK, result);
                    UnfollowersActivity.this.finish();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The retry button and its container both restart a sync exactly as the refresh item does,
     * with the same network check and in-progress guard.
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
                        recentUnfollowerList.setVisibility(View.INVISIBLE);
                        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                                TimeUnit.SECONDS, workQueue);
                        new RefreshUnfollowersList().executeOnExecutor(executor);
                    } else {
                        Toast toast = Toast.makeText(UnfollowersActivity.this, getResources().getString(R.string.plz_wait), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(UnfollowersActivity.this, getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered while the screen is resumed, so the receiver can end a running sync early
        // when connectivity drops. onStop and onDestroy both unregister it.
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
     * Counts the device as connected whenever getActiveNetworkInfo returns an object, without
     * checking that network's connected state. It takes a Context so the receiver can pass the one
     * it was given.
     */
    private boolean isNetworkConnectedNew(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * On a connectivity broadcast with no active network during a sync, this records the sync as
     * failed at the current time and swaps the list and counter for the retry view. It also resets
     * both page counters and clears isFetchingInProgress. With a network present, or with no sync
     * running, it does nothing.
     */
    private final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("intent Action : " + intent.getAction());
            boolean isConnected =isNetworkConnectedNew(context);
            if (!isConnected) {
                System.out.println("isFetchingInProgress : " + InstaConstants.isFetchingInProgress);
                if (InstaConstants.isFetchingInProgress) {
                    // Writes the same two keys as every failure path: the success flag set to
                    // false and the time set to now. The next start then reads a failed state.
                    if(lastSyncReport!=null){
                        lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                        long time = System.currentTimeMillis();
                        lastSyncReport.edit().putLong(loginUserId + "sync", time).commit();
                    }
                    if (recentUnfollowerList != null)
                        recentUnfollowerList.setVisibility(View.INVISIBLE);
                    if (counterView != null)
                        counterView.setVisibility(View.INVISIBLE);
                    if (retryContainer != null) {
                        retryContainer.setVisibility(View.VISIBLE);
                        System.out.println("Retry Container was not null....");
                    } else {
                        System.out.println("Retry Container was null....");
                    }
                    if (lastSynced != null) {
                        lastSynced.setVisibility(View.VISIBLE);
                        // The time was written just above, so the failed label normally carries a
                        // relative time such as "0 seconds ago". The " !" form is only for a
                        // missing time.
                        long sync = lastSyncReport.getLong(loginUserId + "sync", 0);
                        if (sync == 0) {
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String time = getDisplayableTime(sync);
                            lastSynced.setText(last_sync_failed + " : " + time);
                        }
                    }
                    followingsCount = 0;
                    followersCount = 0;
                    // stopShowingProgress runs before the flag is cleared so it takes its in-sync
                    // branch, which also hides the percentage bar.
                    stopShowingProgress();
                    InstaConstants.isFetchingInProgress = false;
                }
            }
        }
    };


    /**
     * Order matters here. initViews opens lastSyncReport and finds lastSynced, and getLoginCookies
     * reads both to label the last sync before it starts loading stored results. The ads
     * initialization listener does nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unfollowers);
        MobileAds.initialize(UnfollowersActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        initViews();
        setupToolbar();
        getLoginCookies();
    }


    private void initViews() {
        // Opened first because the receiver, getLoginCookies and both list tasks read it.
        lastSyncReport = getSharedPreferences("LASY_SYNC", MODE_PRIVATE);
        lastSynced = findViewById(R.id.lastSynced);
        counterView = findViewById(R.id.counterView);
        recentUnfollowerList = findViewById(R.id.recentUnfollowerList);
        // Row taps open a profile through onItemClick; the retry view and its button go to
        // onClick.
        recentUnfollowerList.setOnItemClickListener(this);
        no_recent_unfollowers = findViewById(R.id.no_recent_unfollowers);
        no_recent_unfollowers.setVisibility(View.INVISIBLE);
        retryContainer = findViewById(R.id.retryContainer);
        retryContainer.setOnClickListener(this);
        retryContainer.setVisibility(View.INVISIBLE);
        errorType = findViewById(R.id.errorType);
        retry = findViewById(R.id.retry);
        retry.setOnClickListener(this);
        loader = findViewById(R.id.loader);
        animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        // The loader's background must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) loader.getBackground();
        animRotate.setAnimationListener(this);
        line_progress = findViewById(R.id.line_progress);
        line_progress.setVisibility(View.INVISIBLE);
        deleteAnimation = AnimationUtils.loadAnimation(UnfollowersActivity.this, R.anim.anim_slide_out_right);
        // The listener is also kept in a field. The remove tasks call its end handler directly
        // when the removed row is off screen and so no animation runs.
        deleteAnimation.setAnimationListener(deleteAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After a single delete, the adapter redraws only once the slide-out has ended,
                // and then the flag is released for the next delete.
                if (isSingleDelete) {
                    if (recentUnfollowersAdapter != null) {
                        recentUnfollowersAdapter.notifyDataSetChanged();
                    }
                    isSingleDelete = false;
                } else if (isMultiDelete) {
                    if (data.size() > 0) {
                        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                                TimeUnit.SECONDS, workQueue);
                        new RemoveUserAsyncAll(data.get(0), 0).executeOnExecutor(executor);
                    } else {
                        isMultiDelete = false;
                        no_recent_unfollowers.setVisibility(View.VISIBLE);
                        counterView.setVisibility(View.INVISIBLE);
                        recentUnfollowerList.setVisibility(View.INVISIBLE);
                        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                                TimeUnit.SECONDS, workQueue);
                        // Arguments are search, refresh, delete-all: search and delete-all are
                        // hidden once nothing is left.
                        new UpdateMenu(false, false, false).executeOnExecutor(executor);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        setupAd();
    }

    /**
     * Shows a banner unless the INAPP_PURCHAGED preferences hold true under is_puechased. In that
     * case the container is set to GONE and takes no space in the layout.
     */
    private void setupAd() {
        adsContainor = findViewById(R.id.adsContainor);
        SharedPreferences inAppPurchagedPref = getSharedPreferences("INAPP_PURCHAGED", 0);
        boolean isPurchaged = inAppPurchagedPref.getBoolean("is_puechased", false);
        if (!isPurchaged) {
            showAdaptiveAds();
        } else {
            adsContainor.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the banner in code with the unit id from resources, adds it to the container, and
     * then sizes and loads it in loadBanner.
     */
    private void showAdaptiveAds() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ads_banner_id));
        adsContainor.addView(adView);
        loadBanner();
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The size has to be set before loadAd. It is recomputed from the current screen width on
        // each call.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Use the screen width in dp as the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = outMetrics.widthPixels;
        // Dividing pixels by density gives dp, truncated: 1080 px at density 2.75 gives 392. The
        // helper returns an anchored adaptive banner size for that width in the current
        // orientation.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The subtitle starts empty; showList later puts the row count in it. Enabling home as up
     * makes the back arrow arrive in onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        String toolbar_title = getResources().getString(R.string.recent_unfollowers);
        toolbar.setTitle(toolbar_title);
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Builds the request headers, opens the preferences and restores the account's session. When
     * cookies are stored, it also shows the last-sync label and starts loading stored results.
     * Without stored cookies, no list load starts and the spinner stays hidden.
     */
    private void getLoginCookies() {
        String userLang = Locale.getDefault().getLanguage();
        // For language en and country US this gives "en-US,en;q=0.8,en-US;q=0.5,en;q=0.3": the
        // device locale first, then its bare language, then fixed English fallbacks with lower
        // weights.
        acceptLanguage = userLang + "-" + Locale.getDefault().getCountry() + "," + userLang + ";q=0.8,en-US;q=0.5,en;q=0.3";
        userAgent = InstaConstants.generateUserAgent(UnfollowersActivity.this);
        cookiesPref = getSharedPreferences("LOGIN_COOKIES", MODE_PRIVATE);
        currentUser = getSharedPreferences("CURRENT_USER_INFO", MODE_PRIVATE);
        loginPref = getSharedPreferences("LOGIN_USER_INFO", MODE_PRIVATE);
        needToUpdateFollowersTablePref = getSharedPreferences("NEED_UPDATE_FOLLOWERS_BACKUP", MODE_PRIVATE);
        followUnfollowCountPref = getSharedPreferences("FOLLOW_UNFOLLOW_COUNT", MODE_PRIVATE);
        // The current account id, or null when none is stored. Every later preference key and
        // query uses it.
        loginUserId = currentUser.getString("CURRENT_USER", null);
        String currentUserJson = loginPref.getString(loginUserId, null);
        feedBackPref = getSharedPreferences("FEED_BACK_PREF", MODE_PRIVATE);
        // The uuid, rankToken and recent-unfollowers file come only from the stored login JSON;
        // without that JSON they stay null.
        if (currentUserJson != null) {
            Gson gson = new Gson();
            LoginUserInfo loginUserInfo = gson.fromJson(currentUserJson, LoginUserInfo.class);
            uuid = loginUserInfo.getUuid();
            // For example, an id of 123 and a uuid of u1 give 123_u1.
            rankToken = loginUserId + "_" + uuid;
            String userName = loginUserInfo.getUserName();
            System.out.println("userName : " + userName);
            recentUnfollowersPrefShow = getSharedPreferences(RECENT_PREF_FILE_PREFIX + "_" + userName.toLowerCase(Locale.getDefault()).trim(), MODE_PRIVATE);
        } else {
            System.out.println("loginUserJson was null");
        }

        backupSuccessPref = getSharedPreferences("IS_SUCCESSFUL", MODE_PRIVATE);
        // Cookies are stored as a JSON array under the user id. Gson rebuilds them into the shared
        // list that every request's cookie jar returns.
        String loginCookies = cookiesPref.getString(loginUserId, null);
        if (loginCookies != null) {
            Gson gson = new Gson();
            Cookie[] cookieList = gson.fromJson(loginCookies, Cookie[].class);
            instaCookies = new ArrayList<>();
            Collections.addAll(instaCookies, cookieList);
            LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
            ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                    TimeUnit.SECONDS, workQueue);
            last_sync = getResources().getString(R.string.last_sync);
            last_sync_failed = getResources().getString(R.string.last_sync_failed);
            // A time of 0 means no sync has been recorded for this account, so the label is
            // hidden. Otherwise the label shows the success or failure prefix followed by the
            // relative time.
            long sync = lastSyncReport.getLong(loginUserId + "sync", 0);
            boolean successful = lastSyncReport.getBoolean(loginUserId, false);
            if (sync == 0) {
                lastSynced.setVisibility(View.GONE);
            } else {
                lastSynced.setVisibility(View.VISIBLE);
                String showTime = getDisplayableTime(sync);
                if (successful) {
                    lastSynced.setText(last_sync + " : " + showTime);
                } else {
                    lastSynced.setText(last_sync_failed + " : " + showTime);
                }
            }
            // Reads stored results without any network request. A sync starts only from refresh or
            // retry.
            new UnfollowersListTaskNew(loginUserId).executeOnExecutor(executor);
        }
    }

    /**
     * Fires when animRotate begins and also starts the frame animation of the loader's background,
     * so the spinner both turns and cycles its frames.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animationDrawable != null) {
            animationDrawable.start();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * The counter always becomes visible. During a sync the percentage bar restarts at 0;
     * otherwise the spinner starts. Callers that want the spinner therefore clear
     * isFetchingInProgress first.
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
     * Both branches stop and hide the spinner, but only the in-sync branch also hides the
     * percentage bar. That is why callers stop the progress before clearing isFetchingInProgress.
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
     * Shows a list of recent-unfollower rows. The list becomes data, the adapter takes its own
     * unfiltered copy, and the subtitle shows the count, such as " (7)" for seven rows. It also
     * clears backupFollowersInProgress, so the backup toast no longer blocks leaving.
     */
    private void showList(final List<RecentUnfollowersData> dataList) {
        stopShowingProgress();
        InstaConstants.backupFollowersInProgress = false;
        data = dataList;
        no_recent_unfollowers.setVisibility(View.INVISIBLE);
        counterView.setVisibility(View.INVISIBLE);
        recentUnfollowerList.setVisibility(View.VISIBLE);
        String toolbar_title = getResources().getString(R.string.recent_unfollowers);
        toolbar.setTitle(toolbar_title);
        toolbar.setSubtitle(" (" + dataList.size() + ")");
        // A fresh adapter on each call, so any earlier search filter and snapshot are discarded.
        recentUnfollowersAdapter = new RecentUnfollowersAdapter(dataList);
        recentUnfollowerList.setAdapter(recentUnfollowersAdapter);
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                TimeUnit.SECONDS, workQueue);
        // Search and delete-all are shown once a list is on screen.
        new UpdateMenu(true, false, true).executeOnExecutor(executor);
    }

    /**
     * The database row is removed on a new background thread. The list change, animation and
     * toolbar update follow in onPostExecute on the UI thread.
     */
    private void removeUser(RecentUnfollowersData user, int position) {
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                TimeUnit.SECONDS, workQueue);
        new RemoveUserAsync(user, position).executeOnExecutor(executor);
    }

    /**
     * Sends an unfollow for one row. The caller sets isSingleUnfollow first, and each outcome path
     * clears it: success, HTTP error, read error, network failure, a build error, or missing login
     * data.
     */
    private void unFollowUser(final RecentUnfollowersData user, final int position) {
        String currentUserJson = loginPref.getString(loginUserId, null);
        if (currentUserJson != null) {
            Gson gson = new Gson();
            // The csrf token is read from the stored login JSON on every call.
            LoginUserInfo loginUserInfo = gson.fromJson(currentUserJson, LoginUserInfo.class);
            String csrfToken = loginUserInfo.getCsrfToken();
            // Serialized to JSON by Gson and signed. "wifi-none" is passed to the parameters
            // object as its last argument, unchanged.
            UserUnfollowParameters parameters = new UserUnfollowParameters(uuid, loginUserId, user.userId, csrfToken, "wifi-none");
            String json = getJsonString(parameters);
            try {
                // The JSON is signed with HMAC-SHA256 under InstaConstants.SECRET_KEY, giving 64
                // hex characters. These are URL-decoded and joined to the JSON with a dot, so
                // signed_body reads "<hex>.<json>". Any exception while building the request lands
                // in the outer catch, which only clears isSingleUnfollow.
                String signedBody = URLDecoder.decode(hmacSha256(InstaConstants.SECRET_KEY, json));
                RequestBody formBody = new FormBody.Builder()
                        .add("ig_sig_key_version", "4")
                        .add("signed_body", (signedBody + "." + json))
                        .build();
                // The target's id appears both in this path and inside the signed JSON.
                String url = BASE_URL + "friendships/destroy/" + user.userId + "/";
                // Each call builds its own client: 30-second connect, read, write and whole-call
                // limits, HTTP/1.1 only, and a cookie jar that returns the stored session.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .callTimeout(30, TimeUnit.SECONDS)
                        .protocols(Arrays.asList(Protocol.HTTP_1_1))
                        .retryOnConnectionFailure(true)
                        .cookieJar(new CookieJar() {
                            @Override
                            public List<Cookie> loadForRequest(HttpUrl url) {
                                return instaCookies;
                            }
                            @Override
                            public void saveFromResponse(HttpUrl url, List<Cookie> instaCookies) {
                            }
                        })
                        .build();
                // The Connection: close header asks the server not to keep the socket open. The
                // body is form-encoded to match the Content-type header.
                Request request = new Request.Builder()
                        .addHeader("User-Agent", userAgent)
                        .addHeader("Connection", "close")
                        .addHeader("Accept", "*/*")
                        .addHeader("Accept-Language", acceptLanguage)
                        .addHeader("X-IG-Capabilities", "3QI=")
                        .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .url(url)
                        .post(formBody)
                        .build();
                // enqueue returns at once, and both callbacks run on an OkHttp background thread.
                // Views are therefore touched only inside runOnUiThread, while preference and
                // database calls run directly.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        // A failed call clears the flag and puts the unfollow label back on the
                        // row if it is still on screen. It then shows the exception text, or the
                        // retry label, in a dialog and stores the unchanged follow-unfollow count.
                        call.cancel();
                        InstaConstants.isSingleUnfollow = false;
                        UnfollowersActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int wantedPosition = position;
                                int firstPosition = recentUnfollowerList.getFirstVisiblePosition() - recentUnfollowerList.getHeaderViewsCount(); // This is the same as child #0
                                int wantedChild = wantedPosition - firstPosition;
                                // Only a row currently on screen has a child view. For a row
                                // scrolled off, nothing is changed and only a warning is logged.
                                if (wantedChild >= 0 && wantedChild < recentUnfollowerList.getChildCount()) {
                                    View wantedView = recentUnfollowerList.getChildAt(wantedChild);
                                    Button unfollowFollow = wantedView.findViewById(R.id.unfollowFollow);
                                    unfollowFollow.setText(getResources().getString(R.string.unfollow_btn_label));
                                }else{
                                    // Could not find child
                                    Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                }
                                String dialogTitle = getResources().getString(R.string.error),
                                        dialogMessage = (e.getMessage() != null) ? e.getMessage() : getResources().getString(R.string.retry_again_label),
                                        dialogPositiveText = getResources().getString(R.string.ok);
                                final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(UnfollowersActivity.this)
                                        .title(dialogTitle).content(dialogMessage).positiveText(dialogPositiveText)
                                        .titleColorRes(R.color.primaryDark).contentColor(getResources().getColor(R.color.dialog_content_color))
                                        .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                                        .positiveColorRes(R.color.primaryDark).cancelable(true)
                                        .buttonRippleColorRes(R.color.primaryDark).build();
                                dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogUnfollowAlert.cancel();
                                    }
                                });
                                dialogUnfollowAlert.show();
                            }
                        });
                        // Persists the shared count even though this path did not change it.
                        followUnfollowCountPref.edit().putInt("FUF_COUNT", InstaConstants.followUnfollowCount).commit();
                    }

                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                        // The body is read fully into a string before branching, because the error
                        // branch parses it later on the UI thread, after the body has been closed.
                        final ResponseBody body = response.body();
                        try {
                            final String result = body.string();
                            final boolean isSuccess = response.isSuccessful();
                            // On success the shared count grows by one and is stored, and a
                            // history row is stamped with the current time. The user is also
                            // removed from the followings table, which the adapter's lookup reads
                            // when deciding whether to show the unfollow button.
                            if (isSuccess) {
                                InstaConstants.followUnfollowCount++;
                                followUnfollowCountPref.edit().putInt("FUF_COUNT", InstaConstants.followUnfollowCount).commit();
                                HistoryTable historyTable = new HistoryTable();
                                historyTable.setLoginUserId(user.loginUserId);
                                historyTable.setUserId(user.userId);
                                historyTable.setUserName(user.userName);
                                historyTable.setUserFullName(user.userFullName);
                                historyTable.setUserProfileUrl(user.userProfileUrl);
                                long unfollowedAt = System.currentTimeMillis();
                                historyTable.setTimeStamp(getDate(unfollowedAt));
                                MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                        databaseAccessObject().insertUserInHistoryTable(historyTable);
                                MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                        databaseAccessObject().deleteUserFromFollowingsTable(user.loginUserId, user.userId);
                                // Hides the row's button right away instead of waiting for the row
                                // to be bound again.
                                UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int wantedPosition = position;
                                        int firstPosition = recentUnfollowerList.getFirstVisiblePosition() - recentUnfollowerList.getHeaderViewsCount(); // This is the same as child #0
                                        int wantedChild = wantedPosition - firstPosition;
                                        // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                                        // So that means your view is child #2 in the ViewGroup:
                                        if (wantedChild >= 0 && wantedChild < recentUnfollowerList.getChildCount()) {
                                            View wantedView = recentUnfollowerList.getChildAt(wantedChild);
                                            Button unfollowFollow = wantedView.findViewById(R.id.unfollowFollow);
                                            unfollowFollow.setVisibility(View.INVISIBLE);
                                        }else{
                                            Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                        }
                                    }
                                });
                                InstaConstants.isSingleUnfollow = false;
                                // Tells the caller, through need_refresh, that its data has
                                // changed.
                                needToRefresh = true;
                                if (body != null) {
                                    body.close();
                                }
                            } else {
                                // An HTTP error clears the flag and closes the body first; the
                                // reply text was already copied into result.
                                InstaConstants.isSingleUnfollow = false;
                                if (body != null) {
                                    body.close();
                                }
                                followUnfollowCountPref.edit().putInt("FUF_COUNT", InstaConstants.followUnfollowCount).commit();
                                UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Error replies are sorted by shape. A status
                                            // containing fail with logout_reason asks for logout.
                                            // Otherwise, a message containing feedback_required
                                            // shows the server's feedback text with a help button,
                                            // and any other message shows a plain error. Replies
                                            // matching none of these show nothing. A body that is
                                            // not JSON, or lacks a key read here, only prints a
                                            // stack trace.
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (jsonObject.has("status") && jsonObject.getString("status").contains("fail")) {
                                                if (jsonObject.has("logout_reason")) {
                                                    String dialogTitle = jsonObject.getString("message"),
                                                            dialogMessage = jsonObject.getString("error_title") + " , " + jsonObject.getString("error_body"),
                                                            dialogPositive = getResources().getString(R.string.logout);
                                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(UnfollowersActivity.this)
                                                            .title(dialogTitle).content(dialogMessage).positiveText(dialogPositive).cancelable(false)
                                                            .titleColorRes(R.color.primaryDark).contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark).buttonRippleColorRes(R.color.primaryDark).build();
                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialogUnfollowAlert.cancel();
                                                            // Closing with need_logout true lets the caller end
                                                            // the session; this dialog cannot be dismissed any
                                                            // other way.
                                                            Intent result = new Intent();
                                                            result.putExtra("need_logout", true);
                                                            UnfollowersActivity.this.setResult(RESULT_OK, result);
                                                            UnfollowersActivity.this.finish();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                } else {
                                                    if (jsonObject.has("message")) {
                                                        // Java escape sequences in the message, such as
                                                        // backslash-u forms, are turned into characters
                                                        // before the substring check.
                                                        final String errorMessage = StringEscapeUtils.unescapeJava(jsonObject.getString("message"));
                                                        if (errorMessage.contains("feedback_required")) {
                                                            String dialogTitle = jsonObject.getString("feedback_title"),
                                                                    dialogMessage = jsonObject.getString("feedback_message"),
                                                                    dialogPositive = getResources().getString(R.string.how_to_fix);
                                                            final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(UnfollowersActivity.this)
                                                                    .title(dialogTitle).icon(getResources().getDrawable(R.drawable.ic_error)).content(dialogMessage)
                                                                    .positiveText(dialogPositive).titleColorRes(R.color.primaryDark)
                                                                    .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                                    .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                                                                    .positiveColorRes(R.color.primaryDark).buttonRippleColorRes(R.color.primaryDark).build();
                                                            dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    dialogUnfollowAlert.cancel();
                                                                    // The help button swaps the feedback dialog for a
                                                                    // second dialog holding a WebView that loads a page
                                                                    // chosen by the UI language.
                                                                    View view = getLayoutInflater().inflate(R.layout.help_webview, null);
                                                                    WebView helpWebView = view.findViewById(R.id.helpWebView);
                                                                    String currentLanguage = getCurrentLanguage();
                                                                    System.out.println("currentLanguage : " + currentLanguage);
                                                                    String url;
                                                                    // Seven non-English codes pick their own page, and
                                                                    // every other code falls back to the English one.
                                                                    // Portuguese maps to the br page, and "in" is the
                                                                    // code Java's Locale reports for Indonesian.
                                                                    switch (currentLanguage) {
                                                                        case "ms":
                                                                            url = "https://help.example/followers/" + "ms.html";
                                                                            break;
                                                                        case "el":
                                                                            url = "https://help.example/followers/" + "el.html";
                                                                            break;
                                                                        case "es":
                                                                            url = "https://help.example/followers/" + "es.html";
                                                                            break;
                                                                        case "pt":
                                                                            url = "https://help.example/followers/" + "br.html";
                                                                            break;
                                                                        case "it":
                                                                            url = "https://help.example/followers/" + "it.html";
                                                                            break;
                                                                        case "fa":
                                                                            url = "https://help.example/followers/" + "fa.html";
                                                                            break;
                                                                        case "in":
                                                                            url = "https://help.example/followers/" + "in.html";
                                                                            break;
                                                                        case "en":
                                                                            url = "https://help.example/followers/" + "en.html";
                                                                            break;
                                                                        default:
                                                                            url = "https://help.example/followers/" + "en.html";
                                                                            break;
                                                                    }
                                                                    helpWebView.loadUrl(url);
                                                                    new MaterialDialog.Builder(UnfollowersActivity.this)
                                                                            .customView(view, true).positiveText(R.string.ok).show();
                                                                }
                                                            });
                                                            dialogUnfollowAlert.show();
                                                        } else {
                                                            String dialogTitle = getResources().getString(R.string.error),
                                                                    dialogPositive = getResources().getString(R.string.ok);
                                                            final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(UnfollowersActivity.this)
                                                                    .title(dialogTitle).content(errorMessage).positiveText(dialogPositive)
                                                                    .titleColorRes(R.color.primaryDark).contentColor(getResources().getColor(R.color.dialog_content_color))
                                                                    .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                                                                    .positiveColorRes(R.color.primaryDark).buttonRippleColorRes(R.color.primaryDark).build();
                                                            dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    dialogUnfollowAlert.cancel();
                                                                    // Dismissing the plain error puts the row's label
                                                                    // back and clears the flag, which the HTTP-error
                                                                    // path had already cleared.
                                                                    int wantedPosition = position;
                                                                    int firstPosition = recentUnfollowerList.getFirstVisiblePosition() - recentUnfollowerList.getHeaderViewsCount(); // This is the same as child #0
                                                                    int wantedChild = wantedPosition - firstPosition;
                                                                    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                                                                    // So that means your view is child #2 in the ViewGroup:
                                                                    if (wantedChild >= 0 && wantedChild < recentUnfollowerList.getChildCount()) {
                                                                        View wantedView = recentUnfollowerList.getChildAt(wantedChild);
                                                                        Button unfollowFollow = wantedView.findViewById(R.id.unfollowFollow);
                                                                        unfollowFollow.setText(getResources().getString(R.string.unfollow_btn_label));
                                                                    }else{
                                                                        // Could not find child
                                                                        Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                                                    }
                                                                    InstaConstants.isSingleUnfollow = false;
                                                                }
                                                            });
                                                            dialogUnfollowAlert.show();
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } catch (IOException e) {
                            // A failure while reading the body is handled like a network failure:
                            // the flag is cleared, the label restored, a dialog shown and the
                            // count stored.
                            e.printStackTrace();
                            call.cancel();
                            InstaConstants.isSingleUnfollow = false;
                            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int wantedPosition = position;
                                    int firstPosition = recentUnfollowerList.getFirstVisiblePosition() - recentUnfollowerList.getHeaderViewsCount(); // This is the same as child #0
                                    int wantedChild = wantedPosition - firstPosition;
                                    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                                    // So that means your view is child #2 in the ViewGroup:
                                    if (wantedChild >= 0 && wantedChild < recentUnfollowerList.getChildCount()) {
                                        View wantedView = recentUnfollowerList.getChildAt(wantedChild);
                                        Button unfollowFollow = wantedView.findViewById(R.id.unfollowFollow);
                                        unfollowFollow.setText(getResources().getString(R.string.unfollow_btn_label));
                                    }else{
                                        // Could not find child
                                        Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                    }
                                    String dialogTitle = getResources().getString(R.string.error),
                                            dialogMessage = (e.getMessage() != null) ? e.getMessage() : getResources().getString(R.string.retry_again_label),
                                            dialogPositiveText = getResources().getString(R.string.ok);
                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(UnfollowersActivity.this)
                                            .title(dialogTitle).content(dialogMessage).positiveText(dialogPositiveText)
                                            .titleColorRes(R.color.primaryDark).contentColor(getResources().getColor(R.color.dialog_content_color))
                                            .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                                            .positiveColorRes(R.color.primaryDark).cancelable(true)
                                            .buttonRippleColorRes(R.color.primaryDark).build();
                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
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
            } catch (Exception ex) {
                // Reached when building the request or the signature throws. Only the flag is
                // cleared, and nothing is shown.
                ex.printStackTrace();
                InstaConstants.isSingleUnfollow = false;
            }
        } else {
            // Without stored login data no request is sent. Clearing the flag lets the button be
            // tapped again.
            InstaConstants.isSingleUnfollow = false;
        }
    }

    /**
     * Opens the tapped row's profile, refused while an unfollow or delete is running. The intent
     * is pinned to the official app's package. When that app is missing, startActivity throws
     * ActivityNotFoundException, and a plain view intent for the profile web page is tried,
     * started only if some activity resolves it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!InstaConstants.isSingleUnfollow && !isSingleDelete && !isMultiDelete) {
            // position indexes data, which holds the rows the current search shows, so it matches
            // the tapped row.
            String userName = data.get(position).userName;
            Uri uri = Uri.parse("http://instagram.com/_u/" + userName);
            Intent profileIntent = new Intent(Intent.ACTION_VIEW, uri);
            profileIntent.setPackage("com.instagram.android");
            try {
                startActivity(profileIntent);
            } catch (ActivityNotFoundException e) {
                Intent webProfile = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + userName));
                if (webProfile.resolveActivity(getPackageManager()) != null) {
                    startActivity(webProfile);
                }
            }
        }
    }

    /**
     * Submitting does nothing more, because the list is already filtered on every change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) { return true; }

    /**
     * Filtering is posted to the UI thread. Text typed before showList creates an adapter is
     * ignored. Returning true marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(final String newText) {
        UnfollowersActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recentUnfollowersAdapter != null) {
                    recentUnfollowersAdapter.filter(newText);
                }
            }
        });
        return true;
    }

    /**
     * Fetches one page of the account's followings. A null nextId requests the first page;
     * otherwise the server's next_max_id is sent back with the key version and rankToken. Each
     * page is stored, then either the next page or the first followers page is requested from the
     * UI thread.
     */
    private void parseUserFollowings(final String loginUserId, final String nextId) {
        // Set on every page. Only a completed backup rebuild sets it back to false, so a sync that
        // stops midway leaves it true.
        needToUpdateFollowersTablePref.edit().putBoolean(loginUserId, true).commit();
        String url;
        if (nextId == null) {
            url = BASE_URL + "friendships/" + loginUserId + "/following/";
        } else {
            // For account 123 and cursor c2, the path is
            // friendships/123/following/?max_id=c2&ig_sig_key_version=4&rank_token=123_<uuid>.
            url = BASE_URL + "friendships/" + loginUserId + "/following/?max_id=" + nextId + "&ig_sig_key_version=4&rank_token=" + rankToken;
        }
        // Checked before every page, not only the first. Losing the network midway ends the sync
        // with the retry view and a failed record, without sending a request.
        if (!isNetworkConnected()) {
            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
            long time = System.currentTimeMillis();
            lastSyncReport.edit().putLong(loginUserId + "sync", time).commit();
            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopShowingProgress();
                    retryContainer.setVisibility(View.VISIBLE);
                    String errorMessage = getResources().getString(R.string.retry_again_label);
                    errorType.setText(errorMessage);
                    recentUnfollowerList.setVisibility(View.INVISIBLE);
                    counterView.setVisibility(View.INVISIBLE);
                    InstaConstants.isFetchingInProgress = false;
                    lastSynced.setVisibility(View.VISIBLE);
                    long sync = lastSyncReport.getLong(loginUserId + "sync", 0);
                    if (sync == 0) {
                        lastSynced.setText(last_sync_failed + " !");
                    } else {
                        String time = getDisplayableTime(sync);
                        lastSynced.setText(last_sync_failed + " : " + time);
                    }
                    System.out.println("Parsing Followings onError");
                }
            });
            return;
        }
        // A new client per page, with the same limits and cookie jar as the unfollow request.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .callTimeout(30, TimeUnit.SECONDS)
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .retryOnConnectionFailure(true)
                .cookieJar(new CookieJar() {
                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return instaCookies;
                    }

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> instaCookies) {
                    }
                })
                .build();
        // A GET with the same headers as the unfollow request; the page cursor travels only in the
        // query string.
        Request request = new Request.Builder()
                .addHeader("User-Agent", userAgent)
                .addHeader("Connection", "close")
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", acceptLanguage)
                .addHeader("X-IG-Capabilities", "3QI=")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network failure records the sync as failed at the current time and shows the
                // retry view with the exception text or the retry label. It also hides the list
                // and counter and clears isFetchingInProgress after stopping the progress.
                call.cancel();
                lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                long time = System.currentTimeMillis();
                lastSyncReport.edit().putLong(loginUserId + "sync", time).commit();
                UnfollowersActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        retryContainer.setVisibility(View.VISIBLE);
                        String message;
                        if (e.getMessage() != null) {
                            message = e.getMessage();
                            errorType.setText(message);
                        } else {
                            message = getResources().getString(R.string.retry_again_label);
                            errorType.setText(message);
                        }
                        recentUnfollowerList.setVisibility(View.INVISIBLE);
                        counterView.setVisibility(View.INVISIBLE);
                        InstaConstants.isFetchingInProgress = false;
                        lastSynced.setVisibility(View.VISIBLE);
                        long sync = lastSyncReport.getLong(loginUserId + "sync", 0);
                        if (sync == 0) {
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String time = getDisplayableTime(sync);
                            lastSynced.setText(last_sync_failed + " : " + time);
                        }
                    }
                });
                // Reset so a later sync counts from zero; RefreshUnfollowersList also resets both
                // counters before paging.
                followingsCount = 0;
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final boolean isSuccessful = response.isSuccessful();
                // Only a 2xx reply is parsed as a page. Any other status goes to the error branch
                // further down.
                if (isSuccessful) {
                    ResponseBody body = response.body();
                    try {
                        String responseString = body.string();
                        JSONObject jsonObject = new JSONObject(responseString);
                        // Each entry needs "pk", "username", "full_name" and "profile_pic_url". A
                        // missing key throws JSONException, which ends the sync like a failed read.
                        final JSONArray jsonArray = jsonObject.getJSONArray("users");
                        // Rows are inserted one at a time on this background thread, and each
                        // posts a counter update. The posted runnables run on the UI thread in
                        // insert order.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject usersObjects = jsonArray.getJSONObject(i);
                            String userId = usersObjects.getString("pk");
                            String userName = usersObjects.getString("username");
                            String fullName = usersObjects.getString("full_name");
                            String userPicUrl = usersObjects.getString("profile_pic_url");
                            FollowingsTable followThisUser = new FollowingsTable();
                            followThisUser.setUserId(userId);
                            followThisUser.setUserName(userName);
                            followThisUser.setUserFullName(fullName);
                            followThisUser.setUserProfileUrl(userPicUrl);
                            followThisUser.setLoginUserId(loginUserId);
                            MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                    databaseAccessObject().insertAllFollowings(followThisUser);
                            // count is the 1-based index within this page. It is final so the
                            // posted runnable captures this row's value rather than the loop
                            // variable.
                            final int count = i + 1;
                            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    counterView.setVisibility(View.VISIBLE);
                                    int totalCount = followingsCount + count;
                                    String countString = "Fetching Followings : " + totalCount;
                                    counterView.setText(countString);
                                    System.out.println("Followings Count : " + totalCount);
                                }
                            });
                        }
                        // big_list true means another page exists, and its cursor is in
                        // next_max_id. The running total is advanced and the next request made on
                        // the UI thread, the same thread that reads the total for the counter
                        // text.
                        boolean isBig = jsonObject.getBoolean("big_list");
                        if (isBig) {
                            final String nextId = jsonObject.getString("next_max_id");
                            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    followingsCount = followingsCount + jsonArray.length();
                                    if (following_count != 0) {
                                        // For 400 of 1000 followings the bar reads 40; the value
                                        // is truncated, not rounded.
                                        double prog = (double) followingsCount / following_count * 100;
                                        line_progress.setProgress((int) prog);
                                    }
                                    parseUserFollowings(loginUserId, nextId);
                                }
                            });
                        } else {
                            // After the last followings page, deleteAllNetworkFollowers runs for
                            // this account before any followers page is requested.
                            MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                    .databaseAccessObject().deleteAllNetworkFollowers(loginUserId);
                            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Followers paging starts from the UI thread with a null
                                    // cursor, as every later page does.
                                    parseUserFollowers(loginUserId, null);
                                }
                            });
                        }
                    } catch (JSONException | IOException e) {
                        // handle failure: a page without its expected fields ends the sync too
                        e.printStackTrace();
                        // A read or parse error is handled like a network failure: a failed
                        // record, the retry view with the exception text, and the counter reset.
                        lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                        long time = System.currentTimeMillis();
                        lastSyncReport.edit().putLong(loginUserId + "sync", time).commit();
                        UnfollowersActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopShowingProgress();
                                retryContainer.setVisibility(View.VISIBLE);
                                String errorMessage;
                                if (e.getMessage() != null) {
                                    errorMessage = e.getMessage();
                                    errorType.setText(errorMessage);
                                } else {
                                    errorMessage = getResources().getString(R.string.retry_again_label);
                                    errorType.setText(errorMessage);
                                }
                                recentUnfollowerList.setVisibility(View.INVISIBLE);
                                counterView.setVisibility(View.INVISIBLE);
                                InstaConstants.isFetchingInProgress = false;
                                lastSynced.setVisibility(View.VISIBLE);
                                long sync = lastSyncReport.getLong(loginUserId + "sync", 0);
                                if (sync == 0) {
                                    lastSynced.setText(last_sync_failed + " !");
                                } else {
                                    String time = getDisplayableTime(sync);
                                    lastSynced.setText(last_sync_failed + " : " + time);
                                }
                            }
                        });
                        followingsCount = 0;
                    }
                    // Closed after either outcome of the parse.
                    body.close();
                } else {
                    // A non-2xx reply records a failure, then posts two runnables. The first
                    // resets the progress and shows the retry view; the second shows a dialog for
                    // the error. Both run on the UI thread in the order posted.
                    ResponseBody body = response.body();
                    final String result = body.string();
                    body.close();
                    long time = System.currentTimeMillis();
                    lastSyncReport.edit().putLong(loginUserId + "sync", time).commit();
                    lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                    UnfollowersActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            InstaConstants.isFetchingInProgress = false;
                            // The retry view replaces the hidden list, as after a failed read.
                            retryContainer.setVisibility(View.VISIBLE);
                            errorType.setText(getResources().getString(R.string.retry_again_label));
                            long sync = lastSyncReport.getLong(loginUserId + "sync", 0);
                            if (sync == 0) {
                                lastSynced.setText(last_sync_failed + " !");
                            } else {
                                String time = getDisplayableTime(sync);
                                lastSynced.setText(last_sync_failed + " : " + time);
                            }
                        }
                    });
                    UnfollowersActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.has("status") && jsonObject.getString("status").contains("fail")) {
                                    if (jsonObject.has("logout_reason")) {
                                        String dialogTitle = jsonObject.getString("message");
                                        String dialogMessage = jsonObject.getString("error_title") + " , " + jsonObject.getString("error_body"),
                                                dialogPositive = getResources().getString(R.string.logout);
                                        final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(UnfollowersActivity.this)
                                                .title(dialogTitle).content(dialogMessage).positiveText(dialogPositive).cancelable(false)
                                                .titleColorRes(R.color.primaryDark).contentColor(getResources().getColor(R.color.dialog_content_color))
                                                .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                                                .positiveColorRes(R.color.primaryDark).buttonRippleColorRes(R.color.primaryDark).build();
                                        dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogUnfollowAlert.cancel();
                                                Intent result = new Intent();
                                                result.putExtra("need_logout", true);
                                                UnfollowersActivity.this.setResult(RESULT_OK, result);
                                                UnfollowersActivity.this.finish();
                                            }
                                        });
                                        dialogUnfollowAlert.show();
                                    } else {
                                        if (jsonObject.has("message")) {
                                            final String errorMessage = StringEscapeUtils.unescapeJava(jsonObject.getString("message"));
                                            if (errorMessage.contains("feedback_required")) {
                                                // Feedback replies are throttled per account. The
                                                // first one stores the current time and shows the
                                                // server's text. This code writes the time only when
                                                // none is stored, so six hours after that first one,
                                                // later ones offer logout; before then, the server's
                                                // text is shown again. For example, one at hour 3
                                                // shows the text and one at hour 7 offers logout.
                                                long lastFeedbackShownAt = feedBackPref.getLong(loginUserId + "_FEED_BACK_SHOW_TIME", 0);
                                                long now = System.currentTimeMillis();
                                                // Six hours in milliseconds is 21,600,000, well
                                                // inside int range before the long subtraction.
                                                long sixHoursAgo = now - (1000 * 60 * 60 * 6);
                                                if (lastFeedbackShownAt == 0) {
                                                    feedBackPref.edit().putLong(loginUserId + "_FEED_BACK_SHOW_TIME", now).commit();
                                                    String dialogTitle = jsonObject.getString("feedback_title"),
                                                            loginErrorMessage = jsonObject.getString("feedback_message"),
                                                            dialogPositive = getResources().getString(R.string.ok);
                                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(UnfollowersActivity.this)
                                                            .title(dialogTitle).icon(getResources().getDrawable(R.drawable.ic_error)).content(loginErrorMessage)
                                                            .positiveText(dialogPositive).titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark).buttonRippleColorRes(R.color.primaryDark).build();
                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                } else if (lastFeedbackShownAt < sixHoursAgo) {
                                                    String dialogTitle = getResources().getString(R.string.login_required),
                                                            loginErrorMessage = getResources().getString(R.string.login_required_msg),
                                                            dialogPositive = getResources().getString(R.string.login_required_ok),
                                                            dialogNegative = getResources().getString(R.string.login_required_cancel);
                                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(UnfollowersActivity.this)
                                                            .title(dialogTitle).icon(getResources().getDrawable(R.drawable.ic_error)).content(loginErrorMessage)
                                                            .positiveText(dialogPositive).negativeText(dialogNegative)
                                                            .titleColorRes(R.color.primaryDark).contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark).negativeColor(Color.BLACK)
                                                            .buttonRippleColorRes(R.color.primaryDark).build();
                                                    // Logging out closes the screen with need_logout
                                                    // true; the negative button only closes the dialog.
                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialogUnfollowAlert.cancel();
                                                            Intent result = new Intent();
                                                            result.putExtra("need_logout", true);
                                                            UnfollowersActivity.this.setResult(RESULT_OK, result);
                                                            UnfollowersActivity.this.finish();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                } else {
                                                    String dialogTitle = jsonObject.getString("feedback_title"),
                                                            loginErrorMessage = jsonObject.getString("feedback_message"),
                                                            dialogPositive = getResources().getString(R.string.ok);
                                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(UnfollowersActivity.this)
                                                            .title(dialogTitle).icon(getResources().getDrawable(R.drawable.ic_error)).content(loginErrorMessage)
                                                            .positiveText(dialogPositive).titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark).buttonRippleColorRes(R.color.primaryDark).build();
                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                }
                                            } else {
                                                String dialogTitle = getResources().getString(R.string.error),
                                                        dialogPositive = getResources().getString(R.string.ok);
                                                final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(UnfollowersActivity.this)
                                                        .title(dialogTitle).content(errorMessage).positiveText(dialogPositive)
                                                        .titleColorRes(R.color.primaryDark).contentColor(getResources().getColor(R.color.dialog_content_color))
                                                        .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                                                        .positiveColorRes(R.color.primaryDark).buttonRippleColorRes(R.color.primaryDark).build();
                                                dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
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
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches one page of followers the same way as the followings paging, storing each row and
     * counting into followersCount. Its last page ends the sync: the UI switches to the finding
     * message, the stored tables are reconciled on this background thread, and the success record
     * and label are written.
     */
    private void parseUserFollowers(final String loginUserId, final String nextId) {
        String url;
        if (nextId == null) {
            url = BASE_URL + "friendships/" + loginUserId + "/followers/";
        } else {
            url = BASE_URL + "friendships/" + loginUserId + "/followers/?max_id=" + nextId + "&ig_sig_key_version=4&rank_token=" + rankToken;
        }
        // The same offline check as in the followings paging, run before every page.
        if (!isNetworkConnected()) {
            long time = System.currentTimeMillis();
            lastSyncReport.edit().putLong(loginUserId + "sync", time).commit();
            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopShowingProgress();
                    retryContainer.setVisibility(View.VISIBLE);
                    String errorMessage = getResources().getString(R.string.retry_again_label);
                    errorType.setText(errorMessage);
                    recentUnfollowerList.setVisibility(View.INVISIBLE);
                    counterView.setVisibility(View.INVISIBLE);
                    InstaConstants.isFetchingInProgress = false;
                    lastSynced.setVisibility(View.VISIBLE);
                    long sync = lastSyncReport.getLong(loginUserId + "sync", 0);
                    if (sync == 0) {
                        lastSynced.setText(last_sync_failed + " !");
                    } else {
                        String time = getDisplayableTime(sync);
                        lastSynced.setText(last_sync_failed + " : " + time);
                    }
                    System.out.println("Parsing followers onError");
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
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return instaCookies;
                    }

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> instaCookies) {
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
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                call.cancel();
                lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                long time = System.currentTimeMillis();
                lastSyncReport.edit().putLong(loginUserId + "sync", time).commit();
                UnfollowersActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        retryContainer.setVisibility(View.VISIBLE);
                        String message;
                        if (e.getMessage() != null) {
                            message = e.getMessage();
                            errorType.setText(message);
                        } else {
                            message = getResources().getString(R.string.retry_again_label);
                            errorType.setText(message);
                        }
                        recentUnfollowerList.setVisibility(View.INVISIBLE);
                        counterView.setVisibility(View.INVISIBLE);
                        InstaConstants.isFetchingInProgress = false;
                        lastSynced.setVisibility(View.VISIBLE);
                        long sync = lastSyncReport.getLong(loginUserId + "sync", 0);
                        if (sync == 0) {
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String time = getDisplayableTime(sync);
                            lastSynced.setText(last_sync_failed + " : " + time);
                        }
                        System.out.println("Parsing followers onError");
                    }
                });
                followersCount = 0;
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final boolean isSuccess = response.isSuccessful();
                // The same split as in the followings paging: a 2xx reply is a page, and anything
                // else is an error reply.
                if (isSuccess) {
                    ResponseBody body = response.body();
                    try {
                        String responseString = body.string();
                        JSONObject jsonObject = new JSONObject(responseString);
                        final JSONArray jsonArray = jsonObject.getJSONArray("users");
                        // Each follower row is inserted on this thread and posts its running count
                        // for the counter text.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject usersObjects = jsonArray.getJSONObject(i);
                            String userId = usersObjects.getString("pk");
                            String userName = usersObjects.getString("username");
                            String fullName = usersObjects.getString("full_name");
                            String userPicUrl = usersObjects.getString("profile_pic_url");
                            FollowersTable follower = new FollowersTable();
                            follower.setUserId(userId);
                            follower.setUserName(userName);
                            follower.setUserFullName(fullName);
                            follower.setUserProfileUrl(userPicUrl);
                            follower.setLoginUserId(loginUserId);
                            MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                    databaseAccessObject().insertAllFollowers(follower);
                            final int count = i + 1;
                            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println("Followers count i : " + count);
                                    counterView.setVisibility(View.VISIBLE);
                                    int totalCount = followersCount + count;
                                    String countString = "Fetching Followers : " + totalCount;
                                    counterView.setText(countString);
                                    System.out.println("Followers Count : " + totalCount);
                                }
                            });
                        }
                        // The same cursor rule as for followings pages: the total and the next
                        // request move to the UI thread.
                        boolean isBig = jsonObject.getBoolean("big_list");
                        if (isBig) {
                            final String nextId = jsonObject.getString("next_max_id");
                            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    followersCount = followersCount + jsonArray.length();
                                    if (follower_count != 0) {
                                        // For 500 of 2000 followers the bar reads 25.
                                        double percentage = (double) followersCount / follower_count * 100;
                                        line_progress.setProgress((int) percentage);
                                    }
                                    parseUserFollowers(loginUserId, nextId);
                                }
                            });
                        } else {
                            // Success is recorded here, posted before reconciling starts. The
                            // order of calls swaps the bars: stopping while the flag is still set
                            // hides the percentage bar, clearing the flag makes start show the
                            // spinner, and the counter then shows the finding message.
                            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopShowingProgress();
                                    InstaConstants.isFetchingInProgress = false;
                                    lastSyncReport.edit().putBoolean(loginUserId, true).commit();
                                    long time = System.currentTimeMillis();
                                    lastSyncReport.edit().putLong(loginUserId + "sync", time).commit();
                                    startShowingProgress();
                                    counterView.setVisibility(View.VISIBLE);
                                    String searching = getResources().getString(R.string.plz_find_uf);
                                    counterView.setText(searching);
                                }
                            });
                            // Reconciliation depends on the stored state. With no followers backup
                            // this is a first sync, so the backup is built and the empty state
                            // shown. With a backup, the rows getNewRecentUnfollowers returns are
                            // stamped with the current time and inserted, the backup is rebuilt
                            // from the fresh followers, and the list is shown.
                            List<FollowersBackupTable> followersList = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                    databaseAccessObject().getAllFollowersBackup(loginUserId);
                            if (followersList.size() > 0) {
                                List<RecentUnfollowersData> recentUnfollowersDataList = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                        databaseAccessObject().getRecentUnfollowers(loginUserId);
                                System.out.println("recentUnfollowersDataList Size : " + recentUnfollowersDataList.size());
                                // A stored list already exists, so new rows are added if there are
                                // any, and then the list is rewritten and the backup rebuilt
                                // either way.
                                if (recentUnfollowersDataList.size() > 0) {
                                    List<RecentUnfollowersData> recentUnfollowers = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                            databaseAccessObject().getNewRecentUnfollowers(loginUserId);
                                    if (recentUnfollowers.size() > 0) {
                                        for (RecentUnfollowersData followData : recentUnfollowers) {
                                            RecentUnfollowersTable unfollowers = new RecentUnfollowersTable();
                                            unfollowers.setLoginUserId(followData.loginUserId);
                                            unfollowers.setUserId(followData.userId);
                                            unfollowers.setUserName(followData.userName);
                                            unfollowers.setUserFullName(followData.userFullName);
                                            unfollowers.setUserProfileUrl(followData.userProfileUrl);
                                            // Each new row gets the time of this sync as its
                                            // unfollow time.
                                            long unfollowedAt = System.currentTimeMillis();
                                            unfollowers.setTimeStamp(getDate(unfollowedAt));
                                            MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                                    .databaseAccessObject().insertAllRecentUnfollowers(unfollowers);
                                        }
                                        // The filtered rows are read before the table is cleared
                                        // and then written back with their original timestamps.
                                        // Reading after the delete would return nothing to write
                                        // back.
                                        List<RecentUnfollowersData> listNew = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                                .databaseAccessObject().getRecentUnfollowersWithRemovedRefollowers(loginUserId);
                                        MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                                .databaseAccessObject().deleteAllRecentUnfollowers(loginUserId);
                                        for (RecentUnfollowersData followData : listNew) {
                                            RecentUnfollowersTable unfollowers = new RecentUnfollowersTable();
                                            unfollowers.setLoginUserId(followData.loginUserId);
                                            unfollowers.setUserId(followData.userId);
                                            unfollowers.setUserName(followData.userName);
                                            unfollowers.setUserFullName(followData.userFullName);
                                            unfollowers.setUserProfileUrl(followData.userProfileUrl);
                                            unfollowers.setTimeStamp(followData.timeStamp);
                                            MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                                    .databaseAccessObject().insertAllRecentUnfollowers(unfollowers);
                                        }
                                        // The backup is replaced by a copy of the followers just
                                        // fetched, so the next sync compares against this one.
                                        // While copying, backupFollowersInProgress blocks leaving,
                                        // and the IS_SUCCESSFUL flag stays false until the last
                                        // row is written.
                                        MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                                .databaseAccessObject().deleteAllFollowersBackup(loginUserId);
                                        List<FollowersTable> list = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                                .databaseAccessObject().getAllFollowersNetwork(loginUserId);
                                        InstaConstants.backupFollowersInProgress = true;
                                        backupSuccessPref.edit().putBoolean(loginUserId, false).commit();
                                        for (FollowersTable table : list) {
                                            FollowersBackupTable followersBackupTable = new FollowersBackupTable();
                                            followersBackupTable.setLoginUserId(table.getLoginUserId());
                                            followersBackupTable.setUserId(table.getUserId());
                                            followersBackupTable.setUserName(table.getUserName());
                                            followersBackupTable.setUserFullName(table.getUserFullName());
                                            followersBackupTable.setUserProfileUrl(table.getUserProfileUrl());
                                            followersBackupTable.setTimeStamp(table.getTimeStamp());
                                            MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                                    databaseAccessObject().insertAllFollowersBackup(followersBackupTable);
                                        }
                                        InstaConstants.backupFollowersInProgress = false;
                                        backupSuccessPref.edit().putBoolean(loginUserId, true).commit();
                                        // Clears the mark that each followings page set.
                                        needToUpdateFollowersTablePref.edit().putBoolean(loginUserId, false).commit();
                                        // Read again after the rewrite. This local variable
                                        // shadows the field; showList then assigns the field.
                                        final List<RecentUnfollowersData> data = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                                databaseAccessObject().getRecentUnfollowers(loginUserId);
                                        UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showList(data);
                                            }
                                        });
                                    } else {
                                        // No new unfollowers were found, but the stored list is
                                        // still rewritten and the backup rebuilt, as above.
                                        List<RecentUnfollowersData> listNew = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                                .databaseAccessObject().getRecentUnfollowersWithRemovedRefollowers(loginUserId);
                                        MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                                .databaseAccessObject().deleteAllRecentUnfollowers(loginUserId);
                                        for (RecentUnfollowersData followData : listNew) {
                                            RecentUnfollowersTable unfollowers = new RecentUnfollowersTable();
                                            unfollowers.setLoginUserId(followData.loginUserId);
                                            unfollowers.setUserId(followData.userId);
                                            unfollowers.setUserName(followData.userName);
                                            unfollowers.setUserFullName(followData.userFullName);
                                            unfollowers.setUserProfileUrl(followData.userProfileUrl);
                                            unfollowers.setTimeStamp(followData.timeStamp);
                                            MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                                    .databaseAccessObject().insertAllRecentUnfollowers(unfollowers);
                                        }
                                        MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                                .databaseAccessObject().deleteAllFollowersBackup(loginUserId);
                                        List<FollowersTable> list = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                                .databaseAccessObject().getAllFollowersNetwork(loginUserId);
                                        InstaConstants.backupFollowersInProgress = true;
                                        backupSuccessPref.edit().putBoolean(loginUserId, false).commit();
                                        for (FollowersTable table : list) {
                                            FollowersBackupTable followersBackupTable = new FollowersBackupTable();
                                            followersBackupTable.setLoginUserId(table.getLoginUserId());
                                            followersBackupTable.setUserId(table.getUserId());
                                            followersBackupTable.setUserName(table.getUserName());
                                            followersBackupTable.setUserFullName(table.getUserFullName());
                                            followersBackupTable.setUserProfileUrl(table.getUserProfileUrl());
                                            followersBackupTable.setTimeStamp(table.getTimeStamp());
                                            MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                                    databaseAccessObject().insertAllFollowersBackup(followersBackupTable);
                                        }
                                        InstaConstants.backupFollowersInProgress = false;
                                        backupSuccessPref.edit().putBoolean(loginUserId, true).commit();
                                        needToUpdateFollowersTablePref.edit().putBoolean(loginUserId, false).commit();
                                        final List<RecentUnfollowersData> data = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                                databaseAccessObject().getRecentUnfollowers(loginUserId);
                                        UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showList(data);
                                            }
                                        });
                                    }
                                } else {
                                    // No stored list yet: new unfollowers, if any, are inserted
                                    // and the backup rebuilt. No rewrite pass runs on this path.
                                    List<RecentUnfollowersData> recentUnfollowers = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                            databaseAccessObject().getNewRecentUnfollowers(loginUserId);
                                    if (recentUnfollowers.size() > 0) {
                                        for (RecentUnfollowersData followData : recentUnfollowers) {
                                            RecentUnfollowersTable unfollowers = new RecentUnfollowersTable();
                                            unfollowers.setLoginUserId(followData.loginUserId);
                                            unfollowers.setUserId(followData.userId);
                                            unfollowers.setUserName(followData.userName);
                                            unfollowers.setUserFullName(followData.userFullName);
                                            unfollowers.setUserProfileUrl(followData.userProfileUrl);
                                            long unfollowedAt = System.currentTimeMillis();
                                            unfollowers.setTimeStamp(getDate(unfollowedAt));
                                            MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                                    .databaseAccessObject().insertAllRecentUnfollowers(unfollowers);
                                        }
                                        MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                                .databaseAccessObject().deleteAllFollowersBackup(loginUserId);
                                        List<FollowersTable> list = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                                .databaseAccessObject().getAllFollowersNetwork(loginUserId);
                                        InstaConstants.backupFollowersInProgress = true;
                                        backupSuccessPref.edit().putBoolean(loginUserId, false).commit();
                                        for (FollowersTable table : list) {
                                            FollowersBackupTable followersBackupTable = new FollowersBackupTable();
                                            followersBackupTable.setLoginUserId(table.getLoginUserId());
                                            followersBackupTable.setUserId(table.getUserId());
                                            followersBackupTable.setUserName(table.getUserName());
                                            followersBackupTable.setUserFullName(table.getUserFullName());
                                            followersBackupTable.setUserProfileUrl(table.getUserProfileUrl());
                                            followersBackupTable.setTimeStamp(table.getTimeStamp());
                                            MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                                    databaseAccessObject().insertAllFollowersBackup(followersBackupTable);
                                        }
                                        InstaConstants.backupFollowersInProgress = false;
                                        backupSuccessPref.edit().putBoolean(loginUserId, true).commit();
                                        needToUpdateFollowersTablePref.edit().putBoolean(loginUserId, false).commit();
                                        final List<RecentUnfollowersData> data = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                                databaseAccessObject().getRecentUnfollowers(loginUserId);
                                        UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showList(data);
                                            }
                                        });
                                    } else {
                                        // Nothing new and nothing stored: the backup and the
                                        // update mark are left as they were, and the empty state
                                        // is shown with search and delete-all hidden.
                                        UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                stopShowingProgress();
                                                InstaConstants.backupFollowersInProgress = false;
                                                no_recent_unfollowers.setVisibility(View.VISIBLE);
                                                counterView.setVisibility(View.INVISIBLE);
                                                LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                                                ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                                                        TimeUnit.SECONDS, workQueue);
                                                new UpdateMenu(false, false, false).executeOnExecutor(executor);
                                            }
                                        });
                                    }
                                }
                            } else {
                                // First sync for this account: the fetched followers become the
                                // backup, and with nothing to compare yet, the empty state is
                                // shown.
                                List<FollowersTable> list = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                        .databaseAccessObject().getAllFollowersNetwork(loginUserId);
                                InstaConstants.backupFollowersInProgress = true;
                                backupSuccessPref.edit().putBoolean(loginUserId, false).commit();
                                for (FollowersTable table : list) {
                                    FollowersBackupTable followersBackupTable = new FollowersBackupTable();
                                    followersBackupTable.setLoginUserId(table.getLoginUserId());
                                    followersBackupTable.setUserId(table.getUserId());
                                    followersBackupTable.setUserName(table.getUserName());
                                    followersBackupTable.setUserFullName(table.getUserFullName());
                                    followersBackupTable.setUserProfileUrl(table.getUserProfileUrl());
                                    followersBackupTable.setTimeStamp(table.getTimeStamp());
                                    MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                            databaseAccessObject().insertAllFollowersBackup(followersBackupTable);
                                }
                                InstaConstants.backupFollowersInProgress = false;
                                backupSuccessPref.edit().putBoolean(loginUserId, true).commit();
                                needToUpdateFollowersTablePref.edit().putBoolean(loginUserId, false).commit();
                                UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopShowingProgress();
                                        InstaConstants.backupFollowersInProgress = false;
                                        no_recent_unfollowers.setVisibility(View.VISIBLE);
                                        counterView.setVisibility(View.INVISIBLE);
                                        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                                        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                                                TimeUnit.SECONDS, workQueue);
                                        new UpdateMenu(false, false, false).executeOnExecutor(executor);
                                    }
                                });
                            }
                            // Written after every reconciliation branch, including the empty ones.
                            // The label then shows the success prefix with the relative time.
                            lastSyncReport.edit().putBoolean(loginUserId, true).commit();
                            final long time = System.currentTimeMillis();
                            lastSyncReport.edit().putLong(loginUserId + "sync", time).commit();
                            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String showTime = getDisplayableTime(time);
                                    lastSynced.setVisibility(View.VISIBLE);
                                    lastSynced.setText(last_sync + " : " + showTime);
                                }
                            });
                        }
                    } catch (JSONException | IOException e) {
                        // handle failure: a page without its expected fields ends the sync too
                        e.printStackTrace();
                        // The same failed record and retry view as this paging's network failure
                        // path.
                        lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                        long time = System.currentTimeMillis();
                        lastSyncReport.edit().putLong(loginUserId + "sync", time).commit();
                        UnfollowersActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopShowingProgress();
                                retryContainer.setVisibility(View.VISIBLE);
                                String errorMessage;
                                if (e.getMessage() != null) {
                                    errorMessage = e.getMessage();
                                    errorType.setText(errorMessage);
                                } else {
                                    errorMessage = getResources().getString(R.string.retry_again_label);
                                    errorType.setText(errorMessage);
                                }
                                recentUnfollowerList.setVisibility(View.INVISIBLE);
                                counterView.setVisibility(View.INVISIBLE);
                                InstaConstants.isFetchingInProgress = false;
                                lastSynced.setVisibility(View.VISIBLE);
                                long sync = lastSyncReport.getLong(loginUserId + "sync", 0);
                                if (sync == 0) {
                                    lastSynced.setText(last_sync_failed + " !");
                                } else {
                                    String time = getDisplayableTime(sync);
                                    lastSynced.setText(last_sync_failed + " : " + time);
                                }
                                System.out.println("Parsing followers onError");
                            }
                        });
                        followersCount = 0;
                    }
                    body.close();
                } else {
                    // Non-2xx followers replies are handled exactly like those of the followings
                    // paging, including the six-hour feedback throttle.
                    ResponseBody body = response.body();
                    final String result = body.string();
                    body.close();
                    long time = System.currentTimeMillis();
                    lastSyncReport.edit().putLong(loginUserId + "sync", time).commit();
                    lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                    UnfollowersActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            InstaConstants.isFetchingInProgress = false;
                            // The retry view replaces the hidden list, as after a failed read.
                            retryContainer.setVisibility(View.VISIBLE);
                            errorType.setText(getResources().getString(R.string.retry_again_label));
                            long sync = lastSyncReport.getLong(loginUserId + "sync", 0);
                            if (sync == 0) {
                                lastSynced.setText(last_sync_failed + " !");
                            } else {
                                String time = getDisplayableTime(sync);
                                lastSynced.setText(last_sync_failed + " : " + time);
                            }
                        }
                    });
                    UnfollowersActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.has("status") && jsonObject.getString("status").contains("fail")) {
                                    if (jsonObject.has("logout_reason")) {
                                        String dialogTitle = jsonObject.getString("message");
                                        String dialogMessage = jsonObject.getString("error_title") + " , " + jsonObject.getString("error_body"),
                                                dialogPositive = getResources().getString(R.string.logout);
                                        final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(UnfollowersActivity.this)
                                                .title(dialogTitle).content(dialogMessage).positiveText(dialogPositive).cancelable(false)
                                                .titleColorRes(R.color.primaryDark).contentColor(getResources().getColor(R.color.dialog_content_color))
                                                .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                                                .positiveColorRes(R.color.primaryDark).buttonRippleColorRes(R.color.primaryDark).build();
                                        dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialogUnfollowAlert.cancel();
                                                Intent result = new Intent();
                                                result.putExtra("need_logout", true);
                                                UnfollowersActivity.this.setResult(RESULT_OK, result);
                                                UnfollowersActivity.this.finish();
                                            }
                                        });
                                        dialogUnfollowAlert.show();
                                    } else {
                                        if (jsonObject.has("message")) {
                                            final String errorMessage = StringEscapeUtils.unescapeJava(jsonObject.getString("message"));
                                            if (errorMessage.contains("feedback_required")) {
                                                long lastFeedbackShownAt = feedBackPref.getLong(loginUserId + "_FEED_BACK_SHOW_TIME", 0);
                                                long now = System.currentTimeMillis();
                                                long sixHoursAgo = now - (1000 * 60 * 60 * 6);
                                                if (lastFeedbackShownAt == 0) {
                                                    feedBackPref.edit().putLong(loginUserId + "_FEED_BACK_SHOW_TIME", now).commit();
                                                    String dialogTitle = jsonObject.getString("feedback_title"),
                                                            loginErrorMessage = jsonObject.getString("feedback_message"),
                                                            dialogPositive = getResources().getString(R.string.ok);
                                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(UnfollowersActivity.this)
                                                            .title(dialogTitle).icon(getResources().getDrawable(R.drawable.ic_error)).content(loginErrorMessage)
                                                            .positiveText(dialogPositive).titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark).buttonRippleColorRes(R.color.primaryDark).build();
                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                } else if (lastFeedbackShownAt < sixHoursAgo) {
                                                    String dialogTitle = getResources().getString(R.string.login_required),
                                                            loginErrorMessage = getResources().getString(R.string.login_required_msg),
                                                            dialogPositive = getResources().getString(R.string.login_required_ok),
                                                            dialogNegative = getResources().getString(R.string.login_required_cancel);
                                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(UnfollowersActivity.this)
                                                            .title(dialogTitle).icon(getResources().getDrawable(R.drawable.ic_error)).content(loginErrorMessage)
                                                            .positiveText(dialogPositive).negativeText(dialogNegative)
                                                            .titleColorRes(R.color.primaryDark).contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark).negativeColor(Color.BLACK)
                                                            .buttonRippleColorRes(R.color.primaryDark).build();
                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialogUnfollowAlert.cancel();
                                                            Intent result = new Intent();
                                                            result.putExtra("need_logout", true);
                                                            UnfollowersActivity.this.setResult(RESULT_OK, result);
                                                            UnfollowersActivity.this.finish();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                } else {
                                                    String dialogTitle = jsonObject.getString("feedback_title"),
                                                            loginErrorMessage = jsonObject.getString("feedback_message"),
                                                            dialogPositive = getResources().getString(R.string.ok);
                                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(UnfollowersActivity.this)
                                                            .title(dialogTitle).icon(getResources().getDrawable(R.drawable.ic_error)).content(loginErrorMessage)
                                                            .positiveText(dialogPositive).titleColorRes(R.color.primaryDark)
                                                            .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                            .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                                                            .positiveColorRes(R.color.primaryDark).buttonRippleColorRes(R.color.primaryDark).build();
                                                    dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialogUnfollowAlert.cancel();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                }
                                            } else {
                                                String dialogTitle = getResources().getString(R.string.error),
                                                        dialogPositive = getResources().getString(R.string.ok);
                                                final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(UnfollowersActivity.this)
                                                        .title(dialogTitle).content(errorMessage).positiveText(dialogPositive)
                                                        .titleColorRes(R.color.primaryDark).contentColor(getResources().getColor(R.color.dialog_content_color))
                                                        .dividerColorRes(R.color.primaryDark).backgroundColorRes(R.color.dialog_bg_color)
                                                        .positiveColorRes(R.color.primaryDark).buttonRippleColorRes(R.color.primaryDark).build();
                                                dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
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
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The same test as isNetworkConnectedNew, run on the activity's own context.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Converts epoch milliseconds to a Date through a Calendar, giving the same instant; the
     * printed form uses the default time zone.
     */
    private Date getDate(long unfollowedAt) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(unfollowedAt);
        Date date = calendar.getTime();
        System.out.println("date : " + date.toString());
        return date;
    }

    /**
     * Turns an epoch time into a coarse English phrase relative to now, and returns null for a
     * time that is not in the past. For example, 30 s gives "30 seconds ago", 90 s "a minute ago",
     * 10 min "10 minutes ago", 50 min "an hour ago", 100 min "1 hours ago", and 30 h "yesterday".
     */
    private static String getDisplayableTime(long time) {
        long now = System.currentTimeMillis();
        if (now > time) {
            long diff = now - time;
            long diffSeconds = diff / 1000;
            long diffMinutes = diff / (60 * 1000);
            long diffHours = diff / (60 * 60 * 1000);
            // 24 * 60 * 60 * 1000 is 86,400,000, which fits in int before the long division.
            long diffDays = diff / (24 * 60 * 60 * 1000);
            // Months count 31-day blocks and years 365-day blocks, while the thresholds below use
            // 30-day months. So 45 days gives "one month ago", 100 days "3 months ago", 355 days
            // "11 months ago", and 400 days "one year ago".
            long diffMonths = diffDays / 31;
            long diffYears = diffDays / 365;
            if (diffSeconds < 0) {
                return "not yet";
            }
            if (diffSeconds < 60) {
                if (diffSeconds == 1) {
                    return "one second ago";
                } else {
                    return diffSeconds + " seconds ago";
                }
            }
            if (diffSeconds < 120) {
                return "a minute ago";
            }
            if (diffSeconds < 45 * 60) {
                return (diffMinutes) + " minutes ago";
            }
            if (diffSeconds < 90 * 60) {
                return "an hour ago";
            }
            if (diffSeconds < 24 * 60 * 60) {
                return (diffHours) + " hours ago";
            }
            if (diffSeconds < 48 * 60 * 60) {
                return "yesterday";
            }
            // The day, month and year limits are seconds computed in int; the largest, 31,104,000,
            // fits.
            if (diffSeconds < 30 * 24 * 60 * 60) {
                return diffDays + " days ago";
            } else if (diffSeconds < 12 * 30 * 24 * 60 * 60) {
                return (diffMonths <= 1 ? "one month " : diffMonths + " months ") + "ago";
            }
            return (diffYears <= 1 ? "one year " : diffYears + " years ") + "ago";
        }
        return null;
    }

    /**
     * Computes HMAC-SHA256 of the message bytes keyed by the key bytes, both encoded with the
     * platform default charset, and returns 64 lowercase hex characters. Any exception yields
     * null.
     */
    public static String hmacSha256(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(),
                    "HmacSHA256");
            mac.init(secretKey);
            return toHexString(mac.doFinal(message.getBytes()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, negative bytes included: bytes 0x0a and 0xff
     * give "0aff".
     */
    private static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();

        for (byte b : bytes) {
            formatter.format("%02x", b);
        }

        return formatter.toString();
    }

    /**
     * Gson serializes the object's fields; this exact string is both signed and sent after the
     * signature.
     */
    private String getJsonString(UserUnfollowParameters parameters) {
        Gson gson = new Gson();
        return gson.toJson(parameters);
    }

    /**
     * Removes one row: the database entry in the background, then the row from both adapter lists,
     * followed by an animation and a new title count.
     */
    private class RemoveUserAsync extends AsyncTask<Void, Void, Void> {
        RecentUnfollowersData recentUnfollowersData;
        int position;

        public RemoveUserAsync(RecentUnfollowersData recentUnfollowersData, int position) {
            this.recentUnfollowersData = recentUnfollowersData;
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                    .databaseAccessObject().removeUserFromRecentUnfollowers(loginUserId, recentUnfollowersData.userId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // position indexes data as currently filtered. The unfiltered copy is purged by user
            // id, so clearing the search does not bring the row back.
            data.remove(position);
            if (recentUnfollowersAdapter != null)
                recentUnfollowersAdapter.updateCopyList(recentUnfollowersData.userId);

            // A row that is off screen gets no animation, so the listener's end handler is called
            // here for it.
            int wantedPosition = position; // Whatever position you're looking for
            int firstPosition = recentUnfollowerList.getFirstVisiblePosition() - recentUnfollowerList.getHeaderViewsCount(); // This is the same as child #0
            int wantedChild = wantedPosition - firstPosition;
            // Say, first visible position is 8, you want position 10, wantedChild will now be 2
            // So that means your view is child #2 in the ViewGroup:
            if (wantedChild >= 0 && wantedChild < recentUnfollowerList.getChildCount()) {
                View wantedView = recentUnfollowerList.getChildAt(wantedChild);
                wantedView.startAnimation(deleteAnimation);
            } else {
                // Could not find child
                Log.w("Don't Follow Me Back","Unable to get view for desired position, because it's not being displayed on screen.");
                deleteAnimationListener.onAnimationEnd(deleteAnimation);
            }

            // The count is the number of rows left in data, so it reflects the filter while a
            // search is active.
            String toolbar_title = getResources().getString(R.string.recent_unfollowers);
            toolbar.setTitle(toolbar_title);
            toolbar.setSubtitle(" (" + data.size() + ")");
            // Search and delete-all stay shown while rows remain and are hidden when none do.
            if (data.size() > 0) {
                no_recent_unfollowers.setVisibility(View.INVISIBLE);
                counterView.setVisibility(View.INVISIBLE);
                LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                        TimeUnit.SECONDS, workQueue);
                new UpdateMenu(true, false, true).executeOnExecutor(executor);
            } else {
                no_recent_unfollowers.setVisibility(View.VISIBLE);
                counterView.setVisibility(View.INVISIBLE);
                LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                        TimeUnit.SECONDS, workQueue);
                new UpdateMenu(false, false, false).executeOnExecutor(executor);
            }
        }
    }

    /**
     * Adapter over data, with copyList as an unfiltered snapshot taken when the adapter is built.
     * filter rebuilds data from that snapshot, and removals take a row out of both lists.
     */
    private class RecentUnfollowersAdapter extends BaseAdapter {
        private List<RecentUnfollowersData> copyList = new ArrayList<>();
        ViewHolder holder;

        public RecentUnfollowersAdapter(List<RecentUnfollowersData> list) {
            copyList.addAll(list);
        }

        /**
         * Drops every snapshot entry with this id. Removing through the iterator avoids a
         * ConcurrentModificationException during the loop.
         */
        public void updateCopyList(String id) {
            Iterator<RecentUnfollowersData> it = copyList.iterator();
            while (it.hasNext()) {
                if (it.next().userId.equals(id)) {
                    it.remove();
                }
            }
        }

        /**
         * Case-insensitive substring match on userName, lower-cased in the default locale: "Ann"
         * becomes "ann" and matches "joanna". An empty query restores every snapshot row.
         */
        public void filter(String charText) {
            charText = charText.toLowerCase();
            data.clear();
            if (charText.isEmpty()) {
                data.addAll(copyList);
                notifyDataSetChanged();
            } else {
                for (int i = 0; i < copyList.size(); i++) {
                    if (copyList.get(i).userName.toLowerCase().contains(charText)) {
                        data.add(copyList.get(i));
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        /**
         * Row ids are positions, so they shift whenever the filter or a delete changes data.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows reuse views through the ViewHolder tag. Each bind loads the picture, names and
         * relative time, then checks on a new thread whether the user is still in the followings
         * table, and shows or hides the unfollow button.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rootView = convertView;
            if (rootView == null) {
                // holder is one field shared by every row and reassigned on each bind. The click
                // listeners below use position, not holder.
                holder = new ViewHolder();
                rootView = getLayoutInflater().inflate(R.layout.recent_unfollowers_list_row, parent, false);
                holder.profileImage = rootView.findViewById(R.id.profileImage);
                holder.fullName = rootView.findViewById(R.id.fullName);
                holder.userName = rootView.findViewById(R.id.userName);
                holder.unfollowFollow = rootView.findViewById(R.id.unfollowFollow);
                holder.singleDelete = rootView.findViewById(R.id.singleDelete);
                holder.newUnfollowers = rootView.findViewById(R.id.newUnfollowers);
                holder.timesAgo = rootView.findViewById(R.id.timesAgo);
                rootView.setTag(holder);
            } else {
                holder = (ViewHolder) rootView.getTag();
            }
            // Binds only positions that data still has; after a filter or delete shortens the
            // list, the view is returned as it was.
            if (position < data.size()) {
                // A failed load or a null picture URL shows the login icon instead.
                Glide.with(UnfollowersActivity.this).load(data.get(position).userProfileUrl).error(R.drawable.loginicon)
                        .fallback(R.drawable.loginicon).into(holder.profileImage);
                holder.userName.setText("@" + data.get(position).userName);
                String name = data.get(position).userFullName;
                // A null or empty full name shows the user name in its place.
                if (name == null) {
                    holder.fullName.setText(data.get(position).userName);
                } else if (name.isEmpty()) {
                    holder.fullName.setText(data.get(position).userName);
                } else {
                    holder.fullName.setText(data.get(position).userFullName);
                }
                // Each stored row needs a non-null timestamp here.
                holder.timesAgo.setText(getDisplayableTime(data.get(position).timeStamp.getTime()));
                // Read here on the main thread: the thread below must not index data, which a
                // search or a delete changes on the main thread meanwhile.
                final RecentUnfollowersData row = data.get(position);
                // A new thread per bind runs the followings lookup off the UI thread, as every
                // database call in this class does; a fast scroll starts one thread per row bound.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isPresent = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                .databaseAccessObject().isUserInFollowingsList(row.loginUserId, row.userId);
                        System.out.println("isPresent : " + isPresent + " , userName : " + row.userName);
                        if (isPresent) {
                            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The result is applied to whichever child sits at this
                                    // position when it arrives on the UI thread. If the row has
                                    // scrolled off, only a warning is logged.
                                    int wantedPosition = position;
                                    int firstPosition = recentUnfollowerList.getFirstVisiblePosition() - recentUnfollowerList.getHeaderViewsCount(); // This is the same as child #0
                                    int wantedChild = wantedPosition - firstPosition;
                                    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                                    // So that means your view is child #2 in the ViewGroup:
                                    if (wantedChild >= 0 && wantedChild < recentUnfollowerList.getChildCount()) {
                                        View wantedView = recentUnfollowerList.getChildAt(wantedChild);
                                        Button unfollowFollow = wantedView.findViewById(R.id.unfollowFollow);
                                        unfollowFollow.setVisibility(View.VISIBLE);
                                    }else{
                                        // Could not find child
                                        Log.w("Recent Unfollowers", "Unable to get view for desired position, because it's not being displayed on screen.");
                                    }
                                }
                            });
                        } else {
                            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int wantedPosition = position;
                                    int firstPosition = recentUnfollowerList.getFirstVisiblePosition() - recentUnfollowerList.getHeaderViewsCount(); // This is the same as child #0
                                    int wantedChild = wantedPosition - firstPosition;
                                    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                                    // So that means your view is child #2 in the ViewGroup:
                                    if (wantedChild >= 0 && wantedChild < recentUnfollowerList.getChildCount()) {
                                        View wantedView = recentUnfollowerList.getChildAt(wantedChild);
                                        Button unfollowFollow = wantedView.findViewById(R.id.unfollowFollow);
                                        unfollowFollow.setVisibility(View.INVISIBLE);
                                    }else{
                                        // Could not find child
                                        Log.w("Recent Unfollowers", "Unable to get view for desired position, because it's not being displayed on screen.");
                                    }
                                }
                            });
                        }
                    }
                });
                thread.start();
                holder.unfollowFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the unfollow, refused while an unfollow or delete is running. The
                        // row may have been removed since binding. Stale positions are ignored.
                        if (!InstaConstants.isSingleUnfollow && !isSingleDelete && !isMultiDelete && position < data.size()) {
                            // Set before the request is built, so a second tap is refused;
                            // unFollowUser clears it on every outcome.
                            InstaConstants.isSingleUnfollow = true;
                            unFollowUser(data.get(position), position);
                        }
                    }
                });
                // A single delete needs no delete of either kind to be running. The flag is set
                // before the task starts and cleared by the animation end handler.
                holder.singleDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isSingleDelete && !isMultiDelete) {
                            if (position < data.size()) {
                                isSingleDelete = true;
                                removeUser(data.get(position), position);
                            }
                        }
                    }
                });
            }
            return rootView;
        }

        /**
         * Views of one row, found once at inflation and kept on the row as its tag.
         */
        private class ViewHolder {
            CircleImageViewNew profileImage;
            ImageView singleDelete, newUnfollowers;
            TextView fullName, userName, timesAgo;
            Button unfollowFollow;
        }

    }

    /**
     * Loads stored results without any request. They are shown only if the last sync was recorded
     * as successful: with a followers backup and stored rows the list appears, and otherwise the
     * empty state does. A failed or missing record shows the failed label with search and
     * delete-all hidden.
     */
    private class UnfollowersListTaskNew extends AsyncTask<Void, Void, Void> {
        String loginUserId;
        public UnfollowersListTaskNew(String loginUserId) {
            this.loginUserId = loginUserId;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background step, so the progress display is up
            // before any database read.
            startShowingProgress();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // This is the success flag that each sync path writes under the bare user id.
            if (lastSyncReport.getBoolean(loginUserId, false)) {
                UnfollowersActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the flag between stop and start makes the spinner, not the
                        // percentage bar, show the finding message.
                        stopShowingProgress();
                        InstaConstants.isFetchingInProgress = false;
                        startShowingProgress();
                        counterView.setVisibility(View.VISIBLE);
                        String searching = getResources().getString(R.string.plz_find_uf);
                        counterView.setText(searching);
                    }
                });
                List<FollowersBackupTable> followersList = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                        databaseAccessObject().getAllFollowersBackup(loginUserId);
                if (followersList.size() > 0) {
                    final List<RecentUnfollowersData> recentUnfollowersDataList = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                            databaseAccessObject().getRecentUnfollowers(loginUserId);
                    System.out.println("recentUnfollowersDataList Size : " + recentUnfollowersDataList.size());
                    if (recentUnfollowersDataList.size() > 0) {
                        UnfollowersActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Assigned before showList, which assigns data again to the same
                                // list.
                                data = recentUnfollowersDataList;
                                showList(data);
                            }
                        });
                    } else {
                        UnfollowersActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopShowingProgress();
                                InstaConstants.backupFollowersInProgress = false;
                                no_recent_unfollowers.setVisibility(View.VISIBLE);
                                counterView.setVisibility(View.INVISIBLE);
                                LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                                ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                                        TimeUnit.SECONDS, workQueue);
                                new UpdateMenu(false, false, false).executeOnExecutor(executor);
                            }
                        });
                    }
                } else {
                    UnfollowersActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            InstaConstants.backupFollowersInProgress = false;
                            no_recent_unfollowers.setVisibility(View.VISIBLE);
                            counterView.setVisibility(View.INVISIBLE);
                            LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                            ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                                    TimeUnit.SECONDS, workQueue);
                            new UpdateMenu(false, false, false).executeOnExecutor(executor);
                        }
                    });
                }
            } else {
                // The label text is set here, but its visibility was decided in getLoginCookies.
                UnfollowersActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        long sync = lastSyncReport.getLong(loginUserId + "sync", 0);
                        if (sync == 0) {
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String time = getDisplayableTime(sync);
                            lastSynced.setText(last_sync_failed + " : " + time);
                        }
                        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                                TimeUnit.SECONDS, workQueue);
                        new UpdateMenu(false, false, false).executeOnExecutor(executor);
                    }
                });
            }
            return null;
        }
    }

    /**
     * Works like UnfollowersListTaskNew, but after a successful sync it also reconciles the stored
     * tables when the NEED_UPDATE_FOLLOWERS_BACKUP mark is set. On a first backup it imports rows
     * kept in the per-user REC_UF file.
     */
    private class UnfollowersListTask extends AsyncTask<Void, Void, Void> {
        String loginUserId;

        public UnfollowersListTask(String loginUserId) {
            this.loginUserId = loginUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startShowingProgress();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (lastSyncReport.getBoolean(loginUserId, false)) {
                UnfollowersActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        InstaConstants.isFetchingInProgress = false;
                        startShowingProgress();
                        counterView.setVisibility(View.VISIBLE);
                        String searching = getResources().getString(R.string.plz_find_uf);
                        counterView.setText(searching);
                    }
                });
                List<FollowersBackupTable> followersList = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                        databaseAccessObject().getAllFollowersBackup(loginUserId);
                if (followersList.size() > 0) {
                    final List<RecentUnfollowersData> recentUnfollowersDataList = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                            databaseAccessObject().getRecentUnfollowers(loginUserId);
                    System.out.println("recentUnfollowersDataList Size : " + recentUnfollowersDataList.size());
                    if (recentUnfollowersDataList.size() > 0) {
                        // The mark is set on each followings page and cleared after a backup
                        // rebuild, so true means no rebuild has followed the last followings page.
                        boolean isNeeded = needToUpdateFollowersTablePref.getBoolean(loginUserId, false);
                        System.out.println("isNeeded : " + isNeeded);
                        // The same reconciliation as the last followers page: new rows stamped
                        // now, the stored list rewritten through the filtered query, and the
                        // backup rebuilt before the list is shown.
                        if (isNeeded) {
                            List<RecentUnfollowersData> recentUnfollowers = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                    databaseAccessObject().getNewRecentUnfollowers(loginUserId);
                            if (recentUnfollowers.size() > 0) {
                                for (RecentUnfollowersData followData : recentUnfollowers) {
                                    RecentUnfollowersTable unfollowers = new RecentUnfollowersTable();
                                    unfollowers.setLoginUserId(followData.loginUserId);
                                    unfollowers.setUserId(followData.userId);
                                    unfollowers.setUserName(followData.userName);
                                    unfollowers.setUserFullName(followData.userFullName);
                                    unfollowers.setUserProfileUrl(followData.userProfileUrl);
                                    long unfollowedAt = System.currentTimeMillis();
                                    unfollowers.setTimeStamp(getDate(unfollowedAt));
                                    MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                            .databaseAccessObject().insertAllRecentUnfollowers(unfollowers);
                                }
                                List<RecentUnfollowersData> listNew = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                        .databaseAccessObject().getRecentUnfollowersWithRemovedRefollowers(loginUserId);
                                MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                        .databaseAccessObject().deleteAllRecentUnfollowers(loginUserId);
                                for (RecentUnfollowersData followData : listNew) {
                                    RecentUnfollowersTable unfollowers = new RecentUnfollowersTable();
                                    unfollowers.setLoginUserId(followData.loginUserId);
                                    unfollowers.setUserId(followData.userId);
                                    unfollowers.setUserName(followData.userName);
                                    unfollowers.setUserFullName(followData.userFullName);
                                    unfollowers.setUserProfileUrl(followData.userProfileUrl);
                                    unfollowers.setTimeStamp(followData.timeStamp);
                                    MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                            .databaseAccessObject().insertAllRecentUnfollowers(unfollowers);
                                }
                                MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                        .databaseAccessObject().deleteAllFollowersBackup(loginUserId);
                                List<FollowersTable> list = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                        .databaseAccessObject().getAllFollowersNetwork(loginUserId);
                                InstaConstants.backupFollowersInProgress = true;
                                backupSuccessPref.edit().putBoolean(loginUserId, false).commit();
                                for (FollowersTable table : list) {
                                    FollowersBackupTable followersBackupTable = new FollowersBackupTable();
                                    followersBackupTable.setLoginUserId(table.getLoginUserId());
                                    followersBackupTable.setUserId(table.getUserId());
                                    followersBackupTable.setUserName(table.getUserName());
                                    followersBackupTable.setUserFullName(table.getUserFullName());
                                    followersBackupTable.setUserProfileUrl(table.getUserProfileUrl());
                                    followersBackupTable.setTimeStamp(table.getTimeStamp());
                                    MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                            databaseAccessObject().insertAllFollowersBackup(followersBackupTable);
                                }
                                InstaConstants.backupFollowersInProgress = false;
                                backupSuccessPref.edit().putBoolean(loginUserId, true).commit();
                                needToUpdateFollowersTablePref.edit().putBoolean(loginUserId, false).commit();
                                final List<RecentUnfollowersData> data = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                        databaseAccessObject().getRecentUnfollowers(loginUserId);
                                UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showList(data);
                                    }
                                });
                            } else {
                                List<RecentUnfollowersData> listNew = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                        .databaseAccessObject().getRecentUnfollowersWithRemovedRefollowers(loginUserId);
                                MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                        .databaseAccessObject().deleteAllRecentUnfollowers(loginUserId);
                                for (RecentUnfollowersData followData : listNew) {
                                    RecentUnfollowersTable unfollowers = new RecentUnfollowersTable();
                                    unfollowers.setLoginUserId(followData.loginUserId);
                                    unfollowers.setUserId(followData.userId);
                                    unfollowers.setUserName(followData.userName);
                                    unfollowers.setUserFullName(followData.userFullName);
                                    unfollowers.setUserProfileUrl(followData.userProfileUrl);
                                    unfollowers.setTimeStamp(followData.timeStamp);
                                    MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                            .databaseAccessObject().insertAllRecentUnfollowers(unfollowers);
                                }
                                MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                        .databaseAccessObject().deleteAllFollowersBackup(loginUserId);
                                List<FollowersTable> list = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                        .databaseAccessObject().getAllFollowersNetwork(loginUserId);
                                InstaConstants.backupFollowersInProgress = true;
                                backupSuccessPref.edit().putBoolean(loginUserId, false).commit();
                                int count = 1;
                                for (FollowersTable table : list) {
                                    FollowersBackupTable followersBackupTable = new FollowersBackupTable();
                                    followersBackupTable.setLoginUserId(table.getLoginUserId());
                                    followersBackupTable.setUserId(table.getUserId());
                                    followersBackupTable.setUserName(table.getUserName());
                                    followersBackupTable.setUserFullName(table.getUserFullName());
                                    followersBackupTable.setUserProfileUrl(table.getUserProfileUrl());
                                    followersBackupTable.setTimeStamp(table.getTimeStamp());
                                    MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                            databaseAccessObject().insertAllFollowersBackup(followersBackupTable);
                                    System.out.println("Followers Backup Table Updated : " + count);
                                    count++;
                                }
                                InstaConstants.backupFollowersInProgress = false;
                                backupSuccessPref.edit().putBoolean(loginUserId, true).commit();
                                needToUpdateFollowersTablePref.edit().putBoolean(loginUserId, false).commit();
                                final List<RecentUnfollowersData> data = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                        databaseAccessObject().getRecentUnfollowers(loginUserId);
                                UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showList(data);
                                    }
                                });
                            }
                        } else {
                            // Without the mark, the stored rows are shown as they are.
                            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    data = recentUnfollowersDataList;
                                    showList(data);
                                }
                            });
                        }
                    } else {
                        // No stored list: new unfollowers are inserted with the current time and
                        // the backup rebuilt; if there are none, the empty state is shown.
                        List<RecentUnfollowersData> recentUnfollowers = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                databaseAccessObject().getNewRecentUnfollowers(loginUserId);
                        System.out.println("Recent Unfollowers : " + recentUnfollowers.size());
                        if (recentUnfollowers.size() > 0) {
                            for (RecentUnfollowersData followData : recentUnfollowers) {
                                RecentUnfollowersTable unfollowers = new RecentUnfollowersTable();
                                unfollowers.setLoginUserId(followData.loginUserId);
                                unfollowers.setUserId(followData.userId);
                                unfollowers.setUserName(followData.userName);
                                unfollowers.setUserFullName(followData.userFullName);
                                unfollowers.setUserProfileUrl(followData.userProfileUrl);
                                long unfollowedAt = System.currentTimeMillis();
                                unfollowers.setTimeStamp(getDate(unfollowedAt));
                                MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                        .databaseAccessObject().insertAllRecentUnfollowers(unfollowers);
                            }
                            MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                    .databaseAccessObject().deleteAllFollowersBackup(loginUserId);
                            List<FollowersTable> list = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                    .databaseAccessObject().getAllFollowersNetwork(loginUserId);
                            InstaConstants.backupFollowersInProgress = true;
                            backupSuccessPref.edit().putBoolean(loginUserId, false).commit();
                            int count = 1;
                            for (FollowersTable table : list) {
                                FollowersBackupTable followersBackupTable = new FollowersBackupTable();
                                followersBackupTable.setLoginUserId(table.getLoginUserId());
                                followersBackupTable.setUserId(table.getUserId());
                                followersBackupTable.setUserName(table.getUserName());
                                followersBackupTable.setUserFullName(table.getUserFullName());
                                followersBackupTable.setUserProfileUrl(table.getUserProfileUrl());
                                followersBackupTable.setTimeStamp(table.getTimeStamp());
                                MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                        databaseAccessObject().insertAllFollowersBackup(followersBackupTable);
                                System.out.println("Followers Backup Table Updated : " + count);
                                count++;
                            }
                            InstaConstants.backupFollowersInProgress = false;
                            backupSuccessPref.edit().putBoolean(loginUserId, true).commit();
                            needToUpdateFollowersTablePref.edit().putBoolean(loginUserId, false).commit();
                            final List<RecentUnfollowersData> data = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                    databaseAccessObject().getRecentUnfollowers(loginUserId);
                            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showList(data);
                                }
                            });
                        } else {
                            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopShowingProgress();
                                    InstaConstants.backupFollowersInProgress = false;
                                    no_recent_unfollowers.setVisibility(View.VISIBLE);
                                    counterView.setVisibility(View.INVISIBLE);
                                    LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                                    ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                                            TimeUnit.SECONDS, workQueue);
                                    new UpdateMenu(false, false, false).executeOnExecutor(executor);
                                }
                            });
                        }
                    }
                } else {
                    // No backup yet, so the followers table is copied into it; count only feeds
                    // the log line.
                    List<FollowersTable> list = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                            .databaseAccessObject().getAllFollowersNetwork(loginUserId);
                    InstaConstants.backupFollowersInProgress = true;
                    backupSuccessPref.edit().putBoolean(loginUserId, false).commit();
                    int count = 0;
                    for (FollowersTable table : list) {
                        FollowersBackupTable followersBackupTable = new FollowersBackupTable();
                        followersBackupTable.setLoginUserId(table.getLoginUserId());
                        followersBackupTable.setUserId(table.getUserId());
                        followersBackupTable.setUserName(table.getUserName());
                        followersBackupTable.setUserFullName(table.getUserFullName());
                        followersBackupTable.setUserProfileUrl(table.getUserProfileUrl());
                        followersBackupTable.setTimeStamp(table.getTimeStamp());
                        MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                databaseAccessObject().insertAllFollowersBackup(followersBackupTable);
                        System.out.println("Updating Followers Backup : Counter : " + count);
                        count++;
                    }
                    InstaConstants.backupFollowersInProgress = false;
                    backupSuccessPref.edit().putBoolean(loginUserId, true).commit();
                    needToUpdateFollowersTablePref.edit().putBoolean(loginUserId, false).commit();
                    // The per-user file may hold a JSON array of followers. If present, it
                    // replaces the account's recent-unfollower rows, each stamped with the current
                    // time, and the list is shown.
                    if (recentUnfollowersPrefShow != null) {
                        String recentFollowersJson = recentUnfollowersPrefShow.getString("RECENT_UNFOLLOWERS", null);
                        if (recentFollowersJson != null) {
                            Gson gson = new Gson();
                            FollowersData[] followersArray = gson.fromJson(recentFollowersJson, FollowersData[].class);
                            List<FollowersData> recentUnfollowersList = new ArrayList<>();
                            Collections.addAll(recentUnfollowersList, followersArray);
                            MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                                    .databaseAccessObject().deleteAllRecentUnfollowers(loginUserId);
                            for (int i = 0; i < recentUnfollowersList.size(); i++) {
                                RecentUnfollowersTable recentUnfollowersTable = new RecentUnfollowersTable();
                                recentUnfollowersTable.setLoginUserId(loginUserId);
                                recentUnfollowersTable.setUserId(recentUnfollowersList.get(i).getId());
                                recentUnfollowersTable.setUserName(recentUnfollowersList.get(i).getUserName());
                                recentUnfollowersTable.setUserFullName(recentUnfollowersList.get(i).getFullName());
                                recentUnfollowersTable.setUserProfileUrl(recentUnfollowersList.get(i).getProfilePicUrl());
                                long unfollowedAt = System.currentTimeMillis();
                                recentUnfollowersTable.setTimeStamp(getDate(unfollowedAt));
                                MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                        databaseAccessObject().insertAllRecentUnfollowers(recentUnfollowersTable);
                            }
                            final List<RecentUnfollowersData> data = MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase().
                                    databaseAccessObject().getRecentUnfollowers(loginUserId);
                            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showList(data);
                                }
                            });
                            // Cleared after the rows are written, so the import runs once;
                            // showList is already queued on the UI thread.
                            recentUnfollowersPrefShow.edit().clear().commit();
                        } else {
                            UnfollowersActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopShowingProgress();
                                    InstaConstants.backupFollowersInProgress = false;
                                    no_recent_unfollowers.setVisibility(View.VISIBLE);
                                    counterView.setVisibility(View.INVISIBLE);
                                    LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                                    ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                                            TimeUnit.SECONDS, workQueue);
                                    new UpdateMenu(false, false, false).executeOnExecutor(executor);
                                }
                            });
                        }
                    } else {
                        UnfollowersActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopShowingProgress();
                                InstaConstants.backupFollowersInProgress = false;
                                no_recent_unfollowers.setVisibility(View.VISIBLE);
                                counterView.setVisibility(View.INVISIBLE);
                                LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                                ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                                        TimeUnit.SECONDS, workQueue);
                                new UpdateMenu(false, false, false).executeOnExecutor(executor);
                            }
                        });
                    }
                }
            } else {
                UnfollowersActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        long sync = lastSyncReport.getLong(loginUserId + "sync", 0);
                        if (sync == 0) {
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String time = getDisplayableTime(sync);
                            lastSynced.setText(last_sync_failed + " : " + time);
                        }
                        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                                TimeUnit.SECONDS, workQueue);
                        new UpdateMenu(false, false, false).executeOnExecutor(executor);
                    }
                });
            }
            return null;
        }
    }

    /**
     * First step of a sync: reads the account totals, then clears the stored followings. The
     * paging starts from onPostExecute.
     */
    private class RefreshUnfollowersList extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            String url = BASE_URL + "users/" + loginUserId + "/info/";
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .callTimeout(30, TimeUnit.SECONDS)
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .retryOnConnectionFailure(true)
                    .cookieJar(new CookieJar() {
                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            return instaCookies;
                        }

                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> instaCookies) {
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
                    .url(url)
                    .build();
            try {
                // execute blocks this background thread until the reply arrives or the 30-second
                // call limit passes.
                Response response = client.newCall(request).execute();
                ResponseBody body = response.body();
                String responseString = body.string();
                JSONObject jsonObject = new JSONObject(responseString);
                JSONObject userDetails = jsonObject.getJSONObject("user");
                // If this request fails, the totals keep their previous values, which start at 0.
                // That only turns off the percentage updates: paging still runs, so
                // isFetchingInProgress stays set.
                follower_count = userDetails.getInt("follower_count");
                following_count = userDetails.getInt("following_count");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs whether or not the totals were read, before any followings page is requested.
            MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                    .databaseAccessObject().deleteAllNetworkFollowings(loginUserId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Counters are reset so the counter text and the percentages start from zero.
            followingsCount = 0;
            followersCount = 0;
            // The sync is recorded as failed at its start, so one that stops before its last
            // followers page leaves a failed record; that last page writes success.
            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
            long time = System.currentTimeMillis();
            lastSyncReport.edit().putLong(loginUserId + "sync", time).commit();
            no_recent_unfollowers.setVisibility(View.INVISIBLE);
            // The caller has already set isFetchingInProgress, so this shows the percentage bar at
            // 0.
            startShowingProgress();
            needToRefresh = true;
            // Called on the UI thread; it only checks the network and enqueues the first request.
            parseUserFollowings(loginUserId, null);
        }
    }

    /**
     * One step of delete-all. It always removes the head row. The next step starts from the delete
     * animation's end handler, which is called from here only when the row is off screen.
     */
    private class RemoveUserAsyncAll extends AsyncTask<Void, Void, Void> {
        RecentUnfollowersData recentUnfollowersData;
        int position;

        public RemoveUserAsyncAll(RecentUnfollowersData recentUnfollowersData, int position) {
            this.recentUnfollowersData = recentUnfollowersData;
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Removes the head row's database entry by its user id.
            MyAppDatabaseClient.getInstance(UnfollowersActivity.this.getApplicationContext()).getAppDatabase()
                    .databaseAccessObject().removeUserFromRecentUnfollowers(loginUserId, recentUnfollowersData.userId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // position is always 0 for this task, so the head of data is removed and the next row
            // moves up.
            data.remove(position);
            if (recentUnfollowersAdapter != null)
                recentUnfollowersAdapter.updateCopyList(recentUnfollowersData.userId);

            int wantedPosition = position; // Whatever position you're looking for
            int firstPosition = recentUnfollowerList.getFirstVisiblePosition() - recentUnfollowerList.getHeaderViewsCount(); // This is the same as child #0
            int wantedChild = wantedPosition - firstPosition;
            // Say, first visible position is 8, you want position 10, wantedChild will now be 2
            // So that means your view is child #2 in the ViewGroup:
            if (wantedChild >= 0 && wantedChild < recentUnfollowerList.getChildCount()) {
                View wantedView = recentUnfollowerList.getChildAt(wantedChild);
                wantedView.startAnimation(deleteAnimation);
            }else{
                // Could not find child
                Log.w("Don't Follow Me Back","Unable to get view for desired position, because it's not being displayed on screen.");
                deleteAnimationListener.onAnimationEnd(deleteAnimation);
            }
            String toolbar_title = getResources().getString(R.string.recent_unfollowers);
            toolbar.setTitle(toolbar_title);
            // The count drops by one with each step as the chain runs.
            toolbar.setSubtitle(" (" + data.size() + ")");
        }
    }

    /**
     * Arguments are in the order search, refresh, delete-all. Refresh is not applied, so a sync can
     * always start. The background step only waits for the options menu to exist. Items are
     * toggled in onPostExecute on the UI thread.
     */
    private class UpdateMenu extends AsyncTask<Void, Void, Void> {
        boolean enableSearch, enableRefresh, enableDeleteAll;

        public UpdateMenu(boolean enableSearch, boolean enableRefresh, boolean enableDeleteAll) {
            this.enableSearch = enableSearch;
            this.enableRefresh = enableRefresh;
            this.enableDeleteAll = enableDeleteAll;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Wait until the options menu has been created.
            while (unfollowersMenu == null) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (unfollowersMenu != null) {
                // Refresh and history keep the visibility that onCreateOptionsMenu gave them.
                unfollowersMenu.findItem(R.id.searchBar).setVisible(enableSearch);
                unfollowersMenu.findItem(R.id.deleteAll).setVisible(enableDeleteAll);
            }
        }
    }

    /**
     * The same gates as up navigation: a backup copy shows the backup toast, a running fetch or
     * unfollow shows the wait toast, and otherwise the result carries need_logout false and
     * need_refresh.
     */
    @Override
    public void onBackPressed() {
        if (InstaConstants.backupFollowersInProgress) {
            Toast toast = Toast.makeText(UnfollowersActivity.this, getResources().getString(R.string.backup_followers), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
        } else {
            // These flags are shared with other screens; isUnfollowTop and isUnfollowBottom are
            // only read in this class.
            if (InstaConstants.isFetchingInProgress || InstaConstants.isUnfollowTop || InstaConstants.isSingleUnfollow || InstaConstants.isUnfollowBottom) {
                Toast toast = Toast.makeText(UnfollowersActivity.this, getResources().getString(R.string.please_wait), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            } else {
                Intent result = new Intent();
                result.putExtra("need_logout", false);
                result.putExtra("need_refresh", needToRefresh);
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }

    /**
     * Language of the first configured locale in lower case, such as "pt" for a Portuguese
     * setting; the help page switch keys on it.
     */
    private String getCurrentLanguage() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        return ConfigurationCompat.getLocales(configuration).get(0).getLanguage();
    }
}
