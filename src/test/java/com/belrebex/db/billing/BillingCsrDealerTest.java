/*
 * Runs BillingManager's CSR, affiliate, dealer, shipping, RMA and GPS-kit calls against live
 * tables. Most tests write rows through the manager and read them back. Rows the manager only
 * reads, such as referral products, free codes, dealer nodes and the kit's transaction, are
 * written directly with TestRows.exec. Ids stay inside this class's own block so counts see only
 * these rows.
 */
package com.belrebex.db.billing;

import static com.belrebex.db.TestRows.exec;
import static com.belrebex.db.TestRows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

import org.junit.Test;

/**
 * CSR notes, destinations and reps; affiliates and dealers; shipping log, RMA, GPS kit
 * (BillingManager on pool mypna). Ids of the 70001xx-70003xx block.
 */
public class BillingCsrDealerTest
{
	private final BillingManager bm = new BillingManager();

	/**
	 * Fills the public fields of an AffiliateInfo with a fixed password and city, and derives the
	 * email from the id.
	 */
	private static AffiliateInfo affiliate(String id, String name)
	{
		AffiliateInfo a = new AffiliateInfo();
		a.id = id;
		a.name = name;
		a.pass = "pw7";
		a.email = id + "@example.com";
		a.city = "Austin";
		return a;
	}

