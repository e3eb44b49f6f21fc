/*
 * Supplies the static data the home screen builds from: a one-entry page list, the tab list,
 * twelve numbered periods and two fixed map polylines. None of these methods read ViewModel state,
 * so callers can use them without obtaining an instance. The tab list depends on
 * App.getApp().isGuide(), and the period dates come from DateUtil. Only the second polyline sends
 * its points through MapUtil's converter; the first returns its coordinates exactly as written.
 */
package com.elronex.carconnect.vm;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.support.annotation.NonNull;

import com.amap.api.maps2d.model.LatLng;
import com.elronex.carconnect.App;
import com.elronex.carconnect.R;
import com.elronex.carconnect.biz.home.item.ItemPage;
import com.elronex.carconnect.biz.home.item.ItemTab;
import com.elronex.carconnect.biz.vehicle.item.ItemPeriod;
import com.elronex.carconnect.util.DateUtil;
import com.elronex.carconnect.util.MapUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页ViewModel
 */
public class HomeViewModel extends AndroidViewModel {

    private App app;

    /**
     * The Application passed in is cast to App, so it must be that subclass or construction throws
     * ClassCastException.
     */
    public HomeViewModel(@NonNull Application application) {
        super(application);
        app = ((App) application);
    }

    /**
     * Builds a fresh list on every call, so callers may modify it freely; it always holds exactly
     * one ItemPage backed by a bundled drawable.
     */
    public static List<ItemPage> getPageList() {
        List<ItemPage> list = new ArrayList<>();
        ItemPage item1 = new ItemPage("1", "name1",
                R.drawable.img_ad_1, "", "https://www.baidu.com/");
        list.add(item1);
        return list;
    }

    /**
     * Returns five tabs in a fixed order, plus a sixth guide tab at the end only while isGuide()
     * is false. Each ItemTab receives the same string resource id in both id positions, a
     * drawable, and that string resolved through the given activity.
     */
    public static List<ItemTab> getTabList(Activity activity) {
        List<ItemTab> list = new ArrayList<>();
        String tab_vehicle_name = activity.getString(R.string.home_tab_vehicle);
        list.add(new ItemTab(R.string.home_tab_vehicle, R.string.home_tab_vehicle, R.drawable.ic_tab_vehicle, tab_vehicle_name));

        String tab_track_name = activity.getString(R.string.home_tab_track);
        list.add(new ItemTab(R.string.home_tab_track, R.string.home_tab_track, R.drawable.ic_tab_track, tab_track_name));

        String tab_video_real_name = activity.getString(R.string.home_tab_video_real);
        list.add(new ItemTab(R.string.home_tab_video_real, R.string.home_tab_video_real, R.drawable.ic_tab_video_real, tab_video_real_name));

        String tab_video_history_name = activity.getString(R.string.home_tab_video_history);
        list.add(new ItemTab(R.string.home_tab_video_history, R.string.home_tab_video_history, R.drawable.ic_tab_video_history, tab_video_history_name));

        String tab_media_name = activity.getString(R.string.home_tab_media);
        list.add(new ItemTab(R.string.home_tab_media, R.string.home_tab_media, R.drawable.ic_tab_media, tab_media_name));

        // Reads the flag from the App singleton rather than from the activity argument, so the
        // answer reflects the global app state at the time of the call.
        if (!App.getApp().isGuide()) {
            String tab_guide_name = activity.getString(R.string.home_tab_guide);
            list.add(new ItemTab(R.string.home_tab_guide, R.string.home_tab_guide, R.drawable.ic_tab_guide, tab_guide_name));
        }
        return list;
    }

