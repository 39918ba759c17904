/*
 * A mutable holder for one int segment number, which defaults to 0.
 */
package com.belrebex.db.teletraffic;

public class TrafficSegment {
    private int iSegment;

    public void setSegment(int i) {
        iSegment = i;
    }

    public int getSegment() {
        return iSegment;
    }
}
