package com.belrebex.db.poi;

import com.belrebex.db.address.Address;
import com.belrebex.mapproxy.ProxySocketException;
import com.belrebex.mapproxy.TelelocatorProxy;
import com.belrebex.mapproxy.TlRoute;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.proxycommon.ShapePts;

import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Vector;

/** 
 * 
 * This class is a filter for POIs. It evaluates driving distances to filter the POIs 
 * 
 **/

public class DrivingDistanceFilter
{
    protected char m_lCounter = '\0';

    /**
     * Route error code meaning a route was found.
     */
    private static int FOUND= 0;

    /**  
     * Evaluates the driving distance from origin to destination.
     *  
     */ 
    public static double drivingDistance(LatLonPoint origin, LatLonPoint destination) throws ProxySocketException
    {
	// Only error code FOUND (0) yields a distance. Any other code throws, and callers that catch
	// this mark the POI as unreachable.
	TlRoute tlr= TelelocatorProxy.getRouteSummary(origin,destination,2);
	if (tlr.getErrorCode() == FOUND)
	    return tlr.getSummaryDistance();
	else
	    throw new ProxySocketException("Cannot compute distance");
    }

    /**  
     * Evaluates the driving distance from origin to destination.
     *  
     */ 
    public static double drivingDistance(ProxyAddress origin, ProxyAddress destination) throws ProxySocketException
    {
	TlRoute tlr= TelelocatorProxy.getRouteSummary(origin, destination, 2);
	if (tlr.getErrorCode()==FOUND)
	    return tlr.getSummaryDistance();
	else
	    throw new ProxySocketException("Cannot compute distance");
    }

    /**
     * Evaluates the driving distance between two points given as (lat, lon).
     */
    public static double drivingDistance (Point2D.Double origin, Point2D.Double destination) throws ProxySocketException
    {
	// The x coordinate is passed as latitude and y as longitude, so callers must store lat in x.
	return drivingDistance(new LatLonPoint(origin.getX(),origin.getY()),new LatLonPoint(destination.getX(),destination.getY()));
    }

    /**
     * Evaluates the driving distances from origin to each POI in @vPOI
     * and to destination. Additional driving distance from POI to destination
     * is stored in Vector in order corresponding to the order of POIs.
     * if one poi is not reachable, its distance becomes infinite (represented
     * by 10000 miles).
     */
    public static Vector drivingDistances(Address origin, Address destination, Vector vPoi) throws ProxySocketException
    { 
	return drivingDistances(proxyAddress(origin), proxyAddress(destination), vPoi);
    }

    /**
     * Evaluates the driving distances from origin to each POI in @vPOI
     * and to destination. Additional driving distance from POI to destination
     * is stored in Vector in order corresponding to the order of POIs.
     * if one poi is not reachable, its distance becomes infinite (represented
     * by 10000 miles).
     */
    public static Vector drivingDistances(ProxyAddress origin, ProxyAddress destination, Vector vPoi) throws ProxySocketException
    { 
	// Index 0 holds the origin-to-destination distance. Index i+1 holds the route through POI i,
	// for example 12.0 direct and 13.5 via the POI. A failure on the direct route is not caught
	// and aborts the whole call.
	Vector v = new Vector();
	// An unreachable POI gets 10000 (miles), so it fails any ordinary tolerance.
	Double infinity = new Double(10000);

	/* initial O->D distance */
	v.addElement(new Double(drivingDistance(origin,destination)));
	
	Enumeration e= vPoi.elements();
	while (e.hasMoreElements())
	    try { 
		// Every element must be a Poi. Only ProxySocketException is turned into the 10000 value;
		// any other exception propagates.
		Poi poi = (Poi) e.nextElement();
		ProxyAddress poiAddress = proxyAddress(poi.getAddress());
		v.addElement(new Double(drivingDistance(origin,poiAddress) +
					drivingDistance(poiAddress,destination)));
	    } catch (ProxySocketException ex) {
		v.addElement(infinity);
	    }
	
	return v;
    }


    /**
     * Evaluates the driving distances from Origin (OD's Origin) to each POI in @vPOI
     * and to destination (OD's destination). Additional driving distance from POI to Destination
     * is stored in Vector in order corresponding to the order of POIs.
     * if one poi is not reachable, its distance becomes infinite (represented
     * by 10000 miles).
     */
    public static Vector drivingDistances(ShapePts shapePts, Vector vPoi) throws ProxySocketException
    {
	Vector v = new Vector();
	Vector latLonPts = shapePts.getLatLonPts();

	Double infinity = new Double(10000);

	// With no shape points the result is empty and has no direct-distance entry at index 0.
	if (latLonPts.isEmpty())
	    return v;

	/* initial O->D distance */
	double od_distance = drivingDistance((Point2D.Double)latLonPts.firstElement(),
					     (Point2D.Double)latLonPts.lastElement());
     
	v.addElement(new Double(od_distance));
	
	Enumeration e= vPoi.elements();
	while (e.hasMoreElements())
	    try { 
		// Every element must be a ShapePointPoi. The detour is out and back from its shape point:
		// direct 20 plus 2 × 1.5 gives 23. A negative shape index is clamped to 0 and must stay
		// below the point count.
		ShapePointPoi poi = (ShapePointPoi) e.nextElement();
		// detour: from the nearest shape point to the POI and back
		v.addElement(new Double(od_distance + 2*
			      drivingDistance((Point2D.Double) latLonPts.elementAt(Math.max(poi.getShapePtIndex(),0)),
					      new Point2D.Double(poi.getLat(),poi.getLon()))));

	    } catch (ProxySocketException ex) {
		v.addElement(infinity);
	    }
	
	return v;
    } 

