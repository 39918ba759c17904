/*
 * Tests the Products and Promotions caches and the Service code table against the rows
 * BillingFixture seeds. readyOnFirstLoad defines a second copy of a cache class in its own class
 * loader and calls that copy's static isReady. This shows the state straight after the class's own
 * static initialisation, apart from the copy the other tests share. The Service test reads no
 * database rows.
 */
package com.belrebex.db.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Product catalogue, promotions and service codes (Products, Promotions, Service). */
public class CatalogueTest {

	@BeforeClass
	public static void seed() throws Exception {
		// the rows go in before Products and Promotions first load, or the caches are refreshed
		BillingFixture.catalogue();
	}

	/** Whether the class reads ready after its first load, as in a new program: a fresh copy of it alone. */
	static boolean readyOnFirstLoad(final Class cache) throws Exception {
		// The loader is child-first for this one class name only. Every other name goes to the
		// parent, so the copy links against the same other classes the tests use.
		ClassLoader loader = new ClassLoader(CatalogueTest.class.getClassLoader()) {
			protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals(cache.getName())) {
					return super.loadClass(name, resolve);
				}
				// The bytes come from the parent's class file and are defined again here, so the
				// copy's static initialiser runs anew. readAllBytes needs Java 9 or later.
				try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
					byte[] b = in.readAllBytes();
					return defineClass(name, b, 0, b.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		};
		// isReady is called by reflection with a null target because it is static and the loaded
		// Class is not the test's own Products or Promotions type.
		return ((Boolean) loader.loadClass(cache.getName()).getMethod("isReady").invoke(null)).booleanValue();
	}

	@Test
	public void productsListWhatTheCatalogueHolds() throws Exception {
		assertTrue(readyOnFirstLoad(Products.class));
		Products products = Products.getInstance();
		ItemInfo trial = products.getItem("6-tn0401");
		assertEquals("tn0401", trial.getItemCode());
		assertEquals("FREE", trial.getProductType());
		assertEquals("TVB", trial.getBillingSource());
		assertEquals("TELENAV", trial.getProductFamily());
		assertEquals(1, trial.getProductGroup());
		assertEquals(99.99, products.getItem("6-tn0001").getPrice(), 1e-9);
		// The 6-old row has is_valid 0, so neither its key nor its code is listed.
		assertNull("not valid", products.getItem("6-old"));
		assertFalse(products.hasItemByCode("6zz-old"));

		Vector mine = products.getItems("6-tn0");
		// The fixture has exactly three keys beginning "6-tn0": the trial, the paid product and
		// the hardware product.
		assertEquals(3, mine.size());
		assertTrue(products.hasItemByCode("csr001"));
		assertEquals("tn0011", products.getItemByCode("tn0011").getItemCode());
		assertEquals(new Vector(java.util.Collections.singletonList("tn0001")), products.getProductCodesByCategory("6HARDWARE"));
		assertTrue(products.getProductCodesByGroup(0).contains("tn0001"));
		// Family lookups list only service codes, so hardware tn0001 (group 0) is left out even in
		// the same family.
		assertTrue(products.getServiceProductCodesByFamily("TELENAV").contains("tn0401"));
		assertFalse(products.getServiceProductCodesByFamily("TELENAV").contains("tn0001"));
		assertTrue(products.getServiceProductCodesByFamily("TELENAV", "TELENAV").contains("tn0011"));
	}

	@Test
	public void promotionsAreValidOnlyInsideTheirDates() throws Exception {
		assertTrue(readyOnFirstLoad(Promotions.class));
		Promotions promotions = Promotions.getInstance();
		assertEquals("tn0011", promotions.getProductCodeForPromo("6PROMO-OK"));
		assertTrue(promotions.isValidPromo("6PROMO-OK"));
		assertTrue(promotions.checkPromoCodeContext("6PROMO-OK", "any"));
		// 6PROMO-OLD ended 30 days ago. It is invalid but still maps to its product, while
		// 6PROMO-OFF, with promo type 0, is not cached at all.
		assertFalse(promotions.isValidPromo("6PROMO-OLD"));
		assertEquals("tn0011", promotions.getProductCodeForPromo("6PROMO-OLD"));
		assertNull("type 0 is not cached", promotions.getPromotion("6PROMO-OFF"));
		assertNull(promotions.getProductCodeForPromo("6PROMO-NONE"));

		BillingManager mgr = new BillingManager();
		// validatePromoCode gives the same answers as Promotions for a valid, an expired and an
		// unknown key.
		assertTrue(mgr.validatePromoCode("6PROMO-OK"));
		assertFalse(mgr.validatePromoCode("6PROMO-OLD"));
		assertFalse(mgr.validatePromoCode("6PROMO-NONE"));
	}

	@Test
	public void serviceNamesItsProductCodes() {
		Service telenav = new Service(Service.TELENAV);
		assertEquals("tn0401", telenav.getProductCode(Service.TELENAV_FREE_TRIAL));
		assertEquals("csr001", telenav.getProductCode(Service.TELENAV_CSR_EXTENSION));
		assertEquals("csr010", new Service(Service.CSR).getProductCode(Service.CSR_SERVICE_REFUND));
		// A service with no code for the index returns null, and an unknown code has an empty
		// description rather than null.
		assertNull(new Service(Service.TNFLEET).getProductCode(0));
		assertEquals("TeleNav Free Trial 14 days", Service.getProductDesc("tn0401"));
		assertEquals("", Service.getProductDesc("6zz-none"));
	}
}
