/*
 * Shared constants for the address book: reserved ids, a per-user record limit, ownership flags,
 * categories, sort keys and initial-letter filter keys. A small main prints numeric limits.
 */
package com.belrebex.db.address;

public class AddrbookDefs {
    public static final boolean USER_REG_INFO_NEED_SYNC_TO_TN_ADDRESS_INFO =
	true;

    /**
     * These two ids are Long.MAX_VALUE and Long.MAX_VALUE minus 1.
     */
    public static final long USER_ADDRESS_INFO_ID		= 0x7fffffffffffffffl;
    public static final long USER_ADDRESS_INFO_ADDRESS_ID	= 0x7ffffffffffffffel;

    public static final int ONE_USER_RECORD_MAX = 1000;

    public static final int IS_OWNER_YES = 1;
    public static final int IS_OWNER_NO  = 0;

    /**
     * Same values as the category constants in AbManager, with ALL through COMMUNITY numbered 1 to
     * 5.
     */
    public static final int CATEGORY_ALL = 1;
    public static final int CATEGORY_FRIEND = 2;
    public static final int CATEGORY_FAMILY = 3;
    public static final int CATEGORY_BUSINESS = 4;
    public static final int CATEGORY_COMMUNITY = 5;

    public static final int FIRST = 1;
    public static final int LAST = 2;
    public static final int COMPANY = 3;

    public static final int INITIAL_KEY_DEF_ALL    = 1;
    public static final int INITIAL_KEY_DEF_UNUSUAL    = 2;
    public static final int INITIAL_KEY_DEF_ABC    = 3;
    public static final int INITIAL_KEY_DEF_DEF    = 4;
    public static final int INITIAL_KEY_DEF_GHI    = 5;
    public static final int INITIAL_KEY_DEF_JKL    = 6;
    public static final int INITIAL_KEY_DEF_MNO    = 7;
    public static final int INITIAL_KEY_DEF_PQR    = 8;
    public static final int INITIAL_KEY_DEF_STU    = 9;
    public static final int INITIAL_KEY_DEF_VWX    = 10;
    public static final int INITIAL_KEY_DEF_YZ     = 11;

    /**
     * Prints a twelve-digit number next to the int and long maxima. 999999999999 is above
     * Integer.MAX_VALUE, which is 2147483647, but well under Long.MAX_VALUE.
     */
    public static void testMaxvalue()
    {
	String n12 = "999999999999";

	System.out.println( "int n12 [" + n12 + "]" );
	System.out.println( "int max [" + Integer.MAX_VALUE + "]" );
	System.out.println( "long max[" + Long.MAX_VALUE + "]" );
    }

    public static void main( String[] args )
    {
	testMaxvalue();
    }
}
