/*
 * Tests how billing transactions written through addBillingTransaction read back by billing id,
 * user id, phone and order number. It also covers refunds, the tln_status and expiration cache on
 * tn_login, and the per-user product rows. Users come from BillingFixture.user and single service
 * transactions from BillingFixture.service. The local product helper builds lines whose paid
 * period is counted in days. Several assertions read columns straight from the database through
 * BillingFixture.value, to check what BillingManager stored as well as what it returns.
 */
package com.belrebex.db.billing;

import static com.belrebex.db.billing.BillingFixture.CODES;
import static com.belrebex.db.billing.BillingFixture.DAY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Billing transactions, products and per-user products (BillingManager on pool mypna). */
public class BillingTransactionTest {

	private final BillingManager mgr = new BillingManager();

	@BeforeClass
	public static void seed() throws Exception {
		BillingFixture.catalogue();
	}

	/**
	 * Builds one product line with quantity 1 and period units in days. The caller supplies price,
	 * paid days and expiry.
	 */
	private static Product product(String code, long group, double price, long paidDays, Date exp) {
		Product p = new Product();
		p.setProductCode(code);
		p.setProductGroup(group);
		p.setPrice(price);
		p.setQuantity(1);
		p.setPaidPeriod(paidDays);
		p.setPeriodUnits(Product.TERM_DAYS);
		// Only group-1 lines are refundable. In the fixture, group 1 holds the service codes and
		// group 0 holds tn0001 in the hardware category.
		p.setIsRefundable(group == 1);
		p.setExpirationDate(exp);
		return p;
	}

	@Test
	public void transactionsAndProductsReadBack() throws Exception {
		ServiceUser user = BillingFixture.user("6000000301", "1234");
		Transaction t = new Transaction();
		t.setUserID(user.getUserId());
		t.setAmount(129.99);
		// A full card number goes in, but reading the transaction back gives only "1234", and the
		// column holds encodeString("1234") rather than the plain digits.
		t.setCcLastFour("4111111111111234");
		t.setCodeDesc(",,,,,129.99,6ORD-301,,");
		t.setOrderNumber("6ORD-301");
		// This is the service line: code tn0011, price 30, 33 paid days, a refund fee of 2.5, and
		// expiry at midnight 12 days from today.
		Product service = product("tn0011", 1, 30, 33, BillingFixture.midnight(12));
		service.setRefundFee(2.5);
		t.getProducts().addElement(service);
		t.getProducts().addElement(product("tn0001", 0, 99.99, 0, BillingFixture.midnight(365)));
		// addBillingTransaction returns the new billing id and also fills the product ids on the
		// Product objects passed in, which service.getProductID() relies on below.
		long billingId = mgr.addBillingTransaction(t);

		Transaction byId = mgr.fetchTransactionById(billingId);
		assertEquals("1234", byId.getCcLastFour());
		assertEquals(BillingManager.encodeString("1234"),
				BillingFixture.value("select cc_last4_digits from tn_transaction where billing_id = ?", Long.valueOf(billingId)));
		assertEquals("6ORD-301", byId.getTransID());
		assertEquals(2, ((Transaction) mgr.fetchTransaction("" + user.getUserId()).elementAt(0)).getProducts().size());
		// Looking up by phone groups both lines under the single transaction.
		Vector byPtn = mgr.fetchTransactionByPtn("6000000301");
		assertEquals(1, byPtn.size());
		assertEquals(2, ((Transaction) byPtn.elementAt(0)).getProducts().size());
		assertEquals(billingId, ((Transaction) mgr.fetchTransactionByOrderNumber("6ORD-301").get(0)).getBillingID());
		Product read = mgr.fetchProduct(service.getProductID());
		assertEquals("tn0011", read.getProductCode());
		assertEquals(billingId, read.getBillingID());
		// The product's affiliate id reads back as the pool name "mypna".
		assertEquals("mypna", read.getAffiliateId());

		// refund of the unused 11 of 33 paid days at 30, less the 2.50 fee
		Transaction refund = ((Transaction) mgr.fetchTransaction("" + user.getUserId()).elementAt(0)).createRefundTransaction(1);
		// Worked: 30 × 11 / 33 = 10.0, and 10.0 − 2.5 = 7.5. The tolerance absorbs floating-point
		// rounding in that division.
		assertEquals(7.5, refund.getAmount(), 1e-9);
		Product line = (Product) refund.getProducts().elementAt(0);
		// The refund line uses code csr010, the CSR refund code that Service maps, and keeps the
		// refunded product's id.
		assertEquals("csr010", line.getProductCode());
		assertEquals(service.getProductID(), line.getProductID());
		assertEquals(Transaction.TYPE_SERVICE_CANCEL, refund.getBillingTypeID());

		// updateIsRefunded returns true only when the billing id and product id match a row; a
		// billing id shifted by 1,000,000 matches none and gives false.
		assertTrue(mgr.updateIsRefunded(billingId, service.getProductID()));
		assertTrue(mgr.fetchProduct(service.getProductID()).getIsRefunded());
		assertFalse(mgr.updateIsRefunded(billingId + 1000000, service.getProductID()));
	}

