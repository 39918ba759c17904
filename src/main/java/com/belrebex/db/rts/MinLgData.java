/*
 * Holds one tn_min_lg row: a min id, its mapped min, the gateway lg id and the row's create and
 * update times. LocGwyMgrImpl fills it from queries and reads it for inserts, updates and deletes.
 */
package com.belrebex.db.rts;

import java.sql.Timestamp;

public class MinLgData {

    private String minId      = null;
    private String mappedMin  = null;
    /**
     * Zero is the unset value; LocGwyMgrImpl rejects a zero lg id for insert, update and delete.
     */
    private long lgId         = 0;
    private Timestamp createTime   = null;
    private Timestamp updateTime   = null;

    /**
     * Joins the fields with commas in table column order, with null fields printed as "null".
     */
    public String toString(){
        return "" +
            this.minId +
            "," +
            this.mappedMin +
            "," +
            this.lgId +
            "," +
            this.createTime +
            "," +
            this.updateTime;
    }

    public void setMinId(String strInput){
        this.minId = strInput;
    }
    public void setMappedMin(String strInput){
        this.mappedMin = strInput;
    }
    public void setLgId(long lInput){
        this.lgId = lInput;
    }
    public void setCreateTime(Timestamp tsInput){
        this.createTime = tsInput;
    }
    public void setUpdateTime(Timestamp tsInput){
        this.updateTime = tsInput;
    }
    public String getMinId(){
        return this.minId;
    }
    public String getMappedMin(){
        return this.mappedMin;
    }
    public long getLgId(){
        return this.lgId;
    }
    public Timestamp getCreateTime(){
        return this.createTime;
    }
    public Timestamp getUpdateTime(){
        return this.updateTime;
    }

}
