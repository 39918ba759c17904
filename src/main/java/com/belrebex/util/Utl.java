/*
 * Offers a string emptiness check that delegates to DbUtil.
 */
package com.belrebex.util;

import com.belrebex.db.DbUtil;

public class Utl {

	public static boolean isNullOrEmpty(String str) {
		return DbUtil.isNullOrEmpty(str);
	}
}
