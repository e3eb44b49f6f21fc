/*
 * Base for the app's fragments: each one inflates a shared base layout and places its own layout,
 * named by getLayoutId, inside that layout's container view. onAttach caches the host as a
 * BaseActivity along with the App. onCreateView builds the views, binds ButterKnife to the
 * fragment's layout and then calls initView and initData; onDestroyView releases that binding.
 * Clicks and network callbacks do nothing by default, and toasts go through the host activity.
 */
package com.elronex.carconnect.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elronex.carconnect.App;
import com.elronex.carconnect.R;
import com.elronex.carconnect.net.resp.ApiResp;
import com.elronex.carconnect.net.socket.IRespListener;
import com.elronex.carconnect.util.LogU;

public abstract class BaseFragment extends Fragment implements BaseAction, View.OnClickListener, IRespListener {
    protected static final String TAG = BaseFragment.class.getSimpleName();

    protected App app;// 应用

    protected LayoutInflater inflater;
    /** 基础布局Layout--view */
    protected View mViewBase;
    /** Fragment容器--layout */
    protected ViewGroup mViewContainer;

    protected BaseActivity mActivity;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast throws ClassCastException unless the host is a BaseActivity, so these fragments
        // must live in one.
        mActivity = (BaseActivity) getActivity();

        app = App.getApp();

    }

    @CallSuper
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogU.i(TAG, getClass().getSimpleName() + "---------onCreateView---------");

        super.onCreateView(inflater, container, savedInstanceState);

        this.inflater = inflater;

        // Inflated with no parent; the fragment manager attaches the returned view.
        mViewBase = inflater.inflate(R.layout.fragment_base, null);

        // Must follow the inflate above, because findViewById searches mViewBase.
        mViewContainer = findViewById(R.id.view_fragment_container);

        // Runs the subclass hooks before onCreateView returns, so they see bound views that are
        // not yet attached to the window.
        setContentView(getLayoutId());

        return mViewBase;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        LogU.i(TAG, getClass().getSimpleName() + "---------setUserVisibleHint---------isVisibleToUser==" + isVisibleToUser);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        LogU.i(TAG, getClass().getSimpleName() + "---------onHiddenChanged---------hidden==" + hidden);

    }

    private Unbinder binder;

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // binder stays null when getLayoutId returned 0, because nothing was bound.
        if (binder != null) {

            binder.unbind();

        }

    }

    @SuppressWarnings("unchecked")
    protected final <T extends View> T findViewById(@IdRes int id) {

        // The unchecked cast lets callers assign the result to any View subtype; a wrong type
        // fails with ClassCastException where the result is used.
        return (T) mViewBase.findViewById(id);

    }

    /**
     * Returning 0 leaves the container empty and skips binding and both init hooks.
     */
    protected abstract @LayoutRes int getLayoutId();

    private void setContentView(@LayoutRes int layoutResID) {
        LogU.i(TAG, getClass().getSimpleName() + "---------setContentView---------layoutResID==" + layoutResID);

        if (layoutResID != 0) {

            View mView = inflater.inflate(layoutResID, null);

            // Clearing first leaves exactly one child in the container if this runs again.
            mViewContainer.removeAllViews();

            mViewContainer.addView(mView);

            binder = ButterKnife.bind(this, mView);

            initView();

            initData();

        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onFailure(String apiId, String reqJson, ApiResp resp, String code, String message, String... args) {

        return false;
    }

    @Override
    public boolean onSuccess(String apiId, String reqJson, ApiResp resp, String respJson, String... args) {

        return false;
    }

    protected void showToast(CharSequence text) {

        App.showToast(mActivity, text);

    }

    protected void showToast(@StringRes int resId) {

        App.showToast(mActivity, resId);

    }

    @CallSuper
    @Override
    public void initView() {

    }

    @CallSuper
    @Override
    public void initData() {

    }

}
