/*
 * Holds one cookie's name and value as a plain pair, with no checks on either.
 */
package com.callenia.flm.client.cookies;

/**
 * A cookie's name and value, as CookieManager wrote it.
 */
public class Cookie {
	String name;
	String value;

	public Cookie(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
