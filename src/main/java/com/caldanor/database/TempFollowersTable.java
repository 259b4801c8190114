package com.caldanor.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Row of temp_followers_network: a follower of loginUserId held while a sync runs.
 */
@Entity(tableName = "temp_followers_network")
public class TempFollowersTable {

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

    public TempFollowersTable() {
    }
}
