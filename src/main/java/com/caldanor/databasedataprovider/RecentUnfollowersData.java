package com.caldanor.databasedataprovider;

import java.util.Date;

/**
 * Query result: a recent_unfollowers row (getNewRecentUnfollowers, getRecentUnfollowers, getRecentUnfollowersWithRemovedRefollowers).
 */
public class RecentUnfollowersData {

    public String userId;
    public String userName;
    public String userFullName;
    public String userProfileUrl;
    public String loginUserId;
    public Date timeStamp;
}
