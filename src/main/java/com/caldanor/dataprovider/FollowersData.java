/*
 * Gson fills the private fields by reflection, matching the JSON keys id, userName, fullName and
 * profilePicUrl; a key missing from the JSON leaves its getter returning null.
 */
package com.caldanor.dataprovider;

/** One user of a stored followers list (Gson JSON). */
public class FollowersData {

    private String id;
    private String userName;
    private String fullName;
    private String profilePicUrl;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }
}
