// Stand-in for the map server's client: the result of a geocoding lookup. Written from its
// caller (DbGeocoder); the map server can't be had here.
package com.belrebex.mapproxy;

import com.belrebex.proxycommon.ProxyAddress;

/**
 * Status 0 means the address was found; getFirstAddress() is then the geocoded address.
 */
public class AddressStatus
{
	private final int status;
	private final String explanation;
	private final ProxyAddress firstAddress;

	public AddressStatus(int status, String explanation, ProxyAddress firstAddress)
	{
		this.status = status;
		this.explanation = explanation;
		this.firstAddress = firstAddress;
	}

	public int getStatus()
	{
		return status;
	}

	public String getExplanation()
	{
		return explanation;
	}

	public ProxyAddress getFirstAddress()
	{
		return firstAddress;
	}
}
