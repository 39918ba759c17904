/*
 * Plain mutable record for one error-size definition: an int id, a name and a value kept as a
 * String. toString renders them as {ErrorSize id =3, ErrorSizeName =..., ErrorValue =...}.
 */
package com.belrebex.db.rts;

public class PDEErrorSizeDef {

	String strErrorSizeName = null;
	String strErrorValue    = null;
	int    nErrorSizeId     = 0;

	public void setErrorSizeName    (String sErrorSizeName){   strErrorSizeName = sErrorSizeName ;	}
	public void setErrorValue       (String sErrorValue){ strErrorValue = sErrorValue  ; 	}
	/**
	 * The this. prefix is needed because the parameter shadows the field of the same name.
	 */
	public void setErrorSizeId      (int nErrorSizeId) {  this.nErrorSizeId = nErrorSizeId; }

	public String getErrorSizeName  (){ return strErrorSizeName;}
	public String getErrorValue     (){ return strErrorValue ;}
	public int    getErrorSizeId    (){ return nErrorSizeId;}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
	    sb.append("{ErrorSize id ="); sb.append(nErrorSizeId);
		sb.append(", ErrorSizeName ="); sb.append(strErrorSizeName);
		sb.append(", ErrorValue =");sb.append(strErrorValue);
		sb.append("}");
		return sb.toString();
	}
}
