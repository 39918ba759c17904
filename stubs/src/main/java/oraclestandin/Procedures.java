/*
 * Part of the Oracle stand-in (see OracleStandInDriver): the stored procedures the project's
 * code calls, one Java method each, written from the callers. A procedure "pkg.name" is the
 * method pkg_name(Connection, Object[]) of one of CLASSES; the array holds the call's arguments
 * in order (IN values as bound) and the method writes its OUT values into it, a cursor as a
 * ResultSet. The connection is the caller's, so the work joins the caller's transaction.
 */
package oraclestandin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Procedures {

	private static final Class[] CLASSES = { UserProcedures.class, AddressProcedures.class,
			TripProcedures.class, MsgProcedures.class, PoiProcedures.class };

	private static final Map METHODS = new HashMap();

	static {
		for (int i = 0; i < CLASSES.length; i++) {
			Method[] methods = CLASSES[i].getDeclaredMethods();
			for (int j = 0; j < methods.length; j++) {
				if (methods[j].getParameterTypes().length == 2
						&& methods[j].getParameterTypes()[1] == Object[].class) {
					METHODS.put(methods[j].getName().toLowerCase(), methods[j]);
				}
			}
		}
	}

	static boolean has(String name) {
		return METHODS.containsKey(key(name));
	}

	private static String key(String name) {
		return name.toLowerCase().replace('.', '_');
	}

	static void call(String name, Connection conn, Object[] args) throws SQLException {
		Method m = (Method) METHODS.get(key(name));
		try {
			m.setAccessible(true);
			m.invoke(null, new Object[] { conn, args });
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof SQLException) {
				throw (SQLException) e.getCause();
			}
			throw new SQLException(name + ": " + e.getCause(), e.getCause());
		} catch (IllegalAccessException e) {
			throw new SQLException(name + ": " + e);
		}
	}

	/** An argument or OUT value as the JDBC getter of the given type returns it. */
	static Object convert(Object value, Class type) {
		boolean isNull = value == null;
		Number n = value instanceof Number ? (Number) value
				: !isNull && type.isPrimitive() && type != boolean.class ? new BigDecimal(value.toString().trim()) : null;
		if (type == int.class) {
			return Integer.valueOf(isNull ? 0 : n.intValue());
		} else if (type == long.class) {
			return Long.valueOf(isNull ? 0 : n.longValue());
		} else if (type == double.class) {
			return Double.valueOf(isNull ? 0 : n.doubleValue());
		} else if (type == float.class) {
			return Float.valueOf(isNull ? 0 : n.floatValue());
		} else if (type == short.class) {
			return Short.valueOf(isNull ? 0 : n.shortValue());
		} else if (type == boolean.class) {
			return Boolean.valueOf(!isNull && (n != null ? n.intValue() != 0 : Boolean.parseBoolean(value.toString())));
		} else if (type == String.class) {
			return isNull ? null : value.toString();
		} else if (type == BigDecimal.class) {
			return isNull ? null : new BigDecimal(value.toString());
		}
		return value;
	}

	/** The argument as a long (0 for NULL), for the procedures' own use. */
	static long toLong(Object value) {
		return ((Long) convert(value, long.class)).longValue();
	}

	static String toStr(Object value) {
		return (String) convert(value, String.class);
	}

	// ---- JDBC helpers for the procedures' bodies ----

	static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	/** Runs an INSERT, UPDATE or DELETE; returns the rows it changed. */
	static int update(Connection conn, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = prepare(conn, sql, params);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	/** The first column of each row, as Longs. */
	static List longs(Connection conn, String sql, Object[] params) throws SQLException {
		List out = new ArrayList();
		PreparedStatement ps = prepare(conn, sql, params);
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				out.add(Long.valueOf(rs.getLong(1)));
			}
		} finally {
			ps.close();
		}
		return out;
	}
}
