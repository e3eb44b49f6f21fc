/*
 * Holds process-wide state for the app: a static handle to the single Application and its context,
 * set in onCreate, plus the login and guide flags, user info, fPrint string, vehicle list and a
 * map of mock entities keyed by request. onCreate stores the static handles first and then runs
 * init(), which sets up logging, the executors, the database and a saved language, so getApp(),
 * getExecutors() and getDatabase() hold values only after onCreate. setuInfo drives login and
 * fPrint together, and logout resets the mock map, guide flag, user and vehicles in one call.
 */
package com.elronex.carconnect;

import android.app.Application;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatDelegate;
import android.widget.Toast;

import com.elronex.carconnect.biz.set.util.FingerUtil;
import com.elronex.carconnect.biz.vehicle.item.ItemVehicle;
import com.elronex.carconnect.db.AppDatabase;
import com.elronex.carconnect.db.entity.MockEntity;
import com.elronex.carconnect.net.resp.UInfo;
import com.elronex.carconnect.net.resp.VInfo;
import com.elronex.carconnect.util.LangUtil;
import com.elronex.carconnect.util.PrefUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class App extends Application {

    // Debug开关
    public static final boolean DEBUG_ENABLE = false;

    /**
     * Set in onCreate; null until the framework has created the Application.
     */
    private static App app;

    private static Context appContext;

    private boolean login = false;
    private boolean guide = false;

    private UInfo uInfo;//用户信息
    private String fPrint;
    private List<ItemVehicle> vehicleList;

    public static App getApp() {
        return app;
    }

    public static Context getAppContext() {
        return appContext;
    }

    static {

        // Runs when the class loads, before any activity is created, so AppCompat activities start
        // in night mode by default.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before init() so code reached from init can already call getApp().
        app = this;

        appContext = getApplicationContext();

        init();

    }

    private void initQbSdk() {
        // Both callback hooks are empty, so finishing X5 initialisation triggers nothing in the
        // app.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean b) {

            }
        };

        QbSdk.initX5Environment(getApplicationContext(), cb);

        QbSdk.setDownloadWithoutWifi(true);
    }

    private void initLogger() {

        Logger.addLogAdapter(new AndroidLogAdapter());

    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isGuide() {
        return guide;
    }

    public void setGuide(boolean guide) {
        this.guide = guide;
    }

    /**
     * A null uInfo or password does nothing: the previous fPrint and its stored preference stay as
     * they were, even when called from logout().
     */
    public void setfPrint(UInfo uInfo, String password) {

        if (uInfo != null && password != null) {

            String uid = uInfo.uid;
            String account = uInfo.account;
            // The value FingerUtil builds from account, password and uid is kept in the field and
            // also written to preferences under FingerUtil's key, so the stored copy outlives the
            // process while the field does not.
            String finger = FingerUtil.getfPrint(this, account, password, uid);

            this.fPrint = finger;

            String key = FingerUtil.getkeyFprint();

            PrefUtil prefUtil = new PrefUtil(this);
            prefUtil.putString(key, finger);

        }

    }

    public String getfPrint() {
        return fPrint;
    }

    public UInfo getuInfo() {
        return uInfo;
    }

    public void setuInfo(UInfo uInfo, String password) {

        this.uInfo = uInfo;

        // Login follows the user object: non-null marks logged in, null logs out; fPrint changes
        // only when a password is also given.
        setLogin(uInfo != null);

        setfPrint(uInfo, password);

    }

    public List<ItemVehicle> getVehicleList() {
        return vehicleList;
    }

    public void setVehicleList(List<VInfo> vInfos) {

        // initList refills the same list object in place, so references held elsewhere see the new
        // contents; for null or empty input the field becomes null.
        this.vehicleList = initList(vInfos);

    }

    private List<ItemVehicle> initList(List<VInfo> vInfos) {

        // Example: an empty list returns null here before vehicleList is touched, so the field
        // ends up null rather than an empty list.
        if (vInfos == null || vInfos.size() <= 0) return null;

        if (vehicleList == null) {

            vehicleList = new ArrayList<ItemVehicle>();

        } else {

            this.vehicleList.clear();

        }

        for (VInfo vInfo : vInfos) {

            ItemVehicle itemVehicle = new ItemVehicle();
            // Each server record maps vin to id, plateNum to number, and brand and vCondition
            // directly, keeping the input order.
            itemVehicle.setVehicleId(vInfo.vin);
            itemVehicle.setVehicleNum(vInfo.plateNum);
            itemVehicle.setVehicleBrand(vInfo.brand);
            itemVehicle.setvCondition(vInfo.vCondition);

            this.vehicleList.add(itemVehicle);

        }

        return vehicleList;

    }

    public void addVehicle(ItemVehicle vehicle) {

        // Creates the list on demand so adding works after logout or before any vehicle list has
        // been set.
        if (this.vehicleList == null) {

            vehicleList = new ArrayList<ItemVehicle>();

        }

        this.vehicleList.add(vehicle);

    }

    public void removeVehicle(int index) {

        // Indexes at or past size() are ignored silently.
        if (this.vehicleList != null && index < this.vehicleList.size())
            this.vehicleList.remove(index);

    }

    public void logout() {

        // Clearing the mock map makes getMapMock return null for every request; setuInfo(null,
        // null) clears login but leaves fPrint as it was.
        setMapMock(null);

        setGuide(false);

        setuInfo(null, null);

        setVehicleList(null);

    }

    private void init() {

        initLogger();
        // The executors are created first because AppDatabase.getInstance takes them.
        mAppExecutors = new AppExecutors();

        mAppDatabase = AppDatabase.getInstance(this, mAppExecutors);

        // A language chosen before is applied again, as LanguageActivity applies it.
        int language = LangUtil.getLanguage(this);
        // A stored value of 0 skips the call and leaves the current locale in place.
        if (language != 0) {
            LangUtil.setLanguage(this, language);
        }

    }

    private AppExecutors mAppExecutors;

    private AppDatabase mAppDatabase;

    private Map<String, MockEntity> mapMock;

    public AppExecutors getExecutors() {
        return mAppExecutors;
    }

    /**
     * Each call returns the repository singleton, which keeps the database it received first.
     */
    public AppRepository getRepository() {
        return AppRepository.getInstance(getDatabase());
    }

    public AppDatabase getDatabase() {
        return mAppDatabase;
    }

    public void setMapMock(Map<String, MockEntity> mapMock) {
        this.mapMock = mapMock;
    }

    public MockEntity getMapMock(String req) {

        // Returns null both when no map is set and when req has no entry.
        return this.mapMock != null ? this.mapMock.get(req) : null;
    }

    public static void showToast(Context context, CharSequence text) {

        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, @StringRes int resId) {

        // The string is resolved through the given context, so that context's locale applies.
        showToast(context, context.getString(resId));

    }

}
