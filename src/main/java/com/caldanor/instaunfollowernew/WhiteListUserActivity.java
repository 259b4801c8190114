/*
 * Shows the signed-in account's whitelisted users, read from the app database, in a list where a
 * tap opens the user's profile and a long press adds or removes the user from the whitelist.
 * onCreate builds the views, the banner ad and the toolbar, then getLoginCookies reads the current
 * user id and stored cookies and, only when cookies exist for that id, runs WhiteListUserTask on a
 * thread pool. The task fills the shared whiteListUserData list and, if this user's sync flag is
 * set, installs WhiteListUserAdapter. The long-press handler and the adapter query and change
 * whitelist membership on plain background threads and post every view change back through
 * runOnUiThread. loginUserId keys both the preference lookups and the database queries.
 */
package com.caldanor.instaunfollowernew;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.caldanor.database.MyAppDatabaseClient;
import com.caldanor.database.WhiteListUserTable;
import com.caldanor.databasedataprovider.WhitelistUserData;
import com.caldanor.dataprovider.LoginUserInfo;
import com.caldanor.utils.CircleImageViewNew;
import com.caldanor.utils.IGListView;
import com.bumptech.glide.Glide;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;

/**
 * Serves as its own listener for the loader's rotate animation and for taps and long presses on
 * list rows.
 */
