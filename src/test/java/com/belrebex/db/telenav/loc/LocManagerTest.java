/*
 * Exercises LocManager on the mypna pool with users 130009xx, each seeded through seedUser with a
 * login name equal to its id. deviceAddressJob stores, reads and updates one user's address, port
 * and blocked flag. permissionJob adds, updates and reads one-way permissions between seeded
 * users, singly and for a list of phone numbers, and then lists who asked about a user. Lookups
 * take either the numeric id or the login string, and unknown users give null.
 */
package com.belrebex.db.telenav.loc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import org.junit.Test;

import com.belrebex.db.DbUtil;

/** Device addresses and location-sharing permissions on pool mypna; users 130009xx. */
public class LocManagerTest {

	private final LocManager loc = new LocManager();

	/** A user whose login name is its id. */
	private static void seedUser(long id, String first) throws SQLException {
		Connection conn = DbUtil.getConnectionFromPool("mypna");
		try {
			PreparedStatement ps = conn.prepareStatement("insert into tn_user (user_id, first_name) values (?, ?)");
			ps.setLong(1, id);
			ps.setString(2, first);
			ps.executeUpdate();
			ps = conn.prepareStatement("insert into tn_login (user_id, login_name) values (?, ?)");
			ps.setLong(1, id);
			// The login name is the id as text, so the lookups below by "13000901" or "13000912"
			// reach the same user as the numeric id.
			ps.setString(2, "" + id);
			ps.executeUpdate();
		} finally {
			// Runs in finally, so the pooled connection is released even when an insert throws.
			DbUtil.cleanUp(conn);
		}
	}

	@Test
	public void deviceAddressJob() throws Exception {
		seedUser(13000901, "KAY");
		assertTrue(loc.addLocIP(13000901, "localhost", 5060));
		// Looked up here by phone string and at the next fetch by long id; both must reach the row
		// added for 13000901.
		LocIP ip = loc.fetchLocIP("13000901");
		assertEquals(13000901, ip.userID);
		assertEquals("localhost", ip.strIP);
		assertEquals(5060, ip.port);
		assertTrue(!ip.isBlocked);

		// Update changes port and blocked flag together; the asserts after it check both.
		assertTrue(loc.updateLocIP(13000901, "localhost", 5061, true));
		ip = loc.fetchLocIP(13000901L);
		assertEquals(5061, ip.port);
		assertTrue(ip.isBlocked);
		// No address row exists for 13000999, so the lookup returns null instead of throwing.
		assertNull(loc.fetchLocIP("13000999"));
	}

	@Test
	public void permissionJob() throws Exception {
		seedUser(13000911, "LEE");
		seedUser(13000912, "MAX");
		seedUser(13000913, "NED");
		// The first argument is the asker and the second the user asked about;
		// fetchRequesters(13000911) later returns 13000912.
		assertTrue(loc.addPermission(13000912, 13000911, LocRequester.TYPE_PERM_GRANT, 111L));
		assertTrue(loc.addPermission(13000912, 13000913, LocRequester.TYPE_PERM_ASK, 222L));
		// A permission reads back as a pair: the type first, then the stored number.
		assertArrayEquals(new long[] { LocRequester.TYPE_PERM_GRANT, 111L }, loc.fetchPermission(13000912, 13000911L));

		assertTrue(loc.updatePermission(13000912, 13000911, LocRequester.TYPE_PERM_DENY, 333L));
		assertArrayEquals(new long[] { LocRequester.TYPE_PERM_DENY, 333L }, loc.fetchPermission(13000912, "13000911"));
		// Permissions are one-way, so the reverse direction has no row and gives null.
		assertNull(loc.fetchPermission(13000911, "13000912"));

		Vector phones = new Vector();
		phones.add("13000913");
		phones.add("13000999");
		phones.add("13000911");
		// Result slots line up with the phones' order. The unknown 13000999 gets a null slot in
		// the middle, and the entries after it are still filled.
		long[][] perms = loc.fetchPermissions(13000912, phones);
		assertArrayEquals(new long[] { LocRequester.TYPE_PERM_ASK, 222L }, perms[0]);
		assertNull(perms[1]);
		assertArrayEquals(new long[] { LocRequester.TYPE_PERM_DENY, 333L }, perms[2]);

		Vector requesters = loc.fetchRequesters(13000911);
		assertEquals(1, requesters.size());
		LocRequester requester = (LocRequester) requesters.get(0);
		assertEquals(13000912, requester.getRequesterId());
		assertEquals("13000912", requester.getPhoneNumber());
		assertEquals("Deny", requester.mapPermissionToString());
		// The first name was seeded as "MAX" but is read back as "Max".
		assertEquals("Max", requester.getRequester().getFirstName());
	}

	/** No phones: no permissions, and no error. */
	@Test
	public void permissionsOfNoPhones() throws Exception {
		// An empty phone list yields a zero-length array, not null.
		assertEquals(0, loc.fetchPermissions(13000912, new Vector()).length);
	}
}
