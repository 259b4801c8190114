/*
 * Shows the rows the database's getMutual query returns for the signed-in account, and lets the
 * user unfollow them, favourite them, search them by user name and open their profiles. A refresh
 * runs RefreshMutualList, then parseUserFollowings page by page, then parseUserFollowers page by
 * page, and the last followers page loads the mutual rows into a new MutualsAdapter. The static
 * flags InstaConstants.isFetchingInProgress and isSingleUnfollow hold off a second refresh or
 * unfollow until the running one ends. LASY_SYNC preferences record per user whether the last sync
 * finished and when it ran, and MutualsTask reads them at start. Background work posts its view
 * changes back with runOnUiThread.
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
import android.graphics.Color;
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
import com.caldanor.database.HistoryTable;
import com.caldanor.database.MyAppDatabaseClient;
import com.caldanor.database.WhiteListUserTable;
import com.caldanor.databasedataprovider.Mutual;
import com.caldanor.dataprovider.LoginUserInfo;
import com.caldanor.instaloginparameters.UserUnfollowParameters;
import com.caldanor.instaunfollower.DrawerActivityMain;
import com.caldanor.utils.CircleImageViewNew;
import com.caldanor.utils.IGListView;
import com.caldanor.utils.InstaConstants;
import com.caldanor.utils.NetworkChangeReceiver;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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
import java.util.concurrent.BlockingQueue;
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
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener in several roles: the rotate animation on the loader, taps and
 * long presses on list rows, search text changes, and clicks on the retry button and retry
 * container. Most state lives in fields because AsyncTasks, OkHttp callbacks and plain threads all
 * read and write it after the method that started them has returned.
 */
public class Mutuals extends Fragment implements Animation.AnimationListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener, View.OnClickListener {
    int corePoolSize = 0;    // no core threads: a pool's thread ends keepAliveTime s after its task
    /**
     * Used both as the thread limit and as the capacity of each executor's queue. Every task in
     * this class builds a fresh executor, submits one task to it and never reuses it.
     */
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    /**
     * Keyed by user id: the plain id holds a boolean that is true only after the last followers
     * page of a sync was stored, and id + "sync" holds the time in milliseconds of the last sync
     * attempt or completion.
     */
    SharedPreferences lastSyncReport;
    SharedPreferences cookiesPref;
    SharedPreferences currentUser;
    SharedPreferences loginPref;
    /**
     * Holds NEED_TO_CLEAR, which becomes true once the user taps the dismiss view of the
     * favourites hint, so the hint stays hidden on later visits.
     */
    SharedPreferences clearFavViewPref;
    /**
     * Per user id; parseUserFollowings writes true to it at the start of every followings page.
     */
    SharedPreferences needToUpdateFollowersTablePref;
    /**
     * PREV_TIME holds the start of the current one-hour unfollow window and FUF_COUNT the number
     * of successful unfollows inside it.
     */
    SharedPreferences followUnfollowCountPref;
    Toolbar toolbar;
    /**
     * Kept so onDetach can unregister the receiver from the same LocalBroadcastManager it was
     * registered with.
     */
    Context onAttachedContext;
    String userAgent;
    /**
     * Filled from the LOGIN_COOKIES preference in getLoginCookies. Every OkHttp client here
     * returns this list from loadForRequest and ignores cookies set by responses, so the stored
     * login cookies are the only ones sent.
     */
    List<Cookie> instaCookies;
    String acceptLanguage;
    /**
     * Built as loginUserId + "_" + uuid; it is appended to the followings and followers URLs only
     * from the second page on.
     */
    String rankToken;
    String uuid;
    /**
     * Can be overridden by the instagram.api.url system property; every request URL in the class
     * is built by appending a path to it, so it must end with a slash.
     */
    private String BASE_URL = System.getProperty("instagram.api.url", "https://i.instagram.com/api/v1/");
    String loginUserId;
    /**
     * The two localized prefixes for the last-sync label, read in getLoginCookies; they stay null
     * until that runs, so any label built before it would begin with "null".
     */
    String last_sync;
    String last_sync_failed;
    /**
     * Running totals of rows from finished pages in the current sync. They grow on the main thread
     * just before the next page is requested and are reset to 0 when a refresh starts or a page
     * fails.
     */
    int followingsCount = 0;
    int followersCount = 0;
    /**
     * Totals read by RefreshMutualList from the account info call; they are the denominators of
     * the circular progress, and a value of 0 skips the progress update rather than dividing by
     * zero.
     */
    int follower_count;
    int following_count;
    LinearLayout favViewContainer;
    ImageView loader;
    AnimationDrawable animationDrawable;
    Animation animRotate;
    TextView noMutualLabel;
    RelativeLayout clearFavView;
    CircleProgressBar line_progress;
    IGListView mutualList;
    MutualsAdapter mutualsAdapter;
    /**
     * The list the adapter shows. MutualsTask and the last followers page replace it with a fresh
     * database read, filter() clears and refills it in place, and a successful unfollow removes
     * one entry from it.
     */
    List<Mutual> mutualsData;
    private TextView lastSynced;
    TextView counterView;
    private LinearLayout retryContainer;
    private TextView errorType;
    private Button retry;
    /**
     * Written on the main thread by the menu callbacks and read in UpdateMenu's background loop;
     * volatile makes the write visible to that loop so it can end.
     */
    volatile Menu unfollowersMenu;
    /**
     * Played on the row of a user just unfollowed; its end listener in initViews refreshes the
     * list and clears the single-unfollow flag.
     */
    Animation deleteAnimation;
    private AdView mAdView;

    boolean isSingleUnfollow=false;

