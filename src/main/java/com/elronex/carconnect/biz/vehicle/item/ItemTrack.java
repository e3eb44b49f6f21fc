/*
 * Collects a driving track as an ordered list of map points plus their timestamps, and can be
 * passed between Android components as a Parcelable. Callers feed raw latitude/longitude strings
 * through setLatLngTime, which keeps the first and latest accepted time as the start and end of
 * the track. The getters then expose those two times and the point list.
 */
package com.elronex.carconnect.biz.vehicle.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps2d.model.LatLng;
import com.elronex.carconnect.util.MapUtil;
import com.elronex.carconnect.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 行车轨迹中用到的item
 */
public class ItemTrack implements Parcelable {

    /**
     * field: 起始时间
     */
    private String sTime;
    /**
     * field: 结束时间
     */
    private String eTime;
    /**
     * field: 时间
     */
    private List<String> times = new ArrayList<String>();
    /**
     * field: 所有的巡航点
     */
    private ArrayList<LatLng> latLngs = new ArrayList<LatLng>();

    /**
     * func: 获取sTime
     *
     * @return sTime
     */
    public String getsTime() {
        return sTime;
    }

    /**
     * func : 获取eTime
     *
     * @return eTime
     */
    public String geteTime() {
        return eTime;
    }

    /**
     * func : 获取所有的巡航点
     *
     * @return latLngs
     */
    public ArrayList<LatLng> getLatLngs() {
        return latLngs;
    }

    /**
     * func : 设置巡航点
     */
    public void setLatLngTime(String lat_str, String lng_str, String time) {
        // Points where either coordinate parses to exactly 0 are dropped together with their time,
        // so times and latLngs stay the same length. For example, feeding (a, b, t1), (0, b, t2),
        // (c, d, t3) with nonzero a to d keeps two points, with sTime t1 and eTime t3.
        double lat = StringUtil.str2double(lat_str);
        double lng = StringUtil.str2double(lng_str);
        if (lat != 0 && lng != 0) {
            LatLng latLng = new LatLng(lat, lng);
            latLngs.add(MapUtil.get().convert(latLng));
            times.add(time);
            int size = times.size();
            // sTime is set only by the first accepted call, while eTime moves to every newly
            // accepted time.
            if (size == 1) {
                sTime = times.get(0);
            }
            eTime = times.get(size - 1);
        }
    }

    /**
     * Parcel functions
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel: start time, end time, then points.
        dest.writeString(sTime);
        dest.writeString(eTime);
        dest.writeList(latLngs);
    }

    public static final Parcelable.Creator<ItemTrack> CREATOR = new Parcelable.Creator<ItemTrack>() {
        @Override
        public ItemTrack createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @SuppressWarnings("unchecked")
        private ItemTrack readFromParcel(Parcel source) {
            ItemTrack item = new ItemTrack();
            item.sTime = source.readString();
            item.eTime = source.readString();
            // The parcel uses this class loader to rebuild each LatLng element of the list.
            item.latLngs = source.readArrayList(ItemTrack.class.getClassLoader());
            return item;
        }

        @Override
        public ItemTrack[] newArray(int size) {
            return new ItemTrack[size];
        }
    };
}
