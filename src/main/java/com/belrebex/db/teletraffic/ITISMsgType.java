/*
 * Holds three strings, a code, a message and a type, each starting as an empty string and changed
 * only by its own setter.
 */
package com.belrebex.db.teletraffic;

public class ITISMsgType
{
	private String ITIScode = "";
	private String ITISmsg = "";
	private String ITIStype = "";

	public ITISMsgType()
	{
	}

	public void setITISCode(String incode)
	{
		ITIScode = incode;
	}

	public void setITISmsg(String inmsg)
	{
		ITISmsg = inmsg;
	}

	public void setITIStype(String intype)
	{
		ITIStype = intype;
	}

	public String getITISCode()
	{
		return ITIScode;
	}

	public String getITISmsg()
	{
		return ITISmsg;
	}

	public String getITIStype()
	{
		return ITIStype;
	}
}
