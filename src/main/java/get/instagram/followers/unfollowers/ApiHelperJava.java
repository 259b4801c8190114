/*
 * Declares four static native methods that return strings from the "native-lib" library, which
 * loads when this class first initializes.
 */
package get.instagram.followers.unfollowers;

public class ApiHelperJava {

    public static native String getUserFollowersUrl();
    public static native String getUserFollowingsUrl();
    public static native String getUserAccessToken();
    public static native String getUserInfoUrl();

    static {
        System.loadLibrary("native-lib");
    }

}
