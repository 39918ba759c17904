/*
 * Part of the Oracle stand-in (see OracleStandInDriver, Procedures): stored procedures that the
 * poi code calls.
 */
package oraclestandin;

class PoiProcedures {
}
