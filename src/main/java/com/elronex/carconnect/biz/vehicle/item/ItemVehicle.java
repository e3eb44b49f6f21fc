/*
 * Holds one vehicle's identity (id, plate number, brand) and its list of running-condition
 * records, with plain getters and setters on top of BaseRItem.
 */
package com.elronex.carconnect.biz.vehicle.item;

import com.elronex.carconnect.base.BaseRItem;
import com.elronex.carconnect.net.resp.VCondition;

import java.util.List;

public class ItemVehicle extends BaseRItem {
    /**
     * 车辆id
     */
    private String vehicleId;
    /**
     * 车牌号
     */
    private String vehicleNum;
    /**
     * 车品牌
     */
    private String vehicleBrand;
    /**
     * 车运行状态
     */
    public List<VCondition> vCondition;

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getVehicleNum() {
        return vehicleNum;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    /**
     * vCondition is public, so it can be read or replaced directly as well as through these
     * accessors, and the list is stored and returned as given, not copied.
     */
    public List<VCondition> getvCondition() {
        return vCondition;
    }

    public void setvCondition(List<VCondition> vCondition) {
        this.vCondition = vCondition;
    }

    @Override
    public String toString() {
        // The condition list is left out of this text, and only the three identity fields appear.
        return "ItemVehicle{" +
                "vehicleId='" + vehicleId + '\'' +
                ", vehicleNum='" + vehicleNum + '\'' +
                ", vehicleBrand='" + vehicleBrand + '\'' +
                '}';
    }
}
