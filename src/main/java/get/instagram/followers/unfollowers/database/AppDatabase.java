/*
 * Abstract Room database whose single abstract method supplies the UserDao for data access.
 */
package get.instagram.followers.unfollowers.database;

import androidx.room.RoomDatabase;

import get.instagram.followers.unfollowers.dao.UserDao;

public abstract class AppDatabase extends RoomDatabase {

    public abstract UserDao accountDao();

}
