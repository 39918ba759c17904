/*
 * Drives AbManagerImp, mostly through the AbManager interface, against live tables. Each test
 * builds contacts with the helper methods and stores them under a manager bound to one user id. It
 * then reads them back through listing, counting, paging, search, update, delete and the tn_user
 * profile paths. Every test uses its own user id, so one test's rows stay apart from another's.
 * Some rows are written straight to tables with TestRows.exec, so the manager reads data it did
 * not write itself.
 */
package com.belrebex.db.address;

import static com.belrebex.db.TestRows.exec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belrebex.db.DbUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/**
 * The contact book of the old model (AbManagerImp through AbManager), pool mypna; and the
 * slips of addPhone, syncUserAddrInfo and the street/street2 first line.
 */
public class AbManagerImpTest
{
	/**
	 * Fixes province CA, country US and the geocoding source, so tests vary only street, street2,
	 * city and postal code. The last line then reads, for city Sunnyvale and zip 94086, as
	 * "Sunnyvale, CA 94086".
	 */
	static Address address(String street, String street2, String city, String zip)
	{
		return new Address().setStreet(street).setStreet2(street2).setCity(city).setProvince("CA")
				.setPostalCode(zip).setCountry("US").setGeoCodingSource("GEO_2");
	}

	/**
	 * Every phone gets area code 408 and keeps the number apart. A number given as "800-1001" is
	 * asserted back as "8001001", with the hyphen gone.
	 */
	static Phone phone(int category, String number)
	{
		return new Phone().setCategoryId(category).setAreaCode("408").setPhoneNumber(number);
	}

	static AddressInfo contact(String first, String last, Address home, Address work)
	{
		AddressInfo c = new AddressInfo().setFirstName(first).setLastName(last).setHomeAddress(home)
				.setWorkAddress(work);
		// Starts each contact with an empty phone Vector, so tests that read or clear getPhones()
		// get a list rather than null.
		c.setPhones(new Vector());
		return c;
	}

	@Test
	public void listsCountsSearchesAndPagesAUsersContacts() throws Exception
	{
		// The concrete type is kept for the calls only it offers, the four-argument fetchAllOrder
		// and fetchOneForUser; the interface view covers the rest.
		AbManagerImp m = new AbManagerImp(8000001);
		AbManager ab = m;
		AddressInfo alice = contact("alice", "Young", address("12 Main St", "Apt 4", "Sunnyvale", "94086"),
				address("1 Work Way", "", "San Jose", "95110"));
		alice.addPhone(phone(Phone.CATEGORY_HOME, "800-1001"));
		alice.addPhone(phone(Phone.CATEGORY_CELL, "800-1002"));
		AddressInfo bob = contact("bob", "Xu", address("5 Elm St", "", "Sunnyvale", "94087"), null);
		AddressInfo dora = contact("dora", "Adams", null, null);
		long aliceId = ab.addAddressInfo(alice);
		ab.addAddressInfo(bob);
		ab.addAddressInfo(dora);
		// This contact is owned by user 8000002. It shows that counts and per-user reads for
		// 8000001 leave it out, while fetchOne still finds it by id.
		long foreignId = new AbManagerImp(8000002).addAddressInfo(contact("eve", "Other", null, null));

		assertEquals(3, ab.count());
		Vector all = ab.fetchAll();
		assertEquals(3, all.size());
		AddressInfo first = (AddressInfo) all.get(0);
		assertEquals(aliceId, first.getAddressInfoId());
		// Stored as "alice", read back with a capital first letter.
		assertEquals("Alice", first.getFirstName());
		assertEquals("Sunnyvale", first.getHomeAddress().getCity());
		assertEquals("San Jose", first.getWorkAddress().getCity());
		assertEquals(2, first.getPhones().size());
		// outer joins: bob has no work address, dora no address at all, and both still come back
		assertNotNull(((AddressInfo) all.get(1)).getHomeAddress());
		assertNull(((AddressInfo) all.get(1)).getWorkAddress());
		assertNull(((AddressInfo) all.get(2)).getHomeAddress());
		assertNull(((AddressInfo) all.get(2)).getWorkAddress());

		// With these arguments the list must start with the Adams entry, not with Alice as in
		// fetchAll.
		assertEquals("Adams", ((AddressInfo) ab.fetchAllOrder(2, 1).get(0)).getLastName());
		Vector abc = ab.fetchInitialOrder(1, 3, 1);
		assertEquals(2, abc.size());
		assertEquals("Bob", ((AddressInfo) abc.get(1)).getFirstName());
		Vector page2 = m.fetchAllOrder(1, 1, 2, 2);
		assertEquals(1, page2.size());
		assertEquals("Dora", ((AddressInfo) page2.get(0)).getFirstName());
		// "sunny" matches the home city Sunnyvale of Alice and Bob despite case; Dora has no
		// address and is not found.
		assertEquals(2, ab.fetchAllSearch(1, "sunny", 1).size());
		Hashtable cols = new Hashtable();
		cols.put("last_name", "xu");
		// Column search is also case-insensitive: "xu" finds the last name Xu only.
		assertEquals(1, ab.fetchAll(cols, "1", "i.first_name").size());

		// fetchOneForUser is limited to the manager's own user and returns null for the other
		// user's contact, while fetchOne reads any id.
		assertNull(m.fetchOneForUser(foreignId));
		assertNotNull(ab.fetchOne(foreignId));
		assertEquals("Young", m.fetchOneForUser(aliceId).getLastName());
	}

