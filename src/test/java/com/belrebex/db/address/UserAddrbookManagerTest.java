/*
 * Exercises UserAddrbookManager. Entries with phones are added, updated, shared, listed and
 * deleted, and registration entries are built from an AbManagerImp profile and guarded against
 * plain edits. Sharing is limited to the owner. Owner and sharer ids differ per test, and entries
 * come from the entry helper with one fixed Palo Alto address.
 */
package com.belrebex.db.address;

import com.belrebex.db.TestRows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The address book of the new model: AddrbookManager and UserAddrbookManager, pool mypna.
 */
public class UserAddrbookManagerTest
{
	private final UserAddrbookManager mgr = new UserAddrbookManager();

	/**
	 * Marks the entry as owned by userId and sets needLoadPhone false, with the phones given here
	 * from the array.
	 */
	private static UserAddrbook entry(long userId, String first, Phone[] phones)
	{
		UserAddrbook e = new UserAddrbook();
		e.setUserId(userId);
		e.setOwner(true);
		e.setFirstName(first);
		e.setLastName("Book");
		e.setAddress(AbManagerImpTest.address("20 Elm St", "", "Palo Alto", "94301"));
		List list = new ArrayList();
		for (int i = 0; i < phones.length; i++)
			list.add(phones[i]);
		e.setPhoneList(list);
		e.setNeedLoadPhone(false);
		return e;
	}

	private static Phone phone(int category, String number)
	{
		// Phones here have no area code.
		return new Phone().setCategoryId(category).setPhoneNumber(number);
	}

	/**
	 * Reads the category of one Phone in the list.
	 */
	private static int category(List phones, int index)
	{
		return ((Phone) phones.get(index)).getCategoryId();
	}

	@Test
	public void entriesWithPhonesAreAddedUpdatedSharedListedAndDeleted() throws Exception
	{
		long owner = 8000301, sharer = 8000302;
		Phone cell = phone(Phone.CATEGORY_CELL_PHONE, "800-6001");
		UserAddrbook ann = entry(owner, "ann", new Phone[] { cell, phone(Phone.CATEGORY_FIXLINE_PHONE, "800-6002") });
		long annId = mgr.addUserAddrbook(ann);
		mgr.addUserAddrbook(entry(owner, "cy", new Phone[0]));
		mgr.addUserAddrbook(entry(owner, "bea", new Phone[0]));
		// addUserAddrbook sets the addrbook id on the entry, and the phones are counted under that
		// id.
		assertEquals(2, mgr.countPhone(null, ann.getAddrbookId()));

		// the fixed line is left out of the list: it is deleted; the fax is new
		ann.setLastName("Reed");
		// cell is the same object that was added, so it still carries its stored phone id into the
		// new list.
		ann.setPhoneList(new ArrayList());
		ann.getPhoneList().add(cell);
		ann.getPhoneList().add(phone(Phone.CATEGORY_FAX, "800-6003"));
		assertTrue(mgr.updateUserAddrbook(ann));
		UserAddrbook read = mgr.fetchUserAddrbook(annId);
		assertEquals("Reed", read.getLastName());
		assertEquals("Palo Alto", read.getAddress().getCity());
		List phones = read.getPhoneList();
		assertEquals(2, phones.size());
		// Summing the two categories checks that both are present without depending on the order
		// the phones are read back.
		assertEquals(Phone.CATEGORY_CELL_PHONE + Phone.CATEGORY_FAX, category(phones, 0) + category(phones, 1));

		// Sharing leaves the owner's count at three and gives the sharer one entry, which is read
		// back with its first name capitalized.
		long sharedId = mgr.addSharedUserAddrbook(ann.getAddrbookId(), owner, sharer);
		assertTrue(sharedId > 0);
		assertEquals(3, mgr.countOwned(owner));
		assertEquals(1, mgr.countShared(sharer));
		assertEquals("Ann", ((UserAddrbook) mgr.fetchAll(sharer).get(0)).getFirstName());

		List page2 = mgr.fetchAllOrder(owner, 1, 1, 2, 2);
		assertEquals(1, page2.size());
		assertEquals("Cy", ((UserAddrbook) page2.get(0)).getFirstName());
		assertEquals(3, mgr.fetchAllOrderCount(owner, 1));
		assertEquals(2, mgr.fetchInitialOrder(owner, 1, 3, 1, 2, 1).size());
		Map cond = new HashMap();
		cond.put("last_name", "ree");
		// "ree" matches the last name Reed as a part of it, and only ann has that name.
		List found = mgr.fetchAllByCondition(owner, cond, "1", "first_name");
		assertEquals(1, found.size());
		assertEquals(annId, ((UserAddrbook) found.get(0)).getUserAddrbookId());
		// a name with an apostrophe is searched for, not read as the end of the text
		cond.put("last_name", "o'ree");
		assertEquals(0, mgr.fetchAllByCondition(owner, cond, null, null).size());
		assertEquals(0, mgr.fetchAllByConditionCount(owner, cond, null));

		// Deleting the owner's entry removes the address book row, its phones and the share.
		assertTrue(mgr.deleteUserAddrbook(annId, owner));
		assertNull(mgr.fetchUserAddrbook(annId));
		assertNull(mgr.fetchAddrbook(ann.getAddrbookId()));
		assertEquals(0, mgr.countPhone(null, ann.getAddrbookId()));
		assertEquals(0, mgr.countShared(sharer));
		assertEquals(2, mgr.countOwned(owner));
	}

