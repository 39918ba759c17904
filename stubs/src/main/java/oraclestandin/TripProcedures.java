/*
 * Part of the Oracle stand-in (see OracleStandInDriver, Procedures): stored procedures that the
 * trip code calls.
 */
package oraclestandin;

class TripProcedures {
}
