/*
 * Serves as the entry screen for choosing an account to track. In onCreate it reads the stored
 * accounts. It skips straight to DrawerActivityMain when an active one exists and no ADD_ACCOUNT
 * extra is set; otherwise it shows the username card and, for users who have not purchased, loads
 * a native ad. Continue pings a host and, if that succeeds, fetches user info with OkHttp on a
 * background thread through UserInfoCallback, which is handed this activity. Static helpers take
 * the activity and work directly on its public view fields and currentAccount. Proceed, the
 * profile helpers and saveUserAndProceed dereference currentAccount without checks, so it must be
 * set before any of them run.
 */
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

import androidx.appcompat.app.AlertDialog;

import app.tracker.main.core.AdLayoutGlobalLayoutListener;
import app.tracker.main.core.AdsInitializationListener;
import app.tracker.main.core.AfterLoginCardLayoutListener;
import app.tracker.main.core.NativeAdEventListener;
import app.tracker.main.core.NativeAdLoadedListener;
import app.tracker.main.core.PrivateAccountDialogClickListener;
import app.tracker.main.core.UserInfoCallback;
import app.tracker.main.core.database.DatabaseClient;
import app.tracker.main.core.database.UserAccount;

import androidx.appcompat.app.AppCompatActivity;
import com.bumptech.glide.Glide;
import com.caldanor.instaunfollower.DrawerActivityMain;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;

