/*
 * Holds one promotion: its key, the product code it applies to, the start and end of its validity
 * window, a description, an id and a type from the TYPE_* constants. Promotions builds these from
 * database rows and checks the dates to decide validity.
 */
package com.belrebex.db.billing;

import java.util.Date;

public class PromoCode {

  public static final int TYPE_INVALID         = 0;
  public static final int TYPE_ENLENGTH        = 1;
  public static final int TYPE_PRICE_REDUCTION = 2;

  private int promoId;
  private String promoKey;
  private Date promoStart;
  private Date promoEnd;
  private String productCode;
  private String promoDesc;
  /**
   * Stays TYPE_INVALID until setPromoType is called; Promotions loads only rows whose type is
   * nonzero.
   */
  private int promoType = TYPE_INVALID;
  
  public PromoCode() {
  }
  
  /**
   * Id, description and type keep their defaults.
   */
  public PromoCode( String key, String prodCode, Date start, Date end ) {
    this.promoKey = key;
    this.productCode = prodCode;
    this.promoStart = start;
    this.promoEnd = end;
  }
  
  public Date getPromoEnd() {
    return promoEnd;
  }

  public int getPromoId() {
    return promoId;
  }

  public String getPromoKey() {
    return promoKey;
  }

  public Date getPromoStart() {
    return promoStart;
  }

  public int getPromoType() {
    return promoType;
  }

  public void setPromoEnd(Date promoEnd) {
    this.promoEnd = promoEnd;
  }

  public void setPromoId(int promoId) {
    this.promoId = promoId;
  }

  public void setPromoKey(String promoKey) {
    this.promoKey = promoKey;
  }

  public void setPromoStart(Date promoStart) {
    this.promoStart = promoStart;
  }

  public void setPromoType(int promoType) {
    this.promoType = promoType;
  }

  public String getProductCode() {
    return productCode;
  }

  public String getPromoDesc() {
    return promoDesc;
  }

  public void setProductCode(String productCode) {
    this.productCode = productCode;
  }

  public void setPromoDesc(String promoDesc) {
    this.promoDesc = promoDesc;
  }

}
