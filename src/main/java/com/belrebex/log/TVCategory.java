/*
 * Hands out log4j loggers built by a private factory, so callers get TVCategory instances.
 */
package com.belrebex.log;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * A log4j Logger whose factory methods hand out TVCategory instances.
 */
public class TVCategory extends Logger {

	private static final LoggerFactory FACTORY = new LoggerFactory() {
		public Logger makeNewLoggerInstance(String name) {
			return new TVCategory(name);
		}
	};

	protected TVCategory(String name) {
		super(name);
	}

	public static TVCategory getInstance(String name) {
		// log4j reuses a logger already made under this name, so this cast fails if plain
		// Logger.getLogger created it first.
		return (TVCategory) Logger.getLogger(name, FACTORY);
	}

	public static TVCategory getTVInstance(String name) {
		return getInstance(name);
	}
}
