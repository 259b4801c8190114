/*
 * A fragment that lists the accounts the current login user has placed in a local database
 * whitelist group, shows when the last sync ran, and shows a banner ad unless a purchase flag is
 * set. onViewCreated binds the views and the ad, then onActivityCreated sets the toolbar and, if
 * stored cookies exist for the user, starts WhiteListUserTask on a pool thread. The task loads the
 * rows into whiteListUserData and, once a sync has finished, attaches WhiteListUserAdapter. The
 * adapter, the tap handler and the long-press handler all read that shared list. Long-press adds
 * or removes a row in the database and updates the list on the UI thread.
 */
package com.caldanor.fragmentsnew;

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
import android.util.Log;
import android.view.LayoutInflater;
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

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.caldanor.database.MyAppDatabaseClient;
import com.caldanor.database.WhiteListUserTable;
import com.caldanor.databasedataprovider.WhitelistUserData;
import com.caldanor.dataprovider.LoginUserInfo;
import com.caldanor.instaunfollower.DrawerActivityMain;
import com.caldanor.utils.CircleImageViewNew;
import com.caldanor.utils.IGListView;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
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
 * The fragment listens to its own loader rotation (Animation.AnimationListener) and to taps and
 * long presses on list rows; one instance serves all three roles.
 */
