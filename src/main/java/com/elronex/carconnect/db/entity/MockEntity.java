/*
 * Defines the Room entity for the mocks table: one row per stored reply, with each field mapped to
 * a column of the same name. The id is generated on insert, and the date is stored as epoch
 * milliseconds by DateConverter.
 */
package com.elronex.carconnect.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.util.Date;

/**
 * One stored mock: the reply resp that guide mode gives for the request id req of user uid.
 */
@Entity(tableName = "mocks")
public class MockEntity {

    /**
     * An id of 0 asks SQLite for a new key. insertAll returns nothing, so the generated id is not
     * written back to this object.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String uid;
    private String req;
    private String seq;
    private String resp;
    private String desc;
    private Date date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getReq() {
        return req;
    }

    public void setReq(String req) {
        this.req = req;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getResp() {
        return resp;
    }

    public void setResp(String resp) {
        this.resp = resp;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * This prints every field, the whole resp text included, so a long reply makes a long string.
     */
    @Override
    public String toString() {
        return "MockEntity{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", req='" + req + '\'' +
                ", seq='" + seq + '\'' +
                ", resp='" + resp + '\'' +
                ", desc='" + desc + '\'' +
                ", date=" + date +
                '}';
    }
}
