package com.caldanor.databasedataprovider;

import java.util.Date;

/**
 * Query result: a history row (getHistoryData): a user unfollowed through the app, and when.
 */
public class HistoryData {

    public String userId;
    public String userName;
    public String userFullName;
    public String userProfileUrl;
    public String loginUserId;
    public Date timeStamp;
}
