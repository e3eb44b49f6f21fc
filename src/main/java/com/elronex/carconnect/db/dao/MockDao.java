package com.elronex.carconnect.db.dao;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.elronex.carconnect.db.entity.MockEntity;

import java.util.List;

/**
 * Queries on the mocks table. MockDao_Impl holds the same SQL.
 */
@Dao
public interface MockDao {

    /**
     * All mocks of one user, queried again whenever the table changes.
     */
    @Query("SELECT * FROM mocks WHERE uid = :uid")
    LiveData<List<MockEntity>> queryAllLive(String uid);

    @Query("SELECT * FROM mocks")
    List<MockEntity> queryAll();

    @Query("SELECT * FROM mocks WHERE uid = :uid AND req = :req")
    List<MockEntity> queryMocks(String uid, String req);

    /**
     * The first mock of the user for the request id, or null.
     */
    @Query("SELECT * FROM mocks WHERE req = :req AND uid = :uid LIMIT 1")
    MockEntity queryMock(String req, String uid);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<MockEntity> mocks);
}
