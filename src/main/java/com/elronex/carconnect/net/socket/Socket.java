package com.elronex.carconnect.net.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elronex.carconnect.App;
import com.elronex.carconnect.net.Api;
import com.elronex.carconnect.net.Error;
import com.elronex.carconnect.net.json.JsonUtil;
import com.elronex.carconnect.net.resp.ApiResp;
import com.elronex.carconnect.util.LogU;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.future.Cancellable;
import com.koushikdutta.async.future.SimpleCancellable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * JSON over TCP: one connection per request. The request JSON (UTF-8) is written and the output
 * shut; the reply is all the server sends until it closes the connection. The server address comes from the system
 * properties carconnect.host and carconnect.port, by default Api.SOCKET_HOST and
 * Api.SOCKET_PORT. Listener calls come on the AsyncServer thread.
 */
public class Socket {

    private static final String TAG = "Socket";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static Socket sInstance;

    public static synchronized Socket getInstance() {
        if (sInstance == null) {
            sInstance = new Socket();
        }
        return sInstance;
    }

    /**
     * Cancelling closes the connection; the listener then hears nothing more.
     */
    public Cancellable request(String apiId, String reqJson, IRespListener listener) {
        Request request = new Request(apiId, reqJson, listener);
        if (!isNetworkConnected()) {
            request.fail(Error.ERROR_NETWORK, "", null);
            return request;
        }
        String host = System.getProperty("carconnect.host", Api.SOCKET_HOST);
        int port = Integer.getInteger("carconnect.port", Api.SOCKET_PORT);
        LogU.i(TAG, "request-->" + apiId + " to " + host + ":" + port);
        request.setParent(AsyncServer.getDefault().connectSocket(host, port, request));
        return request;
    }

    private static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) App.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * One request. The listener is called once at most: finish() lets only the first outcome
     * through, and none after a cancel.
     */
    private static class Request extends SimpleCancellable implements ConnectCallback {
        private final String apiId;
        private final String reqJson;
        private final IRespListener listener;
        private final ByteArrayOutputStream reply = new ByteArrayOutputStream();
        private AsyncSocket socket;

        Request(String apiId, String reqJson, IRespListener listener) {
            this.apiId = apiId;
            this.reqJson = reqJson;
            this.listener = listener;
        }

        @Override
        public void onConnectCompleted(Exception ex, AsyncSocket socket) {
            if (ex != null) {
                fail(Error.ERROR_CONNECT, ex.getMessage(), null);
                return;
            }
            synchronized (this) {
                this.socket = socket;
            }
            if (isCancelled()) {
                socket.close();
                return;
            }
            socket.setDataCallback((emitter, bb) -> {
                byte[] bytes = bb.getAllByteArray();
                reply.write(bytes, 0, bytes.length);
            });
            socket.setEndCallback(e -> end(e, Error.ERROR_END_CALLBACK));
            socket.setClosedCallback(e -> end(e, Error.ERROR_CLOSED_CALLBACK));
            // Once written, the output side is shut, so the server also sees the request's end.
            Util.writeAll(socket, reqJson.getBytes(UTF_8), e -> {
                if (e != null) {
                    fail(Error.ERROR_WRITE, e.getMessage(), null);
                    socket.close();
                } else {
                    socket.end();
                }
            });
        }

        /**
         * The stream ended or the connection closed: with an exception that is a failure under
         * code, otherwise the reply is complete.
         */
        private void end(Exception e, String code) {
            if (e != null) {
                fail(code, e.getMessage(), null);
                return;
            }
            String respJson = new String(reply.toByteArray(), UTF_8);
            LogU.i(TAG, "reply-->" + apiId + "==\n" + respJson);
            ApiResp resp = JsonUtil.fromJson(respJson);
            if (resp == null || resp.interInfo == null) {
                fail(Error.ERROR_RESP_JSON, "", resp);
            } else if (!Error.SUCCESS_INTER_INFO.equals(resp.interInfo.res)) {
                fail(resp.interInfo.res, resp.interInfo.msg, resp);
            } else if (resp.busInfo == null) {
                fail(Error.ERROR_RESP_JSON, "", resp);
            } else if (!Error.SUCCESS_BUS_INFO.equals(resp.busInfo.busRes)) {
                fail(resp.busInfo.busRes, resp.busInfo.busMsg, resp);
            } else if (finish()) {
                listener.onSuccess(apiId, reqJson, resp, respJson);
            }
        }

        private void fail(String code, String message, ApiResp resp) {
            if (finish()) {
                LogU.e(TAG, "fail-->" + apiId + ", code==" + code + ", message==" + message);
                listener.onFailure(apiId, reqJson, resp, code != null ? code : Error.ERROR_RESP_JSON, message);
            }
        }

        private synchronized boolean finish() {
            return !isDone() && setComplete();
        }

        @Override
        protected void cancelCleanup() {
            AsyncSocket s;
            synchronized (this) {
                s = socket;
            }
            if (s != null) {
                s.close();
            }
        }
    }
}
