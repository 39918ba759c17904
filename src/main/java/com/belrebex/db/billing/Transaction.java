/*
 * Holds one billing transaction as a serializable record: payment amount, card details, address
 * IDs, a billing type taken from the TYPE_ constants, and a Vector of Product lines. Addresses are
 * loaded lazily through BillShipAddrManager the first time they are asked for and are then kept on
 * the object. createRefundTransaction scans the lines of one product group and builds a new
 * transaction of refund lines, copying the order identifiers so the refund can be matched to this
 * charge. getTransID, getProductById and getTaxCharge read back parts of the stored data, and
 * toString renders all of it, including the lazily loaded addresses.
 */
package com.belrebex.db.billing;

import com.belrebex.db.address.Address;
import com.belrebex.db.address.BillShipAddrManager;

import java.io.Serializable;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class Transaction implements Serializable {
  static final long serialVersionUID = 124046882096614L;

  public static final int TYPE_HW_REFUND = 0;         // hardware refund
  public static final int TYPE_ADD_SUBSCRIPTION = 1;  // buy new subscription
  public static final int TYPE_SERVICE_RENEWAL = 2;   // renewal account subscription
  public static final int TYPE_SERVICE_CANCEL = 3;    // refund subscription
  public static final int TYPE_NEW_SUB_WITH_HW = 4;   // purchase subscription with hardware
  public static final int TYPE_NEW_HW_ONLY = 5;       // buy just hardware
  public static final int TYPE_DEMO_SERVICE = 6;      // demo or trial service subscription

  public static final int  TYPE_CREDIT_BACK = 6;

  /**
   * Indexed directly by billing type ID, so entry i must describe the TYPE_ constant whose value
   * is i; getBillingTypeIDString depends on this order.
   */
  private static final String [] TYPE_STRINGS = {"Hardware refund",
                                                 "Buy new subscription",
                                                 "Renewal account subscription",
                                                 "Cancellation of service",
                                                 "Purchase subscription with hardware",
                                                 "Buy just hardware",
                                                 "Demo or trial service subscription"};


  // credit card payment tax code
  public static final String TAX_CODE = "tn0021";

  // Payment status
  public static final int TYPE_PO_STATUS_OPEN = 1; // Initiated
  public static final int TYPE_PO_STATUS_CLOSE = 2; // Funds transferred successfully

  // instance variables
  private long billingID = 0;
  private double amount = 0.0;
  private long userID = 0;
  private long bAddressID = 0;
  private long sAddressID = 0;
  private String ccCardHolderName = null;
  private String ccExpiration = null;
  private String ccLastFour = null;
  private Date createTime = null;
  private Date updateTime = null;
  private String codeDesc = null;
  private long chargeTypeID = 0;
  /**
   * New transactions default to a subscription purchase; createRefundTransaction sets a refund
   * type on the transaction it builds.
   */
  private long billingTypeID = TYPE_ADD_SUBSCRIPTION;
  /**
   * Holds Product objects only; every reader casts elements to Product, so an element of any other
   * type fails with ClassCastException on the next scan.
   */
  private Vector products = new Vector();
  /**
   * Cached addresses filled on the first call to the matching getter; null means either not loaded
   * yet or the last fetch failed.
   */
  private Address bAddr = null;
  private Address sAddr = null;
  private int paymentStatus = TYPE_PO_STATUS_OPEN;

  /**
   * These defaults are copied onto refunds by createRefundTransaction, so a refund uses the same
   * gateway and currency as the charge it reverses.
   */
  private String paymentGateway = "001";
  private String orderNumber = null;
  private String currencyUnit = "USD";

  public double getAmount() {
    return amount;
  }

  public void setAmount(double amount) {
    this.amount = amount;
  }

  public long getBAddressID() {
    return bAddressID;
  }

  public void setBAddressID(long bAddressID) {
    this.bAddressID = bAddressID;
  }

  public long getBillingID() {
    return billingID;
  }

  public void setBillingID(long billingID) {
    this.billingID = billingID;
  }

  public long getBillingTypeID() {
    return billingTypeID;
  }

  public void setBillingTypeID(long billingTypeID) {
    this.billingTypeID = billingTypeID;
  }

  public String getBillingTypeIDString() {
    // The billing type is used as an array index, so any type outside 0 to 6 throws
    // ArrayIndexOutOfBoundsException instead of returning a fallback text.
    return TYPE_STRINGS[(int)getBillingTypeID()];
  }
  public String getCcCardHolderName() {
    return ccCardHolderName;
  }

  public void setCcCardHolderName(String ccCardHolderName) {
    this.ccCardHolderName = ccCardHolderName;
  }

  public String getCcExpiration() {
    return ccExpiration;
  }

  public void setCcExpiration(String ccExpiration) {
    this.ccExpiration = ccExpiration;
  }

  public String getCcLastFour() {
    return ccLastFour;
  }

  public void setCcLastFour(String ccLastFour) {
    this.ccLastFour = ccLastFour;
  }

  public long getChargeTypeID() {
    return chargeTypeID;
  }

  public void setChargeTypeID(long chargeTypeID) {
    this.chargeTypeID = chargeTypeID;
  }

  public String getCodeDesc() {
    return codeDesc;
  }

  public void setCodeDesc(String codeDesc) {
    this.codeDesc = codeDesc;
  }

  public Date getCreateTime() {
    return createTime;
  }

  public void setCreateTime(Date createTime) {
    this.createTime = createTime;
  }

  public long getSAddressID() {
    return sAddressID;
  }

  public void setSAddressID(long sAddressID) {
    this.sAddressID = sAddressID;
  }

  public Date getUpdateTime() {
    return updateTime;
  }

  public void setUpdateTime(Date updateTime) {
    this.updateTime = updateTime;
  }

  public long getUserID() {
    return userID;
  }

  public void setUserID(long userID) {
    this.userID = userID;
  }

  /**
   * Returns the live Vector, not a copy; createRefundTransaction adds refund lines to the new
   * transaction through this getter.
   */
  public Vector getProducts() {
    return products;
  }

  public String getTransID() {
     // the transaction id is the seventh comma-separated field of the code description
     StringTokenizer st = new StringTokenizer(getCodeDesc(),",",true);
     int index = 0;
     while(st.hasMoreTokens()) {
        String str = st.nextToken();
        if(str.equals(",")) {
          index++;
          continue;
        } else if(index == 6) {
          return str;
        }
     }
     return "";
  }

  /**
   * Builds a refund for the refundable, not yet refunded lines of the given product group, or
   * returns null. Group 1 yields a service cancellation and any other group a hardware refund. The
   * refund keeps the user, code description, gateway, currency and order number but not the
   * address IDs, and its amount is the signed sum of its lines.
   */
  public Transaction createRefundTransaction(long productGroup) {

        // A transaction that is itself a cancellation or hardware refund produces no further
        // refund.
        if(getBillingTypeID() == Transaction.TYPE_SERVICE_CANCEL ||
            getBillingTypeID() == Transaction.TYPE_HW_REFUND)
          return null;

        Transaction refundTransaction = new Transaction();
        refundTransaction.setUserID(getUserID());
        refundTransaction.setCodeDesc(getCodeDesc());
        refundTransaction.setPaymentGateway(getPaymentGateway());
        refundTransaction.setCurrencyUnit(getCurrencyUnit());
        refundTransaction.setOrderNumber(getOrderNumber());

        if(productGroup == 1L) {
           refundTransaction.setBillingTypeID(Transaction.TYPE_SERVICE_CANCEL);
        } else {
           refundTransaction.setBillingTypeID(Transaction.TYPE_HW_REFUND);
        }

        Vector products = getProducts();

        Date today = new Date();

        double transactionAmount = 0.0;
        for(int i=0; i<products.size(); i++) {
          Product prod = (Product)products.elementAt(i);
          // The source lines are not marked refunded here, so calling this again on unchanged data
          // builds the same refund again; the caller has to update those flags.
          if(prod.getProductGroup() == productGroup && prod.getIsRefundable() && !prod.getIsRefunded()) {

              boolean isNegativePrice = false;
              // A negative price is made positive here and turned back in the branch below, so the
              // source line's price is unchanged when the method returns; the sign only decides
              // whether the refund line adds to or subtracts from the total.
              if(prod.getPrice() < 0) {
                isNegativePrice = true;
                prod.setPrice(-prod.getPrice());
              }

              // refund amount
              double refundAmount = prod.getAmountLeft() - prod.getRefundFee();
              // The refund is what remains on the line minus its fee, floored at zero: 30.0 left
              // with a 5.0 fee gives 25.0, while 3.0 left with a 5.0 fee gives 0.0, which still
              // creates a zero-priced refund line.
              if(refundAmount < 0)
                        refundAmount = 0;

              // get product code
              String strCode = null;
              // The refund line's code comes from Service(1): index 0 for group 1 and index 1 for
              // every other group, matching the billing type chosen above.
              Service service = new Service(1);

              if(productGroup == 1L) {
                 strCode = service.getProductCode(0);
              } else {
                 strCode = service.getProductCode(1);
              }

              // create new refund product
              Product refundProduct = new Product();
              refundProduct.setProductID(prod.getProductID());
              refundProduct.setProductCode(strCode);

              // For a negative-priced source line, a refund of 25.0 becomes a line priced -25.0
              // and lowers the transaction total by 25.0; otherwise both are positive.
              if(isNegativePrice) {
                prod.setPrice(-prod.getPrice());
                refundProduct.setPrice(-refundAmount);
                transactionAmount -= refundAmount;
              } else {
                refundProduct.setPrice(refundAmount);
                transactionAmount += refundAmount;
              }

              refundProduct.setRefundFee(prod.getRefundFee());
              refundProduct.setQuantity(1L);
              // Refund lines are placed in group 2, marked non-refundable and given today as their
              // expiry, so they never qualify as refundable lines themselves.
              refundProduct.setProductGroup(2L);
              refundProduct.setIsRefundable(false);
              refundProduct.setExpirationDate(today);

              refundTransaction.getProducts().addElement(refundProduct);
          }
        }

        refundTransaction.setAmount(transactionAmount);
        // An empty refund is reported as null rather than as a zero-amount transaction, so callers
        // must check for null.
        if(refundTransaction.getProducts().size() > 0)
          return refundTransaction;
        else
          return null;
  }

  /**
   * Fetches the billing address once and keeps it; if the fetch throws, the stack trace is
   * printed, null is returned, and the next call tries again because the field is still null.
   */
  public Address getBillingAddress() {
    // initialize the class attribute bAddr if not yet
    if(bAddr==null) {
      BillShipAddrManager manager = new BillShipAddrManager();
      try {
        bAddr = manager.fetchAddress(bAddressID);
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
    return bAddr;
  }

  /**
   * Same lazy load as getBillingAddress, keyed by the shipping address ID.
   */
  public Address getShippingAddress() {
    // initialize the class attribute sAddr if not yet
    if(sAddr==null) {
      BillShipAddrManager manager = new BillShipAddrManager();
      try {
        sAddr = manager.fetchAddress(sAddressID);
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
    return sAddr;
  }

  /**
   * This methods get the corresponding product bases on the input id
   * @param prodId
   * @return Product
   */
  public Product getProductById(long prodId) {
      Product prod = null;
      Vector prods = getProducts();
          if(!prods.isEmpty()) {
              for(int i=0; i<prods.size(); i++) {
                  Product prodt = (Product)prods.elementAt(i);
                  if(prodt!=null) {
                      if(prodt.getProductID()==prodId) {
                        // Refunded lines are skipped, so when several lines share an ID the first
                        // one not yet refunded is returned; null entries are passed over and null
                        // is returned when nothing matches.
                        if(!prodt.getIsRefunded()) {
                          prod = prodt;
                          break;
                        }
                      }
                  }
              }
          }
      return prod;
  }

  /**
   * Returns the first line whose product code equals TAX_CODE, or null when the transaction has no
   * such line.
   */
  public Product getTaxCharge() {
      Product prod = null;
      Vector prods = getProducts();
          if(!prods.isEmpty()) {
              for(int i=0; i<prods.size(); i++) {
                  Product prodt = (Product)prods.elementAt(i);
                  if(prodt!=null) {
                      if(prodt.getProductCode().equals(TAX_CODE)) {
                          prod = prodt;
                          break;
                      }
                  }
              }
          }
      return prod;
  }

// print out transaction details
  public String toString() {
    // Building this text calls both address getters, so printing a transaction can fetch addresses
    // from the store and fill the cached address fields.
    StringBuffer buf = new StringBuffer();
    Product p;

    buf.append("\n\n-------- transaction ------------\n\n");
    buf.append("billing id = " + getBillingID() + "\n");
    buf.append("amount = " + getAmount() + "\n");
    buf.append("user id = " + getUserID() + "\n");
    buf.append("b addr id = " + getBAddressID() + "\n");
    buf.append("s addr id = " + getSAddressID() + "\n");
    buf.append("card holders name = " + getCcCardHolderName() + "\n");
    buf.append("card expiration = " + getCcExpiration() + "\n");
    buf.append("card last 4 = " + getCcLastFour() + "\n");
    buf.append("create time = " + getCreateTime() + "\n");
    buf.append("update time = " + getUpdateTime() + "\n");
    buf.append("code description = " + getCodeDesc() + "\n");
    buf.append("charge type id = " + getChargeTypeID() + "\n");
    buf.append("billing type id = " + getBillingTypeID() + "\n");
    buf.append("payment gateway = " + getPaymentGateway() + "\n");
    buf.append("order number = " + getOrderNumber() + "\n");
    buf.append("currency unit = " + getCurrencyUnit() + "\n");

//--- billing address
    buf.append("billing address = " + getBillingAddress() + "\n");

//--- shipping address
    buf.append("shipping address = " + getShippingAddress() + "\n");

//--- products
    Vector products = getProducts();
    if(products!=null) {
      buf.append("-------- products : ---------\n");

      for(int i=0; i<products.size(); i++) {
        p = (Product) products.elementAt(i);
        buf.append(p.toString());
      }

      buf.append("-----------------------------\n");
    }

    return buf.toString();
  }

  public int getPaymentStatus() {
    return paymentStatus;
  }

  /**
   * Meant to hold TYPE_PO_STATUS_OPEN or TYPE_PO_STATUS_CLOSE; no check is made, so any int is
   * stored as given.
   */
  public void setPaymentStatus(int paymentStatus) {
    this.paymentStatus = paymentStatus;
  }

  public String getCurrencyUnit() {
    return currencyUnit;
  }

  public void setCurrencyUnit(String currencyUnit) {
    this.currencyUnit = currencyUnit;
  }

  public String getOrderNumber() {
    return orderNumber;
  }

  public void setOrderNumber(String orderNumber) {
    this.orderNumber = orderNumber;
  }

  public String getPaymentGateway() {
    return paymentGateway;
  }

  public void setPaymentGateway(String paymentGateway) {
    this.paymentGateway = paymentGateway;
  }
}
