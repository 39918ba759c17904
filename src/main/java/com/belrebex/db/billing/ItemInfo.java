/*
 * Holds the data for one billed item: code, name, description, unit price, quantity, refund
 * settings, the pre, paid and post period counts in a chosen time unit, timestamps and product
 * classification strings. Callers fill it through one of four constructors or through setters,
 * nearly all of which return the same instance so calls can be chained. The TERM_ and GROUP_
 * constants give named values for period_term and productGroup, and the string constants name
 * family, category and type values. getPeriodTerm(int) turns a term code into a label, getSubtotal
 * derives a total from price and quantity, and toString prints a summary through the getters.
 * Nothing validates input.
 */
package com.belrebex.db.billing;

import java.util.Date;

public class ItemInfo {
	/**
	 * Time units for period_term and for the static getPeriodTerm(int) lookup; the values run from
	 * 0 for years to 4 for hours, and any other int maps to "N/A".
	 */
	public static final int TERM_YEARS = 0;
	public static final int TERM_MONTHS = 1;
	public static final int TERM_WEEKS = 2;
	public static final int TERM_DAYS = 3;
	public static final int TERM_HOURS = 4;

	/**
	 * Product group codes, declared long to match the productGroup field and getProductGroup();
	 * new instances default to GROUP_HARDWARE.
	 */
	public static final long GROUP_HARDWARE = 0;
	public static final long GROUP_SERVICE = 1;
	public static final long GROUP_CSR = 2;

	//product family
	public static final String FAMILY_TELENAV = "TELENAV";
	public static final String FAMILY_TELEFLEET = "TNFLEET";
	public static final String FAMILY_TELEFAMILY = "TNFAMILY";
	public static final String FAMILY_TELEFAMILYGUADIAN = "GUARDIAN";


	//product category
	public static final String CATEGORY_TELENAV = "TELENAV";
	public static final String CATEGORY_TELENAVTRACK = "TELENAVTRACK";
	public static final String CATEGORY_TELEFAMILY = "TNFAMILY";

	// product type
	public static final String TYPE_TN_PPU = "PPU";
	public static final String TYPE_TN_FLAT = "FLAT";
	public static final String TYPE_TN_FREE = "FREE";

	// TNF product type
	public static final String TNT_FAMILY_BASIC = "BASIC";
	public static final String TNT_FAMILY_PLUS = "PLUS";
	public static final String TNT_FAMILY_PREMIUM = "PREM";


    /**
     * Code, name and description start as empty strings, so an item from the no-arg constructor
     * can be printed without null checks on them; the Date fields and classification strings start
     * null and show as "null" in toString.
     */
    private long itemId = 0;
	private String itemCode = "";	
	private String itemName = "";
	private String itemDescription = "";
	private int itemType = 0;
	private double price = 0.0;
	private double refundFee = 0.0;
    /**
     * No constructor sets the currency, so it stays "USD" until setCurrencyUnit is called.
     */
    private String currencyUnit = "USD";
	private int quantity = 0;
	/**
	 * Counts of period_term units; nothing here checks that they are non-negative or combines
	 * them.
	 */
	private int pre_period = 0;
	private int paid_period = 0;
	private int post_period = 0;
	private int period_term = TERM_MONTHS;
	private long productGroup = GROUP_HARDWARE;
	private boolean refundable = true;
	private boolean isRefunded = false;
	private Date expireDate = null;
	private Date createTime = null;
	private Date lastUpdateTime = null;
	private String productDef = null;

	private String productCategory=null;
	private String billingSource=null;
	private String productFamily=null;
	private String productType=null;
	private int ppuLimit = 0;


	public ItemInfo(){}

	/**
	 * Leaves the refund fee and all three periods at 0, the term at months, the group at hardware
	 * and the item refundable.
	 */
	public ItemInfo(String code, String name, String desc, double itemPrice, int orderQuantity ) {
		itemCode = code;
		itemName = name;
		itemDescription = desc;
		price = itemPrice;
		quantity = orderQuantity;
	}

