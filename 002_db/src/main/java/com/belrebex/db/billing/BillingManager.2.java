package com.belrebex.db.billing;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;
import com.belrebex.db.telenav.msg.MessageConsumer;
import com.belrebex.db.telenav.msg.TeleNavMessage;
import com.belrebex.db.telenav.preferences.TeleNavPreferences;
import com.belrebex.db.user.Login;
import com.belrebex.db.user.UserManagerImp;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Vector;

/**
 * <b>Billing Manager.</b>
 * <p>This class provides functionality for fetching user Info, create Transactions, etc.
 */
public class BillingManager
{
  static private int loginUserCurCount = 0;
  static private long loginUserTotalCount = 1;

  // source of the digits for newly generated pins
  static private final SecureRandom PIN_RANDOM = new SecureRandom();

  public ServiceUser loginUserForTNServer (String strMin, String strPin, Vector serviceCodes, long family,boolean resetEQPin, int ppuSoftLimit)
          throws SQLException
  {
    String sAction = "BillingManager.loginUserForTNServer";
    String exDetails = "";
    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("loginUserForTNServer");
    long startTime = System.currentTimeMillis();
    ++loginUserCurCount;
    ++loginUserTotalCount;


    ServiceUser user = null;
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";
    try
    {
      conn = getConnection();
      strSql = "select l.login_name login_name, l.user_id user_id, l.password password, l.eq_password eq_password, ";
      strSql += "decode (l.tln_status, null, -1, l.tln_status) tln_status, l.LAST_LOGIN_TIME, ";
      strSql += "l.tln_start_date tln_start_date, l.tln_expiration_date tln_expiration_date, ";
      strSql += "l.tln_curr_expiration_date tln_curr_expiration_date, ";
      strSql += "l.tln_msg_read tln_msg_read, ";
      strSql += "l.tln_user_family tln_user_family, ";
      strSql += "decode (p.prompt_level, null, -1, p.prompt_level) prompt_level, ";
      strSql += "decode(p.language, null, -1, p.language) language, ";
      strSql += "decode(p.disp_continue, null, -1, p.disp_continue) disp_continue, ";
      strSql += "decode(p.units, null, -1, p.units) units ";
      strSql += "from tn_login l, tn_telenav_user_preferences p ";
      // The (+) outer join keeps logins that have no preferences row. Their preference columns
      // then come back as -1 through decode, which is why each is tested against -1 below.
      strSql += "where l.user_id=p.user_id(+) and l.login_name = "+DbUtil.toValue(strMin);

      cli.addData("Query", strSql);

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("BillingManager::loginUserForTNServer query: " + strSql);

      // Only the first matching row is used. With no row, user stays null and is returned as such.
      if (rs.next())
      {
        Login login = new Login();
        login.setLoginName(rs.getString("login_name")).setUserId(rs.getLong("user_id"))
             .setPassword(rs.getString("password")).setEQPassword(rs.getString("eq_password"));
        user = new ServiceUser();
        user.setLogin(login);
        user.setUserId(login.getUserId());

        boolean isFallBack = false;

        // The query turns a null tln_status into -1 so it is not confused with a real bitmap of 0.
        // On -1 the status is rebuilt by checkUser and, when it maps to a nonzero bitmap and both
        // dates are known, written back through updateTLNCache.
        int statusBitmap = rs.getInt("tln_status");
        if(statusBitmap != -1)
        {
            user.setAccountStatus(this.mapAccountStatus(statusBitmap));
            user.setExpirationDate(rs.getDate("tln_curr_expiration_date"));
            user.setStartDate(rs.getDate("tln_start_date"));
            user.setHasUnreadMessages(rs.getBoolean("tln_msg_read"));
            user.setUserFamily(rs.getString("tln_user_family"));
            user.setLastAccessTime(rs.getDate("LAST_LOGIN_TIME"));
        }
        else
        {
          //fall back to the old method
            isFallBack = true;
            System.err.println("falling back to the old method for min = " + strMin);
            user = this.checkUser(strMin, strPin, serviceCodes);
            int accountStatus = this.mapAccountStatusToBitMap(user.getAccountStatus());
            if(accountStatus > 0 && user.getStartDate() != null && user.getExpirationDate() != null)
              updateTLNCache (conn, accountStatus, user.getStartDate(),  user.getExpirationDate(), user.getUserId());
        }
        boolean pinMatchesEQPin = false;
        boolean pinMatchesUserPin = false;
        if (user.getAccountStatus() == 0 ||
            user.getAccountStatus() == 11 ||
            user.getAccountStatus() == 5)
        {
          // cpt account could have 1. never been activated, 2. trial expired, 3. trial not expired
          Date now = new Date();
          // For these three statuses the dates decide the result. A start in the future gives 4, a
          // past expiration gives 1, 7, 9, 12 or 14, and only a running trial goes on to the pin
          // check.
          if (user.getStartDate().after(now))
            //trial account has not activated

            user.setAccountStatus(4);
          else if (user.getExpirationDate().before(now))
          {

              if(isAccountRetireable(user))
              {
                if(ifTNTActive(user.getUserId(), null))
                    user.setAccountStatus(12);
                else if(ifFamilyFinderActive(user.getUserId(), null))
                    user.setAccountStatus(14);
                else
                    user.setAccountStatus(9);
              }
              else if (user.getAccountStatus() == 5)
                user.setAccountStatus(7);
              else
                user.setAccountStatus(1);
          }
          else
          {
            //trial account has already activated and is still valid
            boolean updateEQPin = false;
            boolean loginSuccessful = true;

            // The EQ pin is tried before the user pin, both ignoring case. A null or unmatched pin
            // sets status 8 and skips the product, preference and login-time steps.
            if (strPin != null && strPin.equalsIgnoreCase(login.getEQPassword()))
              pinMatchesEQPin = true;
            else if (strPin != null && strPin.equalsIgnoreCase(login.getPassword()))
              pinMatchesUserPin = true;
            else
            {
              user.setAccountStatus(8);
              loginSuccessful = false;
            }
            String currFamily = null;
            if(user.getUserFamily() != null)
            {
              currFamily = (String) TeleNavMessage.nameToIdMapping.get(user.getUserFamily());
            }
            boolean updateFamily = false;
            // A family of -1 means none was given. The current family is compared as its mapped id
            // string, so 7 matches a mapping value of "7".
            if(family != -1 && (currFamily == null  || !currFamily.equalsIgnoreCase(family+"")))
                updateFamily = true;
            // A new EQ pin is issued only when the user pin matched and not on the fallback path.
            // There checkUser has already rotated and stored the EQ pin.
            if (!isFallBack && !pinMatchesEQPin && pinMatchesUserPin && resetEQPin)
            {
              String newEQPin = createNewEQPin();
              user.getLogin().setEQPassword(newEQPin);
              updateEQPin = true;
            }
            if (loginSuccessful)
            {
              // A failure here is logged and kept in exDetails but does not fail the login. A
              // missing product record also leaves the status unchanged.
              try
              {
                user.setUserProducts(fetchUserProduct(user.getUserId(), null));
                UserProduct userProd = user.getCurrUserProduct();
                if (userProd == null)
                {
                  DbUtil.logError("missing user product record for user id " + user.getUserId());
                  cli.addData("result", "Missing user product");
                }
                else if (userProd.isDepleted(ppuSoftLimit))
                  user.setAccountStatus(10);
              }
              catch (Exception ex)
              {
                exDetails = ex.toString();
                DbUtil.logError("BillingManager::loginUserForTNServer::failed to fetch user product, " + ex);
                cli.setStatus(ex);
              }
            }
            if(loginSuccessful)
            {
              //fetch preferences
              TeleNavPreferences prefs = new TeleNavPreferences();
              prefs.setUserId(user.getUserId());
              int audio_level = rs.getInt("PROMPT_LEVEL");
              if(audio_level != -1) prefs.setAudioLevel(audio_level);
              int language = rs.getInt("LANGUAGE");
              if(language != -1) prefs.setLanguage(language);
              int disp_continue = rs.getInt("DISP_CONTINUE");
              if(disp_continue != -1) prefs.setDisplayContinue(disp_continue);
              int units = rs.getInt("UNITS");
              if(units != -1) prefs.setUnitsSystem(units);

              user.setPreferences(prefs);
              // The fallback path skips this update because checkUser already recorded the login
              // time.
              if(!isFallBack)
              {
                strSql = "update tn_login set ";
                strSql += "last_login_time = sysdate ";
                if (updateEQPin)
                  strSql += ", eq_password = " + DbUtil.toValue(user.getLogin().getEQPassword()) + " ";
                if(updateFamily)
                {
                    strSql += ", tln_user_family = " + DbUtil.toValue((String)(TeleNavMessage.idToNameMapping.get("" + family))) + " ";
                    // tln_msg_read is set to 1 only when the family changes, the user had no
                    // unread flag, and the new family has at least one message.
                    if(user.getHasUnreadMessages() == false)
                    {
                        MessageConsumer consumer = new MessageConsumer();
                        Vector messages = consumer.getMessages("" + user.getLogin().getUserId(), family);
                        if(messages != null && messages.size() > 0)
                        {
                            for(int i=0; i<messages.size(); i++)
                            {
                                TeleNavMessage msg = (TeleNavMessage) messages.elementAt(i);
                            }
                            strSql +=  ", tln_msg_read = 1 ";
                        }
                    }
                }
                strSql += "where user_id = " + login.getUserId();
                cli.addData("Query", strSql);
                DbUtil.execSql(conn, strSql);
              }
            }
          }
        }
        else if(user.getAccountStatus() == 2)
        {
            if(ifTNTActive(user.getUserId(), null))
              user.setAccountStatus(12);
            else if(ifFamilyFinderActive(user.getUserId(), null))
              user.setAccountStatus(14);
            else if(user.getExpirationDate() != null && isAccountRetireable(user))
              user.setAccountStatus(9);
        }
        else if(user.getAccountStatus() == 3)
        {
            if(ifTNTActive(user.getUserId(), null))
              user.setAccountStatus(12);
            else if(ifFamilyFinderActive(user.getUserId(), null))
              user.setAccountStatus(14);
        }
      }
    }
    catch (SQLException e)
    {
        DbUtil.logError("UserManagerImp::loginUserForTNServer, " + e);
        DbUtil.logError(strSql);

        exDetails +=  "  " + e.toString();
        cli.setStatus(exDetails);

        throw e;
    }
    finally
    {
      // This runs on every exit, including the rethrow, so the connection is released and the CLI
      // transaction completed.
      DbUtil.cleanUp (conn, stmt, rs);

      cli.complete();
    }
    // The trace line is written only on a normal return.
    long endTime = System.currentTimeMillis();
    DbUtil.traceLog(loginUserTotalCount, loginUserCurCount, startTime,
                    sAction, strSql, endTime-startTime, exDetails);
    --loginUserCurCount;
    return user;
  }

