package com.elronex.carconnect.net.socket;

import com.elronex.carconnect.net.resp.ApiResp;

/**
 * Result of one request. Both methods may be called off the main thread.
 */
public interface IRespListener {

    /**
     * The reply reports success in both interInfo and busInfo.
     */
    boolean onSuccess(String apiId, String reqJson, ApiResp resp, String respJson, String... args);

    /**
     * code is never null: one of Error's E codes for a transport fault, or the server's failing
     * res / busRes, with resp set in that case.
     */
    boolean onFailure(String apiId, String reqJson, ApiResp resp, String code, String message, String... args);
}
