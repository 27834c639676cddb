/*
 * Encodes the filter XML for the cookie and decodes it back; both directions must use the same
 * key, and the decoded string only covers complete four-digit groups.
 */
package com.callenia.flm.client.cookies;

/**
 * The cookie format that this code and the host page share for filter XML: each character is
 * XOR-ed with the key's character at the same position (the key repeats), and written as four
 * hex digits, so the value is safe in a cookie. Decryption with the same key gives the XML back.
 */
public class XmlEncrypt {
	private String key = "flm";

	public XmlEncrypt() {
	}

	public XmlEncrypt(String key) {
		this.key = key;
	}

	public String xmlEncryption(String xml) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < xml.length(); i++) {
			// XOR of two chars is at most 0xFFFF, so four hex digits always fit; a result of 0x3f
			// gives "3f", padded by "0000".substring(2) to "003f".
			String hex = Integer.toHexString(xml.charAt(i) ^ key.charAt(i % key.length()));
			out.append("0000".substring(hex.length())).append(hex);
		}
		return out.toString();
	}

	/** A missing cookie (null) gives null, as the filter window's callers expect. */
	public String xmlDecryption(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		// Group i/4 meets the same key position the encoder used for that character; a trailing
		// group shorter than four digits is dropped.
		for (int i = 0; i + 4 <= encrypted.length(); i += 4) {
			int c = Integer.parseInt(encrypted.substring(i, i + 4), 16);
			out.append((char) (c ^ key.charAt(i / 4 % key.length())));
		}
		return out.toString();
	}
}