  public ServiceUser loginUserForWebsite (String strMin, String strPin, Vector serviceCodes)
          throws SQLException
  {
    ServiceUser user = loginUserForTNServer (strMin, strPin, serviceCodes, -1, false);
    // The extra tn_user lookup is skipped for statuses 3, 8 and 4.
    if (user != null && user.getAccountStatus() != 3
        && user.getAccountStatus() != 8
        && user.getAccountStatus() != 4)
    {
      user = fetchUserMainInfo(user);
    }
    return user;
  }
  public ServiceUser fetchUserMainInfo (ServiceUser user)
  throws SQLException
  {
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String strSql = "";

    CliTransaction cli = new CliTransaction("SQL");
    cli.setFunctionName("fetchUserMainInfo");

    try
    {
      conn = getConnection();
      // A null user is returned at once. The connection opened above is still released by the
      // finally block.
      if (user == null)
        return user;

      strSql = "select initcap(first_name) first_name, initcap(last_name) last_name, email, carrier_id from tn_user where ";
      strSql += " user_id=" + user.getUserId();

      stmt = conn.createStatement();
      rs = stmt.executeQuery(strSql);
      DbUtil.logSelect("BillingManager::loginUserForTNServer query: " + strSql);
      cli.addData("Query", strSql);
      if (rs.next())
      {
        user.setEmail(rs.getString("email"));
        user.setFirstName(rs.getString("first_name"));
        user.setLastName(rs.getString("last_name"));
        user.setCarrierId(rs.getLong("carrier_id"));
      }

      // The state is set only after the select succeeds.
      cli.setState("2");
    }
    catch (SQLException e)
    {
      DbUtil.logError("UserManagerImp::loginUserForTNServer, " + e);
      DbUtil.logError(strSql);

      cli.setStatus(e);

      throw e;
    }
    finally
    {
      DbUtil.cleanUp(conn, stmt, rs);
      cli.complete();
    }
    return user;
  }

