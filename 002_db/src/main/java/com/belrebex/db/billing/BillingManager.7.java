package com.belrebex.db.billing;

import com.telenav.cli.client.CliTransaction;
import com.belrebex.db.DbUtil;
import com.belrebex.db.address.AbManager;
import com.belrebex.db.address.AbManagerImp;
import com.belrebex.db.address.Address;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Vector;

public class BillingManager {
        public long addRXMA(RXMAInfo info) {
            long rmaId = 0;
            Connection conn = null;
            String strSql = "";
            CliTransaction cli = new CliTransaction("SQL");
            cli.setFunctionName("addRXMA");

            try {
                conn = getConnection();
                rmaId = RAMAIdNextVal(conn);

                strSql = "insert into tn_rma ";
                strSql += "( rma_id, user_id, issued_time,";
                strSql += " product_id, quantity, product_code, issued_by, return_type, comments) ";
                strSql += "values ( ";
                strSql += rmaId + ", ";
                strSql += info.getUserId() + ", ";
                strSql += "sysdate, ";
                strSql += info.getProdId() + ", ";
                strSql += info.getQuantity() + ", ";
                strSql += DbUtil.toValue(info.getProdCode()) + ", ";
                strSql += info.getIssuedBy() + ", ";
                strSql += info.getReturnType() + ", ";
                strSql += DbUtil.toValue(info.getComments()) + " )";

                cli.addData("Query", strSql);
                if ((long) 1 == DbUtil.execSql(conn, strSql)) {
                    cli.setState("2"); // success
                    return rmaId;
                }
                else {
                    cli.addData("Result", "No row inserted");
                    cli.setState("1"); // failure
                    rmaId = 0;
                }
            }
            catch (SQLException e) {
                DbUtil.logError("BillingManager:addRXMAInfo, " + e);
                DbUtil.logError(strSql);
                cli.setStatus(e);
            }
            finally {
                DbUtil.cleanUp(conn);
                cli.complete();
            }

            return rmaId;
        }

        public Vector fetchRXMAInfos(long userId) {
            Vector rmas = new Vector();
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            String strSql = "";

            CliTransaction cli = new CliTransaction("SQL");
            cli.setFunctionName("fetchRXMAInfos");

            try {
                conn = getConnection();
                strSql = "select * from tn_rma where user_id=";
                strSql += userId;

                cli.addData("Query", strSql);
                stmt = conn.createStatement();
                rs = stmt.executeQuery(strSql);

                while (rs.next()) {
                    RXMAInfo info = new RXMAInfo();
                    info.setRXMAid(rs.getLong("rma_id"));
                    info.setUserId(rs.getLong("user_id"));
                    info.setProdId(rs.getLong("product_id"));
                    info.setQuantity(rs.getInt("quantity"));
                    info.setIssuedTime(rs.getDate("issued_time"));
                    info.setReceivedTime(rs.getDate("received_time"));
                    info.setRefundedTime(rs.getDate("refunded_time"));
                    info.setExchangedTime(rs.getDate("exchanged_time"));
                    info.setAmount(rs.getFloat("amount"));
                    info.setProdCode(rs.getString("product_code"));
                    info.setReturnCondition(rs.getString("return_condition"));
                    info.setBillingId(rs.getLong("shipping_id"));
                    info.setIssuedBy(rs.getLong("issued_by"));
                    info.setReturnType(rs.getInt("return_type"));
                    info.setComments(rs.getString("comments"));
                    if (info.getRXMAid() > 0) {
                        rmas.add(info);
                    }
                }
                cli.setState("2"); //success
            }
            catch (SQLException e) {
                DbUtil.logError("BillingManager:fetchRMAs, " + e);
                DbUtil.logError(strSql);
                cli.setStatus(e);
            }
            finally {
                DbUtil.cleanUp(conn, stmt, rs);
                cli.complete();
            }

            return rmas;
        }

