/*
 * Defines string key/value storage per MIN: read, set, add, and remove one key or all keys of a
 * MIN.
 */
package com.belrebex.db.rts;

public interface DRManager {
	
	public String getData( String strMIN, String strKey );

	public boolean setData( String strMIN, String strKey, String strValue );

	public boolean addData( String strMIN, String strKey, String strValue );

	public int removeData( String strMIN, String strKey );

	public int removeAllData( String strMIN );

}
