package com.belrebex.db.user;

import java.sql.SQLException;
import java.util.Vector;

/** <code>UserManager</code> provides basic CORE user management functionalities
 * including user access(login)methods, user maintenance and password change. 
 * 
 * @see User
 */

public interface UserManager
{

    // ----------------------------------------------------- Login methods ----
    /**
     * Touch a login, means use it.
     * 
     * @param lUserId
     *            The value of userId.
     * @exception SQLException
     *                DBMS error
     * @return boolean
     */
    public boolean touchHLogin(long lUserId) throws SQLException;

    /**
     * Validate login by subscriber no. and return the associated userId.
     * 
     * @param strSubscriberNo
     *            Mobile phone identifier.
     * @exception SQLException
     *                DBMS error
     * @return long User ID, 0 represents login fails.
     */
    public long isSubscriber(String strSubscriberNo) throws SQLException;

    /**
     * Validate phone and return the associated userId.
     * 
     * @param strPhone
     *            phone of user.
     * @exception SQLException
     *                DBMS error
     * @return long User ID, 0 represents login fails.
     */
    public long getUserIdByPhone(String strPhone) throws SQLException;

    /**
     * Validate email and return the associated userId.
     * 
     * @param strEmail
     *            email of user.
     * @exception SQLException
     *                DBMS error
     * @return long User ID, 0 represents login fails.
     */
    public long getUserIdByEmail(String strEmail) throws SQLException;

    /**
     * Validate email and return UserId.
     * 
     * @param strEmail
     *            email of user.
     * @exception SQLException
     *                DBMS error
     * @return [0] represents login fails.
     */
    public Vector getUserIdVectorByEmail(String strEmail) throws SQLException;

    /**
     * Retrieve the subscriber number and carrier
     * given the user login name.
     * 
     * @param loginName login name of user.
     * @exception SQLException DBMS error
     * @return subscriber number {carrier}.
     */
    public String getSubscriberNoMultiCarrier(String loginName)
            throws SQLException;

    /**
     * Looks up by login name; the long overload below looks up by user ID. This interface does not
     * say whether the result carries the carrier as getSubscriberNoMultiCarrier's does, so callers
     * should not assume it.
     */
    public String getSubscriberNo(String loginName) throws SQLException;
    
    
    /**
     * Retrieve the subscriber number 
     * given the user ID.
     * 
     * @param lUserId user Id
     * @exception SQLException DBMS error
     * @return subscriber number {carrier}.
     */
    public String getSubscriberNo(long lUserId) throws SQLException;
    
    
    /**
     * Validate login name and return whether it can be use. For performance
     * reason, it's better using this method rather than use fetchLogin() method
     * to identifier a loginName.
     * 
     * @param strLoginName
     *            The value of loginName.
     * @exception SQLException
     *                DBMS error
     * @return true if the login name can be used. */
    public boolean isLoginNameAvailable(String strLoginName)
            throws SQLException;

    /**
     * Validate login and password and return related userId. For performance
     * reason, it's better using this method rather than use User object to
     * validate a login.
     * 
     * @param strLoginName
     *            The value of loginName.
     * @param strPassword
     *            The value of password, can not be NULL.  
     * @exception SQLException DBMS error
     * @return long User ID, 0 represents login fails. */
    public long validate(String strLoginName, String strPassword)
            throws SQLException;

    /**
     * Validate login and password, if successful,
     * return User object associated with LoginName.
     * 
     * @param strLoginName
     *            The value of loginName.
     * @param strPassword
     *            The value of password, can not be NULL.
     * @exception SQLException DBMS error
     * @return null represents login fails. */
    public User validateFetchUser(String strLoginName, String strPassword)
            throws SQLException;

    /**
     * Validate userId and password and return result. For performance reason,
     * it's better using this method rather than use User object to validate a
     * password.
     * 
     * @param lId
     *            User ID.
     * @param strPassword
     *            The value of password, can not be NULL.
     * @exception SQLException DBMS error
     * @return boolean result
     */
    public boolean validate(long lId, String strPassword) throws SQLException;

    /**
     * Change password by user ID.
     * 
     * @param lUserId
     *            User ID.
     * @param strOldPassword
     *            Old password
     * @param strNewPassword
     *            New password, can not be null.
     * @exception SQLException DBMS error
     * @return boolean result
     */
    public boolean changePassword(long lUserId, String strOldPassword,
            String strNewPassword) throws SQLException;

