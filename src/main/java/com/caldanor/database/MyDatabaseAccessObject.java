/*
 * Declares the Room queries over the nine tables, with every operation scoped to a loginUserId so
 * several accounts share the same tables. Inserts add single rows and ignore conflicts. Deletes
 * remove rows by account alone or by account plus userId. Selects either return an account's rows
 * from one table or derive sets by comparing the userId columns of two tables, and check queries
 * answer with EXISTS.
 */
package com.caldanor.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.caldanor.databasedataprovider.DoNotFollowMeBack;
import com.caldanor.databasedataprovider.FollowBack;
import com.caldanor.databasedataprovider.HistoryData;
import com.caldanor.databasedataprovider.Mutual;
import com.caldanor.databasedataprovider.RecentUnfollowersData;
import com.caldanor.databasedataprovider.WhitelistUserData;

import java.util.List;

/**
 * Room supplies the implementation, MyDatabaseAccessObject_Impl, which
 * MyAppDatabase_Impl.databaseAccessObject creates once and shares.
 */
@Dao
public interface MyDatabaseAccessObject {

    /**
     *                       INSERT QUERIES
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public void insertAllTempFollowers(TempFollowersTable tempFollowersTable);

    /**
     * IGNORE skips a conflicting row silently instead of throwing. Since _id is the only unique
     * key, a conflict needs a repeated _id, so the same userId can be inserted again as a new row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public void insertAllTempFollowings(TempFollowingsTable tempFollowingsTable);


    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public void insertAllFollowers(FollowersTable followersTable);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public void insertAllFollowings(FollowingsTable followingsTable);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public void insertAllFollowersBackup(FollowersBackupTable followersBackupTable);


    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public void insertAllRecentUnfollowers(RecentUnfollowersTable recentUnfollowersTable);

    /**
     * Adding the same user twice stores two rows. The EXISTS check still answers true, and
     * removeUserFromWhitelistUserGroup deletes both rows.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public void insertUserToWhiteListGroup(WhiteListUserTable whiteListUserTable);


    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public void insertUserInHistoryTable(HistoryTable historyTable);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public void insertUserToIgnoreListGroup(IgnoreUserListTable ignoreUserListTable);

    /**
     *                       DELETE QUERIES
     */
    @Delete
    public void removeUser(IgnoreUserListTable ignoreUserListTable);


    /**
     * Removes every row that matches the pair, duplicates included; when nothing matches, nothing
     * happens.
     */
    @Query("DELETE FROM whitelist_user WHERE userId=:userId AND loginUserId=:loginUserId")
    public void removeUserFromWhitelistUserGroup(String loginUserId, String userId);

    @Query("DELETE FROM history WHERE userId=:userId AND loginUserId=:loginUserId")
    public void removeUserFromHistoryTable(String loginUserId, String userId);


    @Query("DELETE FROM recent_unfollowers WHERE userId=:userId AND loginUserId=:loginUserId")
    public void removeUserFromRecentUnfollowers(String loginUserId, String userId);

    @Query("DELETE FROM ignore_user WHERE userId=:userId AND loginUserId=:loginUserId")
    public void removeUserFromIgnoreListUserGroup(String loginUserId, String userId);


    @Query("DELETE FROM followings_network WHERE userId=:userId AND loginUserId=:loginUserId")
    public void deleteUserFromFollowingsTable(String loginUserId, String userId);

    @Query("DELETE FROM followers_network WHERE userId=:userId AND loginUserId=:loginUserId")
    public void deleteUserFromFollowersNetwork(String loginUserId, String userId);

    /**
     * Clears only this account's rows; rows stored under other loginUserId values stay.
     */
    @Query("DELETE FROM followers_network WHERE loginUserId=:loginUserId")
    public void deleteAllNetworkFollowers(String loginUserId);

    @Query("DELETE FROM followings_network WHERE loginUserId=:loginUserId")
    public void deleteAllNetworkFollowings(String loginUserId);

    /**
     * Empties the temp followers table for one account, leaving followers_network untouched.
     */
    @Query("DELETE FROM temp_followers_network WHERE loginUserId=:loginUserId")
    public void deleteAllTempNetworkFollowers(String loginUserId);

    @Query("DELETE FROM temp_followings_network WHERE loginUserId=:loginUserId")
    public void deleteAllTempNetworkFollowings(String loginUserId);

    @Query("DELETE FROM followers_backup WHERE loginUserId=:loginUserId")
    public void deleteAllFollowersBackup(String loginUserId);

    @Query("DELETE FROM recent_unfollowers WHERE loginUserId=:loginUserId")
    public void deleteAllRecentUnfollowers(String loginUserId);



    /**
     *                       SELECT QUERIES
     */
    @Query("SELECT * FROM temp_followers_network WHERE loginUserId =:loginUserId")
    public List<TempFollowersTable> getAllTempFollowersNetwork(String loginUserId);

    @Query("SELECT * FROM temp_followings_network WHERE loginUserId =:loginUserId")
    public List<TempFollowingsTable> getAllTempFollowingsNetwork(String loginUserId);



