/*
 * Main screen holding a web home fragment and a native car fragment in one container, switched by
 * a toolbar button, with a side drawer. start clears the task so this becomes the only screen, and
 * its bus id extra reaches the car fragment as arguments. initData adds or re-binds both fragments
 * and picks a mode. showWebMode and showNativeMode keep isWebMode, the toolbar, the drawer lock
 * and fragment visibility in step. Back closes the drawer first; otherwise a second press within
 * two seconds ends the process. Activity results are passed to the car fragment.
 */
package com.elronex.carconnect.biz.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BaseActivity;
import com.elronex.carconnect.base.BaseFragment;
import com.elronex.carconnect.biz.login.LoginActivity;
import com.elronex.carconnect.biz.set.DeleteUserActivity;
import com.elronex.carconnect.biz.set.FingerprintActivity;
import com.elronex.carconnect.biz.set.LanguageActivity;
import com.elronex.carconnect.biz.vehicle.VehiclePagerActivity;
import com.elronex.carconnect.biz.vehicle.item.ItemVehicle;
import com.elronex.carconnect.net.resp.UInfo;
import com.elronex.carconnect.util.AppUtil;
import com.elronex.carconnect.widget.NoticeDialog;

import java.util.List;

/**
 * <pre>
 *     desc   : 首页
 * </pre>
 */
public class HomeActivity extends BaseActivity {

    /**
     * 识别id
     */
    public static final int ID_BUS_DEFAULT = 0;

    /**
     * Records which fragment is visible; the toolbar toggle reads it to pick the other mode.
     */
    private boolean isWebMode = true;

    /**
     * 权限请求码
     */
    private static final int REQUEST_PERMI = 1001;

    /**
     * Created eagerly, but replaced by the restored instances after a recreate so the pair in use
     * is the one the manager holds.
     */
    private BaseFragment mHomeWebFragment = new HomeWebFragment();
    private BaseFragment mHomeCarFragment = new HomeCarFragment();
    private DrawerLayout drawer;

    public static void start(Context context) {
        start(context, ID_BUS_DEFAULT);
    }