  /**
   * Bits are tested in a fixed order, so the lowest set bit wins. For example, 6 (bits 2 and 4)
   * gives 5, and 0 gives 3.
   */
  private int mapAccountStatus(int bitmap)
  {
    int status = 3;
    if((bitmap & 1) > 0)
        status = 0;
    else if((bitmap & 2) > 0)
        status = 5;
    else if((bitmap & 4) > 0)
        status = 11;
    else if((bitmap & 0x8000000) > 0)
        status = 2;
    return status;
  }

  /**
   * This maps only partway back. Statuses 0 and 1 both give 1, and 5 and 7 both give 2, while any
   * other status gives 0, which line 99 treats as nothing to cache.
   */
  public int mapAccountStatusToBitMap(int status)
  {
    int accountStatus = 0;
    if (status == 0 || status == 1)
      accountStatus = 1;
    else if (status == 5)
      accountStatus = 2;
    else if(status == 7)
      accountStatus = 2;
    else if (status == 11)
      accountStatus = 4;
    else if(status == 2)
        accountStatus = 0x8000000;

    return accountStatus;
  }

  public ServiceUser checkUser (String strMin, String strPin, Vector serviceCodes)
          throws SQLException
  {
    ServiceUser user = null;
    UserManagerImp userMgr = new UserManagerImp();

    Login login = userMgr.fetchLoginByName(strMin);
    // An unknown login gets a new trial account only with a free pin. Otherwise null is returned.
    if (login == null)
    {
      //check if it's a free pin
      if (isFreePin(strPin))
      {
        //create new account
        user = createNewTeleNavTrialAccount(strMin);
      }
    }
    else
    { //account exists
      user = fetchUser(login.getUserId(), serviceCodes);
      if (user != null)
        user.setLogin (login);
      if (user != null && (user.getAccountStatus() == 0
          || user.getAccountStatus() == 11
          || user.getAccountStatus() == 5))
      {
        // A matching EQ pin leaves the status unchanged. A matching user pin rotates the EQ pin
        // and stores it, a free pin gives 7, and anything else gives 8.
        if (!strPin.equalsIgnoreCase(login.getEQPassword()))
        {
          if (strPin.equalsIgnoreCase(user.getLogin().getPassword()))
          {
            String newEQPin = createNewEQPin();
            user.getLogin().setEQPassword(newEQPin);
            updateEQPin(strMin, newEQPin);
          }
          else if (isFreePin(strPin))
          {
            user.setAccountStatus(7);
          }
          else
            user.setAccountStatus(8);
        }
        // The login time is updated for these statuses whatever the pin result.
        userMgr.updateLastLoginTime(user.getUserId());
      }
    }
    return user;

  }
  /**
   * This method is used for TN22
   *
   * @param serviceCodes Vector
   * @param strMin String
   * @param strPin String
   * @throws SQLException
   * @return ServiceUser
   */
  public ServiceUser checkTn22User (String strMin, String strPin, Vector serviceCodes)
      throws SQLException
  {
    ServiceUser user = null;
    UserManagerImp userMgr = new UserManagerImp();

    Login login = userMgr.fetchLoginByName(strMin);
    if (login == null)
    {
      //check if it's a free pin
      if (isFreePin(strPin))
      {
        //create new account
        user = createNewTeleNavTrialAccount(strMin);
      }
    }
    else
    { //account exists
      user = fetchTn22User(login.getUserId(), serviceCodes);

      if (isFreePin(strPin) && (user.getAccountStatus() == 1
          || user.getAccountStatus() == 7))
      {
        //trial expired. should transfer the account and give a new account
        long recycleOffset = -1627869184L;

        // The stored expiration is moved by recycleOffset before the comparison. Only when the
        // result is already past is the number freed and given a new trial; otherwise the status
        // is 6.
        Date expiration = new Date(user.getExpirationDate().getTime() + recycleOffset);
        Date today = new Date(); //get current date.
        if (expiration.before(today))
        {
          // recycle the account and give it a new trial
          makeAccountAvailable(strMin, login.getUserId());
          user = createNewTeleNavTrialAccount(strMin);
        }
        else
        {
          user.setAccountStatus(6);
        }
      }
      else if (isFreePin(strPin) && user.getAccountStatus() == 2)
      {
          // recycle the account and give it a new trial
          makeAccountAvailable(strMin, login.getUserId());
          user = createNewTeleNavTrialAccount(strMin);
      }
      else if (user.getAccountStatus() == 0
          || user.getAccountStatus() == 5)
      {

        // Status 5 is folded into 0 before the pin check, so a correct pin always ends as 0.
        user.setAccountStatus(0);

        if (!strPin.equalsIgnoreCase(login.getEQPassword()))
        {
          if (strPin.equalsIgnoreCase(user.getLogin().getPassword()))
          {
            String newEQPin = createNewEQPin();
            user.getLogin().setEQPassword(newEQPin);
            updateEQPin(strMin, newEQPin);
          }
          else if (isFreePin(strPin))
          {
            user.setAccountStatus(7);
          }
          else
            user.setAccountStatus(8);
        }
      }
      // The login time is recorded only for a final status of 0.
      if (user.getAccountStatus() == 0)
        userMgr.updateLastLoginTime(user.getLogin().getUserId());
    }
    return user;

  }


