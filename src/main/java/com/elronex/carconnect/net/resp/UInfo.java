/*
 * Holds the user fields that Gson fills by name from busInfo.uInfo.
 */
package com.elronex.carconnect.net.resp;

/**
 * User info.
 */
public class UInfo {
    public String uid;
    public String account;
    public String name;
}
