package com.caldanor.databasedataprovider;

/**
 * Query result: a followings_network row that is also among the followers (getMutual).
 */
public class Mutual {

    public String userId;
    public String userName;
    public String userFullName;
    public String userProfileUrl;
    public String loginUserId;
}