    /**
     * Produces twelve periods numbered "1" to "12". Each period's end is built from the same
     * DateUtil.getDate argument as the next period's start: period "1" uses getDate(1) and
     * getDate(2), period "2" uses getDate(2) and getDate(3), and so on up to getDate(13).
     */
    public static List<ItemPeriod> getPeriodList() {
        List<ItemPeriod> list = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            ItemPeriod period = new ItemPeriod();
            period.setPeriodNum((i + 1) + "");
            period.setPeriodStart(DateUtil.getDate(i + 1));
            period.setPeriodEnd(DateUtil.getDate(i + 2));
            period.setPeriodName(DateUtil.getDateName(i + 1));
            list.add(period);
        }
        return list;
    }

    /**
     * Hands each point to the shared MapUtil instance; every point-by-point caller goes through
     * this single helper.
     */
    private static LatLng convert(LatLng point) {
        return MapUtil.get().convert(point);
    }

    /**
     * Returns 27 fixed points in drawing order, passed to LatLng as latitude then longitude with
     * no conversion, in a new list on each call.
     */
    public static ArrayList<LatLng> getPolylineGz() {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        latLngs.add(new LatLng(23.113721, 113.326300));
        latLngs.add(new LatLng(23.113657, 113.327566));
        latLngs.add(new LatLng(23.115482, 113.327775));
        latLngs.add(new LatLng(23.115941, 113.327786));
        latLngs.add(new LatLng(23.116356, 113.327802));
        latLngs.add(new LatLng(23.116795, 113.327802));
        latLngs.add(new LatLng(23.117747, 113.327829));
        latLngs.add(new LatLng(23.118744, 113.327834));
        latLngs.add(new LatLng(23.118665, 113.328972));
        latLngs.add(new LatLng(23.118591, 113.330023));
        latLngs.add(new LatLng(23.118433, 113.331933));
        latLngs.add(new LatLng(23.118482, 113.332271));
        latLngs.add(new LatLng(23.118300, 113.335076));
        latLngs.add(new LatLng(23.118107, 113.338418));
        latLngs.add(new LatLng(23.117688, 113.342683));
        latLngs.add(new LatLng(23.117688, 113.343316));
        latLngs.add(new LatLng(23.119010, 113.343295));
        latLngs.add(new LatLng(23.121457, 113.343380));
        latLngs.add(new LatLng(23.121911, 113.343413));
        latLngs.add(new LatLng(23.123499, 113.343488));
        latLngs.add(new LatLng(23.124200, 113.343509));
        latLngs.add(new LatLng(23.125976, 113.343466));
        latLngs.add(new LatLng(23.126035, 113.345623));
        latLngs.add(new LatLng(23.126016, 113.347811));
        latLngs.add(new LatLng(23.127052, 113.347972));
        latLngs.add(new LatLng(23.127071, 113.348562));
        latLngs.add(new LatLng(23.128275, 113.348519));
        return latLngs;
    }

    /**
     * Returns 13 fixed points, and each one is passed through convert before it is added, unlike
     * getPolylineGz.
     */
    public static ArrayList<LatLng> getPolylineNewzealand() {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        latLngs.add(convert(new LatLng(-36.751557, 174.713878)));
        latLngs.add(convert(new LatLng(-36.751583, 174.713968)));
        latLngs.add(convert(new LatLng(-36.751587, 174.713971)));
        latLngs.add(convert(new LatLng(-36.751592, 174.713970)));
        latLngs.add(convert(new LatLng(-36.751585, 174.713966)));
        latLngs.add(convert(new LatLng(-36.751584, 174.713965)));
        latLngs.add(convert(new LatLng(-36.751575, 174.713961)));
        latLngs.add(convert(new LatLng(-36.751566, 174.713956)));
        latLngs.add(convert(new LatLng(-36.751556, 174.713950)));
        latLngs.add(convert(new LatLng(-36.751551, 174.713946)));
        latLngs.add(convert(new LatLng(-36.751546, 174.713943)));
        latLngs.add(convert(new LatLng(-36.751544, 174.713941)));
        latLngs.add(convert(new LatLng(-36.751540, 174.713938)));
        return latLngs;
    }

}
