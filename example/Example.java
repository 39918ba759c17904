/*
 * Chains three managers for one user: the id returned by UserManagerImp.addUser is handed to the
 * address-book and trip managers, so the user has to exist before either of them is built. Each
 * record is written, then fetched back by its id and printed, which shows what a round trip
 * through the database keeps.
 */
import com.belrebex.db.address.AbManager;
import com.belrebex.db.address.AbManagerImp;
import com.belrebex.db.address.Address;
import com.belrebex.db.address.AddressInfo;
import com.belrebex.db.trip.Stop;
import com.belrebex.db.trip.Trip;
import com.belrebex.db.trip.TripManager;
import com.belrebex.db.trip.TripManagerImp;
import com.belrebex.db.user.Login;
import com.belrebex.db.user.User;
import com.belrebex.db.user.UserManagerImp;

import java.util.Vector;

/**
 * One short use of the library: adds a user, a contact with a home address and a trip with two
 * stops through their managers (pool "mypna", the Oracle stand-in), then prints them back from
 * the database.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		UserManagerImp users = new UserManagerImp();
		long userId = users.addUser(new Login("4085550100", "secret"), "pet?", "rex",
				"ada@example.com", 0);
		User user = users.fetchUser(userId);
		System.out.println("user " + userId + ": " + users.fetchLogin(userId).getLoginName()
				+ ", " + user.getEmail());

		// The book is bound to userId here, and the contact carries the same id again through
		// setUserId.
		AbManager book = new AbManagerImp(userId);
		AddressInfo contact = new AddressInfo();
		contact.setUserId(userId).setFirstName("Grace").setLastName("Hopper");
		contact.setHomeAddress(new Address().setStreet("1 Main St").setCity("Sunnyvale")
				.setProvince("CA").setPostalCode("94086"));
		long contactId = book.addAddressInfo(contact);
		AddressInfo read = book.fetchOne(contactId);
		System.out.println("contact " + contactId + ": " + read.getFirstName() + " "
				+ read.getLastName() + ", home " + read.getHomeAddress());

		TripManager trips = new TripManagerImp(userId);
		Vector stops = new Vector();
		stops.add(new Stop().setLabel("home").setAddress(new Address().setStreet("1 Main St")
				.setCity("Sunnyvale").setProvince("CA").setPostalCode("94086")));
		stops.add(new Stop().setLabel("office").setAddress(new Address().setStreet("2 Oak Ave")
				.setCity("Palo Alto").setProvince("CA").setPostalCode("94301")));
		Trip trip = new Trip().setLabel("commute").setStops(stops);
		// The return value of addTrip is not used; the fetch below takes the id from the trip
		// object itself.
		trips.addTrip(trip);
		Trip tripRead = trips.fetchOne(trip.getTripId());
		System.out.println("trip " + tripRead.getTripId() + ": " + tripRead.getLabel());
		for (int i = 0; i < tripRead.getStops().size(); i++) {
			// The parentheses make i + 1 add before it is joined to the text, so the first stop
			// prints as 1, not 01.
			System.out.println("  stop " + (i + 1) + ": " + tripRead.getStops().elementAt(i));
		}
	}
}
