/*
 * Publishes one user's MockEntity list as LiveData to the UI. The value starts as null; the live
 * query on AppRepository is then requested on the disk-IO executor and attached from the main
 * thread, so observers first receive null and later each list the repository emits. Instances can
 * only be created through the nested Factory, which takes the repository from App.
 */
package com.elronex.carconnect.vm;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.elronex.carconnect.App;
import com.elronex.carconnect.AppRepository;
import com.elronex.carconnect.db.entity.MockEntity;

import java.util.List;

/**
 * Mock数据ViewModel
 */
public class MockViewModel extends AndroidViewModel {

    /**
     * The MediatorLiveData is created in the constructor, so getMockEntities can hand it out
     * before the repository source has been attached.
     */
    private final MediatorLiveData<List<MockEntity>> mockEntities;

    private MockViewModel(@NonNull Application application,
                          AppRepository repository, String uid, String reqKey) {
        super(application);
        mockEntities = new MediatorLiveData<>();
        // Runs on the thread that creates the ViewModel, so it has to be the main thread;
        // observers see this null before any data arrives.
        mockEntities.setValue(null);

        App app = (App) application;

        // The repository query runs on the disk-IO executor; each list it emits is then forwarded
        // unchanged into mockEntities. addSource must run on the main thread.
        app.getExecutors().diskIO().execute(() -> {
            LiveData<List<MockEntity>> liveMocks = repository.queryAllLive(uid);
            new Handler(Looper.getMainLooper()).post(() -> mockEntities.addSource(liveMocks, mockEntities::setValue));
        });
    }

    /**
     * Exposed as plain LiveData so that callers cannot push values into the mediator.
     */
    public LiveData<List<MockEntity>> getMockEntities() {
        return mockEntities;
    }

    /**
     * The private constructor makes this factory the only way in; uid and req are captured once
     * and reused for every instance it creates.
     */
    public static class Factory extends ViewModelProvider.NewInstanceFactory {

        @NonNull
        private final Application mApplication;

        private final AppRepository mRepository;

        private final String uid;

        private final String req;

        public Factory(@NonNull Application application,
                       String uid, String req) {
            mApplication = application;
            // Takes the repository from App when the factory is built, so the Application must be
            // an App instance.
            mRepository = ((App) application).getRepository();
            this.uid = uid;
            this.req = req;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // modelClass is not checked; every call builds a new MockViewModel from the stored
            // arguments, so this factory should only be used to request MockViewModel.
            return (T) new MockViewModel(mApplication, mRepository, uid, req);
        }
    }
}
