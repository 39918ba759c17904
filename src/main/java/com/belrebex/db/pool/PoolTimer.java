package com.belrebex.db.pool;

import com.belrebex.db.DbUtil;

//Straight forward timer class
public class PoolTimer implements Runnable {
    /**
     * Milliseconds between checks; the default 15000 is 15 seconds.
     */
    private long m_lInterval = 15000;
    /**
     * Checked once per loop, so stop() takes effect only after the current sleep ends.
     */
    public volatile boolean m_bIsRunning = true;
    protected IConnectionPool m_pool = null;

    //Empty constructor. Default interval will be used and no pool class will be set
    public PoolTimer() {
        ;
    }

    //Initial interval will be set and no pool class will be set
    public PoolTimer(long interval) {
        m_lInterval = interval;
    }

    //Initial interval and IConnectionPool will be set
    public PoolTimer(long interval, IConnectionPool pool) {
        this(interval);
        m_pool = pool;
    }

    //Gets and returns the interval between refresh checks
    public long getInterval() {
        return m_lInterval;
    }

    //Special run method
    public void run() {
        //While you are supposed to be running...
        while (m_bIsRunning) {
            try {
                // m_pool must be set. Any exception here is logged and the loop continues,
                // skipping the sleep on that pass.
                m_pool.checkPool();                //Check the connection pool for refresh and shrink work

                Thread.sleep(getInterval());    //We will just wait for a certain interval and try again
            }
            catch (Exception e) {
                DbUtil.logError("PoolTimer::" + e);
            }
        }
    }

    //Sets the interval for the check
    public void setInterval(long newInterval) {
        m_lInterval = newInterval;
    }

    //Forces the timer to stop
    public void stop() {
        m_bIsRunning = false;
    }
}
