/*
 * Provides one shared Room database named "followers_unfollowers", built on the first getInstance
 * call and reused after that. The builder registers two schema migrations, so an existing database
 * at version 1 or 2 is upgraded in place by adding tables: the first adds ignore_user, and the
 * second adds two temp network tables with the same columns. Main-thread queries are allowed, so
 * callers may query from the UI thread.
 */
package com.caldanor.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class MyAppDatabaseClient {

    /**
     * Holds the single client; getInstance sets it once and nothing clears it.
     */
    private static MyAppDatabaseClient mInstance;

    //our app database object
    private MyAppDatabase appDatabase;

    /**
     * Private so instances come only from getInstance.
     */
    private MyAppDatabaseClient(Context context) {
        //creating the app database with Room database builder
        appDatabase = Room.databaseBuilder(context, MyAppDatabase.class, "followers_unfollowers")
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                .build();
    }

    /**
     * Runs when Room opens a version 1 database; IF NOT EXISTS keeps it from failing if the table
     * already exists.
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `ignore_user` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                             " `userId` TEXT, " +
                             "`userName` TEXT, " +
                             "`userFullName` TEXT, " +
                             "`userProfileUrl` TEXT, " +
                             "`loginUserId` TEXT, " +
                             "`timeStamp` INTEGER)");
        }
    };

    /**
     * A version 1 database runs MIGRATION_1_2 and then this, since Room chains registered
     * migrations.
     */
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Create temp_followers_network table
            database.execSQL("CREATE TABLE IF NOT EXISTS `temp_followers_network` (" +
                    "`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`userId` TEXT, " +
                    "`userName` TEXT, " +
                    "`userFullName` TEXT, " +
                    "`userProfileUrl` TEXT, " +
                    "`loginUserId` TEXT, " +
                    "`timeStamp` INTEGER)");

            // Create temp_followings_network table
            database.execSQL("CREATE TABLE IF NOT EXISTS `temp_followings_network` (" +
                    "`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "`userId` TEXT, " +
                    "`userName` TEXT, " +
                    "`userFullName` TEXT, " +
                    "`userProfileUrl` TEXT, " +
                    "`loginUserId` TEXT, " +
                    "`timeStamp` INTEGER)");
        }
    };

    /**
     * synchronized makes the null check and creation one step, so concurrent first calls build
     * only one database.
     */
    public static synchronized MyAppDatabaseClient getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new MyAppDatabaseClient(context);
        }
        return mInstance;
    }

    public MyAppDatabase getAppDatabase()
    {
        return appDatabase;
    }
}