  public String createNewEQPin()
  {
    StringBuffer newPin = new StringBuffer();
    // nextInt(10000) gives 0 to 9999. Shorter values are zero-padded, so 7 becomes "0007".
    newPin.append(PIN_RANDOM.nextInt(10000));

    while (newPin.length() > 4)
      newPin.deleteCharAt(0);
    while (newPin.length() < 4)
      newPin.insert(0, '0');

    return newPin.toString();
  }


  public String createNewUserPin(String strMin)
  {
    // strMin needs at least 10 characters, with digits at positions 0-3 and 6-9, or parsing
    // throws. For "4155551234" the sum is 4155 + 1234 = 5389.
    int first4 = Integer.parseInt(strMin.substring(0,4));
    int last4 = Integer.parseInt(strMin.substring(6,10));
    int sum = first4 + last4;
    sum += PIN_RANDOM.nextInt(10000);
    StringBuffer newPin = new StringBuffer();
    newPin.append(sum);

    // The sum can reach 29997, so only the last four digits are kept. For example, 5389 + 8000 =
    // 13389 gives "3389".
    while (newPin.length() > 4)
      newPin.deleteCharAt(0);
    while (newPin.length() < 4)
      newPin.insert(0, '0');

    return newPin.toString();
  }



  private ServiceUser createNewTeleNavTrialAccount(String strMin)
          throws SQLException
  {
    ServiceUser user = null;
    user = new ServiceUser();
    Login login = new Login();
    login.setLoginName(strMin);
    login.setPassword(createNewUserPin(strMin));
    user.setLogin (login);
    user.setActiveInd ("0");

    // The transaction is built from user.getUserId(), so addUser comes first.
    addUser(user);
    // The trial is 14 days long.
    createFreeTrialTransaction (user,14);

	  updateEQPin (strMin, "");
    // A new account is always returned as status 5.
    user.setAccountStatus(5);
    return user;
  }

