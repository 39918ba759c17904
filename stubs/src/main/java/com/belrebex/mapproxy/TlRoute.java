// Stand-in for the map server's client: a route summary. Written from its caller
// (DrivingDistanceFilter); the map server can't be had here.
package com.belrebex.mapproxy;

/**
 * Error code 0 means a route was found; the summary distance is in miles.
 */
public class TlRoute
{
	private final int errorCode;
	private final double summaryDistance;

	public TlRoute(int errorCode, double summaryDistance)
	{
		this.errorCode = errorCode;
		this.summaryDistance = summaryDistance;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public double getSummaryDistance()
	{
		return summaryDistance;
	}
}
