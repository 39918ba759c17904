/*
 * Holds the settings of one POI search and works out the flags that choose the query and the
 * setter. The constructor decides whether this is a brand name search, the settings for the
 * category tree, whether it is a gas price search and on which price column, and the brand LIKE
 * wildcards. The setters then adjust paging, unit and matching. PoiCommonSql reads the getters
 * while building SQL, and TnfFactory reads the gas price flag and the version.
 */
package com.belrebex.db.poi.tnf;

import com.belrebex.db.address.Address;

class TnfProperty {
    // Category ids that make a search a gas price search
    private static final long[] TELEATLAS_GASPRICE_CATID = new long[]{
            0,
            50500,

            702,
            703,
            704,
            705,

            30000,
            30001,
            30002,
            30003,
            30004,
            30005,
            30006,
            30007,
            30008,
            30009,
            30010,
            30011,
            30012,
            30013,
            30014,
            30015,
            30016,
            30017,
            30018,
            30019,
            30020,
            30021,
            30022,
            30023,
            30024,
            30025,
    };

    /**
     * The gas price category range used by getNameSearchRule: 30000 to 30025 for the TELEATLAS
     * tree, and 0 to 0 otherwise.
     */
    private long minGPCatId = 0;
    private long maxGPCatId = 0;

    private boolean m_bIsPrefixHeadSearch = false;
    private Address m_addrAnchor = null; // Searching anchor
    private String m_strCategoryTree = TnfConstant.TELEATLAS;
    /**
     * The unit factor and the unit code both default to miles, and setSearchUnit changes them
     * together.
     */
    private double m_dUnit = TnfConstant.dMILE;
    private String m_strUnit = TnfConstant.MILE;
    private int m_nPageSize = 0;
    /**
     * Page numbers start at 0; see PoiCommonSql.commonEndSql for the row bounds this gives.
     */
    private int m_nPageNo = 0;
    private boolean bIsBrandNameSearch = false;
    private boolean bIsGasPriceSearch = false;
    /**
     * The price column to search on. It is set from gasPriceType only when the category is a gas
     * price category.
     */
    private String gasPriceSearchKey = "basic_price";
    private long lAirportCatId = -1;
    private long m_lCategoryId = TnfConstant.DEFAULT_CATEGORY_ID;
    private long m_lHierarchyId = TnfConstant.HIERARCHY_UNKNOWN;
    private String m_strBrandName = "";
    private int matchingType = 0;
    private String m_strVersion = null;
    /**
     * Optimizer hint text returned by getWithinDistRule; the TELEATLAS tree replaces it with an
     * index hint.
     */
    private String m_withinDistRule = " /*+ Rule */ ";
    private boolean m_bIsCanonicalName = false;
    /**
     * LIKE wildcards placed around the upper-cased brand. Both are "%" by default, which matches
     * the brand anywhere in the name.
     */
    private String prefixBrandName = "%";
    private String suffixBrandName = "%";
    private String prefixHeadBrandName = "% ";
    private boolean bEnableGeocoding = true;

    public TnfProperty(long lCategoryId, String strBrandName, Address addrAnchor,
                       String strCategoryTree, String brandNameMatching, boolean isCanonicalName,
                       int gasPriceType, long hierarchyId, String version) {
        // A null or empty brand leaves this as a category search.
        if (null != strBrandName && !"".equals(strBrandName))
            bIsBrandNameSearch = true;

        this.m_bIsCanonicalName = isCanonicalName;

        this.m_nPageSize = TnfConstant.nDEFAULT_PAGE_SIZE;
        this.m_lCategoryId = lCategoryId;

        // A null tree skips this whole block. The tree name then stays TELEATLAS, but the
        // hierarchy stays 1, the version stays null, the gas price range stays 0 to 0, and no gas
        // price check runs.
        if (strCategoryTree != null) {
            if (strCategoryTree.equalsIgnoreCase(TnfConstant.TELEATLAS)) {
                this.m_strCategoryTree = strCategoryTree;
                this.m_lHierarchyId = hierarchyId;
                this.m_strVersion = version;
                m_withinDistRule = " /*+ index (p, INDX_POI_LAT_LON_CATEID) */ ";
                this.lAirportCatId = TnfConstant.TELEATLAS_AIRPORT_CATID;
                this.minGPCatId = 30000L;
                this.maxGPCatId = 30025L;

                // The gas price check runs for category searches, and for brand searches only in
                // versions YP30, YP31, YP32 and YP50. For example, category 30003 with no brand
                // and gasPriceType 2 gives a gas price search on "premium_price". The same search
                // with brand "Shell" in version YP20 is not a gas price search.
                if (!this.bIsBrandNameSearch
                        || TnfConstant.VERSION_YP30.equals(this.m_strVersion)
                        || TnfConstant.VERSION_YP31.equals(this.m_strVersion)
                        || TnfConstant.VERSION_YP32.equals(this.m_strVersion)
                        || TnfConstant.VERSION_YP50.equals(this.m_strVersion)) {
                    // If the search is about brand name, then gas price category
                    // will be ignored.
                    // Check whether this is a gas price search.
                    for (int i = 0; m_lCategoryId != TnfConstant.DEFAULT_CATEGORY_ID
                            && i < TELEATLAS_GASPRICE_CATID.length; i++) {
                        // The first match sets the flags and ends the loop. gasPriceType values
                        // other than 1, 2 and 3 fall back to "basic_price".
                        if (m_lCategoryId == TELEATLAS_GASPRICE_CATID[i]) {
                            bIsGasPriceSearch = true;
                            switch (gasPriceType) {
                                case 1:
                                    gasPriceSearchKey = "plus_price";
                                    break;
                                case 2:
                                    gasPriceSearchKey = "premium_price";
                                    break;
                                case 3:
                                    gasPriceSearchKey = "diesel_price";
                                    break;
                                default:
                                    gasPriceSearchKey = "basic_price";
                                    break;
                            }
                            break;
                        }
                    }
                }
            } else {
                // Hierarchy id is ignored for other category trees.
                this.m_lHierarchyId = TnfConstant.HIERARCHY_UNKNOWN;
            }
        }

        // Keeps a clone of the anchor rather than the caller's reference.
        if (null != addrAnchor)
            this.m_addrAnchor = (Address) addrAnchor.clone();

        if (null != strBrandName)
            this.m_strBrandName = strBrandName;

        // PREFIX gives "BRAND%", SUFFIX gives "%BRAND", EXACT gives "BRAND", and PREFIX_HEAD gives
        // "BRAND%" plus the pattern for the start of a later word. Any other value, or null, keeps
        // "%BRAND%".
        if (null != brandNameMatching) {
            if (brandNameMatching.equalsIgnoreCase(TnfConstant.PREFIX))
                this.prefixBrandName = "";
            else if (brandNameMatching.equalsIgnoreCase(TnfConstant.SUFFIX))
                this.suffixBrandName = "";
            else if (brandNameMatching.equalsIgnoreCase(TnfConstant.EXACT)) {
                this.prefixBrandName = "";
                this.suffixBrandName = "";
            } else if (brandNameMatching
                    .equalsIgnoreCase(TnfConstant.PREFIX_HEAD)) {
                this.prefixBrandName = "";
                this.prefixHeadBrandName = "% ";
                this.m_bIsPrefixHeadSearch = true;
            }
        }
    }

