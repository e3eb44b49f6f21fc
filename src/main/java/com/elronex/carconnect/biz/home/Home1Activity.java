/*
 * Older home screen, marked deprecated, made of an ad carousel, a two-column grid of feature tabs
 * and a pager of the user's vehicles. The carousel and tabs are built once in initView from
 * HomeViewModel, while the vehicle pager is rebuilt from the app's vehicle list on every onStart,
 * so changes made elsewhere show on return. Tab clicks arrive through onItemClick and route to the
 * guide or to vehicle screens, most of which need at least one vehicle. currentItem is shared by
 * the page listener, the previous/next buttons and each rebuild, keeping the pager on the same
 * vehicle.
 */
package com.elronex.carconnect.biz.home;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elronex.carconnect.R;
import com.elronex.carconnect.base.BaseActivity;
import com.elronex.carconnect.base.BaseRViewHolder;
import com.elronex.carconnect.biz.home.adapter.HomeTabAdapter;
import com.elronex.carconnect.biz.home.item.ItemPage;
import com.elronex.carconnect.biz.home.item.ItemTab;
import com.elronex.carconnect.biz.home.widget.FixedGLManager;
import com.elronex.carconnect.biz.home.widget.LineDecoration;
import com.elronex.carconnect.biz.vehicle.VehicleActivity;
import com.elronex.carconnect.biz.vehicle.VehiclePagerActivity;
import com.elronex.carconnect.biz.vehicle.adapter.VehiclePagerAdapter;
import com.elronex.carconnect.biz.vehicle.item.ItemVehicle;
import com.elronex.carconnect.util.LogU;
import com.elronex.carconnect.vm.HomeViewModel;
import com.elronex.carconnect.widget.IndicatorViewPager;
import com.elronex.carconnect.widget.RunViewPager;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class Home1Activity extends BaseActivity implements BaseRViewHolder.OnItemClickListener {

    // 车辆Vehicle
    private View llVehicle;
    private IndicatorViewPager vpVehicle;
    private List<ItemVehicle> mListVehicle;
    /**
     * Index of the vehicle page on screen. It outlives rebuilds so that onStart can restore the
     * position.
     */
    private int currentItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home1);
    }

    @Override
    protected void initView() {
        // 首页广告图
        initPagerViews(HomeViewModel.getPageList());
        // 首页功能板块
        initTabView(HomeViewModel.getTabList(this));

        // 车辆展示板块
        llVehicle = findViewById(R.id.ll_vehicle);
        vpVehicle = findViewById(R.id.vp_vehicle);
        // The listener is attached once here; the adapter is replaced on every onStart.
        vpVehicle.addOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        initVehicleViewPager();
    }

    /**
     * 车辆viewPager
     */
    private void initVehicleViewPager() {
        initVehicleView(getVehicleList());
    }

    private List<ItemVehicle> getVehicleList() {
        // The real list, possibly null or empty, is kept in mListVehicle. enterBus checks that
        // list, not the placeholder returned below.
        mListVehicle = app.getVehicleList();
        // 车辆列表为空，设置一个空车辆
        if (mListVehicle == null || mListVehicle.size() == 0) {
            List<ItemVehicle> vehicles = new ArrayList<>();
            // One empty vehicle gives the pager a single page, so with no vehicles the section
            // still shows one card and one indicator.
            vehicles.add(new ItemVehicle());
            return vehicles;
        }
        return mListVehicle;
    }

    /**
     * 配置页面轮播图
     *
     * @param pages the list of pages to describe
     */
    private void initPagerViews(List<ItemPage> pages) {
        RunViewPager vpAd = findViewById(R.id.view_pager_ad);
        // A null or empty list leaves the carousel unconfigured.
        if (pages != null && pages.size() > 0) {
            vpAd.setViewPagerViews(getPagerViews(pages), (parent, v, position, id) -> {
                ItemPage item = pages.get(position);
                item.getItemId();
                item.getItemName();
                item.getItemGoUrl();
            });
        }
    }

    private List<View> getPagerViews(List<ItemPage> pages) {
        Resources resources = getResources();
        Drawable defaultImg = resources.getDrawable(R.drawable.img_ad_1);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            ItemPage page = pages.get(i);
            ImageView img = new ImageView(this);
            img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            // The default is set first, so pages with an image URL keep it, since only local
            // resource ids are loaded here.
            img.setImageDrawable(defaultImg);
            if (TextUtils.isEmpty(page.getItemImageUrl())) {
                // 加载本地图片
                int resId = page.getItemImageResId();
                // Both -1 and 0 mean there is no local image.
                if (resId == -1 || resId == 0) {
                    img.setImageDrawable(defaultImg);
                } else {
                    // An id that does not resolve to a drawable throws, and the page falls back to
                    // the default.
                    try {
                        img.setImageDrawable(resources.getDrawable(resId));
                    } catch (Exception e) {
                        e.printStackTrace();
                        img.setImageDrawable(defaultImg);
                    }
                }
            }
            views.add(img);
        }
        return views;
    }

    /**
     * 配置首页分类板块
     *
     * @param tabs the recycler view data
     */
    private void initTabView(List<ItemTab> tabs) {
        RecyclerView mRecyclerView = findViewById(R.id.recycler_view_tab);
        // 设置默认的动画
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 设置分割线
        mRecyclerView.addItemDecoration(new LineDecoration());
        HomeTabAdapter adapter = new HomeTabAdapter(tabs, this);
        mRecyclerView.setAdapter(adapter);
        // Two spans, with every item taking one span, give two tabs per row; five tabs fill three
        // rows, the last holding one.
        GridLayoutManager manager = new FixedGLManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 每项均占1个SpanSize
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(manager);
    }

    /**
     * 点击事件
     *
     * @param v    点击的View
     * @param pos  position
     * @param id   itemId  通过该itemId进行逻辑控制
     * @param item 数据
     */
    @Override
    public void onItemClick(View v, int pos, long id, Object item) {
        // The item id carries the tab's string resource id, which is what the comparisons below
        // match.
        int itemId = (int) id;
        if (itemId == R.string.home_tab_guide) {// 用户手册
            showGuideInOut(true);
        } else {// 跳转到相应模块
            enterBus(itemId);
        }
    }

    private void enterBus(@StringRes int itemId) {
        // Vehicle management opens without checking for vehicles.
        if (itemId == R.string.home_tab_vehicle) {
            // 车辆管理
            VehicleActivity.start(this, 0, 0);
        } else {
            // Every other tab needs a real vehicle; the placeholder card does not count.
            if (mListVehicle == null || mListVehicle.size() == 0) {
                showToast(R.string.home_vehicle_add);
                return;
            }
            // Ids not listed here do nothing.
            switch (itemId) {
                case R.string.home_tab_track:// 车辆跟踪
                    VehiclePagerActivity.start(this, VehiclePagerActivity.FROM_MAP);
                    break;
                case R.string.home_tab_video_real:// 视频实时
                    VehiclePagerActivity.start(this, VehiclePagerActivity.FROM_VIDEO_REAL);
                    break;
                case R.string.home_tab_video_history:// 视频历史
                    VehiclePagerActivity.start(this, VehiclePagerActivity.FROM_VIDEO_HISTORY);
                    break;
                case R.string.home_tab_media:// 媒体中心
                    VehiclePagerActivity.start(this, VehiclePagerActivity.FROM_MEDIA);
                    break;
            }
        }
    }

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // Swipes keep currentItem in step with the page shown, so the buttons step from the
            // page the user sees.
            currentItem = vpVehicle.getCurrentItem();
            LogU.i(TAG, "onPageSelected-->position" + position + ", currentItem==" + currentItem);
        }
    };

    /**
     * 配置首页车辆板块
     */
    private void initVehicleView(List<ItemVehicle> vehicles) {
        // 配置车辆信息
        if (vehicles != null && vehicles.size() > 0) {
            // getVehicleList never returns an empty list, so when called from onStart the section
            // is always visible.
            llVehicle.setVisibility(View.VISIBLE);
        } else {
            llVehicle.setVisibility(View.GONE);
        }
        VehiclePagerAdapter vehicleAdapter = new VehiclePagerAdapter(vehicles);
        vpVehicle.setAdapter(vehicleAdapter);
        vpVehicle.setCircleNum(vehicles != null ? vehicles.size() : 0);
        // 设置当前item
        vpVehicle.setCurrentItem(currentItem);
        currentItem = vpVehicle.getCurrentItem();
        vehicleAdapter.setOnItemClickListener(new VehiclePagerAdapter.OnItemClickListener() {
            @Override
            public void onPreviousClick(View v, int position) {
                // Previous and next stay within 0 to size-1: with three vehicles, next on index 2
                // does nothing.
                if (currentItem > 0) {
                    currentItem--;
                    vpVehicle.setCurrentItem(currentItem);
                }
            }

            @Override
            public void onNextClick(View v, int position) {
                if (currentItem < vehicles.size() - 1) {
                    currentItem++;
                    vpVehicle.setCurrentItem(currentItem);
                }
            }

            @Override
            public void onItemClick(View v, int position) {
            }
        });
    }
}
