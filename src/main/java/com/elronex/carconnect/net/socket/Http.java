/*
 * Downloads a file over HTTP through a single lazily created instance. downloadFile starts an
 * async GET with the library's default client, writes the body to the path from FileUtil, and maps
 * the outcome to one listener call. The returned Cancellable can stop the transfer.
 */
package com.elronex.carconnect.net.socket;

import com.elronex.carconnect.util.FileUtil;
import com.elronex.carconnect.util.LogU;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.future.Cancellable;

import java.io.File;

/**
 * HTTP downloads into the app's cache file. Listener calls come on the AsyncServer thread.
 */
public class Http {

    private static final String TAG = "Http";

    private static Http sInstance;

    /**
     * The method is synchronized, so concurrent first calls share one instance.
     */
    public static synchronized Http getInstance() {
        if (sInstance == null) {
            sInstance = new Http();
        }
        return sInstance;
    }

    /**
     * Each download overwrites the same cache file. Only a 200 reply counts as success.
     */
    public Cancellable downloadFile(int id, String url, IFileListener listener) {
        // The path is fixed before the request starts, and both listener calls pass it back.
        final String path = FileUtil.getCacheFilePath();
        return AsyncHttpClient.getDefaultInstance().executeFile(new AsyncHttpGet(url), path,
                new AsyncHttpClient.FileCallback() {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, File result) {
                        // A thrown error, a missing response, any status but 200 or a missing file
                        // all count as failure. A 404, for example, reaches onFailure. The
                        // listener is called without a null check, so it must not be null.
                        if (e != null || source == null || source.code() != 200 || result == null) {
                            LogU.e(TAG, "downloadFile-->url==" + url + ", error==" + e);
                            // The id and URL are echoed back unchanged, so the caller can tell
                            // which download finished.
                            listener.onFailure(id, url, path);
                        } else {
                            listener.onSuccess(id, url, path, result);
                        }
                    }
                });
    }

    public interface IFileListener {

        void onSuccess(int id, String url, String path, File file);

        void onFailure(int id, String url, String path);
    }
}
