/*
 * Holds the state of one row in the media list: whether it is ticked, the shown name, the path and
 * the size as readable text, the upload state, and the name and byte size used when uploading. The
 * accessors store and return values as given, with no checks or conversion.
 */
package com.elronex.carconnect.biz.media.item;

import com.elronex.carconnect.base.BaseRItem;

/**
 * One file row of the media list.
 */
public class ItemMedia extends BaseRItem {
    /**
     * 是否选中
     */
    private boolean mediaChecked;
    /**
     * 文件名
     */
    private String mediaName;
    /**
     * 文件路径
     */
    private String mediaPath;
    /**
     * 文件大小，可读文字
     */
    private String mediaSize;
    /**
     * 上传状态，MediaActivity.UPLOADED_*
     */
    private int mediaUploaded;
    /**
     * 上传时的文件名
     */
    private String fileName;
    /**
     * 上传时的文件大小，字节
     */
    private long fileSize;

    /**
     * A new item starts unticked, since the field defaults to false.
     */
    public boolean isMediaChecked() {
        return mediaChecked;
    }

    public void setMediaChecked(boolean mediaChecked) {
        this.mediaChecked = mediaChecked;
    }

    public String getMediaName() {
        return mediaName;
    }

    public void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public String getMediaSize() {
        return mediaSize;
    }

    public void setMediaSize(String mediaSize) {
        this.mediaSize = mediaSize;
    }

    /**
     * The upload state is a plain int code, and the setter takes any value without a range check.
     */
    public int getMediaUploaded() {
        return mediaUploaded;
    }

    public void setMediaUploaded(int mediaUploaded) {
        this.mediaUploaded = mediaUploaded;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * This stays 0 until it is set, unlike the text in mediaSize, which stays null.
     */
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