	/**
	 * Sets the pricing and period fields but leaves the classification strings null and ppuLimit
	 * at 0; pterm is meant to be a TERM_ constant, though any int is stored.
	 */
	public ItemInfo(String code, String name, String desc, double itemPrice, double fee, int orderQuantity, 
			int pre, int paid, int post, int pterm, boolean refund) {
		itemCode = code;
		itemName = name;
		itemDescription = desc;
		price = itemPrice;
		refundFee = fee;
		quantity = orderQuantity;
		pre_period = pre;
		paid_period = paid;
		post_period = post;
		period_term = pterm;
		refundable = refund;
	}

	/**
	 * product_group arrives as an int and is widened to the long field; itemId, itemType, currency
	 * and the timestamps still need their setters.
	 */
	public ItemInfo(String code, String name, String desc, double itemPrice, double fee, int orderQuantity, 
			int pre, int paid, int post, int pterm, boolean refund, int ppu_limit,int product_group, String product_type, 
			String product_def, String billing_source, String product_category, String product_family) {
        itemCode = code;
        itemName = name;
        itemDescription = desc;
        price = itemPrice;
        refundFee = fee;
        quantity = orderQuantity;
        pre_period = pre;
        paid_period = paid;
        post_period = post;
        period_term = pterm;
        refundable = refund;
		productGroup = product_group;
		productType = product_type;
		ppuLimit = ppu_limit;
		productDef = product_def;				
		billingSource = billing_source;
		productCategory = product_category;
		productFamily = product_family;
    }

	/**
	 * Setters like this return this so calls chain, e.g. new
	 * ItemInfo().setItemId(5).setPrice(9.99).
	 */
	public ItemInfo setItemId( long id ) {
		itemId = id;
		return this;
	}

	public ItemInfo setItemCode( String code ) {
		itemCode = code;
		return this;
	}

	public ItemInfo setItemName(String name ) {
		itemName = name;
		return this;
	}

	public ItemInfo setItemDescription(String description ) {
		itemDescription = description;
		return this;
	}

	public ItemInfo setItemType( int type ) {
		itemType = type;
		return this;
	}

	public ItemInfo setPrice( double itemPrice) {
		price = itemPrice;
		return this;
	}

	public ItemInfo setQuantity( int itemQuantity ) {
		quantity = itemQuantity;
		return this;
	}

	public ItemInfo setPrePeriod( int period ) {
		pre_period = period;
		return this;
	}

	public ItemInfo setPaidPeriod( int period ) {
		paid_period = period;
		return this;
	}

	public ItemInfo setPostPeriod( int period ) {
		post_period = period;
		return this;
	}

	public ItemInfo setPeriodTerm( int term ) {
		period_term = term;
		return this;
	}

	public ItemInfo setRefundable( boolean flag ) {
		refundable = flag;
		return this;
	}

	/**
	 * Records whether a refund took place; this flag and refundable, which only says a refund is
	 * allowed, are set independently.
	 */
	public ItemInfo setRefundedStatus( boolean flag ) {
		isRefunded = flag;
		return this;
	}

	/**
	 * no business logic check to set the itmes's expiration Date
	 */
	public ItemInfo setExpirationDate( Date date ) {
		expireDate = date;
		return this;
	}

	public ItemInfo setCreateTime( Date date ) {
		createTime = date;
		return this;
	}

	public ItemInfo setLastUpdateTime( Date date ) {
		lastUpdateTime = date;
		return this;
	}


  	public long getItemId() {
    	return itemId;
  	}

  	public String getItemCode() {
    	return itemCode;
  	}

	public String getItemName() {
    	return itemName;
  	}

	public String getItemDescription() {
    	return itemDescription;
  	}

	public int getItemType() {
    	return itemType;
  	}

	public double getPrice() {
    	return price;
  	}

	public int getQuantity() {
    	return quantity;
  	}

	/**
	 * Worked out on each call rather than stored, so it follows later setPrice or setQuantity
	 * calls; e.g. price 9.99 and quantity 3 give about 29.97 in double arithmetic, and quantity 0
	 * gives 0.0. The refund fee is not subtracted.
	 */
	public double getSubtotal() {
		return price * quantity;
  	}

	public int getPrePeriod() {
		return pre_period;
	}

	public int getPaidPeriod() {
		return paid_period;
	}

	public int getPostPeriod() {
		return post_period;
	}

	public int getPeriodTerm() {
		return period_term;
	}

