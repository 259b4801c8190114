package app.tracker.main.core.database;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * One account looked up on the start screen; a row of the login_user table. isActive marks the
 * account the app opens with.
 */
@Entity(tableName = "login_user")
public class UserAccount {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int id;

    @ColumnInfo(name = "userId")
    public String userId;

    @ColumnInfo(name = "userName")
    public String userName;

    @ColumnInfo(name = "userFullName")
    public String fullName;

    @ColumnInfo(name = "userProfileUrl")
    public String profilePicUrl;

    @ColumnInfo(name = "isPrivate")
    public boolean isPrivate;

    @ColumnInfo(name = "isVerified")
    public boolean isVerified;

    @ColumnInfo(name = "followersCount")
    public int followersCount;

    @ColumnInfo(name = "followingCount")
    public int followingsCount;

    @ColumnInfo(name = "isCurrentUser")
    public boolean isActive;

    @ColumnInfo(name = "timeStamp")
    public Date timeStamp;

}
