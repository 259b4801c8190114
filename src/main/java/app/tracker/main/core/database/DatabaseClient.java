package app.tracker.main.core.database;

import android.content.Context;

import androidx.room.Room;

import get.instagram.followers.unfollowers.database.AppDatabase;

/**
 * Holds the one AppDatabase of the accounts. The start screen reads and writes it on the main
 * thread, so main-thread queries are allowed.
 */
public class DatabaseClient {

    private static DatabaseClient mInstance;

    public AppDatabase appDatabase;

    private DatabaseClient(Context context) {
        appDatabase = Room.databaseBuilder(context, AppDatabase.class, "user_accounts").allowMainThreadQueries().build();
    }

    public static synchronized DatabaseClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DatabaseClient(context);
        }
        return mInstance;
    }

}
