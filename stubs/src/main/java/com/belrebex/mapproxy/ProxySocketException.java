// Stand-in for the map server's client: its transport failure. Written from its caller
// (DrivingDistanceFilter, which declares and catches it); the map server can't be had here.
package com.belrebex.mapproxy;

public class ProxySocketException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ProxySocketException(String message)
	{
		super(message);
	}
}
