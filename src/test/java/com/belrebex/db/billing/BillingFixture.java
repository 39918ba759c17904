package com.belrebex.db.billing;

import com.belrebex.db.DbUtil;
import com.belrebex.db.user.Login;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Shared rows for the billing tests (ids, logins and keys in the range 6000000-6999999): the
 * product catalogue and promotions, loaded into Products and Promotions whichever test class
 * touches them first, and users made through BillingManager.addUser.
 */
class BillingFixture {

	static final long DAY = 86400000L;
	static final Vector CODES = new Vector(java.util.Arrays.asList(new String[] { "tn0401", "tn0011", "csr001" }));

	private static boolean seeded = false;

	/** Inserts the catalogue rows (once per JVM) and makes sure the caches hold them. */
	static synchronized void catalogue() throws SQLException {
		if (!seeded) {
			Connection conn = DbUtil.getConnectionFromPool("mypna");
			try {
				def(conn, "6-tn0401", "tn0401", 0, 1, "TELENAV", "FREE", "TVB", "TELENAV", 1);
				def(conn, "6-tn0011", "tn0011", 30, 1, "TELENAV", "PAID", "TVB", "TELENAV", 1);
				def(conn, "6-csr001", "csr001", 0, 1, "TELENAV", "CSR", "TVB", "TELENAV", 1);
				def(conn, "6-tn0001", "tn0001", 99.99, 0, "6HARDWARE", "HW", "TVB", "TELENAV", 1);
				def(conn, "6-old", "6zz-old", 5, 1, "TELENAV", "PAID", "TVB", "TELENAV", 0);
				promo(conn, "6PROMO-OK", "tn0011", -1, 30, 1);
				promo(conn, "6PROMO-OLD", "tn0011", -60, -30, 1);
				promo(conn, "6PROMO-OFF", "tn0011", -1, 30, 0);
			} finally {
				DbUtil.cleanUp(conn);
			}
			seeded = true;
		}
		// Another test class may have loaded the caches before these rows existed.
		if (Products.getInstance().getItem("6-tn0401") == null) {
			Products.getInstance().refresh();
		}
		if (Promotions.getInstance().getPromotion("6PROMO-OK") == null) {
			Promotions.getInstance().refresh();
		}
	}

	private static void def(Connection conn, String def, String code, double price, int group, String category,
			String type, String source, String family, int valid) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("insert into tn_product_def (product_def, product_code,"
				+ " product_name, product_desc, price, refund_fee, pre_period, paid_period, post_period, period_units,"
				+ " refundable_ind, currency_unit, product_group, product_category, product_type, billing_source,"
				+ " product_family, ppu_limit, is_valid, create_time)"
				+ " values (?, ?, ?, ?, ?, 0, 0, 0, 14, 3, 1, 'USD', ?, ?, ?, ?, ?, 0, ?, sysdate)");
		Object[] v = { def, code, code + " name", code + " desc", Double.valueOf(price), Integer.valueOf(group),
				category, type, source, family, Integer.valueOf(valid) };
		for (int i = 0; i < v.length; i++) {
			ps.setObject(i + 1, v[i]);
		}
		ps.executeUpdate();
		ps.close();
	}

	private static void promo(Connection conn, String key, String code, int startDays, int endDays, int type)
			throws SQLException {
		PreparedStatement ps = conn.prepareStatement("insert into tn_promo_def (promo_key, product_code,"
				+ " start_date, end_date, promo_type, create_time) values (?, ?, ?, ?, ?, sysdate)");
		ps.setString(1, key);
		ps.setString(2, code);
		ps.setTimestamp(3, new Timestamp(System.currentTimeMillis() + startDays * DAY));
		ps.setTimestamp(4, new Timestamp(System.currentTimeMillis() + endDays * DAY));
		ps.setInt(5, type);
		ps.executeUpdate();
		ps.close();
	}

	/** A user with this login (a 10-digit MIN) and PIN, added through BillingManager.addUser. */
	static ServiceUser user(String min, String pin) throws SQLException {
		ServiceUser user = new ServiceUser();
		user.setLogin(new Login(min, pin));
		user.setFirstName("first" + min);
		user.setLastName("last" + min);
		user.setEmail("u" + min + "@Example.com");
		new BillingManager().addUser(user);
		user.getLogin().setUserId(user.getUserId());
		return user;
	}

	/** A transaction of one group-1 product with the given code that expires at exp. */
	static Transaction service(long userId, String code, Date exp, long postDays) {
		Transaction t = new Transaction();
		t.setUserID(userId);
		t.setCodeDesc(",,,,,0.0,6ORDER-" + userId + ",,");
		t.setOrderNumber("6ORDER-" + userId);
		Product p = new Product();
		p.setProductCode(code);
		p.setProductGroup(1);
		p.setIsRefundable(true);
		p.setQuantity(1);
		p.setPostPeriod(postDays);
		p.setPeriodUnits(Product.TERM_DAYS);
		p.setExpirationDate(exp);
		t.getProducts().addElement(p);
		return t;
	}

	/** Midnight, days from today. */
	static Date midnight(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, days);
		return c.getTime();
	}

	/** The first column of the first row of a query with one parameter, or null. */
	static Object value(String sql, Object param) throws SQLException {
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setObject(1, param);
			rs = ps.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		} finally {
			DbUtil.cleanUp(conn, ps, rs);
		}
	}

	/** Runs an update with one parameter. */
	static void update(String sql, Object param) throws SQLException {
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setObject(1, param);
			ps.executeUpdate();
		} finally {
			DbUtil.cleanUp(conn, ps, null);
		}
	}
}
