/*
 * Builds an SQL string together with the ordered values that fill its placeholders, so a caller
 * can chain appends and then pass the object to SQLExecutor. Each typed append stores its value in
 * data and records a type code in datatypes. appendBatchParam stores only the value.
 * setPreparedStatementParam binds the first data_size values by their recorded codes.
 * setBatchUpdateParam walks every value in rows of data_size, adding each row as a batch entry.
 * The text and the values must line up by position, because binding is purely positional.
 */
package com.belrebex.db.sqlutil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This class is used to store SQL string and relative data
 *
 * @see SQLExecutor
 */
 
public class SQLStatementWrapper{

    /**
     * SQL text, grown only by appendSql and the two-argument appends.
     */
    private StringBuffer strSql;
    /**
     * Set true by the constructor and cleared only by disableCanGenerate; nothing else here reads
     * it.
     */
    private boolean canGenerate=false;
    /**
     * Type code for each typed value, where slot i describes data element i. It starts with room
     * for 20 codes and addDataType doubles it when it is full.
     */
    private int[] datatypes;
    /**
     * Number of type codes recorded, which is the placeholder count per statement or per batch
     * row.
     */
    private int data_size=0;
    /**
     * All bound values in append order, both typed and batch-only.
     */
    private Vector data;
    
    /**
     * These codes select the JDBC setter in the bind switches; any other code binds nothing.
     */
    public static final int STRING_TYPE=1;
    public static final int LONG_TYPE=2; 
    public static final int INT_TYPE=3;
    public static final int DOUBLE_TYPE=4;

    public SQLStatementWrapper(){
       strSql= new StringBuffer();
       datatypes= new int[20];
       data=new Vector();
       canGenerate=true;
    }

    /**
     * Adds text with no value, for SQL that has no placeholder of its own.
     */
    public SQLStatementWrapper appendSql(String strSql){
        this.strSql.append(strSql);
	    return this;
	}


    /**
     * The fragment should carry the placeholder this value fills, since values are bound by
     * position.
     */
    public SQLStatementWrapper append(String strSql,String data){
        appendSql(strSql);
	    this.data.addElement(data);
        addDataType(STRING_TYPE);
	    return this;
    }

    /**
     * Value only, for a placeholder already present in the text.
     */
    public SQLStatementWrapper append(String data){
	    this.data.addElement(data);
        addDataType(STRING_TYPE);
	    return this;
    }

    /**
     * Records no type code, so data_size stays the same. Example: after typed appends of a string
     * and an int, appendBatchParam("b") and appendBatchParam(2) give 4 values with data_size 2,
     * which setBatchUpdateParam reads as two rows.
     */
    public SQLStatementWrapper appendBatchParam(String data){
	    this.data.addElement(data);
	    return this;
    }

    public SQLStatementWrapper append(String strSql, int data){
        appendSql(strSql);
	    this.data.addElement(new Integer(data));
        addDataType(INT_TYPE);
	    return this;
    }

    public SQLStatementWrapper append(int data){
	    this.data.addElement(new Integer(data));
        addDataType(INT_TYPE);
	    return this;
    }
    
    public SQLStatementWrapper appendBatchParam(int data){
	    this.data.addElement(new Integer(data));
	    return this;
    }

    public SQLStatementWrapper append(String strSql, long data){
        appendSql(strSql);
	    this.data.addElement(new Long(data));
        addDataType(LONG_TYPE);
	    return this;
    }

    public SQLStatementWrapper append(long data){
	    this.data.addElement(new Long(data));
        addDataType(LONG_TYPE);
	    return this;
    }

    public SQLStatementWrapper appendBatchParam(long data){
	    this.data.addElement(new Long(data));
	    return this;
    }

    public SQLStatementWrapper append(String strSql, double data){
        appendSql(strSql);
	    this.data.addElement(new Double(data));
        addDataType(DOUBLE_TYPE);
	    return this;
    }

    public SQLStatementWrapper append(double data){
	    this.data.addElement(new Double(data));
        addDataType(DOUBLE_TYPE);
	    return this;
    }

    public SQLStatementWrapper appendBatchParam(double data){
	    this.data.addElement(new Double(data));
	    return this;
    }

    /**
     * Binds value i to parameter i+1, since JDBC indexes from 1. Values beyond data_size, such as
     * batch-only ones, are ignored here. Each cast matches the wrapper class that the typed append
     * stored.
     */
    public PreparedStatement setPreparedStatementParam(PreparedStatement stmt) throws SQLException{
    int i=0;
    for(i=0;i<data_size;i++){
		switch(datatypes[i]){
			case STRING_TYPE:
		        stmt.setString(i+1,(String)data.elementAt(i));
				break;
			case LONG_TYPE:
				stmt.setLong(i+1,((Long)data.elementAt(i)).longValue());
				break;
			case INT_TYPE:
				stmt.setInt(i+1,((Integer)data.elementAt(i)).intValue());
			    break;
			case DOUBLE_TYPE:
				stmt.setDouble(i+1,((Double)data.elementAt(i)).doubleValue());
			    break;
		}
	}    
	return stmt;
    }

    // Each batch row takes data_size values, typed by the column types recorded for the first row.
    public PreparedStatement setBatchUpdateParam(PreparedStatement stmt) throws SQLException{
	// data.size() should be a whole multiple of data_size, otherwise elementAt runs past the end
	// and throws.
	int i=0,j=0,vSize=data.size();
	// i advances only inside the inner loop, one row of data_size values per pass. With 6 values
	// and data_size 3, rows start at i=0 and i=3, giving two addBatch calls.
	for(i=0;i<vSize;){
	    for(j=0;j<data_size;j++,i++){
		switch(datatypes[j]){
		    case STRING_TYPE:
			stmt.setString(j+1,(String)data.elementAt(i));
			break;
		    case LONG_TYPE:
			stmt.setLong(j+1,((Long)data.elementAt(i)).longValue());
			break;
		    case INT_TYPE:
			stmt.setInt(j+1,((Integer)data.elementAt(i)).intValue());
			break;
		    case DOUBLE_TYPE:
			stmt.setDouble(j+1,((Double)data.elementAt(i)).doubleValue());
			break;
		}
	    }
	    // Captures the parameters bound so far as one batch entry.
	    stmt.addBatch();
	}
    return stmt;
    }

    public String getSql(){
        return strSql.toString();                 
    }

    /**
     * Doubles the array when full, so the 21st typed value grows it from 20 to 40 slots.
     */
    private void addDataType(int datatype){
        if(data_size==datatypes.length){
            int[] temp=new int[data_size*2];
	        System.arraycopy(datatypes,0,temp,0,data_size);
            datatypes=temp;
        }
       datatypes[data_size]=datatype;
       data_size++;
    }

    /**
     * Returns the SQL text followed by every value, batch ones included, each followed by ", ".
     * For example "select ... = ?" with "abc" gives "select ... = ?abc, ". SQLExecutor puts this
     * in its log lines.
     */
    public String toString(){
    String temp="";
    for(int i=0;i<data.size();i++){
        temp=temp + data.elementAt(i)+", ";
    }
    return strSql.toString()+ temp;
    }

    public boolean isCanGenerate(){
       return canGenerate;
    }

    public void disableCanGenerate(){
        canGenerate=false;
    }
}
