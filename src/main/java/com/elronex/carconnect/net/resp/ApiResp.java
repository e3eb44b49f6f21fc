package com.elronex.carconnect.net.resp;

/**
 * A server reply: the interface result and the business result.
 */
public class ApiResp {
    public InterInfo interInfo;
    public BusInfo busInfo;
}