	@Test
	public void updatesAndDeletesAContactWithItsPhonesAndAddresses() throws Exception
	{
		AbManager ab = new AbManagerImp(8000003);
		AddressInfo c = contact("fay", "Lee", address("7 Oak St", "", "Campbell", "95008"), null);
		c.addPhone(phone(Phone.CATEGORY_HOME, "800-2001"));
		long id = ab.addAddressInfo(c);
		// addAddressInfo writes the new address id back onto the contact. It is saved here because
		// the address is checked again after the delete.
		long homeId = c.getHomeAddressId();

		// The update both changes a field and attaches a work address that the stored row did not
		// have.
		c.setLastName("Lin").setWorkAddress(address("9 Pine St", "", "Cupertino", "95014"));
		((Phone) c.getPhones().get(0)).setPhoneNumber("800-2002");
		c.addPhone(phone(Phone.CATEGORY_CELL, "800-2003"));
		assertTrue(ab.updateAddressInfo(c));
		AddressInfo read = ab.fetchOne(id);
		assertEquals("Lin", read.getLastName());
		assertEquals("Cupertino", read.getWorkAddress().getCity());
		assertEquals("8002002", read.getHomePhone().getPhoneNumber());
		assertEquals(2, ab.countPhone(id));
		// two reads of one stored address are one key
		assertEquals(1, new HashSet(Arrays.asList(read.getHomeAddress(), ab.fetchAddress(homeId))).size());

		// Deleting the contact also removes its phones and both addresses: fetchAllPhone gives
		// null rather than an empty Vector, and neither address id is found.
		assertTrue(ab.deleteAddressInfo(id));
		assertNull(ab.fetchOne(id));
		assertNull(ab.fetchAllPhone(id));
		assertNull(ab.fetchAddress(homeId));
		assertNull(ab.fetchAddress(read.getWorkAddressId()));
	}

	@Test
	public void theUsersOwnProfileComesFromTnUser() throws Exception
	{
		AbManagerImp ab = new AbManagerImp(8000004);
		// addAddress takes the caller's connection, so the test borrows one from the pool and
		// returns it in finally whether or not the insert fails.
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		long homeId;
		try {
			homeId = ab.addAddress(conn, address("3 Home Rd", "", "Milpitas", "95035"));
		} finally {
			DbUtil.cleanUp(conn);
		}
		// The profile row is written directly to tn_user, in capitals and pointing at the address
		// just added, to check how fetchUserAddrInfo maps it.
		exec("insert into tn_user (user_id, first_name, last_name, email, home_address_id) values (?,?,?,?,?)",
				new Object[] { Long.valueOf(8000004), "GINA", "HALL", "gina@x.example", Long.valueOf(homeId) });

		AddressInfo me = ab.fetchUserAddrInfo(8000004);
		// The profile is marked by the id Long.MAX_VALUE and a true user flag rather than by a
		// tn_address_info id. The name comes back as "Gina", and the tn_user email shows up as
		// email2.
		assertEquals(Long.MAX_VALUE, me.getAddressInfoId());
		assertTrue(me.getUserInd());
		assertEquals("Gina", me.getFirstName());
		assertEquals("gina@x.example", me.getEmail2());
		assertEquals("Milpitas", me.getHomeAddress().getCity());
		assertNull(me.getWorkAddress());
		assertNull(ab.fetchUserAddrInfo(8000999));

		// saving the profile writes tn_user and keeps one user_ind='Y' contact in step
		me.setLastName("Hart").setWorkAddress(address("4 Job Ave", "", "Fremont", "94538"));
		me.addPhone(phone(Phone.CATEGORY_CELL, "800-3001"));
		assertTrue(ab.updateAddressInfo(me));
		AddressInfo again = ab.fetchUserAddrInfo(8000004);
		assertEquals("Hart", again.getLastName());
		assertEquals("Fremont", again.getWorkAddress().getCity());
		// A count of one shows the save did not add a second copy of the user contact;
		// fetchCellPhone then finds the new phone by user id.
		assertEquals(1, ab.fetchUserAddressInfoId(null, 8000004).size());
		assertEquals("8003001", ab.fetchCellPhone(8000004).getPhoneNumber());
	}

