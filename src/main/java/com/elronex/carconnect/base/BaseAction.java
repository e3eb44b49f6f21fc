/*
 * Declares the view and data setup hooks that BaseFragment implements.
 */
package com.elronex.carconnect.base;

public interface BaseAction {

    /**
     * 初始化视图组件
     */
    void initView();

    /**
     * 初始化数据
     */
    void initData();

}
