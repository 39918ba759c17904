/*
 * Seeds TNT company rows straight into the database with TestRows.exec. It then calls
 * BillingManager's company profile, purchase order, payment log, CSR ticket and expiry methods,
 * and reads the tables back with TestRows.text. A seeded phone's user id also serves as its login
 * name, billing id and product id, so the tests find its product by the phone number. Most calls
 * pass a null connection. One test passes its own open transaction instead, to show that commit
 * and rollback stay with the caller.
 */
package com.belrebex.db.billing;

import static com.belrebex.db.TestRows.exec;
import static com.belrebex.db.TestRows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

/**
 * TNT company billing and TNT CSR tickets (BillingManager on pool mypna), and the rules
 * they rest on. Ids of the 70004xx-70005xx block.
 */
public class TntBillingTest
{
	private final BillingManager bm = new BillingManager();

	/**
	 * clear() zeroes every field, so the result is local midnight. Calendar months start at 0,
	 * hence m − 1: day(y, 2, 1) is the first of February.
	 */
	private static Date day(int y, int m, int d)
	{
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d);
		return c.getTime();
	}

	private static Date daysFromNow(int n)
	{
		// The L suffix makes the multiply happen in long, so large n cannot wrap as an int would.
		return new Date(System.currentTimeMillis() + n * 86400000L);
	}

	private static void company(long id, String name) throws Exception
	{
		// The company id doubles as its user id. Its cutoff date starts fixed until
		// updateBillingCutOffDate replaces it.
		exec("insert into tnp_company_profile (company_id, user_id, company_name, billcutoff_date,"
				+ " contact_first_name, contact_last_name, contact_email, create_time)"
				+ " values (?, ?, ?, DATE '2020-01-01', 'Bo', 'Ray', 'bo@example.com', sysdate)", id, id, name);
	}

	/** A phone of the company (tn_login, tnp_trackable) with one TNT product. */
	private static void phone(long user, long company, int deleted, String productCode) throws Exception
	{
		exec("insert into tn_login (user_id, login_name) values (?, ?)", user, "" + user);
		// The deleted flag picks the SQL text for delete_time, so a deleted phone gets sysdate and
		// a live one null.
		exec("insert into tnp_trackable (user_id, company_id, deleted, product_type_id, create_time, delete_time)"
				+ " values (?, ?, ?, 1, sysdate, " + (deleted == 1 ? "sysdate" : "null") + ")", user, company, deleted);
		exec("insert into tn_transaction (billing_id, user_id, create_time) values (?, ?, sysdate)", user, user);
		exec("insert into tn_product (product_id, billing_id, product_code, is_refunded) values (?, ?, ?, 0)",
				user, user, productCode);
	}

	private static void transaction(long billingId, long user, double amount, long type, String created)
			throws Exception
	{
		// created is spliced in as SQL text, so callers pass an expression such as sysdate or a
		// DATE literal, not a bound value.
		exec("insert into tn_transaction (billing_id, user_id, amount, code_desc, billing_type_id, create_time,"
				+ " update_time) values (?, ?, ?, ?, ?, " + created + ", " + created + ")", billingId, user, amount,
				",,,,," + amount + ",order " + billingId + ",,", type);
	}

	@Test
	public void companyBillingProfile() throws Exception
	{
		long co = 7000401;
		company(co, "Seven Fleet");
		phone(7000411, co, 0, "tnt_1011");
		phone(7000412, co, 1, "tnt_2011");
		// A type-2 transaction of 59.97 billed to the company's own user id.
		transaction(7000431, co, 59.97, 2, "sysdate");

		// The company's user id and company id are the same number, so the profile is found here
		// with it as the second argument, and later with it as the first.
		TNTBillingProfile p = bm.getTntBillingProfile(-1, co, null);
		assertEquals("Seven Fleet", p.getCompanyName());
		assertEquals(co, p.getDummyUserId());
		p.setCompanyName("Seven Fleet Inc");
		assertTrue(bm.updateTntBillingProfile(p, null));
		assertTrue(bm.updateTntCompanyType(co, TNTBillingProfile.TT_TYPE_PAID, null));
		Date cutoff = day(2021, 2, 1);
		assertTrue(bm.updateBillingCutOffDate(co, 7000431, cutoff, null));
		assertTrue(bm.logPurchaseOrder(p, 7000431));
		// The purchase order copies the renamed company, the contact's first and last name joined
		// with a space, and status 1.
		assertEquals("Seven Fleet Inc/Bo Ray/1", text("select company_name || '/' || contact_name || '/' ||"
				+ " status_type_id from tn_purchase_order where billing_id = 7000431"));
		// The status set here shows up below as the transaction's payment status, 2.
		assertTrue(bm.updatePOStatus(7000431, 2, null));

		TNTPaymentLog pay = new TNTPaymentLog();
		pay.setPaymentLogId(7000441);
		pay.setCompanyId(co);
		pay.setAmount(59.97);
		pay.setPaymentMethod("check");
		pay.setNote("invoice 1");
		assertTrue(bm.addPaymentLog(pay, null));
		Vector logs = bm.fetchPaymentLogs(co, null);
		assertEquals(1, logs.size());
		TNTPaymentLog got = (TNTPaymentLog) logs.get(0);
		assertEquals("invoice 1", got.getNote());
		assertEquals(59.97, got.getAmount(), 0.001);

		// The full profile shows the new name, type PAID and the new cutoff. It lists both phones
		// in id order, with the removed one flagged deleted.
		TNTBillingProfile full = bm.fetchTNTBillingProfile(-1, co, new Date());
		assertEquals("Seven Fleet Inc", full.getCompanyName());
		assertEquals("PAID", full.getCompanyType());
		assertEquals(cutoff.getTime(), full.getBillCutoffDate().getTime());
		assertEquals(1, full.getTransactions().size());
		assertEquals(2, ((Transaction) full.getTransactions().get(0)).getPaymentStatus());
		Vector phones = full.getAllPhones();
		assertEquals(2, phones.size());
		assertEquals("7000411", ((TntPhoneInfo) phones.get(0)).getTntPhoneNum());
		assertTrue(((TntPhoneInfo) phones.get(1)).isDeleted());

		// only the phones still tracked lose their TNT product, and only once
		assertTrue(bm.expireBillingforPhones(co, new Date(), null));
		// Only the live phone's product is marked refunded. A second call finds nothing left to
		// expire and returns false, and the deleted phone has to be expired through the
		// single-phone call.
		assertEquals("1", text("select is_refunded from tn_product where product_id = 7000411"));
		assertEquals("0", text("select is_refunded from tn_product where product_id = 7000412"));
		assertFalse(bm.expireBillingforPhones(co, new Date(), null));
		assertTrue(bm.expireBillingforSinglePhone(7000412, new Date(), new Date(), null));
		assertEquals("1", text("select is_refunded from tn_product where product_id = 7000412"));
	}

	@Test
	public void csrTicketWithDetails() throws Exception
	{
		TntCsrTicket ticket = new TntCsrTicket();
		ticket.setUserID(7000501);
		ticket.setCompanyID(7000501);
		ticket.setPriority("HIGH");
		ticket.setActionType(3);
		ticket.setStatusTypeId(1);
		ticket.setRequester("fleet admin");
		ticket.setComments("swap a phone");
		// addTntCsrTicket returns the new ticket's id, which the detail rows below are keyed on.
		long id = bm.addTntCsrTicket(ticket, null);
		assertTrue(id > 0);
		assertEquals("swap a phone", text("select comments from tnt_csr_tickets where ticket_id = " + id));

		TntPhoneTicketDetails d = new TntPhoneTicketDetails();
		d.setTicketID(id);
		d.setPhoneNumber("7000000511");
		d.setPaymentType("PO");
		d.setChangeTime(new Date());
		d.setPlan("tnt_1011");
		// The same details object is reused. Each insert reads only the fields its table needs, so
		// the plan and phone fields are changed between calls.
		assertTrue(bm.insertTntCsrPhoneAddDetails(d, null));
		d.setPlan("tnt_2011");
		d.setOldPlan("tnt_1011");
		assertTrue(bm.insertTntCsrPlanChangeDetails(d, null));
		d.setPhoneNumber("7000000512");
		d.setOldPhoneNumber("7000000511");
		assertTrue(bm.insertTntCsrPhoneChangeDetails(d, null));
		assertTrue(bm.insertTntCompNameChangeDetails(id, "7 Seven Old", "7 Seven New", null));
		exec("insert into tn_purchase_order (purchase_order_id, billing_id, company_name)"
				+ " values (7000501, 7000501, '7 Seven Old')");
		// The purchase order that still carries the old name is renamed; a name that no order
		// holds gives false.
		assertTrue(bm.updatePOCompanyName("7 Seven Old", "7 Seven New", null));
		assertFalse(bm.updatePOCompanyName("7 no such company", "x", null));

		String where = " where ticket_id = " + id;
		assertEquals("7000000511 PO tnt_1011", text("select phone_number || ' ' || payment_type_id || ' ' || plan"
				+ " from tnt_csr_phone_add_del" + where));
		assertEquals("tnt_2011 tnt_1011", text("select new_plan || ' ' || old_plan from tnt_csr_phone_plan_change" + where));
		assertEquals("7000000512 7000000511", text("select new_phone_number || ' ' || old_phone_number"
				+ " from tnt_csr_phone_number_change" + where));
		assertEquals("7 Seven New", text("select new_company_name from tnt_csr_company_name_change" + where));
		assertEquals("7 Seven New", text("select company_name from tn_purchase_order where purchase_order_id = 7000501"));
	}

	/** Given a connection, the expiries leave commit and rollback to the caller. */
	@Test
	public void expiryOnTheCallersConnectionIsTheCallersToFinish() throws Exception
	{
		// Company 7000450 has no profile row; the phone and its product are enough for the expiry.
		phone(7000451, 7000450, 0, "tnt_3011");
		String note = "select note from tn_csr_note where note_id = 7000452";
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			// With autocommit off, the note insert and the expiry share one open transaction. The
			// rollback below undoes both, which shows expireBillingforPhones did not commit.
			conn.setAutoCommit(false);
			conn.createStatement().executeUpdate("insert into tn_csr_note (note_id, note) values (7000452, 'pending')");
			assertTrue(bm.expireBillingforPhones(7000450, new Date(), conn));
			conn.rollback();
			assertNull(text(note));
			assertEquals("0", text("select is_refunded from tn_product where product_id = 7000451"));

			conn.createStatement().executeUpdate("insert into tn_csr_note (note_id, note) values (7000452, 'pending')");
			// The single-phone expiry returns false here. The commit that follows still keeps the
			// note, so the false result did not roll back the caller's work either.
			assertFalse(bm.expireBillingforSinglePhone(7000451, day(2001, 1, 1), new Date(), conn));
			conn.commit();
			assertEquals("pending", text(note));
		} finally {
			// cleanUp hands the connection back to the pool even when an assertion fails.
			DbUtil.cleanUp(conn);
		}
	}

	/** A payment's time is its purchase order's; a transaction without one keeps its own. */
	@Test
	public void paymentTimeComesFromThePurchaseOrder() throws Exception
	{
		long co = 7000461;
		company(co, "Seven Paid");
		// This payment was created long ago, but its purchase order gets its status updated now.
		transaction(7000462, co, 100, 2, "DATE '2020-01-01'");
		transaction(7000463, co, 5, 6, "sysdate"); // a credit: no purchase order
		exec("insert into tn_purchase_order (purchase_order_id, billing_id, status_type_id, create_time,"
				+ " update_time) values (7000462, 7000462, 1, DATE '2020-01-01', DATE '2020-01-01')");
		assertTrue(bm.updatePOStatus(7000462, 2, null));

		TNTBillingProfile p = bm.fetchTNTBillingProfile(co, -1, new Date());
		assertEquals(2, p.getTransactions().size());
		// The window from yesterday to tomorrow counts the 100 because the payment's time follows
		// the purchase order's update, not the transaction's old create_time.
		assertEquals(100.0, p.getRecentPayment(daysFromNow(-1), daysFromNow(1)), 0.001);
		assertEquals(0.0, p.getReceivedPayment(day(2021, 1, 1)), 0.001);
		// The type-6 transaction has no purchase order and counts as credit issued (5.0) rather
		// than as a payment.
		assertEquals(5.0, p.getCreditIssued(), 0.001);
	}

	@Test
	public void negativeIdsAndMissingTicketsTouchNothing() throws Exception
	{
		// Negative ids on both sides, or ids with no rows, give null profiles, false updates and
		// an empty phone list, and leave the tables untouched.
		assertNull(bm.getTntBillingProfile(-1, -1, null));
		assertNull(bm.fetchTNTBillingProfile(-1, -1, new Date()));
		assertNull(bm.fetchTNTBillingProfile(7999998, 7999998, new Date()));
		assertFalse(bm.updatePOStatus(-1, 2, null));
		assertFalse(bm.updatePOStatus(7999998, 2, null));
		// A blank profile with billing id 0 writes no purchase order.
		assertFalse(bm.logPurchaseOrder(new TNTBillingProfile(), 0));
		assertFalse(bm.insertTntCompNameChangeDetails(0, "a", "b", null));
		assertEquals(0, bm.getTntPhoneInfos(-1, new Date(), null).size());
		assertFalse(bm.expireBillingforPhones(-1, new Date(), null));
	}
}
