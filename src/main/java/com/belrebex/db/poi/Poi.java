/*
 * Holds one point of interest as a mutable, serializable bean: location, street address parts,
 * category and promotion ids, contact and market details, aliases, gas prices, rating and
 * popularity. The POI field setters return this so calls can be chained, while the rating,
 * popularity and Ta geocoding setters return void. getAddress turns the stored fields into a new
 * Address whose Street is parsed from the combined street text, and toString renders a multi-line
 * dump that includes each GasPriceInfo entry. The alias and gas price Vectors are held by
 * reference, so whoever passes or receives one shares it with this Poi.
 */
package com.belrebex.db.poi;

import com.belrebex.db.address.Address;
import com.belrebex.db.address.Street;

import java.io.Serializable;
import java.util.Vector;

/**
 * POI bean class, storing the POI information.
 */

public class Poi implements Serializable {
    
    /**
     * Poi objects are serialized, so this id must stay fixed while the field set is compatible.
     */
    private static final long serialVersionUID = -8129641750207258622L;
    
    /**
     * Stored as given by setDistance with no unit or range handling; neither getAddress nor
     * toString reads it.
     */
    double m_dDistance = 0;
    String m_strCategoryLabel = "";
    String m_strCategoryName = "";
    /**
     * getAddress copies this into the Address as its address id, so the Address carries the POI id
     * rather than an id of its own.
     */
    long m_lPoiId = 0;
    /**
     * Latitude and longitude are plain doubles with no range check; since both default to 0, an
     * unset location reads the same as a real point at 0, 0.
     */
    double m_dLat = 0;
    double m_dLon = 0;
    /**
     * "0" means no street number. setStreetNo maps null to it, and getAddress leaves it out of the
     * street.
     */
    String m_sStreetNo = "0";
    /**
     * Starts as "" and is joined after the street number in getAddress; a null set here appears as
     * the text "null", for example "12 null".
     */
    String m_strStreet = "";
    String m_strStreet2 = "";
    String m_strSuite = "";
    String m_strCity = "";
    String m_strProvince = "";
    String m_strCounty = "";
    String m_strCountry = "";
    String m_strPostalCode = "";
    /**
     * These ids are plain longs defaulting to 0; toString prints only m_lCategoryId of the three
     * category ids.
     */
    long m_lPromotionTypeId = 0;
    long m_lCategoryId = 0;
    long m_lCategoryId2 = 0;
    long m_lCategoryId3 = 0;
    long m_lDisplayPriorityId = 0;
    /**
     * Also used as the Address label in getAddress.
     */
    String m_strBrandName = "";
    String m_strFeatureName = "";
    String m_strPhone = "";
    String m_strFax = "";
    String m_strUrl = "";
    String m_strVendorCode = "";
    /**
     * Copied into the Address by getAddress; this is separate from m_strTaGeoCodingSource, which
     * getAddress and the copy constructor never read.
     */
    String m_strGeoCodingSource = "";
    String m_strAudioId = "";
    String m_strMarketName = "";
    String m_strMarketCity = "";
    String m_strMarketState = "";
    
    /**
     * Stays null until setAliases or addAlias, so getAliases can return null.
     */
    Vector m_vAliases = null;
    
    /**
     * Stays null until setGasPrice or addGasPrice. Elements are expected to be GasPriceInfo, as
     * toString casts them.
     */
    Vector m_vGasPrice = null;
    
    /**
     * setRating stores any double, NaN included, with no range enforced.
     */
    double rating;
    
    double popularity;
    
    /**
     * Independent of rating: setRating does not change it, and getRating returns the value whether
     * or not this flag is set.
     */
    boolean ratingEnabled;
    
    String m_strTaGeoCodingSource = "";
    
    public boolean isRatingEnabled() {
        return ratingEnabled;
    }