    /**
     * Change password by user ID and password question and answer.
     * 
     * @param lUserId
     *            User ID.
     * @param strOldPassword
     *            Old password
     * @param strNewPassword
     *            New password, can not be null.
     * @param strQuestion
     *            Optional, if change question.
     * @param strAnswer
     *            Optional, if have question.
     * @exception SQLException DBMS error
     * @return boolean result
     */
    public boolean changePassword(long lUserId, String strOldPassword,
            String strNewPassword, String strQuestion, String strAnswer)
            throws SQLException;

    // ------------------------------------------------- user maintenance ----
    /** To add a new user.
     * @param login       the login, must not be null;
     * @param userName
     * @param password    the encrypted password.
     * @param email
     * @param roleId
     * @exception SQLException DBMS error
     * @return long new userId.
     */ 
    public long addUser(Login login, String userName, String password,
            String email, int roleId) throws SQLException;

    /** To add a new user including the carrier ID.
     * @param login       the login, must not be null;
     * @param userName    the descriptive user name.
     * @param password    the encrypted password.
     * @param email       the user's email. 
     * @param roleId      the user's role ID.
     * @param carrierId   the carrier identifier.
     * @exception SQLException DBMS error
     * @return long new userId.
     */
    public long addUser(Login login, String userName, String password,
            String email, int roleId, long carrierId) throws SQLException;    
    
    /** To add a new user including the carrier ID and the device ID.
     * 
     * @param login       the login, must not be null;
     * @param userName    the descriptive user name.
     * @param password    the encrypted password.
     * @param email       the user's email. 
     * @param roleId      the user's role ID.
     * @param carrierId   the carrier identifier.
     * @param deviceId    The device identifier.
     * @exception SQLException DBMS error
     * @return long new userId.
     */
    public long addUser(Login login, String userName, String password,
            String email, int roleId, long carrierId,long deviceId) throws SQLException;
    
    /**
     * To delete an user.
     * 
     * @param lId
     *            User ID
     * @exception SQLException
     *                DBMS error
     * @return boolean result
     */
    public boolean deleteUser(long lId) throws SQLException;

    /**
     * To update all none id field of user and related login.
     * 
     * @param user
     *            User to update.
     * @exception SQLException
     *                DBMS error
     * @return boolean result
     */
    public boolean updateUser(User user) throws SQLException;

    /**
     * To retrieve user information except for password.
     * 
     * @param lId
     *            User ID
     * @exception SQLException
     *                DBMS error
     * @return User
     */
    public User fetchUser(long lId) throws SQLException;

    /**
     * To retrieve all user information
     * 
     * @exception SQLException
     *                DBMS error
     * @return Vector object of User
     */
    public Vector fetchAllUsers() throws SQLException;

    /**
     * By user ID.
     * 
     * @param lId
     *            User ID
     * @exception SQLException
     *                DBMS error
     * @return Login
     */
    public Login fetchLogin(long lId) throws SQLException;

    /**
     * By login name.
     * 
     * @param strLoginName
     *            Login Name
     * @exception SQLException
     *                DBMS error
     * @return Vector of Login objects
     */
    public Vector fetchLogin(String strLoginName) throws SQLException;

    /**
     * Sets the WAP alert flag for a given user
     * 
     * @param lUserId
     * @param inFlag
     * @return boolean result
     * @throws SQLException
     */
    public boolean updateWapAlert(long lUserId, boolean inFlag)
            throws SQLException;

    /**
     * Gets the WAP alert flag for a given user
     * 
     * @param lUserId
     * @return the WAP alert flag
     * @throws SQLException
     */
    public boolean fetchUserWapAlert(long lUserId) throws SQLException;

    /**
     * Takes a login name, where fetchUserWapAlert takes a user ID. A SQLException signals a DBMS
     * error, as with the other methods here.
     */
    public boolean fetchUserWapAlertStatus(String loginName) throws SQLException;

    /**
     * Sets the values that User exposes as getTrafficState and getTrafficMarket for the given
     * user. Returns a boolean result and throws SQLException on DBMS error, like updateWapAlert.
     */
    public boolean updateTrafficMarketState(long userId, String state,
            String market) throws SQLException;

}