public class WhiteListUser extends Fragment implements Animation.AnimationListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    TextView noWhiteListLabel;
    IGListView whiteListUserList;
    /**
     * Filled on the task's background thread and then read on the UI thread by the adapter and the
     * click handlers. It stays null until WhiteListUserTask has run, and the adapter is only
     * attached after it is set.
     */
    List<WhitelistUserData> whiteListUserData;
    WhiteListUserAdapter whiteListUserAdapter;
    /**
     * Each of these preference files is keyed by loginUserId, so every lookup below depends on the
     * current user id read in getLoginCookies.
     */
    SharedPreferences currentUser, lastSyncReport, loginPref;
    Context onAttachedContext;
    /**
     * Read from CURRENT_USER_INFO; it keys the cookie, login-info and sync preferences and is
     * passed to every whitelist database query.
     */
    String loginUserId;
    Toolbar toolbar;
    int corePoolSize = 0;    // no core threads: a pool's thread ends keepAliveTime s after its task
    /**
     * Upper bound on pool threads and the capacity of the task queue, as both are built from this
     * value in getLoginCookies.
     */
    int maximumPoolSize = 80;
    int keepAliveTime = 10;
    /**
     * Built as "<loginUserId>_<uuid>" when the stored login info is present; otherwise it stays
     * null.
     */
    String rankToken;
    /**
     * Rebuilt from the JSON array stored under the current user id in LOGIN_COOKIES.
     */
    List<Cookie> instaCookies;
    SharedPreferences cookiesPref;
    /**
     * Accept-Language style header value built from the device locale in getLoginCookies.
     */
    String uuid, acceptLanguage;


    ImageView loader;
    AnimationDrawable animationDrawable;
    /**
     * Rotation animation for the loader image; its listener is this fragment, so starting it also
     * starts the frame animation in onAnimationStart.
     */
    Animation animRotate;

    /**
     * Dismissible notice row; once dismissed, the NEED_TO_CLEAR flag in CLEAR_FAV_VIEW keeps it
     * hidden on later visits.
     */
    RelativeLayout clearFavView;
    SharedPreferences clearFavViewPref;
    LinearLayout favViewContainer;
    private TextView lastSynced;

    /**
     * Factory that stores someInt in the fragment's argument bundle, so the value survives
     * fragment recreation by the framework.
     */
    public static WhiteListUser newInstance(int someInt) {

        WhiteListUser myFragment = new WhiteListUser();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments().getInt("someInt", 9);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.whitelist_user_section, container, false);
    }

    /**
     * initViews must run before onActivityCreated, because getLoginCookies uses lastSyncReport and
     * lastSynced, which are set here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);


        setupAd(view);
    }

    /**
     * Binds the views and reads the stored flags.
     */
    private void initViews(View view) {

        // Holds two values per user: a boolean under the bare user id that marks a finished sync,
        // and a long under "<id>sync" with its time in milliseconds.
        lastSyncReport = getActivity().getSharedPreferences("LASY_SYNC", Context.MODE_PRIVATE);
        lastSynced = view.findViewById(R.id.lastSynced);

        whiteListUserList = view.findViewById(R.id.whiteListUserList);
        whiteListUserList.setOnItemClickListener(this);
        whiteListUserList.setOnItemLongClickListener(this);
        noWhiteListLabel = view.findViewById(R.id.noWhiteListLabel);
        noWhiteListLabel.setVisibility(View.INVISIBLE);

        clearFavViewPref = getActivity().getSharedPreferences("CLEAR_FAV_VIEW", Context.MODE_PRIVATE);
        // When the notice was dismissed before, the whole container is hidden and no click
        // listener is attached to clearFavView.
        boolean isClearFavView = clearFavViewPref.getBoolean("NEED_TO_CLEAR", false);
        favViewContainer = view.findViewById(R.id.favViewContainer);
        if (isClearFavView) {
            favViewContainer.setVisibility(View.GONE);
        } else {
            clearFavView = view.findViewById(R.id.clearFavView);
            clearFavView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so the flag is stored before the container is
                    // hidden.
                    clearFavViewPref.edit().putBoolean("NEED_TO_CLEAR", true).commit();
                    favViewContainer.setVisibility(View.GONE);
                }
            });
        }

        loader = view.findViewById(R.id.loader);
        animRotate = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotate);
        // The loader's background must be an AnimationDrawable, or this cast fails; the frame
        // animation runs alongside the rotation.
        animationDrawable = (AnimationDrawable) loader.getBackground();
        // Using animation.setAnimationListener
        // to receive animation events
        animRotate.setAnimationListener(this);

    }

    AdView mAdView;

    /**
     * Loads a banner only when the is_puechased flag in INAPP_PURCHAGED is false; otherwise the ad
     * view is removed from layout.
     */
    private void setupAd(View view) {
        mAdView = view.findViewById(R.id.adView);


        // The cast requires the host activity to be DrawerActivityMain.
        SharedPreferences inAppPref = (((DrawerActivityMain) getActivity()).getSharedPreferences("INAPP_PURCHAGED", 0));
        boolean isbought = inAppPref.getBoolean("is_puechased", false);
        if (!isbought) {
            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar belongs to the host activity, so this title stays until another screen or
        // WhiteListUserTask changes it.
        setupToolbar();
        getLoginCookies();

    }

    private void setupToolbar() {
        toolbar = ((DrawerActivityMain) getActivity()).getDrawerToolbar();
        toolbar.setTitle(getResources().getString(R.string.whitelist_user_section));
        toolbar.setSubtitle("");
    }

    /**
     * Restores the stored login session for the current user and, only when cookies exist for that
     * user, shows the sync time and starts loading the whitelist. Without stored cookies no task
     * runs, so the list, the loader and the empty label all stay hidden.
     */
    private void getLoginCookies() {
        DrawerActivityMain drawerActivityMain = (DrawerActivityMain) getActivity();
        if (drawerActivityMain != null) {

            cookiesPref = getActivity().getSharedPreferences("LOGIN_COOKIES", Context.MODE_PRIVATE);
            currentUser = getActivity().getSharedPreferences("CURRENT_USER_INFO", Context.MODE_PRIVATE);
            loginPref = getActivity().getSharedPreferences("LOGIN_USER_INFO", Context.MODE_PRIVATE);
            // A null id falls through as a null key, so the cookie lookup below finds nothing and
            // nothing loads.
            loginUserId = currentUser.getString("CURRENT_USER", null);

            String lang = Locale.getDefault().getLanguage();
            // For a device locale of en_US this yields "en-US,en;q=0.8,en-US;q=0.5,en;q=0.3".
            acceptLanguage = lang + "-" + Locale.getDefault().getCountry() + "," + lang + ";q=0.8,en-US;q=0.5,en;q=0.3";

            String cookiesJson = cookiesPref.getString(loginUserId, null);
            if (cookiesJson != null) {
                Gson gson = new Gson();
                // The cookies were stored as a Gson JSON array, so they are rebuilt here into
                // okhttp3 Cookie objects.
                Cookie[] cookies = gson.fromJson(cookiesJson, Cookie[].class);
                instaCookies = new ArrayList<>();
                Collections.addAll(instaCookies, cookies);

                // The queue holds at most 80 waiting tasks. With no core threads, the single task
                // submitted here still starts on a new thread at once.
                LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(maximumPoolSize);
                // A new pool is built on each call; since keepAliveTime is 10 seconds and there
                // are no core threads, its thread ends about ten seconds after the task finishes.
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                        corePoolSize,       // Initial pool size
                        maximumPoolSize,       // Max pool size
                        keepAliveTime,
                        TimeUnit.SECONDS,
                        queue);


                // Zero means no sync time has ever been stored for this user, so the label is
                // hidden.
                long lastSyncTimeLong = lastSyncReport.getLong(loginUserId + "sync", 0);
                if (lastSyncTimeLong == 0L) {
                    lastSynced.setVisibility(View.GONE);
                } else {
                    lastSynced.setVisibility(View.VISIBLE);
                    // For a sync 600 seconds ago this shows "Last Synced : 10 minutes ago".
                    String currentDateTimeString = getDisplayableTime(lastSyncTimeLong);
                    lastSynced.setText("Last Synced : " + currentDateTimeString);
                }

                // The uuid and rankToken are only set when login info is stored; the task below is
                // started either way.
                String userInfoJson = loginPref.getString(loginUserId, null);
                if (userInfoJson != null) {
                    Gson gsonLogin = new Gson();
                    LoginUserInfo loginUserInfo = gsonLogin.fromJson(userInfoJson, LoginUserInfo.class);
                    uuid = loginUserInfo.getUuid();
                    rankToken = loginUserId + "_" + uuid;
                }
                // executeOnExecutor runs the task on the pool built above instead of AsyncTask's
                // shared serial executor.
                new WhiteListUserTask(loginUserId).executeOnExecutor(threadPoolExecutor);
            }
        }

    }

    /**
     * Opens the tapped user's profile; the position indexes whiteListUserData directly because the
     * list has no offset applied here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String username = whiteListUserData.get(position).userName;
        Uri uri = Uri.parse("http://instagram.com/_u/" + username);
        Intent profileIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Restricting the intent to the Instagram app package makes startActivity throw
        // ActivityNotFoundException when that app is missing, which sends control to the browser
        // fallback.
        profileIntent.setPackage("com.instagram.android");
        try {
            startActivity(profileIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + username)));
        }
    }


    /**
     * Toggles the pressed user's whitelist membership after a short expand animation on the
     * profile image. It returns false, and so leaves the press unhandled, when the row is not
     * among the list's visible children, since its view cannot be reached.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {

        final int wantedPosition = position; // Whatever position you're looking for
        // Child views are counted from the first visible row, and header rows occupy children too,
        // so the header count is subtracted before the offset is taken.
        int firstPosition = whiteListUserList.getFirstVisiblePosition() - whiteListUserList.getHeaderViewsCount(); // This is the same as child #0
        int wantedChild = wantedPosition - firstPosition;
        final View wantedView;
        // Say, first visible position is 8, you want position 10, wantedChild will now be 2
        // So that means your view is child #2 in the ViewGroup:
        if (wantedChild < 0 || wantedChild >= whiteListUserList.getChildCount()) {
            Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
            return false;
        } else {
            wantedView = whiteListUserList.getChildAt(wantedChild);
            // The row is taken now, on the main thread: a removal can change whiteListUserData
            // before the thread below runs.
            final WhitelistUserData favUser = whiteListUserData.get(position);
            // If the row layout lacks this container, nothing happens beyond returning true.
            final RelativeLayout imageContainer = wantedView.findViewById(R.id.profileImageContainer);
            if (imageContainer != null) {
                Animation expandIn = AnimationUtils.loadAnimation(getActivity(), R.anim.expand_in);
                imageContainer.startAnimation(expandIn);
                // The listener is attached after startAnimation, so the database work begins only
                // when the expand animation ends.
                expandIn
                        .setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationEnd(Animation arg0) {

                                // The database is queried off the main thread; only the view
                                // changes are posted back to it with runOnUiThread.
                                final LikeButton likeButton = wantedView.findViewById(R.id.favouriteBtn);
                                if (likeButton != null) {
                                    likeButton.setEnabled(true);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DrawerActivityMain activity = (DrawerActivityMain) WhiteListUser.this.getActivity();
                                            if (activity == null) {
                                                return;
                                            }
                                            final String favUserId = favUser.userId;
                                            // Membership is checked at the time of the press, so
                                            // the same gesture removes a whitelisted user and adds
                                            // one that is not.
                                            boolean isInFavList = MyAppDatabaseClient
                                                    .getInstance(activity.getApplicationContext())
                                                    .getAppDatabase()
                                                    .databaseAccessObject()
                                                    .isUserInWhitelistGroup(loginUserId, favUserId);
                                            // Removal path: delete the database row, then on the
                                            // UI thread drop every list entry with this userId and
                                            // refresh the adapter.
                                            if (isInFavList) {
                                                MyAppDatabaseClient
                                                        .getInstance(activity.getApplicationContext())
                                                        .getAppDatabase()
                                                        .databaseAccessObject()
                                                        .removeUserFromWhitelistUserGroup(loginUserId, favUserId);
                                                // The activity is rechecked before posting because
                                                // the fragment may have detached during the database
                                                // call.
                                                if (WhiteListUser.this.getActivity() != null) {
                                                    WhiteListUser.this.getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            likeButton.setLiked(false);

                                                            imageContainer.setBackgroundResource(R.drawable.circle_background);

                                                            // The iterator's remove is used so entries can be
                                                            // dropped while scanning; duplicates with the same
                                                            // userId are all removed.
                                                            Iterator itrFav = whiteListUserData.iterator();
                                                            while (itrFav.hasNext()) {
                                                                WhitelistUserData item = (WhitelistUserData) itrFav.next();
                                                                if (item.userId.equals(favUserId)) {
                                                                    itrFav.remove();
                                                                }
                                                            }
                                                            // The adapter is null when the list was never
                                                            // attached, for example before a finished sync; the
                                                            // list is then only trimmed.
                                                            if (whiteListUserAdapter != null) {
                                                                whiteListUserAdapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    });

                                                }

                                            } else {
                                                // Insert path: copies the row's fields into a new
                                                // table entity stamped with the current time.
                                                WhiteListUserTable whiteListUserTable = new WhiteListUserTable();
                                                whiteListUserTable.setLoginUserId(favUser.loginUserId);
                                                whiteListUserTable.setUserId(favUser.userId);
                                                whiteListUserTable.setUserName(favUser.userName);
                                                whiteListUserTable.setUserFullName(favUser.userFullName);
                                                whiteListUserTable.setUserProfileUrl(favUser.userProfileUrl);

                                                // Example: 1,700,000,000,000 ms becomes the Date for
                                                // that instant; getDate only wraps the value.
                                                Long tsLong = System.currentTimeMillis();
                                                Date dtime = getDate(tsLong);
                                                whiteListUserTable.setTimeStamp(dtime);

                                                MyAppDatabaseClient
                                                        .getInstance(activity.getApplicationContext())
                                                        .getAppDatabase()
                                                        .databaseAccessObject()
                                                        .insertUserToWhiteListGroup(whiteListUserTable);
                                                if (WhiteListUser.this.getActivity() != null) {
                                                    WhiteListUser.this.getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            likeButton.setLiked(true);
                                                            imageContainer.setBackgroundResource(R.drawable.circle_background_fav);
                                                        }
                                                    });
                                                }

                                            }
                                            // Posted after the add or remove update, so it runs
                                            // after that update's UI change. performClick runs the
                                            // button's click listener, and the listener getView
                                            // sets replays the star burst.
                                            if (WhiteListUser.this.getActivity() != null) {
                                                WhiteListUser.this.getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        likeButton.performClick();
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

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }
                        });
            }
            // True consumes the long press, so a normal item click does not also fire for it.
            return true;
        }
    }


    /**
     * Reads the fragment's whiteListUserData directly, with no copy, so any change to that list
     * must be followed by notifyDataSetChanged.
     */
    private class WhiteListUserAdapter extends BaseAdapter {

        private final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
        private final AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
        private final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
        /**
         * One holder field is shared by every getView call and reassigned each time, so it is
         * valid only during the call that set it.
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

        /**
         * Ids are positions, so they change when a row above is removed.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or reuses a row, fills it, then sets its favourite state from the database on a
         * background thread. That state is applied only if the row is still on screen when the
         * query returns.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New rows are inflated once and their child views stored in a tag; recycled rows take
            // the holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.whitelist_user_sec_row, parent, false);

                holder.profileImage = convertView.findViewById(R.id.profileImage);
                holder.userName = convertView.findViewById(R.id.userName);
                holder.fullName = convertView.findViewById(R.id.fullName);
                holder.unfollow = convertView.findViewById(R.id.unfollow);
                holder.profileImageContainer = convertView.findViewById(R.id.profileImageContainer);
                holder.favouriteBtn = convertView.findViewById(R.id.favouriteBtn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Glide shows the login icon when the URL is null (fallback) or fails to load (error).
            Glide.with(WhiteListUser.this.getActivity())
                    .load(whiteListUserData.get(position).userProfileUrl)
                    .error(R.drawable.loginicon)
                    .fallback(R.drawable.loginicon)
                    .into(holder.profileImage);
            holder.userName.setText("@" + whiteListUserData.get(position).userName);

            // The full name falls back to the username when it is null or empty.
            String userFullName = whiteListUserData.get(position).userFullName;
            if (userFullName == null) {
                holder.fullName.setText(whiteListUserData.get(position).userName);
            } else {
                if (userFullName.isEmpty() || userFullName.length() == 0) {
                    holder.fullName.setText(whiteListUserData.get(position).userName);
                } else {
                    holder.fullName.setText(userFullName);
                }
            }


            // Tapping the star re-reads membership and shows or hides the button to match, then
            // plays the burst animation.
            holder.favouriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The listener captures the position when the row was bound; after rows are
                    // removed that index can be past the end, so the tap is ignored.
                    if (position >= whiteListUserData.size()) {
                        return;
                    }
                    final String favUserId = whiteListUserData.get(position).userId;
                    // The userId is read on the main thread before the thread starts, so the query
                    // uses the user that was at this position when tapped.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            DrawerActivityMain activity = (DrawerActivityMain) WhiteListUser.this.getActivity();
                            if (activity == null) {
                                return;
                            }
                            boolean isInFavList = MyAppDatabaseClient
                                    .getInstance(activity.getApplicationContext())
                                    .getAppDatabase()
                                    .databaseAccessObject()
                                    .isUserInWhitelistGroup(loginUserId, favUserId);
                            System.out.println("isInFavList Followers : " + isInFavList);
                            // Here view is the tapped button: it stays visible for a whitelisted
                            // user and becomes invisible otherwise.
                            if (isInFavList) {
                                if (WhiteListUser.this.getActivity() != null) {
                                    WhiteListUser.this.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            } else {
                                if (WhiteListUser.this.getActivity() != null) {
                                    WhiteListUser.this.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            }
                            // This animation post is queued after the visibility post above, so
                            // the two run in that order.
                            if (WhiteListUser.this.getActivity() != null) {
                                WhiteListUser.this.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // These child ids are looked up inside the LikeButton. The
                                        // star icon uses the like button's icon id.
                                        final ImageView starImage = view.findViewById(R.id.icon);
                                        final DotsView dotsView = view.findViewById(R.id.dots);
                                        final CircleView circleView = view.findViewById(R.id.circle);

                                        // Resetting scales and progress to zero first makes each
                                        // burst start from nothing even if a previous one is still
                                        // running.
                                        starImage.animate().cancel();
                                        starImage.setScaleX(0);
                                        starImage.setScaleY(0);
                                        circleView.setInnerCircleRadiusProgress(0);
                                        circleView.setOuterCircleRadiusProgress(0);
                                        dotsView.setCurrentProgress(0);

                                        // Timeline: outer circle 0–250 ms, dots 50–950 ms, inner
                                        // circle 200–400 ms, star scale 250–600 ms; the whole
                                        // burst lasts about 950 ms.
                                        AnimatorSet animatorSet = new AnimatorSet();

                                        // Both circles grow from 0.1 rather than 0; the inner one
                                        // starts 200 ms in.
                                        ObjectAnimator outerCircleAnimator = ObjectAnimator.ofFloat(circleView, CircleView.OUTER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
                                        outerCircleAnimator.setDuration(250);
                                        outerCircleAnimator.setInterpolator(DECELERATE_INTERPOLATOR);

                                        ObjectAnimator innerCircleAnimator = ObjectAnimator.ofFloat(circleView, CircleView.INNER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
                                        innerCircleAnimator.setDuration(200);
                                        innerCircleAnimator.setStartDelay(200);
                                        innerCircleAnimator.setInterpolator(DECELERATE_INTERPOLATOR);

                                        // Overshoot tension 4 makes the star grow past full size
                                        // before settling at 1.
                                        ObjectAnimator starScaleYAnimator = ObjectAnimator.ofFloat(starImage, ImageView.SCALE_Y, 0.2f, 1f);
                                        starScaleYAnimator.setDuration(350);
                                        starScaleYAnimator.setStartDelay(250);
                                        starScaleYAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);

                                        ObjectAnimator starScaleXAnimator = ObjectAnimator.ofFloat(starImage, ImageView.SCALE_X, 0.2f, 1f);
                                        starScaleXAnimator.setDuration(350);
                                        starScaleXAnimator.setStartDelay(250);
                                        starScaleXAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);

                                        // The dots run longest, so they set the burst's total
                                        // length.
                                        ObjectAnimator dotsAnimator = ObjectAnimator.ofFloat(dotsView, DotsView.DOTS_PROGRESS, 0, 1f);
                                        dotsAnimator.setDuration(900);
                                        dotsAnimator.setStartDelay(50);
                                        dotsAnimator.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);

                                        // All five start at once; their own start delays make the
                                        // staggered timeline.
                                        animatorSet.playTogether(outerCircleAnimator, innerCircleAnimator, starScaleYAnimator, starScaleXAnimator, dotsAnimator);

                                        animatorSet.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                            }

                                            // A cancelled burst leaves circles and dots cleared
                                            // and the star at full size instead of frozen
                                            // mid-scale.
                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                                circleView.setInnerCircleRadiusProgress(0);
                                                circleView.setOuterCircleRadiusProgress(0);
                                                dotsView.setCurrentProgress(0);
                                                starImage.setScaleX(1);
                                                starImage.setScaleY(1);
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

            // Same bounds guard as in the click listener, for a position past the end of a shrunk
            // list.
            if (position >= whiteListUserData.size()) {
                return convertView;
            }
            final String favUserId = whiteListUserData.get(position).userId;
            // One thread is started per getView call to look up membership, and its result is
            // posted back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DrawerActivityMain activity = (DrawerActivityMain) WhiteListUser.this.getActivity();
                    if (activity == null) {
                        return;
                    }
                    boolean isInFavList = MyAppDatabaseClient
                            .getInstance(activity.getApplicationContext())
                            .getAppDatabase()
                            .databaseAccessObject()
                            .isUserInWhitelistGroup(loginUserId, favUserId);
                    System.out.println("isInFavList Followers : " + isInFavList);
                    if (isInFavList) {
                        // show fav view children
                        if (WhiteListUser.this.getActivity() != null) {
                            WhiteListUser.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    // The visible child is looked up again on the UI thread
                                    // because the list may have scrolled or recycled this row
                                    // while the query ran.
                                    final int wantedPosition = position; // Whatever position you're looking for
                                    int firstPosition = whiteListUserList.getFirstVisiblePosition() - whiteListUserList.getHeaderViewsCount(); // This is the same as child #0
                                    int wantedChild = wantedPosition - firstPosition;
                                    final View wantedView;
                                    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                                    // So that means your view is child #2 in the ViewGroup:
                                    if (wantedChild < 0 || wantedChild >= whiteListUserList.getChildCount()) {
                                        Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                    } else {
                                        wantedView = whiteListUserList.getChildAt(wantedChild);
                                        // Whitelisted state: button shown and liked, performClick
                                        // plays the burst through the listener set above, and the
                                        // container gets the favourite background.
                                        LikeButton likeButton = wantedView.findViewById(R.id.favouriteBtn);
                                        likeButton.setVisibility(View.VISIBLE);
                                        likeButton.setEnabled(true);
                                        likeButton.setLiked(true);
                                        likeButton.performClick();
                                        final RelativeLayout imageContainer = wantedView.findViewById(R.id.profileImageContainer);
                                        imageContainer.setBackgroundResource(R.drawable.circle_background_fav);
                                    }
                                }

                                ;
                            });
                        }
                    } else {
                        // hide fav view children
                        if (WhiteListUser.this.getActivity() != null) {
                            WhiteListUser.this.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    // Same visible-child lookup as the whitelisted branch, run on
                                    // the UI thread after the query.
                                    final int wantedPosition = position; // Whatever position you're looking for
                                    int firstPosition = whiteListUserList.getFirstVisiblePosition() - whiteListUserList.getHeaderViewsCount(); // This is the same as child #0
                                    int wantedChild = wantedPosition - firstPosition;
                                    final View wantedView;
                                    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                                    // So that means your view is child #2 in the ViewGroup:
                                    if (wantedChild < 0 || wantedChild >= whiteListUserList.getChildCount()) {
                                        Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                    } else {
                                        wantedView = whiteListUserList.getChildAt(wantedChild);
                                        // Not whitelisted: button hidden and unliked, plain circle
                                        // background; no burst plays.
                                        LikeButton likeButton = wantedView.findViewById(R.id.favouriteBtn);
                                        likeButton.setVisibility(View.INVISIBLE);
                                        likeButton.setEnabled(true);
                                        likeButton.setLiked(false);
                                        final RelativeLayout imageContainer = wantedView.findViewById(R.id.profileImageContainer);
                                        imageContainer.setBackgroundResource(R.drawable.circle_background);
                                    }
                                }

                                ;
                            });
                        }
                    }

                }
            }).start();

            return convertView;
        }

        /**
         * Caches a row's child views so recycled rows skip findViewById.
         */
        private class ViewHolder {

            CircleImageViewNew profileImage;
            TextView userName;
            TextView fullName;

            RelativeLayout profileImageContainer;
            Button unfollow;
            LikeButton favouriteBtn;
        }

    }

    /**
     * Called when the loader rotation begins, so the frame animation runs together with the
     * rotation.
     */
    @Override
    public void onAnimationStart(Animation animation) {


        // Check if we have frame by frame animation
        if (animationDrawable != null) {
            // Start the animation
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
     * Start Loader Animation
     */
    private void startShowingProgress() {
        loader.setVisibility(View.VISIBLE);
        loader.startAnimation(animRotate);

    }

    /**
     * Stop Loader Animation
     */
    private void stopShowingProgress() {
        // Stops the frame animation, then cancels, resets and clears the rotation and hides the
        // loader; it needs animationDrawable set in initViews.
        animationDrawable.stop();

        animRotate.cancel();
        animRotate.reset();
        loader.clearAnimation();
        loader.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads the whitelist rows for one user and decides what the screen shows. The loader starts
     * in onPreExecute, and every path through doInBackground posts stopShowingProgress to the UI
     * thread while the activity is attached. The results are posted from doInBackground itself,
     * not returned through onPostExecute.
     */
    private class WhiteListUserTask extends AsyncTask<Void, Void, Void> {
        String loginUserId;

        public WhiteListUserTask(String loginUserId) {
            this.loginUserId = loginUserId;
        }

        ;

        /**
         * onPreExecute runs on the calling thread, the UI thread, before the background work.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startShowingProgress();
        }

        /**
         * A detached fragment does nothing and posts nothing, so the loader stays running in that
         * case.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            DrawerActivityMain drawerActivityMain = (DrawerActivityMain) getActivity();
            if (drawerActivityMain != null) {

                // The fragment's shared list is replaced here on the background thread, before any
                // UI update is posted.
                whiteListUserData = MyAppDatabaseClient
                        .getInstance(drawerActivityMain.getApplicationContext())
                        .getAppDatabase()
                        .databaseAccessObject()
                        .getWhitelistUser(loginUserId);
                // Rows are shown only after a finished sync for this user; without it the loaded
                // data is kept but no adapter is attached.
                boolean lastSyncDone = lastSyncReport.getBoolean(loginUserId, false);
                if (lastSyncDone) {

                    // With rows: show the count in the subtitle, hide the empty label and attach a
                    // new adapter. For 3 rows the subtitle reads " (3)".
                    if (whiteListUserData.size() > 0) {
                        DrawerActivityMain activity = (DrawerActivityMain) getActivity();
                        if (activity == null) {
                            return null;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopShowingProgress();
                                // When the fragment is not visible, a fixed English title is used
                                // in place of the string resource.
                                if (WhiteListUser.this.isVisible()) {
                                    String str = WhiteListUser.this.getResources().getString(R.string.whitelist_user_section);
                                    toolbar.setTitle(str);
                                    toolbar.setSubtitle(" (" + whiteListUserData.size() + ")");
                                } else {
                                    toolbar.setTitle("WhiteList User");
                                    toolbar.setSubtitle(" (" + whiteListUserData.size() + ")");
                                }
                                noWhiteListLabel.setVisibility(View.INVISIBLE);
                                // A new adapter is made each time the task runs; it reads the list
                                // just loaded.
                                whiteListUserAdapter = new WhiteListUserAdapter();
                                whiteListUserList.setAdapter(whiteListUserAdapter);
                            }
                        });

                    } else {
                        DrawerActivityMain activity = (DrawerActivityMain) getActivity();
                        if (activity != null) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopShowingProgress();
                                    if (WhiteListUser.this.isVisible()) {
                                        String str = WhiteListUser.this.getResources().getString(R.string.whitelist_user_section);
                                        toolbar.setTitle(str);
                                        toolbar.setSubtitle(" (" + whiteListUserData.size() + ")");
                                    } else {
                                        toolbar.setTitle("WhiteList User");
                                        toolbar.setSubtitle(" (" + whiteListUserData.size() + ")");
                                    }
                                    // An empty group after a finished sync shows the empty-list
                                    // label, with " (0)" as the subtitle.
                                    noWhiteListLabel.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                } else {
                    // Without a finished sync the list stays hidden; only the loader stops.
                    drawerActivityMain.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Wraps epoch milliseconds in a Date through Calendar; the result is the same instant, and it
     * is also printed to standard output.
     */
    private Date getDate(long milliSeconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(milliSeconds);
        Date formatedDate = cal.getTime();
        System.out.println("date : " + formatedDate.toString());
        return formatedDate;
    }

    /**
     * Turns an epoch-millisecond time into a relative English phrase. It returns null when the
     * time is not before now.
     */
    private static String getDisplayableTime(long timeMillis) {

        long diff;

        Long time = timeMillis;
        Long now = System.currentTimeMillis();
        // Equal or future times take the null return, so diff is always positive past this point.
        if (now > time) {
            diff = now - time;
        } else {
            return null;
        }


        // Every bucket is chosen by whole seconds; the other values only supply the number shown.
        long diffSeconds = diff / 1000;
        // The mod 60 keeps minutes below an hour; in the minutes branch (under 2700 s) it has no
        // effect.
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000);
        long diffDays = diff / (24 * 60 * 60 * 1000);
        // Months are counted as 31 days and years as 365 days; the long casts keep these divisors
        // from overflowing int.
        long diffMonths = diff / ((long) 24 * 60 * 60 * 1000 * 31);
        long diffYears = diff / ((long) 24 * 60 * 60 * 1000 * 365);

        // Examples: 90 s gives "a minute ago", 7200 s gives "2 hours ago" and 259200 s gives "3
        // days ago".
        String time_ago = "";
        if (diffSeconds < 0) {
            time_ago = "not yet";
        } else if (diffSeconds < 60) {
            if (diffSeconds == 1) {
                time_ago = "one second ago";
            } else {
                time_ago = diffSeconds + " seconds ago";
            }
        } else if (diffSeconds < 120) {
            time_ago = "a minute ago";
        } else if (diffSeconds < 2700) {
            time_ago = diffMinutes + " minutes ago";
        } else if (diffSeconds < 5400) {
            time_ago = "an hour ago";
        } else if (diffSeconds < 86400) {
            time_ago = diffHours + " hours ago";
        } else if (diffSeconds < 172800) {
            time_ago = "yesterday";
        } else if (diffSeconds < 2592000) {
            time_ago = diffDays + " days ago";
        } else if (diffSeconds < 31104000) {
            time_ago = diffMonths <= 1 ? "one month ago" : diffMonths + " months ago";
        } else {
            time_ago = diffYears <= 1 ? "one year ago" : diffYears + " years ago";
        }
        return time_ago;
    }
}
