/*
 * Checks BillShipAddrManager on real rows and its static comparison of a shipping address with a
 * billing address. The first test takes one address through add, read, update and delete; the
 * second needs no database.
 */
package com.belrebex.db.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Billing and shipping addresses in tn_billing_address (BillShipAddrManager), pool mypna.
 */
public class BillShipAddrManagerTest
{
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own manager.
	 */
	private final BillShipAddrManager mgr = new BillShipAddrManager();

	@Test
	public void billingAndShippingAddressesAreAddedFetchedUpdatedAndDeleted() throws Exception
	{
		Address bill = AbManagerImpTest.address("800 Bill St", "Ste 8", "Sunnyvale", "94086");
		Address ship = AbManagerImpTest.address("801 Ship St", "", "Mountain View", "94040");
		long billId = mgr.addAddress(bill);
		long shipId = mgr.addAddress(ship);
		assertTrue(billId > 0 && shipId != billId);

		Address read = mgr.fetchAddress(billId);
		assertEquals("800 Bill St", read.getStreet());
		assertEquals("Ste 8", read.getStreet2());
		assertEquals("Sunnyvale", read.getCity());
		// Addresses read from this table carry the FROM_BILL_SHIP source marker.
		assertEquals(Address.FROM_BILL_SHIP, read.getFromId());

		// ship still holds the id that addAddress gave it, which is how updateAddress finds the
		// row. The latitude must come back exactly, hence the zero delta.
		ship.setCity("Los Altos").setLat(37.4);
		assertTrue(mgr.updateAddress(ship));
		assertEquals("Los Altos", mgr.fetchAddress(shipId).getCity());
		assertEquals(37.4, mgr.fetchAddress(shipId).getLat(), 0.0);

		assertTrue(mgr.deleteAddress(shipId));
		assertNull(mgr.fetchAddress(shipId));
		// A second delete of the same id returns false rather than throwing.
		assertFalse(mgr.deleteAddress(shipId));
	}

	@Test
	public void shippingMatchesBillingOnProvinceCityAndStreetIgnoringCase()
	{
		Address bill = AbManagerImpTest.address("800 Bill St", "", "Sunnyvale", "94086");
		// Upper case, an added street2 and a different postal code still count as the same
		// address, while a different street does not. Two nulls match; one null does not.
		Address same = AbManagerImpTest.address("800 BILL ST", "Apt 1", "SUNNYVALE", "00000");
		assertTrue(BillShipAddrManager.isShippingSameContentWithBilling(same, bill));
		assertFalse(BillShipAddrManager.isShippingSameContentWithBilling(
				AbManagerImpTest.address("9 Other St", "", "Sunnyvale", "94086"), bill));
		assertTrue(BillShipAddrManager.isShippingSameContentWithBilling(null, null));
		assertFalse(BillShipAddrManager.isShippingSameContentWithBilling(null, bill));
	}
}
