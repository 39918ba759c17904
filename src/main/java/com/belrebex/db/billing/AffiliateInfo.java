/*
 * Carries an affiliate's identity, login, contact and address details in public fields that
 * callers set directly, with no accessors or checks.
 */
package com.belrebex.db.billing;

public class AffiliateInfo {
    public String id;
    public String name;
    public String pass ;

    public String retypePass;
    public String email;
    public String phone;
    public String taxid;
    public String street;
    public String city;
    public String state;
    public String zip;
    public int numReferences;

    /**
     * Prints one "name = value" line per field; retypePass is left out, numReferences appears
     * under the label "num", and unset strings print as "null".
     */
    public String toString() {
    	StringBuffer buf = new StringBuffer();
	buf.append("id = " + id+"\n");
	buf.append("name = " + name+"\n");
	buf.append("pass = " + pass+"\n");
	buf.append("email = " + email+"\n");
	buf.append("phone = " + phone+"\n");
	buf.append("taxid = " + taxid+"\n");
	buf.append("street = " + street+"\n");
	buf.append("city = " + city+"\n");
	buf.append("state = " + state+"\n");
	buf.append("zip = " + zip+"\n");
	buf.append("num = " + numReferences+"\n");
	return buf.toString();
    }

}
