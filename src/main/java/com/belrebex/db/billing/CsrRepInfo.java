/*
 * Holds one CSR representative's identity, login details and contact fields as a plain bean; each
 * field is read and written only through its paired getter and setter, with no validation.
 */
package com.belrebex.db.billing;

/**
 * A CSR representative (tn_csr_rep).
 */
public class CsrRepInfo {

	/**
	 * Primitive, so an id that was never set reads as 0, not null.
	 */
	private long csrId;
	private int csrType;
	private String loginName;
	/**
	 * Kept as the exact string passed to the setter.
	 */
	private String password;
	private String firstName;
	private String lastName;
	private String email;

	public long getCsrId() { return csrId; }
	public void setCsrId(long csrId) { this.csrId = csrId; }
	public int getCsrType() { return csrType; }
	public void setCsrType(int csrType) { this.csrType = csrType; }
	public String getLoginName() { return loginName; }
	public void setLoginName(String loginName) { this.loginName = loginName; }
	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }
	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
}