  public boolean createFreeTrialTransaction(ServiceUser user, int nDays)
          throws SQLException
  {
    return this.createFreeTrialTransaction(user, nDays, "101");
  }

  public boolean createFreeTrialTransaction(ServiceUser user, int nDays ,String paymentGateway)
          throws SQLException
  {
    return this.createFreeTrialTransaction(user, nDays, paymentGateway, this.getOrderNumber(1), "USD");
  }

  public boolean createFreeTrialTransaction(ServiceUser user, int nDays, String paymentGateway, String orderNumber, String currencyUnit)
          throws SQLException
  {
    Service service = new Service(0);
    String strCode = service.getProductCode(21);
    Date expDate = new Date();
    Transaction t = new Transaction();
    t.setUserID(user.getUserId());
    t.setCodeDesc(",,,,," + 0. + "," + getOrderNumber(1)+",,");
    t.setPaymentGateway("101");
    t.setCurrencyUnit("USD");
    t.setOrderNumber(getOrderNumber(1));

    // The defaults set above hold whenever an argument is null or blank.
    if (paymentGateway != null && paymentGateway.trim().length() > 0)
    {
      t.setPaymentGateway(paymentGateway);
    }

    if (currencyUnit != null && currencyUnit.trim().length() > 0)
    {
      t.setCurrencyUnit(currencyUnit);
    }

    if (orderNumber != null && orderNumber.trim().length() > 0)
    {
      t.setCodeDesc(",,,,," + 0. + "," + orderNumber + ",,");
      t.setOrderNumber(orderNumber);
    }

    Product prod = new Product();
    prod.setIsRefundable(true);
    prod.setIsRefunded(false);
    prod.setProductCode(strCode);
    prod.setProductGroup(1);
    // 0x5265c00 ms is 86,400,000, one day. For example, 14 days is 1,209,600,000 ms from now.
    prod.setExpirationDate(new Date(expDate.getTime() + nDays*0x5265c00));
    prod.setPostPeriod(nDays);
    prod.setPeriodUnits(3);
    t.getProducts().addElement(prod);

    long transID = addBillingTransaction(t);
    // Success means addBillingTransaction returned a nonzero id.
    return transID != 0;
  }

