package com.caldanor.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * State the screens share while they talk to the service, the signing key of the private API, and the
 * user agent the app sends.
 */
public class InstaConstants {

    // Key of the HMAC-SHA256 signature of signed_body; set outside the code.
    public static String SECRET_KEY = System.getProperty("instagram.signing.key", "");

    // A sync of followings/followers is running.
    public static boolean isFetchingInProgress = false;
    // The followers backup of Recent unfollowers is being rewritten.
    public static boolean backupFollowersInProgress = false;
    // One follow/unfollow request is in flight.
    public static boolean isSingleUnfollow = false;
    public static boolean isUnfollowTop = false;
    public static boolean isUnfollowBottom = false;
    // Follow/unfollow actions done in the current hour.
    public static int followUnfollowCount = 0;

    public static String generateUserAgent(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return "Instagram Android (" + Build.VERSION.SDK_INT + "/" + Build.VERSION.RELEASE + "; "
                + metrics.densityDpi + "dpi; " + metrics.widthPixels + "x" + metrics.heightPixels + "; "
                + Build.MANUFACTURER + "; " + Build.MODEL + "; " + Build.DEVICE + "; " + Build.HARDWARE + "; "
                + Locale.getDefault().toString() + ")";
    }
}