        public CsrRepInfo fetchCSRRep(String loginName, String passwd) {
            CsrRepInfo info = new CsrRepInfo();
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            String strSql = "";
            // query text for logging, with the password masked
            String strLogSql = "";
            CliTransaction cli = new CliTransaction("SQL");
            cli.setFunctionName("fetchCSRRep");

            try {
                conn = getConnection();
                strSql = "select * from tn_csr_rep where if_deleted=0 and upper(login_name)=";
                strSql += DbUtil.toValue(loginName.toUpperCase()) + " and ";
                strSql += " password=";
                strLogSql = strSql + "'****'";
                strSql += DbUtil.toValue(passwd);

                cli.addData("Query", strLogSql);
                stmt = conn.createStatement();
                rs = stmt.executeQuery(strSql);

                while (rs.next()) {
                    info.setCsrId(rs.getLong("csr_rep_id"));
                    info.setLoginName(rs.getString("login_name"));
                    info.setPassword(rs.getString("password"));
                    info.setCsrType(rs.getInt("user_type"));
                    info.setEmail(rs.getString("email"));
                    info.setFirstName(rs.getString("first_name"));
                    info.setLastName(rs.getString("last_name"));
                }
                cli.setState("2"); //success
            }
            catch (SQLException e) {
                DbUtil.logError("BillingManager:fetchRMAs, " + e);
                DbUtil.logError(strLogSql);
                cli.setStatus(e);
            }
            finally {
                DbUtil.cleanUp(conn, stmt, rs);
                cli.complete();
            }

            return info;
        }

		public CsrRepInfo fetchCSRRep(long repId) {
			CsrRepInfo info = null;
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			String strSql = "";
			CliTransaction cli = new CliTransaction("SQL");
			cli.setFunctionName("fetchCSRRep");

			try {
			  conn = getConnection();
			  strSql = "select * from tn_csr_rep where if_deleted=0 and csr_rep_id=";
			  strSql += repId;

			  cli.addData("Query", strSql);
			  stmt = conn.createStatement();
			  rs = stmt.executeQuery(strSql);

					 if (rs.next()) {
							 info = new  CsrRepInfo();
							 info.setCsrId(rs.getLong("csr_rep_id"));
							 info.setLoginName(rs.getString("login_name"));
							 info.setPassword(rs.getString("password"));
							 info.setCsrType(rs.getInt("user_type"));
							 info.setEmail(rs.getString("email"));
							 info.setFirstName(rs.getString("first_name"));
							 info.setLastName(rs.getString("last_name"));
					 }
					 cli.setState("2"); //success
			}
			catch (SQLException e) {
				DbUtil.logError("BillingManager:fetchCSRRep, " + e);
				DbUtil.logError(strSql);
				cli.setStatus(e);
			}
			finally {
				DbUtil.cleanUp(conn, stmt, rs);
				cli.complete();
			}

			return info;
		}

        public Vector getGPSKitForRXMA(long userId) {
            Connection conn = null;
            Statement stmt = null;
            String strSql = "";
            ResultSet rs = null;
            Vector gpsKits = new Vector();

            CliTransaction cli = new CliTransaction("SQL");
            cli.setFunctionName("getGPSKitForRXMA");

            try {
                conn = getConnection();
                strSql = "select product_id, product_code, quantity,";
                strSql += " create_time from v_phone_model_summary ";
                strSql += "where is_refunded = 0 and product_code='tn0001' and user_id=" +
                          userId + " order by product_id";
                cli.addData("Query", strSql);
                stmt = conn.createStatement();
                rs = stmt.executeQuery(strSql);

                while (rs.next()) {
                    Product info = new Product();
                    info.setProductID(rs.getLong("product_id"));
                    info.setProductCode(rs.getString("product_code"));
                    info.setCreateTime(rs.getDate("create_time"));
                    info.setQuantity(rs.getInt("quantity"));

                    if (info.getProductID() > 0) {
                        gpsKits.addElement(info);
                    }
                }
                cli.setState("2"); //success
            }
            catch (SQLException e) {
                DbUtil.logError("NextelWebsiteManager:isAffiliateIdAvailable, " +
                                e);
                DbUtil.logError(strSql);
                cli.setStatus(e);
            }
            finally {
                DbUtil.cleanUp(conn, stmt, rs);
                cli.complete();
            }

            return gpsKits;

        }

