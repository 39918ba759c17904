/*
 * Marks an Enumeration whose elements are Hashtable rows, as DBHashtableEnumeration yields.
 */
package com.belrebex.db;

import java.util.Enumeration;

public interface IHashtableEnumeration extends Enumeration {
}
