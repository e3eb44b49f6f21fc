/*
 * Gives callers one access point for mock entity queries, each method forwarding directly to the
 * database's mockDao. One instance is shared per process: the database passed to the first
 * getInstance call is kept and later arguments are ignored.
 */
package com.elronex.carconnect;

import android.arch.lifecycle.LiveData;

import com.elronex.carconnect.db.AppDatabase;
import com.elronex.carconnect.db.entity.MockEntity;

import java.util.List;

public class AppRepository {

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile AppRepository sInstance;

    private final AppDatabase mDatabase;

    private AppRepository(final AppDatabase database) {
        mDatabase = database;
    }

    public static AppRepository getInstance(final AppDatabase database) {
        if (sInstance == null) {
            synchronized (AppRepository.class) {
                if (sInstance == null) {
                    sInstance = new AppRepository(database);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns LiveData so observers are told of later changes; the other queries return plain
     * lists.
     */
    public LiveData<List<MockEntity>> queryAllLive(String uid) {
        return mDatabase.mockDao().queryAllLive(uid);
    }

    public List<MockEntity> queryAll() {

        return mDatabase.mockDao().queryAll();
    }

    public List<MockEntity> queryMocks(String uid, String req) {

        return mDatabase.mockDao().queryMocks(uid, req);
    }

    /**
     * Parameter order here is req then uid, the reverse of queryMocks.
     */
    public MockEntity queryMock(String req, String uid) {

        return mDatabase.mockDao().queryMock(req, uid);
    }

}
