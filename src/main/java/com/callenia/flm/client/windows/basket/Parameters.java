/*
 * Keeps name/value pairs in insertion order, duplicates included, and renders each one as
 * name=value by its index.
 */
package com.callenia.flm.client.windows.basket;

import java.util.ArrayList;

public class Parameters {
	class Param {
		String name;
		String value;
		public Param(String n, String v){
			name = n;
			value = v;
		}
	}
	ArrayList<Param> parameters = new ArrayList<Param>();

	public void clear() {
		parameters.clear();
	}

	public void addParam(String n, String v) {
		parameters.add(new Param(n, v));
	}

	public int getSize() {
		return parameters.size();
	}

	/**
	 * Joins the two strings with '=' as given; an index outside 0..getSize()-1 throws
	 * IndexOutOfBoundsException.
	 */
	public String getParamEq(int index) {
		return parameters.get(index).name + "=" + parameters.get(index).value;
	}
}