	@Test
	public void csrExtensionMovesTheCachedExpiration() throws Exception {
		ServiceUser user = BillingFixture.user("6000000311", "1234");
		// Adding a known service product also fills tln_status on the user's login row.
		mgr.addBillingTransaction(BillingFixture.service(user.getUserId(), "tn0011", BillingFixture.midnight(10), 10));
		assertEquals(BillingManager.BITMAP_TELENAV, ((Number) BillingFixture.value(
				"select tln_status from tn_login where user_id = ?", Long.valueOf(user.getUserId()))).intValue());
		ServiceUser fetched = mgr.fetchUser(user.getUserId(), CODES);
		assertEquals(ServiceUser.TYPE_ACTIVE, fetched.getAccountStatus());

		// The cached expiration moves from midnight in 10 days by 30 more, to midnight in 40 days.
		// The check allows two hours (7,200,000 ms) either way.
		assertTrue(mgr.updateExpirationDate(fetched, 30));
		Date cached = (Date) BillingFixture.value("select tln_curr_expiration_date from tn_login where user_id = ?",
				Long.valueOf(user.getUserId()));
		assertEquals(BillingFixture.midnight(40).getTime(), cached.getTime(), 2 * 3600000L);
		assertEquals(BillingManager.BITMAP_TELENAV, ((Number) BillingFixture.value(
				"select tln_status from tn_login where user_id = ?", Long.valueOf(user.getUserId()))).intValue());
		// A blank ServiceUser, with no user id set, is refused with false.
		assertFalse(new BillingManager().updateExpirationDate(new ServiceUser(), 30));
	}

	@Test
	public void unknownProductCodeIsStoredWithoutTouchingTheCache() throws Exception {
		ServiceUser user = BillingFixture.user("6000000321", "1234");
		// 6zz-none is not in the catalogue. The transaction and its one product are still stored,
		// but tln_status stays null.
		long billingId = mgr.addBillingTransaction(BillingFixture.service(user.getUserId(), "6zz-none",
				new Date(System.currentTimeMillis() + 30 * DAY), 0));
		assertNotNull(mgr.fetchTransactionById(billingId));
		assertEquals(1, ((Transaction) mgr.fetchTransaction("" + user.getUserId()).elementAt(0)).getProducts().size());
		assertEquals(null, BillingFixture.value("select tln_status from tn_login where user_id = ?", Long.valueOf(user.getUserId())));
	}