public class WhiteListUserActivity extends AppCompatActivity implements Animation.AnimationListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds the "NEED_TO_CLEAR" flag; once it is true, the favourite hint container stays hidden
     * on every later launch.
     */
    SharedPreferences clearFavViewPref;
    /**
     * currentUser gives the active account id; cookiesPref and loginPref store per-account JSON
     * keyed by that id.
     */
    SharedPreferences currentUser;
    SharedPreferences cookiesPref;
    SharedPreferences loginPref;


    /**
     * Rotation for the loader; this activity listens to it, so starting the rotation also starts
     * the frame animation on the loader's background.
     */
    Animation animRotate;
    ImageView loader;
    AnimationDrawable animationDrawable;

    /**
     * Stores two values per account: a boolean under the bare account id, which gates list
     * display, and a last-sync time in millis under the id plus "sync".
     */
    SharedPreferences lastSyncReport;
    private TextView lastSynced;

    /**
     * Set in getLoginCookies before any task starts; the adapter and the long-press handler read
     * it for their database queries.
     */
    String loginUserId;

    IGListView whiteListUserList;
    /**
     * Null until WhiteListUserTask has run. It is assigned on the task's thread, then read and
     * shrunk on the main thread by the adapter and the long-press removal.
     */
    List<WhitelistUserData> whiteListUserData;

    WhiteListUserAdapter whiteListUserAdapter;

    List<Cookie> instaCookies;

    /**
     * Both come from the stored login JSON and stay null when no login info is saved for the
     * account.
     */
    String uuid;
    String rankToken;

    int corePoolSize = 0;    // no core threads: a pool's thread ends keepAliveTime s after its task
    /**
     * Also sets the capacity of the executor's work queue in getLoginCookies.
     */
    int maximumPoolSize = 80;
    /**
     * In seconds, as passed with TimeUnit.SECONDS.
     */
    int keepAliveTime = 10;

    /**
     * Shown only when the sync flag is set and the loaded list is empty.
     */
    TextView noWhiteListLabel;

    /**
     * Built from the default locale in getLoginCookies.
     */
    String acceptLanguage;

    RelativeLayout clearFavView;
    LinearLayout favViewContainer;


    /**
     * Hidden when the purchase flag is set; otherwise it receives the AdView built in code.
     */
    FrameLayout adsContainor;
    AdView adView;

    Toolbar toolbar;

    /**
     * The toolbar's home arrow closes this screen with finish() rather than navigating to a parent
     * activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whitelist_user);

        // The completion listener is empty, so the banner request in setupAd does not wait for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // initViews has to run before getLoginCookies, which reads lastSyncReport and lastSynced,
        // and before the task, which drives the loader views set up here.
        initViews();
        setupAd();
        setupToolbar();
        getLoginCookies();
    }

    /**
     * Finds the views and opens the preference files the rest of the screen relies on.
     */
    private void initViews() {
        lastSyncReport = getSharedPreferences("LASY_SYNC", Context.MODE_PRIVATE);
        lastSynced = findViewById(R.id.lastSynced);

        whiteListUserList = findViewById(R.id.whiteListUserList);
        whiteListUserList.setOnItemClickListener(this);
        whiteListUserList.setOnItemLongClickListener(this);

        noWhiteListLabel = findViewById(R.id.noWhiteListLabel);
        // Stays hidden while loading; only the empty-list branch of the task shows it.
        noWhiteListLabel.setVisibility(View.INVISIBLE);

        clearFavViewPref = getSharedPreferences("CLEAR_FAV_VIEW", MODE_PRIVATE);
        boolean clearFavViewBool = clearFavViewPref.getBoolean("NEED_TO_CLEAR", false);

        favViewContainer = findViewById(R.id.favViewContainer);
        // When the flag is already set, the container is hidden and clearFavView never gets a
        // click listener.
        if (clearFavViewBool) {
            favViewContainer.setVisibility(View.GONE);
        } else {
            clearFavView = findViewById(R.id.clearFavView);
            clearFavView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // commit writes the flag synchronously, so it is stored before the container
                    // is hidden and is seen by the next launch.
                    clearFavViewPref.edit().putBoolean("NEED_TO_CLEAR", true).commit();
                    favViewContainer.setVisibility(View.GONE);
                }
            });
        }

        loader = findViewById(R.id.loader);
        animRotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        // The loader's background must be an AnimationDrawable, or this cast throws during
        // onCreate.
        animationDrawable = (AnimationDrawable) loader.getBackground();
        animRotate.setAnimationListener(this);
    }

    /**
     * Shows a banner unless the "is_puechased" flag in "INAPP_PURCHAGED" is true; a missing flag
     * counts as not purchased.
     */
    private void setupAd() {
        adsContainor = findViewById(R.id.adsContainor);
        SharedPreferences sharedPrefPayment = getSharedPreferences("INAPP_PURCHAGED", MODE_PRIVATE);
        if (!sharedPrefPayment.getBoolean("is_puechased", false)) {
            showAdaptiveAds();
        } else {
            adsContainor.setVisibility(View.GONE);
        }
    }

    /**
     * The AdView is created in code and attached to the container before loadBanner gives it a
     * size and a request.
     */
    private void showAdaptiveAds() {
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ads_banner_id));
        adsContainor.addView(adView);
        loadBanner();
    }

    /**
     * The size is set before loadAd, because the ads library needs an ad size before a load.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner. Example: widthPixels
     * 1080 and density 2.75 give 392.7, which the int cast truncates to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * The subtitle starts empty; the task later sets it to the whitelist count, such as " (5)".
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.whitelist_user_section));
        toolbar.setSubtitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Everything past the cookie check runs only when cookies are stored for the current account.
     * Without them, the loader is never shown, the list gets no adapter and the empty label stays
     * hidden.
     */
    private void getLoginCookies() {
        cookiesPref = getSharedPreferences("LOGIN_COOKIES", MODE_PRIVATE);
        currentUser = getSharedPreferences("CURRENT_USER_INFO", MODE_PRIVATE);
        loginPref = getSharedPreferences("LOGIN_USER_INFO", Context.MODE_PRIVATE);
        loginUserId = currentUser.getString("CURRENT_USER", null);

        String userLang = Locale.getDefault().getLanguage();
        // Example: with locale en_US this gives "en-US,en;q=0.8,en-US;q=0.5,en;q=0.3".
        acceptLanguage = userLang + "-" + Locale.getDefault().getCountry() + "," + userLang + ";q=0.8,en-US;q=0.5,en;q=0.3";

        String cookieString = cookiesPref.getString(loginUserId, null);
        if (cookieString != null) {
            Gson gson = new Gson();
            // Gson turns the stored JSON array into OkHttp Cookie objects, which are then copied
            // into a mutable list.
            Cookie[] cookies = gson.fromJson(cookieString, Cookie[].class);
            instaCookies = new ArrayList<>();
            Collections.addAll(instaCookies, cookies);

            // The work queue holds at most maximumPoolSize tasks. With no core threads, the one
            // task queued here starts a thread at once; more are added only when the queue is full.
            LinkedBlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
            ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.SECONDS, blockingQueue);

            // 0 is the default when no sync time is stored, and it hides the label.
            long timeStampSync = lastSyncReport.getLong(loginUserId + "sync", 0);
            if (timeStampSync == 0) {
                lastSynced.setVisibility(View.GONE);
            } else {
                lastSynced.setVisibility(View.VISIBLE);
                // getDisplayableTime turns the stored millis into relative text, such as "3 hours
                // ago".
                String lsTimeString = getDisplayableTime(timeStampSync);
                lastSynced.setText("Last Synced : " + lsTimeString);
            }

            String response = loginPref.getString(loginUserId, null);
            if (response != null) {
                Gson loginGson = new Gson();
                LoginUserInfo loginUserInfo = loginGson.fromJson(response, LoginUserInfo.class);
                uuid = loginUserInfo.getUuid();
                // Joins the account id and uuid with an underscore: id "123" and uuid "abc" give
                // "123_abc".
                rankToken = loginUserId + "_" + uuid;
            }

            // The task keeps its own copy of the account id and runs on the pool built above
            // instead of AsyncTask's default serial executor.
            WhiteListUserTask whiteListUserTask = new WhiteListUserTask(loginUserId);
            whiteListUserTask.executeOnExecutor(executor);

        }
    }


    /**
     * The position indexes whiteListUserData directly. The first intent is limited to the profile
     * app's package; if that app is missing, startActivity throws ActivityNotFoundException and
     * the plain web profile URL opens with no package set.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String userName = whiteListUserData.get(position).userName;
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
     * Maps the adapter position to the on-screen child and returns false when the row is
     * off-screen. Otherwise it plays the expand_in animation on the avatar and, when that ends,
     * toggles whitelist membership on a new thread before updating the row.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
        int wantedPosition = position; // Whatever position you're looking for
        int firstPosition = whiteListUserList.getFirstVisiblePosition() - whiteListUserList.getHeaderViewsCount(); // This is the same as child #0
        int wantedChild = wantedPosition - firstPosition;
        // Say, first visible position is 8, you want position 10, wantedChild will now be 2
        // So that means your view is child #2 in the ViewGroup:
        if (wantedChild < 0 || wantedChild >= whiteListUserList.getChildCount()) {
            Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
            return false;
        }
        // Could also check if wantedPosition is between listView.getFirstVisiblePosition() and listView.getLastVisiblePosition() instead.
        final View wantedView = whiteListUserList.getChildAt(wantedChild);
        // The row is taken now, on the main thread: a removal can change whiteListUserData before
        // the thread below runs.
        final WhitelistUserData user = whiteListUserData.get(position);
        // If the row layout has no avatar container, nothing animates or changes, yet the long
        // press is still consumed.
        final View profileImageContainer = wantedView.findViewById(R.id.profileImageContainer);
        if (profileImageContainer != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.expand_in);
            profileImageContainer.startAnimation(animation);

            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The button is looked up only after the animation ends; if the row has no
                    // favourite button, the toggle is skipped.
                    final LikeButton favouriteBtn = wantedView.findViewById(R.id.favouriteBtn);
                    if (favouriteBtn == null) {
                        return;
                    }
                    // The button must be enabled so that the performClick queued below reaches its
                    // click listener.
                    favouriteBtn.setEnabled(true);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final String userId = user.userId;
                            // All database calls here run on this worker thread; every view change
                            // is posted back to the main thread.
                            boolean isInFavList = MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase()
                                    .databaseAccessObject().isUserInWhitelistGroup(loginUserId, userId);
                            if (isInFavList) {
                                // Removal path: the database row is deleted first, then on the
                                // main thread the button is unliked, the avatar gets the plain
                                // background, the in-memory entry goes and the adapter refreshes
                                // so the list shrinks.
                                MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase()
                                        .databaseAccessObject().removeUserFromWhitelistUserGroup(loginUserId, user.userId);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        favouriteBtn.setLiked(false);
                                        profileImageContainer.setBackgroundResource(R.drawable.circle_background);
                                        // Removal matches by userId rather than by position. The
                                        // entry whose userId equals this id is dropped from the
                                        // in-memory list.
                                        Iterator<WhitelistUserData> iter = whiteListUserData.iterator();
                                        while (iter.hasNext()) {
                                            WhitelistUserData user = iter.next();
                                            if (user.userId.equals(userId)) {
                                                iter.remove();
                                            }
                                        }
                                        if (whiteListUserAdapter != null) {
                                            whiteListUserAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                // Insert path: builds a whitelist row from the user captured
                                // before the thread started, stamped with the current time.
                                WhiteListUserTable whiteListUser = new WhiteListUserTable();
                                whiteListUser.setLoginUserId(user.loginUserId);
                                whiteListUser.setUserId(user.userId);
                                whiteListUser.setUserName(user.userName);
                                whiteListUser.setUserFullName(user.userFullName);
                                whiteListUser.setUserProfileUrl(user.userProfileUrl);
                                long timeStamp = System.currentTimeMillis();
                                whiteListUser.setTimeStamp(getDate(timeStamp));
                                MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase()
                                        .databaseAccessObject().insertUserToWhiteListGroup(whiteListUser);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        favouriteBtn.setLiked(true);
                                        profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);
                                    }
                                });
                            }
                            // Queued after the branch's own UI update, so performClick runs the
                            // click listener set in getView. That listener re-queries membership,
                            // sets the button's visibility and plays the burst animation.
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

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }

    /**
     * Tied to animRotate only, so the loader's frame animation starts together with the rotation.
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
     * Shown from the task's onPreExecute on the main thread.
     */
    private void startShowingProgress() {
        loader.setVisibility(View.VISIBLE);
        loader.startAnimation(animRotate);
    }

    /**
     * Stops the frames, cancels and resets the rotation, detaches it from the view and hides the
     * loader; every branch of the task ends here.
     */
    private void stopShowingProgress() {
        animationDrawable.stop();
        animRotate.cancel();
        animRotate.reset();
        loader.clearAnimation();
        loader.setVisibility(View.INVISIBLE);
    }

    /**
     * Wraps the millis in a Date for the same instant, to fill the whitelist row's time stamp.
     */
    private Date getDate(long milliSeconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        Date date = calendar.getTime();
        System.out.println("date : " + date.toString());
        return date;
    }

    /**
     * onPreExecute shows the loader on the main thread. doInBackground loads the list and posts
     * its UI work with runOnUiThread, so no onPostExecute is used.
     */
    private class WhiteListUserTask extends AsyncTask<Void, Void, Void> {

        String loginUserId;

        public WhiteListUserTask(String loginUserId) {
            this.loginUserId = loginUserId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startShowingProgress();
        }

        @Override
        protected Void doInBackground(Void... unusedParams) {

            // Assigns the shared list from the pool thread; the adapter is created only inside the
            // UI runnable posted after this point, so getCount sees a loaded list.
            whiteListUserData = MyAppDatabaseClient.getInstance(getApplicationContext())
                    .getAppDatabase().databaseAccessObject().getWhitelistUser(loginUserId);

            // This flag uses the bare account id as its key, not the "sync" suffixed key read for
            // the timestamp.
            boolean checkReport = lastSyncReport.getBoolean(loginUserId, false);
            // The list is shown only when the sync flag for this user is true. Otherwise only the
            // loader is stopped.
            if (checkReport) {
                // A non-empty list gets a new adapter; an empty one shows the empty label. Both
                // branches show the count in the subtitle, for example " (0)".
                if (whiteListUserData.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            String sectionTitle = getResources().getString(R.string.whitelist_user_section);
                            toolbar.setTitle(sectionTitle);
                            toolbar.setSubtitle(" (" + whiteListUserData.size() + ")");
                            noWhiteListLabel.setVisibility(View.INVISIBLE);
                            whiteListUserAdapter = new WhiteListUserAdapter();
                            whiteListUserList.setAdapter(whiteListUserAdapter);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            String sectionTitle = getResources().getString(R.string.whitelist_user_section);
                            toolbar.setTitle(sectionTitle);
                            toolbar.setSubtitle(" (" + whiteListUserData.size() + ")");
                            noWhiteListLabel.setVisibility(View.VISIBLE);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Reads the activity's whiteListUserData directly, so removals made elsewhere appear once
     * notifyDataSetChanged is called.
     */
    private class WhiteListUserAdapter extends BaseAdapter {

        /**
         * Shared by every row's burst animation; the overshoot tension of 4 makes the star scale
         * past full size before settling.
         */
        private final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
        private final AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
        private final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

        private class ViewHolder {
            CircleImageViewNew profileImage;
            TextView userName;
            TextView fullName;
            Button unfollow;
            RelativeLayout profileImageContainer;
            LikeButton favouriteBtn;
        }

        /**
         * One holder field is reused across getView calls and points at the holder of the row
         * currently being bound.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            return whiteListUserData.size();
        }

        @Override
        public Object getItem(int position) {
            return whiteListUserData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they shift when an entry is removed.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            // A new row is inflated only when there is no recycled view; its child lookups are
            // cached in the tag for reuse.
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.whitelist_user_sec_row, viewGroup, false);
                holder.profileImage = view.findViewById(R.id.profileImage);
                holder.userName = view.findViewById(R.id.userName);
                holder.fullName = view.findViewById(R.id.fullName);
                holder.unfollow = view.findViewById(R.id.unfollow);
                holder.profileImageContainer = view.findViewById(R.id.profileImageContainer);
                holder.favouriteBtn = view.findViewById(R.id.favouriteBtn);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            String userProfilePicUrl = whiteListUserData.get(position).userProfileUrl;
            // Glide shows loginicon when the URL is null (fallback) or when loading fails (error).
            Glide.with(WhiteListUserActivity.this)
                    .load(userProfilePicUrl)
                    .error(R.drawable.loginicon)
                    .fallback(R.drawable.loginicon)
                    .into(holder.profileImage);

            holder.userName.setText("@" + whiteListUserData.get(position).userName);
            // A null or empty full name falls back to the user name.
            String fullName = whiteListUserData.get(position).userFullName;
            if (fullName == null) {
                holder.fullName.setText(whiteListUserData.get(position).userName);
            } else if (fullName.isEmpty()) {
                holder.fullName.setText(whiteListUserData.get(position).userName);
            } else {
                holder.fullName.setText(fullName);
            }

            // Rebound on every getView with that call's position. The guard skips clicks once the
            // list has shrunk below it; otherwise membership is queried off the main thread before
            // the button's visibility is set and the burst plays.
            holder.favouriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    if (position >= whiteListUserData.size()) {
                        return;
                    } else {
                        final String userId = whiteListUserData.get(position).userId;
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean isInFavList = MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase()
                                        .databaseAccessObject().isUserInWhitelistGroup(loginUserId, userId);

                                System.out.println("isInFavList Followers : " + isInFavList);
                                if (isInFavList) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Members keep a visible button and non-members get an
                                            // invisible one; the burst below plays in either case.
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

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The icon, dots and circle are looked up inside the
                                        // clicked LikeButton by their ids.
                                        final ImageView icon = view.findViewById(R.id.icon);
                                        final DotsView dotsView = view.findViewById(R.id.dots);
                                        final CircleView circleView = view.findViewById(R.id.circle);

                                        // Every part is reset to zero first, so each click replays
                                        // the burst from nothing.
                                        icon.animate().cancel();
                                        icon.setScaleX(0);
                                        icon.setScaleY(0);
                                        circleView.setInnerCircleRadiusProgress(0);
                                        circleView.setOuterCircleRadiusProgress(0);
                                        dotsView.setCurrentProgress(0);

                                        AnimatorSet animatorSet = new AnimatorSet();

                                        // Timeline in ms: outer circle 0 to 250, inner circle 200
                                        // to 400, star scale 250 to 600, dots 50 to 950; the whole
                                        // set lasts 950 ms.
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

                                        animatorSet.playTogether(
                                                outerCircleAnimator,
                                                innerCircleAnimator,
                                                starScaleYAnimator,
                                                starScaleXAnimator,
                                                dotsAnimator
                                        );
                                        animatorSet.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                            }

                                            // On cancel, the circle and dots are cleared and the
                                            // icon is restored to full scale, so it is not left
                                            // part-way through the animation.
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
                        });
                        thread.start();
                    }
                }
            });

            // Rows past the end of a shrunk list are returned without starting the membership
            // query.
            if (position >= whiteListUserData.size()) {
                return view;
            }
            final String favUserId = whiteListUserData.get(position).userId;

            // Each bind starts a thread to query membership. On the main thread, the row is found
            // again from the list's current first visible position, because the view may have
            // scrolled or been recycled before the query returns.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isInFavList = MyAppDatabaseClient.getInstance(getApplicationContext()).getAppDatabase()
                            .databaseAccessObject().isUserInWhitelistGroup(loginUserId, favUserId);

                    System.out.println("isInFavList Followers : " + isInFavList);
                    if (isInFavList) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int firstVPosition = whiteListUserList.getFirstVisiblePosition() - whiteListUserList.getHeaderViewsCount(); // This is the same as child #0
                                int wantedChild = position - firstVPosition;
                                if (wantedChild < 0 || wantedChild >= whiteListUserList.getChildCount()) {
                                    Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                } else {
                                    final View wantedView = whiteListUserList.getChildAt(wantedChild);
                                    LikeButton favouriteBtn = wantedView.findViewById(R.id.favouriteBtn);
                                    favouriteBtn.setVisibility(View.VISIBLE);
                                    favouriteBtn.setEnabled(true);
                                    // Members are marked liked and clicked to replay the burst,
                                    // and the avatar gets the favourite background.
                                    favouriteBtn.setLiked(true);
                                    favouriteBtn.performClick();
                                    final View profileImageContainer = wantedView.findViewById(R.id.profileImageContainer);
                                    profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int firstVPosition = whiteListUserList.getFirstVisiblePosition() - whiteListUserList.getHeaderViewsCount(); // This is the same as child #0
                                int wantedChild = position - firstVPosition;
                                if (wantedChild < 0 || wantedChild >= whiteListUserList.getChildCount()) {
                                    Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                } else {
                                    final View wantedView = whiteListUserList.getChildAt(wantedChild);
                                    LikeButton favouriteBtn = wantedView.findViewById(R.id.favouriteBtn);
                                    // Non-members get a hidden, unliked button and the plain
                                    // avatar background.
                                    favouriteBtn.setVisibility(View.INVISIBLE);
                                    favouriteBtn.setEnabled(true);
                                    favouriteBtn.setLiked(false);

                                    final View profileImageContainer = wantedView.findViewById(R.id.profileImageContainer);
                                    profileImageContainer.setBackgroundResource(R.drawable.circle_background);
                                }
                            }
                        });
                    }
                }
            });
            thread.start();
            return view;
        }
    }

    /**
     * Returns relative text for a past millis time, or null when the time is not before now.
     * Example: 10800 s ago passes the 5400 s step, is under 86400 s and gives "3 hours ago"; 100 s
     * gives "a minute ago". Months divide days by 31 while the month step starts at 30 days, so 40
     * days gives "one month ago".
     */
    private static String getDisplayableTime(long time) {
        long difference;
        long millisPerSecond = 1000;
        long currentTime = System.currentTimeMillis();
        if (currentTime > time) {
            difference = currentTime - time;
            long seconds = difference / millisPerSecond;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;
            // Months divide days by 31 and years divide by 365, while the thresholds below count
            // 30-day months.
            long months = days / 31;
            long years = days / 365;
            if (seconds < 0) {
                return "not yet";
            } else if (seconds < 60) {
                return seconds == 1 ? "one second ago" : seconds + " seconds ago";
            } else if (seconds < 120) {
                return "a minute ago";
            } else if (seconds < 2700) // 45 * 60
            {
                return minutes + " minutes ago";
            } else if (seconds < 5400) // 90 * 60
            {
                return "an hour ago";
            } else if (seconds < 86400) // 24 * 60 * 60
            {
                return hours + " hours ago";
            } else if (seconds < 172800) //48 * 60 * 60
            {
                return "yesterday";
            } else if (seconds < 2592000) // 30 * 24 * 60 * 60
            {
                return days + " days ago";
            } else if (seconds < 31104000) // 12 * 30 * 24 * 60 * 60
            {
                return months <= 1 ? "one month ago" : months + " months ago";
            } else {
                return years <= 1 ? "one year ago" : years + " years ago";
            }
        } else {
            return null;
        }

    }
}