    /**
     * filters the POIs by returning as a vector any POI that has an increase of at most
     * toleranceDistance miles, from origin to destination.
     */
    public static Vector filter(Address origin, Address destination, Vector vPoi, double dToleranceMiles) throws ProxySocketException
    {
	return filter(proxyAddress(origin),proxyAddress(destination), vPoi, dToleranceMiles);
    }

    /**
     * filters the POIs by returning as a vector any POI that has an increase of at most
     * toleranceDistance miles, from origin to destination.
     */
    public static Vector filter(ProxyAddress origin, ProxyAddress destination, Vector vPoi, double dToleranceMiles) throws ProxySocketException
    {
	// The direct route is requested before the empty check, so with no POIs it can still throw.
	Vector vDistances = drivingDistances(origin,destination,vPoi);
	Vector vRet= new Vector();

	if (vPoi.size()==0)
	    return vRet;

	double od_distance = ((Double) vDistances.firstElement()).doubleValue();
	// Distance index i belongs to POI i-1. The tolerance is inclusive: 13.5 - 12.0 = 1.5 passes a
	// 1.5 limit. Unreachable POIs pass only if 10000 minus the direct distance is within
	// tolerance.
	for (int index=1;index<vDistances.size();index++) {
	    if (((Double) vDistances.elementAt(index)).doubleValue()-od_distance<=dToleranceMiles )
		vRet.add(vPoi.elementAt(index-1));
	}

	return vRet;
    }

    /**
     * filters the POIs by returning as a vector any POI that has an increase of at most
     * toleranceDistance miles, from origin of OD to destination of OD.
     */
    public static Vector filter(ShapePts shapePts, Vector vPoi, double dToleranceMiles) throws ProxySocketException
    {
	Vector vDistances = drivingDistances(shapePts,vPoi);
	Vector vRet= new Vector();
	
	Vector latLonPts = shapePts.getLatLonPts();

	// An empty shape list makes vDistances empty, and firstElement would then throw.
	if (vPoi.size()==0 || latLonPts.size()==0)
	    return vRet;

	double od_distance = ((Double) vDistances.firstElement()).doubleValue();
	for (int index=1;index<vDistances.size();index++) {
	    if (((Double) vDistances.elementAt(index)).doubleValue()-od_distance<=dToleranceMiles)
		vRet.add(vPoi.elementAt(index-1));
	}

	return vRet;
    }

    public static void main(String[] args) throws Exception
    {
    }

    /**
     * convert an Address object to it's corresponding ProxyAddress object.
     */
    public static ProxyAddress proxyAddress(Address addr) {
	// Only street, city, province, postal code and coordinates carry over to the ProxyAddress.
	ProxyAddress paddr = new ProxyAddress(addr.getStreet(),
					      addr.getCity(),
					      addr.getProvince(),
					      addr.getPostalCode(),
					      addr.getLat(),
					      addr.getLon());
	return paddr;
    }
    /**
     * filters the POIs by returning as a vector any POI that has an increase of at most
     * toleranceDistance miles, from Origin (of OD) to destination (of OD).
     * Shape points are tried first; if that yields no POI, filtering falls back
     * to origin and destination.
     */
    public static Vector filter(ShapePts shapePts, Address origin,Address destination, Vector vPoi, double dToleranceMiles) throws ProxySocketException
    {
	return filter(shapePts,proxyAddress(origin),proxyAddress(destination), vPoi, dToleranceMiles);
    }
    
    /**
     * filters the POIs by returning as a vector any POI that has an increase of at most
     * toleranceDistance miles, from Origin (of OD) to destination (of OD).
     * Shape points are tried first; if that yields no POI, filtering falls back
     * to origin and destination.
     */
    public static Vector filter(ShapePts shapePts, ProxyAddress origin,ProxyAddress destination, Vector vPoi, double dToleranceMiles) throws ProxySocketException
    {
	// Falls back only when the shape pass keeps nothing. The fallback then makes two route
	// requests per POI, so elements must suit both casts.
	Vector vRet= filter(shapePts,vPoi,dToleranceMiles);
	if ( !vRet.isEmpty())
	    return vRet;
	else
	    return filter(origin,destination,vPoi,dToleranceMiles);
    }
}
