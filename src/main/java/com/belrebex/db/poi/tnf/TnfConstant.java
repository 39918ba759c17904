/*
 * Shared constants for the POI search: distance unit factors and codes, paging defaults, data
 * source and version names, hierarchy ids, brand matching modes, and category ids that change how
 * a search behaves.
 */
package com.belrebex.db.poi.tnf;

interface TnfConstant {
    /**
     * These unit factors are what TnfProperty.getDUnit returns, and they divide the distance
     * column in PoiCommonSql. setSearchUnit picks one from the MILE, KM or METER code.
     */
    public static final double dMILE = 0.016; // default search unit of
    // distance - mile
    public static final double dKM = 0.01; // search unit of distance - kilometer
    public static final double dMETER = 0.00001; // search unit of distance -
    // meter.
    public static final double dDEFAULT_SEARCHING_RADIUS = 10;
    /**
     * The page size a TnfProperty starts with, until setPageSize sets a positive one.
     */
    public static final int nDEFAULT_PAGE_SIZE = 20;
    public static final int nMAXROWSTORETURN = 30;
    public static final String MILE = "MI";
    public static final String KM = "KM";
    public static final String METER = "M";

    public static final String NAVTECH = "NAVTECH";
    public static final String NAVTECH03 = "NAVTECH03";
    public static final String TELLME = "TELLME";
    public static final String INFOUSA = "INFOUSA";
    public static final String INFOUSA_HOT = "INFOUSA_HOT";
    public static final String INFOUSA_VOICE = "INFOUSA_VOICE";
    public static final String TELEATLAS = "TELEATLAS";

    public static final String VERSION_YP20 = "YP20";
    public static final String VERSION_YP21 = "YP21";
    public static final String VERSION_YP30 = "YP30";
    public static final String VERSION_YP31 = "YP31";
    public static final String VERSION_YP32 = "YP32";
    public static final String VERSION_YP50 = "YP50";

    public static final int HIERARCHY_FULLLIST = 1; // Main version

    public static final int HIERARCHY_HOTLIST = 2; // Hot content version
    public static final int HIERARCHY_VOICE = 3; // Voice version
    /**
     * Has the same value as HIERARCHY_FULLLIST; the TnfProperty constructor uses it for category
     * trees other than TELEATLAS.
     */
    public static final int HIERARCHY_UNKNOWN = 1;  // Set to main version
    /**
     * A category id of -1 means no category: the gas price check skips it, and getNameSearchRule
     * adds no category rule.
     */
    public static final int DEFAULT_CATEGORY_ID = -1;
    public static final String ANY = "ANY";
    /**
     * The TnfProperty constructor compares these modes without regard to case.
     */
    public static final String PREFIX = "PREFIX";
    public static final String SUFFIX = "SUFFIX";
    public static final String EXACT = "EXACT";
    public static final String PREFIX_HEAD = "PREFIX_HEAD";
    public static final long TELEATLAS_AIRPORT_CATID = 588;

    /**
     * Multiplies the arc angle in the PoiCommonSql distance column before the unit factor divides
     * it.
     */
    public static final double EARTH_RADIUS = 63.78137;
    /**
     * Pi divided by 180, used to turn degree coordinates into radians inside the SQL trigonometry.
     */
    public static final double DEGTORAD = 0.01745329252;

    // YP30
    public static final long YP30_BUSINESS_ROOT = 50000L;
    /**
     * PoiCommonSql uses this root with YP30 and YP31. The YP50 value is the same, and TnfFactory
     * compares against it.
     */
    public static final long YP30_GAS_PRICE_ROOT = 50500L;
    public static final long YP50_GAS_PRICE_ROOT = 50500L;

}
