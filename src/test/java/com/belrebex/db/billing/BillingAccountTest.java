/*
 * Checks service-user accounts in BillingManager. It adds users alone or with a billing
 * transaction, searches them, and updates password, email, names, account number and active flag
 * before deleting. The product catalogue is seeded once for the class before any test. Each test
 * uses its own ten-digit login so their rows do not meet.
 */
package com.belrebex.db.billing;

import static com.belrebex.db.billing.BillingFixture.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belrebex.db.user.Login;
import com.belrebex.db.user.UserManagerImp;

import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Service-user accounts (BillingManager on pool mypna). */
public class BillingAccountTest {

	private final BillingManager mgr = new BillingManager();

	@BeforeClass
	public static void seed() throws Exception {
		BillingFixture.catalogue();
	}

	/**
	 * Login and password come from min and "1234". The names and the mixed-case email carry min
	 * too, so a search by name or email finds this user only.
	 */
	private static ServiceUser newUser(String min) {
		ServiceUser user = new ServiceUser();
		user.setLogin(new Login(min, "1234"));
		user.setFirstName("Zed" + min);
		user.setLastName("Quill" + min);
		user.setEmail("Z" + min + "@Example.com");
		return user;
	}

	/**
	 * value returns whatever numeric type the driver gives for count(*). Converting it to Long
	 * lets assertEquals compare it with Long.valueOf(0).
	 */
	private static Long count(String sql, long userId) throws SQLException {
		return Long.valueOf(((Number) BillingFixture.value(sql, Long.valueOf(userId))).longValue());
	}

	@Test
	public void addUserStoresAUserThatFetchUsersFinds() throws Exception {
		ServiceUser user = newUser("6000000201");
		assertTrue(mgr.addUser(user));
		String id = "" + user.getUserId();
		// fetchUsers returns ids as strings. The first name matches in lower case, and last name
		// and email match on a part.
		assertTrue(mgr.fetchUsers("6000000201", null, null, null).contains(id));
		assertTrue(mgr.fetchUsers(null, "zed6000000201", null, null).contains(id));
		assertTrue(mgr.fetchUsers("6000000201", null, "quill", "z6000000201@").contains(id));
		// A login with no user gives an empty result, not null.
		assertTrue(mgr.fetchUsers("6000000209", null, null, null).isEmpty());
	}

	@Test
	public void addUserAndBillingTransactionStoresBoth() throws Exception {
		ServiceUser user = newUser("6000000211");
		Transaction t = BillingFixture.service(0, "tn0011", new Date(System.currentTimeMillis() + 30 * DAY), 0);
		assertTrue(mgr.addUserAndBillingTransaction(user, t));
		assertTrue(mgr.fetchUsers("6000000211", null, null, null).contains("" + user.getUserId()));
		Vector ts = mgr.fetchTransaction("" + user.getUserId());
		assertEquals(1, ts.size());
		assertEquals("tn0011", ((Product) ((Transaction) ts.elementAt(0)).getProducts().elementAt(0)).getProductCode());
	}

	@Test
	public void addUserAndBillingTransactionRollsBackTogether() throws Exception {
		ServiceUser user = newUser("6000000221");
		// A product code longer than its column makes the product insert fail.
		Transaction t = BillingFixture.service(0, "tn0011-code-longer-than-its-column", new Date(), 0);
		try {
			mgr.addUserAndBillingTransaction(user, t);
			fail("the product insert fails");
		} catch (SQLException expected) {
		}
		// No transaction row remains for the user, so the user and the transaction rolled back
		// together.
		assertEquals(Long.valueOf(0), count("select count(*) from tn_transaction where user_id = ?", user.getUserId()));
	}

	@Test
	public void updatesChangeTheUserAndDeleteRemovesIt() throws Exception {
		ServiceUser user = newUser("6000000231");
		mgr.addUser(user);
		long id = user.getUserId();

		assertTrue(mgr.updatePassword(id, "9876"));
		assertEquals("9876", mgr.fetchPassword(id));
		assertEquals(id, mgr.validateUser("6000000231", "9876"));
		assertTrue(mgr.updateUserEmail(id, "New@Example.COM"));
		assertTrue(mgr.updateUserInfo(id, "ann", "lee", null));
		ServiceUser main = new ServiceUser();
		main.setUserId(id);
		mgr.fetchUserMainInfo(main);
		// Email is stored in lower case, and names with a capital first letter.
		assertEquals("new@example.com", main.getEmail());
		assertEquals("Ann", main.getFirstName());
		assertEquals("Lee", main.getLastName());
		// Null and blank names are refused with false.
		assertFalse(mgr.updateUserInfo(id, null, " ", null));
		assertTrue(mgr.updateUserAccountNumber(id, "6000000232"));
		// After the account number changes to 6000000232, the old login 6000000231 is free again.
		assertTrue(mgr.isLoginNameAvailable("6000000231"));
		assertTrue(mgr.updateActiveId(id, "1", null));
		assertEquals("1", new UserManagerImp().fetchUser(id).getActiveInd());

		assertTrue(mgr.deleteUser(id));
		assertTrue(mgr.fetchUsers("6000000232", null, null, null).isEmpty());
		// Deleting the user frees its login as well.
		assertTrue(mgr.isLoginNameAvailable("6000000232"));
	}

	@Test
	public void updateUserEmailAddsTheUserRowWhenMissing() throws Exception {
		// User 6000000249 has no tn_user row, so updateUserEmail inserts one and stores the email
		// in lower case.
		assertTrue(mgr.updateUserEmail(6000000249L, "Lone@Example.com"));
		assertEquals("lone@example.com", BillingFixture.value("select email from tn_user where user_id = ?", Long.valueOf(6000000249L)));
	}
}
