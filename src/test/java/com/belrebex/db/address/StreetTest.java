/*
 * Checks how Street splits a first line into number, name and cross street, and how it rebuilds a
 * first line from parts. It works on strings alone, with no database.
 */
package com.belrebex.db.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Street's parsing of a first line into number, name and cross street.
 */
public class StreetTest
{
	@Test
	public void numberAndNameAreSplitAndAUnitIsDropped()
	{
		// "#5" is dropped from the name, and a spelled-out "One" becomes the number "1".
		Street s = new Street("1234 El Camino Real #5");
		assertEquals("1234", s.getStreetNumber());
		assertEquals("El Camino Real", s.getStreetName());
		assertFalse(s.isAnIntersection());
		assertEquals("1", new Street("One Market St").getStreetNumber());
		assertEquals("Market St", new Street("One Market St").getStreetName());
	}

	@Test
	public void anOrdinalIsPartOfTheNameNotANumber()
	{
		Street s = new Street("1st Ave");
		// An ordinal such as "1st" stays in the name, leaving the number as an empty string rather
		// than null.
		assertEquals("", s.getStreetNumber());
		assertEquals("1st Ave", s.getStreetName());
	}

	@Test
	public void anIntersectionGivesTheCrossStreet()
	{
		Street at = new Street("Main St at 1st Ave");
		assertTrue(at.isAnIntersection());
		assertEquals("Main St", at.getStreetName());
		assertEquals("1st Ave", at.getXstreetName());
		// The AND separator is matched regardless of case.
		Street and = new Street("Oak St AND Pine St");
		assertEquals("Oak St", and.getStreetName());
		assertEquals("Pine St", and.getXstreetName());
		// a leading number means an address, not an intersection
		assertFalse(new Street("10 Main St and Co").isAnIntersection());
	}

	@Test
	public void theFirstLineIsRebuiltFromParts()
	{
		assertEquals("222 Reforma", new Street("222", "Reforma").getFirstLine());
		Street mx = new Street("222", "Reforma");
		mx.setCountry("MX");
		// With country MX the name comes before the number.
		assertEquals("Reforma 222", mx.getFirstLine());
	}
}
