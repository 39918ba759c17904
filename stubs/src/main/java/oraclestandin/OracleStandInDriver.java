/*
 * Stand-in for the Oracle server and its JDBC driver, which can't be had here. A JDBC driver for
 * URLs "jdbc:oraclestandin:<pool>": every pool reaches one H2 database in Oracle mode (NULLs
 * sort last in ascending order, as in Oracle), created on first use from the classpath resource
 * sql/oracle.sql. It fills only what H2 lacks and the project's code uses: the SQL rewrites of
 * OracleSql, and the stored procedures of Procedures, called through "{call p(...)}" or
 * "BEGIN p(...); END;" with '?' or ':n' parameters and OUT parameters (numbers, text, cursors).
 * Every result set it hands out answers getDate with the DATE's time of day, as ojdbc8 does
 * (H2 would cut it to midnight).
 */
package oraclestandin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleStandInDriver implements Driver {

	public static final String PREFIX = "jdbc:oraclestandin:";

	// KEY and VALUE are plain column names in Oracle (tn_resource_map), reserved words in H2.
	static final String H2_URL =
			"jdbc:h2:mem:oraclestandin;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1"
			+ ";NON_KEYWORDS=KEY,VALUE";

	private static boolean created = false;

	static {
		try {
			DriverManager.registerDriver(new OracleStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection h2 = DriverManager.getConnection(H2_URL, "sa", "");
		createDatabase(h2);
		return (Connection) wrap(Connection.class, new ConnectionHandler(h2));
	}

	/**
	 * Loads the schema and the functions H2 lacks, once per JVM.
	 */
	private static synchronized void createDatabase(Connection h2) throws SQLException {
		if (created) {
			return;
		}
		Statement st = h2.createStatement();
		try {
			st.execute("CREATE ALIAS IF NOT EXISTS INITCAP FOR \"oraclestandin.OracleSql.initcap\"");
			st.execute("CREATE ALIAS IF NOT EXISTS ORA_TRANSLATE FOR \"oraclestandin.OracleSql.translate\"");
			st.execute("RUNSCRIPT FROM 'classpath:sql/oracle.sql'");
		} finally {
			st.close();
		}
		created = true;
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	/** A proxy of type whose calls go to handler; equals, hashCode and toString are its own. */
	static Object wrap(Class type, final InvocationHandler handler) {
		return Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(),
				new Class[] { type }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getDeclaringClass() != Object.class) {
							return handler.invoke(proxy, m, args);
						}
						return m.getName().equals("equals") ? Boolean.valueOf(proxy == args[0])
								: m.getName().equals("hashCode") ? (Object) Integer.valueOf(System.identityHashCode(proxy))
								: "stand-in " + handler.getClass().getSimpleName();
					}
				});
	}

	static Object forward(Object target, Method m, Object[] args) throws Throwable {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** The connection: SQL is rewritten as it is prepared; procedure calls go to Procedures. */
	static class ConnectionHandler implements InvocationHandler {
		private final Connection h2;

		ConnectionHandler(Connection h2) {
			this.h2 = h2;
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			String name = m.getName();
			if (name.equals("rollback") && args == null && h2.getAutoCommit()) {
				// As ojdbc8 does (ORA-17273); H2 would let it pass silently.
				throw new SQLException("Could not rollback with auto-commit set on", "99999", 17273);
			}
			if (name.equals("prepareCall")) {
				ProcedureCall call = ProcedureCall.parse((String) args[0]);
				if (call != null) {
					return wrap(CallableStatement.class, new CallHandler(call, h2));
				}
			}
			if (name.equals("prepareStatement") || name.equals("prepareCall")
					|| name.equals("nativeSQL")) {
				args[0] = OracleSql.rewrite((String) args[0], h2);
			}
			Object result = forward(h2, m, args);
			return result instanceof Statement
					? wrap(m.getReturnType(), new StatementHandler((Statement) result, h2)) : result;
		}
	}

	/** A statement: SQL text passed to it is rewritten, and a BEGIN ... END; block is a call. */
	static class StatementHandler implements InvocationHandler {
		private final Statement st;
		private final Connection h2;

		StatementHandler(Statement st, Connection h2) {
			this.st = st;
			this.h2 = h2;
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			String name = m.getName();
			if (args != null && args.length > 0 && args[0] instanceof String
					&& (name.startsWith("execute") || name.equals("addBatch"))) {
				ProcedureCall call = ProcedureCall.parse((String) args[0]);
				if (call != null && !name.equals("addBatch")) {
					call.run(h2);
					// An anonymous PL/SQL block reports one row, as Oracle does.
					return name.equals("execute") ? Boolean.FALSE : (Object) Integer.valueOf(1);
				}
				args[0] = OracleSql.rewrite((String) args[0], h2);
			}
			return results(forward(st, m, args));
		}
	}

	static Object results(Object value) {
		return value instanceof ResultSet ? wrap(ResultSet.class, new ResultSetHandler((ResultSet) value)) : value;
	}

	/** A result set whose getDate keeps the time of day. */
	static class ResultSetHandler implements InvocationHandler {
		private final ResultSet rs;

		ResultSetHandler(ResultSet rs) {
			this.rs = rs;
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			if (m.getName().equals("getDate") && args.length == 1) {
				Timestamp t = args[0] instanceof Integer ? rs.getTimestamp(((Integer) args[0]).intValue())
						: rs.getTimestamp((String) args[0]);
				return t == null ? null : new java.sql.Date(t.getTime());
			}
			return forward(rs, m, args);
		}
	}

	/** A stored procedure call prepared through prepareCall. */
	static class CallHandler implements InvocationHandler {
		private final ProcedureCall call;
		private final Connection h2;
		private boolean wasNull;

		CallHandler(ProcedureCall call, Connection h2) {
			this.call = call;
			this.h2 = h2;
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
			String name = m.getName();
			if (name.equals("registerOutParameter") || name.equals("close")
					|| name.equals("clearParameters") || name.equals("setQueryTimeout")
					|| name.equals("setEscapeProcessing")) {
				return null;
			}
			if (name.startsWith("execute")) {
				call.run(h2);
				return name.equals("execute") ? Boolean.FALSE
						: name.equals("executeQuery") ? null : (Object) Integer.valueOf(1);
			}
			if (name.equals("getConnection")) {
				return h2;
			}
			if (name.equals("isClosed")) {
				return Boolean.FALSE;
			}
			if (name.equals("getUpdateCount")) {
				return Integer.valueOf(-1);
			}
			if (name.equals("wasNull")) {
				return Boolean.valueOf(wasNull);
			}
			if (name.startsWith("set") && args.length >= 2 && args[0] instanceof Integer) {
				call.bind(((Integer) args[0]).intValue(), name.equals("setNull") ? null : args[1]);
				return null;
			}
			if (name.startsWith("get") && args != null && args.length == 1
					&& args[0] instanceof Integer) {
				Object value = call.out(((Integer) args[0]).intValue());
				wasNull = value == null;
				return results(Procedures.convert(value, m.getReturnType()));
			}
			throw new SQLFeatureNotSupportedException("stand-in CallableStatement." + name);
		}
	}
}
