/*
 * Mutable holder that LGLProxy fills from TN_MIN_LG and TN_LGTYPE rows. Which fields are set
 * depends on the query: getPhoneID fills only the phone and LG_ID, while getPhoneInfo fills both
 * the phone mapping and the gateway fields.
 */
package com.belrebex.db.rts;

public class LocGwyData{
  private String phoneNo;
  private String minNo;
  private String rtnsIP;
  private String lgIP;
  private String userID;
  private String passwd;
  private String lgName;
  /**
   * The type is kept twice: as this string and as the int lgType below. The setters are
   * independent, and LGLProxy sets only the string form.
   */
  private String strLgtype;
  private int lgType;
  private int lgPort;
  /**
   * Neither rtnsIP nor lgState is set by LGLProxy, so after its lookups they keep their defaults
   * of null and 0.
   */
  private int lgState;
  private int lgID;
  public void setPhoneNo(String strInput){
	  phoneNo = strInput;
  }
  public void setMINNo(String strInput){
	  minNo = strInput;
  }
  public void setRtnsIP(String strInput){
	  rtnsIP = strInput;
  }
  public void setLGIP(String strInput){
	  lgIP = strInput;
  }
  public void setuserID(String strInput){
	  userID = strInput;
  }
  public void setpasswd(String strInput){
	  passwd = strInput;
  }
  public void setLGName(String strInput){
  	  lgName = strInput;
  }
  public void setLGTYPE(int iInput){
	  lgType = iInput;
  }
  public void setLGPort(int iInput){
	  lgPort = iInput;
  }
  public void setLGState(int iInput){
	  lgState = iInput;
  }
  public void setStrLGTYPE(String Lgtype) {
	  strLgtype = Lgtype;
  }
  public void setLGID(int id) {
	  lgID = id;
  }

  public String getPhoneNo(){
	  return phoneNo;
  }
  public String getMINNo(){
	  return minNo;
  }
  public String getRtnsIP(){
	  return rtnsIP;
  }
  public String getLGIP(){
	  return lgIP;
  }
  public String getuserID(){
	  return userID;
  }
  public String getpasswd(){
	  return passwd;
  }
  public String getLGName(){
	  return lgName;
  }
  public int getLGTYPE(){
	  return lgType;
  }
  public int getLGPort(){
	  return lgPort;
  }
  public int getLGState(){
	  return lgState;
  }

  public String getStrLGTYPE() {
	  return strLgtype;
  }
  public int getLGID() {
	  return lgID;
  }
}
