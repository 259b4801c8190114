package com.caldanor.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * Row of temp_followings_network: a following of loginUserId held while a sync runs.
 */
@Entity(tableName = "temp_followings_network")
public class TempFollowingsTable {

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

    public TempFollowingsTable() {
    }
}
