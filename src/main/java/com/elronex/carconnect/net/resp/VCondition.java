package com.elronex.carconnect.net.resp;

/**
 * Vehicle state: onlineStatus "1" is online; lat and lon are GPS coordinates.
 */
public class VCondition {
    public String onlineStatus;
    public String mileage;
    public String lat;
    public String lon;
}
