/*
 * Defines the app's SQLite schema of nine tables, all with the same seven columns, and wires it
 * into Room. createOpenHelper wraps a RoomOpenHelper.Delegate in the open callback. On a fresh
 * file the delegate's createAllTables runs, then onCreate. On every open, onOpen stores the
 * connection in the inherited mDatabase and starts the invalidation tracker. After migrations,
 * validateMigration compares each live table with its expected definition. The inherited
 * mCallbacks list is notified on create and on open, clearAllTables empties every table in one
 * transaction, and databaseAccessObject hands out one shared DAO built on this database.
 */
package com.caldanor.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MyAppDatabase_Impl extends MyAppDatabase {
  // Cached DAO instance. It is volatile so the unlocked first read in databaseAccessObject sees a
  // fully built object when another thread created it.
  private volatile MyDatabaseAccessObject _myDatabaseAccessObject;

  // Builds the delegate, wraps it in a RoomOpenHelper callback and asks the configured factory for
  // a helper. Nothing is opened here; the delegate hooks below run later, when the helper first
  // opens the database.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 3 is the schema version given to the delegate. If the stored version differs, migrations run
    // and then validateMigration. The two hash strings after the delegate are compared with the
    // value kept in room_master_table, and the first must equal the one inserted in
    // createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every table here has the same layout: an AUTOINCREMENT _id, so ids of deleted rows are
        // never handed out again, plus six nullable columns. Only _id is unique, so one
        // loginUserId can hold several rows with the same userId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `followers_network` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `userName` TEXT, `userFullName` TEXT, `userProfileUrl` TEXT, `loginUserId` TEXT, `timeStamp` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `followings_network` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `userName` TEXT, `userFullName` TEXT, `userProfileUrl` TEXT, `loginUserId` TEXT, `timeStamp` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `followers_backup` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `userName` TEXT, `userFullName` TEXT, `userProfileUrl` TEXT, `loginUserId` TEXT, `timeStamp` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `recent_unfollowers` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `userName` TEXT, `userFullName` TEXT, `userProfileUrl` TEXT, `loginUserId` TEXT, `timeStamp` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `whitelist_user` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `userName` TEXT, `userFullName` TEXT, `userProfileUrl` TEXT, `loginUserId` TEXT, `timeStamp` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `userName` TEXT, `userFullName` TEXT, `userProfileUrl` TEXT, `loginUserId` TEXT, `timeStamp` INTEGER)");
        // history is the only table with a secondary index. It is not unique, so it allows
        // duplicates, and its name and column order must match the Index expected in
        // validateMigration.
        _db.execSQL("CREATE  INDEX `index_history_userId_userName_userFullName_userProfileUrl_loginUserId` ON `history` (`userId`, `userName`, `userFullName`, `userProfileUrl`, `loginUserId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ignore_user` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `userName` TEXT, `userFullName` TEXT, `userProfileUrl` TEXT, `loginUserId` TEXT, `timeStamp` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `temp_followers_network` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `userName` TEXT, `userFullName` TEXT, `userProfileUrl` TEXT, `loginUserId` TEXT, `timeStamp` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `temp_followings_network` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT, `userName` TEXT, `userFullName` TEXT, `userProfileUrl` TEXT, `loginUserId` TEXT, `timeStamp` INTEGER)");
        // room_master_table stores the schema identity hash that RoomOpenHelper reads back on
        // later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id together with INSERT OR REPLACE keeps exactly one row, which each run
        // overwrites instead of adding to.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3d1f6e52d563cf1a302c808b4ed56e84\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the nine data tables but leaves room_master_table, so that row is not lost;
        // createAllTables rewrites it when the schema is built again.
        _db.execSQL("DROP TABLE IF EXISTS `followers_network`");
        _db.execSQL("DROP TABLE IF EXISTS `followings_network`");
        _db.execSQL("DROP TABLE IF EXISTS `followers_backup`");
        _db.execSQL("DROP TABLE IF EXISTS `recent_unfollowers`");
        _db.execSQL("DROP TABLE IF EXISTS `whitelist_user`");
        _db.execSQL("DROP TABLE IF EXISTS `history`");
        _db.execSQL("DROP TABLE IF EXISTS `ignore_user`");
        _db.execSQL("DROP TABLE IF EXISTS `temp_followers_network`");
        _db.execSQL("DROP TABLE IF EXISTS `temp_followings_network`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered. Otherwise each one is told in list
        // order once the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored first, so the tracker setup and the callbacks below already
        // reach it through this database object.
        mDatabase = _db;
        // Sets up change tracking for the nine tables listed in createInvalidationTracker, so
        // observers hear about writes made on this connection.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before migrations touch the schema. No table here is FTS,
        // because the shadow-table map in createInvalidationTracker is empty.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing has to run after migrations. Checking the result is left to validateMigration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs after migrations. For each of the nine tables it builds the expected TableInfo, reads
      // the live one and throws IllegalStateException with both descriptions on the first
      // mismatch, which stops the database from opening. These definitions must change together
      // with createAllTables.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsFollowersNetwork = new HashMap<String, TableInfo.Column>(7);
        // Column arguments are name, type, notNull and primary-key position. _id is NOT NULL and
        // position 1 of the key; the other columns are nullable, with 0 meaning they are not part
        // of the key. Capacity 7 matches the seven columns.
        _columnsFollowersNetwork.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsFollowersNetwork.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsFollowersNetwork.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsFollowersNetwork.put("userFullName", new TableInfo.Column("userFullName", "TEXT", false, 0));
        _columnsFollowersNetwork.put("userProfileUrl", new TableInfo.Column("userProfileUrl", "TEXT", false, 0));
        _columnsFollowersNetwork.put("loginUserId", new TableInfo.Column("loginUserId", "TEXT", false, 0));
        _columnsFollowersNetwork.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", false, 0));
        // Empty sets mean the table must have no foreign keys and no indices. An index left behind
        // by a migration makes the equality check fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFollowersNetwork = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFollowersNetwork = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFollowersNetwork = new TableInfo("followers_network", _columnsFollowersNetwork, _foreignKeysFollowersNetwork, _indicesFollowersNetwork);
        // TableInfo.read inspects the live schema. A missing, extra or differently typed column
        // makes equals return false, and the exception follows.
        final TableInfo _existingFollowersNetwork = TableInfo.read(_db, "followers_network");
        if (! _infoFollowersNetwork.equals(_existingFollowersNetwork)) {
          throw new IllegalStateException("Migration didn't properly handle followers_network(com.caldanor.database.FollowersTable).\n"
                  + " Expected:\n" + _infoFollowersNetwork + "\n"
                  + " Found:\n" + _existingFollowersNetwork);
        }
        // Same check for followings_network, whose expected layout is identical to
        // followers_network.
        final HashMap<String, TableInfo.Column> _columnsFollowingsNetwork = new HashMap<String, TableInfo.Column>(7);
        _columnsFollowingsNetwork.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsFollowingsNetwork.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsFollowingsNetwork.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsFollowingsNetwork.put("userFullName", new TableInfo.Column("userFullName", "TEXT", false, 0));
        _columnsFollowingsNetwork.put("userProfileUrl", new TableInfo.Column("userProfileUrl", "TEXT", false, 0));
        _columnsFollowingsNetwork.put("loginUserId", new TableInfo.Column("loginUserId", "TEXT", false, 0));
        _columnsFollowingsNetwork.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFollowingsNetwork = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFollowingsNetwork = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFollowingsNetwork = new TableInfo("followings_network", _columnsFollowingsNetwork, _foreignKeysFollowingsNetwork, _indicesFollowingsNetwork);
        final TableInfo _existingFollowingsNetwork = TableInfo.read(_db, "followings_network");
        if (! _infoFollowingsNetwork.equals(_existingFollowingsNetwork)) {
          throw new IllegalStateException("Migration didn't properly handle followings_network(com.caldanor.database.FollowingsTable).\n"
                  + " Expected:\n" + _infoFollowingsNetwork + "\n"
                  + " Found:\n" + _existingFollowingsNetwork);
        }
        // Same check for followers_backup, again with no indices expected.
        final HashMap<String, TableInfo.Column> _columnsFollowersBackup = new HashMap<String, TableInfo.Column>(7);
        _columnsFollowersBackup.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsFollowersBackup.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsFollowersBackup.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsFollowersBackup.put("userFullName", new TableInfo.Column("userFullName", "TEXT", false, 0));
        _columnsFollowersBackup.put("userProfileUrl", new TableInfo.Column("userProfileUrl", "TEXT", false, 0));
        _columnsFollowersBackup.put("loginUserId", new TableInfo.Column("loginUserId", "TEXT", false, 0));
        _columnsFollowersBackup.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFollowersBackup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFollowersBackup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFollowersBackup = new TableInfo("followers_backup", _columnsFollowersBackup, _foreignKeysFollowersBackup, _indicesFollowersBackup);
        final TableInfo _existingFollowersBackup = TableInfo.read(_db, "followers_backup");
        if (! _infoFollowersBackup.equals(_existingFollowersBackup)) {
          throw new IllegalStateException("Migration didn't properly handle followers_backup(com.caldanor.database.FollowersBackupTable).\n"
                  + " Expected:\n" + _infoFollowersBackup + "\n"
                  + " Found:\n" + _existingFollowersBackup);
        }
        // Same check for recent_unfollowers.
        final HashMap<String, TableInfo.Column> _columnsRecentUnfollowers = new HashMap<String, TableInfo.Column>(7);
        _columnsRecentUnfollowers.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsRecentUnfollowers.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsRecentUnfollowers.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsRecentUnfollowers.put("userFullName", new TableInfo.Column("userFullName", "TEXT", false, 0));
        _columnsRecentUnfollowers.put("userProfileUrl", new TableInfo.Column("userProfileUrl", "TEXT", false, 0));
        _columnsRecentUnfollowers.put("loginUserId", new TableInfo.Column("loginUserId", "TEXT", false, 0));
        _columnsRecentUnfollowers.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentUnfollowers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentUnfollowers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentUnfollowers = new TableInfo("recent_unfollowers", _columnsRecentUnfollowers, _foreignKeysRecentUnfollowers, _indicesRecentUnfollowers);
        final TableInfo _existingRecentUnfollowers = TableInfo.read(_db, "recent_unfollowers");
        if (! _infoRecentUnfollowers.equals(_existingRecentUnfollowers)) {
          throw new IllegalStateException("Migration didn't properly handle recent_unfollowers(com.caldanor.database.RecentUnfollowersTable).\n"
                  + " Expected:\n" + _infoRecentUnfollowers + "\n"
                  + " Found:\n" + _existingRecentUnfollowers);
        }
        // Same check for whitelist_user.
        final HashMap<String, TableInfo.Column> _columnsWhitelistUser = new HashMap<String, TableInfo.Column>(7);
        _columnsWhitelistUser.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsWhitelistUser.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsWhitelistUser.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsWhitelistUser.put("userFullName", new TableInfo.Column("userFullName", "TEXT", false, 0));
        _columnsWhitelistUser.put("userProfileUrl", new TableInfo.Column("userProfileUrl", "TEXT", false, 0));
        _columnsWhitelistUser.put("loginUserId", new TableInfo.Column("loginUserId", "TEXT", false, 0));
        _columnsWhitelistUser.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWhitelistUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWhitelistUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWhitelistUser = new TableInfo("whitelist_user", _columnsWhitelistUser, _foreignKeysWhitelistUser, _indicesWhitelistUser);
        final TableInfo _existingWhitelistUser = TableInfo.read(_db, "whitelist_user");
        if (! _infoWhitelistUser.equals(_existingWhitelistUser)) {
          throw new IllegalStateException("Migration didn't properly handle whitelist_user(com.caldanor.database.WhiteListUserTable).\n"
                  + " Expected:\n" + _infoWhitelistUser + "\n"
                  + " Found:\n" + _existingWhitelistUser);
        }
        // Same check for history; unlike the other tables it also expects one index.
        final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(7);
        _columnsHistory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsHistory.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsHistory.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsHistory.put("userFullName", new TableInfo.Column("userFullName", "TEXT", false, 0));
        _columnsHistory.put("userProfileUrl", new TableInfo.Column("userProfileUrl", "TEXT", false, 0));
        _columnsHistory.put("loginUserId", new TableInfo.Column("loginUserId", "TEXT", false, 0));
        _columnsHistory.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(0);
        // Capacity 1 because history must carry exactly one index.
        final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(1);
        // false marks the index as non-unique. Its column list must keep the order used by CREATE
        // INDEX in createAllTables.
        _indicesHistory.add(new TableInfo.Index("index_history_userId_userName_userFullName_userProfileUrl_loginUserId", false, Arrays.asList("userId", "userName", "userFullName", "userProfileUrl", "loginUserId")));
        final TableInfo _infoHistory = new TableInfo("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final TableInfo _existingHistory = TableInfo.read(_db, "history");
        if (! _infoHistory.equals(_existingHistory)) {
          throw new IllegalStateException("Migration didn't properly handle history(com.caldanor.database.HistoryTable).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        // Same check for ignore_user, with no indices expected.
        final HashMap<String, TableInfo.Column> _columnsIgnoreUser = new HashMap<String, TableInfo.Column>(7);
        _columnsIgnoreUser.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsIgnoreUser.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsIgnoreUser.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsIgnoreUser.put("userFullName", new TableInfo.Column("userFullName", "TEXT", false, 0));
        _columnsIgnoreUser.put("userProfileUrl", new TableInfo.Column("userProfileUrl", "TEXT", false, 0));
        _columnsIgnoreUser.put("loginUserId", new TableInfo.Column("loginUserId", "TEXT", false, 0));
        _columnsIgnoreUser.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIgnoreUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIgnoreUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIgnoreUser = new TableInfo("ignore_user", _columnsIgnoreUser, _foreignKeysIgnoreUser, _indicesIgnoreUser);
        final TableInfo _existingIgnoreUser = TableInfo.read(_db, "ignore_user");
        if (! _infoIgnoreUser.equals(_existingIgnoreUser)) {
          throw new IllegalStateException("Migration didn't properly handle ignore_user(com.caldanor.database.IgnoreUserListTable).\n"
                  + " Expected:\n" + _infoIgnoreUser + "\n"
                  + " Found:\n" + _existingIgnoreUser);
        }
        // Same check for temp_followers_network.
        final HashMap<String, TableInfo.Column> _columnsTempFollowersNetwork = new HashMap<String, TableInfo.Column>(7);
        _columnsTempFollowersNetwork.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsTempFollowersNetwork.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsTempFollowersNetwork.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsTempFollowersNetwork.put("userFullName", new TableInfo.Column("userFullName", "TEXT", false, 0));
        _columnsTempFollowersNetwork.put("userProfileUrl", new TableInfo.Column("userProfileUrl", "TEXT", false, 0));
        _columnsTempFollowersNetwork.put("loginUserId", new TableInfo.Column("loginUserId", "TEXT", false, 0));
        _columnsTempFollowersNetwork.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTempFollowersNetwork = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTempFollowersNetwork = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTempFollowersNetwork = new TableInfo("temp_followers_network", _columnsTempFollowersNetwork, _foreignKeysTempFollowersNetwork, _indicesTempFollowersNetwork);
        final TableInfo _existingTempFollowersNetwork = TableInfo.read(_db, "temp_followers_network");
        if (! _infoTempFollowersNetwork.equals(_existingTempFollowersNetwork)) {
          throw new IllegalStateException("Migration didn't properly handle temp_followers_network(com.caldanor.database.TempFollowersTable).\n"
                  + " Expected:\n" + _infoTempFollowersNetwork + "\n"
                  + " Found:\n" + _existingTempFollowersNetwork);
        }
        // Same check for temp_followings_network, the last table checked.
        final HashMap<String, TableInfo.Column> _columnsTempFollowingsNetwork = new HashMap<String, TableInfo.Column>(7);
        _columnsTempFollowingsNetwork.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1));
        _columnsTempFollowingsNetwork.put("userId", new TableInfo.Column("userId", "TEXT", false, 0));
        _columnsTempFollowingsNetwork.put("userName", new TableInfo.Column("userName", "TEXT", false, 0));
        _columnsTempFollowingsNetwork.put("userFullName", new TableInfo.Column("userFullName", "TEXT", false, 0));
        _columnsTempFollowingsNetwork.put("userProfileUrl", new TableInfo.Column("userProfileUrl", "TEXT", false, 0));
        _columnsTempFollowingsNetwork.put("loginUserId", new TableInfo.Column("loginUserId", "TEXT", false, 0));
        _columnsTempFollowingsNetwork.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTempFollowingsNetwork = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTempFollowingsNetwork = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTempFollowingsNetwork = new TableInfo("temp_followings_network", _columnsTempFollowingsNetwork, _foreignKeysTempFollowingsNetwork, _indicesTempFollowingsNetwork);
        final TableInfo _existingTempFollowingsNetwork = TableInfo.read(_db, "temp_followings_network");
        if (! _infoTempFollowingsNetwork.equals(_existingTempFollowingsNetwork)) {
          throw new IllegalStateException("Migration didn't properly handle temp_followings_network(com.caldanor.database.TempFollowingsTable).\n"
                  + " Expected:\n" + _infoTempFollowingsNetwork + "\n"
                  + " Found:\n" + _existingTempFollowingsNetwork);
        }
      }
    }, "3d1f6e52d563cf1a302c808b4ed56e84", "9721d6a132275c01dc97b169a61a4e76");
    // The helper configuration carries the context, the database name from the Room configuration
    // and the callback that drives the delegate hooks above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration picks the concrete helper. It is returned without opening
    // the database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only tables named here can be observed. A table added to createAllTables must also be listed
    // here, or writes to it trigger no notification.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "followers_network","followings_network","followers_backup","recent_unfollowers","whitelist_user","history","ignore_user","temp_followers_network","temp_followings_network");
  }

  @Override
  public void clearAllTables() {
    // Fails fast when called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    // Getting the writable database may open it first, which runs the create or migrate hooks
    // before any delete.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // One transaction, so either all nine tables are emptied or, if a delete throws, the
      // rollback leaves all of them unchanged.
      super.beginTransaction();
      // DELETE without WHERE empties the table. AUTOINCREMENT keeps its counter, so new _id values
      // keep rising above the deleted ones.
      _db.execSQL("DELETE FROM `followers_network`");
      _db.execSQL("DELETE FROM `followings_network`");
      _db.execSQL("DELETE FROM `followers_backup`");
      _db.execSQL("DELETE FROM `recent_unfollowers`");
      _db.execSQL("DELETE FROM `whitelist_user`");
      _db.execSQL("DELETE FROM `history`");
      _db.execSQL("DELETE FROM `ignore_user`");
      _db.execSQL("DELETE FROM `temp_followers_network`");
      _db.execSQL("DELETE FROM `temp_followings_network`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction in finally whatever happens. If setTransactionSuccessful was not
      // reached, the deletes roll back.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file. The cursor is closed at
      // once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // If the caller already held an outer transaction, endTransaction leaves it open. SQLite
      // rejects VACUUM inside a transaction, so in that case the step is skipped.
      if (!_db.inTransaction()) {
        // VACUUM rebuilds the file to give back the space freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: the fast path reads without a lock, and the check inside the lock
  // stops two racing threads from each building an instance.
  @Override
  public MyDatabaseAccessObject databaseAccessObject() {
    if (_myDatabaseAccessObject != null) {
      return _myDatabaseAccessObject;
    } else {
      synchronized(this) {
        if(_myDatabaseAccessObject == null) {
          // The DAO implementation gets this database, so every query it runs goes through the
          // open helper built above.
          _myDatabaseAccessObject = new MyDatabaseAccessObject_Impl(this);
        }
        return _myDatabaseAccessObject;
      }
    }
  }
}
