package com.caldanor.databasedataprovider;

/**
 * Query result: a whitelist_user row (getWhitelistUser); getIgnoreListUser reads ignore_user rows into it too.
 */
public class WhitelistUserData {

    public String userId;
    public String userName;
    public String userFullName;
    public String userProfileUrl;
    public String loginUserId;
}
