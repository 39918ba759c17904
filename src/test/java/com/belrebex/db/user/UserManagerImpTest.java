/*
 * Runs UserManagerImp on pool mypna, both through the UserManager interface (mgr) and through the
 * class itself (imp), which has extra methods. Each test creates a user with its own login name.
 * The tests then go through validation, lookups by phone, email and login, password and login
 * changes, profile updates, handheld activation and deletion. column() reads one value straight
 * from a table to check side effects that the manager does not return.
 */
package com.belrebex.db.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import org.junit.Test;

import com.belrebex.db.DbUtil;

/** Users and logins and handheld logins on pool mypna; login names 5000001xx. */
public class UserManagerImpTest {

	/**
	 * imp and mgr are the same object; imp reaches methods that the interface lacks.
	 */
	private final UserManagerImp imp = new UserManagerImp();
	private final UserManager mgr = imp;

	private long addUser(String loginName, String password) throws Exception {
		return mgr.addUser(new Login(loginName, password), "Pet?", "Rex", "U" + loginName + "@Example.com",
				User.USER_TYPE_ID);
	}

	/**
	 * Returns the first column of the first row, or null if there is no row; the connection goes
	 * back in finally.
	 */
	private String column(String sql, long userId) throws Exception {
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setLong(1, userId);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} finally {
			DbUtil.cleanUp(conn);
		}
	}

	@Test
	public void userJob() throws Exception {
		Login login = new Login("5000000101", "secret");
		long id = mgr.addUser(login, "Pet?", "Rex", " U5000000101@Example.com ", User.USER_TYPE_ID);
		assertTrue(id > 0);
		// addUser also writes the new id into the Login it was given.
		assertEquals(id, login.getUserId());

		assertEquals(id, mgr.validate("5000000101", "secret"));
		// A wrong password gives 0, not an exception.
		assertEquals(0, mgr.validate("5000000101", "wrong"));
		assertTrue(mgr.validate(id, "secret"));
		assertFalse(mgr.isLoginNameAvailable("5000000101"));
		// The phone number with punctuation, "(500) 000-0101", matches the login name 5000000101.
		assertEquals(id, mgr.getUserIdByPhone("(500) 000-0101"));
		assertEquals(id, mgr.getUserIdByEmail("u5000000101@example.com"));
		assertEquals(id, imp.getUserIdByLogin("5000000101"));

		assertTrue(mgr.changePassword(id, "secret", "secret2"));
		// After the login change, the new name with the new password validates.
		assertTrue(imp.changeLoginFor(id, "5000000102"));
		assertEquals(id, mgr.validateFetchUser("5000000102", "secret2").getUserId());

		User user = mgr.fetchUser(id);
		assertEquals("Pet?", user.getPasswordQuestion());
		assertEquals(User.USER_TYPE_ID, user.getUserTypeId());
		user.setActiveInd("Y").setEmail("U5000000102@Example.com").setCarrierId(3);
		assertTrue(mgr.updateUser(user));
		user = mgr.fetchUser(id);
		assertEquals("Y", user.getActiveInd());
		// The updated email is stored in lower case.
		assertEquals("u5000000102@example.com", user.getEmail());
		assertEquals(3, user.getCarrierId());
		// the update syncs the registration profile into the contact book
		assertEquals("u5000000102@example.com",
				column("select email from tn_address_info where user_id = ? and user_ind = 'Y'", id));

		assertTrue(mgr.updateWapAlert(id, true));
		assertTrue(mgr.fetchUserWapAlert(id));
		// State "ca" is stored as "CA"; the market is kept as given.
		assertTrue(mgr.updateTrafficMarketState(id, "ca", "SF Bay"));
		user = mgr.fetchUser(id);
		assertEquals("CA", user.getTrafficState());
		assertEquals("SF Bay", user.getTrafficMarket());

		// Deletion removes the user, the login, the handheld login and the contact-book rows.
		assertTrue(mgr.deleteUser(id));
		assertNull(mgr.fetchUser(id));
		assertNull(mgr.fetchLogin(id));
		assertNull(imp.fetchHandheldLogin(id));
		assertNull(column("select email from tn_address_info where user_id = ?", id));
	}

	@Test
	public void handheldLoginJob() throws Exception {
		long id = addUser("5000000201", "pw");
		// Activation with a subscriber number makes isSubscriber return the user id.
		imp.activateUser(id, "5000000201");
		assertEquals(id, mgr.isSubscriber("5000000201"));
		assertEquals("5000000201", mgr.getSubscriberNo(id));
		assertTrue(mgr.touchHLogin(id));
		assertNotNull(column("select last_login_time from tn_handheld_login where user_id = ?", id));

		HandheldLogin handheld = imp.fetchHandheldLogin(id);
		assertEquals("5000000201", handheld.getSubscriberNo());
		// The handheld carrier id is a String ("7"), while User holds it as an int.
		handheld.setSubscriberNo("5000000202").setCarrierId("7");
		assertTrue(imp.updateHandHeldLogin(handheld));
		handheld = imp.fetchHandheldLogin(id);
		assertEquals("5000000202", handheld.getSubscriberNo());
		assertEquals("7", handheld.getCarrierId());

		// After deactivation isSubscriber gives 0 and getSubscriberNo gives null.
		imp.deactivateUser(id);
		assertEquals(0, mgr.isSubscriber("5000000202"));
		assertNull(mgr.getSubscriberNo(id));
	}

	@Test
	public void loginRecord() throws Exception {
		long id = addUser("5000000301", "pw");
		Login login = mgr.fetchLogin(id);
		assertEquals("5000000301", login.getLoginName());
		assertEquals("pw", login.getPassword());
		// fetchLogin by email returns a list, and the lower-case email finds the user.
		assertEquals(id, ((Login) mgr.fetchLogin("u5000000301@example.com").get(0)).getUserId());

		login.setLoginName("5000000302").setPassword("pw2");
		assertTrue(imp.updateLogin(login));
		assertEquals("pw2", imp.fetchLoginByName("5000000302").getPassword());
		assertTrue(imp.changePasswordFor(id, "pw3"));
		assertEquals("pw3", imp.getPasswordFor(id));
		assertTrue(imp.updateLastLoginTime(id));
		assertNotNull(column("select last_login_time from tn_login where user_id = ?", id));
	}

	@Test
	public void serviceUserKeepsCarrierAndDevice() throws Exception {
		// This overload also takes carrier 5 and device 5000401; the carrier is copied into the
		// handheld login as "5".
		long id = mgr.addUser(new Login("5000000401", "pw"), "q", "a", "u5000000401@example.com",
				User.USER_TYPE_ID, 5, 5000401);
		User user = mgr.fetchUser(id);
		assertEquals(5, user.getCarrierId());
		assertEquals(5000401, user.getDeviceId());
		assertEquals("5", imp.fetchHandheldLogin(id).getCarrierId());
		// fetchAllUsers reads the device id too
		Vector all = mgr.fetchAllUsers();
		// Scans for this user and returns on a match; otherwise it throws an AssertionError.
		for (int i = 0; i < all.size(); i++) {
			User u = (User) all.get(i);
			if (u.getUserId() == id) {
				assertEquals(5000401, u.getDeviceId());
				return;
			}
		}
		throw new AssertionError("user " + id + " missing from fetchAllUsers");
	}

	@Test
	public void wrongOldPasswordChangesNothing() throws Exception {
		long id = addUser("5000000501", "pw");
		// A wrong old password leaves both the password and the question unchanged.
		assertFalse(mgr.changePassword(id, "wrong", "new", "Q2", "A2"));
		assertEquals("pw", imp.getPasswordFor(id));
		assertEquals("Pet?", mgr.fetchUser(id).getPasswordQuestion());
		assertTrue(mgr.changePassword(id, "pw", "new", "Q2", "A2"));
		assertEquals("new", imp.getPasswordFor(id));
		assertEquals("A2", mgr.fetchUser(id).getPasswordAnswer());
	}

	@Test
	public void emptyPasswordNeverValidates() throws Exception {
		long id = addUser("5000000601", "pw");
		// An empty or null password gives 0 even for an existing user.
		assertEquals(0, mgr.validate("5000000601", ""));
		assertEquals(0, mgr.validate("5000000601", null));
		assertFalse(mgr.validate(id, ""));
	}

	@Test
	public void addUserJoinsTheCallersTransaction() throws Exception {
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			// With autocommit off, addUser works on the caller's connection, so the rollback
			// undoes it and the lookup afterwards gives 0.
			conn.setAutoCommit(false);
			long id = imp.addUser(new Login("5000000701", "pw"), "q", "a", "u5000000701@example.com",
					User.USER_TYPE_ID, 5, 5000701, conn);
			assertTrue(id > 0);
			conn.rollback();
		} finally {
			DbUtil.cleanUp(conn);
		}
		assertEquals(0, imp.getUserIdByLogin("5000000701"));
	}
}