	@Test
	public void registrationEntriesFollowTheProfile() throws Exception
	{
		long user = 8000303;
		TestRows.exec("insert into tn_user (user_id, first_name, last_name) values (?,?,?)",
				new Object[] { Long.valueOf(user), "REG", "USER" });
		// The profile comes from AbManagerImp's tn_user read, and addOrUpdateUserRegInfo turns it
		// into registration entries.
		AddressInfo profile = new AbManagerImp(user).fetchUserAddrInfo(user);
		profile.setHomeAddress(AbManagerImpTest.address("1 Home Ln", "", "Los Gatos", "95030"));
		profile.setWorkAddress(AbManagerImpTest.address("2 Work Ln", "", "Saratoga", "95070"));
		assertTrue(mgr.addOrUpdateUserRegInfo(profile));
		// The home and work addresses each give one registration entry.
		assertEquals(2, mgr.fetchUserRegAddrbook(user).size());
		AddressInfo fromBook = mgr.fetchUserAddrInfo(user);
		assertEquals("Los Gatos", fromBook.getHomeAddress().getCity());
		assertEquals("Saratoga", fromBook.getWorkAddress().getCity());

		// the home address is gone from the profile: its entry goes; the work entry is updated
		profile.setHomeAddress(null);
		profile.getWorkAddress().setCity("Los Altos");
		assertTrue(mgr.addOrUpdateUserRegInfo(profile));
		List reg = mgr.fetchUserRegAddrbook(user);
		assertEquals(1, reg.size());
		assertEquals(2, ((Addrbook) reg.get(0)).getAddressType());
		assertEquals("Los Altos", ((Addrbook) reg.get(0)).getAddress().getCity());
		// count(null, user) sees only the remaining entry.
		assertEquals(1, mgr.count(null, user));

		// a registration entry can't be changed or deleted as a plain address book entry
		long regUab = ((UserAddrbook) mgr.fetchAll(user).get(0)).getUserAddrbookId();
		UserAddrbook asEntry = mgr.fetchUserAddrbook(regUab);
		// Update refuses with false, while delete throws AddrbookException and leaves the count at
		// one.
		assertFalse(mgr.updateUserAddrbook(asEntry));
		try {
			mgr.deleteUserAddrbook(regUab, user);
			fail("registration entry deleted");
		} catch (AddrbookException e) {
			assertEquals(1, mgr.count(null, user));
		}
	}

	@Test
	public void onlyTheOwnerSharesAndNotWithHimself() throws Exception
	{
		long owner = 8000304;
		UserAddrbook e = entry(owner, "dee", new Phone[0]);
		mgr.addUserAddrbook(e);
		// In the first pair the sharer is not the owner; in the second the owner shares with
		// himself. Both must throw.
		long[][] bad = { { 8000305, 8000306 }, { owner, owner } };
		for (int i = 0; i < bad.length; i++) {
			try {
				mgr.addSharedUserAddrbook(e.getAddrbookId(), bad[i][0], bad[i][1]);
				fail("shared by " + bad[i][0] + " with " + bad[i][1]);
			} catch (AddrbookException expected) {
				// refused
			}
		}
		// Neither refused call left a share row.
		assertEquals(0, mgr.countShared(8000306));
	}
}
