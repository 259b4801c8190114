package get.instagram.followers.unfollowers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;

import app.tracker.main.core.AdLayoutGlobalLayoutListener;
import app.tracker.main.core.AdsInitializationListener;
import app.tracker.main.core.AfterLoginCardLayoutListener;
import app.tracker.main.core.NativeAdEventListener;
import app.tracker.main.core.NativeAdLoadedListener;
import app.tracker.main.core.PrivateAccountDialogClickListener;
import app.tracker.main.core.UserInfoCallback;
import app.tracker.main.core.database.DatabaseClient;
import app.tracker.main.core.database.UserAccount;

import c.b.k.j_2;
import c.b.k.m;
import c.z.t;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import d.b.a.k;
import d.c.b.b.a.d0.a.c3;
import d.c.b.b.a.d0.a.c4;
import d.c.b.b.a.d0.a.d3;
import d.c.b.b.a.d0.a.g0;
import d.c.b.b.a.d0.a.k2;
import d.c.b.b.a.d0.a.l2;
import d.c.b.b.a.d0.a.n;
import d.c.b.b.a.d0.a.p;
import d.c.b.b.a.d0.a.r;
import d.c.b.b.a.d0.a.u2;
import d.c.b.b.a.d0.a.u3;
import d.c.b.b.h.a.f90;
import d.c.b.b.h.a.jy;
import d.c.b.b.h.a.lo;
import d.c.b.b.h.a.m10;
import d.c.b.b.h.a.n10;
import d.c.b.b.h.a.u80;
import d.c.b.b.h.a.ym;
import d.c.d.m.h_2;

import get.instagram.followers.unfollowers.utilities.CircleImageViewNew;

