package com.belrebex.db.poi;

import java.io.Serializable;
import java.util.Date;

/**
 * A price for one gas type with its update time. Setters return this so calls can be chained.
 */
public class GasPriceInfo implements Serializable
{

    private static final long serialVersionUID = 2730036807781346645L;
    
    /** The gas type. */
    private int gasType = 0;
    
    /** The gas price. */
    private double gasPrice = 0;
    
    /** The last updated date. */
    private Date lastUpdateTime = null;
    
    /**
     *  Constructor.
     */
    public GasPriceInfo() {}
    
    /**
     * Constructor.
     *
     * @param type the gas type
     * @param price the gas price
     * @param updateTime the last update date
     */
    public GasPriceInfo(int type, double price, Date updateTime)
    {
        // The Date is stored as given, so later changes to the caller's Date show up here.
        this.gasType = type;
        this.gasPrice = price;
        this.lastUpdateTime = updateTime;
    }
    
    /**
     * Sets the gas type
     *
     * @param type the gas type
     *
     * @return the gas price info
     *
     */
    public GasPriceInfo setGasType(int type)
    {
        this.gasType = type;
        return this;
    }

    /**
     * Sets the gas price.
     *
     * @param price the price
     *
     */
    public GasPriceInfo setGasPrice(double price)
    {
        this.gasPrice = price;
        return this;
    }

    /**
     * Sets the date when gas price was last updated.
     *
     * @param date the date
     *
     */
    public GasPriceInfo setLastUpdateTime(Date date)
    {
        this.lastUpdateTime = date;
        return this;
    }

    
    /**
     * Gets the gas type.
     *
     * @return the gas type
     */
    public int getGasType()
    {
        return gasType;
    }
    /**
     * Gets the gas price.
     *
     * @return the gas price
     */
    public double getGasPrice()
    {
        return gasPrice;
    }
    /**
     * Gets the last update date.
     *
     * @return the last updated date
     */
    public Date getLastUpdateTime()
    {
        return lastUpdateTime;
    }
    
    /**
     * Returns the string representation of this object
     *
     * @return the string
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        // Prints the description from GasPriceTypeDef, not the raw type number.
        sb.append("type="+GasPriceTypeDef.getPriceTypeDescription(gasType) +", ");
        sb.append("price="+gasPrice);
                
        if(getLastUpdateTime()!=null) 
        {
            // Both branches end with a newline, so Poi.toString can append entries back to back.
            // toLocaleString uses the default locale and time zone.
            sb.append(", last update at="+getLastUpdateTime().toLocaleString()+"\n");
        }
        else 
        {
            sb.append("\n");
        }
        
        return sb.toString();
    }

}
