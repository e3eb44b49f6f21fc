package com.elronex.carconnect.net.resp;

import java.util.List;

/**
 * One vehicle of the user.
 */
public class VInfo {
    public String vin;
    public String plateNum;
    public String brand;
    public List<VCondition> vCondition;
}
