// Stand-in for the map server's client: the geocoding version check. Written from its caller
// (DbGeocoder); the map server can't be had here.
package com.belrebex.mapproxy;

import java.io.InputStream;
import java.util.Properties;

/**
 * The current geocoding source is the setting geocoding_source in the classpath resource
 * pool.properties (GEO_2 when the setting or the file is missing). It is read once.
 */
public class MapProxy
{
	public static final String KEY = "geocoding_source";
	public static final String DEFAULT_SOURCE = "GEO_2";

	private static String currentSource = null;

	/**
	 * @return true when source is the current geocoding source.
	 */
	public static boolean isGeocodingVersionMatched(String source)
	{
		return getGeocodingSource().equals(source);
	}

	public static synchronized String getGeocodingSource()
	{
		if (currentSource == null) {
			Properties props = new Properties();
			try (InputStream in = MapProxy.class.getResourceAsStream("/pool.properties")) {
				if (in != null)
					props.load(in);
			} catch (Exception e) {
				// keep the default
			}
			currentSource = props.getProperty(KEY, DEFAULT_SOURCE).trim();
		}
		return currentSource;
	}
}
