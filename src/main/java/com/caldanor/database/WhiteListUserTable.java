/*
 * Room maps each field to a column of the same name, with id stored as _id. The setters fill a new
 * row before insert, and rows of several accounts share the table, told apart by loginUserId.
 */
package com.caldanor.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Row of whitelist_user: an account loginUserId put on the whitelist (kept out of unfollowing).
 */
@Entity(tableName = "whitelist_user")
public class WhiteListUserTable {

    /**
     * Left at 0, the id is chosen by Room on insert through autoGenerate, so callers never set it.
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

    public WhiteListUserTable() {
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
