/*
 * Implements the mocks queries on a RoomDatabase. The constructor builds one insertion adapter
 * that writes rows with INSERT OR REPLACE. Each query acquires a RoomSQLiteQuery, binds its values
 * with __bindString, and hands the statement to __queryList, which maps each row to a MockEntity
 * and turns the date column back through DateConverter. One-shot queries release their statement
 * right away, while the live query keeps its statement for reruns.
 */
package com.elronex.carconnect.db.dao;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteProgram;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.elronex.carconnect.db.converter.DateConverter;
import com.elronex.carconnect.db.entity.MockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Room implementation of MockDao. Every value is bound as a statement parameter.
 */
public class MockDao_Impl implements MockDao {
  private final RoomDatabase __db;

  /**
   * The adapter is built once and reused for every insert.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMockEntity;

  public MockDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMockEntity = new EntityInsertionAdapter<MockEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns id 0 (a new entity) into NULL, so SQLite generates the key.
        return "INSERT OR REPLACE INTO `mocks`(`id`,`uid`,`req`,`seq`,`resp`,`desc`,`date`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MockEntity value) {
        // An id of 0 becomes NULL through nullif, so a new row gets a key. An id of 7 instead
        // replaces row 7 through the REPLACE conflict rule.
        stmt.bindLong(1, value.getId());
        __bindString(stmt, 2, value.getUid());
        __bindString(stmt, 3, value.getReq());
        __bindString(stmt, 4, value.getSeq());
        __bindString(stmt, 5, value.getResp());
        __bindString(stmt, 6, value.getDesc());
        // The date is bound as epoch milliseconds, or as NULL when the date is null.
        final Long _tmp = DateConverter.toTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp);
        }
      }
    };
  }

  @Override
  public void insertAll(List<MockEntity> mocks) {
    // The whole list is stored in one transaction. If the third of three rows throws,
    // setTransactionSuccessful is skipped, endTransaction rolls back, and none of the rows stay.
    __db.beginTransaction();
    try {
      __insertionAdapterOfMockEntity.insert(mocks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<MockEntity>> queryAllLive(String uid) {
    final String _sql = "SELECT * FROM mocks WHERE uid = ?";
    // The second argument of acquire is the number of ? placeholders in the SQL, here 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    __bindString(_statement, 1, uid);
    return new ComputableLiveData<List<MockEntity>>() {
      private Observer _observer;

      @Override
      protected List<MockEntity> compute() {
        // The observer is added on the first computation; each change of the mocks table then
        // runs the query again.
        if (_observer == null) {
          _observer = new Observer("mocks") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // The tracker keeps only a weak reference, so the observer lives as long as this object
          // holds it in _observer.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The statement is not released here, because each rerun binds and uses it again.
        return __queryList(_statement, false);
      }

      @Override
      protected void finalize() {
        // Release is left to collection time, since the statement must outlive every recompute.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<MockEntity> queryAll() {
    final String _sql = "SELECT * FROM mocks";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __queryList(_statement, true);
  }

  @Override
  public List<MockEntity> queryMocks(String uid, String req) {
    final String _sql = "SELECT * FROM mocks WHERE uid = ? AND req = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    __bindString(_statement, 1, uid);
    // Values are bound in the order of the placeholders: uid first, then req.
    __bindString(_statement, 2, req);
    return __queryList(_statement, true);
  }

  @Override
  public MockEntity queryMock(String req, String uid) {
    final String _sql = "SELECT * FROM mocks WHERE req = ? AND uid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // This query binds req first, to match its SQL and its (req, uid) parameters, which run in the
    // opposite order to queryMocks.
    __bindString(_statement, 1, req);
    __bindString(_statement, 2, uid);
    final List<MockEntity> _result = __queryList(_statement, true);
    // LIMIT 1 yields at most one row, and an empty result gives null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  /**
   * Runs the query and reads every row. A one-shot statement is released afterwards; the live
   * query keeps its statement until it is collected.
   */
  private List<MockEntity> __queryList(RoomSQLiteQuery _statement, boolean _release) {
    // The cursor is closed in finally, even when reading a row throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once before the loop, and a missing column throws before
      // any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfReq = _cursor.getColumnIndexOrThrow("req");
      final int _cursorIndexOfSeq = _cursor.getColumnIndexOrThrow("seq");
      final int _cursorIndexOfResp = _cursor.getColumnIndexOrThrow("resp");
      final int _cursorIndexOfDesc = _cursor.getColumnIndexOrThrow("desc");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      // The list is sized from the row count up front.
      final List<MockEntity> _result = new ArrayList<MockEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MockEntity _item = new MockEntity();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setUid(_cursor.getString(_cursorIndexOfUid));
        _item.setReq(_cursor.getString(_cursorIndexOfReq));
        _item.setSeq(_cursor.getString(_cursorIndexOfSeq));
        _item.setResp(_cursor.getString(_cursorIndexOfResp));
        _item.setDesc(_cursor.getString(_cursorIndexOfDesc));
        // A NULL date column is checked first, so it becomes a null Date instead of a number read
        // from NULL.
        final Long _tmp = _cursor.isNull(_cursorIndexOfDate) ? null : _cursor.getLong(_cursorIndexOfDate);
        _item.setDate(DateConverter.toDate(_tmp));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // A one-shot statement goes back to Room's statement pool here, and the live query passes
      // false to keep its own.
      if (_release) {
        _statement.release();
      }
    }
  }

  /**
   * A null value is bound as SQL NULL. Because uid = NULL is never true in SQL, queryMocks(null,
   * "x") returns an empty list.
   */
  private static void __bindString(SupportSQLiteProgram _program, int _index, String _value) {
    if (_value == null) {
      _program.bindNull(_index);
    } else {
      _program.bindString(_index, _value);
    }
  }
}
