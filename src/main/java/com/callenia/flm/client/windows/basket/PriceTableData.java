/*
 * Reads price fields from a parsed JSON object through a GWT overlay type, which is created only
 * by asPrice.
 */
package com.callenia.flm.client.windows.basket;

import com.google.gwt.core.client.JavaScriptObject;

public class PriceTableData extends JavaScriptObject {
	protected PriceTableData() {
	}

	/**
	 * Reads the cost field, while getPurPrice reads the price field.
	 */
	public final native String getPrice() /*-{
		return this.cost;
	}-*/;

	public final native String getPurPrice() /*-{
		return this.price;
	}-*/;

	public final native String getMaxDisc() /*-{
		return this.max_disc;
	}-*/;

	public final native String getTRatio() /*-{
		return this.t_ratio;
	}-*/;

	/**
	 * JSON.parse throws on malformed text, and the resulting fields are not checked against the
	 * getters.
	 */
	public static final native PriceTableData asPrice(String json) /*-{
		return JSON.parse(json);
	}-*/;
}
