/*
 * Writes one-day browser cookies and reads them back by name through GWT's Cookies.
 */
package com.callenia.flm.client.cookies;

import com.google.gwt.user.client.Cookies;

import java.util.Date;

/**
 * This class create and hold cookie data
 *
 */
public class CookieManager {
	public static Cookie writeDataToCookie(String name, String value) {

		Date expires = new Date();
		// Date rolls day 32 into the next month's first day.
		expires.setDate(expires.getDate() + 1);
		Cookies.setCookie(name, value, expires);
		return new Cookie(name, value);
	}

	public static String getValue(String name) {
		return Cookies.getCookie(name);
	}

}
