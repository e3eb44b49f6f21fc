/*
 * Concrete Room implementation of AppDatabase. createOpenHelper builds a RoomOpenHelper whose
 * delegate creates the mocks table and the room_master_table with the identity hash. The delegate
 * also checks the existing mocks schema against the expected columns and forwards create and open
 * events to the builder's callbacks. That forwarding is how AppDatabase's seeding callback gets to
 * run. An invalidation tracker watches the mocks table, clearAllTables empties it, and mockDao
 * lazily creates a single DAO per database instance.
 */
package com.elronex.carconnect.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.elronex.carconnect.db.dao.MockDao;
import com.elronex.carconnect.db.dao.MockDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  private volatile MockDao _mockDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) matches version = 1 on AppDatabase. RoomOpenHelper compares the trailing
    // identity hash strings with the one stored in room_master_table when the database opens.
    SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // These columns must match what validateMigration expects below. IF NOT EXISTS lets the
        // statement be run more than once without error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mocks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `req` TEXT, `seq` TEXT, `resp` TEXT, `desc` TEXT, `date` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash is stored so that later opens can compare it with the hash passed to
        // RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"13a660273a647a12cd4949f0a289af6f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `mocks`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added through the builder, such as AppDatabase's seeding
        // callback, and is null when none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised and before user callbacks run, so
        // that those callbacks can already query through this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // TableInfo.Column takes a name, a type, notNull and a primary-key position. id is the
        // only non-null column and sits at position 1; the others use 0, meaning they are not part
        // of the key.
        final HashMap<String, TableInfo.Column> _columnsMocks = new HashMap<String, TableInfo.Column>(7);
        _columnsMocks.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsMocks.put("uid", new TableInfo.Column("uid", "TEXT", false, 0));
        _columnsMocks.put("req", new TableInfo.Column("req", "TEXT", false, 0));
        _columnsMocks.put("seq", new TableInfo.Column("seq", "TEXT", false, 0));
        _columnsMocks.put("resp", new TableInfo.Column("resp", "TEXT", false, 0));
        _columnsMocks.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsMocks.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMocks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMocks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMocks = new TableInfo("mocks", _columnsMocks, _foreignKeysMocks, _indicesMocks);
        final TableInfo _existingMocks = TableInfo.read(_db, "mocks");
        // Any difference in columns, foreign keys or indices makes the open fail, with both table
        // descriptions included in the message.
        if (! _infoMocks.equals(_existingMocks)) {
          throw new IllegalStateException("Migration didn't properly handle mocks(com.elronex.carconnect.db.entity.MockEntity).\n"
                  + " Expected:\n" + _infoMocks + "\n"
                  + " Found:\n" + _existingMocks);
        }
      }
    }, "13a660273a647a12cd4949f0a289af6f", "dbd59168c8c631b2eb1c7a879f6927f2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the builder configuration decides which concrete SQLite helper is created.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the mocks table is tracked, so observable queries on it are notified after writes.
    return new InvalidationTracker(this, "mocks");
  }

  @Override
  public void clearAllTables() {
    // This throws if called on the main thread, because the delete and VACUUM below do blocking
    // disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `mocks`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint flushes the write-ahead log after the delete. VACUUM is skipped while an
      // outer transaction is still open, because SQLite cannot vacuum inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MockDao mockDao() {
    // This is a lock-free fast path on the volatile field, and the check inside the lock ensures
    // only one MockDao_Impl is ever created.
    if (_mockDao != null) {
      return _mockDao;
    } else {
      synchronized(this) {
        if(_mockDao == null) {
          _mockDao = new MockDao_Impl(this);
        }
        return _mockDao;
      }
    }
  }
}
