package com.belrebex.db.pool;

import com.belrebex.db.DbUtil;
import com.belrebex.util.Global;

import java.sql.SQLException;
import java.util.Vector;

/**
 * A simple queue of pooled connections that asks its pool to grow when empty.
 */
 
public class Queue {

    /**
     * Milliseconds pop waits for a returned connection once the pool cannot grow.
     */
    static final long CONNECTION_TIMEOUT = 2000;

    public Queue(IConnectionPool icp) {
        pool = icp;
    }

    private Vector vQ = new Vector();

    IConnectionPool pool = null;

    //stick something on the end. Add.
    //return this queue.
    public synchronized Queue push(Object obj) {
        vQ.addElement(obj);
        notify();
        return this;
    }
    //get that thing off the front. Remove and return it.
    public synchronized Object pop() throws SQLException {
        PooledConnection pc = null;

        // Invalid connections are removed from the queue and handed to the pool, which closes
        // them and stops counting them, and the loop continues until a valid one is found.
        while (pc == null || !pc.isValid())
        {
            if (pc != null) pool.close(pc);
            pc = null;

            long deadline = System.currentTimeMillis() + CONNECTION_TIMEOUT;
            while(vQ.size() == 0)
            {
                // Growing is preferred; waiting only happens at maximum capacity. expand pushes
                // the new connections, which ends the empty loop.
                if(pool.isExpandable())
                {
                    pool.expand();
                }
                else
                {
                    //change to my own version of wait so we don't get stuck
                    //forever here in case we never get set off the notify signal
                    try
                    {
                        //Waiting here to be notified
                        long remaining = deadline - System.currentTimeMillis();
                        if(remaining > 0)
                            wait(remaining);

                        // wait also returns on timeout; if the queue is still empty once the
                        // deadline has passed, the caller gets an SQLException.
                        if(vQ.size() == 0 && System.currentTimeMillis() >= deadline)
                        {
                            Global.P(1,"Can not get connection within "+CONNECTION_TIMEOUT+" ms!!!!!!");
                            throw new SQLException("Connection queue time-out!");
                        }
                    }
                    catch(InterruptedException e){}
                }
            }//end empty

            // Counted at checkout, so a connection that reaches the limit is closed on its next
            // return.
            pc = (PooledConnection)vQ.remove(0);
            pc.setNumberOfTimesUsed(pc.getNumberOfTimesUsed() + 1);

        }//end while
        return pc;
    }
    //just tell me what it is. don't remove it
    public synchronized Object peek() {
        if(vQ.size()>0)
            return vQ.elementAt(0);
        else
            return null;
    }
    //how many?
    public synchronized int size() {
        return vQ.size();
    }

    //empty it, closing the idle connections it held
    public synchronized int clear() {
        int nCount = 0;
        while(size() > 0)
        {
            try {
                ((PooledConnection)vQ.remove(0)).getConnection().close();
            }
            catch(SQLException e){
                DbUtil.logError("Queue.clear " + e);
            }
            nCount++;
        }
        return nCount;
    }
}