        public boolean hasGPSKit(long userId) {
            Connection conn = null;
            Statement stmt = null;
            String strSql = "";
            boolean isAvailable = false;

            try {
                conn = getConnection();
                strSql = "select count(user_id) from v_phone_model_summary ";
                strSql +=
                        "where product_code='tn0001' and user_id=" +
                        userId;

                isAvailable = DbUtil.sqlCount(conn, strSql) > 0;
            }
            catch (SQLException e) {
                DbUtil.logError("NextelWebsiteManager:isAffiliateIdAvailable, " +
                                e);
                DbUtil.logError(strSql);
            }
            finally {
                DbUtil.cleanUp(conn);
            }

            return isAvailable;
        }

        public long RAMAIdNextVal(Connection conn) throws SQLException {
            if (conn == null) {
                throw new SQLException("Null connection in RXMAId.nextVal()");
            }
            try {
                return DbUtil.sqlLong(conn,
                                      "select RMA_ID_seq.NextVal from dual");
            }
            catch (SQLException e) {
                throw e;
            }
        }

        public boolean updateRXMAInfo(RXMAInfo info) {
            boolean updated = false;
            Connection conn = null;
            String strSql = "";
            CliTransaction cli = new CliTransaction("SQL");
            cli.setFunctionName("updateRXMAInfo");

            try {
                conn = getConnection();

                strSql = "update tn_rma set comments = ";
                strSql += DbUtil.toValue(info.getComments());

                if (info.getUpdateType() == 0) {
                    strSql += ",  received_time=sysdate, return_condition=";
                    strSql += DbUtil.toValue(info.getReturnCondition());
                } else if (info.getUpdateType() == 1) {
                    strSql += ",  refunded_time=sysdate, amount=";
                    strSql +=
                            info.getAmount() + ", shipping_id =" +
                            info.getBillingId();
                } else if (info.getUpdateType() == 2) {
                    // when type == 2 (exchange) set both refunded_time and exchanged_time
                    // to same value which is sysdate here
                    strSql +=
                            ",  refunded_time=sysdate, exchanged_time=sysdate, return_condition=";
                    strSql += DbUtil.toValue(info.getReturnCondition());
                    strSql += ", shipping_id=" + info.getBillingId();
                }
                strSql += " where rma_id=" + info.getRXMAid();

                cli.addData("Query", strSql);
                if ((long) 1 == DbUtil.execSql(conn, strSql)) {
                    cli.setState("2");
                    return true;
                }
                else {
                    cli.addData("Result", "No row updated");
                    cli.setStatus("1");
                    return false;
                }
            }
            catch (SQLException e) {
                DbUtil.logError("BillingManager::updateRXMAInfo, " + e);
                DbUtil.logError(strSql);
                cli.setStatus(e);
            }
            finally {
                DbUtil.cleanUp(conn);
                cli.complete();
            }

            return updated;

        }

        public long addAddress(Address addr) {
            long id = 0;
            Connection conn = null;
            try {
                conn = getConnection();
                AbManager mgr = new AbManagerImp();
                id = mgr.addAddress(conn, addr);
            }
            catch (SQLException e) {
                DbUtil.logError("Caught Exception " + e);
            }
            finally {
                DbUtil.cleanUp(conn);
            }
            return id;
        }

