/*
 * Holds a device type's name and numeric id as a plain mutable pair, null and 0 until the setters
 * are called.
 */
package com.belrebex.db.rts;

public class DeviceTypeDef {
    String strDeviceTypeName = null;
    int nDeviceTypeId = 0;
    
    public void setDeviceTypeName(String sDeviceTypeName)
    {
        strDeviceTypeName = sDeviceTypeName;
    }
    public void setDeviceTypeId(int iDeviceTypeId)
    {
        nDeviceTypeId = iDeviceTypeId;
    }
    public String getDeviceTypeName()
    {
        return strDeviceTypeName;
    }
    public int getDeviceTypeId()
    {
        return nDeviceTypeId;
    }
}
