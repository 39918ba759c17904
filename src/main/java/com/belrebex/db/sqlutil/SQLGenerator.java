/*
 * Empty interface in the SQL utility package, declaring no methods.
 */
package com.belrebex.db.sqlutil;

public interface SQLGenerator {
}