        public Vector fetchAllDealerInfo(String criteria) throws  SQLException {
            Vector dealers = new Vector();
            Connection conn = null;
            Statement stmt = null;
            ResultSet rs = null;
            String strSql = "";
            CliTransaction cli = new CliTransaction("SQL");
            cli.setFunctionName("fetchAllDealerInfo");
            try {
                conn = getConnection();
                strSql = "select aff.*, affstore.*";
				strSql += " from tn_affiliates aff, tn_affiliate_storeinfo affstore ";
				strSql += " where aff.affiliate_id = affstore.affiliate_id(+) ";
				strSql += " and aff.active_ind=1 ";
				strSql += criteria;
                cli.addData("Query", strSql);
                stmt = conn.createStatement();
                rs = stmt.executeQuery(strSql);
                while (rs.next()) {
                    Dealer dealer = getDealerInfo(rs);
                    if (dealer != null) {
                        dealers.addElement(dealer);
                    }
                }
                cli.setState("2"); //success
                return dealers;
            }
            catch (SQLException e) {
                DbUtil.logError("BillingManager::fetchAllDealerInfo, " + e);
                DbUtil.logError(strSql);
                cli.setStatus(e);
                throw e;
            }
            finally {
                DbUtil.cleanUp(conn, stmt, rs);
                cli.complete();
            }
        }

        public Dealer getDealerInfo(ResultSet rs) throws SQLException{
            if (rs == null) {
                DbUtil.logError("BillingManager::getProduct, null parameter");
                return null;
            }
            try {
              Dealer info = new Dealer();

              info.setName(rs.getString("AFFILIATE_NAME"));
              info.setPass(rs.getString("AFFILIATE_PASSWD"));
              info.setEmail(rs.getString("AFFILIATE_EMAIL"));
              info.setPhone(rs.getString("AFFILIATE_PHONE"));
              info.setTaxid(rs.getString("AFFILIATE_TAXID"));
              info.setStreet(rs.getString("STREET_ADDR"));
              info.setCity(rs.getString("CITY"));
              info.setState(rs.getString("PROVINCE"));
              info.setZip(rs.getString("ZIP"));
              info.setBankCity(rs.getString("BANK_CITY"));
              info.setBankContact(rs.getString("AFF_BANK_CONTACT"));
              info.setBankName(rs.getString("AFF_BANK_NAME"));
              info.setBankPhone(rs.getString("AFF_BANK_PHONE"));
              info.setBankState(rs.getString("BANK_PROVINCE"));
              info.setBankStreet(rs.getString("BANK_STREET_ADDR"));
              info.setBankZip(rs.getString("BANK_ZIP"));
              info.setContact(rs.getString("AFF_CONTACT"));
              info.setReferral(rs.getString("AFF_REF"));
              info.setTypeId(rs.getInt("affiliate_type_id"));
              info.setDealerId(rs.getString("affiliate_id"));
              info.setFreeset(rs.getInt("aff_free_set"));
              info.setManagerName(rs.getString("nextel_dealer_manager_name"));
              info.setManagerPhone(rs.getString("nextel_dealer_manager_phone"));
              info.setManagerFax(rs.getString("nextel_dealer_manager_fax"));
              info.setManagerEmail(rs.getString("nextel_dealer_manager_email"));
              info.setNextelPhoneSold(rs.getString("nextel_phone_sold"));
              info.setStoreNum(rs.getString("store_num"));
              info.setNonNextelPhoneSold(rs.getString("non_nextel_phone_sold"));
              info.setPromoChannel(rs.getString("promo_channel"));
              info.setClientIndustry(rs.getString("client_industry"));
              info.setCarriers(rs.getString("carriers"));
              info.setAuthorized(rs.getString("authorized_nextel_dealer"));

              return info;
            }
            catch (SQLException e) {
                DbUtil.logError("BillingManager::getDealerInfo, " + e);
                return null;
            }

        }
        
