/*
 * Implements the app's data access on one RoomDatabase. The constructor prepares one insertion
 * adapter per table, a delete-by-id adapter for ignore_user and one shared DELETE statement per
 * delete method. Each method then binds its arguments, runs a transaction or a cursor, and
 * releases what it acquired in finally. Apart from the delete by _id, every query and delete
 * filters by loginUserId. The comparison queries are SQL set tests between tables on userId.
 */
package com.caldanor.database;

import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.caldanor.databasedataprovider.DoNotFollowMeBack;
import com.caldanor.databasedataprovider.FollowBack;
import com.caldanor.databasedataprovider.HistoryData;
import com.caldanor.databasedataprovider.Mutual;
import com.caldanor.databasedataprovider.RecentUnfollowersData;
import com.caldanor.databasedataprovider.WhitelistUserData;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of MyDatabaseAccessObject in the form Room 2.2.5 generates, written by hand.
 * Each :name in a query becomes a ? bound to the method parameter of that name, in the order the
 * names appear in the SQL. timeStamp goes through DateConverter (milliseconds).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MyDatabaseAccessObject_Impl implements MyDatabaseAccessObject {
  // Database that every statement below runs on; each write runs in its own transaction on it.
  private final RoomDatabase __db;

  // One insertion adapter per table. Each one compiles its INSERT once and binds an entity's seven
  // columns to it on every call.
  private final EntityInsertionAdapter<TempFollowersTable> __insertionAdapterOfTempFollowersTable;
  private final EntityInsertionAdapter<TempFollowingsTable> __insertionAdapterOfTempFollowingsTable;
  private final EntityInsertionAdapter<FollowersTable> __insertionAdapterOfFollowersTable;
  private final EntityInsertionAdapter<FollowingsTable> __insertionAdapterOfFollowingsTable;
  private final EntityInsertionAdapter<FollowersBackupTable> __insertionAdapterOfFollowersBackupTable;
  private final EntityInsertionAdapter<RecentUnfollowersTable> __insertionAdapterOfRecentUnfollowersTable;
  private final EntityInsertionAdapter<WhiteListUserTable> __insertionAdapterOfWhiteListUserTable;
  private final EntityInsertionAdapter<HistoryTable> __insertionAdapterOfHistoryTable;
  private final EntityInsertionAdapter<IgnoreUserListTable> __insertionAdapterOfIgnoreUserListTable;
  // Deletes an ignore_user row by primary key only, whatever the other fields of the object hold.
  private final EntityDeletionOrUpdateAdapter<IgnoreUserListTable> __deletionAdapterOfIgnoreUserListTable;
  // Shared DELETE statements, one per delete method. acquire hands out the compiled statement and
  // release returns it for reuse, so each method releases it in finally.
  private final SharedSQLiteStatement __preparedStmtOfRemoveUserFromWhitelistUserGroup;
  private final SharedSQLiteStatement __preparedStmtOfRemoveUserFromHistoryTable;
  private final SharedSQLiteStatement __preparedStmtOfRemoveUserFromRecentUnfollowers;
  private final SharedSQLiteStatement __preparedStmtOfRemoveUserFromIgnoreListUserGroup;
  private final SharedSQLiteStatement __preparedStmtOfDeleteUserFromFollowingsTable;
  private final SharedSQLiteStatement __preparedStmtOfDeleteUserFromFollowersNetwork;
  // The per-account clears: each removes every row of one table for a given loginUserId.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllNetworkFollowers;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllNetworkFollowings;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTempNetworkFollowers;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTempNetworkFollowings;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllFollowersBackup;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRecentUnfollowers;

  // Builds only the statement holders; no SQL runs until a method uses one of them.
  public MyDatabaseAccessObject_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTempFollowersTable = new EntityInsertionAdapter<TempFollowersTable>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new entity gets an id from SQLite while a
        // non-zero id is inserted as given. OR IGNORE makes a row whose _id already exists leave
        // the table unchanged without an exception. Inserting two objects with id 0 adds two rows;
        // inserting id 5 when row 5 exists adds nothing.
        return "INSERT OR IGNORE INTO `temp_followers_network` (`_id`,`userId`,`userName`,`userFullName`,`userProfileUrl`,`loginUserId`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TempFollowersTable value) {
        // Bind indexes follow the INSERT's column list: 1 _id, 2 userId, 3 userName, 4
        // userFullName, 5 userProfileUrl, 6 loginUserId, 7 timeStamp. Reordering either side
        // stores values in the wrong columns.
        stmt.bindLong(1, value.id);
        // The platform's bindString rejects null, so each nullable text field binds NULL
        // explicitly instead.
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.userName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userName);
        }
        if (value.userFullName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userFullName);
        }
        if (value.userProfileUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userProfileUrl);
        }
        if (value.loginUserId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.loginUserId);
        }
        final Long _tmp;
        // The Date goes through DateConverter: Date(1500) binds 1500 and a null Date binds SQL
        // NULL.
        _tmp = DateConverter.toTimeStamp(value.timeStamp);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
      }
    };
    // Same column order and id handling for temp_followings_network, which is read back per
    // account by getAllTempFollowingsNetwork.
    this.__insertionAdapterOfTempFollowingsTable = new EntityInsertionAdapter<TempFollowingsTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `temp_followings_network` (`_id`,`userId`,`userName`,`userFullName`,`userProfileUrl`,`loginUserId`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TempFollowingsTable value) {
        stmt.bindLong(1, value.id);
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.userName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userName);
        }
        if (value.userFullName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userFullName);
        }
        if (value.userProfileUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userProfileUrl);
        }
        if (value.loginUserId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.loginUserId);
        }
        final Long _tmp;
        _tmp = DateConverter.toTimeStamp(value.timeStamp);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
      }
    };
    // Fills followers_network, the table that getFollowBack, getDoNotFollowMeBack and getMutual
    // compare with followings_network by userId.
    this.__insertionAdapterOfFollowersTable = new EntityInsertionAdapter<FollowersTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `followers_network` (`_id`,`userId`,`userName`,`userFullName`,`userProfileUrl`,`loginUserId`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FollowersTable value) {
        stmt.bindLong(1, value.id);
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.userName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userName);
        }
        if (value.userFullName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userFullName);
        }
        if (value.userProfileUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userProfileUrl);
        }
        if (value.loginUserId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.loginUserId);
        }
        final Long _tmp;
        _tmp = DateConverter.toTimeStamp(value.timeStamp);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
      }
    };
    // Fills followings_network, which the comparison queries, isUserInFollowingsList and
    // getRecentUnfollowersWithRemovedRefollowers read.
    this.__insertionAdapterOfFollowingsTable = new EntityInsertionAdapter<FollowingsTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `followings_network` (`_id`,`userId`,`userName`,`userFullName`,`userProfileUrl`,`loginUserId`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FollowingsTable value) {
        stmt.bindLong(1, value.id);
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.userName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userName);
        }
        if (value.userFullName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userFullName);
        }
        if (value.userProfileUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userProfileUrl);
        }
        if (value.loginUserId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.loginUserId);
        }
        final Long _tmp;
        _tmp = DateConverter.toTimeStamp(value.timeStamp);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
      }
    };
    // followers_backup has the same seven columns; it is read by getAllFollowersBackup and cleared
    // per account by deleteAllFollowersBackup.
    this.__insertionAdapterOfFollowersBackupTable = new EntityInsertionAdapter<FollowersBackupTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `followers_backup` (`_id`,`userId`,`userName`,`userFullName`,`userProfileUrl`,`loginUserId`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FollowersBackupTable value) {
        stmt.bindLong(1, value.id);
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.userName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userName);
        }
        if (value.userFullName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userFullName);
        }
        if (value.userProfileUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userProfileUrl);
        }
        if (value.loginUserId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.loginUserId);
        }
        final Long _tmp;
        _tmp = DateConverter.toTimeStamp(value.timeStamp);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
      }
    };
    // recent_unfollowers rows feed the three recent-unfollower queries, which filter them against
    // ignore_user and followings_network.
    this.__insertionAdapterOfRecentUnfollowersTable = new EntityInsertionAdapter<RecentUnfollowersTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `recent_unfollowers` (`_id`,`userId`,`userName`,`userFullName`,`userProfileUrl`,`loginUserId`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentUnfollowersTable value) {
        stmt.bindLong(1, value.id);
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.userName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userName);
        }
        if (value.userFullName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userFullName);
        }
        if (value.userProfileUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userProfileUrl);
        }
        if (value.loginUserId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.loginUserId);
        }
        final Long _tmp;
        _tmp = DateConverter.toTimeStamp(value.timeStamp);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
      }
    };
    // whitelist_user rows are tested by isUserInWhitelistGroup, listed by getWhitelistUser and
    // removed by userId and loginUserId.
    this.__insertionAdapterOfWhiteListUserTable = new EntityInsertionAdapter<WhiteListUserTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `whitelist_user` (`_id`,`userId`,`userName`,`userFullName`,`userProfileUrl`,`loginUserId`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WhiteListUserTable value) {
        stmt.bindLong(1, value.id);
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.userName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userName);
        }
        if (value.userFullName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userFullName);
        }
        if (value.userProfileUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userProfileUrl);
        }
        if (value.loginUserId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.loginUserId);
        }
        final Long _tmp;
        _tmp = DateConverter.toTimeStamp(value.timeStamp);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
      }
    };
    // The history index is not unique, so OR IGNORE skips a row here only when its _id already
    // exists.
    this.__insertionAdapterOfHistoryTable = new EntityInsertionAdapter<HistoryTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `history` (`_id`,`userId`,`userName`,`userFullName`,`userProfileUrl`,`loginUserId`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HistoryTable value) {
        stmt.bindLong(1, value.id);
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.userName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userName);
        }
        if (value.userFullName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userFullName);
        }
        if (value.userProfileUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userProfileUrl);
        }
        if (value.loginUserId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.loginUserId);
        }
        final Long _tmp;
        _tmp = DateConverter.toTimeStamp(value.timeStamp);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
      }
    };
    // ignore_user rows inserted here decide which of getNewRecentUnfollowers and
    // getRecentUnfollowers shows a recent unfollower.
    this.__insertionAdapterOfIgnoreUserListTable = new EntityInsertionAdapter<IgnoreUserListTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `ignore_user` (`_id`,`userId`,`userName`,`userFullName`,`userProfileUrl`,`loginUserId`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IgnoreUserListTable value) {
        stmt.bindLong(1, value.id);
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
        if (value.userName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userName);
        }
        if (value.userFullName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.userFullName);
        }
        if (value.userProfileUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.userProfileUrl);
        }
        if (value.loginUserId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.loginUserId);
        }
        final Long _tmp;
        _tmp = DateConverter.toTimeStamp(value.timeStamp);
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
      }
    };
    // Binds only the id. Because no insert stores _id 0, an object that was never stored, or was
    // read without its id, matches no row.
    this.__deletionAdapterOfIgnoreUserListTable = new EntityDeletionOrUpdateAdapter<IgnoreUserListTable>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ignore_user` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IgnoreUserListTable value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfRemoveUserFromWhitelistUserGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is userId and 2 is loginUserId. removeUserFromWhitelistUserGroup binds
        // them in that order, although its parameters list loginUserId first, and the five other
        // two-key deletes below use the same order.
        final String _query = "DELETE FROM whitelist_user WHERE userId=? AND loginUserId=?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveUserFromHistoryTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM history WHERE userId=? AND loginUserId=?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveUserFromRecentUnfollowers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recent_unfollowers WHERE userId=? AND loginUserId=?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveUserFromIgnoreListUserGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ignore_user WHERE userId=? AND loginUserId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUserFromFollowingsTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM followings_network WHERE userId=? AND loginUserId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUserFromFollowersNetwork = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM followers_network WHERE userId=? AND loginUserId=?";
        return _query;
      }
    };
    // The six per-account clears below each remove every row of one table whose loginUserId
    // matches; rows of other accounts stay.
    this.__preparedStmtOfDeleteAllNetworkFollowers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM followers_network WHERE loginUserId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllNetworkFollowings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM followings_network WHERE loginUserId=?";
        return _query;
      }
    };
    // The temp tables are cleared the same way, one account at a time.
    this.__preparedStmtOfDeleteAllTempNetworkFollowers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM temp_followers_network WHERE loginUserId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTempNetworkFollowings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM temp_followings_network WHERE loginUserId=?";
        return _query;
      }
    };
    // Clears the followers backup of one account.
    this.__preparedStmtOfDeleteAllFollowersBackup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM followers_backup WHERE loginUserId=?";
        return _query;
      }
    };
    // Clears the recent unfollowers of one account; ignore_user is left as it is.
    this.__preparedStmtOfDeleteAllRecentUnfollowers = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM recent_unfollowers WHERE loginUserId=?";
        return _query;
      }
    };
  }

  // Inserts the single row it is given. Each call opens its own transaction, so N rows mean N
  // commits unless the caller wraps them in an outer transaction, into which these nest.
  @Override
  public void insertAllTempFollowers(final TempFollowersTable tempFollowersTable) {
    // Fails fast when called from inside a suspending Room transaction on a coroutine.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTempFollowersTable.insert(tempFollowersTable);
      // endTransaction without this call rolls back. An exception from insert skips this line, so
      // a failed insert leaves no row.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // One temp following per call, with the same transaction pattern as above.
  @Override
  public void insertAllTempFollowings(final TempFollowingsTable tempFollowingsTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTempFollowingsTable.insert(tempFollowingsTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // One follower per call. A non-zero _id that already exists makes the call a silent no-op
  // through OR IGNORE.
  @Override
  public void insertAllFollowers(final FollowersTable followersTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFollowersTable.insert(followersTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // One following per call; getFollowBack and getMutual see the row once this transaction commits.
  @Override
  public void insertAllFollowings(final FollowingsTable followingsTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFollowingsTable.insert(followingsTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // One backup follower per call, in its own transaction.
  @Override
  public void insertAllFollowersBackup(final FollowersBackupTable followersBackupTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFollowersBackupTable.insert(followersBackupTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // One recent unfollower per call; whether it is listed as new then depends on ignore_user.
  @Override
  public void insertAllRecentUnfollowers(final RecentUnfollowersTable recentUnfollowersTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentUnfollowersTable.insert(recentUnfollowersTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Adds the account to the whitelist. Repeated calls with id 0 store duplicate rows, and
  // isUserInWhitelistGroup still answers true.
  @Override
  public void insertUserToWhiteListGroup(final WhiteListUserTable whiteListUserTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWhiteListUserTable.insert(whiteListUserTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Records one unfollow in history; the time comes from the object's timeStamp, or is NULL if
  // that is null.
  @Override
  public void insertUserInHistoryTable(final HistoryTable historyTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfHistoryTable.insert(historyTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Adds the account to ignore_user. From then on getRecentUnfollowers lists it, and
  // getNewRecentUnfollowers and getRecentUnfollowersWithRemovedRefollowers leave it out.
  @Override
  public void insertUserToIgnoreListGroup(final IgnoreUserListTable ignoreUserListTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfIgnoreUserListTable.insert(ignoreUserListTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by _id through the deletion adapter, in its own transaction; loginUserId plays no part
  // here.
  @Override
  public void removeUser(final IgnoreUserListTable ignoreUserListTable) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfIgnoreUserListTable.handle(ignoreUserListTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The parameters come loginUserId first, but the SQL's placeholders are userId then loginUserId,
  // so index 1 gets userId.
  @Override
  public void removeUserFromWhitelistUserGroup(final String loginUserId, final String userId) {
    __db.assertNotSuspendingTransaction();
    // acquire gives the shared compiled statement, or a fresh one while the shared one is in use;
    // arguments are bound before the transaction opens.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveUserFromWhitelistUserGroup.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // A null loginUserId binds NULL, and loginUserId=NULL is never true in SQL, so such a call
    // deletes nothing.
    if (loginUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, loginUserId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally after endTransaction, so the statement goes back for reuse even when
      // the delete throws.
      __preparedStmtOfRemoveUserFromWhitelistUserGroup.release(_stmt);
    }
  }

  // Removes every history row of that account for loginUserId, duplicates included, in one
  // statement.
  @Override
  public void removeUserFromHistoryTable(final String loginUserId, final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveUserFromHistoryTable.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (loginUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, loginUserId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveUserFromHistoryTable.release(_stmt);
    }
  }

  // Removes the account from recent_unfollowers, and so from all three recent-unfollower lists,
  // for this loginUserId only.
  @Override
  public void removeUserFromRecentUnfollowers(final String loginUserId, final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveUserFromRecentUnfollowers.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (loginUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, loginUserId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveUserFromRecentUnfollowers.release(_stmt);
    }
  }

  // Unlike removeUser, this matches by userId and loginUserId, so no stored _id is needed. A
  // recent unfollower removed here moves from getRecentUnfollowers back to
  // getNewRecentUnfollowers.
  @Override
  public void removeUserFromIgnoreListUserGroup(final String loginUserId, final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveUserFromIgnoreListUserGroup.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (loginUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, loginUserId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveUserFromIgnoreListUserGroup.release(_stmt);
    }
  }

  // Removes a followed account for loginUserId. Afterwards isUserInFollowingsList answers false
  // for that pair, and getFollowBack and getMutual no longer list it.
  @Override
  public void deleteUserFromFollowingsTable(final String loginUserId, final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserFromFollowingsTable.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (loginUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, loginUserId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUserFromFollowingsTable.release(_stmt);
    }
  }

  // Removes one follower for loginUserId; getDoNotFollowMeBack and getMutual stop listing it, and
  // getFollowBack may start listing it.
  @Override
  public void deleteUserFromFollowersNetwork(final String loginUserId, final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUserFromFollowersNetwork.acquire();
    int _argIndex = 1;
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (loginUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, loginUserId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUserFromFollowersNetwork.release(_stmt);
    }
  }

  // Clears all followers of one account. Every comparison query for that account then treats it as
  // having no followers, until rows are inserted again.
  @Override
  public void deleteAllNetworkFollowers(final String loginUserId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllNetworkFollowers.acquire();
    int _argIndex = 1;
    if (loginUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, loginUserId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllNetworkFollowers.release(_stmt);
    }
  }

  // Clears all followings of one account; isUserInFollowingsList then answers false for each
  // userId of that account.
  @Override
  public void deleteAllNetworkFollowings(final String loginUserId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllNetworkFollowings.acquire();
    int _argIndex = 1;
    if (loginUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, loginUserId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllNetworkFollowings.release(_stmt);
    }
  }

  // Clears the temp followers of one account, leaving followers_network untouched.
  @Override
  public void deleteAllTempNetworkFollowers(final String loginUserId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTempNetworkFollowers.acquire();
    int _argIndex = 1;
    if (loginUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, loginUserId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTempNetworkFollowers.release(_stmt);
    }
  }

  // Clears the temp followings of one account, leaving followings_network untouched.
  @Override
  public void deleteAllTempNetworkFollowings(final String loginUserId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTempNetworkFollowings.acquire();
    int _argIndex = 1;
    if (loginUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, loginUserId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTempNetworkFollowings.release(_stmt);
    }
  }

  // Clears the followers backup of one account.
  @Override
  public void deleteAllFollowersBackup(final String loginUserId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllFollowersBackup.acquire();
    int _argIndex = 1;
    if (loginUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, loginUserId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllFollowersBackup.release(_stmt);
    }
  }

  // Clears recent_unfollowers of one account; its ignore_user rows remain for later comparisons.
  @Override
  public void deleteAllRecentUnfollowers(final String loginUserId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRecentUnfollowers.acquire();
    int _argIndex = 1;
    if (loginUserId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, loginUserId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRecentUnfollowers.release(_stmt);
    }
  }

  // Returns every temp follower row of loginUserId, duplicates included, in no guaranteed order.
  @Override
  public List<TempFollowersTable> getAllTempFollowersNetwork(final String loginUserId) {
    final String _sql = "SELECT * FROM temp_followers_network WHERE loginUserId =?";
    // A pooled query object. The count passed to acquire must equal the number of ? in the SQL,
    // here 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, without a copy or a cancellation signal. The cursor and the
    // pooled query are released in finally whether mapping succeeds or throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a column is missing from the result, for example after a rename on one side only.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUserFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "userFullName");
      final int _cursorIndexOfUserProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileUrl");
      final int _cursorIndexOfLoginUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUserId");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      // Sized to the row count; an account with no rows gives an empty list, never null.
      final List<TempFollowersTable> _result = new ArrayList<TempFollowersTable>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TempFollowersTable _item;
        _item = new TempFollowersTable();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.userProfileUrl = _cursor.getString(_cursorIndexOfUserProfileUrl);
        _item.loginUserId = _cursor.getString(_cursorIndexOfLoginUserId);
        final Long _tmp;
        // getLong on a NULL column would give 0, a Date at the epoch. The isNull check keeps a
        // missing time as a null Date: NULL gives null, and 1500 gives Date(1500).
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _item.timeStamp = DateConverter.toDate(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same mapping for temp_followings_network, filtered to loginUserId.
  @Override
  public List<TempFollowingsTable> getAllTempFollowingsNetwork(final String loginUserId) {
    final String _sql = "SELECT * FROM temp_followings_network WHERE loginUserId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUserFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "userFullName");
      final int _cursorIndexOfUserProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileUrl");
      final int _cursorIndexOfLoginUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUserId");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final List<TempFollowingsTable> _result = new ArrayList<TempFollowingsTable>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TempFollowingsTable _item;
        _item = new TempFollowingsTable();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.userProfileUrl = _cursor.getString(_cursorIndexOfUserProfileUrl);
        _item.loginUserId = _cursor.getString(_cursorIndexOfLoginUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _item.timeStamp = DateConverter.toDate(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every follower row of loginUserId with its id and time. Unlike the comparison queries, this
  // one has no GROUP BY, so duplicates are kept.
  @Override
  public List<FollowersTable> getAllFollowersNetwork(final String loginUserId) {
    final String _sql = "SELECT * FROM followers_network WHERE loginUserId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUserFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "userFullName");
      final int _cursorIndexOfUserProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileUrl");
      final int _cursorIndexOfLoginUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUserId");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final List<FollowersTable> _result = new ArrayList<FollowersTable>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FollowersTable _item;
        _item = new FollowersTable();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.userProfileUrl = _cursor.getString(_cursorIndexOfUserProfileUrl);
        _item.loginUserId = _cursor.getString(_cursorIndexOfLoginUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _item.timeStamp = DateConverter.toDate(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every following row of loginUserId, duplicates kept, mapped the same way as the followers.
  @Override
  public List<FollowingsTable> getAllFollowingsNetwork(final String loginUserId) {
    final String _sql = "SELECT * FROM followings_network WHERE loginUserId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUserFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "userFullName");
      final int _cursorIndexOfUserProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileUrl");
      final int _cursorIndexOfLoginUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUserId");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final List<FollowingsTable> _result = new ArrayList<FollowingsTable>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FollowingsTable _item;
        _item = new FollowingsTable();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.userProfileUrl = _cursor.getString(_cursorIndexOfUserProfileUrl);
        _item.loginUserId = _cursor.getString(_cursorIndexOfLoginUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _item.timeStamp = DateConverter.toDate(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Every backup follower row of loginUserId, mapped into FollowersBackupTable objects.
  @Override
  public List<FollowersBackupTable> getAllFollowersBackup(final String loginUserId) {
    final String _sql = "SELECT * FROM followers_backup WHERE loginUserId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUserFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "userFullName");
      final int _cursorIndexOfUserProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileUrl");
      final int _cursorIndexOfLoginUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUserId");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final List<FollowersBackupTable> _result = new ArrayList<FollowersBackupTable>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FollowersBackupTable _item;
        _item = new FollowersBackupTable();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.userProfileUrl = _cursor.getString(_cursorIndexOfUserProfileUrl);
        _item.loginUserId = _cursor.getString(_cursorIndexOfLoginUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _item.timeStamp = DateConverter.toDate(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads no _id column. HistoryData gets the five text fields and the time, with duplicates kept
  // and no ORDER BY, so in no guaranteed order.
  @Override
  public List<HistoryData> getHistoryData(final String loginUserId) {
    final String _sql = "SELECT * FROM history WHERE loginUserId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUserFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "userFullName");
      final int _cursorIndexOfUserProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileUrl");
      final int _cursorIndexOfLoginUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUserId");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final List<HistoryData> _result = new ArrayList<HistoryData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HistoryData _item;
        _item = new HistoryData();
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.userProfileUrl = _cursor.getString(_cursorIndexOfUserProfileUrl);
        _item.loginUserId = _cursor.getString(_cursorIndexOfLoginUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _item.timeStamp = DateConverter.toDate(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads ignore_user rows into WhitelistUserData objects, the row type getWhitelistUser also
  // returns. Only the five text columns are mapped; timeStamp is not read.
  @Override
  public List<WhitelistUserData> getIgnoreListUser(final String loginUserId) {
    final String _sql = "SELECT * FROM ignore_user WHERE loginUserId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUserFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "userFullName");
      final int _cursorIndexOfUserProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileUrl");
      final int _cursorIndexOfLoginUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUserId");
      final List<WhitelistUserData> _result = new ArrayList<WhitelistUserData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WhitelistUserData _item;
        _item = new WhitelistUserData();
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.userProfileUrl = _cursor.getString(_cursorIndexOfUserProfileUrl);
        _item.loginUserId = _cursor.getString(_cursorIndexOfLoginUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The whitelist of loginUserId without times; rows with the same userId are all returned.
  @Override
  public List<WhitelistUserData> getWhitelistUser(final String loginUserId) {
    final String _sql = "SELECT * FROM whitelist_user WHERE loginUserId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUserFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "userFullName");
      final int _cursorIndexOfUserProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileUrl");
      final int _cursorIndexOfLoginUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUserId");
      final List<WhitelistUserData> _result = new ArrayList<WhitelistUserData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WhitelistUserData _item;
        _item = new WhitelistUserData();
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.userProfileUrl = _cursor.getString(_cursorIndexOfUserProfileUrl);
        _item.loginUserId = _cursor.getString(_cursorIndexOfLoginUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Accounts loginUserId follows that are not among its followers. With followings {a, b, c} and
  // followers {b, d}, the result is a and c.
  @Override
  public List<FollowBack> getFollowBack(final String loginUserId) {
    // GROUP BY userId returns each account once; SQLite takes the other columns from one of that
    // userId's rows. If the subquery yields a NULL userId, NOT IN is never true and the list is
    // empty.
    final String _sql = "SELECT * FROM followings_network WHERE loginUserId =? AND userId NOT IN (SELECT userId FROM followers_network WHERE loginUserId =?)  GROUP BY userId";
    // Two placeholders, both bound to loginUserId: one for the outer table and one for the
    // subquery.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    _argIndex = 2;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUserFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "userFullName");
      final int _cursorIndexOfUserProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileUrl");
      final int _cursorIndexOfLoginUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUserId");
      final List<FollowBack> _result = new ArrayList<FollowBack>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FollowBack _item;
        _item = new FollowBack();
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.userProfileUrl = _cursor.getString(_cursorIndexOfUserProfileUrl);
        _item.loginUserId = _cursor.getString(_cursorIndexOfLoginUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The reverse of getFollowBack: followers that loginUserId does not follow. With followers {b,
  // d} and followings {a, b, c}, the result is d.
  @Override
  public List<DoNotFollowMeBack> getDoNotFollowMeBack(final String loginUserId) {
    final String _sql = "SELECT * FROM followers_network WHERE loginUserId =? AND userId NOT IN (SELECT userId FROM followings_network WHERE loginUserId =?) GROUP BY userId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    _argIndex = 2;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUserFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "userFullName");
      final int _cursorIndexOfUserProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileUrl");
      final int _cursorIndexOfLoginUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUserId");
      final List<DoNotFollowMeBack> _result = new ArrayList<DoNotFollowMeBack>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DoNotFollowMeBack _item;
        _item = new DoNotFollowMeBack();
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.userProfileUrl = _cursor.getString(_cursorIndexOfUserProfileUrl);
        _item.loginUserId = _cursor.getString(_cursorIndexOfLoginUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Accounts found in both tables: followings {a, b, c} and followers {b, c, d} give b and c. The
  // inner GROUP BY does not change which userIds match; the outer one returns each account once.
  @Override
  public List<Mutual> getMutual(final String loginUserId) {
    final String _sql = "SELECT * FROM followings_network  WHERE loginUserId =?  AND userId IN (SELECT userId FROM followers_network  WHERE loginUserId =? GROUP BY userId) GROUP BY userId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    _argIndex = 2;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUserFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "userFullName");
      final int _cursorIndexOfUserProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileUrl");
      final int _cursorIndexOfLoginUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUserId");
      final List<Mutual> _result = new ArrayList<Mutual>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Mutual _item;
        _item = new Mutual();
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.userProfileUrl = _cursor.getString(_cursorIndexOfUserProfileUrl);
        _item.loginUserId = _cursor.getString(_cursorIndexOfLoginUserId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Recent unfollowers of loginUserId whose userId is not in ignore_user. With recent {x, y} and
  // ignored {y}, the result is x. The time is mapped through DateConverter as in the other lists.
  @Override
  public List<RecentUnfollowersData> getNewRecentUnfollowers(final String loginUserId) {
    final String _sql = "SELECT * FROM recent_unfollowers WHERE loginUserId =?  AND userId  NOT IN (SELECT userId FROM ignore_user  WHERE loginUserId =? ) GROUP BY userId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    _argIndex = 2;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUserFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "userFullName");
      final int _cursorIndexOfUserProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileUrl");
      final int _cursorIndexOfLoginUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUserId");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final List<RecentUnfollowersData> _result = new ArrayList<RecentUnfollowersData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentUnfollowersData _item;
        _item = new RecentUnfollowersData();
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.userProfileUrl = _cursor.getString(_cursorIndexOfUserProfileUrl);
        _item.loginUserId = _cursor.getString(_cursorIndexOfLoginUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _item.timeStamp = DateConverter.toDate(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The other side of getNewRecentUnfollowers: only the recent unfollowers whose userId is in
  // ignore_user. With recent {x, y} and ignored {y}, the result is y.
  @Override
  public List<RecentUnfollowersData> getRecentUnfollowers(final String loginUserId) {
    final String _sql = "SELECT * FROM recent_unfollowers WHERE loginUserId =?  AND userId IN (SELECT userId FROM ignore_user WHERE loginUserId =? GROUP BY userId) GROUP BY userId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    _argIndex = 2;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUserFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "userFullName");
      final int _cursorIndexOfUserProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileUrl");
      final int _cursorIndexOfLoginUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUserId");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final List<RecentUnfollowersData> _result = new ArrayList<RecentUnfollowersData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentUnfollowersData _item;
        _item = new RecentUnfollowersData();
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.userProfileUrl = _cursor.getString(_cursorIndexOfUserProfileUrl);
        _item.loginUserId = _cursor.getString(_cursorIndexOfLoginUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _item.timeStamp = DateConverter.toDate(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Like getNewRecentUnfollowers, but it also drops userIds that loginUserId still follows in
  // followings_network. With recent {x, y, z}, ignored {y} and followings {z}, the result is x.
  @Override
  public List<RecentUnfollowersData> getRecentUnfollowersWithRemovedRefollowers(final String loginUserId) {
    final String _sql = "SELECT * FROM recent_unfollowers WHERE loginUserId =?  AND userId NOT IN (SELECT userId FROM ignore_user  WHERE loginUserId =?) AND userId NOT IN (SELECT userId FROM followings_network WHERE loginUserId =?) GROUP BY userId";
    // Three placeholders, all bound to loginUserId, in the order outer table, ignore_user,
    // followings_network.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    _argIndex = 2;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    _argIndex = 3;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfUserFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "userFullName");
      final int _cursorIndexOfUserProfileUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileUrl");
      final int _cursorIndexOfLoginUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "loginUserId");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final List<RecentUnfollowersData> _result = new ArrayList<RecentUnfollowersData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentUnfollowersData _item;
        _item = new RecentUnfollowersData();
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.userFullName = _cursor.getString(_cursorIndexOfUserFullName);
        _item.userProfileUrl = _cursor.getString(_cursorIndexOfUserProfileUrl);
        _item.loginUserId = _cursor.getString(_cursorIndexOfLoginUserId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimeStamp);
        }
        _item.timeStamp = DateConverter.toDate(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Placeholder order here is loginUserId then userId, the reverse of the two-key deletes.
  @Override
  public boolean isUserInWhitelistGroup(final String loginUserId, final String userId) {
    final String _sql = "SELECT EXISTS (SELECT 1 FROM whitelist_user WHERE loginUserId =? AND userId =?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // SELECT EXISTS yields one row holding 0 or 1, so the answer is that int compared with 0; a
      // cursor with no row gives false.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same test against ignore_user. Duplicate rows still give true, and a null argument gives false
  // because comparing with NULL never matches.
  @Override
  public boolean isUserInIgnoreListGroup(final String loginUserId, final String userId) {
    final String _sql = "SELECT EXISTS (SELECT 1 FROM ignore_user WHERE loginUserId =? AND userId =?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // True when followings_network holds any row of this userId for loginUserId;
  // deleteUserFromFollowingsTable or deleteAllNetworkFollowings makes it false for that pair.
  @Override
  public boolean isUserInFollowingsList(final String loginUserId, final String userId) {
    final String _sql = "SELECT EXISTS (SELECT 1 FROM followings_network WHERE loginUserId =? AND userId =?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (loginUserId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, loginUserId);
    }
    _argIndex = 2;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