    /**
     * Standard fragment factory: the value travels in the arguments bundle so it survives the
     * fragment being recreated by the system.
     */
    public static Mutuals newInstance(int someInt) {
        Mutuals fragmentFirst = new Mutuals();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to 4 when the bundle lacks the key; getArguments() is non-null only when the
        // fragment was built through newInstance.
        int someInt = getArguments().getInt("someInt", 4);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        unfollowersMenu = menu;
        inflater.inflate(R.menu.unfollowers_search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.searchBar);
        menuItem.setVisible(false);
        menu.findItem(R.id.refreshData).setVisible(false);
        menu.findItem(R.id.deleteAll).setVisible(false);
        // The action view is this library's SearchView, so its query text callbacks reach
        // onQueryTextChange and filter the list.
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_mutual));
        searchView.setOnQueryTextListener(this);
        // Not iconified means the search field opens expanded with its text box showing as soon as
        // the item is made visible.
        searchView.setIconified(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        System.out.println("onPrepareOptionsMenu");
        unfollowersMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.searchBar:
                return true;

            case R.id.refreshData:
                if (!isNetworkConnected()) {
                    String data = getResources().getString(R.string.check_internet_connection);
                    Toast toast = Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    // The shared flag is tested and set on the main thread before the task starts,
                    // so a second tap while a sync runs only gets the please-wait toast.
                    if (!InstaConstants.isFetchingInProgress) {
                        InstaConstants.isFetchingInProgress = true;
                        // Both views are hidden so the progress indicator shown by
                        // RefreshMutualList's onPostExecute is not covered by an old list or an
                        // old error.
                        retryContainer.setVisibility(View.INVISIBLE);
                        mutualList.setVisibility(View.INVISIBLE);
                        BlockingQueue<Runnable> mutualQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                        // With zero core threads and an empty queue the executor starts one worker
                        // for the task; that worker ends keepAliveTime seconds after the task
                        // finishes.
                        ThreadPoolExecutor mutualExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, mutualQueue);
                        new RefreshMutualList().executeOnExecutor(mutualExecutor);
                    } else {
                        DrawerActivityMain parentActivity = (DrawerActivityMain) getActivity();
                        if (parentActivity != null) {
                            Toast toast = Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.plz_wait), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry:
                boolean isConnected = isNetworkConnected();
                System.out.println("isConnected : " + isConnected);
                if (isConnected) {
                    if (!InstaConstants.isFetchingInProgress) {
                        InstaConstants.isFetchingInProgress = true;
                        retryContainer.setVisibility(View.INVISIBLE);
                        mutualList.setVisibility(View.INVISIBLE);
                        BlockingQueue<Runnable> mutualQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                        ThreadPoolExecutor mutualExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, mutualQueue);
                        new RefreshMutualList().executeOnExecutor(mutualExecutor);
                    } else {
                        DrawerActivityMain parentActivity = (DrawerActivityMain) getActivity();
                        if (parentActivity != null) {
                            Toast toast = Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.plz_wait), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    }
                } else {
                    String data = getResources().getString(R.string.check_internet_connection);
                    Toast toast = Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;

            case R.id.retryContainer:
                boolean isConnected2 = isNetworkConnected();
                System.out.println("isConnected : " + isConnected2);
                if (isConnected2) {
                    if (!InstaConstants.isFetchingInProgress) {
                        InstaConstants.isFetchingInProgress = true;
                        retryContainer.setVisibility(View.INVISIBLE);
                        mutualList.setVisibility(View.INVISIBLE);
                        BlockingQueue<Runnable> mutualQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                        ThreadPoolExecutor mutualExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, mutualQueue);
                        new RefreshMutualList().executeOnExecutor(mutualExecutor);
                    } else {
                        DrawerActivityMain parentActivity = (DrawerActivityMain) getActivity();
                        if (parentActivity != null) {
                            Toast toast = Toast.makeText(parentActivity, parentActivity.getResources().getString(R.string.plz_wait), Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                            toast.show();
                        }
                    }
                } else {
                    String data = getResources().getString(R.string.check_internet_connection);
                    Toast toast = Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
                break;
        }
    }

    /**
     * Refresh pipeline, step one. In the background it reads follower_count and following_count
     * for the progress bar, then clears stored followings. onPostExecute marks the sync incomplete
     * and starts paging followings. If the info call fails, the counts keep their previous values
     * and paging still starts, so isFetchingInProgress stays set.
     */
    private class RefreshMutualList extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The signed-in account's info endpoint; its user object carries the follower and
            // following totals used for progress.
            String URL = BASE_URL + "users/" + loginUserId + "/info/";
            // The same client settings are used for every call in this class: thirty-second limits
            // for connect, read, write and the whole call, HTTP/1.1 only, and a cookie jar that
            // always sends instaCookies.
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
            // Every request in the class carries the same header set, with the user agent and
            // language built in getLoginCookies; X-IG-Capabilities is sent as a fixed literal.
            Request request = new Request.Builder()
                    .addHeader("User-Agent", userAgent)
                    .addHeader("Connection", "close")
                    .addHeader("Accept", "*/*")
                    .addHeader("Accept-Language", acceptLanguage)
                    .addHeader("X-IG-Capabilities", "3QI=")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .url(URL)
                    .build();
            try {
                // execute() blocks, which is acceptable here because doInBackground runs on the
                // executor's worker thread.
                final Response response = client.newCall(request).execute();
                ResponseBody responseBody = response.body();
                String result = responseBody.string();
                JSONObject jsonObject = new JSONObject(result);
                JSONObject userObj = jsonObject.getJSONObject("user");
                follower_count = userObj.getInt("follower_count");
                following_count = userObj.getInt("following_count");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stored followings are cleared before paging starts, so the followings table ends up
            // with only the rows from this sync; a detached fragment skips the delete.
            if (getActivity() != null) {
                MyAppDatabaseClient.getInstance(getActivity().getApplicationContext())
                        .getAppDatabase()
                        .databaseAccessObject()
                        .deleteAllNetworkFollowings(loginUserId);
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
            // Both totals restart at 0 so the counter text and progress ratio describe only this
            // sync.
            followingsCount = 0;
            followersCount = 0;
            // The sync is marked unfinished and stamped before the first page is requested; if the
            // app dies mid-sync, MutualsTask finds false next time and shows the failure label
            // with this time.
            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
            long timeStamp = System.currentTimeMillis();
            lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
            noMutualLabel.setVisibility(View.INVISIBLE);
            // isFetchingInProgress is already true here, so this shows the circular progress bar
            // at 0 instead of the rotating loader.
            startShowingProgress();
            // A null max id makes parseUserFollowings request the first page without paging
            // parameters.
            parseUserFollowings(loginUserId, null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachedContext = context;
        LocalBroadcastManager.getInstance(onAttachedContext).registerReceiver(
                networkChangeReceiver, new IntentFilter(NetworkChangeReceiver.CONNECTION_INTERNET));
    }

    /**
     * Reacts to the local connectivity broadcast. Only a loss of connection during a running sync
     * does anything: the sync is stamped as failed, the list and counter are hidden, and the retry
     * view appears.
     */
    private final BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("intent Action : " + intent.getAction());
            // Checks against the broadcast's own context rather than getActivity(), so the check
            // does not depend on the fragment's activity reference.
            if (!isNetworkConnectedNew(context)) {
                System.out.println("isFetchingInProgress : " + InstaConstants.isFetchingInProgress);
                if (InstaConstants.isFetchingInProgress) {
                    // Each view and preference is null-checked because the broadcast can arrive
                    // after onAttach but before onViewCreated has run initViews.
                    if (lastSyncReport != null) {
                        lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                        long timeStamp = System.currentTimeMillis();
                        lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
                    }
                    if (mutualList != null) {
                        mutualList.setVisibility(View.INVISIBLE);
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
                        // A stored time of 0 means no sync time was ever written, so only the
                        // failure prefix with " !" is shown.
                        long lastSyncedTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                        if (lastSyncedTime == 0) {
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String timeAgo = getDisplayableTime(lastSyncedTime);
                            lastSynced.setText(last_sync_failed + " : " + timeAgo);
                        }
                    }
                    // Totals reset so a later retry starts counting from 0.
                    followingsCount = 0;
                    followersCount = 0;

                    // stopShowingProgress must run while the flag is still true, because only that
                    // branch hides the circular progress bar; clearing the flag first would leave
                    // the bar visible.
                    stopShowingProgress();
                    InstaConstants.isFetchingInProgress = false;
                }
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        if (onAttachedContext != null) {
            LocalBroadcastManager.getInstance(onAttachedContext).unregisterReceiver(
                    networkChangeReceiver);
        }
    }

    /**
     * Any active network counts as connected; it says nothing about whether the network reaches
     * the internet.
     */
    private boolean isNetworkConnectedNew(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is not attached here; the framework attaches it, which is why the inflate call
        // passes false.
        return inflater.inflate(R.layout.mutual, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View lookups need the inflated view, so they run here rather than in onCreate.
        initViews(view);
    }

    /**
     * Binds the views, sets the listeners and loads the animations; it must run before
     * getLoginCookies, which reads lastSyncReport and lastSynced.
     */
    private void initViews(View view) {
        // Opened here, not in getLoginCookies, because later steps that read sync state all assume
        // it is already set.
        lastSyncReport = getActivity().getSharedPreferences("LASY_SYNC", Context.MODE_PRIVATE);
        lastSynced = view.findViewById(R.id.lastSynced);
        counterView = (TextView) view.findViewById(R.id.counterView);
        mutualList = (IGListView) view.findViewById(R.id.mutualList);
        mutualList.setOnItemClickListener(this);
        mutualList.setOnItemLongClickListener(this);
        noMutualLabel = (TextView) view.findViewById(R.id.noMutualLabel);
        noMutualLabel.setVisibility(View.INVISIBLE);
        retryContainer = (LinearLayout) view.findViewById(R.id.retryContainer);
        retryContainer.setOnClickListener(this);
        retryContainer.setVisibility(View.INVISIBLE);
        errorType = (TextView) view.findViewById(R.id.errorType);
        retry = (Button) view.findViewById(R.id.retry);
        retry.setOnClickListener(this);
        clearFavViewPref = getActivity().getSharedPreferences("CLEAR_FAV_VIEW", Context.MODE_PRIVATE);
        boolean isClearedFavView = clearFavViewPref.getBoolean("NEED_TO_CLEAR", false);
        favViewContainer = (LinearLayout) view.findViewById(R.id.favViewContainer);
        // Once dismissed, the hint container is gone for good; otherwise the dismiss view gets a
        // listener that stores the choice and hides the container at once.
        if (isClearedFavView) {
            favViewContainer.setVisibility(View.GONE);
        } else {
            clearFavView = (RelativeLayout) view.findViewById(R.id.clearFavView);
            clearFavView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearFavViewPref.edit().putBoolean("NEED_TO_CLEAR", true).commit();
                    favViewContainer.setVisibility(View.GONE);
                }
            });
        }
        loader = (ImageView) view.findViewById(R.id.loader);
        // Application context is used for loading; the fragment registers itself as listener so
        // the frame animation starts together with the rotation.
        animRotate = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotate);
        // The loader's background must be an AnimationDrawable, or this cast throws at view
        // creation.
        animationDrawable = (AnimationDrawable) loader.getBackground();
        animRotate.setAnimationListener(this);
        line_progress = (CircleProgressBar) view.findViewById(R.id.line_progress);
        line_progress.setVisibility(View.INVISIBLE);
        // Slides a row out to the right after a successful unfollow.
        deleteAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_out_right);
        deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The entry was already removed from mutualsData before the slide started, so
                // refreshing the adapter only at the end lets the row visibly leave before the
                // list closes the gap.
                if (mutualsAdapter != null) {
                    System.out.println("NotifyDataSetChanged...");
                    mutualsAdapter.notifyDataSetChanged();
                }
                // Ends the single-unfollow lock; until here row taps and further unfollow taps are
                // ignored.
                InstaConstants.isSingleUnfollow = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        setupAd(view);
    }

    private void setupAd(View view) {
        // The ad loads unless the purchase flag under the key is_puechased in INAPP_PURCHAGED is
        // true, in which case the ad view is removed from the layout.
        mAdView = (AdView) view.findViewById(R.id.adView);
        boolean isPurchased = ((DrawerActivityMain) getActivity()).
                getSharedPreferences("INAPP_PURCHAGED", Context.MODE_PRIVATE)
                .getBoolean("is_puechased", false);
        if (!isPurchased) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        setHasOptionsMenu(true);
        getLoginCookies();
    }

    private void setupToolbar() {
        // The toolbar belongs to the hosting activity, which must be a DrawerActivityMain or the
        // cast throws.
        toolbar = ((DrawerActivityMain) getActivity()).getDrawerToolbar();
        toolbar.setTitle(getResources().getString(R.string.mutual_label));
        toolbar.setSubtitle("");
    }

    private void getLoginCookies() {
        // For an English, United States locale this builds "en-US,en;q=0.8,en-US;q=0.5,en;q=0.3".
        String lang = Locale.getDefault().getLanguage();
        acceptLanguage = lang + "-" + Locale.getDefault().getCountry() + ","
                + lang + ";q=0.8,en-US;q=0.5,en;q=0.3";
        if (getActivity() != null) {
            userAgent = InstaConstants.generateUserAgent(getActivity());
            cookiesPref = getActivity().getSharedPreferences("LOGIN_COOKIES", Context.MODE_PRIVATE);
            currentUser = getActivity().getSharedPreferences("CURRENT_USER_INFO", Context.MODE_PRIVATE);
            loginPref = getActivity().getSharedPreferences("LOGIN_USER_INFO", Context.MODE_PRIVATE);
            needToUpdateFollowersTablePref = getActivity()
                    .getSharedPreferences("NEED_UPDATE_FOLLOWERS_BACKUP", Context.MODE_PRIVATE);
            // The id of the account the app currently shows; every preference key and database
            // query in this class is scoped by it.
            loginUserId = currentUser.getString("CURRENT_USER", null);
            followUnfollowCountPref=getActivity().getSharedPreferences("FOLLOW_UNFOLLOW_COUNT",Context.MODE_PRIVATE);
            // Cookies are stored per user as a Gson array. With none stored, no task starts and
            // the screen keeps its initial blank state.
            String jsonCookies = cookiesPref.getString(loginUserId, null);
            if (jsonCookies != null) {
                Gson gson = new Gson();
                Cookie[] cookies = gson.fromJson(jsonCookies, Cookie[].class);
                instaCookies = new ArrayList<>();
                Collections.addAll(instaCookies, cookies);
                // Executor for MutualsTask, built like the others in the class: no core threads
                // and a queue of maximumPoolSize.
                BlockingQueue<Runnable> followerQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                ThreadPoolExecutor followerExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, followerQueue);
                last_sync = getResources().getString(R.string.last_sync);
                last_sync_failed = getResources().getString(R.string.last_sync_failed);
                // A stored time of 0 means this account has never synced, so the label is hidden
                // rather than showing an empty time.
                long lastSyncedTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                if (lastSyncedTime == 0) {
                    lastSynced.setVisibility(View.GONE);
                } else {
                    lastSynced.setVisibility(View.VISIBLE);
                    String timeAgo = getDisplayableTime(lastSyncedTime);
                    lastSynced.setText(last_sync + " : " + timeAgo);
                }
                // Without stored login info, uuid and rankToken stay null and later page URLs
                // carry "null" as the rank token.
                String userInfoJson = loginPref.getString(loginUserId, null);
                if (userInfoJson != null) {
                    LoginUserInfo loginUserInfo = new Gson().fromJson(userInfoJson, LoginUserInfo.class);
                    uuid = loginUserInfo.getUuid();
                    // For user 42 with uuid u1 the token is "42_u1".
                    rankToken = loginUserId + "_" + uuid;
                }
                // Starts the first load of this screen, which reads from the database rather than
                // the network.
                new MutualsTask(loginUserId).executeOnExecutor(followerExecutor);
            }
        }
    }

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
     * Startup loader: after a finished sync it shows the stored mutual rows from the database,
     * otherwise it shows the failure label and offers only the refresh action.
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
            // True only when the last sync reached its final followers page; a sync that stopped
            // anywhere earlier left it false.
            if(lastSyncReport.getBoolean(loginUserId,false)){
                if (getActivity() != null) {
                    if(getActivity()==null){
                        return null;
                    }
                    // The database read runs on the task's worker thread; the result replaces
                    // mutualsData before any adapter is built from it.
                    mutualsData = MyAppDatabaseClient.getInstance(getActivity().getApplicationContext())
                            .getAppDatabase()
                            .databaseAccessObject()
                            .getMutual(loginUserId);
                    // A non-empty list gets an adapter and both menu items; an empty one shows the
                    // no-mutuals label and only refresh, since there is nothing to search.
                    if (mutualsData.size() > 0) {
                        if(getActivity()==null){
                            return null;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopShowingProgress();
                                // When the fragment is visible the title comes from resources;
                                // otherwise the literal "Mutual" is used. The subtitle always
                                // carries the count, for example " (12)".
                                if (isVisible()) {
                                    String label = getResources().getString(R.string.mutual_label);
                                    toolbar.setTitle(label);
                                    toolbar.setSubtitle(" (" + mutualsData.size() + ")");
                                } else {
                                    toolbar.setTitle("Mutual");
                                    toolbar.setSubtitle(" (" + mutualsData.size() + ")");
                                }
                                noMutualLabel.setVisibility(View.INVISIBLE);
                                mutualsAdapter = new MutualsAdapter();
                                mutualList.setAdapter(mutualsAdapter);
                                BlockingQueue<Runnable> menuQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                                ThreadPoolExecutor menuExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, menuQueue);
                                // UpdateMenu waits on its own thread for the menu to exist, then
                                // shows search and refresh.
                                new UpdateMenu(true, true).executeOnExecutor(menuExecutor);
                            }
                        });
                    } else {
                        if(getActivity()==null){
                            return null;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopShowingProgress();
                                if (isVisible()) {
                                    String label = getResources().getString(R.string.mutual_label);
                                    toolbar.setTitle(label);
                                    toolbar.setSubtitle(" (" + mutualsData.size() + ")");
                                } else {
                                    toolbar.setTitle("Mutual");
                                    toolbar.setSubtitle(" (" + mutualsData.size() + ")");
                                }

                                noMutualLabel.setVisibility(View.VISIBLE);
                                BlockingQueue<Runnable> menuQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                                ThreadPoolExecutor menuExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, menuQueue);
                                new UpdateMenu(false, true).executeOnExecutor(menuExecutor);
                            }
                        });
                    }
                }
            }else{
                // The last sync did not finish or never ran, so the failure prefix is shown with
                // the last attempt time, or with " !" when none is stored.
                if(getActivity()==null){
                    return null;
                }
                // The views change on the main thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                stopShowingProgress();
                long lastSyncedTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                if (lastSyncedTime == 0) {
                    lastSynced.setText(last_sync_failed + " !");
                } else {
                    String timeAgo = getDisplayableTime(lastSyncedTime);
                    lastSynced.setText(last_sync_failed + " : " + timeAgo);
                }
                BlockingQueue<Runnable> menuQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                ThreadPoolExecutor menuExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, menuQueue);
                new UpdateMenu(false, true).executeOnExecutor(menuExecutor);
                    }
                });
            }
            return null;
        }
    }

    /**
     * Which indicator shows depends on the shared flag: during a network sync the circular bar
     * starts at 0, otherwise the rotating loader is animated.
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
     * The loader is always stopped and hidden; the circular bar is hidden only while the flag is
     * still true, so callers must clear the flag after this call.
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
     * Shows or hides the search and refresh items. It exists because data can be ready before
     * onCreateOptionsMenu has run, and the menu items cannot be reached until then.
     */
    private class UpdateMenu extends AsyncTask<Void, Void, Void> {
        boolean enableSearch;
        boolean enableRefresh;

        public UpdateMenu(boolean enableSearch, boolean enableRefresh) {
            this.enableSearch = enableSearch;
            this.enableRefresh = enableRefresh;
        }

        /**
         * Spins on the worker thread until a menu reference has been stored, so onPostExecute
         * always runs with a menu set.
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
            // isAdded guards against the fragment having left while the thread waited, since the
            // items belong to the activity's menu.
            if (unfollowersMenu != null && isAdded()) {
                unfollowersMenu.findItem(R.id.refreshData).setVisible(enableRefresh);
                unfollowersMenu.findItem(R.id.searchBar).setVisible(enableSearch);
            }
        }
    }

    /**
     * Adapter over mutualsData that keeps its own full copy, so search filtering can narrow
     * mutualsData and later restore it.
     */
    private class MutualsAdapter extends BaseAdapter {

        /**
         * Snapshot of mutualsData taken when the adapter is built; filter rebuilds mutualsData
         * from it and updateCopyList removes unfollowed users from it.
         */
        private List<Mutual> copyList = new ArrayList<>();
        /**
         * One holder field shared by all rows; each getView call overwrites it, so listeners and
         * threads created for a row do not read it later.
         */
        ViewHolder holder;
        private final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
        private final AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR
                = new AccelerateDecelerateInterpolator();
        /**
         * Overshoot tension 4 makes the star scale past full size before settling.
         */
        private final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

        public MutualsAdapter() {
            copyList.addAll(mutualsData);
        }

        /**
         * Removes every entry with this user id, so clearing the search after an unfollow does not
         * bring the user back.
         */
        public void updateCopyList(String userId) {
            Iterator<Mutual> mutualIterator = copyList.iterator();
            while (mutualIterator.hasNext()) {
                if (mutualIterator.next().userId.equals(userId)) {
                    mutualIterator.remove();
                }
            }
        }

        /**
         * An empty query restores the full copy; otherwise the match is a case-insensitive
         * substring test on the user name, so "ann" matches "joanna". mutualsData is changed in
         * place because the adapter counts and indexes it directly.
         */
        public void filter(String newText) {
            mutualsData.clear();
            if (newText.isEmpty()) {
                mutualsData.addAll(copyList);
                notifyDataSetChanged();
            } else {
                for (int i = 0; i < copyList.size(); i++) {
                    if (copyList.get(i).userName.toLowerCase().contains(newText.toLowerCase())) {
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

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; ids are not stable across filtering.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.mutual_list_row, viewGroup, false);
                holder.profileImage = (CircleImageViewNew) view.findViewById(R.id.profileImage);
                holder.userName = (TextView) view.findViewById(R.id.userName);
                holder.unfollow = (Button) view.findViewById(R.id.unfollow);
                holder.fullName = (TextView) view.findViewById(R.id.fullName);
                holder.profileImageContainer = (RelativeLayout) view.findViewById(R.id.profileImageContainer);
                holder.favouriteBtn = (LikeButton) view.findViewById(R.id.favouriteBtn);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The list can shrink between a layout pass and this call, after a filter or unfollow,
            // so a stale position returns the view unbound.
            if (i >= mutualsData.size()) {
                return view;
            }
            // Read here on the main thread: the threads below must not index mutualsData, which
            // filter() clears and refills on the main thread meanwhile.
            final String userId = mutualsData.get(i).userId;
            // Rows with a failed load or a null URL show the app's login icon instead.
            Glide.with(getActivity())
                    .load(mutualsData.get(i).userProfileUrl)
                    .error(R.drawable.loginicon)
                    .fallback(R.drawable.loginicon)
                    .into(holder.profileImage);
            holder.userName.setText("@" + mutualsData.get(i).userName);
            String userFullName =
                    mutualsData.get(i).userFullName;
            // A null or empty full name falls back to the user name, so the second line is never
            // blank.
            if (userFullName == null) {
                holder.fullName.setText(
                        mutualsData.get(i).userName);
            } else if (userFullName.isEmpty() || userFullName.length() == 0) {
                holder.fullName.setText(
                        mutualsData.get(i).userName);
            } else {
                holder.fullName.setText(
                        mutualsData.get(i).userFullName);
            }
            holder.unfollow.setText(getResources().getString(R.string.unfollow_btn_label));
            // Starts the unfollow for this row once network, lock and hourly limit checks pass;
            // the button text changes to the in-progress label before the request is made.
            holder.unfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isNetworkConnected()) {
                        if (!InstaConstants.isSingleUnfollow) {
                            // Positions can go stale after filtering, so the row is checked again
                            // at tap time.
                            if (i >= mutualsData.size()) {
                                return;
                            }
                            // The window starts at the first unfollow after PREV_TIME is unset or
                            // more than an hour old, and within it FUF_COUNT counts successful
                            // unfollows.
                            long unfollowCountTime = followUnfollowCountPref.getLong("PREV_TIME", 0L);
                            long currentTime = System.currentTimeMillis();
                            long oneHourBack = currentTime - 60 * 60 * 1000;
                            // No window stored yet: a new window starts now with a count of 0 and
                            // the unfollow goes ahead.
                            if (unfollowCountTime == 0) {
                                followUnfollowCountPref.edit().putLong("PREV_TIME", currentTime).commit();
                                followUnfollowCountPref.edit().putInt("FUF_COUNT", 0).commit();
                                InstaConstants.followUnfollowCount = 0;
                                ((Button) view).setText(getResources().getString(R.string.unfollowing));
                                InstaConstants.isSingleUnfollow = true;
                                unFollowUser(mutualsData.get(i), i);
                            } else {
                                // The window is more than an hour old, so it restarts now with a
                                // count of 0.
                                if (unfollowCountTime < oneHourBack) {
                                    followUnfollowCountPref.edit().putLong("PREV_TIME", currentTime).commit();
                                    followUnfollowCountPref.edit().putInt("FUF_COUNT", 0).commit();
                                    InstaConstants.followUnfollowCount = 0;
                                    ((Button) view).setText(getResources().getString(R.string.unfollowing));
                                    InstaConstants.isSingleUnfollow = true;
                                    unFollowUser(mutualsData.get(i), i);
                                } else {
                                    // Inside the current window the count is reloaded from
                                    // preferences, where each successful unfollow stores it.
                                    InstaConstants.followUnfollowCount = followUnfollowCountPref.getInt("FUF_COUNT", 0);
                                    // The warning appears only when the stored count equals 190 or
                                    // 195; at any other count the unfollow goes ahead directly.
                                    if (InstaConstants.followUnfollowCount == 190 || InstaConstants.followUnfollowCount == 195) {
                                        String title = getResources().getString(R.string.follow_unfollow_alert_title);
                                        String content = getResources().getString(R.string.follow_unfollow_alert_msg);
                                        String okLabel = getResources().getString(R.string.risk_ok);
                                        String cancelLabel = getResources().getString(R.string.cancel);
                                        String retryAfterLabel = getResources().getString(R.string.retry_after_2);
                                        // In this branch PREV_TIME is within the last hour, so the
                                        // difference is zero or negative. With PREV_TIME twenty
                                        // minutes ago it is minus forty minutes, the remainder by
                                        // sixty stays minus forty, and the absolute value gives 40
                                        // minutes left in the window.
                                        int minutesRemaining = (int) Math.abs((TimeUnit.MILLISECONDS.toMinutes((oneHourBack - unfollowCountTime))
                                                % TimeUnit.HOURS.toMinutes(1)));
                                        System.out.println("Minutes Remaining : " + minutesRemaining);
                                        String fullContent = content + getResources().getString(R.string.retry_after) + " " +
                                                minutesRemaining + " " + retryAfterLabel;
                                        // A custom view carries the title and message so they use
                                        // the app's own layout.
                                        View dialogCustomView = getLayoutInflater().inflate(R.layout.follow_unfollow_alert_dialog, null);
                                        TextView titleTV = (TextView) dialogCustomView.findViewById(R.id.title);
                                        TextView contentTV = (TextView) dialogCustomView.findViewById(R.id.messageLabel);
                                        titleTV.setText(title);
                                        contentTV.setText(fullContent);
                                        final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                .customView(dialogCustomView, true)
                                                .positiveText(okLabel)
                                                .negativeText(cancelLabel)
                                                .titleColorRes(R.color.primaryDark)
                                                .contentColor(getResources().getColor(R.color.dialog_content_color))
                                                .dividerColorRes(R.color.primaryDark)
                                                .backgroundColorRes(R.color.dialog_bg_color)
                                                .positiveColorRes(R.color.primaryDark)
                                                .negativeColor(Color.parseColor("#000000"))
                                                .buttonRippleColorRes(R.color.primaryDark)
                                                .build();
                                        // Choosing to continue closes the dialog and runs the same
                                        // steps as an unguarded unfollow.
                                        dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View dialogButton) {
                                                dialogUnfollowAlert.cancel();
                                                ((Button) view).setText(getResources().getString(R.string.unfollowing));
                                                InstaConstants.isSingleUnfollow = true;
                                                unFollowUser(mutualsData.get(i), i);
                                            }
                                        });
                                        dialogUnfollowAlert.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View dialogButton) {
                                                dialogUnfollowAlert.cancel();
                                            }
                                        });
                                        dialogUnfollowAlert.show();
                                        // Returns without unfollowing; only the dialog's positive
                                        // button can start it.
                                        return;
                                    } else {
                                        ((Button) view).setText(getResources().getString(R.string.unfollowing));
                                        InstaConstants.isSingleUnfollow = true;
                                        unFollowUser(mutualsData.get(i), i);
                                    }
                                }
                            }
                        }
                    } else {
                        String data = getResources().getString(R.string.check_internet_connection);
                        Toast toast = Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                    }
                }
            });
            // Checks whitelist membership off the main thread, then on the main thread shows or
            // hides the star and plays the burst animation on it.
            holder.favouriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (i >= mutualsData.size()) {
                        return;
                    }
                    // A plain thread is used because the database access cannot run on the main
                    // thread; userId was captured at bind time rather than read from mutualsData.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isInFavList = MyAppDatabaseClient.getInstance(getActivity().getApplicationContext())
                                    .getAppDatabase()
                                    .databaseAccessObject()
                                    .isUserInWhitelistGroup(loginUserId, userId);
                            System.out.println("isInFavList Followers : " + isInFavList);
                            // A favourite keeps the star visible; a non-favourite hides it again
                            // after the animation.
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
                                        // These child ids are looked up inside the LikeButton
                                        // view; their progress values are reset to 0 first so each
                                        // tap replays the burst from the start.
                                        ImageView icon = (ImageView) view.findViewById(R.id.icon);
                                        DotsView dots = (DotsView) view.findViewById(R.id.dots);
                                        CircleView circle = (CircleView) view.findViewById(R.id.circle);
                                        icon.animate().cancel();
                                        icon.setScaleX(0);
                                        icon.setScaleY(0);
                                        circle.setInnerCircleRadiusProgress(0);
                                        circle.setOuterCircleRadiusProgress(0);
                                        dots.setCurrentProgress(0);
                                        // All five animators start together: outer circle over 250
                                        // ms, inner circle after 200 ms for 200 ms, star scaling
                                        // after 250 ms for 350 ms, and dots after 50 ms for 900
                                        // ms.
                                        AnimatorSet animatorSet = new AnimatorSet();
                                        ObjectAnimator outerCircleAnimator = ObjectAnimator.ofFloat(circle, CircleView.OUTER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
                                        outerCircleAnimator.setDuration(250);
                                        outerCircleAnimator.setInterpolator(DECELERATE_INTERPOLATOR);
                                        ObjectAnimator innerCircleAnimator = ObjectAnimator.ofFloat(circle, CircleView.INNER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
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
                                        ObjectAnimator dotsAnimator = ObjectAnimator.ofFloat(dots, DotsView.DOTS_PROGRESS, 0, 1f);
                                        dotsAnimator.setDuration(900);
                                        dotsAnimator.setStartDelay(50);
                                        dotsAnimator.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);
                                        animatorSet.playTogether(
                                                outerCircleAnimator,
                                                innerCircleAnimator,
                                                starScaleYAnimator,
                                                starScaleXAnimator,
                                                dotsAnimator
                                        );
                                        // A cancelled run clears the circles and dots and restores
                                        // the star to full size, so no half-played state remains.
                                        animatorSet.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                                circle.setInnerCircleRadiusProgress(0);
                                                circle.setOuterCircleRadiusProgress(0);
                                                dots.setCurrentProgress(0);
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
            // Runs for every bind. It looks the row up by position among visible children instead
            // of using the bound view, because the view may be rebound by the time the query
            // returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isInFavList = MyAppDatabaseClient.getInstance(getActivity().getApplicationContext())
                            .getAppDatabase()
                            .databaseAccessObject()
                            .isUserInWhitelistGroup(loginUserId, userId);
                    System.out.println("isInFavList Followers : " + isInFavList);
                    if (isInFavList) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int wantedPosition = i;
                                    // Maps the adapter position to a visible child. With the first
                                    // visible position 10 and no headers, position 13 is child 3;
                                    // position 25 is child 15, which is past 8 visible children,
                                    // so it is logged and skipped.
                                    int firstPosition = mutualList.getFirstVisiblePosition() - mutualList.getHeaderViewsCount();
                                    int wantedChild = wantedPosition - firstPosition;
                                    if (wantedChild < 0 || wantedChild >= mutualList.getChildCount()) {
                                        Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                    } else {
                                        View wantedView = mutualList.getChildAt(wantedChild);
                                        ((LikeButton) wantedView.findViewById(R.id.favouriteBtn)).setVisibility(View.VISIBLE);
                                        ((LikeButton) wantedView.findViewById(R.id.favouriteBtn)).setEnabled(true);
                                        ((LikeButton) wantedView.findViewById(R.id.favouriteBtn)).setLiked(true);
                                        ((LikeButton) wantedView.findViewById(R.id.favouriteBtn)).performClick();
                                        // Favourite rows get the favourite ring and lose their
                                        // unfollow button, so a favourite cannot be unfollowed
                                        // from this list.
                                        wantedView.findViewById(R.id.profileImageContainer)
                                                .setBackgroundResource(R.drawable.circle_background_fav);
                                        ((Button) wantedView.findViewById(R.id.unfollow)).setVisibility(View.INVISIBLE);
                                    }
                                }
                            });
                        }
                    } else {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int wantedPosition = i;
                                    int firstPosition = mutualList.getFirstVisiblePosition() - mutualList.getHeaderViewsCount();
                                    int wantedChild = wantedPosition - firstPosition;
                                    if (wantedChild < 0 || wantedChild >= mutualList.getChildCount()) {
                                        Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                    } else {
                                        View wantedView = mutualList.getChildAt(wantedChild);
                                        ((LikeButton) wantedView.findViewById(R.id.favouriteBtn)).setVisibility(View.INVISIBLE);
                                        ((LikeButton) wantedView.findViewById(R.id.favouriteBtn)).setEnabled(true);
                                        ((LikeButton) wantedView.findViewById(R.id.favouriteBtn)).setLiked(false);
                                        // Non-favourite rows get the plain ring and their unfollow
                                        // button back, undoing a style left by a recycled
                                        // favourite row.
                                        wantedView.findViewById(R.id.profileImageContainer)
                                                .setBackgroundResource(R.drawable.circle_background);
                                        ((Button) wantedView.findViewById(R.id.unfollow)).setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                }
            }).start();
            return view;
        }

        private class ViewHolder {
            CircleImageViewNew profileImage;
            TextView userName;
            Button unfollow;
            TextView fullName;
            RelativeLayout profileImageContainer;
            LikeButton favouriteBtn;
        }
    }

    /**
     * Requests one page of followings and stores each user. If the response says more pages
     * follow, it calls itself with the next max id from the main thread; after the last page it
     * clears stored followers and starts parseUserFollowers.
     */
    private void parseUserFollowings(final String loginUserId, String maxId) {
        // Written at the start of every page, including the first.
        needToUpdateFollowersTablePref.edit().putBoolean(loginUserId, true).commit();
        String URL = null;
        // The first page has no paging parameters; later pages add max_id, a fixed key version of
        // 4 and rankToken.
        if (maxId == null) {
            URL = BASE_URL + "friendships/" + loginUserId + "/following/";
        } else {
            URL = BASE_URL + "friendships/" + loginUserId + "/following/?max_id=" +
                    maxId + "&ig_sig_key_version=4&rank_token=" + rankToken;
        }
        // Called from the main thread by each earlier page's callback. A lost connection ends the
        // sync here with the same failure state as a failed request, without making a call.
        if (!isNetworkConnected()) {
            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
            long timeStamp = System.currentTimeMillis();
            lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        retryContainer.setVisibility(View.VISIBLE);
                        String retryAgain = getResources().getString(R.string.retry_again_label);
                        errorType.setText(retryAgain);
                        mutualList.setVisibility(View.INVISIBLE);
                        counterView.setVisibility(View.INVISIBLE);
                        InstaConstants.isFetchingInProgress = false;
                        lastSynced.setVisibility(View.VISIBLE);
                        long lastSyncedTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                        if (lastSyncedTime == 0) {
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String timeAgo = getDisplayableTime(lastSyncedTime);
                            lastSynced.setText(last_sync_failed + " : " + timeAgo);
                        }
                        System.out.println("Parsing Followings onError");
                    }
                });
            }
            return;
        }
        // A new client per page, built the same way as every other client in the class.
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
        Request request = new Request.Builder()
                .addHeader("User-Agent", userAgent)
                .addHeader("Connection", "close")
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", acceptLanguage)
                .addHeader("X-IG-Capabilities", "3QI=")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .url(URL)
                .build();
        // enqueue returns at once; the callbacks run on an OkHttp background thread, which is why
        // each view change is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The failure is stored and shown, and the shared flag is cleared so a retry can
                // start; with no activity only the flag is cleared.
                call.cancel();
                lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                long timeStamp = System.currentTimeMillis();
                lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            retryContainer.setVisibility(View.VISIBLE);
                            if (e.getMessage() != null) {
                                errorType.setText(e.getMessage());
                            } else {
                                String retryAgain = getResources().getString(R.string.retry_again_label);
                                errorType.setText(retryAgain);
                            }
                            mutualList.setVisibility(View.INVISIBLE);
                            counterView.setVisibility(View.INVISIBLE);
                            InstaConstants.isFetchingInProgress = false;
                            lastSynced.setVisibility(View.VISIBLE);
                            long lastSyncedTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                            if (lastSyncedTime == 0) {
                                lastSynced.setText(last_sync_failed + " !");
                            } else {
                                String timeAgo = getDisplayableTime(lastSyncedTime);
                                lastSynced.setText(last_sync_failed + " : " + timeAgo);
                            }
                        }
                    });
                } else {
                    InstaConstants.isFetchingInProgress = false;
                }
                // Resetting the total means a retry counts followings from 0.
                followingsCount = 0;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only 2xx responses are parsed as pages; any other status falls to the error
                // branch with the body kept for the server's message.
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    try {
                        String result = responseBody.string();
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing users array or any missing user field throws JSONException and
                        // ends the sync through the catch below.
                        final JSONArray users = jsonObject.getJSONArray("users");
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject current = users.getJSONObject(i);
                            // Each user becomes one followings row scoped to the signed-in
                            // account; the insert runs on the callback thread.
                            String userId = current.getString("pk");
                            String userName = current.getString("username");
                            String userFullName = current.getString("full_name");
                            String userProfileUrl = current.getString("profile_pic_url");
                            FollowingsTable followings = new FollowingsTable();
                            followings.setUserId(userId);
                            followings.setUserName(userName);
                            followings.setUserFullName(userFullName);
                            followings.setUserProfileUrl(userProfileUrl);
                            followings.setLoginUserId(loginUserId);
                            if (getActivity() != null) {
                                MyAppDatabaseClient.getInstance(getActivity().getApplicationContext())
                                        .getAppDatabase()
                                        .databaseAccessObject()
                                        .insertAllFollowings(followings);
                            } else {
                                // If the fragment is detached mid-page, it stops without touching
                                // any view, and the refresh ends there: the shared flag is cleared.
                                InstaConstants.isFetchingInProgress = false;
                                return;
                            }
                            if (getActivity() != null) {
                                // The counter shows the earlier pages' total plus the rows stored
                                // so far on this page: with 200 from earlier pages, the fiftieth
                                // row shows 250.
                                final int count = i + 1;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        counterView.setVisibility(View.VISIBLE);
                                        int totalCount = followingsCount + count;
                                        counterView.setText("Fetching Followings : " + totalCount);
                                        System.out.println("Followings Count : " + totalCount);
                                    }
                                });
                            }
                        }
                        // big_list true means another page follows, identified by next_max_id.
                        if (jsonObject.getBoolean("big_list")) {
                            final String nextMaxId = jsonObject.getString("next_max_id");
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The total grows on the main thread before the next
                                        // request, so the next page's counter starts from it.
                                        followingsCount = followingsCount + users.length();
                                        if (following_count != 0) {
                                            // With 200 followings stored out of 800, progress is
                                            // 200 / 800 × 100 = 25.0, shown as 25.
                                            double progress = ((followingsCount * 1.000) / following_count) * 100.000;
                                            line_progress.setProgress((int) progress);
                                        }
                                        parseUserFollowings(loginUserId, nextMaxId);
                                    }
                                });
                            } else {
                                InstaConstants.isFetchingInProgress = false;
                            }
                        } else {
                            // Last followings page: stored followers are cleared before the
                            // follower paging refills them.
                            if (getActivity() != null) {
                                MyAppDatabaseClient.getInstance(getActivity().getApplicationContext())
                                        .getAppDatabase()
                                        .databaseAccessObject()
                                        .deleteAllNetworkFollowers(loginUserId);
                            } else {
                                InstaConstants.isFetchingInProgress = false;
                                return;
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Posted to the main thread because parseUserFollowers
                                        // reads the activity's connectivity service and may touch
                                        // views.
                                        parseUserFollowers(loginUserId, null);
                                    }
                                });
                            }
                        }
                    } catch (JSONException | IOException e) {
                        // handle failure: a page without its expected fields ends the sync too
                        e.printStackTrace();
                        lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                        long timeStamp = System.currentTimeMillis();
                        lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopShowingProgress();
                                    retryContainer.setVisibility(View.VISIBLE);
                                    if (e.getMessage() != null) {
                                        errorType.setText(e.getMessage());
                                    } else {
                                        String retryAgain = getResources().getString(R.string.retry_again_label);
                                        errorType.setText(retryAgain);
                                    }
                                    mutualList.setVisibility(View.INVISIBLE);
                                    counterView.setVisibility(View.INVISIBLE);
                                    InstaConstants.isFetchingInProgress = false;
                                    lastSynced.setVisibility(View.VISIBLE);
                                    long lastSyncedTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                                    if (lastSyncedTime == 0) {
                                        lastSynced.setText(last_sync_failed + " !");
                                    } else {
                                        String timeAgo = getDisplayableTime(lastSyncedTime);
                                        lastSynced.setText(last_sync_failed + " : " + timeAgo);
                                    }
                                }
                            });
                        } else {
                            InstaConstants.isFetchingInProgress = false;
                        }
                        followingsCount = 0;
                    }
                    // Closed after both the parse and the failure handling; string() has already
                    // read the body by then.
                    responseBody.close();
                } else {
                    // Non-success status: the body is read first, because the second posted task
                    // parses it after this callback has returned.
                    ResponseBody responseBody = response.body();
                    final String result = responseBody.string();
                    responseBody.close();
                    long timeStamp = System.currentTimeMillis();
                    lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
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
                                long lastSyncedTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                                if (lastSyncedTime == 0) {
                                    lastSynced.setText(last_sync_failed + " !");
                                } else {
                                    String timeAgo = getDisplayableTime(lastSyncedTime);
                                    lastSynced.setText(last_sync_failed + " : " + timeAgo);
                                }
                            }
                        });
                    } else {
                        InstaConstants.isFetchingInProgress = false;
                    }
                    // Posted after the failure-state task, so the retry view is in place before
                    // any dialog appears.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // Only a status containing "fail" shows a dialog; a body that
                                    // is not JSON or lacks a key it needs throws JSONException,
                                    // which only prints.
                                    if (jsonObject.has("status")) {
                                        if (jsonObject.getString("status").contains("fail")) {
                                            // A logout reason gets a dialog that cannot be
                                            // dismissed, whose only button signs the user out
                                            // through the activity.
                                            if (jsonObject.has("logout_reason")) {
                                                String title = jsonObject.getString("message");
                                                String content = jsonObject.getString("error_title") +
                                                        " , " + jsonObject.getString("error_body");
                                                String okLabel = getResources().getString(R.string.logout);
                                                final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                        .title(title)
                                                        .content(content)
                                                        .positiveText(okLabel)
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
                                                        ((DrawerActivityMain) getActivity()).logoutUser();
                                                    }
                                                });
                                                dialogUnfollowAlert.show();
                                            } else if (jsonObject.has("message")) {
                                                String message = jsonObject.getString("message");
                                                message = StringEscapeUtils.unescapeJava(message);
                                                if (message.contains("feedback_required")) {
                                                    String title = jsonObject.getString("feedback_title");
                                                    String content = jsonObject.getString("feedback_message");
                                                    String okLabel = getResources().getString(R.string.ok);
                                                    MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                            .title(title)
                                                            .icon(getResources().getDrawable(R.drawable.ic_error))
                                                            .content(content)
                                                            .positiveText(okLabel)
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
                                                } else {
                                                    String title = getResources().getString(R.string.error);
                                                    String okLabel = getResources().getString(R.string.ok);
                                                    MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                            .title(title)
                                                            .content(message)
                                                            .positiveText(okLabel)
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

    /**
     * Same paging pattern as parseUserFollowings but for followers. Its last page marks the sync
     * finished, loads the mutual rows and sets up the list.
     */
    private void parseUserFollowers(final String loginUserId, String maxId) {
        String URL = null;
        if (maxId == null) {
            URL = BASE_URL + "friendships/" + loginUserId + "/followers/";
        } else {
            URL = BASE_URL + "friendships/" + loginUserId + "/followers/?max_id=" +
                    maxId + "&ig_sig_key_version=4&rank_token=" + rankToken;
        }
        // A lost connection ends the sync here, before any request, with the same failure views as
        // a failed call.
        if (!isNetworkConnected()) {
            long timeStamp = System.currentTimeMillis();
            lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
            lastSyncReport.edit().putBoolean(loginUserId, false).commit();
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        retryContainer.setVisibility(View.VISIBLE);
                        String retryAgain = getResources().getString(R.string.retry_again_label);
                        errorType.setText(retryAgain);
                        mutualList.setVisibility(View.INVISIBLE);
                        counterView.setVisibility(View.INVISIBLE);
                        InstaConstants.isFetchingInProgress = false;
                        lastSynced.setVisibility(View.VISIBLE);

                        long lastSyncedTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                        if (lastSyncedTime == 0) {
                            lastSynced.setText(last_sync_failed + " !");
                        } else {
                            String timeAgo = getDisplayableTime(lastSyncedTime);
                            lastSynced.setText(last_sync_failed + " : " + timeAgo);
                        }
                        System.out.println("Parsing followers onError");
                    }
                });
            }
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
        Request request = new Request.Builder()
                .addHeader("User-Agent", userAgent)
                .addHeader("Connection", "close")
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", acceptLanguage)
                .addHeader("X-IG-Capabilities", "3QI=")
                .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .url(URL)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                call.cancel();
                lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                long timeStamp = System.currentTimeMillis();
                lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            retryContainer.setVisibility(View.VISIBLE);
                            if (e.getMessage() != null) {
                                errorType.setText(e.getMessage());
                            } else {
                                String retryAgain = getResources().getString(R.string.retry_again_label);
                                errorType.setText(retryAgain);
                            }
                            mutualList.setVisibility(View.INVISIBLE);
                            counterView.setVisibility(View.INVISIBLE);
                            InstaConstants.isFetchingInProgress = false;
                            lastSynced.setVisibility(View.VISIBLE);
                            long lastSyncedTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                            if (lastSyncedTime == 0) {
                                lastSynced.setText(last_sync_failed + " !");
                            } else {
                                String timeAgo = getDisplayableTime(lastSyncedTime);
                                lastSynced.setText(last_sync_failed + " : " + timeAgo);
                            }
                            System.out.println("Parsing followers onError");
                        }
                    });
                } else {
                    InstaConstants.isFetchingInProgress = false;
                }
                // Resetting the follower total means a retry counts from 0.
                followersCount = 0;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    try {
                        String result = responseBody.string();
                        JSONObject jsonObject = new JSONObject(result);
                        final JSONArray users = jsonObject.getJSONArray("users");
                        for (int i = 0; i < users.length(); i++) {
                            JSONObject current = users.getJSONObject(i);
                            String userId = current.getString("pk");
                            String userName = current.getString("username");
                            String userFullName = current.getString("full_name");
                            String userProfileUrl = current.getString("profile_pic_url");
                            FollowersTable followers = new FollowersTable();
                            followers.setUserId(userId);
                            followers.setUserName(userName);
                            followers.setUserFullName(userFullName);
                            followers.setUserProfileUrl(userProfileUrl);
                            followers.setLoginUserId(loginUserId);
                            if (getActivity() != null) {
                                MyAppDatabaseClient.getInstance(getActivity().getApplicationContext())
                                        .getAppDatabase()
                                        .databaseAccessObject()
                                        .insertAllFollowers(followers);
                            } else {
                                InstaConstants.isFetchingInProgress = false;
                                return;
                            }
                            if (getActivity() != null) {
                                final int count = i + 1;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println("Followers count i : " + count);
                                        counterView.setVisibility(View.VISIBLE);
                                        int totalCount = followersCount + count;
                                        counterView.setText("Fetching Followers : " + totalCount);
                                        System.out.println("Followers Count : " + totalCount);
                                    }
                                });
                            }
                        }
                        // More followers remain when big_list is true; next_max_id names where the
                        // next page starts.
                        if (jsonObject.getBoolean("big_list")) {
                            final String nextMaxId = jsonObject.getString("next_max_id");
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Same progress rule as for followings: 150 of 600
                                        // followers gives 25.
                                        followersCount = followersCount + users.length();
                                        if (follower_count != 0) {
                                            double progress = ((followersCount * 1.000) / follower_count) * 100.000;
                                            line_progress.setProgress((int) progress);
                                        }
                                        parseUserFollowers(loginUserId, nextMaxId);
                                    }
                                });
                            } else {
                                InstaConstants.isFetchingInProgress = false;
                            }
                        } else {
                            // Reached only after every followings and followers page was stored,
                            // so only here does the sync flag become true.
                            lastSyncReport.edit().putBoolean(loginUserId, true).commit();
                            long timeStamp = System.currentTimeMillis();

                            lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
                            if (getActivity() != null) {
                                if(getActivity()==null){
                                    return ;
                                }
                                // The mutual rows are read on the callback thread, after both
                                // tables hold this sync's data.
                                mutualsData = MyAppDatabaseClient.getInstance(getActivity().getApplicationContext())
                                        .getAppDatabase()
                                        .databaseAccessObject()
                                        .getMutual(loginUserId);
                                if (mutualsData.size() > 0) {
                                    if(getActivity()==null){
                                        return ;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The progress views are stopped before the flag is
                                            // cleared, so the circular bar is hidden.
                                            stopShowingProgress();
                                            InstaConstants.isFetchingInProgress = false;
                                            if (isVisible()) {
                                                String label = getResources().getString(R.string.mutual_label);
                                                toolbar.setTitle(label);
                                                toolbar.setSubtitle(" (" + mutualsData.size() + ")");
                                            } else {
                                                toolbar.setTitle("Mutual");
                                                toolbar.setSubtitle(" (" + mutualsData.size() + ")");
                                            }

                                            noMutualLabel.setVisibility(View.INVISIBLE);
                                            // The list was hidden when the refresh started, so it
                                            // is shown again here before the new adapter is set.
                                            mutualList.setVisibility(View.VISIBLE);
                                            mutualsAdapter = new MutualsAdapter();
                                            mutualList.setAdapter(mutualsAdapter);
                                            BlockingQueue<Runnable> menuQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                                            ThreadPoolExecutor menuExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, menuQueue);
                                            new UpdateMenu(true, true).executeOnExecutor(menuExecutor);
                                        }
                                    });
                                } else {
                                    if(getActivity()==null){
                                        return ;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            stopShowingProgress();
                                            InstaConstants.isFetchingInProgress = false;
                                            if (isVisible()) {
                                                String label = getResources().getString(R.string.mutual_label);
                                                toolbar.setTitle(label);
                                                toolbar.setSubtitle(" (" + mutualsData.size() + ")");
                                            } else {
                                                toolbar.setTitle("Mutual");
                                                toolbar.setSubtitle(" (" + mutualsData.size() + ")");
                                            }

                                            noMutualLabel.setVisibility(View.VISIBLE);
                                            BlockingQueue<Runnable> menuQueue = new LinkedBlockingQueue<>(maximumPoolSize);
                                            ThreadPoolExecutor menuExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, menuQueue);
                                            new UpdateMenu(false, true).executeOnExecutor(menuExecutor);
                                        }
                                    });
                                }
                            } else {
                                InstaConstants.isFetchingInProgress = false;
                            }
                            if (getActivity() != null) {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs a few milliseconds after the stamp, so the
                                        // difference in seconds is 0 and the label reads "0
                                        // seconds ago".
                                        String timeAgo = getDisplayableTime(timeStamp);
                                        lastSynced.setVisibility(View.VISIBLE);
                                        lastSynced.setText(last_sync + " : " + timeAgo);
                                    }
                                });
                            }
                        }
                    } catch (JSONException | IOException e) {
                        // handle failure: a page without its expected fields ends the sync too
                        e.printStackTrace();
                        lastSyncReport.edit().putBoolean(loginUserId, false).commit();
                        long timeStamp = System.currentTimeMillis();
                        lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopShowingProgress();
                                    retryContainer.setVisibility(View.VISIBLE);
                                    if (e.getMessage() != null) {
                                        errorType.setText(e.getMessage());
                                    } else {
                                        String retryAgain = getResources().getString(R.string.retry_again_label);
                                        errorType.setText(retryAgain);
                                    }
                                    mutualList.setVisibility(View.INVISIBLE);
                                    counterView.setVisibility(View.INVISIBLE);
                                    InstaConstants.isFetchingInProgress = false;
                                    lastSynced.setVisibility(View.VISIBLE);
                                    long lastSyncedTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                                    if (lastSyncedTime == 0) {
                                        lastSynced.setText(last_sync_failed + " !");
                                    } else {
                                        String timeAgo = getDisplayableTime(lastSyncedTime);
                                        lastSynced.setText(last_sync_failed + " : " + timeAgo);
                                    }
                                    System.out.println("Parsing followers onError");
                                }
                            });
                        } else {
                            InstaConstants.isFetchingInProgress = false;
                        }
                        followersCount = 0;
                    }
                    responseBody.close();
                } else {
                    ResponseBody responseBody = response.body();
                    final String result = responseBody.string();
                    responseBody.close();
                    long timeStamp = System.currentTimeMillis();
                    lastSyncReport.edit().putLong(loginUserId + "sync", timeStamp).commit();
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
                                long lastSyncedTime = lastSyncReport.getLong(loginUserId + "sync", 0);
                                if (lastSyncedTime == 0) {
                                    lastSynced.setText(last_sync_failed + " !");
                                } else {
                                    String timeAgo = getDisplayableTime(lastSyncedTime);
                                    lastSynced.setText(last_sync_failed + " : " + timeAgo);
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
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.has("status")) {
                                        if (jsonObject.getString("status").contains("fail")) {
                                            if (jsonObject.has("logout_reason")) {
                                                String title = jsonObject.getString("message");
                                                String content = jsonObject.getString("error_title") +
                                                        " , " + jsonObject.getString("error_body");
                                                String okLabel = getResources().getString(R.string.logout);
                                                final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                        .title(title)
                                                        .content(content)
                                                        .positiveText(okLabel)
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
                                                        ((DrawerActivityMain) getActivity()).logoutUser();
                                                    }
                                                });
                                                dialogUnfollowAlert.show();
                                            } else if (jsonObject.has("message")) {
                                                String message = jsonObject.getString("message");
                                                message = StringEscapeUtils.unescapeJava(message);
                                                if (message.contains("feedback_required")) {
                                                    String title = jsonObject.getString("feedback_title");
                                                    String content = jsonObject.getString("feedback_message");
                                                    String okLabel = getResources().getString(R.string.ok);
                                                    MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                            .title(title)
                                                            .icon(getResources().getDrawable(R.drawable.ic_error))
                                                            .content(content)
                                                            .positiveText(okLabel)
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
                                                } else {
                                                    String title = getResources().getString(R.string.error);
                                                    String okLabel = getResources().getString(R.string.ok);
                                                    MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                            .title(title)
                                                            .content(message)
                                                            .positiveText(okLabel)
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

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (InstaConstants.isSingleUnfollow) {
            return;
        }
        String screenName = mutualsData.get(i).userName;
        Uri uri = Uri.parse("http://instagram.com/_u/" + screenName);
        Intent profileIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Setting the package sends the intent only to the Instagram app; if it is absent,
        // startActivity throws ActivityNotFoundException and the catch opens the web profile.
        profileIntent.setPackage("com.instagram.android");

        try {
            startActivity(profileIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + screenName)));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
        // Map the adapter position to the index of the visible child
        int wantedPosition = i;
        // Same position-to-child mapping as in getView; a row off screen gets no animation and the
        // press is not consumed.
        int firstPosition = mutualList.getFirstVisiblePosition() - mutualList.getHeaderViewsCount();
        int wantedChild = wantedPosition - firstPosition;
        if (wantedChild < 0 || wantedChild >= mutualList.getChildCount()) {
            Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
            return false;
        }
        final View wantedView = mutualList.getChildAt(wantedChild);
        View imageChild = wantedView.findViewById(R.id.profileImageContainer);
        if (imageChild != null) {
            // The animation starts before its listener is set, which still works because its start
            // and end callbacks arrive in later frames.
            Animation expandDrawingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.expand_in);
            imageChild.startAnimation(expandDrawingAnimation);
            expandDrawingAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LikeButton favouriteBtn = (LikeButton) wantedView.findViewById(R.id.favouriteBtn);
                    if (favouriteBtn != null) {
                        favouriteBtn.setEnabled(true);
                        // The row is read when the animation ends, so it uses mutualsData as it
                        // is at that moment; the thread below must not index mutualsData, which a
                        // search can change meanwhile.
                        final Mutual mutual = mutualsData.get(i);
                        final String userId = mutual.userId;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if(getActivity()==null){
                                    return ;
                                }
                                // Membership is checked on a plain thread because database access
                                // cannot run on the main thread.
                                boolean isInFavourite = MyAppDatabaseClient.getInstance(getActivity().getApplicationContext())
                                        .getAppDatabase()
                                        .databaseAccessObject()
                                        .isUserInWhitelistGroup(loginUserId, userId);
                                // A favourite is removed from the whitelist and its row returns to
                                // the plain ring with an unfollow button.
                                if (isInFavourite) {
                                    if(getActivity()==null){
                                        return ;
                                    }
                                    MyAppDatabaseClient.getInstance(getActivity().getApplicationContext())
                                            .getAppDatabase()
                                            .databaseAccessObject()
                                            .removeUserFromWhitelistUserGroup(loginUserId, userId);
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                favouriteBtn.setLiked(false);
                                                imageChild.setBackgroundResource(R.drawable.circle_background);
                                                ((Button) wantedView.findViewById(R.id.unfollow)).setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                } else {
                                    // A new favourite is copied from the row's fields into a
                                    // whitelist entry stamped with the current time.
                                    WhiteListUserTable whiteUser = new WhiteListUserTable();
                                    whiteUser.setLoginUserId(mutual.loginUserId);
                                    whiteUser.setUserId(mutual.userId);
                                    whiteUser.setUserName(mutual.userName);
                                    whiteUser.setUserFullName(mutual.userFullName);
                                    whiteUser.setUserProfileUrl(mutual.userProfileUrl);
                                    long timeStamp = System.currentTimeMillis();
                                    whiteUser.setTimeStamp(getDate(timeStamp));
                                    if(getActivity()==null){
                                        return ;
                                    }
                                    MyAppDatabaseClient.getInstance(getActivity().getApplicationContext())
                                            .getAppDatabase()
                                            .databaseAccessObject()
                                            .insertUserToWhiteListGroup(whiteUser);
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                favouriteBtn.setLiked(true);
                                                imageChild.setBackgroundResource(R.drawable.circle_background_fav);
                                                ((Button) wantedView.findViewById(R.id.unfollow)).setVisibility(View.INVISIBLE);
                                            }
                                        });
                                    }
                                }
                                // Posted after the restyling task, so the favourite button's
                                // listener rechecks the database and plays the burst after the
                                // change is stored.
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

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mutualsAdapter != null) {
                        mutualsAdapter.filter(newText);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Sends the unfollow request for one row and, on success, records the user in history, removes
     * them from the followings table and from the list, and slides the row out. Every ending path
     * clears InstaConstants.isSingleUnfollow.
     */
    private void unFollowUser(final Mutual mutualUser, final int i) {
        // The CSRF token comes from the stored login info; without it nothing is sent and the lock
        // is released at once.
        String loginUserInfoJson = loginPref.getString(loginUserId, null);
        if (loginUserInfoJson != null) {
            LoginUserInfo loginUserInfo = new Gson().fromJson(loginUserInfoJson, LoginUserInfo.class);
            String loginCsrfToken = loginUserInfo.getCsrfToken();
            String sourceId = loginUserId;
            String userId = mutualUser.userId;
            // The target's id is part of the path; the POST body carries the same id inside the
            // signed parameters.
            String url = BASE_URL + "friendships/destroy/" + userId + "/";
            // Gson turns the parameter object, including a fixed "wifi-none" value, into the JSON
            // that gets signed.
            String queryParameter = getJsonString(new UserUnfollowParameters(uuid, sourceId, userId, loginCsrfToken, "wifi-none"));
            try {
                // The signature is the lowercase hex HMAC-SHA256 of the JSON under
                // InstaConstants.SECRET_KEY; the signed body is the signature, a dot, then the
                // JSON itself.
                String signature = URLDecoder.decode(hmacSha256(InstaConstants.SECRET_KEY, queryParameter));
                FormBody requestBody = new FormBody.Builder()
                        .add("ig_sig_key_version", "4")
                        .add("signed_body", signature + "." + queryParameter)
                        .build();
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
                Request request = new Request.Builder()
                        .addHeader("User-Agent", userAgent)
                        .addHeader("Connection", "close")
                        .addHeader("Accept", "*/*")
                        .addHeader("Accept-Language", acceptLanguage)
                        .addHeader("X-IG-Capabilities", "3QI=")
                        .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                        .url(url)
                        .post(requestBody)
                        .build();
                // The request is asynchronous, so unFollowUser returns before any result; the lock
                // stays set until a callback clears it.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // A transport failure clears the lock, puts the button label back if the
                        // row is visible, shows the error, and stores the count unchanged.
                        call.cancel();
                        InstaConstants.isSingleUnfollow = false;
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int wantedPosition = i;
                                    int firstPosition = mutualList.getFirstVisiblePosition() - mutualList.getHeaderViewsCount();
                                    int wantedChild = wantedPosition - firstPosition;
                                    if (wantedChild < 0 || wantedChild >= mutualList.getChildCount()) {
                                        Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                    } else {
                                        ((Button) mutualList.getChildAt(wantedChild).findViewById(R.id.unfollow))
                                                .setText(getResources().getString(R.string.unfollow_btn_label));
                                    }
                                    String title = getResources().getString(R.string.error);
                                    String message = e.getMessage() != null ? e.getMessage() : getResources().getString(R.string.retry_again_label);
                                    String okLabel = getResources().getString(R.string.ok);
                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                            .title(title)
                                            .content(message)
                                            .positiveText(okLabel)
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
                        }
                        followUnfollowCountPref.edit().putInt("FUF_COUNT",InstaConstants.followUnfollowCount).commit();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody responseBody = response.body();
                        try {
                            final String result = responseBody.string();
                            // Only a success status counts toward the hourly limit; the new count
                            // is stored at once so the next tap reads it.
                            if (response.isSuccessful()) {
                                InstaConstants.followUnfollowCount=InstaConstants.followUnfollowCount+1;
                                followUnfollowCountPref.edit().putInt("FUF_COUNT",InstaConstants.followUnfollowCount).commit();
                                HistoryTable unfollowedUser = new HistoryTable();
                                unfollowedUser.setLoginUserId(mutualUser.loginUserId);
                                unfollowedUser.setUserId(mutualUser.userId);
                                unfollowedUser.setUserName(mutualUser.userName);
                                unfollowedUser.setUserFullName(mutualUser.userFullName);
                                unfollowedUser.setUserProfileUrl(mutualUser.userProfileUrl);
                                long timeStamp = System.currentTimeMillis();
                                unfollowedUser.setTimeStamp(getDate(timeStamp));
                                // The history insert and followings delete need an activity
                                // context, so a detached fragment stops before them.
                                if(getActivity()==null){
                                    // Left before the answer: no row slides out to clear the flag.
                                    InstaConstants.isSingleUnfollow = false;
                                    return ;
                                }
                                MyAppDatabaseClient.getInstance(getActivity().getApplicationContext())
                                        .getAppDatabase()
                                        .databaseAccessObject()
                                        .insertUserInHistoryTable(unfollowedUser);
                                if(getActivity()==null){
                                    return ;
                                }
                                // The row is deleted from the followings table so the next
                                // database read of mutual rows no longer returns this user.
                                MyAppDatabaseClient.getInstance(getActivity().getApplicationContext())
                                        .getAppDatabase()
                                        .databaseAccessObject()
                                        .deleteUserFromFollowingsTable(mutualUser.loginUserId, mutualUser.userId);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Removal goes by user id, not index, because a search
                                            // may have changed positions since the tap.
                                            Iterator<Mutual> iterator = mutualsData.iterator();
                                            while (iterator.hasNext()) {
                                                if (iterator.next().userId.equals(mutualUser.userId)) {
                                                    iterator.remove();
                                                }
                                            }
                                            if (mutualsAdapter != null) {
                                                mutualsAdapter.updateCopyList(mutualUser.userId);
                                            }
                                            // Position i is the one captured at bind time; a
                                            // visible row slides out, while an off-screen row is
                                            // handled directly below.
                                            int wantedPosition = i;
                                            int firstPosition = mutualList.getFirstVisiblePosition() - mutualList.getHeaderViewsCount();
                                            int wantedChild = wantedPosition - firstPosition;
                                            if (wantedChild < 0 || wantedChild >= mutualList.getChildCount()) {
                                                Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                                // No slide-out runs for a row off screen, so what its
                                                // end listener (set in initViews) does is done here.
                                                if (mutualsAdapter != null) {
                                                    mutualsAdapter.notifyDataSetChanged();
                                                }
                                                InstaConstants.isSingleUnfollow = false;
                                            } else {
                                                View wantedView = mutualList.getChildAt(wantedChild);
                                                wantedView.startAnimation(deleteAnimation);
                                            }

                                            // The subtitle count is updated from mutualsData,
                                            // which already lacks the removed user.
                                            if (isVisible()) {
                                                String label = getResources().getString(R.string.mutual_label);
                                                toolbar.setTitle(label);
                                                toolbar.setSubtitle(" (" + mutualsData.size() + ")");
                                            } else {
                                                toolbar.setTitle("Mutual");
                                                toolbar.setSubtitle(" (" + mutualsData.size() + ")");
                                            }
                                        }
                                    });
                                }
                                responseBody.close();
                            } else {
                                // A rejected unfollow stores the count unchanged and clears the
                                // lock before any dialog shows.
                                followUnfollowCountPref.edit().putInt("FUF_COUNT", InstaConstants.followUnfollowCount).commit();
                                InstaConstants.isSingleUnfollow = false;
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                // Same dialog choices as for a failed page, except
                                                // that these dialogs also put the row's button label
                                                // back when dismissed.
                                                if (jsonObject.has("logout_reason")) {
                                                    String title = jsonObject.getString("message");
                                                    String content = jsonObject.getString("error_title") +
                                                            " , " + jsonObject.getString("error_body");
                                                    String okLabel = getResources().getString(R.string.logout);
                                                    final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                            .title(title)
                                                            .content(content)
                                                            .positiveText(okLabel)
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
                                                            ((DrawerActivityMain) getActivity()).logoutUser();
                                                        }
                                                    });
                                                    dialogUnfollowAlert.show();
                                                } else if (jsonObject.has("message")) {
                                                    String message = jsonObject.getString("message");
                                                    message = StringEscapeUtils.unescapeJava(message);
                                                    if (message.contains("feedback_required")) {
                                                        String title = jsonObject.getString("feedback_title");
                                                        String content = jsonObject.getString("feedback_message");
                                                        String okLabel = getResources().getString(R.string.ok);
                                                        MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                                .title(title)
                                                                .icon(getResources().getDrawable(R.drawable.ic_error))
                                                                .content(content)
                                                                .positiveText(okLabel)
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
                                                                int wantedPosition = i;
                                                                int firstPosition = mutualList.getFirstVisiblePosition() - mutualList.getHeaderViewsCount();
                                                                int wantedChild = wantedPosition - firstPosition;
                                                                if (wantedChild < 0 || wantedChild >= mutualList.getChildCount()) {
                                                                    Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                                                } else {
                                                                    ((Button) mutualList.getChildAt(wantedChild).findViewById(R.id.unfollow))
                                                                            .setText(getResources().getString(R.string.unfollow_btn_label));
                                                                }
                                                                InstaConstants.isSingleUnfollow = false;
                                                            }
                                                        });
                                                        dialogUnfollowAlert.show();
                                                    } else {
                                                        String title = getResources().getString(R.string.error);
                                                        String okLabel = getResources().getString(R.string.ok);
                                                        MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                                .title(title)
                                                                .content(message)
                                                                .positiveText(okLabel)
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
                                                                int wantedPosition = i;
                                                                int firstPosition = mutualList.getFirstVisiblePosition() - mutualList.getHeaderViewsCount();
                                                                int wantedChild = wantedPosition - firstPosition;
                                                                if (wantedChild < 0 || wantedChild >= mutualList.getChildCount()) {
                                                                    Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                                                } else {
                                                                    ((Button) mutualList.getChildAt(wantedChild).findViewById(R.id.unfollow))
                                                                            .setText(getResources().getString(R.string.unfollow_btn_label));
                                                                }
                                                                InstaConstants.isSingleUnfollow = false;
                                                            }
                                                        });
                                                        dialogUnfollowAlert.show();
                                                    }
                                                } else {
                                                    // A JSON body with neither logout_reason nor message
                                                    // gets no dialog, only the button label restored.
                                                    int wantedPosition = i;
                                                    int firstPosition = mutualList.getFirstVisiblePosition() - mutualList.getHeaderViewsCount();
                                                    int wantedChild = wantedPosition - firstPosition;
                                                    if (wantedChild < 0 || wantedChild >= mutualList.getChildCount()) {
                                                        Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                                    } else {
                                                        ((Button) mutualList.getChildAt(wantedChild).findViewById(R.id.unfollow))
                                                                .setText(getResources().getString(R.string.unfollow_btn_label));
                                                    }
                                                    InstaConstants.isSingleUnfollow = false;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                InstaConstants.isSingleUnfollow = false;
                                            }
                                        }
                                    });
                                } else {
                                    InstaConstants.isSingleUnfollow = false;
                                }
                                responseBody.close();
                            }
                        } catch (IOException e) {
                            // Reading the body failed, so it is treated like a transport failure,
                            // with the same reset and dialog.
                            e.printStackTrace();
                            call.cancel();
                            InstaConstants.isSingleUnfollow = false;
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        int wantedPosition = i;
                                        int firstPosition = mutualList.getFirstVisiblePosition() - mutualList.getHeaderViewsCount();
                                        int wantedChild = wantedPosition - firstPosition;
                                        if (wantedChild < 0 || wantedChild >= mutualList.getChildCount()) {
                                            Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                        } else {
                                            ((Button) mutualList.getChildAt(wantedChild).findViewById(R.id.unfollow))
                                                    .setText(getResources().getString(R.string.unfollow_btn_label));
                                        }
                                        String title = getResources().getString(R.string.error);
                                        String message = e.getMessage() != null ? e.getMessage() : getResources().getString(R.string.retry_again_label);
                                        String okLabel = getResources().getString(R.string.ok);
                                        final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                                                .title(title)
                                                .content(message)
                                                .positiveText(okLabel)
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
                            }
                            followUnfollowCountPref.edit().putInt("FUF_COUNT",InstaConstants.followUnfollowCount).commit();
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
     * Needs an attached activity for getActivity(); any active network counts as connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null);
    }

    /**
     * The Calendar is set to the given milliseconds and returns the matching Date, which is stored
     * as the row time stamp.
     */
    private Date getDate(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        Date finalDate = calendar.getTime();
        System.out.println("date : " + finalDate.toString());
        return finalDate;
    }


    // Returns a relative description such as "5 minutes ago", or null for times not in the past
    private static String getDisplayableTime(long time) {
        // Units are in seconds. Traces: a diff of 40 gives "40 seconds ago", 3000 gives "an hour
        // ago" since 3000 < 5400, 7200 gives 120 minutes, which is 2 hours, "2 hours ago", and 40
        // days gives months = 40 / 31 = 1, "one month ago".
        long minute = 60;
        long hour = 60 * minute;
        long day = 24 * hour;

        Long now = System.currentTimeMillis();
        // A time at or after now returns null, so a caller concatenating the result gets the text
        // "null".
        if (now <= time) {
            return null;
        }
        // Whole seconds since the given time; the milliseconds below a second are dropped.
        final long diff = (now - time) / 1000;

        long minutes = diff / minute;
        // minutes divided by 60, which is what minute holds, gives whole hours.
        long hours = minutes / minute;
        long days = hours / 24;
        // Months use 31-day steps and years 365-day steps, while the branch limits below use
        // 30-day steps.
        long months = days / 31;
        long years = days / 365;

        if (diff < 0) {
            return "not yet";
        } else if (diff < minute) {
            // Under a minute the exact count shows, so 0 seconds reads "0 seconds ago".
            return diff == 1 ? "one second ago" : diff + " seconds ago";
        } else if (diff < 2 * minute) {
            return "a minute ago";
        } else if (diff < 45 * minute) {
            return minutes + " minutes ago";
        } else if (diff < 90 * minute) {
            return "an hour ago";
        } else if (diff < 24 * hour) {
            return hours + " hours ago";
        } else if (diff < 48 * hour) {
            return "yesterday";
        } else if (diff < 30 * day) {
            return days + " days ago";
        } else if (diff < 12 * 30 * day) {
            return months <= 1 ? "one month ago" : months + " months ago";
        } else {
            return years <= 1 ? "one year ago" : years + " years ago";
        }
    }


    /**
     * Serializes the unfollow parameters with Gson's default naming; the JSON text is signed and
     * sent unchanged, so both must come from this one string.
     */
    private String getJsonString(UserUnfollowParameters userUnfollowParameters) {
        Gson gson = new Gson();
        String jsonString = gson.toJson(userUnfollowParameters);
        return jsonString;
    }

    /**
     * The key and message are turned into bytes with the platform's default charset; any failure
     * in getting or initialising the Mac returns null instead of throwing.
     */
    public static String hmacSha256(String key, String value) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "HmacSHA256");
            mac.init(secretKey);
            byte[] hmacSha256 = mac.doFinal(value.getBytes());
            String hmacSha256String = toHexString(hmacSha256);
            return hmacSha256String;
        } catch (Exception e) {
            // Callers get null on failure and must handle it; unFollowUser's outer catch releases
            // the lock if anything then throws.
            return null;
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, so a 32-byte HMAC gives 64 characters.
     */
    private static String toHexString(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            // Formatting a negative byte with %02x uses its unsigned value, so -1 gives "ff"
            // rather than a sign.
            formatter.format("%02x", b);
        }
        return formatter.toString();
    }
}
