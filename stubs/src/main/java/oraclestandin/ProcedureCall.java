/*
 * Part of the Oracle stand-in (see OracleStandInDriver): one parsed stored procedure call,
 * "{call name(args)}" or "BEGIN name(args); END;", whose arguments are '?' or ':n' parameters
 * or literals (numbers, quoted text, NULL).
 */
package oraclestandin;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ProcedureCall {

	private static final Pattern CALL = Pattern.compile(
			"\\s*(?:\\{\\s*call\\s+|begin\\s+)([\\w.$#]+)\\s*(?:\\((.*)\\))?\\s*;?\\s*(?:end\\s*;?|\\})\\s*",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private final String name;
	/** The argument values, in the order the procedure declares them. */
	private final Object[] values;
	/** For each argument, the JDBC parameter index it is bound to, or 0 for a literal. */
	private final int[] params;

	private ProcedureCall(String name, Object[] values, int[] params) {
		this.name = name;
		this.values = values;
		this.params = params;
	}

	/** Null when the text is not a call of a procedure the stand-in has. */
	static ProcedureCall parse(String sql) {
		Matcher m = CALL.matcher(sql);
		if (!m.matches() || !Procedures.has(m.group(1))) {
			return null;
		}
		List args = split(m.group(2) == null ? "" : m.group(2));
		Object[] values = new Object[args.size()];
		int[] params = new int[args.size()];
		int next = 0;
		for (int i = 0; i < args.size(); i++) {
			String arg = ((String) args.get(i)).trim();
			if (arg.equals("?")) {
				params[i] = ++next;
			} else if (arg.startsWith(":")) {
				params[i] = Integer.parseInt(arg.substring(1));
			} else if (arg.startsWith("'")) {
				values[i] = arg.substring(1, arg.length() - 1).replace("''", "'");
			} else if (!arg.equalsIgnoreCase("null")) {
				values[i] = new BigDecimal(arg);
			}
		}
		return new ProcedureCall(m.group(1), values, params);
	}

	/** Splits an argument list at the commas outside quotes and parentheses. */
	private static List split(String text) {
		List out = new ArrayList();
		int depth = 0;
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '(') {
				depth++;
			} else if (!quoted && c == ')') {
				depth--;
			} else if (!quoted && depth == 0 && c == ',') {
				out.add(text.substring(start, i));
				start = i + 1;
			}
		}
		if (text.trim().length() > 0) {
			out.add(text.substring(start));
		}
		return out;
	}

	void bind(int param, Object value) throws SQLException {
		values[argument(param)] = value;
	}

	Object out(int param) throws SQLException {
		return values[argument(param)];
	}

	private int argument(int param) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			if (params[i] == param) {
				return i;
			}
		}
		throw new SQLException("no parameter " + param + " in the call of " + name);
	}

	void run(Connection h2) throws SQLException {
		Procedures.call(name, h2, values);
	}
}