	/** 12:00 on the 15th of the current month: inside this month's window whatever today is. */
	private static Timestamp midMonth()
	{
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 15);
		c.set(Calendar.HOUR_OF_DAY, 12);
		return new Timestamp(c.getTimeInMillis());
	}

	@Test
	public void csrNotesDestinationsAndReps() throws Exception
	{
		long user = 7000101;
		long n1 = bm.addCSRNote(user, "called about renewal", 7000190);
		long n2 = bm.addCSRNote(user, "sent a new kit", 7000190);
		// Note ids grow with each add.
		assertTrue(n1 > 0 && n2 > n1);
		Vector notes = bm.fetchCSRNotes(user);
		assertEquals(2, notes.size());
		// Notes come back newest first.
		CSRNote newest = (CSRNote) notes.get(0);
		assertEquals(n2, newest.getNoteID());
		assertEquals("sent a new kit", newest.getNote());
		assertEquals(7000190, newest.getCsrId());

		assertTrue(bm.addDestination(user, "1 Main St", "Springfield, IL") > 0);
		Vector dests = bm.fetchCSRDestinations(user);
		assertEquals(1, dests.size());
		assertEquals("Springfield, IL", ((CSRDestination) dests.get(0)).getLastLine());

		CsrRepInfo rep = new CsrRepInfo();
		rep.setLoginName("7csrRep1");
		rep.setPassword("secret7");
		rep.setFirstName("Ann");
		rep.setLastName("Lee");
		rep.setEmail("ann@example.com");
		rep.setCsrType(2);
		assertTrue(bm.addCSRRep(rep));
		CsrRepInfo found = bm.fetchCSRRep("7CSRREP1", "secret7"); // login in any case
		assertTrue(found.getCsrId() > 0);
		assertEquals("Ann", found.getFirstName());
		assertEquals(2, found.getCsrType());
		assertEquals("Lee", bm.fetchCSRRep(found.getCsrId()).getLastName());
		// A wrong password gives an empty CsrRepInfo with a null login name, not null.
		assertNull(bm.fetchCSRRep("7csrRep1", "wrong").getLoginName());

		// Once inactive, the rep is gone from both lookups: the lookup by id gives null, and the
		// lookup by login gives an empty object.
		assertTrue(bm.inactiveCsrRep(found.getCsrId()));
		assertNull(bm.fetchCSRRep(found.getCsrId()));
		assertNull(bm.fetchCSRRep("7csrRep1", "secret7").getLoginName());
	}

	@Test
	public void affiliatesAndDealers() throws Exception
	{
		String id = "7dealer1";
		assertTrue(bm.isAffiliateIdAvailable(id));
		assertTrue(bm.addAffiliate(affiliate(id, "Seven Cells")));
		// Affiliate ids are compared ignoring case, so the upper-case form is already taken.
		assertFalse(bm.isAffiliateIdAvailable("7DEALER1"));
		assertTrue(bm.isValidAffiliate(id));
		assertFalse(bm.isValidAffiliate("7nosuch"));

		// referrals this month: two kept, one refunded
		exec("insert into tn_product (product_id, product_code, affiliate_id, is_refunded, create_time)"
				+ " values (7000201, 'tn0011', ?, 0, ?)", id, midMonth());
		exec("insert into tn_product (product_id, product_code, affiliate_id, is_refunded, create_time)"
				+ " values (7000202, 'tn0001', ?, 0, ?)", id, midMonth());
		exec("insert into tn_product (product_id, product_code, affiliate_id, is_refunded, create_time)"
				+ " values (7000203, 'tn0011', ?, 1, ?)", id, midMonth());
		AffiliateInfo info = new AffiliateInfo();
		info.id = id;
		info.pass = "pw7";
		bm.fetchAffInfo(info);
		assertEquals("Seven Cells", info.name);
		assertEquals("Austin", info.city);
		// numReferences counts all three orders, the refunded one included.
		assertEquals(3, info.numReferences);
		// an order at the first second of this month counts in this month
		Calendar first = Calendar.getInstance();
		first.set(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1, 0, 0, 0);
		first.set(Calendar.MILLISECOND, 0);
		exec("insert into tn_product (product_id, product_code, affiliate_id, is_refunded, create_time)"
				+ " values (7000204, 'tn0014', ?, 0, ?)", id, new Timestamp(first.getTimeInMillis()));
		// Holds one long[] per month of this year, January through now. Calendar.MONTH is
		// zero-based, so in March it is 2 and the Vector has 3 entries.
		Vector months = bm.getNumberReferences(info);
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, months.size());
		// The current month's counts per product slot: tn0011 has two orders but one is refunded,
		// so 1; tn0001 has 1; tn0014 has 1 from the first-second order; slot 1 has no order here.
		long[] now = (long[]) months.lastElement();
		assertEquals(1, now[0]); // tn0011
		assertEquals(1, now[3]); // tn0001
		assertEquals(0, now[1]);
		assertEquals(1, now[2]); // tn0014

		// a dealer: trial days from its free code, master over its child nodes
		exec("insert into tn_product_def (product_code, post_period) values ('7tn01', 30)");
		exec("insert into tn_aff_freecode (affiliate_id, prodcode) values (?, '7tn01')", id);
		exec("insert into tn_affiliate_nodes (parent, child) values (?, '7child1')", id);
		exec("insert into tn_affiliate_nodes (parent, child) values (?, '7child2')", id);
		Dealer dealer = new Dealer();
		dealer.setDealerId(id);
		dealer.setPass("pw7");
		bm.fetchDealerInfo(dealer);
		assertEquals("Seven Cells", dealer.getName());
		assertEquals(30, dealer.getTrialDays());
		assertTrue(dealer.isMaster());
		// A child node is not a master itself.
		assertFalse(bm.isMasterDealer("7child1"));
	}

	/** A Dealer goes where an AffiliateInfo is asked for: both must see one id, name, count. */
	@Test
	public void dealerIsReadAsItsAffiliateInfo() throws Exception
	{
		String id = "7dealer2";
		assertTrue(bm.addAffiliate(affiliate(id, "Seven Two")));
		exec("insert into tn_product (product_id, product_code, affiliate_id, is_refunded, create_time)"
				+ " values (7000211, 'tn0012', ?, 0, ?)", id, midMonth());
		Dealer dealer = new Dealer();
		dealer.setDealerId(id);
		dealer.setPass("pw7");
		// fetchAffInfo fills the Dealer, which is then read through its own getters.
		bm.fetchAffInfo(dealer);
		assertEquals("Seven Two", dealer.getName());
		assertEquals(1, dealer.getNumReferences());
		// The single tn0012 order lands in slot 1 of the current month.
		assertEquals(1, ((long[]) bm.getNumberReferences(dealer).lastElement())[1]);
		assertTrue(dealer.toString().contains("id = 7dealer2"));
	}

	@Test
	public void shippingRmaAndGpsKit() throws Exception
	{
		long user = 7000301;
		Transaction bill = new Transaction();
		bill.setUserID(user);
		bill.setBillingID(7000301);
		bill.setSAddressID(7000302);
		// addShippingLog records the transaction's billing and shipping address ids, and a new row
		// starts OPEN.
		assertTrue(bm.addShippingLog(bill, "UPS"));
		long shippingId = Long.parseLong(text("select shipping_id from tn_shipping_log where billing_id = 7000301"));
		assertEquals("OPEN", text("select status from tn_shipping_log where shipping_id = " + shippingId));
		// the comment is appended to an empty (NULL) comments column
		assertTrue(bm.updateShippingLog(shippingId, "1Z7", "left at door", "SHIPPED"));
		// || joins strings in this SQL; the joined value shows that the tracking number, comment
		// and status were all written.
		assertEquals("1Z7 left at door SHIPPED", text("select tracking_num || ' ' || comments || ' ' || status"
				+ " from tn_shipping_log where shipping_id = " + shippingId));
		// An unknown shipping id returns false.
		assertFalse(bm.updateShippingLog(7999999, "x", null, "SHIPPED"));

		RXMAInfo rma = new RXMAInfo();
		rma.setUserId(user);
		rma.setProdId(7000303);
		rma.setQuantity(1);
		rma.setProdCode("tn0001");
		rma.setIssuedBy(7000190);
		rma.setReturnType(RXMAInfo.RETURN_FOR_CREDIT);
		rma.setComments("cracked case");
		long rmaId = bm.addRXMA(rma);
		assertTrue(rmaId > 0);
		Vector rmas = bm.fetchRXMAInfos(user);
		assertEquals(1, rmas.size());
		RXMAInfo got = (RXMAInfo) rmas.get(0);
		assertEquals(rmaId, got.getRXMAid());
		assertEquals("cracked case", got.getComments());
		// There is no refund time until an update of type UPDATE_REFUND.
		assertNull(got.getRefundedTime());
		got.setUpdateType(RXMAInfo.UPDATE_REFUND);
		got.setAmount(49.5f);
		got.setBillingId(7000301);
		got.setComments("refunded");
		// The refund update writes amount, billing id and refund time. The float amount is
		// compared within 0.001.
		assertTrue(bm.updateRXMAInfo(got));
		got = (RXMAInfo) bm.fetchRXMAInfos(user).get(0);
		assertEquals(49.5f, got.getAmount(), 0.001f);
		assertEquals(7000301, got.getBillingId());
		assertNotNull(got.getRefundedTime());

		// a GPS kit is a kept tn0001 product on one of the user's transactions
		assertFalse(bm.hasGPSKit(user));
		// The transaction reuses billing id 7000301, so the tn0001 product below belongs to one of
		// the user's transactions.
		exec("insert into tn_transaction (billing_id, user_id, create_time) values (7000301, ?, sysdate)", user);
		exec("insert into tn_product (product_id, billing_id, product_code, quantity, is_refunded, create_time)"
				+ " values (7000304, 7000301, 'tn0001', 1, 0, sysdate)");
		assertTrue(bm.hasGPSKit(user));
		Vector kits = bm.getGPSKitForRXMA(user);
		assertEquals(1, kits.size());
		// getGPSKitForRXMA returns the kit products themselves, here the one just inserted.
		assertEquals(7000304, ((Product) kits.get(0)).getProductID());
	}
}
