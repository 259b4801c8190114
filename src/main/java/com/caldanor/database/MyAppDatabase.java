package com.caldanor.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

/**
 * The app's Room database (file "followers_unfollowers", opened by MyAppDatabaseClient). Its
 * implementation is MyAppDatabase_Impl, which Room finds by name.
 */
@Database(entities = {FollowersTable.class, FollowingsTable.class, FollowersBackupTable.class, RecentUnfollowersTable.class,
        WhiteListUserTable.class, HistoryTable.class, IgnoreUserListTable.class, TempFollowersTable.class, TempFollowingsTable.class},
        version = 3, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class MyAppDatabase extends RoomDatabase {

    public abstract MyDatabaseAccessObject databaseAccessObject();
}