    /**
     * Nothing in this class turns geocoding back on once it is disabled.
     */
    public void disableGeocoding() {
        this.bEnableGeocoding = false;
    }

    /**
     * Overrides the constructor's wildcards. The prefix head flag and its extra pattern stay as
     * they were.
     */
    public void setExactMatching() {
        this.prefixBrandName = "";
        this.suffixBrandName = "";
    }

    public void setPrefixMatching() {
        this.prefixBrandName = "";
        this.suffixBrandName = "%";
    }

    public void setPageSize(int nParam) {
        // Values of 0 or less are ignored, so the previous size is kept.
        if (nParam > 0)
            this.m_nPageSize = nParam;
    }

    public int getPageSize() {
        return m_nPageSize;
    }

    public void setPageNo(int nParam) {
        // Negative page numbers are ignored.
        if (nParam >= 0)
            this.m_nPageNo = nParam;
    }

    public int getPageNo() {
        return m_nPageNo;
    }

    /**
     * Codes are compared with regard to case here, unlike the matching modes. An unknown or null
     * code leaves the unit unchanged.
     */
    public void setSearchUnit(String unit) {
        if (TnfConstant.MILE.equals(unit)) {
            this.m_dUnit = TnfConstant.dMILE;
            this.m_strUnit = TnfConstant.MILE;
        } else if (TnfConstant.KM.equals(unit)) {
            this.m_dUnit = TnfConstant.dKM;
            this.m_strUnit = TnfConstant.KM;
        } else if (TnfConstant.METER.equals(unit)) {
            this.m_dUnit = TnfConstant.dMETER;
            this.m_strUnit = TnfConstant.METER;
        }
    }

    public boolean isGasPriceSearch() {
        return bIsGasPriceSearch;
    }

    public Address getAnchor() {
        return m_addrAnchor;
    }

    public String getWithinDistRule() {
        return m_withinDistRule;
    }

    public double getDUnit() {
        return m_dUnit;
    }

    public String getStrUnit() {
        return m_strUnit;
    }

    public String getBrandName() {
        return m_strBrandName;
    }

    public boolean isPrefixHeadSearch() {
        return m_bIsPrefixHeadSearch;
    }

    public String getPrefixBrandName() {
        return prefixBrandName;
    }

    public String getSuffixBrandName() {
        return suffixBrandName;
    }

    public String getPrefixHeadBrandName() {
        return prefixHeadBrandName;
    }

    public long getCategoryId() {
        return m_lCategoryId;
    }

    public long getHierarchyId() {
        return m_lHierarchyId;
    }

    public boolean isBrandNameSearch() {
        return bIsBrandNameSearch;
    }

    public String getVersion() {
        return m_strVersion;
    }

    /**
     * Start of the gas price category range.
     */
    public long getMinGPCatId() {
        return minGPCatId;
    }

    /**
     * End of the gas price category range.
     */
    public long getMaxGPCatId() {
        return maxGPCatId;
    }

    public boolean isCanonicalName() {
        return m_bIsCanonicalName;
    }

    public String getGasPriceSearchKey() {
        return gasPriceSearchKey;
    }

    public String getCategoryTree() {
        return m_strCategoryTree;
    }

    public boolean isEnableGeocoding() {
        return bEnableGeocoding;
    }
}
