package com.belrebex.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Settings read from a properties file, which is looked up by its bare name on the classpath
 * (then as a file). A subclass adds defaults through getDefaultProperties.
 */
public class Configurable {

	private Properties properties;

	private String configFile;

	public Configurable() {
	}

	/**
	 * A file that cannot be read leaves only the defaults; the error is logged, not thrown.
	 */
	public Configurable(String configFile) {
		this.configFile = configFile;
	}

	/**
	 * The file's entries over getDefaultProperties(); read once, on first use.
	 */
	public synchronized Properties getProperties() {
		if (properties == null) {
			properties = new Properties(getDefaultProperties());
			if (configFile != null) {
				try {
					load(properties, configFile);
				} catch (IOException e) {
					Global.P(1, "Configurable: cannot read " + configFile + ", " + e);
				}
			}
		}
		return properties;
	}

	public Properties getDefaultProperties() {
		return new Properties();
	}

	public String getProperty(String key) {
		return getProperties().getProperty(key);
	}

	public String getProperty(String key, String def) {
		return getProperties().getProperty(key, def);
	}

	public boolean getProperty(String key, boolean def) {
		String value = getProperty(key);
		return value == null ? def : Boolean.valueOf(value.trim()).booleanValue();
	}

	/**
	 * Splits the text at sep; each token is split at its first '=' and tokens without one are
	 * dropped.
	 */
	public Properties getPropertiesFromString(String str, char sep) {
		Properties p = new Properties();
		if (str == null) {
			return p;
		}
		StringTokenizer st = new StringTokenizer(str, String.valueOf(sep));
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			int index = token.indexOf('=');
			if (index != -1) {
				p.setProperty(token.substring(0, index).trim(), token.substring(index + 1).trim());
			}
		}
		return p;
	}

	/**
	 * Copies every entry of from into to, replacing entries of the same key.
	 */
	public void appendProperties(Properties to, Properties from) {
		Enumeration e = from.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			to.put(key, from.get(key));
		}
	}

	private static void load(Properties p, String name) throws IOException {
		InputStream in = Configurable.class.getClassLoader().getResourceAsStream(name);
		if (in == null) {
			in = new java.io.FileInputStream(name);
		}
		try {
			p.load(in);
		} finally {
			in.close();
		}
	}
}