  public ServiceUser fetchUserOld (long lUserId, Vector serviceCodes)
          throws SQLException
  {
   UserManagerImp mgr = new UserManagerImp();
   ServiceUser user = ServiceUser.createUser (mgr.fetchUser(lUserId));
   if (user == null)
     return user;
   user.setServiceCodes (serviceCodes);
   user.setTransactions(fetchTransaction(user.getUserId()+""));

   Vector transactions = user.getTransactions();
   if (transactions == null || transactions.size() == 0)
   {
     user.setAccountStatus(3);
   }
   else
   {
     Date earliest=null, latest=null;
     Date today = new Date();
     double totalAmount = 0;
     boolean isAllRefunded = true;
     int refundableCount = 0;
     int nonRefundableCount = 0;
     for (int i=0; i<transactions.size(); i++)
     {
       Transaction t = (Transaction) transactions.elementAt(i);
       Vector products = t.getProducts();
       for (int j=0; j<products.size(); j++)
       {
         Product p = (Product) products.elementAt(j);
         // Only group-1 products whose code is in serviceCodes count. Refunded ones are tallied as
         // refundable or not but add nothing to the total or the date range.
         if (p.getProductGroup() == 1 &&
                 serviceCodes.contains(p.getProductCode()))
         {
           if (p.getIsRefundable())
             refundableCount++;
           else
             nonRefundableCount++;
           if (!p.getIsRefunded())
           {
             totalAmount += p.getPrice() * p.getQuantity();
             if (p.getIsRefundable())
               isAllRefunded = false;
             Date start = p.getStartDate();
             Date end = p.getExpirationDate();
             if (earliest == null || start.before(earliest))
               earliest = start;
             if (latest == null || end.after(latest))
               latest = end;
           }
         }
       }
     }
     user.setTotalAmount(totalAmount);
     // Status 2 means either every refundable product was refunded or no unrefunded product was
     // counted. Otherwise the status comes from the widest span: 1 after it, 4 before it, 0 inside
     // it.
     if (isAllRefunded && refundableCount > 0)
       user.setAccountStatus(2);
     else if (earliest == null || latest == null)
       user.setAccountStatus(2);
     else
     {
       user.setStartDate(earliest);
       user.setExpirationDate(latest);
       if (today.after(latest))
         user.setAccountStatus(1);
       else if (today.before(earliest))
         user.setAccountStatus(4);
       else
         user.setAccountStatus(0);
     }
   }

   // The login is attached only when tn_user has a user for the id.
   Login login = mgr.fetchLogin (lUserId);
   user.setLogin (login);

   return user;
  }
}