	@Test
	public void postalCodeAndCityLookups() throws Exception
	{
		// Two postal codes share province ZQ and start with "QUA", so the city lookup below must
		// return both.
		exec("insert into tn_postal_code (postal_code, city, province, country) values (?,?,?,?)",
				new Object[] { "80001", "QUAILTON", "ZQ", "US" });
		exec("insert into tn_postal_code (postal_code, city, province, country) values (?,?,?,?)",
				new Object[] { "80002", "QUARRYVILLE", "ZQ", "US" });
		AbManager ab = new AbManagerImp(8000005);
		Vector codes = ab.fetchPostalCode("80001");
		assertEquals(1, codes.size());
		assertEquals("QUAILTON", ((PostalCode) codes.get(0)).getCity());
		// A code with no row gives null, not an empty Vector.
		assertNull(ab.fetchPostalCode("80009"));
		// Province and city prefix are given in lower case against stored capitals. The cities
		// come back as plain strings, QUAILTON before QUARRYVILLE.
		Vector cities = ab.fetchCity("zq", "qua");
		assertEquals(2, cities.size());
		assertEquals("QUARRYVILLE", cities.get(1));
	}

	@Test
	public void fetchAllByColumnsRejectsAnUnsafeColumnName() throws Exception
	{
		Hashtable cols = new Hashtable();
		// A key that is not a plain column name, here one carrying its own closing parenthesis and
		// condition, must make fetchAll fail rather than return rows.
		cols.put("last_name) or (1=1", "x");
		try {
			new AbManagerImp(8000006).fetchAll(cols, null, null);
			fail("bad column accepted");
		} catch (SQLException e) {
			assertTrue(e.getMessage().startsWith("Invalid column name"));
		}
	}

	/** Slip: a new phone without a connection took its sequence value on a null connection. */
	@Test
	public void addPhoneWithoutAConnectionTakesItsOwn() throws Exception
	{
		AbManager ab = new AbManagerImp(8000007);
		long id = ab.addAddressInfo(contact("hal", "Ito", null, null));
		Phone p = phone(Phone.CATEGORY_WORK, "800-4001").setAddressInfoId(id);
		// A null connection here makes addPhone get one itself. A positive id and a later
		// fetchPhone show that the row was stored.
		long phoneId = ab.addPhone(null, p);
		assertTrue(phoneId > 0);
		assertEquals("8004001", ab.fetchPhone(phoneId).getPhoneNumber());
	}

	/** Slip: street and street2 were joined with no space in the first line. */
	@Test
	public void firstLineKeepsASpaceBetweenStreetAndStreet2() throws Exception
	{
		AbManager ab = new AbManagerImp(8000008);
		AddressInfo c = contact("ivy", "Ng", address("12 Main St", "Apt 4", "Sunnyvale", "94086"),
				address("1 Work Way", "Fl 2", "San Jose", "95110"));
		long id = ab.addAddressInfo(c);
		AddressInfo read = ab.fetchOne(id);
		// getFirst joins street and street2 with one space; getLast builds "city, province postal
		// code".
		assertEquals("12 Main St Apt 4", read.getHomeAddress().getFirst());
		assertEquals("1 Work Way Fl 2", read.getWorkAddress().getFirst());
		// The same first line comes from a direct fetchAddress, not only from the joined contact
		// read.
		assertEquals("12 Main St Apt 4", ab.fetchAddress(c.getHomeAddressId()).getFirst());
		assertEquals("Sunnyvale, CA 94086", read.getHomeAddress().getLast());
	}

	/**
	 * Slip: a failed sync left the manager on the entry's user and the entry on a foreign id; a
	 * sync that opened its own connection never committed.
	 */
	@Test
	public void aFailedSyncLeavesManagerAndEntryAsTheyWere() throws Exception
	{
		AbManagerImp ab = new AbManagerImp(8000009);
		// The profile's user 8000010 differs from the manager's user 8000009, so the sync has to
		// work on another user.
		exec("insert into tn_user (user_id, first_name, last_name) values (?,?,?)",
				new Object[] { Long.valueOf(8000010), "JO", "KIM" });
		AddressInfo other = contact("lou", "Ma", null, null);
		other.addPhone(phone(Phone.CATEGORY_HOME, "800-5001"));
		ab.addAddressInfo(other);
		// addAddressInfo gave this phone its id, and that id is reused below to force a duplicate
		// key.
		long taken = ((Phone) other.getPhones().get(0)).getPhoneId();
		AddressInfo profile = ab.fetchUserAddrInfo(8000010);
		profile.setHomeAddress(address("8 Lake Dr", "", "Gilroy", "95020"));
		// a phone that reuses a stored phone id fails the tn_address_info copy after the switch
		profile.addPhone(phone(Phone.CATEGORY_CELL, "800-5002").setPhoneId(taken));
		try {
			// The sync is given no connection; the checks below show that nothing of the failed
			// attempt stayed.
			ab.syncUserAddrInfo(null, profile);
			fail("duplicate phone id accepted");
		} catch (SQLException e) {
			// expected
		}
		// After the failure, the manager's user id, the profile's Long.MAX_VALUE id and the
		// absence of any user contact for 8000010 are all as they were before the call.
		assertEquals(8000009, ab.getUserId());
		assertEquals(Long.MAX_VALUE, profile.getAddressInfoId());
		assertEquals(0, ab.fetchUserAddressInfoId(null, 8000010).size());

		// without the clashing phone the sync on its own connection is committed
		profile.getPhones().clear();
		assertTrue(ab.syncUserAddrInfo(null, profile));
		assertEquals(1, ab.fetchUserAddressInfoId(null, 8000010).size());
	}
}
