/*
 * Room entity for history, with one row per account that loginUserId unfollowed and the time
 * stored as milliseconds. The composite index covers userId, userName, userFullName,
 * userProfileUrl and loginUserId, in that order. It is not unique, so the same account can be
 * recorded several times, and the DAO returns every such row.
 */
package com.caldanor.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Row of history: an account loginUserId unfollowed through the app, with the time of the unfollow.
 */
@Entity(tableName = "history", indices = {@Index(value = {"userId", "userName", "userFullName", "userProfileUrl", "loginUserId"})})
public class HistoryTable {

    // 0 until the row is stored; the DAO insert maps 0 to NULL so SQLite picks the id, and no DAO
    // insert stores 0 itself.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    int id;

    // userId leads the index; the DAO's history delete matches userId together with loginUserId
    // and removes all matching rows at once.
    String userId;
    String userName;
    String userFullName;
    String userProfileUrl;
    String loginUserId;
    // Stored as milliseconds (DateConverter).
    Date timeStamp;

    public HistoryTable() {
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
