/*
 * Holds one MIN/device binding, made of a mobile id string, a device id and an update time, with
 * plain setters, getters and a toString for logging. The nested OrderedComparator orders bindings
 * by mobile id, with nulls first, for sorting collections of bindings.
 */
package com.belrebex.db.rts;

import java.sql.Timestamp;
import java.util.Comparator;

/**
 * A simple object to hold the MIN/PDE binding info, etc.
 */
public class MinPDEBinding {

    /***************************************************************************
    /* Member Vars
    /***************************************************************************/
    String lMobileIdNum     = null;
    /**
     * Stays 0 until setDeviceId is called.
     */
    long lDeviceId          =  0;
    Timestamp dtUpdateTime  = null;

    public void setMobileId(String lgMobileIdNum) {
        this.lMobileIdNum = lgMobileIdNum;
    }

    public void setDeviceId(long iDeviceId) {
        this.lDeviceId = iDeviceId;
    }

    public void setUpdateTime(Timestamp sUpdateTime) {
        this.dtUpdateTime = sUpdateTime;
    }


    public String getMobileId() {
        return lMobileIdNum;
    }

    public long getDeviceId() {
        return lDeviceId;
    }

    public Timestamp getUpdateTime() {
        return dtUpdateTime;
    }

    /**
     * Builds text such as "lMobileIdNum = 555, lDeviceId = 7, dtUpdateTime = null";
     * StringBuffer.append prints null fields as "null".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("lMobileIdNum = ");
        sb.append(lMobileIdNum);
        sb.append(", lDeviceId = ");
        sb.append(lDeviceId);
        sb.append(", dtUpdateTime = ");
        sb.append(dtUpdateTime);

        return sb.toString();
    }

    /***************************************************************************
    /* Inner static class
    /***************************************************************************/
    public static class OrderedComparator implements Comparator
    {
        /**
         * Orders bindings by String.compareTo on the mobile id, so the order is lexicographic and
         * "10" comes before "9". Two null ids compare as 0, and a null id against a non-null one
         * gives -1 or 1. Any argument that is not a MinPDEBinding throws IllegalArgumentException,
         * including null, since instanceof is false for null.
         */
        public int compare(Object a, Object b)
        {
            if ((a instanceof MinPDEBinding) &&
                (b instanceof MinPDEBinding))
            {
                String val1 = ((MinPDEBinding)a).getMobileId();
                String val2 = ((MinPDEBinding)b).getMobileId();

                // null mobile ids sort first
                if (val1 == null)
                {
                    return val2 == null ? 0 : -1;
                }
                else if (val2 == null)
                {
                    return 1;
                }

                return val1.compareTo(val2);
            }
            else
            {
                throw new IllegalArgumentException("I only know how " +
                                                   "to compare MinPDEBinding objects.");
            }
        }
    }
}
