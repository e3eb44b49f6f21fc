package com.elronex.carconnect.net.resp;

import java.util.List;

/**
 * Business result: busRes is Error.SUCCESS_BUS_INFO on success. The other fields are filled only
 * by the interfaces that answer with them.
 */
public class BusInfo {
    public String busRes;
    public String busMsg;
    public UInfo uInfo;
    public List<VInfo> vInfo;
    public List<VCondition> vCondition;
    public List<FInfo> file;
}
