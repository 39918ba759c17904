/*
 * Part of the Oracle stand-in (see OracleStandInDriver, Procedures): stored procedures that the
 * address code calls.
 */
package oraclestandin;

class AddressProcedures {
}
