/*
 * Tests BillingManager's login and account-status paths against the mypna pool. BillingFixture
 * seeds the catalogue once per class and creates the users and service transactions. Each test
 * uses its own MIN in the 60000001xx block. The tests call checkUser, loginUserForTNServer,
 * loginUserForWebsite, fetchUser and checkTn22User, then compare the returned status with
 * ServiceUser's TYPE_ constants. Some also read tn_login through BillingFixture.value to check the
 * cached tln_status column that BillingManager keeps in step with the user's products.
 */
package com.belrebex.db.billing;

import static com.belrebex.db.billing.BillingFixture.CODES;
import static com.belrebex.db.billing.BillingFixture.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** Service-user login and account status (BillingManager on pool mypna). */
public class BillingLoginTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own manager.
	 */
	private final BillingManager mgr = new BillingManager();

	@BeforeClass
	public static void seed() throws Exception {
		// catalogue is synchronized and inserts its rows only once per JVM. It then refreshes
		// Products and Promotions if they were loaded before those rows existed, so it must run
		// before any test reads products or promotions.
		BillingFixture.catalogue();
	}

	@Test
	public void newHandsetGetsTrialAndLogsInWithItsPins() throws Exception {
		String min = "6000000101";
		// Before checkUser has run, the MIN has no login row, so the handset login returns null
		// rather than a user with an error status.
		assertNull("unknown handset", mgr.loginUserForTNServer(min, "freePin", CODES, -1));
		// checkUser with the free PIN literal creates the trial user; the real PIN is then read
		// back from the returned login, not chosen by the test.
		ServiceUser trial = mgr.checkUser(min, "freePin", CODES);
		assertEquals(ServiceUser.TYPE_NEW_FREE, trial.getAccountStatus());
		// getObject returns whatever numeric class the driver maps the column to, so the value
		// goes through Number before it is compared with the bitmap constant.
		assertEquals(Long.valueOf(BillingManager.BITMAP_TELENAV_FREE_TRIAL),
				Long.valueOf(((Number) BillingFixture.value("select tln_status from tn_login where login_name = ?", min)).longValue()));
		String pin = trial.getLogin().getPassword();

		// Logging in with the generated PIN gives back the same user id that checkUser created.
		ServiceUser user = mgr.loginUserForTNServer(min, pin, CODES, -1);
		assertEquals(ServiceUser.TYPE_NEW_FREE, user.getAccountStatus());
		assertEquals(trial.getUserId(), user.getUserId());
		// The login also carries a 4-character EQ PIN stored in tn_login.eq_password. Below, that
		// PIN logs in as well as the main one, while a wrong PIN gives a user with
		// TYPE_PIN_MISMATCH rather than null.
		String eqPin = user.getLogin().getEQPassword();
		assertEquals(4, eqPin.length());
		assertEquals(eqPin, BillingFixture.value("select eq_password from tn_login where login_name = ?", min));
		assertNotNull(user.getPreferences());

		assertEquals(ServiceUser.TYPE_NEW_FREE, mgr.loginUserForTNServer(min, eqPin, CODES, -1).getAccountStatus());
		assertEquals(ServiceUser.TYPE_PIN_MISMATCH, mgr.loginUserForTNServer(min, "x", CODES, -1).getAccountStatus());
	}

	@Test
	public void websiteCheckAndFetchAgreeOnStatus() throws Exception {
		String min = "6000000111";
		ServiceUser trial = mgr.checkUser(min, "freePin", CODES);
		// The test stores lower-case names and a mixed-case email. The website login hands back
		// the first name capitalised ("ann" becomes "Ann") and the email in lower case.
		mgr.updateUserInfo(trial.getUserId(), "ann", "lee", "Ann@Example.com");
		String pin = trial.getLogin().getPassword();

		ServiceUser web = mgr.loginUserForWebsite(min, pin, CODES);
		assertEquals(ServiceUser.TYPE_NEW_FREE, web.getAccountStatus());
		assertEquals("Ann", web.getFirstName());
		assertEquals("ann@example.com", web.getEmail());
		assertEquals(ServiceUser.TYPE_NEW_FREE, mgr.checkUser(min, pin, CODES).getAccountStatus());
		// fetchUser works by user id rather than MIN and PIN, and still fills the login name. The
		// status is asserted again after fetchUserMainInfo to show that call leaves it unchanged.
		ServiceUser fetched = mgr.fetchUser(trial.getUserId(), CODES);
		assertEquals(ServiceUser.TYPE_NEW_FREE, fetched.getAccountStatus());
		assertEquals(min, fetched.getLogin().getLoginName());
		assertEquals("Lee", mgr.fetchUserMainInfo(fetched).getLastName());
		assertEquals(ServiceUser.TYPE_NEW_FREE, fetched.getAccountStatus());
	}

	@Test
	public void expiredTrialShowsAsExpired() throws Exception {
		ServiceUser user = BillingFixture.user("6000000121", "1234");
		// The trial product tn0401 expired three days ago (now minus 3 × DAY ms), so all four
		// entry points must report TYPE_TRIAL_EXP.
		mgr.addBillingTransaction(BillingFixture.service(user.getUserId(), "tn0401", new Date(System.currentTimeMillis() - 3 * DAY), 14));

		assertEquals(ServiceUser.TYPE_TRIAL_EXP, mgr.loginUserForTNServer("6000000121", "1234", CODES, -1).getAccountStatus());
		assertEquals(ServiceUser.TYPE_TRIAL_EXP, mgr.loginUserForWebsite("6000000121", "1234", CODES).getAccountStatus());
		assertEquals(ServiceUser.TYPE_TRIAL_EXP, mgr.fetchUser(user.getUserId(), CODES).getAccountStatus());
		assertEquals(ServiceUser.TYPE_TRIAL_EXP, mgr.checkTn22User("6000000121", "1234", CODES).getAccountStatus());
	}

	@Test
	public void tn22UserBetweenTwoProductsLogsIn() throws Exception {
		ServiceUser user = BillingFixture.user("6000000181", "1234");
		// The first tn0011 product expired 10 days ago and the second expires in 35 days, so the
		// user sits between the two. checkTn22User still reports TYPE_ACTIVE.
		mgr.addBillingTransaction(BillingFixture.service(user.getUserId(), "tn0011", new Date(System.currentTimeMillis() - 10 * DAY), 30));
		mgr.addBillingTransaction(BillingFixture.service(user.getUserId(), "tn0011", new Date(System.currentTimeMillis() + 35 * DAY), 20));
		assertEquals(ServiceUser.TYPE_ACTIVE, mgr.checkTn22User("6000000181", "1234", CODES).getAccountStatus());
	}

	@Test
	public void depletedPayPerUseProductShowsAsDepleted() throws Exception {
		String min = "6000000131";
		ServiceUser trial = mgr.checkUser(min, "freePin", CODES);
		// With 30 trips against a pay-per-use limit of 20, the trips exceed the limit and the next
		// login reports TYPE_DEPLETED.
		BillingFixture.update("update tn_user_product set ppu_limit = 20, num_trips = 30 where user_id = ?",
				Long.valueOf(trial.getUserId()));
		assertEquals(ServiceUser.TYPE_DEPLETED,
				mgr.loginUserForTNServer(min, trial.getLogin().getPassword(), CODES, -1).getAccountStatus());
	}

	@Test
	public void loginWithoutCachedStatusFallsBackAndFillsTheCache() throws Exception {
		ServiceUser user = BillingFixture.user("6000000171", "1234");
		mgr.addBillingTransaction(BillingFixture.service(user.getUserId(), "tn0011", BillingFixture.midnight(20), 20));
		// Clearing tln_status makes the login work out the status from the user's products. The
		// assertion after it shows the column is written back with BITMAP_TELENAV.
		BillingFixture.update("update tn_login set tln_status = null where user_id = ?", Long.valueOf(user.getUserId()));

		assertEquals(ServiceUser.TYPE_ACTIVE, mgr.loginUserForTNServer("6000000171", "1234", CODES, -1).getAccountStatus());
		assertEquals(Integer.valueOf(BillingManager.BITMAP_TELENAV), Integer.valueOf(((Number) BillingFixture.value(
				"select tln_status from tn_login where user_id = ?", Long.valueOf(user.getUserId()))).intValue()));
	}

	@Test
	public void freeTrialLastsItsDays() throws Exception {
		// 30 days in ms overflows an int
		ServiceUser user = BillingFixture.user("6000000141", "1234");
		assertTrue(mgr.createFreeTrialTransaction(user, 30));
		// fetchTransaction takes the user id as a String, hence the empty-string concatenation;
		// the first product of the first transaction is the trial.
		Product p = (Product) ((Transaction) mgr.fetchTransaction("" + user.getUserId()).elementAt(0)).getProducts().elementAt(0);
		assertEquals("tn0401", p.getProductCode());
		// 29 days is a lower bound that holds however long the call took. As a worked number, 30 ×
		// 86,400,000 = 2,592,000,000 ms, which is above Integer.MAX_VALUE of 2,147,483,647.
		assertTrue(p.getExpirationDate().getTime() > System.currentTimeMillis() + 29 * DAY);
	}

	@Test
	public void freePinRecyclesANumberOnly180DaysAfterExpiry() throws Exception {
		ServiceUser recent = BillingFixture.user("6000000151", "1234");
		mgr.addBillingTransaction(BillingFixture.service(recent.getUserId(), "tn0401", new Date(System.currentTimeMillis() - 10 * DAY), 14));
		// This trial expired only 10 days ago, so the free-PIN check keeps the number with its
		// owner and reports TYPE_IN_USE with the same user id.
		ServiceUser kept = mgr.checkTn22User("6000000151", "freePin", CODES);
		assertEquals(ServiceUser.TYPE_IN_USE, kept.getAccountStatus());
		assertEquals(recent.getUserId(), kept.getUserId());

		ServiceUser old = BillingFixture.user("6000000161", "1234");
		// This trial expired 200 days ago, past the 180 days in the test name. The free-PIN check
		// makes a new user, and the old login is renamed with the MIN followed by an underscore.
		mgr.addBillingTransaction(BillingFixture.service(old.getUserId(), "tn0401", new Date(System.currentTimeMillis() - 200 * DAY), 14));
		ServiceUser renewed = mgr.checkTn22User("6000000161", "freePin", CODES);
		assertEquals(ServiceUser.TYPE_NEW_FREE, renewed.getAccountStatus());
		assertFalse(old.getUserId() == renewed.getUserId());
		assertTrue(((String) BillingFixture.value("select login_name from tn_login where user_id = ?",
				Long.valueOf(old.getUserId()))).startsWith("6000000161_"));
	}
}
