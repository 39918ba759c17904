/*
 * Placeholder for SQL NULL values in row Vectors and Hashtables, printing as "null".
 */
package com.belrebex.db;

public class Null {

	public Null() {
	}
	public String toString() {
		return("null");
	}
}
