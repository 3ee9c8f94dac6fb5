/*
 * Validates email addresses through StringUtils and checks mainland mobile numbers with a regular
 * expression.
 */
package com.bridalio.wkt.common;

import com.bridalio.wkt.util.StringUtils;

public class Utility {

	public static boolean isEmail(String email) {
		return StringUtils.isEmail(email);
	}

	/** Mainland mobile number: 11 digits starting with 1. */
	public static boolean checkPhone(String phone) {
		return phone != null && phone.matches("^1\\d{10}$");
	}
}
