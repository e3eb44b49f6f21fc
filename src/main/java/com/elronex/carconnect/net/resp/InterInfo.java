package com.elronex.carconnect.net.resp;

/**
 * Interface result: res is Error.SUCCESS_INTER_INFO on success, msg tells why not.
 */
public class InterInfo {
    public String res;
    public String msg;
    public String seq;
}
