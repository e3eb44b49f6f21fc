/*
 * Builds the request body for each server interface and sends it over a shared socket connection,
 * or answers from a stored mock response. Each public req method fills an insertion-ordered info
 * map and passes it to request. request turns the map into the header/info JSON through
 * ApiUtil.getReqJson. It then asks isGuide whether the app is in guide mode: if so, the listener
 * is answered at once and null comes back; otherwise Socket.getInstance().request sends the JSON
 * and returns a Cancellable. Results reach callers only through IRespListener callbacks, so
 * callers must accept a null Cancellable.
 */
package com.elronex.carconnect.net;

import android.support.annotation.Nullable;

import com.elronex.carconnect.App;
import com.elronex.carconnect.net.json.JsonUtil;
import com.elronex.carconnect.net.socket.IRespListener;
import com.elronex.carconnect.net.socket.Socket;
import com.koushikdutta.async.future.Cancellable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class Api {
    public final static String SOCKET_HOST = "203.0.113.10";
    public final static int SOCKET_PORT = 5555;

    public final static String ID_REGISTRATION = "1001";// 用户注册
    public final static String ID_LOGIN = "1002";// 用户登录
    public final static String ID_VERIFY = "1003";// 验证验证码
    public final static String ID_RESET = "1004";// 重置密码
    public final static String ID_BINDING = "1005";// 绑定车辆
    public final static String ID_UNBINDING = "1006";// 解绑车辆
    public final static String ID_FILE_ACQ = "1007";// 多媒体文件获取请求
    public final static String ID_FILE_UPLOAD = "1008";// 多媒体文件上传
    public final static String ID_FILE_UPLOAD_STATUS = "1009";// 实时多媒体上传状态
    public final static String ID_DELETE_USER = "1010";// 注销用户
    public final static String ID_PRODUCT_SEARCH = "1011";// 产品查询
    public final static String ID_SMS_SEND = "1012";// 短信发送
    public final static String ID_VEHICLE_CONDITION = "1013";// 新车状况

    public final static String TYPE_SMS_REGISTRATION = "1";// 短信验证类型 注册
    public final static String TYPE_SMS_RESET = "2";// 短信验证类型 重置

    public final static String TYPE_VIDEO_REALTIME = "2";
    public final static String TYPE_VIDEO_HISTORY = "3";
    public final static String TYPE_TRACK_VIEW = "1";

    public final static String STATUS_CHECK_SONG = "1";
    public final static String STATUS_CHECK_VIDEO = "2";
    public final static String STATUS_STOP_VIDEO = "3";

    /**
     * Returns true only in guide mode, after calling listener.onSuccess with the stored mock for
     * apiId, both parsed by JsonUtil and as the raw string. This callback runs on the caller's
     * thread before request returns. getRespFromMock gives null when no mock is stored for apiId,
     * and that null is passed on as it is.
     */
    private static boolean isGuide(String apiId, String reg, IRespListener listener) {
        if (App.getApp().isGuide()) {
            String resp = ApiUtil.getRespFromMock(apiId);
            listener.onSuccess(apiId, reg, JsonUtil.fromJson(resp), resp);
            return true;
        }
        return false;
    }

    @Nullable
    private static Cancellable request(IRespListener listener, String apiId, Map<String, Object> info) {
        // The JSON is built before the guide check, so the mock path and the socket path both hand
        // the listener the same reg string, each with a fresh seq.
        String reg = ApiUtil.getReqJson(apiId, info);
        if (isGuide(apiId, reg, listener)) return null;

        // Only reached outside guide mode; the returned Cancellable lets the caller abort the
        // pending socket request.
        return Socket.getInstance().request(apiId, reg, listener);
    }

    public static Cancellable reqRegistration(IRespListener listener,
                                              String account,
                                              String password,
                                              String name) {
        // LinkedHashMap keeps insertion order, so JsonUtil receives the fields in the order they
        // are put here. Every request method below builds its info map this way.
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("type", "1");
        info.put("code", "86");
        info.put("account", account);
        info.put("password", password);
        info.put("name", name);
        // remark is sent as an empty string rather than left out of the map.
        info.put("remark", "");

        return request(listener, ID_REGISTRATION, info);
    }

    public static Cancellable reqLogin(IRespListener listener,
                                       String account,
                                       String password) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("type", "1");
        info.put("code", "86");
        info.put("account", account);
        info.put("password", password);

        return request(listener, ID_LOGIN, info);
    }

    public static Cancellable reqVerify(IRespListener listener,
                                        String account,
                                        String netCode) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("account", account);
        info.put("netCode", netCode);

        return request(listener, ID_VERIFY, info);
    }

    public static Cancellable reqReset(IRespListener listener,
                                       String account,
                                       String newPwd) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("account", account);
        // The key is spelled newPWD, and ApiUtil.getReqJson hides the log line when it finds this
        // key.
        info.put("newPWD", newPwd);

        return request(listener, ID_RESET, info);
    }

    public static Cancellable reqBinding(IRespListener listener,
                                         String uid,
                                         String vin,
                                         String plateNum,
                                         String brand) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", uid);
        info.put("vin", vin);
        info.put("plateNum", plateNum);
        info.put("brand", brand);

        return request(listener, ID_BINDING, info);
    }

    public static Cancellable reqUnbinding(IRespListener listener,
                                           String uid,
                                           String vin) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", uid);
        info.put("vin", vin);

        return request(listener, ID_UNBINDING, info);
    }

    public static Cancellable reqFileAcq(IRespListener listener,
                                         String uid,
                                         String vin,
                                         String type,
                                         String sTime,
                                         String eTime) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", uid);
        info.put("vin", vin);
        info.put("type", type);

        // Only a realtime request (type "2") leaves out the time range. For example, type "2"
        // sends just uid, vin and type, while type "3" or "1" also sends sTime and eTime, even
        // when they are null.
        if (!TYPE_VIDEO_REALTIME.equals(type)) {
            info.put("sTime", sTime);
            info.put("eTime", eTime);
        }

        return request(listener, ID_FILE_ACQ, info);
    }

    public static Cancellable reqFileUpload(IRespListener listener,
                                            String uid,
                                            String vin,
                                            String filePath) {
        // Checks the path before anything is read or sent. When the file is missing, the
        // listener's onFailure gets ERROR_FILE_PATH, with an empty reg and a null body, and the
        // method returns null without touching the network.
        File file = new File(filePath);
        if (!file.exists()) {
            listener.onFailure(ID_FILE_UPLOAD, "", null, Error.ERROR_FILE_PATH, "");
            return null;
        }
        String fileName = file.getName();
        // fileSize is the raw byte count, so a 3000-byte file sends "3000" even though its Base64
        // payload is longer.
        String fileSize = file.length() + "";
        // The whole file is read into memory and Base64-encoded as one chunk. A read failure gives
        // null here, which is reported as ERROR_FILE_DATA.
        Map<String, String> fileData = ApiFile.getReqFileData(file);
        if (fileData == null) {
            listener.onFailure(ID_FILE_UPLOAD, "", null, Error.ERROR_FILE_DATA, "");
            return null;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", uid);
        info.put("vin", vin);
        info.put("type", "1");
        info.put("fileName", fileName);
        info.put("fileSize", fileSize);
        info.put("fileData", fileData);

        return request(listener, ID_FILE_UPLOAD, info);
    }

    /**
     * For a caller that already holds a chunk map, such as one entry from
     * ApiFile.getReqFileDataList. The map is sent exactly as given, with no check of its offset or
     * size.
     */
    public static Cancellable reqFileUpload(IRespListener listener,
                                            String uid,
                                            String vin,
                                            String fileName,
                                            String fileSize,
                                            Map<String, String> fileData) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", uid);
        info.put("vin", vin);
        info.put("type", "1");
        info.put("fileName", fileName);
        info.put("fileSize", fileSize);
        info.put("fileData", fileData);

        return request(listener, ID_FILE_UPLOAD, info);
    }

    /**
     * Sends the upload fields without any fileData entry.
     */
    public static Cancellable reqFileUpload(IRespListener listener,
                                            String uid,
                                            String vin,
                                            String fileName,
                                            String fileSize) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", uid);
        info.put("vin", vin);
        info.put("type", "1");
        info.put("fileName", fileName);
        info.put("fileSize", fileSize);

        return request(listener, ID_FILE_UPLOAD, info);
    }

    /**
     * Only builds the JSON string: nothing is sent and guide mode is not checked, so the caller
     * must send it itself. Each call produces a new seq.
     */
    public static String reqFileUpload(String uid,
                                       String vin,
                                       String fileName,
                                       String fileSize,
                                       Map<String, String> fileData) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", uid);
        info.put("vin", vin);
        info.put("type", "1");
        info.put("fileName", fileName);
        info.put("fileSize", fileSize);
        info.put("fileData", fileData);

        return ApiUtil.getReqJson(ID_FILE_UPLOAD, info);
    }

    public static Cancellable reqFileUploadStatus(IRespListener listener,
                                                  String uid,
                                                  String vin,
                                                  String type,
                                                  String fileName) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", uid);
        info.put("vin", vin);
        info.put("type", type);
        info.put("fileName", fileName);

        return request(listener, ID_FILE_UPLOAD_STATUS, info);
    }

    /**
     * delType and type are both fixed at "1".
     */
    public static Cancellable reqDeleteUser(IRespListener listener, String uid, String account) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", uid);
        info.put("delType", "1");
        info.put("type", "1");
        info.put("account", account);

        return request(listener, ID_DELETE_USER, info);
    }

    public static Cancellable reqProductSearch(IRespListener listener) {
        return null;
    }

    /**
     * type is sent as given, for example TYPE_SMS_REGISTRATION or TYPE_SMS_RESET; msg is always an
     * empty string.
     */
    public static Cancellable reqSmsSend(IRespListener listener, String type, String phone) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("type", type);
        info.put("code", "86");
        info.put("phone", phone);
        info.put("msg", "");

        return request(listener, ID_SMS_SEND, info);
    }

    public static Cancellable reqVehicleCondition(IRespListener listener, String uid, String vin) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", uid);
        info.put("vin", vin);
        info.put("type", "1");

        return request(listener, ID_VEHICLE_CONDITION, info);
    }
}
