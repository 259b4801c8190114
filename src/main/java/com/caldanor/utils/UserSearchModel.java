/*
 * Holds one user search result: the constructor sets the pk, username, full name and profile
 * picture URL, and the class has only getters, so the values are never changed after construction.
 */
package com.caldanor.utils;

public class UserSearchModel {

    private String pk;
    private String username;
    private String fullName;
    private String profilePicUrl;

    public UserSearchModel(String pk, String username, String fullName, String profilePicUrl) {
        this.pk = pk;
        this.username = username;
        this.fullName = fullName;
        this.profilePicUrl = profilePicUrl;
    }

    public String getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }
}
