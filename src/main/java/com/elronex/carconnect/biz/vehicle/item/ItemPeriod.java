/*
 * Holds one row of a numbered period list: its number, start time, end time and name. All four are
 * kept as strings and passed through the accessors unchanged, with no parsing or checks.
 */
package com.elronex.carconnect.biz.vehicle.item;

import com.elronex.carconnect.base.BaseRItem;

/**
 * One numbered period row: a track's or a video's times.
 */
public class ItemPeriod extends BaseRItem {
    /**
     * 序号
     */
    private String periodNum;
    /**
     * 开始时间
     */
    private String periodStart;
    /**
     * 结束时间
     */
    private String periodEnd;
    /**
     * 名称
     */
    private String periodName;

    public String getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(String periodNum) {
        this.periodNum = periodNum;
    }

    /**
     * The times are kept as text with no format check, so the class does not compare or order
     * them.
     */
    public String getPeriodStart() {
        return periodStart;
    }

    public void setPeriodStart(String periodStart) {
        this.periodStart = periodStart;
    }

    public String getPeriodEnd() {
        return periodEnd;
    }

    public void setPeriodEnd(String periodEnd) {
        this.periodEnd = periodEnd;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }
}
