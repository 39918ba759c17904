/*
 * Extends the basic user with billing state: an account status code, start and expiration dates, a
 * list of transactions that each carry products, the service codes the user holds, and a list of
 * user products. The lookup methods scan transactions and then each transaction's products,
 * keeping only products in group 1 whose code is among the service codes. From these they pick a
 * service active today, the one matching the user's expiration date, or the most recent one.
 * latestService and currUserProduct, when set through their setters, are returned ahead of any
 * scan, and setServiceCodes must be called before a service lookup whenever the transactions hold
 * group-1 products.
 */
package com.belrebex.db.billing;

import com.belrebex.db.telenav.preferences.TeleNavPreferences;
import com.belrebex.db.user.Login;
import com.belrebex.db.user.User;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class ServiceUser extends User {

    public static final int TYPE_ACTIVE = 0;
    public static final int TYPE_EXPIRED = 1;
    public static final int TYPE_CANCELLED = 2;
    public static final int TYPE_ERROR = 3;
    public static final int TYPE_UNINIT = 4; // inserted to table, but not set up yet
    public static final int TYPE_NEW_FREE = 5; // created and never used, but has free accounts
    public static final int TYPE_IN_USE = 6; // created and have used the accounts
    public static final int TYPE_TRIAL_EXP = 7;
    public static final int TYPE_PIN_MISMATCH = 8; // phone number vs. pin mismatch
    public static final int TYPE_RETIREABLE = 9;
    public static final int TYPE_DEPLETED = 10;
    public static final int TYPE_NXB_ACTIVE = 11;
    public static final int TYPE_TNT_ACTIVE = 12;
    public static final int TYPE_NOT_FOUND = 13; // phone number not found
    public static final int TYPE_TNFF_ACTIVE = 14;

    /**
     * Indexed by the TYPE_ constants, so its order must match them: TYPE_NOT_FOUND (13) reads "No
     * account". Adding a status code means adding its string at the same position.
     */
    public static final String[] TYPE_STRINGS
        = { "Active",
            "Expired",
            "Cancelled",
            "Account Error",
            "Account not initalized",
            "Free account",
            "Account in use",
            "Trial expired",
            "Pin mismatch",
            "Retirable",
            "Depleted",
            "Nextel Billing Active",
            "TNT Service Active",
            "No account",
            "Family Finder Active" };

    private Login login;
    private Vector transactions = null;
    /**
     * Starts as TYPE_UNINIT until a loader sets a real status.
     */
    private int accountStatus = TYPE_UNINIT;
    private Date expirationDate = null;
    private Date startDate = null;
    private double totalAmount = 0.0;
    private Date lastAccessTime = null;

    private boolean hasUnreadMessages = false;
    private String userFamily = null;
    private TeleNavPreferences preferences = null;

    // service codes like teleat, telenav, carma which are represented by the major_code of a product
    private Vector serviceCodes = null;

    private Product latestService = null;

    // list of products the user has purchased
    private Vector userProducts = null;
    private UserProduct currUserProduct = null;

    public ServiceUser() {
    }

    /**
     * Copies the identity and contact fields of u one by one into a fresh object; nothing links
     * the new object back to u afterwards.
     */
    public ServiceUser(User u) {
        super();
        setUserId( u.getUserId() );
        setUserTypeId( u.getUserTypeId() );
        setAppellationId( u.getAppellationId() );
        setFirstName( u.getFirstName() );
        setLastName( u.getLastName() );
        setSuffix( u.getSuffix() );
        setMiddleName( u.getMiddleName() );
        setInitl( u.getInitl() );
        setTitle( u.getTitle() );
        setActiveInd( u.getActiveInd() );
        setEmail( u.getEmail() );
        setCarrierId( u.getCarrierId() );
        setDeviceId( u.getDeviceId() );
    }

    /**
     * Gives null for null input instead of throwing, which the constructor would do.
     */
    public static ServiceUser createUser(User u) {
        ServiceUser user = null;
        if( u != null ) user = new ServiceUser( u );
        return user;
    }

    /**
     * Copies the billing fields on top of the User fields, sharing the same Login, Vector and Date
     * objects rather than duplicating them. preferences, hasUnreadMessages, latestService,
     * userProducts and currUserProduct are not copied and keep their defaults.
     */
    public ServiceUser(ServiceUser u) {
        this( (User) u );
        setLogin( u.getLogin() );
        setTransactions( u.getTransactions() );
        setAccountStatus( u.getAccountStatus() );
        setExpirationDate( u.getExpirationDate() );
        setServiceCodes( u.getServiceCodes() );
        setStartDate( u.getStartDate() );
        setTotalAmount( u.getTotalAmount() );
        setUserFamily( u.getUserFamily() );
        setLastAccessTime( u.getLastAccessTime() );
    }

    public static ServiceUser createServiceUser(ServiceUser u) {
        ServiceUser user = null;
        if( u != null ) user = new ServiceUser( u );
        return user;
    }

    public int getAccountStatus() {
        return accountStatus;
    }

    /**
     * The status must be one of the TYPE_ codes from 0 to 14; any other value indexes outside
     * TYPE_STRINGS and throws.
     */
    public String getAccountStatusString() {
        return TYPE_STRINGS[ getAccountStatus() ];
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Login getLogin() {
        return login;
    }

    public void setLogin(Login login) {
        this.login = login;
    }

    public Vector getTransactions() {
        return transactions;
    }

    public void setTransactions(Vector transactions) {
        this.transactions = transactions;
    }

    public Vector getServiceCodes() {
        return serviceCodes;
    }

    public void setServiceCodes(Vector serviceCodes) {
        this.serviceCodes = serviceCodes;
    }

    /**
     * Matches by billing ID and returns the first transaction with that ID, or null when prod is
     * null, there are no transactions, or no ID matches.
     */
    public Transaction getTransactionFor(Product prod) {
        if( prod == null )
            return null;
        long transID = prod.getBillingID();
        for( int i = 0; transactions != null && i < transactions.size(); i++ ) {
            Transaction t = (Transaction) transactions.elementAt( i );
            if( t.getBillingID() == transID ) {
                return t;
            }
        }
        return null;
    }
    public Product getCurrentService() {
        // Determine the latest service purchased.
        // Expired TNFF products could be included in the getTransactions()
        // So, they have to check the product code with serviceCodes
        //
        Date today = new Date();

        for( int i = 0; transactions != null && i < transactions.size(); i++ ) {
            Transaction t = (Transaction) transactions.elementAt( i );
            Vector products = t.getProducts();

            // Each transaction's product Vector is read without a null check, so every transaction
            // must carry a product list.
            for( int j = 0; j < products.size(); j++ ) {
                Product p = (Product) products.elementAt( j );

                if( p.getProductGroup() != 1 || !getServiceCodes().contains( p.getProductCode() ))
                    continue;

                // Product group 1 -- Service Product
                // Check if the product is the latest service purchased
                // (Product is latest if (startDate < today < endDate))
                //
                if( p.getIsRefunded() ) continue;
                                         
                Date endDate = p.getExpirationDate();

                // The start is derived from the expiration date and the full length of the term.
                // For example, with pre 1, paid 4 and post 1, it passes the expiration date, 6,
                // and the product's period units to Product.getStartDate.
                Date startDate = Product.getStartDate(
                    endDate, p.getPrePeriod() + p.getPaidPeriod() + p.getPostPeriod(),
                    p.getPeriodUnits());

                // Both ends are inclusive, and the first qualifying product in transaction order
                // wins, even if a later one also covers today.
                if( today.getTime() >= startDate.getTime() &&
                    today.getTime() <= endDate.getTime() ) {
                    return p;
                }
            }
        }

        return null;
    }
    /* returns the cached service, or the unrefunded service product whose
       expiration date matches the user's expiration date */
    public Product getLatestService() {
    	// A product given through setLatestService wins outright; the scan result below is not
    	// stored, so each call without a cached value repeats the scan.
    	if( latestService != null) return latestService;

        Date today = new Date();

        for( int i = 0; transactions != null && i < transactions.size(); i++ ) {
            Transaction t = (Transaction) transactions.elementAt( i );
            Vector products = t.getProducts();

            for( int j = 0; j < products.size(); j++ ) {
                Product p = (Product) products.elementAt( j );

                if( p.getProductGroup() != 1 || !getServiceCodes().contains( p.getProductCode() ))
                    continue;

                // Product group 1 -- Service Product
                if( p.getExpirationDate().equals(this.getExpirationDate()) &&
                	!p.getIsRefunded()) return p;
            }
        }

        return null;
    }

    /**
     *  Returns the service product active today, otherwise the most recently
     *  expired one.
     */
    public Product getMostRecentService() {
        return getMostRecentService(transactions, getServiceCodes());
    }

    /**
     * Static so callers can apply the same rule to transactions and service codes that are not
     * held in a ServiceUser.
     */
    public static Product getMostRecentService(Vector transactions, Vector serviceCodes) {
        Product product = null;
        Date today = new Date();

        for( int i = 0; transactions != null && i < transactions.size(); i++ ) {
            Transaction t = (Transaction) transactions.elementAt( i );
            Vector products = t.getProducts();

            for( int j = 0; j < products.size(); j++ ) {
                Product p = (Product) products.elementAt( j );

                if( p.getProductGroup() != 1 || !serviceCodes.contains( p.getProductCode() ))
                    continue;

                // start here. if (startDate <= today <= expirationDate), then we are done,
                // otherwise keep finding the latest.
                Date endDate = p.getExpirationDate();
                // Unlike getCurrentService, this uses the product's own start date instead of
                // deriving one from its periods.
                Date startDate = p.getStartDate();

                if( today.getTime() >= startDate.getTime() &&
                    today.getTime() <= endDate.getTime() ) {
                    return p;
                }

                // The first qualifying product seeds the answer unconditionally. A later product
                // replaces it only if it expires after the current pick and not after today.
                // Example: with today in May, seed expiring in January, then one in March: March
                // replaces January. A product expiring in June is never picked by this branch.
                if( product == null ) {
                    product = p;
                } else if( endDate.getTime() > product.getExpirationDate().getTime() &&
                           endDate.getTime() <= today.getTime() ) {
                    product = p;
                }
            }
        }

        return product;
    }

    /**
     * Returns a string representation of this object. The contents of the
     * string include all product info in all transactions that
     * belong to this ServiceUser.
     *
     * @return string representation for this ServiceUser.
     */
    public String toString() {
        // StringBuffer collects the user fields and then each transaction's own toString.
        StringBuffer buf = new StringBuffer();
        buf.append( "\n\n------------ ServiceUser -----------\n\n" );

        buf.append( "account status = " + getAccountStatus() +
            "::" + TYPE_STRINGS[ getAccountStatus() ] + "\n" );
        buf.append( "user id = " + getUserId() +"\n"  );
        buf.append( "user type = " + getUserTypeId() +"\n"  );
        buf.append( "appelation = " + getAppellationId() +"\n"  );
        buf.append( "first name = "+ getFirstName() +"\n"  );
        buf.append( "last name ="+ getLastName() +"\n"  );
        buf.append( "suffix = "+ getSuffix() +"\n"  );
        buf.append( "middle name = "+ getMiddleName() +"\n"  );
        buf.append( "initial = "+ getInitl() +"\n"  );
        buf.append( "title = "+ getTitle() +"\n" );
        buf.append( "active = " + getActiveInd() + "\n");
        buf.append( "password q = "+ getPasswordQuestion() +"\n"  );
        // Only shows whether a password answer exists; the answer itself is masked as ****.
        buf.append( "password a = "+ ( getPasswordAnswer() != null ? "****" : "null" ) +"\n"  );
        buf.append( "email = "+ getEmail() +"\n"  );
        buf.append( "traffic state = "+ getTrafficState() +"\n");
        buf.append( "traffic market = "+ getTrafficMarket() +"\n");
        if (getLastAccessTime() != null)
            buf.append( "last login time = "+ getLastAccessTime().toLocaleString() +"\n");
        else
            buf.append( "last login time = UNKNOWN\n");
        buf.append( "\n---------------- transactions ---------------\n" );

        Vector v = getTransactions();
        if( v != null ) {
            for( int i = 0; i < v.size(); i++ ) {
                Transaction t = (Transaction) v.elementAt( i );
                buf.append( t.toString() );
            }
        } else  {
            buf.append( "No Transaction\n" );
        }

        return buf.toString();
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public boolean getHasUnreadMessages() {
        return hasUnreadMessages;
    }

    public void setHasUnreadMessages(boolean hasUnreadMessages) {
        this.hasUnreadMessages = hasUnreadMessages;
    }

    public TeleNavPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(TeleNavPreferences preferences) {
        this.preferences = preferences;
    }

    public String getUserFamily() {
        return userFamily;
    }

    public void setUserFamily(String userFamily) {
        this.userFamily = userFamily;
    }

    public void setLatestService(Product latestService) {
        this.latestService = latestService;
    }

    public Vector getUserProducts() {
        return userProducts;
    }

    public void setUserProducts(Vector userProducts) {
        this.userProducts = userProducts;
    }

    /**
     * A product given through setCurrUserProduct is returned as is; otherwise the scan runs on
     * every call and its result is not stored.
     */
    public UserProduct getCurrUserProduct() {
        if (currUserProduct != null) return currUserProduct;

        Calendar today = Calendar.getInstance();

        Vector v = getUserProducts();
        UserProduct us = null;
        UserProduct depletedUs = null;
        UserProduct refillUs = null;
        UserProduct futureUs = null;

        // Let's get latest user products based on userProduct's start date, preferring
        // 1. the latest regular product
        // 2. if there's no regular product, the latest refill product
        // 3. if there's no regular or refill product, the latest depleted product
        // 4. otherwise the latest future product
        for (int i = 0; v != null && v.size() > i; i++) {
            UserProduct up = (UserProduct)v.elementAt(i);
            // Entries with missing dates are skipped, because the comparisons below would
            // otherwise throw.
            if (up == null || up.getStartDate() == null || up.getEndDate() == null) continue;
            // A product starting after now is "future". One that has started but whose end date is
            // not after now has expired and is dropped from every bucket.
            if (up.getStartDate().after(today.getTime())) {
                // Within each bucket the latest start date wins. Because before is strict, an
                // equal start keeps the entry that came first in the Vector.
                if (futureUs == null || futureUs.getStartDate().before(up.getStartDate()))
                    futureUs = up;
            } else if (up.getEndDate().after(today.getTime())) {
            	// Check if user product is depleted product or refill or regular one
            	if (up.isDepleted()) {
                    if (depletedUs == null || depletedUs.getStartDate().before(up.getStartDate()))
                        depletedUs = up;
            	} else if (up.isRefill()) {
                    if (refillUs == null || refillUs.getStartDate().before(up.getStartDate()))
                        refillUs = up;
            	} else {
                    if (us == null || us.getStartDate().before(up.getStartDate()))
                        us = up;
                }
            }
        }

        // Example: an active regular product starting in March, a refill starting in April, and a
        // future product starting next month gives the March regular product. Without it, the
        // refill is returned; with none active at all, the future one is returned, or null.
        if (us != null) return us;
        else if (refillUs != null) return refillUs;
        else if (depletedUs != null) return depletedUs;
        else return futureUs;
    }

    public void setCurrUserProduct(UserProduct currUserProduct) {
        this.currUserProduct = currUserProduct;
    }

    public Date getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(Date lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }
}