    public void setRatingEnabled(boolean ratingEnabled) {
        this.ratingEnabled = ratingEnabled;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    /**
     * The null default is printed by toString as "LayoutType = null".
     */
    String strLayoutType=null;
    /**
     * A Poi counts as navigable unless setNavigable(false) is called; the copy constructor carries
     * this flag over.
     */
    boolean bNavigable = true;

    
    /**
     * Rating, popularity and ratingEnabled start at 0, 0 and false. The string fields start as "",
     * bNavigable as true and strLayoutType as null.
     */
    public Poi(){
        rating = 0;
        popularity=0;
        ratingEnabled =  false;
    }

    /**
     * Field-by-field copy through getters. The alias and gas price Vectors are shared, not
     * duplicated, so addAlias or addGasPrice on either object can change both. Rating, popularity,
     * ratingEnabled and the Ta geocoding source are not copied; the copy keeps the no-arg defaults
     * (0, false, "").
     */
    public Poi(Poi p){
        // Field initializers run even without this call; it repeats the explicit resets of rating,
        // popularity and ratingEnabled from the no-arg constructor.
        this();
        m_dDistance = p.getDistance();
        m_strCategoryLabel = p.getCategoryLabel();
        m_strCategoryName = p.getCategoryName();
        m_lPoiId = p.getPoiId();
        m_dLat = p.getLat();
        m_dLon = p.getLon();
        m_sStreetNo = p.getStreetNo();
        m_strStreet = p.getStreet();
        m_strStreet2 = p.getStreet2();
        m_strSuite = p.getSuite();
        m_strCity = p.getCity();
        m_strProvince = p.getProvince();
        m_strCounty = p.getCounty();
        m_strCountry = p.getCountry();
        m_strPostalCode = p.getPostalCode();
        m_lPromotionTypeId = p.getPromotionTypeId();
        m_lCategoryId = p.getCategoryId();
        m_lCategoryId2 = p.getCategoryId2();
        m_lCategoryId3 = p.getCategoryId3();
        m_lDisplayPriorityId = p.getDisplayPriorityId();
        m_strBrandName = p.getBrandName();
        m_strFeatureName = p.getFeatureName();
        m_strPhone = p.getPhone();
        m_strFax = p.getFax();
        m_strUrl = p.getUrl();
        m_strVendorCode = p.getVendorCode();
        m_strGeoCodingSource = p.getGeoCodingSource();
        m_strAudioId = p.getAudioId();
        m_strMarketName = p.getMarketName();
        m_strMarketCity = p.getMarketCity();
        m_strMarketState = p.getMarketState();
        // A null alias or gas Vector in p stays null here, so the copy also creates its own Vector
        // lazily on the next add.
        m_vAliases = p.getAliases();
        m_vGasPrice = p.getGasPrice();
        strLayoutType = p.getLayoutType();
        bNavigable = p.isNavigable();
        
    }
    public double getDistance() { return m_dDistance; }
    public String getCategoryLabel() { return m_strCategoryLabel; }
    public String getCategoryName() { return m_strCategoryName; }
    
    public long getPoiId() { return m_lPoiId; }
    public double getLat() { return m_dLat; }
    public double getLon() { return m_dLon; }
    public String getStreetNo() { return m_sStreetNo; }
    public String getStreet() { return m_strStreet; }
    public String getStreet2() { return m_strStreet2; }
    public String getSuite() { return m_strSuite; }
    public String getCity() { return m_strCity; }
    public String getProvince() { return m_strProvince; }
    public String getCounty() { return m_strCounty; }
    public String getCountry() { return m_strCountry; }
    public String getPostalCode() { return m_strPostalCode; }
    public long getDisplayPriorityId() { return m_lDisplayPriorityId; }
    public long getPromotionTypeId() {return m_lPromotionTypeId;}
    public long getCategoryId() {return m_lCategoryId;}
    public long getCategoryId2() {return m_lCategoryId2;}
    public long getCategoryId3() {return m_lCategoryId3;}
    public String getBrandName() {return m_strBrandName;}
    public String getFeatureName() { return m_strFeatureName; }
    public String getPhone() { return m_strPhone; }
    public String getFax() { return m_strFax; }
    public String getUrl() { return m_strUrl; }
    public String getVendorCode() { return m_strVendorCode; }
    public String getAudioId() { return m_strAudioId; }
    public String getGeoCodingSource() { return m_strGeoCodingSource; }
    public String getMarketName() { return m_strMarketName; }
    public String getMarketCity() { return m_strMarketCity; }
    public String getMarketState() { return m_strMarketState; }
    /**
     * Returns the live Vector, not a copy, so a caller that adds or removes elements changes this
     * Poi's aliases.
     */
    public Vector getAliases() {return m_vAliases; }
    
    /**
     * Returns the live Vector; any element added through it that is not a GasPriceInfo makes
     * toString throw ClassCastException at its cast.
     */
    public Vector getGasPrice()
    {
        return m_vGasPrice;
    }
    
    public String getLayoutType()
    {
        return strLayoutType;
    }
    
    public boolean isNavigable()
    {
        return bNavigable;
    }
    
    /**
     * Chained setters let a Poi be built in one expression, for example new
     * Poi().setPoiId(5).setLat(1.0).setLon(2.0).
     */
    public Poi setPoiId(long lParam) { m_lPoiId = lParam; return this; }
    public Poi setLat(double dParam) { m_dLat = dParam; return this; }
    public Poi setLon(double dParam){ m_dLon = dParam; return this; }
    public Poi setStreetNo(String strParam) 
    { 
        // Null is stored as "0", so getStreetNo never returns null. Other setters store null as
        // given.
        if( strParam == null )
            m_sStreetNo = "0";
        else
            m_sStreetNo = strParam;
        return this; 
    }
    
    public Poi setStreet(String strParam) { m_strStreet = strParam; return this; }
    public Poi setStreet2(String strParam) { m_strStreet2 = strParam; return this; }
    public Poi setSuite(String strParam) { m_strSuite = strParam; return this; }
    public Poi setCity(String strParam) { m_strCity = strParam; return this; }
    public Poi setProvince(String strParam) { m_strProvince = strParam; return this; }
    public Poi setCounty(String strParam) { m_strCounty = strParam; return this; }
    public Poi setCountry(String strParam) { m_strCountry = strParam; return this; }
    public Poi setPostalCode(String strParam) { m_strPostalCode = strParam; return this; }
    public Poi setDisplayPriorityId(long lParam) { m_lDisplayPriorityId = lParam; return this; }
    public Poi setPromotionTypeId(long lParam) { m_lPromotionTypeId = lParam; return this; }
    public Poi setCategoryId(long lParam) { m_lCategoryId = lParam; return this; }
    public Poi setCategoryId2(long lParam) { m_lCategoryId2 = lParam; return this; }
    public Poi setCategoryId3(long lParam) { m_lCategoryId3 = lParam; return this; }
    public Poi setBrandName(String strParam) {m_strBrandName = strParam; return this;}
    public Poi setFeatureName(String strParam) { m_strFeatureName = strParam; return this; }
    public Poi setPhone(String strParam) { m_strPhone = strParam; return this; }
    public Poi setFax(String strParam) { m_strFax = strParam; return this; }
    public Poi setUrl(String strParam) { m_strUrl = strParam; return this; }
    public Poi setVendorCode(String strParam) { m_strVendorCode = strParam; return this; }
    public Poi setAudioId(String strParam) { m_strAudioId = strParam; return this; }
    public Poi setGeoCodingSource(String strParam) { m_strGeoCodingSource = strParam; return this; }
    public Poi setMarketName(String strParam) { m_strMarketName = strParam; return this; }
    public Poi setMarketCity(String strParam) { m_strMarketCity = strParam; return this; }
    public Poi setMarketState(String strParam) { m_strMarketState = strParam; return this; }
    /**
     * Keeps the caller's Vector itself; passing null returns to the unset state, so the next
     * addAlias starts a fresh empty Vector.
     */
    public Poi setAliases(Vector v) { m_vAliases = v; return this; }
    public Poi addAlias(String strParam)
    { 
        // Creates the Vector on first use. A Vector passed to setAliases is appended to in place.
        if (m_vAliases==null) {
            m_vAliases = new Vector();
        }
        m_vAliases.addElement(strParam);
        return this; 
    }
    
    /**
     * Keeps the caller's Vector itself; null clears all entries, and toString then skips the gas
     * price block entirely.
     */
    public Poi setGasPrice(Vector v)
    {
        m_vGasPrice = v;
        return this;
    }
    
    /**
     * A null argument is stored as an element, and toString would then throw NullPointerException
     * when it calls toString on it.
     */
    public Poi addGasPrice(GasPriceInfo gas)
    {
        // Created on first use, the same way addAlias creates the alias Vector.
        if(m_vGasPrice == null)
            m_vGasPrice = new Vector();
        
        m_vGasPrice.addElement(gas);
        
        return this;
    }
    
    /**
     * The setter behind getLayoutType despite its name. The default is null.
     */
    public Poi setLayoutId(String layoutType)
    {
        this.strLayoutType = layoutType;
        return this;
    }
    public Poi setNavigable(boolean navigable)
    {
        this.bNavigable = navigable;
        return this;
    }
    public Poi setCategoryLabel(String strParam) { m_strCategoryLabel = strParam; return this; }
    public Poi setCategoryName(String strParam) { m_strCategoryName = strParam; return this; }
    public Poi setDistance(double dParam)
    {
        m_dDistance = dParam;
        return this;
    }
    
    /**
     * Builds a new Address on every call, so changes to the result never reach this Poi. The label
     * comes from the brand name.
     */
    public Address getAddress()
    {
        Address address = new Address();
        address.setAddressId( getPoiId() );
        // Every Address built here gets the same from id, 2, whatever POI it came from.
        address.setFromId( 2 );
        address.setLat( getLat() );
        address.setLon( getLon() );
        address.setGeoCodingSource( getGeoCodingSource() );
        address.setLabel( getBrandName() );
        // The number is prepended only when it is not "0": "12" and "Main St" give "12 Main St",
        // while "0" gives "Main St". The Street info is built from the same text.
        if( getStreetNo() != null && !"0".equals( getStreetNo() ) )
        {
            address.setStreet( getStreetNo() + " " + getStreet() );
            address.setStreetInfo( new Street(address.getStreet()) );
        }
        else
        {
            address.setStreet( getStreet() );
            address.setStreetInfo( new Street(getStreet()) );
        }
        // Street2, suite, city, province, postal code and country are copied as-is, nulls
        // included; county, phone, fax, URL and market fields are not carried into the Address.
        address.setStreet2( getStreet2() );
        address.setSuite( getSuite() );
        address.setCity( getCity() );
        address.setProvince( getProvince() );
        address.setPostalCode( getPostalCode() );
        address.setCountry( getCountry() );
        return address;        
    }
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        
        // Every appended line ends in "\n", so the result ends with a newline after
        // GeoCodingSource; distance, category names, aliases, rating and popularity are not
        // printed.
        sb.append(">>>> Poi ---------\n");
        
        sb.append("Poi Id = " + getPoiId() + "\n");
        sb.append("Brandname = " + getBrandName() + "\n");
        sb.append("Category Id = " + getCategoryId() + "\n");
        sb.append("Street Num = "+ getStreetNo() + "\n");
        sb.append("Street = "+ getStreet() + "\n");
        sb.append("City = " + getCity() + "\n");
        sb.append("Province = " + getProvince() + "\n");
        sb.append("PostalCode = " + getPostalCode() + "\n");
        sb.append("Country = " + getCountry() + "\n");
        sb.append("Phone = "+getPhone() + "\n" );
        
        // Each entry's text already ends in a newline.
        if(getGasPrice()!=null)
        {
            // getGasPrice is called again on each pass, so the loop reads the live Vector's
            // current size and elements.
            for(int i=0;i<getGasPrice().size();i++)
            {
                GasPriceInfo gas = (GasPriceInfo) getGasPrice().elementAt(i);
                sb.append(gas.toString());
            }           
        }
        
        sb.append("LayoutType = " + getLayoutType() + "\n");
        sb.append("IsNavigable = " + isNavigable() + "\n");
        
        sb.append("Lat = "+ getLat() + "\n");
        sb.append("Lon = "+ getLon() + "\n");
        sb.append("GeoCodingSource = "+ getGeoCodingSource() + "\n");
        return sb.toString();
    }

    /**
     * Only stored and returned here; neither the copy constructor nor toString uses popularity.
     */
    public double getPopularity() {
        return popularity;
    }

    public void setPopularity(double popularity) {
        this.popularity = popularity;
    }

    /**
     * Returns the Ta geocoding source, not the one getGeoCodingSource returns; getAddress uses
     * only the latter.
     */
    public String getStrTaGeoCodingSource() {
        return m_strTaGeoCodingSource;
    }

    public void setStrTaGeoCodingSource(String taGeoCodingSource) {
        m_strTaGeoCodingSource = taGeoCodingSource;
    }
    
}
