/* native-lib: the addresses and key of ApiHelperJava. Each method answers the environment variable of its own
 * name in upper snake case, so no address or key is written into the code. */
#include <jni.h>
#include <stdlib.h>

static jstring from_env(JNIEnv *env, const char *name) {
    const char *value = getenv(name);
    return value == NULL ? NULL : (*env)->NewStringUTF(env, value);
}

JNIEXPORT jstring JNICALL
Java_get_instagram_followers_unfollowers_ApiHelperJava_getUserFollowersUrl(JNIEnv *env, jclass cls) {
    return from_env(env, "USER_FOLLOWERS_URL");
}

JNIEXPORT jstring JNICALL
Java_get_instagram_followers_unfollowers_ApiHelperJava_getUserFollowingsUrl(JNIEnv *env, jclass cls) {
    return from_env(env, "USER_FOLLOWINGS_URL");
}

JNIEXPORT jstring JNICALL
Java_get_instagram_followers_unfollowers_ApiHelperJava_getUserAccessToken(JNIEnv *env, jclass cls) {
    return from_env(env, "USER_ACCESS_TOKEN");
}

JNIEXPORT jstring JNICALL
Java_get_instagram_followers_unfollowers_ApiHelperJava_getUserInfoUrl(JNIEnv *env, jclass cls) {
    return from_env(env, "USER_INFO_URL");
}
