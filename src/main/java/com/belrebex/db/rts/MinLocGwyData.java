package com.belrebex.db.rts;

import java.sql.Timestamp;

/**
 * Combined view of one gateway and one mapped min id. lg_id is held as an int here, while
 * MinLgData holds it as a long. No carrier id, default indicator or min create time is kept.
 * Fields have no access modifier, so classes in com.belrebex.db.rts can set them directly,
 * bypassing the setters.
 */
public class MinLocGwyData {

    int nLgId = 0;
    String strLgName = null;
    String strLgType = null;
    String strLgIp = null;
    int nLgPort     = 0;
    String strIdentityName = null;
    String strIdentityPwd = null;
    Timestamp dtLgUpdateTime   = null;

    String strMinId      = null;
    String strMappedMin  = null;
    Timestamp dtMinUpdateTime   = null;

    public void setLgId(int iLgId) {
        this.nLgId = iLgId;
    }

    public void setLgName(String sLgName) {
        this.strLgName = sLgName;
    }

    public void setLgType(String sLgType) {
        this.strLgType = sLgType;
    }

    public void setLgIp(String sLgIp) {
        this.strLgIp = sLgIp;
    }

    public void setLgPort(int iLgPort) {
        this.nLgPort = iLgPort;
    }

    public void setIdentityName(String sIdentityName) {
        this.strIdentityName = sIdentityName;
    }

    public void setIdentityPwd(String sIdentityPwd) {
        this.strIdentityPwd = sIdentityPwd;
    }

    public void setLgUpdateTime(Timestamp iLgUpdateTime) {
        this.dtLgUpdateTime = iLgUpdateTime;
    }

    public int getLgId() {
        return this.nLgId;
    }

    public String getLgName() {
        return this.strLgName;
    }

    public String getLgType() {
        return this.strLgType;
    }

    public String getLgIp() {
        return this.strLgIp;
    }

    public int getLgPort() {
        return this.nLgPort;
    }

    public String getIdentityName() {
        return this.strIdentityName;
    }

    public String getIdentityPwd() {
        return this.strIdentityPwd;
    }

    public Timestamp getLgUpdateTime() {
        return this.dtLgUpdateTime;
    }

    public void setMinId(String sMinId) {
        this.strMinId = sMinId;
    }

    public void setMappedMin(String sMapped) {
        this.strMappedMin = sMapped;
    }

    public void setMinUpdateTime(Timestamp iMinUpdateTime) {
        this.dtMinUpdateTime = iMinUpdateTime;
    }

    public String getMinId() {
        return this.strMinId;
    }

    public String getMappedMin() {
        return this.strMappedMin;
    }

    public Timestamp getMinUpdateTime() {
        return this.dtMinUpdateTime;
    }

}
