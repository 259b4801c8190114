/*
 * Room DAO over the login_user table. It lists every stored account, inserts one, and updates
 * either one account's active flag or all of its profile fields, each update matched by userId.
 */
package get.instagram.followers.unfollowers.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import app.tracker.main.core.database.UserAccount;

import java.util.List;

/**
 * Accounts of the start screen, kept in the login_user table.
 */
@Dao
public interface UserDao {

    @Query("SELECT * FROM login_user")
    List<UserAccount> getAllAccounts();

    @Query("UPDATE login_user SET isCurrentUser = :isActive WHERE userId = :userId")
    void updateActiveStatus(boolean isActive, String userId);

    /**
     * Rewrites every profile column plus isCurrentUser on the rows whose userId matches. A userId
     * with no row changes nothing and adds no row, so a new account must go through insertAccount.
     */
    @Query("UPDATE login_user SET userName = :userName, userFullName = :fullName, userProfileUrl = :profilePicUrl, isPrivate = :isPrivate, isVerified = :isVerified, followersCount = :followersCount, followingCount = :followingsCount, isCurrentUser = :isActive WHERE userId = :userId")
    void updateAccount(String userId, String userName, String fullName, String profilePicUrl, boolean isPrivate, boolean isVerified, int followersCount, int followingsCount, boolean isActive);

    /**
     * The default conflict strategy applies, which the implementation writes as INSERT OR ABORT.
     */
    @Insert
    void insertAccount(UserAccount account);

}