	public boolean isRefundable() {
		return refundable;
	}

	public boolean isRefunded() {
		return isRefunded;
	}

	public Date getExpirationDate() {
		return expireDate;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	public String getProductDef() {
     return productDef;
    }
	
	public ItemInfo setProductDef(String productDef) {
     this.productDef = productDef;
	 return this;
    }

	public long getProductGroup() {
     return productGroup;
    }
	
	public ItemInfo setProductGroup(long productGroup) {
     this.productGroup = productGroup;
 	 return this;
    }
	
	public double getRefundFee() {
     return refundFee;
    }
	
	public ItemInfo setRefundFee(double refundFee) {
     this.refundFee = refundFee;
 	 return this;
    }

	/**
	 * Builds a multi-line block between ">>item info:" and "<<" through the getters, so a subclass
	 * overriding them changes the output; item id, periods, refund flags and dates are not
	 * printed.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
        String str = "";
        sb.append(">>item info: \n");
        str = "Item Code = " + getItemCode() + "\n";
        sb.append(str);

        str = "Item Name = " + getItemName() + "\n";
        sb.append(str);

        str = "Item Description = " + getItemDescription() + "\n";
        sb.append(str);

        str = "Item Type = " + getItemType() + "\n";
        sb.append(str);
                                      
        str = "Currency unit = " + getCurrencyUnit() + "\n";
        sb.append(str);
                                       
        str = "Price = " + getPrice() + "\n";
        sb.append(str);
                                       
        str = "Quantity = " + getQuantity() + "\n";
        sb.append(str);
                         
        str = "Refund Fee = " + getRefundFee() + "\n";
        sb.append(str);
                         
        str = "Product Def = " + getProductDef() + "\n";
        sb.append(str);

        str = "Product Group = " + getProductGroup() + "\n";
        sb.append(str);
                       
        str = "Product Type = " + getProductType() + "\n";
        sb.append(str);
                          
        str = "Product Category = " + getProductCategory() + "\n";
        sb.append(str);
                       
        str = "Product Family = " + getProductFamily() + "\n";
        sb.append(str);
                          
        str = "Billing Souce = " + getBillingSource() + "\n";
        sb.append(str);
                          
        str = "PPU Limit = " + getPPULimit() + "\n";
        sb.append(str);                 
                          
        sb.append("<<");

        return sb.toString();
	}

	/**
	 * Returns the display name of a TERM_* constant, or "N/A" for unknown values.
	 */
	public static String getPeriodTerm( int period ) {

        // Checked from hours down to years; e.g. 2 matches TERM_WEEKS and returns "Weeks". Being
        // static and taking an int, it overloads the instance getPeriodTerm() without clashing.
        if( TERM_HOURS == period )
            return "Hours";
        else if( TERM_DAYS == period ) 
			return "Days";
        else if( TERM_WEEKS == period )
			return "Weeks";
		else if( TERM_MONTHS == period )
			return "Months";
        else if( TERM_YEARS == period )
			return "Years";
		else
			return "N/A";
	}

public String getProductCategory() {
     return productCategory;
    }

public ItemInfo setProductCategory(String category) {
     this.productCategory = category;
 return this;
    }

public String getBillingSource() {
     return billingSource;
    }

public String getProductFamily() {
     return productFamily;
    }
public String getProductType() {
     return productType;
    }

public ItemInfo setBillingSource(String billingSource) {
     this.billingSource = billingSource;
 return this;
    }

public ItemInfo setProductFamily(String productFamily) {
     this.productFamily = productFamily;
 return this;
    }
public ItemInfo setProductType(String productType) {
     this.productType = productType;
 return this;
    }

    /**
     * Stays 0 unless set by the full constructor or this setter.
     */
    public int getPPULimit() {
     return ppuLimit;
    }

    public ItemInfo setPPULimit(int ppuLimit) {
     this.ppuLimit = ppuLimit;
 return this;
    }
    public String getCurrencyUnit() {
    	return currencyUnit;
    }
    /**
     * Returns void, unlike the other setters, so it has to be called as its own statement rather
     * than inside a chain.
     */
    public void setCurrencyUnit(String unit) {
    	currencyUnit = unit;
    }
}
