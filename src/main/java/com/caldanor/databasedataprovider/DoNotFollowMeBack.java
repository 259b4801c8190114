package com.caldanor.databasedataprovider;

/**
 * Query result: a followers_network row that is not among the followings (getDoNotFollowMeBack).
 */
public class DoNotFollowMeBack {

    public String userId;
    public String userName;
    public String userFullName;
    public String userProfileUrl;
    public String loginUserId;
}
