/*
 * Room maps each field of this entity to a column of the same name, apart from id, which is stored
 * as _id. Callers fill a new row through the setters and then insert it. The columns stay
 * package-visible so Room can read them.
 */
package com.caldanor.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Row of recent_unfollowers: an account that stopped following loginUserId, with the time it was found.
 */
@Entity(tableName = "recent_unfollowers")
public class RecentUnfollowersTable {

    /**
     * With autoGenerate, an id left at 0 makes Room pick the next key on insert, so there is no
     * setter for it.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    int id;

    String userId;
    String userName;
    String userFullName;
    String userProfileUrl;
    String loginUserId;
    // Stored as milliseconds (DateConverter).
    Date timeStamp;

    public RecentUnfollowersTable() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public void setUserProfileUrl(String userProfileUrl) {
        this.userProfileUrl = userProfileUrl;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }
}
