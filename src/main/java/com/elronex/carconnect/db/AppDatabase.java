/*
 * Room database holding one table of MockEntity rows, exposed as a lazily built, process-wide
 * singleton. The first getInstance call builds the database and, if the database file already
 * exists, immediately posts true to mIsDatabaseCreated. When Room creates the file for the first
 * time, the builder callback queues seeding on the disk executor. That job inserts the
 * DataGenerator rows in one transaction and then posts true. Observers of getDatabaseCreated
 * therefore see true either from the existing file or after first-time seeding.
 */
package com.elronex.carconnect.db;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.elronex.carconnect.AppExecutors;
import com.elronex.carconnect.db.converter.DateConverter;
import com.elronex.carconnect.db.dao.MockDao;
import com.elronex.carconnect.db.entity.MockEntity;
import com.elronex.carconnect.util.LogU;

import java.util.List;

/**
 * Database schema that holds the mock objects.
 */
@Database(entities = {MockEntity.class}, version = 1)
@TypeConverters({DateConverter.class})
public abstract class AppDatabase extends RoomDatabase {

    private final static String TAG = "AppDatabase";
    @VisibleForTesting
    public static final String DATABASE_NAME = "i_car";

    public abstract MockDao mockDao();

    // For Singleton instantiation
    private static volatile AppDatabase sInstance;

    // Double-checked locking: the volatile sInstance makes the built instance visible to other
    // threads, and the lock ensures only one thread builds it. The application context is used so
    // the singleton never holds onto an Activity.
    public static AppDatabase getInstance(final Context context, AppExecutors executors) {
        LogU.i(TAG, "AppDatabase-->getInstance");
        if (sInstance == null) {
            synchronized (AppDatabase.class) {
                if (sInstance == null) {
                    sInstance = buildDatabase(context.getApplicationContext(), executors);
                    sInstance.updateDatabaseCreated(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    // Create and pre-populate the database.
    private static AppDatabase buildDatabase(Context appContext, AppExecutors executors) {
        LogU.i(TAG, "AppDatabase-->buildDatabase");
        // Room runs this onCreate only when it creates the database file, not on later opens, so
        // seeding happens once per install.
        return Room.databaseBuilder(appContext, AppDatabase.class, DATABASE_NAME)
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        super.onCreate(db);
                        insertData(appContext, executors);
                    }
                })
                .build();
    }

    private static void insertData(final Context context, final AppExecutors executors) {
        LogU.i(TAG, "AppDatabase-->insertData-->1");
        // The job runs on the disk executor rather than the caller's thread. It fetches the
        // singleton again instead of using the SupportSQLiteDatabase passed to onCreate.
        executors.diskIO().execute(() -> {

            final AppDatabase database = AppDatabase.getInstance(context, executors);
            insertData(database, DataGenerator.generateMocks());
            // notify that the database was created and it's ready to be used
            database.setDatabaseCreated();
        });
    }

    private static void insertData(final AppDatabase database, final List<MockEntity> mocks) {
        LogU.i(TAG, "AppDatabase-->insertData-->2");
        // runInTransaction makes all generated rows commit together, or none if the insert fails.
        database.runInTransaction(() -> {
            database.mockDao().insertAll(mocks);
        });
    }

    private void updateDatabaseCreated(final Context context) {
        LogU.i(TAG, "AppDatabase-->updateDatabaseCreated");
        // An existing file is reported as created at once, without waiting for any seeding.
        if (context.getDatabasePath(DATABASE_NAME).exists()) {
            setDatabaseCreated();
        }
    }

    private void setDatabaseCreated(){
        LogU.i(TAG, "AppDatabase-->setDatabaseCreated");
        // postValue can be called from the disk thread, and observers receive the value on the
        // main thread.
        mIsDatabaseCreated.postValue(true);
    }

    public LiveData<Boolean> getDatabaseCreated() {
        return mIsDatabaseCreated;
    }

    // This field has no value until setDatabaseCreated posts true, and nothing here ever sets it
    // back to false.
    private final MutableLiveData<Boolean> mIsDatabaseCreated = new MutableLiveData<>();
}
