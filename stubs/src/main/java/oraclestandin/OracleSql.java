/*
 * Part of the Oracle stand-in (see OracleStandInDriver): rewrites the Oracle SQL that H2 does
 * not take into SQL that gives the same answer on H2.
 * - "select unique" becomes "select distinct";
 * - old-style outer joins, "a.x = b.y(+)", become "a CROSS JOIN ... LEFT JOIN b ON (...)";
 * - INITCAP, which H2 lacks, is the function initcap below;
 * - integer literal division, "1/24", becomes "1.0/24" (Oracle divides exactly, H2 truncates);
 * - TRANSLATE becomes ORA_TRANSLATE, the function translate below (H2 keeps the characters that
 *   have no counterpart, Oracle drops them);
 * - a literal followed by an alias named like a time unit, "'_' day", gets the alias quoted
 *   (H2 reads it as an interval literal).
 */
package oraclestandin;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleSql {

	private static final Pattern UNIQUE = Pattern.compile("(?i)\\bselect\\s+unique\\b");
	private static final Pattern OUTER_COLUMN = Pattern.compile("(?:([\\w$#]+)\\s*\\.\\s*)?([\\w$#]+)\\s*\\(\\+\\)");
	private static final String[] WHERE_ENDS = { "group", "order", "having", "connect", "start",
			"union", "intersect", "minus", "for" };
	private static final Pattern INT_DIVISION = Pattern.compile("(?<![\\w.])(\\d+)(\\s*/\\s*\\d+)(?![\\w.])");
	private static final Pattern TRANSLATE = Pattern.compile("(?i)(?<![\\w.$#])translate(?=\\s*\\()");
	private static final Pattern UNIT_ALIAS = Pattern.compile(
			"(?i)'\\s+(year|month|day|hour|minute|second)(?=\\s*(?:,|from\\b))");

	public static String rewrite(String sql, Connection conn) throws SQLException {
		if (sql == null) {
			return null;
		}
		sql = UNIQUE.matcher(sql).replaceAll("select distinct");
		sql = rewriteDateAndText(sql);
		int p;
		while ((p = find(sql, depths(sql), "(+)", -2, 0)) >= 0) {
			sql = rewriteOuterJoin(sql, p, conn);
		}
		return sql;
	}

	/** INITCAP: the first letter of each word upper case, the rest lower case. */
	public static String initcap(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		boolean start = true;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			sb.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
			start = !Character.isLetterOrDigit(c);
		}
		return sb.toString();
	}

	/** TRANSLATE as Oracle has it: a character of from with no counterpart in to is dropped. */
	public static String translate(String s, String from, String to) {
		if (s == null || from == null || to == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			int k = from.indexOf(s.charAt(i));
			if (k < 0) {
				sb.append(s.charAt(i));
			} else if (k < to.length()) {
				sb.append(to.charAt(k));
			}
		}
		return sb.length() == 0 ? null : sb.toString(); // '' is NULL in Oracle
	}

	/** Integer literal division, TRANSLATE and a time-unit alias after a literal (see above). */
	private static String rewriteDateAndText(String sql) {
		sql = replace(sql, INT_DIVISION, new Replacement() {
			public String of(String s, Matcher m, int[] d) {
				return d[m.start()] >= 0 ? m.group(1) + ".0" + m.group(2) : null;
			}
		});
		sql = replace(sql, TRANSLATE, new Replacement() {
			public String of(String s, Matcher m, int[] d) {
				return d[m.start()] >= 0 ? "ORA_TRANSLATE" : null;
			}
		});
		return replace(sql, UNIT_ALIAS, new Replacement() {
			public String of(String s, Matcher m, int[] d) {
				int open = m.start();
				while (open > 0 && d[open - 1] == -1) {
					open--;
				}
				if (d[m.start()] == -1 && d[m.start() + 1] >= 0
						&& !s.substring(0, open).trim().toLowerCase().endsWith("interval")) {
					return s.substring(m.start(), m.start(1)) + '"' + m.group(1).toUpperCase() + '"';
				}
				return null;
			}
		});
	}

	/** What a match of a pattern becomes, given the text and its depths; null keeps it. */
	private interface Replacement {
		String of(String s, Matcher m, int[] d);
	}

	private static String replace(String sql, Pattern p, Replacement r) {
		int[] d = depths(sql);
		StringBuffer sb = new StringBuffer();
		int last = 0;
		for (Matcher m = p.matcher(sql); m.find();) {
			String with = r.of(sql, m, d);
			if (with != null) {
				sb.append(sql, last, m.start()).append(with);
				last = m.end();
			}
		}
		return sb.append(sql.substring(last)).toString();
	}

	/** The parenthesis depth of each character; -1 inside a quoted literal. */
	private static int[] depths(String s) {
		int[] d = new int[s.length()];
		int depth = 0;
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
				d[i] = -1;
				continue;
			}
			if (quoted) {
				d[i] = -1;
				continue;
			}
			if (c == ')') {
				depth--;
			}
			d[i] = depth;
			if (c == '(') {
				depth++;
			}
		}
		return d;
	}

	/**
	 * The first index at or after from where text stands at the given depth (-2: any depth) as a
	 * whole word (a symbol matches anywhere); -1 if none.
	 */
	private static int find(String s, int[] d, String text, int depth, int from) {
		String lower = s.toLowerCase();
		boolean word = Character.isLetter(text.charAt(0));
		for (int i = lower.indexOf(text, from); i >= 0; i = lower.indexOf(text, i + 1)) {
			if (d[i] < 0 && d[i] != depth || depth != -2 && d[i] != depth) {
				continue;
			}
			if (word && (i > 0 && isWordChar(s.charAt(i - 1))
					|| i + text.length() < s.length() && isWordChar(s.charAt(i + text.length())))) {
				continue;
			}
			return i;
		}
		return -1;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#' || c == '.';
	}

	/** Rewrites the query block that holds the "(+)" at p. */
	private static String rewriteOuterJoin(String sql, int p, Connection conn) throws SQLException {
		int[] d = depths(sql);
		// the SELECT that owns p: the last one before p at a depth no deeper than p's, whose
		// parentheses are still open at p
		int select = -1;
		for (int depth = d[p]; depth >= 0 && select < 0; depth--) {
			for (int i = find(sql, d, "select", depth, 0); i >= 0 && i < p; i = find(sql, d, "select", depth, i + 1)) {
				if (closes(d, i, p, depth)) {
					select = i;
				}
			}
		}
		if (select < 0) {
			throw new SQLException("stand-in: no query block for (+) in " + sql);
		}
		int depth = d[select];
		int end = select;
		while (end < sql.length() && (d[end] >= depth || d[end] == -1)) {
			end++;
		}
		int from = find(sql, d, "from", depth, select);
		int where = find(sql, d, "where", depth, from);
		int whereEnd = end;
		for (int k = 0; k < WHERE_ENDS.length; k++) {
			int i = find(sql, d, WHERE_ENDS[k], depth, where);
			if (i >= 0 && i < whereEnd) {
				whereEnd = i;
			}
		}
		List items = split(sql, d, from + 4, where, ",", depth);
		List conds = split(sql, d, where + 5, whereEnd, "and", depth);

		Map aliases = new LinkedHashMap(); // alias -> from item
		for (int i = 0; i < items.size(); i++) {
			String item = ((String) items.get(i)).trim();
			String[] words = item.split("\\s+");
			String alias = words[words.length - 1];
			alias = alias.substring(alias.lastIndexOf('.') + 1).toLowerCase();
			aliases.put(alias, item);
		}
		Map on = new LinkedHashMap(); // outer alias -> its join conditions
		List kept = new ArrayList();
		for (int i = 0; i < conds.size(); i++) {
			String cond = ((String) conds.get(i)).trim();
			Matcher m = OUTER_COLUMN.matcher(cond);
			if (!m.find()) {
				kept.add(cond);
				continue;
			}
			String alias = m.group(1) != null ? m.group(1).toLowerCase()
					: owner(conn, aliases, m.group(2));
			String joined = (String) on.get(alias);
			cond = cond.replaceAll("\\s*\\(\\+\\)", "");
			if (aliases.size() == 1) {
				kept.add(cond); // outer-joined to the enclosing query: a plain filter here
				continue;
			}
			on.put(alias, joined == null ? cond : joined + " AND " + cond);
		}
		StringBuffer fromText = new StringBuffer();
		List placed = new ArrayList();
		for (java.util.Iterator it = aliases.keySet().iterator(); it.hasNext();) {
			String alias = (String) it.next();
			if (!on.containsKey(alias)) {
				fromText.append(fromText.length() == 0 ? "" : " CROSS JOIN ").append(aliases.get(alias));
				placed.add(alias);
			}
		}
		List pending = new ArrayList(on.keySet());
		while (!pending.isEmpty()) {
			String next = (String) pending.get(0);
			for (int i = 0; i < pending.size(); i++) {
				if (refersOnlyTo((String) on.get(pending.get(i)), (String) pending.get(i), placed, aliases)) {
					next = (String) pending.get(i);
					break;
				}
			}
			pending.remove(next);
			placed.add(next);
			fromText.append(" LEFT JOIN ").append(aliases.get(next)).append(" ON (")
					.append(on.get(next)).append(")");
		}
		StringBuffer whereText = new StringBuffer();
		for (int i = 0; i < kept.size(); i++) {
			whereText.append(i == 0 ? "" : " AND ").append(kept.get(i));
		}
		return sql.substring(0, from + 4) + " " + fromText + " WHERE "
				+ (whereText.length() == 0 ? "1=1" : whereText.toString()) + " "
				+ sql.substring(whereEnd);
	}

	/** True when no parenthesis opened before i at the given depth closes before p. */
	private static boolean closes(int[] d, int i, int p, int depth) {
		for (int k = i; k < p; k++) {
			if (d[k] >= 0 && d[k] < depth) {
				return false;
			}
		}
		return true;
	}

	private static boolean refersOnlyTo(String cond, String self, List placed, Map aliases) {
		for (java.util.Iterator it = aliases.keySet().iterator(); it.hasNext();) {
			String alias = (String) it.next();
			if (!alias.equals(self) && !placed.contains(alias)
					&& Pattern.compile("(?i)\\b" + Pattern.quote(alias) + "\\s*\\.").matcher(cond).find()) {
				return false;
			}
		}
		return true;
	}

	/** The alias of the from item whose table has the unqualified column. */
	private static String owner(Connection conn, Map aliases, String column) throws SQLException {
		DatabaseMetaData md = conn.getMetaData();
		for (java.util.Iterator it = aliases.keySet().iterator(); it.hasNext();) {
			String alias = (String) it.next();
			String table = ((String) aliases.get(alias)).trim().split("\\s+")[0].toUpperCase();
			String schema = null;
			if (table.indexOf('.') > 0) {
				schema = table.substring(0, table.indexOf('.'));
				table = table.substring(table.indexOf('.') + 1);
			}
			ResultSet rs = md.getColumns(null, schema, table, column.toUpperCase());
			boolean found = rs.next();
			rs.close();
			if (found) {
				return alias;
			}
		}
		throw new SQLException("stand-in: no table for the outer-joined column " + column);
	}

	/** Splits s[from, to) at the separator standing at the given depth (no AND of a BETWEEN). */
	private static List split(String s, int[] d, int from, int to, String sep, int depth) {
		List out = new ArrayList();
		int start = from;
		boolean between = false;
		for (int i = from; i < to; i++) {
			if (d[i] != depth) {
				continue;
			}
			if (sep.equals("and") && find(s, d, "between", depth, i) == i) {
				between = true;
			}
			if (s.regionMatches(true, i, sep, 0, sep.length()) && (sep.equals(",")
					|| find(s, d, sep, depth, i) == i)) {
				if (between) {
					between = false;
					continue;
				}
				out.add(s.substring(start, i));
				start = i + sep.length();
			}
		}
		out.add(s.substring(start, to));
		return out;
	}
}