import com.caldanor.utils.CircleImageViewNew;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.firestore.FirebaseFirestore;
import com.shashank.sony.fancytoastlib.FancyToast;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class StartingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound in initViews only when ads are enabled, and bound again in initAdLayout.
     */
    public RelativeLayout adLayout;
    /**
     * Created only by initAdLayout, which places it inside adLayout.
     */
    public com.google.android.gms.ads.AdView adView;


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


        // The database is queried synchronously before any layout is set, so the redirect below
        // can finish this activity without inflating the screen.
        List<UserAccount> allAccountList = DatabaseClient.getInstance(getApplicationContext()).appDatabase.accountDao().getAllAccounts();


        if (allAccountList.size() > 0){


            // An ADD_ACCOUNT extra of true forces the login screen even when an active account
            // exists. When the extra is absent it defaults to false.
            boolean addAccount = getIntent().getBooleanExtra("ADD_ACCOUNT", false);
            System.out.println("addAccount : " + addAccount);


            if (addAccount == false){

                // For example, with stored accounts [A inactive, B active] the loop breaks at B
                // and the app redirects. If every account is inactive, the code falls through to
                // the login screen.
                boolean hasActiveAccount = false;
                for (int i=0; i<allAccountList.size(); i++){
                    UserAccount eachAccount = allAccountList.get(i);
                    if (eachAccount.isActive){
                        hasActiveAccount = true;
                        break;
                    }
                }

                if (hasActiveAccount){
                    Intent intent = new Intent(StartingActivity.this, DrawerActivityMain.class);
                    startActivity(intent);
                    // Finishing and returning skips setContentView and initViews, so on this path
                    // none of the view fields are ever bound.
                    finish();
                    return;
                }

            }

        }

        // The layout has to be set before initViews, because that method looks up every view by id
        // in it.
        setContentView(R.layout.activity_starting);

        initViews();

    }


    public final void initViews(){

        userNameInput = findViewById(R.id.userNameET);
        progressBar = findViewById(R.id.progress);
        // The spinner stays hidden until a lookup starts in onClick.
        progressBar.setVisibility(View.GONE);
        continueButton = findViewById(R.id.continueBtn);
        continueButton.setOnClickListener(this);

        //UserInfo
        beforeLoginCard = findViewById(R.id.beforeLoginCard);
        afterLoginCard = findViewById(R.id.afterLoginCard);
        profileImage = findViewById(R.id.userProfileImage);
        verifiedIcon = findViewById(R.id.userVerified);
        fullNameText = findViewById(R.id.fullName);
        userNameText = findViewById(R.id.userName);
        followersCountText = findViewById(R.id.followersCountTV);
        followingCountText = findViewById(R.id.followingCountTV);
        changeAccountButton = findViewById(R.id.changeAccountBtn);
        changeAccountButton.setOnClickListener(this);
        proceedButton = findViewById(R.id.proceedBtn);
        proceedButton.setOnClickListener(this);


        //Show beforeLoginCard
        showBeforeLoginCard();


        // A missing key reads as not purchased, so ads load by default.
        SharedPreferences inAppPurchasedPrefs  = getSharedPreferences("IN_APP_PURCHASED", Context.MODE_PRIVATE);
        boolean isPurchased = inAppPurchasedPrefs.getBoolean("is_purchased", false);


        if (isPurchased == false){


            AdsInitializationListener initializationListener = new AdsInitializationListener(this);
            MobileAds.initialize(this, initializationListener);

            // When the user has purchased, adLayout stays unbound here.
            adLayout = findViewById(R.id.ad_layout);

            String adUnitId = getResources().getString(R.string.native_ads_unit_id);


            // The AdLoader sends the loaded native ad to NativeAdLoadedListener and load events to
            // NativeAdEventListener. Both hold this activity.
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this, adUnitId);


            NativeAdLoadedListener nativeAdLoadedListener = new NativeAdLoadedListener(this);

            adLoaderBuilder.forNativeAd(nativeAdLoadedListener);


            NativeAdEventListener adEventListener = new NativeAdEventListener(this);
            adLoaderBuilder.withAdListener(adEventListener);


            AdLoader adLoader = adLoaderBuilder.build();

            AdRequest adRequest = new AdRequest.Builder().build();


            adLoader.loadAd(adRequest);

        }

    }



    /**
     * Registers each asset view by its id inside adView, then shows or hides each one depending on
     * what the ad supplies. Missing headline, body and call-to-action use INVISIBLE, which keeps
     * their space; a missing icon uses GONE, which collapses it. Price and store are always GONE
     * and the star rating is always INVISIBLE, whatever the ad provides.
     */
    public static void populateNativeAd(StartingActivity activity, NativeAd nativeAd, NativeAdView adView) {


        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setPriceView(adView.findViewById(R.id.appinstall_price));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        if (nativeAd.getHeadline() == null){
            adView.getHeadlineView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getHeadlineView().setVisibility(View.VISIBLE);
            ((TextView)adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }


        if (nativeAd.getBody() == null){
            adView.getBodyView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView)adView.getBodyView()).setText(nativeAd.getBody());
        }


        if (nativeAd.getCallToAction() == null){
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        }
        else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            System.out.println("callActionText : " + nativeAd.getCallToAction());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }


        if (nativeAd.getIcon() == null){
            adView.getIconView().setVisibility(View.GONE);
        }
        else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }


        nativeAd.getPrice();
        adView.getPriceView().setVisibility(View.GONE);


        nativeAd.getStore();
        adView.getStoreView().setVisibility(View.GONE);

        nativeAd.getStarRating();
        adView.getStarRatingView().setVisibility(View.INVISIBLE);

        // The native ad is attached last, after all the asset views are registered, so the SDK can
        // link clicks and impressions to those views.
        adView.setNativeAd(nativeAd);

    }


    @Override
    public void onClick(View v) {

        // A single listener serves three buttons, and the click is routed by view id.
        int viewId = v.getId();


        if (viewId == R.id.continueBtn){

            // Connectivity is checked by pinging a public host
            boolean hasInternet = true;
            Runtime runtime = Runtime.getRuntime();
            try {
                // The ping blocks the UI thread until it exits, at most 3 s (its -w deadline); any
                // nonzero exit or exception counts as no internet.
                Process process = runtime.exec("ping -c 1 -w 3 " + System.getProperty("connectivity.check.host", "google.com"));
                int exitValue = process.waitFor();
                // Ends the process and closes its pipes.
                process.destroy();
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


            // Both values are assigned on every path that reaches showToast. The successful lookup
            // path returns before them.
            String notAvailableMsg;
            int messageType;

            if (hasInternet){

                Editable editable = userNameInput.getText();
                // WARNING is the type for the empty-username case; the no-internet branch uses
                // ERROR instead.
                messageType = FancyToast.WARNING;

                // Null or empty input skips the request and falls through to the no_username
                // toast.
                if (editable != null){
                    String userName = userNameInput.getText().toString();

                    if (userName != null  &&  userName.length() > 0 ){

                        // The keyboard is hidden through the focused view's window token. If no
                        // view has focus, the keyboard is left as it is.
                        View view = this.getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                        progressBar.setVisibility(View.VISIBLE);

                        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                        OkHttpClient client = clientBuilder.build();

                        // HttpUrl.parse returns null when the native string is not a valid http or
                        // https URL, so that string must be well formed here.
                        HttpUrl.Builder httpBuilder = HttpUrl.parse(ApiHelperJava.getUserInfoUrl()).newBuilder();

                        // addQueryParameter percent-encodes values; for example, the username "a
                        // b" is sent as "a%20b".
                        httpBuilder.addQueryParameter("username", userName);
                        httpBuilder.addQueryParameter("access_key", ApiHelperJava.getUserAccessToken());

                        String url = httpBuilder.build().toString();


                        Request.Builder requestBuilder = new Request.Builder();
                        requestBuilder.addHeader("accept", "application/json");
                        requestBuilder.url(url);

                        Request request = requestBuilder.build();

                        Call call = client.newCall(request);
                        // enqueue runs the request on OkHttp's thread pool and returns at once.
                        // The result arrives in UserInfoCallback, which holds this activity.
                        call.enqueue(new UserInfoCallback(this));

                        // Returning here skips the error toast, and the spinner stays visible.
                        return;
                    }

                }

                notAvailableMsg = getResources().getString(R.string.no_username);

            }
            else {
                notAvailableMsg = getResources().getString(R.string.no_internet);
                messageType = FancyToast.ERROR;
            }

            showToast(notAvailableMsg, messageType);

        }
        else if (viewId == R.id.changeAccountBtn){
            // Change account resets the screen: it hides the spinner, empties the input and slides
            // the login card back in.
            progressBar.setVisibility(View.GONE);
            userNameInput.setText("");
            showBeforeLoginCard();
        }  else if (viewId == R.id.proceedBtn){

            List<UserAccount> accountList = DatabaseClient.getInstance(StartingActivity.this).appDatabase.accountDao().getAllAccounts();


            String userId = currentAccount.userId;

            boolean isAlreadyExist = false;

            // For example, with stored ids 111 and 222 and a current id of 222, both rows are set
            // inactive, isAlreadyExist becomes true, and row 222 is then overwritten. The database
            // is called once per stored row.
            if (accountList.size()>0){
                for (int i=0; i<accountList.size(); i++){
                    UserAccount eachAccount = accountList.get(i);

                    // User ids are matched without regard to case, and every stored account is
                    // deactivated in the same pass.
                    if (userId.equalsIgnoreCase(eachAccount.userId)){
                        isAlreadyExist = true;
                    }

                    DatabaseClient.getInstance(StartingActivity.this).appDatabase.accountDao().updateActiveStatus(false, eachAccount.userId);
                }

            }

            // The update and the insert both write currentAccount.isActive as it stands. After
            // proceeding, the row is active only if that field is true, since the loop above
            // cleared every stored row.
            if (isAlreadyExist){
                DatabaseClient.getInstance(StartingActivity.this).appDatabase.accountDao()
                        .updateAccount(currentAccount.userId, currentAccount.userName, currentAccount.fullName, currentAccount.profilePicUrl, currentAccount.isPrivate, currentAccount.isVerified, currentAccount.followersCount, currentAccount.followingsCount, currentAccount.isActive);
            }
            else {
                DatabaseClient.getInstance(StartingActivity.this).appDatabase.accountDao().insertAccount(currentAccount);
            }

            // The Firestore write starts only after the local rows have been changed.
            saveUserAndProceed();

        }

    }



    public final void saveUserAndProceed(){


        // Only these four fields are sent. set() without merge options replaces the whole
        // Firestore document with them.
        HashMap userFields = new HashMap();

        userFields.put("userName", currentAccount.userName);
        userFields.put("followersCount", currentAccount.followersCount);
        userFields.put("followingsCount", currentAccount.followingsCount);
        userFields.put("isPrivate", currentAccount.isPrivate);



        // The document id is the account's userId. The completion listener fires on success and on
        // failure, so navigation does not depend on the write succeeding.
        FirebaseFirestore.getInstance().collection("User").document(currentAccount.userId).set(userFields)
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                        // For a private account the listener does nothing, and the screen stays
                        // where it is.
                        if (!currentAccount.isPrivate){
                            Intent intent = new Intent(StartingActivity.this, DrawerActivityMain.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            // Finishing takes this screen off the back stack, so Back does not
                            // return to login.
                            finish();
                        }


                    }
                });


    }



    /**
     * Shows a dialog with the account's profile picture. It cannot be dismissed by Back or by
     * touching outside. Its got-it button gets a PrivateAccountDialogClickListener that holds both
     * the activity and the dialog.
     */
    public static void showPrivateAccountDialog (StartingActivity startingActivity){

        LayoutInflater inflater = startingActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.private_account_dialog, null);

        CircleImageViewNew profileImage = view.findViewById(R.id.profile);

        // The login icon is shown while the picture loads and again if the load fails.
        Glide.with(startingActivity).load(startingActivity.currentAccount.profilePicUrl).placeholder(R.drawable.loginicon).error(R.drawable.loginicon).into(profileImage);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(startingActivity, R.style.AlertDialogTheme);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(view);
        // show() builds the dialog and displays it in one call, and returns the instance the
        // button listener needs.
        final AlertDialog dialog = dialogBuilder.show();

        MaterialButton gotItButton = view.findViewById(R.id.gotItBtn);

        gotItButton.setOnClickListener(new PrivateAccountDialogClickListener(startingActivity, dialog));

    }



    /**
     * Shows a long-duration FancyToast of the given type, placed at the top of the screen.
     */
    public final void showToast(String msg, int messageType){

        Toast toast = FancyToast.makeText(this, msg, Toast.LENGTH_LONG, messageType, false);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();

    }




    /**
     * Fills the after-login card from currentAccount, hides the login card and shows the
     * after-login card. Counts are printed as plain decimals, so 1523 shows as "1523" with no
     * grouping.
     */
    public static void updateProfileViews(StartingActivity startingActivity){

        Glide.with(startingActivity).load(startingActivity.currentAccount.profilePicUrl).placeholder(R.drawable.loginicon).error(R.drawable.loginicon).into(startingActivity.profileImage);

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


        // clearAnimation comes before the visibility change so that a leftover fill-after
        // translation does not keep the card drawn in an offset position.
        startingActivity.beforeLoginCard.clearAnimation();
        startingActivity.beforeLoginCard.setVisibility(View.GONE);

        startingActivity.beforeLoginCard.clearAnimation();
        startingActivity.beforeLoginCard.setVisibility(View.GONE);

        startingActivity.afterLoginCard.clearAnimation();
        startingActivity.afterLoginCard.setVisibility(View.VISIBLE);


        // The listener is added on every call and receives the activity. It runs on layout passes
        // once the card is visible and its size is measured.
        startingActivity.afterLoginCard.getViewTreeObserver().addOnGlobalLayoutListener(new AfterLoginCardLayoutListener(startingActivity));
    }


    /**
     * Shows the login card, hides the after-login card, and slides the login card down from above
     * once it has been measured.
     */
    public final void showBeforeLoginCard(){

        beforeLoginCard.clearAnimation();
        beforeLoginCard.setVisibility(View.VISIBLE);


        afterLoginCard.clearAnimation();
        afterLoginCard.setVisibility(View.GONE);


        beforeLoginCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {


                // The listener removes itself on its first callback, so the slide plays once per
                // call; without this, every later layout pass would restart the animation.
                beforeLoginCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int height = beforeLoginCard.getMeasuredHeight();

                // The start offset is the card's negative height. For example, a card 400 px tall
                // starts at y = -400, fully above its place, and slides to 0 over 1500 ms.
                int actualHeight = -height;

                TranslateAnimation animation = new TranslateAnimation (0, 0, actualHeight, 0); //  new TranslateAnimation(xFrom,xTo, yFrom,yTo)
                animation.setDuration(1500);  // animation duration
                // Fill-after holds the card at its end position; the clearAnimation calls drop
                // that state when the cards are swapped.
                animation.setFillAfter(true);
                beforeLoginCard.startAnimation(animation);  // start animation

            }
        });

    }


    /**
     * Creates a banner AdView in code, adds it to ad_layout, and binds adLayout again. A layout
     * listener that holds the activity is then attached to that container.
     */
    public static void initAdLayout(StartingActivity activity){


        activity.adView = new com.google.android.gms.ads.AdView(activity);
        activity.adLayout = activity.findViewById(R.id.ad_layout);
        activity.adLayout.addView(activity.adView);

        activity.adLayout.getViewTreeObserver().addOnGlobalLayoutListener(new AdLayoutGlobalLayoutListener(activity));

    }


    /**
     * Returns the same instant as the given epoch milliseconds. For example,
     * System.currentTimeMillis() gives a Date for now. Calendar's time zone does not change the
     * instant that is returned.
     */
    public static Date millisToDate(StartingActivity activity, long currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        return calendar.getTime();
    }






}
