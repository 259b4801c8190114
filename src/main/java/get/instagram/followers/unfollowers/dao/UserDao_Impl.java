/*
 * Implements UserDao on a RoomDatabase with one insertion adapter and two shared update
 * statements, built once in the constructor and reused by every call. Each write first asserts
 * that it is not inside a suspending transaction and binds its values by 1-based position. It then
 * runs between beginTransaction and endTransaction, so an exception rolls the write back. Reads
 * run the SELECT through DBUtil, resolve each column index by name once, and map every cursor row
 * into a new UserAccount. Booleans travel as 1 or 0.
 */
package get.instagram.followers.unfollowers.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.tracker.main.core.database.UserAccount;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * UserDao over login_user, written by hand in the shape Room 2.2.5 generates. timeStamp is kept as
 * epoch milliseconds.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  // Builds and binds the INSERT for one UserAccount and shares its compiled statement across
  // inserts.
  private final EntityInsertionAdapter<UserAccount> __insertionAdapterOfUserAccount;

  // The shared statements hand out a cached compiled statement; each method below pairs acquire
  // with release so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfUpdateActiveStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAccount;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserAccount = new EntityInsertionAdapter<UserAccount>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) passes NULL for _id when the account's id is still 0, leaving the key for
        // the database to assign. Any other id is written as given, and OR ABORT fails the
        // statement if it clashes with an existing row.
        return "INSERT OR ABORT INTO `login_user` (`_id`,`userId`,`userName`,`userFullName`,`userProfileUrl`,`isPrivate`,`isVerified`,`followersCount`,`followingCount`,`isCurrentUser`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserAccount value) {
        // Positions 1 to 11 follow the column order of the INSERT above; reordering one side
        // without the other writes values into the wrong columns.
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
        if (value.fullName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.fullName);
        }
        if (value.profilePicUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.profilePicUrl);
        }
        // SQLite has no boolean type, so flags are stored as 1 or 0, and getAllAccounts reads any
        // non-zero value as true.
        final int _tmp;
        _tmp = value.isPrivate ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isVerified ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        stmt.bindLong(8, value.followersCount);
        stmt.bindLong(9, value.followingsCount);
        final int _tmp_2;
        _tmp_2 = value.isActive ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        // A null timeStamp is stored as NULL rather than 0, so a later read gives back null and
        // not a Date at epoch zero.
        if (value.timeStamp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.timeStamp.getTime());
        }
      }
    };
    this.__preparedStmtOfUpdateActiveStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE login_user SET isCurrentUser = ? WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateAccount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // userId is the first Java parameter of updateAccount but the ninth placeholder here,
        // after the eight SET values.
        final String _query = "UPDATE login_user SET userName = ?, userFullName = ?, userProfileUrl = ?, isPrivate = ?, isVerified = ?, followersCount = ?, followingCount = ?, isCurrentUser = ? WHERE userId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAccount(final UserAccount account) {
    // Fails fast if the calling thread is inside a suspending transaction, which this blocking
    // call may not join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful is reached only when insert returns. If insert throws,
      // endTransaction in the finally rolls the insert back and the exception propagates.
      __insertionAdapterOfUserAccount.insert(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateActiveStatus(final boolean isActive, final String userId) {
    __db.assertNotSuspendingTransaction();
    // The acquired statement must be handed back by release in the finally below, or later calls
    // cannot reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateActiveStatus.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = isActive ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // A null userId binds NULL, and because WHERE userId = NULL is never true in SQL, the update
    // then changes no row.
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so callers cannot tell whether any account
      // matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and also runs when the update throws, so the shared
      // statement is handed back on every path.
      __preparedStmtOfUpdateActiveStatus.release(_stmt);
    }
  }

  @Override
  public void updateAccount(final String userId, final String userName, final String fullName,
      final String profilePicUrl, final boolean isPrivate, final boolean isVerified,
      final int followersCount, final int followingsCount, final boolean isActive) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAccount.acquire();
    int _argIndex = 1;
    if (userName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userName);
    }
    _argIndex = 2;
    if (fullName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, fullName);
    }
    _argIndex = 3;
    if (profilePicUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, profilePicUrl);
    }
    _argIndex = 4;
    final int _tmp;
    _tmp = isPrivate ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 5;
    final int _tmp_1;
    _tmp_1 = isVerified ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_1);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, followersCount);
    _argIndex = 7;
    _stmt.bindLong(_argIndex, followingsCount);
    _argIndex = 8;
    final int _tmp_2;
    _tmp_2 = isActive ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_2);
    _argIndex = 9;
    // Example: updateAccount("100", ...) binds "100" here at position 9, the WHERE placeholder,
    // after positions 1 to 8 take the name, full name, URL, both flags, both counts and the active
    // flag.
    if (userId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAccount.release(_stmt);
    }
  }

  @Override
  public List<UserAccount> getAllAccounts() {
    final String _sql = "SELECT * FROM login_user";
    // The query has no arguments, hence 0; the acquired query object goes back through release in
    // the finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the live cursor rather than a copied one, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws if any
      // of the eleven columns is missing, so the whole read fails rather than returning partly
      // filled accounts.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      // Column and field names differ here and below: userFullName maps to fullName,
      // userProfileUrl to profilePicUrl, followingCount to followingsCount, and isCurrentUser to
      // isActive.
      final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "userFullName");
      final int _cursorIndexOfProfilePicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "userProfileUrl");
      final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "isPrivate");
      final int _cursorIndexOfIsVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "isVerified");
      final int _cursorIndexOfFollowersCount = CursorUtil.getColumnIndexOrThrow(_cursor, "followersCount");
      final int _cursorIndexOfFollowingsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "followingCount");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isCurrentUser");
      final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      // Sized from the row count up front; an empty table gives an empty list, never null.
      final List<UserAccount> _result = new ArrayList<UserAccount>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserAccount _item;
        _item = new UserAccount();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getString(_cursorIndexOfUserId);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        _item.fullName = _cursor.getString(_cursorIndexOfFullName);
        _item.profilePicUrl = _cursor.getString(_cursorIndexOfProfilePicUrl);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPrivate);
        _item.isPrivate = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVerified);
        _item.isVerified = _tmp_1 != 0;
        _item.followersCount = _cursor.getInt(_cursorIndexOfFollowersCount);
        _item.followingsCount = _cursor.getInt(_cursorIndexOfFollowingsCount);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsActive);
        _item.isActive = _tmp_2 != 0;
        // timeStamp is the only column tested for NULL before it is read, so an account stored
        // without a time comes back with a null Date. A stored 1000 becomes new Date(1000).
        if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
          _item.timeStamp = null;
        } else {
          _item.timeStamp = new Date(_cursor.getLong(_cursorIndexOfTimeStamp));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both run whether the mapping succeeds or throws: the cursor is closed and the query object
      // is released.
      _cursor.close();
      _statement.release();
    }
  }
}
