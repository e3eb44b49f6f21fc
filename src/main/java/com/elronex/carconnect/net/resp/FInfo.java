package com.elronex.carconnect.net.resp;

/**
 * A file the server offers, by its address.
 */
public class FInfo {
    public String url;
}
