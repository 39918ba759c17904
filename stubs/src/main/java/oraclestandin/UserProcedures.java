/*
 * Part of the Oracle stand-in (see OracleStandInDriver, Procedures): stored procedures that the
 * user code calls.
 */
package oraclestandin;

class UserProcedures {
}
