/*
 * Derives display fields from a video file URL and carries all four values through a Parcel: the
 * URL, the file name, the timestamp text embedded in the name, and a readable date-time. setVideo
 * does the parsing by cutting the URL after its last slash and then after the last dash. It then
 * strips the extension and the underscore and passes the remaining digits to formatDateTime.
 */
package com.elronex.carconnect.biz.vehicle.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 视频物件
 */
public class ItemVideo implements Parcelable {

    /**
     * 视频地址
     */
    private String videoUrl;
    /**
     * 视频文件名
     */
    private String videoName;
    /**
     * 视频时间
     */
    private String videoTime;
    /**
     * 视频名字中带有的时间
     */
    private String videoNameTime;

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public String getVideoNameTime() {
        return videoNameTime;
    }

    public void setVideo(String url) {
        this.videoUrl = url;
        // For example, a URL ending in .../ch1-YYYYMMDD_hhmmss.mp4 gives the name
        // ch1-YYYYMMDD_hhmmss.mp4, the name time YYYYMMDD_hhmmss and the video time YYYY-MM-DD
        // hh:mm:ss. A null URL leaves videoName and videoTime null and leaves videoNameTime as it
        // was.
        String tmp = substring(videoUrl, "/");
        videoName = tmp;
        tmp = substring(tmp, "-");
        if (tmp != null) {
            tmp = tmp.replaceAll(".mp4", "");
            videoNameTime = tmp;
            tmp = tmp.replace("_", "");
        }
        videoTime = formatDateTime(tmp);
    }

    private String substring(String oldStr, String tag) {
        String newStr = oldStr;
        if (oldStr != null) {
            if (oldStr.contains(tag)) {
                // Returns the text after the last tag. If the input is null, lacks the tag, or
                // ends with it, the input comes back unchanged.
                int index = oldStr.lastIndexOf(tag) + 1;
                if (index < oldStr.length()) {
                    newStr = oldStr.substring(index);
                }
            }
        }
        return newStr;
    }

    private String formatDateTime(String str) {
        String formatTime = str;
        // Null strings and strings shorter than 14 characters are returned as they are. Each
        // insert index counts the separators already added, so 14 digits become 19 characters.
        if (formatTime != null && formatTime.length() >= 14) {
            StringBuffer formatStr = new StringBuffer(formatTime);
            formatStr.insert(4, "-");
            formatStr.insert(7, "-");
            formatStr.insert(10, " ");
            formatStr.insert(13, ":");
            formatStr.insert(16, ":");
            formatTime = formatStr.toString();
        }
        return formatTime;
    }

    /******************** Parcel methods ********************/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoUrl);
        dest.writeString(videoName);
        dest.writeString(videoTime);
        dest.writeString(videoNameTime);
    }

    public static final Creator<ItemVideo> CREATOR = new Creator<ItemVideo>() {
        @Override
        public ItemVideo createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        private ItemVideo readFromParcel(Parcel source) {
            ItemVideo item = new ItemVideo();
            item.videoUrl = source.readString();
            item.videoName = source.readString();
            item.videoTime = source.readString();
            item.videoNameTime = source.readString();
            return item;
        }

        @Override
        public ItemVideo[] newArray(int size) {
            return new ItemVideo[size];
        }
    };
}
