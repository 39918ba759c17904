/*
 * Marks an Enumeration whose elements are Vector rows, as DBVectorEnumeration yields.
 */
package com.belrebex.db;

import java.util.Enumeration;

public interface IVectorEnumeration extends Enumeration {
}
