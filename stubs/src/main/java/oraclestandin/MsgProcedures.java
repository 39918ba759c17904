/*
 * Part of the Oracle stand-in (see OracleStandInDriver, Procedures): stored procedures that the
 * msg code calls.
 */
package oraclestandin;

class MsgProcedures {
}
