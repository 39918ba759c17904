/*
 * Mutable holder for one gateway record: id, name, type, address, port, carrier, identity
 * credentials, default indicator and last update time. It does no validation, and every setter
 * simply overwrites its field.
 */
package com.belrebex.db.rts;

import java.sql.Timestamp;

public class LgData {
    private String lgIp = null;
    private String lgName = null;
    private String lgType = null;
    private String identityName = null;
    private String identityPwd = null;
    private String defaultInd = null;
    private String carrierId = null;
    private int lgPort = 0;
    /**
     * Held as a long, while LocGwyData keeps its gateway id as an int; it stays 0 until setLgId is
     * called.
     */
    private long lgId = 0;
    private Timestamp updateTime = null;

    /**
     * Joins the fields with commas in a fixed order: id, name, type, ip, port, carrier, identity
     * name, identity password, default indicator, update time. Unset fields print as "null", and
     * commas inside values are not escaped.
     */
    public String toString() {
        return String.valueOf(lgId) + "," +
            lgName + "," +
            lgType + "," +
            lgIp + "," +
            lgPort + "," +
            carrierId + "," +
            identityName + "," +
            identityPwd + "," +
            defaultInd + "," +
            updateTime;
    }

    public void setLgIp(String strInput) {
        lgIp = strInput;
    }
    public void setLgName(String strInput) {
        lgName = strInput;
    }
    public void setLgType(String strInput) {
        lgType = strInput;
    }
    public void setIdentityName(String strInput) {
        identityName = strInput;
    }
    public void setIdentityPwd(String strInput) {
        identityPwd = strInput;
    }
    public void setDefaultInd(String strInput) {
        defaultInd = strInput;
    }

    public void setCarrierId(String strInput) {
        carrierId = strInput;
    }

    public void setLgPort(int iInput) {
        lgPort = iInput;
    }
    public void setLgId(long lInput) {
        lgId = lInput;
    }
    public void setUpdateTime(Timestamp tsInput) {
        updateTime = tsInput;
    }

    public Timestamp getUpdateTime() {
        return updateTime;
    }

    public String getLgIp() {
        return lgIp;
    }
    public String getLgName() {
        return lgName;
    }
    public String getLgType() {
        return lgType;
    }
    public String getIdentityName() {
        return identityName;
    }
    public String getIdentityPwd() {
        return identityPwd;
    }
    public String getDefaultInd() {
        return defaultInd;
    }
    public String getCarrierId() {
        return carrierId;
    }
    public int getLgPort() {
        return lgPort;
    }
    public long getLgId() {
        return lgId;
    }

}