    	public long addTntCsrTicket(TntCsrTicket ticket, Connection pnaConn)
        throws SQLException {
			long ticketID = 0;
			Calendar Cal = Calendar.getInstance();
			java.sql.Date today = new java.sql.Date(Cal.getTime().getTime());
			int statusType = 1;
			Statement stmt = null;
			String strSql = "";
			Connection conn1 = null;
			if (ticket == null) {
			return ticketID;
			}
        	try {
        		if(pnaConn == null){
			  		conn1 = getConnection();
					conn1.setAutoCommit(false);
				}
				Connection conn = (pnaConn != null) ? pnaConn : conn1;
				
			  ticketID = nextVal(conn, "ticket_id_seq");
			  strSql = "insert into tnt_csr_tickets (ticket_id, user_id, company_id, create_time,";
			  strSql += "priority, action_type_id, status_type_id, requester, assigned_to, comments, reason) values (";
			  strSql += ticketID + ",";
			  strSql += ticket.getUserID() + ",";
			  strSql += ticket.getCompanyID() + ",sysdate,";
			  strSql += DbUtil.toValue(ticket.getPriority()) + ",";
			  strSql += ticket.getActionType() + ",";
			  strSql += ticket.getStatusTypeId() + ",";
			  strSql += DbUtil.toValue(ticket.getRequester()) + ",";
			  strSql += DbUtil.toValue(ticket.getAssignedTo()) + ",";
			  strSql += DbUtil.toValue(ticket.getComments()) + ",";
			  strSql += DbUtil.toValue(ticket.getCause());
			  strSql += ")";

			  stmt = conn.createStatement();
			  stmt.execute(strSql);
			  	if(conn1 != null){
					conn1.commit();
				}
          }
          catch (SQLException e) {
          	 if(conn1 != null){
			  	DbUtil.logError("BillManager rollback " + e);
				  conn1.rollback();
				}
            DbUtil.logError("BillManagerManager::insertTntCsrTicket, " + e);
            throw e;
          }
          finally {
            if(stmt != null){
			  	try{stmt.close();}catch(Exception e){}
			  }
			  if(conn1 != null){
			  	DbUtil.cleanUp(conn1);
			  }
          }
                  return ticketID;
              }
        
        protected static long nextVal(Connection conn,
            String strDbSequenceName) throws SQLException {
        if (conn == null) {
            throw new SQLException("Null connection in " + strDbSequenceName +
                                   ".nextVal()");
        }
        return DbUtil.sqlLong(conn,
                              "select " + strDbSequenceName +
                              ".NextVal from dual");
    }
    public boolean insertTntCsrPhoneAddDetails(TntPhoneTicketDetails addPhone, Connection pnaConn)
        throws SQLException {
			Statement stmt = null;
			String strSql = "";
			boolean ifInserted = false;
			Connection conn1 = null;
			if (addPhone == null) {
			return false;
			}
        	try {
        		if(pnaConn == null){
			  		conn1 = getConnection();
					conn1.setAutoCommit(false);
				}
				Connection conn = (pnaConn != null) ? pnaConn : conn1;
			  strSql = "insert into TNT_CSR_PHONE_ADD_DEL (ticket_id, PHONE_NUMBER, PAYMENT_TYPE_ID, CHANGE_TIME, PLAN)";
			  strSql += "values (";
			  strSql += addPhone.getTicketID() + ",";
			  strSql += DbUtil.toValue(addPhone.getPhoneNumber()) + ",";
			  strSql += DbUtil.toValue(addPhone.getPaymentType()) + ",";	  
			  strSql += formatDate(addPhone.getChangeTime()) + ",";			  
			  strSql += DbUtil.toValue(addPhone.getPlan());
			  strSql += ")";

			  System.out.println("insertTntCsrPhoneAddDetails: " + strSql);
			  stmt = conn.createStatement();
			  ifInserted = stmt.executeUpdate(strSql) > 0;
			  stmt.close();
			  	if(conn1 != null){
					conn1.commit();
				}
          }
          catch (SQLException e) {
          	 if(conn1 != null){
			  	DbUtil.logError("BillManager rollback " + e);
				  conn1.rollback();
				}
            DbUtil.logError("BillManagerManager::insertTntCsrTicketDetail-add/delete, " + e);
            throw e;
          }
          finally {
			  if(conn1 != null){
			  	DbUtil.cleanUp(conn1);
			  }
          }
                  return ifInserted;
        }
        
}
