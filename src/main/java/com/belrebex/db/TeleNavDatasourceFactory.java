package com.belrebex.db;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Builds a TeleNavDataSource from the keys that commons-dbcp's BasicDataSourceFactory reads
 * (driverClassName, url, username, password, maxActive, maxIdle, maxWait, ...): each key sets the
 * bean property of that name; keys without one (jndiname) are left out.
 */
public class TeleNavDatasourceFactory {

	public static TeleNavDataSource createDataSource(Properties props) throws Exception {
		TeleNavDataSource ds = new TeleNavDataSource();
		Method[] methods = TeleNavDataSource.class.getMethods();
		Enumeration keys = props.propertyNames();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
			for (int i = 0; i < methods.length; i++) {
				Class[] types = methods[i].getParameterTypes();
				if (methods[i].getName().equals(setter) && types.length == 1) {
					String value = props.getProperty(key).trim();
					Object arg = value;
					if (types[0] == int.class) {
						arg = Integer.valueOf(value);
					} else if (types[0] == long.class) {
						arg = Long.valueOf(value);
					} else if (types[0] == boolean.class) {
						arg = Boolean.valueOf(value);
					} else if (types[0] != String.class) {
						continue;
					}
					methods[i].invoke(ds, new Object[] { arg });
					break;
				}
			}
		}
		return ds;
	}
}
