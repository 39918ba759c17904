/*
 * Marker type for the recent-stop and recent-trip manager that adds only Serializable.
 */
package com.belrebex.db.trip;

import java.io.Serializable;

public interface IRecentTSManager extends Serializable {
	
	
}
