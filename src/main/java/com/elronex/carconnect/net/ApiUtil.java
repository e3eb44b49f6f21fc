/*
 * Wraps request fields in the header/info JSON envelope and looks up stored mock responses for
 * guide mode.
 */
package com.elronex.carconnect.net;

import com.elronex.carconnect.App;
import com.elronex.carconnect.db.entity.MockEntity;
import com.elronex.carconnect.net.json.JsonUtil;
import com.elronex.carconnect.util.DateUtil;
import com.elronex.carconnect.util.LogU;

import java.util.LinkedHashMap;
import java.util.Map;

public class ApiUtil {
    /**
     * Null when the app holds no mock for apiId.
     */
    public static String getRespFromMock(String apiId) {
        MockEntity mock = App.getApp().getMapMock(apiId);
        return mock != null ? mock.getResp() : null;
    }

    public static String getReqJson(String apiId, Map<String, Object> info) {
        // Gives a six-digit number from 100000 to 999999; for example, Math.random() of 0.5 gives
        // 1 + 4.5 = 5.5, and 5.5 × 100000 = 550000. seq is the DateUtil.getDate() string followed
        // by these digits.
        int random = (int) ((1 + Math.random() * (9)) * 100000);
        String seq = DateUtil.getDate() + random;

        Map<String, Object> header = new LinkedHashMap<>();
        header.put("channel", "1002");
        header.put("interId", apiId);
        header.put("seq", seq);

        Map<String, Object> map = new LinkedHashMap<>();
        map.put("header", header);
        map.put("info", info);

        String reqJson = JsonUtil.toJson(map);

        // keep passwords out of the log
        String logJson = reqJson;
        if (info != null && (info.containsKey("password") || info.containsKey("newPWD"))) {
            logJson = "<hidden>";
        }

        LogU.i("getReqJson",
               "apiID==" + apiId + ", reqJson==\n" + logJson);

        return reqJson;
    }
}
