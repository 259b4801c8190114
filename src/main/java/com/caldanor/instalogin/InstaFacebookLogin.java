/*
 * Hosts the Instagram web login page in a WebView and watches each navigation until the cookie
 * store holds a complete session. It then turns those cookies into an OkHttp cookie list and
 * fetches the logged-in account's profile from the mobile API. On success it saves the cookies,
 * the current user id, a deduplicated list of every logged-in id and a serialized LoginUserInfo
 * into four private preference files, then finishes and opens DrawerActivityMain. The WebView
 * callbacks, the OkHttp callbacks and the search flow share the instaCookies list and the
 * fetchUserInfoInProgress flag; the flag stops a second profile fetch from starting while one is
 * pending. A user search dialog fills a list adapter whose rows start the same profile fetch for
 * the chosen account.
 */
package com.caldanor.instalogin;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.caldanor.dataprovider.LoginUserInfo;
import com.caldanor.instaunfollower.DrawerActivityMain;
import com.caldanor.utils.InstaConstants;
import com.caldanor.utils.UserSearchModel;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import get.instagram.followers.unfollowers.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstaFacebookLogin extends AppCompatActivity {
    WebView mWebView;
    SharedPreferences cookiesPref;
    SharedPreferences loginPref;
    SharedPreferences currentUser;
    SharedPreferences totalUserInfo;
    /**
     * Cookies parsed from the WebView's cookie header. The cookie jars of both requests return
     * this field when OkHttp asks, so whatever list the field holds at that moment is what gets
     * sent.
     */
    List<Cookie> instaCookies;
    /**
     * Stays null until a ds_user_id cookie has been parsed, and nothing here resets it to null.
     * searchUsers also overwrites it with each result's pk.
     */
    String loginUserId = null;
    String BASE_URL = System.getProperty("instagram.api.url", "https://i.instagram.com/api/v1/");
    /**
     * Set just before parseCookiesAndShowUserProfile starts a fetch. The fetch's failure, error
     * and success paths clear it, so a later intercepted navigation can start a new fetch.
     */
    boolean fetchUserInfoInProgress = false;
    /**
     * Taken from the csrftoken cookie during parsing and stored later in LoginUserInfo.
     */
    String csrfToken;
    String userAgent;
    ProgressBar progressBar;
    /**
     * Points at the result list of the most recent search, even while that list is still empty and
     * waiting for the response.
     */
    ArrayList<UserSearchModel> userlist;
    ListView listview;
    EditText userText;
    /**
     * Created by showSearchDialog; adapter rows dismiss it before fetching the chosen user.
     */
    AlertDialog searchDialog;

    // Delayed back navigation requested from the WebView key listener
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // The key listener in onResume only ever sends code 1, one second after a back key
            // press.
            if (message.what == 1) {
                webViewGoBack();
            }
            // Returns true for every message, so the handler treats all of them as handled.
            return true;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insta_facebook_login);
        // initViews must run before setupClient, because setupClient configures and loads the
        // mWebView that initViews looks up.
        initViews();
        setupClient();
    }

    private void initViews() {
        instaCookies = new ArrayList<>();
        mWebView = findViewById(R.id.webView);
        // Dropping the cache and history at start means the login page is fetched fresh and back
        // navigation cannot reach pages from an earlier visit.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        progressBar = findViewById(R.id.progressBar);
        // The four files hold cookies keyed by user id, the active user id, the JSON list of all
        // ids, and LoginUserInfo JSON keyed by user id.
        cookiesPref = getSharedPreferences("LOGIN_COOKIES", MODE_PRIVATE);
        currentUser = getSharedPreferences("CURRENT_USER_INFO", MODE_PRIVATE);
        totalUserInfo = getSharedPreferences("TOTAL_USER_INFO_NEW", MODE_PRIVATE);
        loginPref = getSharedPreferences("LOGIN_USER_INFO", MODE_PRIVATE);
        userAgent = InstaConstants.generateUserAgent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume installs a new listener, which replaces the previous one. A back press on a
        // page with history is consumed right away, and the step back happens later through the
        // handler.
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                    handler.sendEmptyMessageDelayed(1, 1000);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void setupClient() {
        // Uses a hardware layer on KitKat and later and a software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, third-party cookies are off by default, so they are turned on
            // explicitly for cookies that other sites set during the login flow.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        // Any session left in the shared CookieManager would pass validateCookies on the first
        // navigation and skip the login form, so the cookies are cleared before the page loads.
        clearCookies(this);
        WebSettings settings = mWebView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // Together with multiple-window support, this sends popups opened by page scripts to
        // MyWebChromeClient.onCreateWindow.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        Configuration configuration = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Page text follows the system font scale; for example, a fontScale of 1.3 gives a
            // text zoom of 130.
            settings.setTextZoom((int) (100 * configuration.fontScale));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An https page is then never allowed to load http subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // The client has to be in place before loadUrl so that the very first navigations are
        // checked for the session cookies.
        mWebView.setWebViewClient(new WebClientClass());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.loadUrl("https://www.instagram.com/accounts/login/");
    }

    /**
     * Checks raw substrings of the cookie header, so all four names must appear somewhere in it.
     * For example, "csrftoken=a; mid=b; ds_user_id=1; sessionid=x" passes, and the same header
     * without mid fails. A null or empty header returns false through TextUtils.isEmpty.
     */
    public boolean validateCookies(String cookies) {
        return !TextUtils.isEmpty(cookies) &&
                cookies.contains("sessionid") &&
                cookies.contains("ds_user_id=") &&
                cookies.contains("csrftoken=") &&
                cookies.contains("mid=");
    }

    /**
     * On Lollipop MR1 and later, removeAllCookies runs asynchronously with no callback and flush
     * persists the store. Older releases bracket the synchronous removal calls with a
     * CookieSyncManager sync.
     */
    public void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeExpiredCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Splits the header on ";", so every entry after the first starts with a space. For example, "
     * ds_user_id=123" yields loginUserId "123" once the prefix and spaces are removed.
     * Each call collects into a new instaCookies list, so a cookie is not added twice by later calls
     * and a request already running keeps the list it was given.
     */
    private void parseCookiesAndShowUserProfile(final String cookies) {
        instaCookies = new ArrayList<>();
        String[] cookiesListString = cookies.split(";");
        for (String cook : cookiesListString) {
            System.out.println("tester Parse : " + cook.split("=")[0]);
            // An empty piece, such as the one a header beginning with ";" produces, is skipped;
            // String.split already drops trailing empty pieces.
            if (cook == null || cook.isEmpty()) {
                continue;
            }
            try {
                // Each piece is parsed as a cookie for the API host, and a MalformedURLException
                // only skips that piece.
                Cookie cookie = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cook);
                instaCookies.add(cookie);
                if (cook.contains("ds_user_id=")) {
                    loginUserId = cook.replace("ds_user_id=", "");
                    loginUserId = loginUserId.replace(" ", "");
                    System.out.println("user id : " + loginUserId);
                }
                if (cook.contains("csrftoken")) {
                    // For example, the piece " csrftoken=abc" yields "abc" once the prefix and the
                    // space are removed.
                    csrfToken = cook.replace("csrftoken=", "");
                    csrfToken = csrfToken.replace(" ", "");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        // A fetch starts only when at least one cookie was parsed and a user id is known. Since
        // loginUserId is a field, an id from an earlier call also meets this check.
        if (loginUserId != null && instaCookies.size() > 0) {
            // Several intercepted navigations can arrive while one request is pending, and the
            // flag keeps them from starting duplicate fetches.
            if (!fetchUserInfoInProgress) {
                fetchUserInfoInProgress = true;
                fetchUserInfo(loginUserId);
            }
        } else {
            Toast toaster =  Toast.makeText(InstaFacebookLogin.this,
                    "UserId and Cookies List was empty or null", Toast.LENGTH_SHORT);
            toaster.setGravity(Gravity.CENTER_VERTICAL,0,0);
            toaster.show();
        }
    }

    /**
     * Both shouldOverrideUrlLoading overloads route to the same check: the string form serves
     * releases before N and the request form serves N and later.
     */
    private class WebClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return interceptOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return interceptOverrideUrlLoading(view, request.getUrl().toString());

        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // On M and later this callback also fires for failed subresources, not only the main
            // page. Each call hides the progress bar and toasts the error description.
            super.onReceivedError(view, request, error);
            String errorMessage = error.getDescription().toString();
            System.out.println("onReceivedError : " + errorMessage);
            progressBar.setVisibility(View.GONE);
            Toast toaster =  Toast.makeText(InstaFacebookLogin.this, errorMessage, Toast.LENGTH_SHORT);
            toaster.setGravity(Gravity.CENTER_VERTICAL,0,0);
            toaster.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            System.out.println("onReceivedError - Error Code : " + errorCode + " Description : " + description);
            System.out.println("onReceivedError - Failing Url : " + failingUrl);
            String errorMessage = description;
            System.out.println("onReceivedError : " + errorMessage);
            progressBar.setVisibility(View.GONE);
            Toast toaster =  Toast.makeText(InstaFacebookLogin.this, errorMessage, Toast.LENGTH_SHORT);
            toaster.setGravity(Gravity.CENTER_VERTICAL,0,0);
            toaster.show();
        }

        private boolean interceptOverrideUrlLoading(WebView view, String url) {
            CookieManager cookieManager = CookieManager.getInstance();
            String cookies = cookieManager.getCookie(url);
            System.out.println("interceptOverrideUrlLoading : " + url);
            System.out.println("interceptOverrideUrlLoading - " + (cookies != null));
            if (cookies != null) {
                if (validateCookies(cookies) && url.contains("https://www.instagram.com/")) {
                    // The page stays hidden while the profile fetch runs; the failure paths of
                    // fetchUserInfo make it visible again.
                    view.setVisibility(View.INVISIBLE);
                    parseCookiesAndShowUserProfile(cookies);
                    return true;
                } else if (url.contains("https://www.instagram.com/challenge/")) {
                }
            }
            return false;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onCreateWindow(final WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
            // Applies the same layer type, settings and clients as setupClient to mWebView before
            // loading the popup target.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            WebSettings settings = mWebView.getSettings();
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(true);
            Configuration configuration = getResources().getConfiguration();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                settings.setTextZoom((int) (100 * configuration.fontScale));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
            mWebView.setWebViewClient(new WebClientClass());
            mWebView.setWebChromeClient(new MyWebChromeClient());
            // Load the link target in the same WebView instead of opening a new window
            final Message href = view.getHandler().obtainMessage();
            // Asks the WebView for the link at the last tapped point; the target is read from the
            // "url" key of the message's data bundle.
            view.requestFocusNodeHref(href);
            String url = href.getData().getString("url");
            System.out.println("External Url : " + url);
            view.loadUrl(url);
            // The default WebChromeClient implementation returns false, so no new window is
            // created and the target stays in the same WebView.
            return super.onCreateWindow(view, dialog, userGesture, resultMsg);
        }
    }

    /**
     * Checks canGoBack again because the history may have changed during the one-second delay.
     */
    private void webViewGoBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    /**
     * Steps back through the WebView's history first; only when there is no history does the
     * default behaviour finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends a GET to users/<id>/info/ through a client whose jar supplies instaCookies and drops
     * any cookies from the response. A 2xx response with the expected fields leads to persistence
     * and navigation; every other outcome shows the login page again.
     */
    private void fetchUserInfo(final String loginUserId) {
        String targetUrl = BASE_URL + "users/" + loginUserId + "/info/";
        String appLocale = Locale.getDefault().getLanguage();
        String countryLocale = appLocale + "-" + Locale.getDefault().getCountry();
        // For example, with language en and country US this gives
        // "en-US,en;q=0.8,en-US;q=0.5,en;q=0.3".
        String acceptLang = countryLocale + "," + appLocale + ";q=0.8,en-US;q=0.5,en;q=0.3";
        OkHttpClient userInfoClient = new
                OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        return instaCookies;
                    }

                    // Response cookies are ignored, so the list that gets stored is only what the
                    // WebView produced plus the ds_user cookie added on success.
                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {

                    }
                }).build();

        Request request = new Request.Builder()
                .addHeader("User-Agent", userAgent)
                .addHeader("Connection", "close")
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", acceptLang)
                .addHeader("X-IG-Capabilities", "3QI=")
                .addHeader("Content-type",
                        "application/x-www-form-urlencoded; charset=UTF-8")
                .url(targetUrl)
                .build();
        // enqueue runs the callbacks on an OkHttp background thread, so all view changes go
        // through runOnUiThread.
        userInfoClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toaster =
                                Toast.makeText(InstaFacebookLogin.this,
                                e.getMessage() != null ? e.getMessage() : getString(R.string.retry_again_label), Toast.LENGTH_SHORT);
                        toaster.setGravity(Gravity.CENTER_VERTICAL,0,0);
                        toaster.show();
                        // The login page, hidden when the session was found, shows again so the
                        // user can log in once more.
                        mWebView.setVisibility(View.VISIBLE);
                    }
                });
                // On this path the flag is cleared on the background thread; the other paths clear
                // it on the UI thread.
                fetchUserInfoInProgress = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully before the status check because both branches parse it as
                // JSON.
                String result = response.body().string();
                System.out.println("Login Result : " + result);
                if (response.isSuccessful()) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        // getJSONObject and getString throw JSONException when a field is missing,
                        // which sends the flow to the catch below.
                        JSONObject user = resultJson.getJSONObject("user");
                        final String username = user.getString("username");
                        // The trimmed pk becomes the key used in the cookie, total-user and login
                        // preference files.
                        final String userId = user.getString("pk").trim();
                        final String userProfileUrl = user.getString("profile_pic_url");
                        final String userFullName = user.getString("full_name");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Adds a ds_user cookie that holds the username, so the stored
                                    // list carries it too.
                                    Cookie cookie = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), "ds_user="+username+"; path=/");
                                    instaCookies.add(cookie);
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                Gson compactCookieGson = new Gson();
                                // The TypeToken gives Gson the List<Cookie> type, so each element
                                // is written from the Cookie object's fields.
                                Type compactCookieType = new TypeToken<List<Cookie>>() {
                                }.getType();
                                String cookies = compactCookieGson.toJson(instaCookies, compactCookieType);

                                SharedPreferences.Editor cookiesEdit = cookiesPref.edit();
                                // Keyed by user id, so logging in again with the same account
                                // overwrites its cookies while other accounts keep theirs.
                                cookiesEdit.putString(userId, cookies);
                                // commit writes synchronously on the UI thread, and its return
                                // value is ignored here as it is below.
                                cookiesEdit.commit();
                                for (int i = 0; i < instaCookies.size(); i++) {
                                    System.out.println("Mycookies  Testing : " + instaCookies.get(i).name());
                                }

                                SharedPreferences.Editor currentUserEdit = currentUser.edit();
                                // CURRENT_USER records which stored account is active.
                                currentUserEdit.putString("CURRENT_USER", userId);
                                currentUserEdit.commit();

                                SharedPreferences.Editor totalUserInfoEdit = totalUserInfo.edit();
                                // TOTAL_USER is a JSON array of user ids. The first login creates
                                // it with one entry. Later logins add the id only when no
                                // existing entry equals it.
                                String loadSavedPreferences = totalUserInfo.getString("TOTAL_USER", null);
                                boolean same = false;
                                if (loadSavedPreferences != null) {
                                    Gson gson = new Gson();
                                    // For example, if the stored value is ["1","2"], userId "2"
                                    // sets same to true and nothing is written, while userId "3"
                                    // stores ["1","2","3"].
                                    String[] json = gson.fromJson(loadSavedPreferences, String[].class);
                                    List<String> listArray = new ArrayList<>();
                                    Collections.addAll(listArray, json);
                                    for (int i = 0; i < listArray.size(); i++) {
                                        if (listArray.get(i).equals(userId)) {
                                            same = true;
                                        }
                                    }
                                    if (!same) {
                                        listArray.add(userId);
                                        String jsonText = gson.toJson(listArray);
                                        totalUserInfoEdit.putString("TOTAL_USER", jsonText);
                                        totalUserInfoEdit.commit();
                                        System.out.println("jsonText : " + jsonText);
                                    }
                                } else {
                                    List<String> listArray = new ArrayList<>();
                                    listArray.add(userId);
                                    String jsonText = new Gson().toJson(listArray);
                                    totalUserInfoEdit.putString("TOTAL_USER", jsonText);
                                    totalUserInfoEdit.commit();
                                    System.out.println("jsonText Old : " + jsonText);
                                }

                                SharedPreferences.Editor loginPrefEdit = loginPref.edit();
                                // Combines the profile fields with the csrfToken from cookie
                                // parsing and a fresh random UUID, so each login replaces the uuid
                                // stored for that id.
                                LoginUserInfo userInfo = new LoginUserInfo();
                                userInfo.setUserId(userId);
                                userInfo.setUserName(username);
                                userInfo.setUserFullName(userFullName);
                                userInfo.setUserProfileUrl(userProfileUrl);
                                userInfo.setCsrfToken(csrfToken);
                                userInfo.setUuid(UUID.randomUUID().toString());
                                Type userInfoType = new TypeToken<LoginUserInfo>(){}.getType();
                                String userInfoJson = compactCookieGson.toJson(userInfo, userInfoType);
                                loginPrefEdit.putString(userId, userInfoJson);
                                loginPrefEdit.commit();

                                fetchUserInfoInProgress = false;
                                Intent mDrawerIntent = new Intent(InstaFacebookLogin.this, DrawerActivityMain.class);
                                // CLEAR_TOP closes any activities above an existing
                                // DrawerActivityMain in its task, and the USER_ID extra tells the
                                // drawer which stored account to use.
                                mDrawerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mDrawerIntent.putExtra("USER_ID", userId);
                                // finish only schedules the activity's destruction, so the
                                // startActivity call after it still launches the drawer.
                                finish();
                                startActivity(mDrawerIntent);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Clearing the flag lets the next intercepted navigation try the fetch
                        // again when the user JSON lacks an expected field; the login page shows
                        // again for it.
                        fetchUserInfoInProgress = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    // Any non-2xx response clears the flag and shows the login page again, so the
                    // next intercepted navigation tries the fetch again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchUserInfoInProgress = false;
                            mWebView.setVisibility(View.VISIBLE);
                        }
                    });
                    try {
                        // A "fail" status whose message contains challenge_required also reopens
                        // the challenge page in the WebView.
                        JSONObject resultJson = new JSONObject(result);
                        // getString throws when "status" is missing, and the catch then only logs;
                        // the flag and the page's visibility were already reset above.
                        String status = resultJson.getString("status");
                        if (status != null && status.contains("fail")) {
                            String message = resultJson.getString("message");
                            System.out.println("login message " +message);
                            if (message.contains("challenge_required")) {
                                JSONObject challenge = resultJson.getJSONObject("challenge");
                                // The challenge object's url is loaded in the WebView so the user
                                // can complete the challenge there.
                                final String challengeUrl = challenge.getString("url");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchUserInfoInProgress = false;
                                        mWebView.setVisibility(View.VISIBLE);
                                        mWebView.loadUrl(challengeUrl);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Searches accounts through the web topsearch endpoint, using the same cookie jar and headers
     * as fetchUserInfo. Uri.encode escapes the query; for example, "john doe" becomes
     * "john%20doe". Results fill the list that userlist already points to.
     */
    private void searchUsers(String query) {
        final ArrayList<UserSearchModel> results = new ArrayList<UserSearchModel>();
        userlist = results;
        String targetUrl = "https://www.instagram.com/web/search/topsearch/?context=blended&query="+Uri.encode(query);
        String appLocale = Locale.getDefault().getLanguage();
        String countryLocale = appLocale + "-" + Locale.getDefault().getCountry();
        String acceptLang = countryLocale + "," + appLocale + ";q=0.8,en-US;q=0.5,en;q=0.3";
        OkHttpClient userInfoClient = new
                OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        return instaCookies;
                    }

                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {

                    }
                }).build();

        Request request = new Request.Builder()
                .addHeader("User-Agent", userAgent)
                .addHeader("Connection", "close")
                .addHeader("Accept", "*/*")
                .addHeader("Accept-Language", acceptLang)
                .addHeader("X-IG-Capabilities", "3QI=")
                .addHeader("Content-type",
                        "application/x-www-form-urlencoded; charset=UTF-8")
                .url(targetUrl)
                .build();
        userInfoClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toaster =
                                Toast.makeText(InstaFacebookLogin.this,
                                        e.getMessage() != null ? e.getMessage() : getString(R.string.retry_again_label), Toast.LENGTH_SHORT);
                        toaster.setGravity(Gravity.CENTER_VERTICAL,0,0);
                        toaster.show();
                    }
                });
                // A failed search toasts the error and clears the fetch flag.
                fetchUserInfoInProgress = false;
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                System.out.println("Login Result : " + result);
                if (response.isSuccessful()) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        JSONArray users = resultJson.getJSONArray("users");
                        // Builds one UserSearchModel from each entry's nested "user" object. A
                        // missing field throws, which ends parsing before any adapter is set.
                        for(int i=0; i<users.length(); i++) {
                            JSONObject user = users.getJSONObject(i).getJSONObject("user");
                            loginUserId = user.getString("pk");

                            results.add(new UserSearchModel(user.getString("pk"), user.getString("username"), user.getString("full_name"), user.getString("profile_pic_url")));
                        }
                        // With no results, the list view keeps whatever adapter it had before.
                        if(results.size() > 0)
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // listview is assigned in showSearchDialog, so the dialog has
                                    // to be open before a response arrives.
                                    listview.setAdapter(new SearchResultAdapter(InstaFacebookLogin.this , results));
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        fetchUserInfoInProgress = false;
                    }
                } else {
                    // Of the non-2xx responses, only a "fail" status with challenge_required is
                    // acted on: it shows the WebView and loads the challenge URL.
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String status = resultJson.getString("status");
                        if (status != null && status.contains("fail")) {
                            String message = resultJson.getString("message");
                            System.out.println("login message " +message);
                            if (message.contains("challenge_required")) {
                                JSONObject challenge = resultJson.getJSONObject("challenge");
                                final String challengeUrl = challenge.getString("url");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchUserInfoInProgress = false;
                                        mWebView.setVisibility(View.VISIBLE);
                                        mWebView.loadUrl(challengeUrl);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Displays search results in the dialog's list; item ids are simply positions.
     */
    public class SearchResultAdapter extends BaseAdapter {
        private ArrayList<UserSearchModel> listData;
        private LayoutInflater layoutInflater;
        public SearchResultAdapter(Context aContext, ArrayList<UserSearchModel> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(aContext);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A reused row keeps its holder in the view tag, so findViewById runs only when a row
            // is inflated.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.listrow_dialog, null);
                holder = new ViewHolder();
                holder.userName = convertView.findViewById(R.id.userName);
                holder.userId = convertView.findViewById(R.id.userId);
                holder.idMainView = convertView.findViewById(R.id.idMainView);
                holder.userImage = convertView.findViewById(R.id.userImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listener is set again on every bind so it captures the row's current position. A
            // click dismisses the dialog and calls fetchUserInfo directly with that row's pk,
            // without going through the in-progress flag.
            holder.idMainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(searchDialog != null && searchDialog.isShowing())
                        searchDialog.dismiss();
                    fetchUserInfo(listData.get(position).getPk());
                }
            });

            // The full name goes into the userName view and the username into the userId view.
            holder.userName.setText(listData.get(position).getFullName());
            holder.userId.setText(listData.get(position).getUsername());
            // Glide shows loginicon when loading fails or when the picture URL is null.
            Glide.with(InstaFacebookLogin.this)
                    .load(listData.get(position).getProfilePicUrl())
                    .error(R.drawable.loginicon)
                    .fallback(R.drawable.loginicon)
                    .into(
                            holder.userImage);

            return convertView;
        }

        class ViewHolder {
            TextView userId;
            TextView userName;
            RelativeLayout idMainView;
            ImageView userImage;
        }
    }


    /**
     * Builds the dialog and assigns listview and userText, which searchUsers' callback relies on
     * when it sets the adapter.
     */
    private void showSearchDialog(){

        LayoutInflater inflater = LayoutInflater.from(InstaFacebookLogin.this);
        View dialogView = inflater.inflate(R.layout.mylayout, null);
        searchDialog = new AlertDialog.Builder(InstaFacebookLogin.this).create();
        searchDialog.setView(dialogView);

        listview = dialogView.findViewById(R.id.listview);
        userText = dialogView.findViewById(R.id.userText);

        userText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every non-empty text change clears the flag and starts a new search; clearing
                // the text starts none.
                if (s.toString().length() > 0){
                    fetchUserInfoInProgress = false;
                    searchUsers(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        searchDialog.show();

    }

    /**
     * Shows a fully expanded bottom sheet with the keyboard forced visible. The close icon cancels
     * the sheet, and the contact row opens a mail chooser.
     */
    private void showAccountSafetyDialog() {
        final View bottomSheetView = getLayoutInflater().inflate(R.layout.account_safety, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.DialogStyle);
        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        bottomSheetDialog.setContentView(bottomSheetView);
        // The content view's parent is the sheet container, which exists only once setContentView
        // has run.
        BottomSheetBehavior.from((View) bottomSheetView.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDialog.setCancelable(true);

        ImageView closeDialog = bottomSheetView.findViewById(R.id.closeDialog);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.cancel();
            }
        });

        AppCompatTextView contactFollowers = bottomSheetView.findViewById(R.id.contactFollowers);
        contactFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");

                // With both a MIME type and setPackage set, the chooser offers only matching
                // activities from that single app package.
                intent.setType("text/html");
                intent.setPackage("com.google.android.gm");
                startActivity(Intent.createChooser(intent, "Send mail"));
            }
        });

        bottomSheetDialog.show();
    }
}
