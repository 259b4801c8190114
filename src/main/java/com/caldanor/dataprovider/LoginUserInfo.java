/*
 * Gson writes and reads this class by field name, so the JSON keys are userId, userName,
 * userFullName, userProfileUrl, csrfToken and uuid. Renaming a field stops JSON that is already
 * stored from filling it.
 */
package com.caldanor.dataprovider;

/** The logged-in account as the login stores it (Gson JSON in LOGIN_USER_INFO under the user id). */
public class LoginUserInfo {

    private String userId;
    private String userName;
    private String userFullName;
    private String userProfileUrl;
    private String csrfToken;
    private String uuid;

    /**
     * Any getter returns null when its key was absent from the parsed JSON; DrawerActivityMain
     * checks only the profile URL for null.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public void setUserProfileUrl(String userProfileUrl) {
        this.userProfileUrl = userProfileUrl;
    }

    public String getCsrfToken() {
        return csrfToken;
    }

    public void setCsrfToken(String csrfToken) {
        this.csrfToken = csrfToken;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