    /**
     * No GROUP BY here, so a userId stored twice comes back twice.
     */
    @Query("SELECT * FROM followers_network WHERE loginUserId =:loginUserId")
    public List<FollowersTable> getAllFollowersNetwork(String loginUserId);

    @Query("SELECT * FROM followings_network WHERE loginUserId =:loginUserId")
    public List<FollowingsTable> getAllFollowingsNetwork(String loginUserId);

    @Query("SELECT * FROM followers_backup WHERE loginUserId =:loginUserId")
    public List<FollowersBackupTable> getAllFollowersBackup(String loginUserId);

    @Query("SELECT * FROM history WHERE loginUserId =:loginUserId")
    public List<HistoryData> getHistoryData(String loginUserId);

    @Query("SELECT * FROM ignore_user WHERE loginUserId =:loginUserId")
    public List<WhitelistUserData> getIgnoreListUser(String loginUserId);

    @Query("SELECT * FROM whitelist_user WHERE loginUserId =:loginUserId")
    public List<WhitelistUserData> getWhitelistUser(String loginUserId);

    /**
     * Followings that are not followers, one row per userId. Example: followings a, b, c and
     * followers b give a and c.
     */
    @Query("SELECT * FROM followings_network WHERE loginUserId =:loginUserId AND userId NOT IN (SELECT userId FROM followers_network WHERE loginUserId =:loginUserId)  GROUP BY userId")
    public List<FollowBack> getFollowBack(String loginUserId);

    /**
     * The mirror of getFollowBack. Example: followers b, d and followings a, b, c give d. If any
     * followings row has a NULL userId, NOT IN is never true and the list comes back empty.
     */
    @Query("SELECT * FROM followers_network WHERE loginUserId =:loginUserId AND userId NOT IN (SELECT userId FROM followings_network WHERE loginUserId =:loginUserId) GROUP BY userId")
    public List<DoNotFollowMeBack> getDoNotFollowMeBack(String loginUserId);

    /**
     * Users present in both lists. With followings a, b, c and followers b, d the result is b, and
     * GROUP BY returns one row even when b is stored several times.
     */
    @Query("SELECT * FROM followings_network  WHERE loginUserId =:loginUserId  AND userId IN (SELECT userId FROM followers_network  WHERE loginUserId =:loginUserId GROUP BY userId) GROUP BY userId")
    public List<Mutual> getMutual(String loginUserId);

    /**
     * Recent unfollowers whose userId is absent from ignore_user. Example: recent x, y with
     * ignored y gives x.
     */
    @Query("SELECT * FROM recent_unfollowers WHERE loginUserId =:loginUserId  AND userId  NOT IN (SELECT userId FROM ignore_user  WHERE loginUserId =:loginUserId ) GROUP BY userId")
    public List<RecentUnfollowersData> getNewRecentUnfollowers(String loginUserId);

    /**
     * The complement of getNewRecentUnfollowers: the same recent unfollowers, kept only when their
     * userId is in ignore_user. Example: recent x, y with ignored y gives y.
     */
    @Query("SELECT * FROM recent_unfollowers WHERE loginUserId =:loginUserId  AND userId IN (SELECT userId FROM ignore_user WHERE loginUserId =:loginUserId GROUP BY userId) GROUP BY userId")
    public List<RecentUnfollowersData> getRecentUnfollowers(String loginUserId);

    /**
     * Also drops users found in followings_network. Example: recent x, y, z, ignored y, following
     * z gives x.
     */
    @Query("SELECT * FROM recent_unfollowers WHERE loginUserId =:loginUserId  AND userId NOT IN (SELECT userId FROM ignore_user  WHERE loginUserId =:loginUserId) AND userId NOT IN (SELECT userId FROM followings_network WHERE loginUserId =:loginUserId) GROUP BY userId")
    public List<RecentUnfollowersData> getRecentUnfollowersWithRemovedRefollowers(String loginUserId);


    /**
     *                       CHECK QUERIES
     */
    @Query("SELECT EXISTS (SELECT 1 FROM whitelist_user WHERE loginUserId =:loginUserId AND userId =:userId)")
    public boolean isUserInWhitelistGroup(String loginUserId, String userId);

    /**
     * EXISTS yields 0 or 1, so duplicate rows do not matter. Parameters bind by name in the SQL;
     * callers pass the arguments in the declared order (loginUserId, userId).
     */
    @Query("SELECT EXISTS (SELECT 1 FROM ignore_user WHERE loginUserId =:loginUserId AND userId =:userId)")
    public boolean isUserInIgnoreListGroup(String loginUserId, String userId);

    /**
     * The EXISTS result of 0 or 1 maps to false or true; an unknown loginUserId simply gives
     * false.
     */
    @Query("SELECT EXISTS (SELECT 1 FROM followings_network WHERE loginUserId =:loginUserId AND userId =:userId)")
    public boolean isUserInFollowingsList(String loginUserId, String userId);


}
