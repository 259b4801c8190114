/*
 * Room entity for followers_network, with one row per follower of the account loginUserId: the
 * follower's id, name, full name, picture URL and a time. The fields are package-private, so the
 * DAO implementation in the same package reads and writes them directly; the getters and setters
 * give access from other packages. Nothing here makes userId unique, so the same follower can be
 * stored more than once. The DAO's comparison queries group by userId to list each account once.
 */
package com.caldanor.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Row of followers_network: one follower of the logged-in account loginUserId, from the last sync.
 */
@Entity(tableName = "followers_network")
public class FollowersTable {

    /**
     * 0 in a new object means that no id has been assigned yet. The DAO insert turns 0 into NULL,
     * so SQLite assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    int id;

    /**
     * The follower's own id. The DAO compares this column with followings_network.userId to
     * compute mutual and one-way follows.
     */
    String userId;
    String userName;
    String userFullName;
    String userProfileUrl;
    /**
     * The account this row belongs to. Each DAO select and delete on this table filters by it, so
     * several logged-in accounts can share the table.
     */
    String loginUserId;
    // Stored as milliseconds (DateConverter).
    Date timeStamp;

    public FollowersTable() {
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserFullName() {
        return userFullName;
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public Date getTimeStamp() {
        return timeStamp;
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
}
