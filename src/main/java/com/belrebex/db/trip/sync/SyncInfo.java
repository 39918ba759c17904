package com.belrebex.db.trip.sync;

import com.belrebex.db.trip.Stop;

import java.io.Serializable;

/**
 * this is for the mobile client sync Recent Stops data
 * insertStops: The stops needs to be inserted to the client db   
 * deleteStops: The stops needs to be deleted from the client db
 * Other stops: these stops are not deleted stops and already on client db
 */
public class SyncInfo implements Serializable{

    private static final long serialVersionUID = -2360204314291177218L;
    
    private Stop [] insertStops = null;
    /**
     * Holds only ids, because the client needs just the key to delete.
     */
    private long [] deleteStops = null;
    
    /**
     * Empty arrays make both getters non-null until a setter passes null.
     */
    public SyncInfo (){
        insertStops = new Stop[0];
        deleteStops = new long[0];
    }
    
    
    public long[] getDeleteStops()
        {
        return deleteStops;
    }

    public void setDeleteStops(long[] deleteStops)
        {
        this.deleteStops = deleteStops;
    }

    public Stop[] getInsertStops()
        {
        return insertStops;
    }

    public void setInsertStops(Stop[] insertStops)
        {
        this.insertStops = insertStops;
    }

}