	@Test
	public void cachedAccountStateIsUpdatedByUserOrPhone() throws Exception {
		ServiceUser user = BillingFixture.user("6000000341", "1234");
		Long id = Long.valueOf(user.getUserId());
		// A status of −1 is refused and nothing is written.
		assertFalse(mgr.updateTLNCacheSafe(-1, null, null, user.getUserId()));
		// Given only an expiration, the call writes tln_curr_expiration_date and leaves
		// tln_start_date null.
		assertTrue(mgr.updateTLNCacheSafe(BillingManager.BITMAP_TELENAV, null, BillingFixture.midnight(5), user.getUserId()));
		assertEquals(BillingFixture.midnight(5), BillingFixture.value("select tln_curr_expiration_date from tn_login where user_id = ?", id));
		assertEquals(null, BillingFixture.value("select tln_start_date from tn_login where user_id = ?", id));

		// updateTLNCache finds the row by login name and writes the start and expiration dates.
		// The free-trial bit then makes the login report TYPE_NEW_FREE.
		assertTrue(mgr.updateTLNCache(BillingManager.BITMAP_TELENAV_FREE_TRIAL, BillingFixture.midnight(-1),
				BillingFixture.midnight(9), "6000000341", null, -1));
		assertEquals(BillingFixture.midnight(-1), BillingFixture.value("select tln_start_date from tn_login where user_id = ?", id));
		assertEquals(BillingFixture.midnight(9), BillingFixture.value("select tln_expiration_date from tn_login where user_id = ?", id));
		assertEquals(ServiceUser.TYPE_NEW_FREE, mgr.loginUserForTNServer("6000000341", "1234", BillingFixture.CODES, -1).getAccountStatus());
		// There is no login named 6000000349, so the update touches no row and returns false.
		assertFalse(mgr.updateTLNCache(1, null, null, "6000000349", null, -1));
	}

	@Test
	public void userProductsAreAddedUpdatedExpiredAndFetched() throws Exception {
		// This is a bare user id with no tn_login row; these user-product calls don't need one.
		long userId = 6000000331L;
		Product p = product("tn0011", 1, 30, 30, BillingFixture.midnight(30));
		p.setProductID(6000000331L);
		// a pay-per-use product ends a month after it starts; its product end date stays
		Product ppu = product("tn0011", 1, 30, 30, BillingFixture.midnight(300));
		ppu.setProductID(6000000332L);
		ppu.setPPULimit(20);
		assertTrue(mgr.addUserProduct(userId, ppu, null));
		assertTrue(mgr.addUserProduct(userId, p, null));

		// The list returns the 331 product first even though it was added second.
		Vector ups = mgr.fetchUserProduct(userId, null);
		assertEquals(2, ups.size());
		UserProduct first = (UserProduct) ups.elementAt(0);
		assertEquals(6000000331L, first.getProductId());
		assertEquals(BillingFixture.midnight(30), new Date(first.getEndDate().getTime()));
		UserProduct second = (UserProduct) ups.elementAt(1);
		assertEquals(BillingFixture.midnight(300), new Date(second.getProductEndDate().getTime()));
		Calendar monthOn = Calendar.getInstance();
		monthOn.setTime(BillingFixture.midnight(270));
		monthOn.add(Calendar.MONTH, 1);
		// Calendar.MONTH is used to match a month-long period, which can differ from 30 days.
		assertEquals(monthOn.getTime(), new Date(second.getEndDate().getTime()));

		p.setExpirationDate(BillingFixture.midnight(60));
		// updateUserProduct moves the stored end date to the product's new expiry, midnight 60
		// days ahead.
		assertTrue(mgr.updateUserProduct(userId, p, null));
		assertEquals(BillingFixture.midnight(60), new Date(((UserProduct) mgr.fetchUserProduct(userId, null).elementAt(0)).getEndDate().getTime()));

		// Expiring sets the end date to now or earlier. fetchNewUserProduct then returns this row
		// first, with a share-address limit of 0.
		assertTrue(mgr.expireUserProduct(userId, 6000000332L, null));
		Vector after = mgr.fetchNewUserProduct(userId, null);
		NewUserProduct expired = (NewUserProduct) after.elementAt(0);
		assertEquals(6000000332L, expired.getProductId());
		assertTrue(expired.getEndDate().getTime() <= System.currentTimeMillis());
		assertEquals(0, expired.getShareAddressLimit());
	}
}