import i.s;
import i.w;
import i.y;
import i.z;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StartingActivity extends m implements View.OnClickListener {

    public RelativeLayout adLayout;
    public d.c.b.b.a.i_2 adView;


    public TextInputEditText userNameInput;
    public ProgressBar progressBar;
    public MaterialButton continueButton;


    //UserInfo
    public UserAccount currentAccount;
    public CircleImageViewNew profileImage;
    public ImageView verifiedIcon;
    public TextView fullNameText, userNameText, followersCountText, followingCountText;
    public MaterialCardView beforeLoginCard, afterLoginCard;
    public MaterialButton changeAccountButton, proceedButton;

    public boolean isLoading = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Any saved account with the active flag set skips login entirely, unless the intent
        // carries ADD_ACCOUNT set to true.
        ArrayList<UserAccount> allAccountList = (ArrayList<UserAccount>) DatabaseClient.getInstance(getApplicationContext()).appDatabase.accountDao().getAllAccounts();


        if (allAccountList.size() > 0){


            boolean addAccount = getIntent().getBooleanExtra("ADD_ACCOUNT", false);
            System.out.println("addAccount : " + addAccount);


            if (addAccount == false){

                boolean hasActiveAccount = false;
                for (int i=0; i<allAccountList.size(); i++){
                    UserAccount eachAccount = allAccountList.get(i);
                    if (eachAccount.isActive){
                        hasActiveAccount = true;
                        break;
                    }
                }

                if (hasActiveAccount){
                    Intent intent = new Intent(StartingActivity.this, AdvancedDrawerActivity.class);
                    startActivity(intent);
                    // The activity finishes and returns before setContentView, so no views exist
                    // and initViews must not run on this path.
                    finish();
                    return;
                }

            }

        }

        setContentView(R.layout.activity_starting);

        initViews();

    }


    /**
     * Ads are requested only while the is_purchased flag in IN_APP_PURCHASED is false or absent.
     */
    public final void initViews(){

        userNameInput = (TextInputEditText) findViewById(R.id.userNameET);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        continueButton = (MaterialButton) findViewById(R.id.continueBtn);
        continueButton.setOnClickListener(this);

        //UserInfo
        beforeLoginCard = (MaterialCardView) findViewById(R.id.beforeLoginCard);
        afterLoginCard = (MaterialCardView) findViewById(R.id.afterLoginCard);
        profileImage = (CircleImageViewNew) findViewById(R.id.userProfileImage);
        verifiedIcon = (ImageView) findViewById(R.id.userVerified);
        fullNameText = (TextView) findViewById(R.id.fullName);
        userNameText = (TextView) findViewById(R.id.userName);
        followersCountText = (TextView) findViewById(R.id.followersCountTV);
        followingCountText = (TextView) findViewById(R.id.followingCountTV);
        changeAccountButton = (MaterialButton) findViewById(R.id.changeAccountBtn);
        changeAccountButton.setOnClickListener(this);
        proceedButton = (MaterialButton) findViewById(R.id.proceedBtn);
        proceedButton.setOnClickListener(this);


        //Show beforeLoginCard
        showBeforeLoginCard();


        SharedPreferences inAppPurchasedPrefs  = getSharedPreferences("IN_APP_PURCHASED", Context.MODE_PRIVATE);
        boolean isPurchased = inAppPurchasedPrefs.getBoolean("is_purchased", false);


        if (isPurchased == false){


            AdsInitializationListener initializationListener = new AdsInitializationListener(this);
            u2.b().a(this, null, initializationListener);

            adLayout = (RelativeLayout) findViewById(R.id.ad_layout);

            String ADMOB_ID = getResources().getString(R.string.native_ads_unit_id);


            t.a((Object) this, (Object) "context cannot be null");
            n adClient = p.f.b;
            jy adapterCreator = new jy();
            g0 adLoaderBuilder = (g0) new d.c.b.b.a.d0.a.j_2(adClient, this, ADMOB_ID, adapterCreator).a(this, false);


            NativeAdLoadedListener nativeAdLoadedListener = new NativeAdLoadedListener(this);

            try {
                adLoaderBuilder.a(new n10(nativeAdLoadedListener));
            } catch (RemoteException e) {
                f90.c("Failed to add google native ad listener", e);
            }


            NativeAdEventListener adEventListener = new NativeAdEventListener(this);
            try {
                adLoaderBuilder.b(new u3(adEventListener));
            } catch (RemoteException e) {
                f90.c("Failed to set AdListener.", e);
            }


            d.c.b.b.a.e_2 vAdLoader;
            try {
                // If building the loader fails, a placeholder loader is built instead, so
                // vAdLoader is never left unassigned.
                vAdLoader = new d.c.b.b.a.e_2(this, adLoaderBuilder.b(), c4.a);
            } catch (RemoteException e) {
                f90.b("Failed to build AdLoader.", e);
                d3 m3Holder = new d3();
                vAdLoader = new d.c.b.b.a.e_2(this, new c3(m3Holder), c4.a);
            }

            k2 k2Builder = new k2();
            k2Builder.d.add("YOUR_TEST_DEVICE_ID");
            l2 passRequest = new l2(k2Builder);


            ym.a(vAdLoader.b);
            // When both flags are true, loading is handed to a background executor and the method
            // returns without loading inline.
            if (((Boolean) lo.c.a()).booleanValue()) {
                if (((Boolean) r.d.c.a(ym.G8)).booleanValue()) {
                    u80.b.execute(new d.c.b.b.a.m0(vAdLoader, passRequest));
                    return;
                }
            }
            try {
                vAdLoader.c_4.a(vAdLoader.a.a(vAdLoader.b, passRequest));
            } catch (RemoteException e) {
                f90.b("Failed to load ad.", e);
            }

        }

    }



    public static void populateNativeAd(StartingActivity activity, d.c.b.b.a.g0.b_2 nativeAd, NativeAdView adView) {


        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        // A missing headline, body or call to action hides its view as INVISIBLE, so it still
        // keeps its space in the layout.
        if (nativeAd.c() == null){
            adView.getHeadlineView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getHeadlineView().setVisibility(View.VISIBLE);
            ((TextView)adView.getHeadlineView()).setText(nativeAd.c());
        }


        if (nativeAd.a() == null){
            adView.getBodyView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView)adView.getBodyView()).setText(nativeAd.a());
        }


        if (nativeAd.b() == null){
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            System.out.println("callActionText : " + nativeAd.b());
            ((Button) adView.getCallToActionView()).setText(nativeAd.b());
        }


        m10 nativeAdImpl = (m10) nativeAd;
        // A missing icon uses GONE, so unlike the text views it frees its space.
        if (nativeAdImpl.c == null){
            adView.getIconView().setVisibility(View.GONE);
        }
        else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAdImpl.c.b);
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        try {
            nativeAdImpl.a.s();
        } catch (RemoteException e) {
            f90.b("", e);
        }
        // Price, store and star views are always hidden here, whatever values the ad carries.
        adView.getPriceView().setVisibility(View.GONE);


        try {
            nativeAdImpl.a.v();
        } catch (RemoteException e) {
            f90.b("", e);
        }
        adView.getStoreView().setVisibility(View.GONE);

        nativeAd.d();
        adView.getStarRatingView().setVisibility(View.INVISIBLE);

        // Assets are bound before the ad is attached to the view.
        adView.setNativeAd(nativeAd);

    }


    @Override
    public void onClick(View v) {

        int parentId = v.getId();


        if (parentId == R.id.continueBtn){

            // Connectivity is checked by pinging a public host
            boolean hasInternet = true;
            Runtime runtime = Runtime.getRuntime();
            try {
                // The ping blocks the UI thread until it exits; any nonzero exit or exception
                // counts as no internet.
                Process process = runtime.exec("ping -c 1 google.com");
                int exitValue = process.waitFor();
                if (exitValue != 0){
                    hasInternet = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                hasInternet = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
                hasInternet = false;
            }


            String notAvailableMsg;
            int messageType;

            if (hasInternet){

                Editable editable = userNameInput.getText();
                // A null or empty username falls through and shows no_username with type 2; no
                // internet shows type 3.
                messageType = 2;

                if (editable != null){
                    String userName = userNameInput.getText().toString();

                    if (userName != null  &&  userName.length() > 0 ){

                        View view = this.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                        progressBar.setVisibility(View.VISIBLE);

                        w.b_2 clientBuilder = new w.b_2();
                        w client = new w(clientBuilder);

                        // The username and access key go into the query string of the
                        // native-provided user info URL.
                        s.a httpBuilder = s.b(ApiHelperJava.getUserInfoUrl()).f();

                        httpBuilder.a("username", userName);
                        httpBuilder.a("access_key", ApiHelperJava.getUserAccessToken());

                        String url = httpBuilder.a().h;


                        z.a requestBuilder = new z.a();
                        requestBuilder.a("accept", "application/json");
                        requestBuilder.a(url);

                        z request = requestBuilder.a();

                        i.e_2 call = client.a(request);
                        ((y) call).a(new UserInfoCallback(this));

                        // The request runs asynchronously and UserInfoCallback handles the reply,
                        // so no toast is shown on this path.
                        return;
                    }

                }

                notAvailableMsg = getResources().getString(R.string.no_username);

            }
            else {
                notAvailableMsg = getResources().getString(R.string.no_internet);
                messageType = 3;
            }

            showToast(notAvailableMsg, messageType);

        }
        else if (parentId == R.id.changeAccountBtn){
            progressBar.setVisibility(View.GONE);
            userNameInput.setText("");
            showBeforeLoginCard();
        }  else if (parentId == R.id.proceedBtn){

            List<UserAccount> accountList = DatabaseClient.getInstance(StartingActivity.this).appDatabase.accountDao().getAllAccounts();


            // currentAccount must already be set, most likely by the user info reply, before
            // proceed is tapped, or this dereference fails.
            String userName = currentAccount.userId;

            boolean isAlreadyExist = false;

            if (accountList.size()>0){
                for (int i=0; i<accountList.size(); i++){
                    UserAccount eachAccount = accountList.get(i);

                    // Usernames are matched without regard to case, and every stored account is
                    // deactivated in the same pass.
                    if (userName.equalsIgnoreCase(eachAccount.userId)){
                        isAlreadyExist = true;
                    }

                    DatabaseClient.getInstance(StartingActivity.this).appDatabase.accountDao().updateActiveStatus(false, eachAccount.userId);
                }

            }

            // A known account is updated in place and a new one is inserted, so no duplicate row
            // is created.
            if (isAlreadyExist){
                DatabaseClient.getInstance(StartingActivity.this).appDatabase.accountDao()
                        .updateAccount(currentAccount.userId, currentAccount.userName, currentAccount.fullName, currentAccount.profilePicUrl, currentAccount.isPrivate, currentAccount.isVerified, currentAccount.followersCount, currentAccount.followingsCount, currentAccount.isActive);
            }
            else {
                DatabaseClient.getInstance(StartingActivity.this).appDatabase.accountDao().insertAccount(currentAccount);
            }

            saveUserAndProceed();

        }

    }



    public final void saveUserAndProceed(){


        HashMap hashMap = new HashMap();

        hashMap.put("userName", currentAccount.userName);
        hashMap.put("followersCount", currentAccount.followersCount);
        hashMap.put("followingsCount", currentAccount.followingsCount);
        hashMap.put("isPrivate", currentAccount.isPrivate);



        // The document ID is the account's userId, so saving again overwrites that user's entry.
        h_2.b().a("User").a(currentAccount.userId).a(hashMap)
                .a(new d.c.b.b.k.d_2<Void>() {
                    @Override
                    public void a(d.c.b.b.k.i_2<Void> task) {
                        // Navigation happens only for public accounts; a private account stays on
                        // this screen.
                        if (!currentAccount.isPrivate){
                            Intent intent = new Intent(StartingActivity.this, AdvancedDrawerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // CLEAR_TASK together with finish means back does not return to this
                            // screen.
                            startActivity(intent);
                            finish();
                        }


                    }
                });


    }



    public static void showPrivateAccountDialog (StartingActivity startingActivity){

        LayoutInflater inflater = startingActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.private_account_dialog, null);

        CircleImageViewNew profileImage = (CircleImageViewNew) view.findViewById(R.id.profile);

        ((k) ((k) d.b.a.b_2.a(startingActivity).a(startingActivity.currentAccount.profilePicUrl).a(R.drawable.loginicon)).b(R.drawable.loginicon)).a(profileImage);

        j_2.a dialogBuilder = new d.c.b.c.w.b_2(startingActivity, R.style.AlertDialogTheme);
        AlertController.b_2 dialogParams = dialogBuilder.a_5;
        // The dialog cannot be cancelled, so the Got it button is its only way out.
        dialogParams.h = false;
        dialogParams.o = view;
        dialogParams.n = 0;
        dialogParams.p = false;
        final j_2 dialog = dialogBuilder.b();

        MaterialButton okBtn = (MaterialButton) view.findViewById(R.id.gotItBtn);

        okBtn.setOnClickListener(new PrivateAccountDialogClickListener(startingActivity, dialog));

    }



    public final void showToast(String msg, int messageType){

        Toast toast = d.f.a.a.a.a(this, msg, Toast.LENGTH_LONG, messageType, false);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();

    }




    public static void updateProfileViews(StartingActivity startingActivity){

        ((k) ((k) d.b.a.b_2.a(startingActivity).a(startingActivity.currentAccount.profilePicUrl).a(R.drawable.loginicon)).b(R.drawable.loginicon)).a(startingActivity.profileImage);

        if (startingActivity.currentAccount.isVerified){
            startingActivity.verifiedIcon.setVisibility(View.VISIBLE);
        }
        else {
            startingActivity.verifiedIcon.setVisibility(View.GONE);
        }

        startingActivity.fullNameText.setText(startingActivity.currentAccount.fullName);
        startingActivity.userNameText.setText(startingActivity.currentAccount.userName);
        startingActivity.followersCountText.setText(String.valueOf(startingActivity.currentAccount.followersCount));
        startingActivity.followingCountText.setText(String.valueOf(startingActivity.currentAccount.followingsCount));


        // The before-login card is hidden twice in a row; the second pair of calls has no further
        // effect.
        startingActivity.beforeLoginCard.clearAnimation();
        startingActivity.beforeLoginCard.setVisibility(View.GONE);

        startingActivity.beforeLoginCard.clearAnimation();
        startingActivity.beforeLoginCard.setVisibility(View.GONE);

        startingActivity.afterLoginCard.clearAnimation();
        startingActivity.afterLoginCard.setVisibility(View.VISIBLE);


        // Any entrance animation for the after-login card is set up once its layout has been
        // measured.
        startingActivity.afterLoginCard.getViewTreeObserver().addOnGlobalLayoutListener(new AfterLoginCardLayoutListener(startingActivity));
    }


    public final void showBeforeLoginCard(){

        beforeLoginCard.clearAnimation();
        beforeLoginCard.setVisibility(View.VISIBLE);


        afterLoginCard.clearAnimation();
        afterLoginCard.setVisibility(View.GONE);


        beforeLoginCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {


                // The listener removes itself on its first call, so the slide runs once for each
                // time showBeforeLoginCard is called.
                beforeLoginCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width  = beforeLoginCard.getMeasuredWidth();
                int height = beforeLoginCard.getMeasuredHeight();

                // The card starts one full height above its place, for example 200px, and slides
                // down to 0 over 1.5 seconds; fillAfter keeps it at its final position.
                int actualHeight = -height;

                TranslateAnimation animation = new TranslateAnimation (0, 0, actualHeight, 0); //  new TranslateAnimation(xFrom,xTo, yFrom,yTo)
                animation.setDuration(1500);  // animation duration
                animation.setFillAfter(true);
                beforeLoginCard.startAnimation(animation);  // start animation

            }
        });

    }


    public static void initAdLayout(StartingActivity activity){


        activity.adView = new d.c.b.b.a.i_2(activity);
        activity.adLayout = (RelativeLayout) activity.findViewById(R.id.ad_layout);
        // A new ad view is added on each call, so repeated calls stack views in the layout.
        activity.adLayout.addView(activity.adView);

        activity.adLayout.getViewTreeObserver().addOnGlobalLayoutListener(new AdLayoutGlobalLayoutListener(activity));

    }


    /**
     * The activity parameter is unused; the result is the Date for that epoch millisecond value.
     */
    public static Date millisToDate(StartingActivity activity, long currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        return calendar.getTime();
    }






}