    public static void start(Context context, int idBus) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(LoginActivity.KEY_ID_BUS, idBus);
        // CLEAR_TASK with NEW_TASK removes every activity already in the task, so after logout or
        // account deletion nothing from the earlier session is left behind.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AppUtil.requestPermissions(this, REQUEST_PERMI);
    }

    @Override
    protected void initView() {
        initDrawerLayout();
        initHomeToolbar();
    }

    private void initHomeToolbar() {
        initToolbar();
        tvLeft.setOnClickListener(v -> {
            if (drawer != null) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        Drawable drawable = getResources().getDrawable(R.drawable.ic_toolbar_menu);
        // setCompoundDrawables draws using the drawable's bounds, so they are set to its intrinsic
        // size first; otherwise the icon would not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        tvLeft.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    protected void initData() {
        // Both fragments are added hidden once. Switching then only toggles visibility, so each
        // keeps its state. A recreate (day/night) restores both: they are used again, and the
        // hidden web fragment means native mode was shown.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(HomeWebFragment.class.toString());
        if (restored == null) {
            addFragments();
        } else {
            mHomeWebFragment = (BaseFragment) restored;
            mHomeCarFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(HomeCarFragment.class.toString());
        }
        // On first creation, any extras choose native mode: start always puts the bus id, so
        // launches through start open the car fragment, while an intent without extras opens web
        // mode.
        if (restored == null ? getIntent().getExtras() != null : restored.isHidden()) {
            showNativeMode();
        } else {
            showWebMode();
        }
        tvRight1.setOnClickListener(v -> {
            if (isWebMode) {
                showNativeMode();
            } else {
                showWebMode();
            }
        });
    }

    public void addFragments() {
        // Arguments go in before the fragment is added, and only on first creation; restored
        // fragments keep theirs.
        mHomeCarFragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Tags are the class's toString, which is the same text initData looks up, so changing
        // either side breaks the restore.
        transaction.add(R.id.view_activity_container, mHomeWebFragment, mHomeWebFragment.getClass().toString());
        transaction.add(R.id.view_activity_container, mHomeCarFragment, mHomeCarFragment.getClass().toString());
        transaction.hide(mHomeWebFragment);
        transaction.hide(mHomeCarFragment);
        // Allowing state loss avoids an exception when state is already saved, at the cost that
        // the change may be dropped.
        transaction.commitAllowingStateLoss();
    }

    public void showFragment(Fragment shown, Fragment hidden) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hide and show share one transaction, so both fragments are never shown together.
        transaction.hide(hidden);
        transaction.show(shown);
        transaction.commitAllowingStateLoss();
    }

    private void showNativeMode() {
        isWebMode = false;
        tvLeft.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.home_title_2);
        tvRight1.setVisibility(View.VISIBLE);
        tvRight1.setText(R.string.home_title_btn2);
        if (drawer != null) {
            // The drawer can be opened only in native mode; web mode locks it closed and hides the
            // menu button.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        showFragment(mHomeCarFragment, mHomeWebFragment);
    }

    private void showWebMode() {
        isWebMode = true;
        tvLeft.setVisibility(View.GONE);
        tvTitle.setText(R.string.home_title_1);
        tvRight1.setVisibility(View.VISIBLE);
        tvRight1.setText(R.string.home_title_btn1);
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        showFragment(mHomeWebFragment, mHomeCarFragment);
    }

    /**
     * 初始化侧边栏
     */
    private void initDrawerLayout() {
        drawer = findViewById(R.id.drawer_layout);
        View header = findViewById(R.id.view_drawer_header);
        header.setEnabled(false);
        TextView tvName = findViewById(R.id.tv_name);
        UInfo uInfo = app.getuInfo();
        if (uInfo != null) {
            tvName.setText(uInfo.name);
        }
        findViewById(R.id.btn_fingerprint).setOnClickListener(v -> {
            // Login-only entries send a logged-out user to the login screen instead.
            if (!app.isLogin()) {
                LoginActivity.start(this, ID_BUS_DEFAULT);
            } else {
                FingerprintActivity.start(this);
            }
        });
        findViewById(R.id.btn_language).setOnClickListener(v -> LanguageActivity.start(this));
        findViewById(R.id.btn_media).setOnClickListener(v -> {
            if (!app.isLogin()) {
                LoginActivity.start(this, ID_BUS_DEFAULT);
            } else {
                List<ItemVehicle> mListVehicle = app.getVehicleList();
                // Media needs at least one vehicle in the app's list.
                if (mListVehicle == null || mListVehicle.size() == 0) {
                    showToast(R.string.home_vehicle_add);
                } else {
                    VehiclePagerActivity.start(this, VehiclePagerActivity.FROM_MEDIA);
                }
            }
        });
        findViewById(R.id.btn_delete_user).setOnClickListener(v -> {
            if (!app.isLogin()) {
                LoginActivity.start(this, ID_BUS_DEFAULT);
            } else {
                DeleteUserActivity.start(this);
            }
        });
        View tvGuide = findViewById(R.id.btn_guide);
        tvGuide.setOnClickListener(v -> showGuideInOut(true));
        // The guide entry is offered only while app.isGuide() is false.
        if (app.isGuide()) {
            tvGuide.setVisibility(View.GONE);
        } else {
            tvGuide.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_daynight).setOnClickListener(v -> {
            // 夜间模式---重启Activity
            int mode = AppCompatDelegate.getDefaultNightMode();
            if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                this.recreate();
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                this.recreate();
            }
        });
        Button btnLogin = findViewById(R.id.btn_login_exit);
        // Label and action are fixed when the drawer is set up; logout restarts through start,
        // which builds a fresh instance showing the new state.
        if (app.isLogin()) {
            btnLogin.setText(R.string.nav_exit);
            btnLogin.setOnClickListener(v -> showDialogExit());
        } else {
            btnLogin.setText(R.string.nav_login);
            btnLogin.setOnClickListener(v -> LoginActivity.start(this, ID_BUS_DEFAULT));
        }
        TextView tVersion = findViewById(R.id.tv_version);
        tVersion.setText(getString(R.string.nav_version, AppUtil.getVersionName()));
    }

    @Override
    public void onBackPressed() {
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            exit();
        }
    }

    private long exitTime = 0;

    private void exit() {
        // exitTime starts at 0, so the first press always shows the toast. A second press 1500 ms
        // later exits, while one 2500 ms later shows the toast again and restarts the window.
        if (System.currentTimeMillis() - exitTime > (2 * 1000)) {
            exitTime = System.currentTimeMillis();
            showToast(R.string.exit_toast);
        } else {
            finish();
            // System.exit ends the whole process, not just this activity.
            System.exit(0);
        }
    }

    /**
     * 退出登录提示对话框
     */
    private void showDialogExit() {
        NoticeDialog.Builder builder = new NoticeDialog.Builder(this);
        builder.setTitle(R.string.exit_title);
        builder.setMessage(R.string.exit_msg);
        builder.setPositiveButton(R.string.exit_ok, (dialog, which) -> {
            // 注销用户---
            app.logout();
            // Restarting home clears the task, so screens opened while logged in are dropped.
            start(this);
        });
        builder.setNegativeButton(R.string.exit_cancel, null);
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 转发给HomeCarFragment
        mHomeCarFragment.onActivityResult(requestCode, resultCode, data);
    }
}
