package com.belrebex.util;

import org.apache.log4j.Logger;

/**
 * Leveled log lines: level 1 is an error, 2 information, 3 and above debug.
 */
public class Global {

	private static Logger log = Logger.getLogger("com.belrebex");

	public static void P(int level, String msg) {
		if (level <= 1) {
			log.error(msg);
		} else if (level == 2) {
			log.info(msg);
		} else {
			log.debug(msg);
		}
	}

	public static void P(String msg) {
		P(2, msg);
	}

	public static void P(Exception e) {
		log.error(e.toString(), e);
	}
}
