/*
 * GWT overlay over the plain objects that JSON.parse returns for basket items. asArrayOfItems
 * parses the stored text, and every accessor reads or writes one property of the underlying
 * JavaScript object directly, so a setter changes that object at once. BasketItem reads the
 * getters; the setters that have no getter only add properties.
 */
package com.callenia.flm.client.windows.basket;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

/**
 * Basket item as stored by the FLM4_PART scripts. Every value is a string.
 */
public class itemJsonObject extends JavaScriptObject {
	/**
	 * Overlay types cannot be created with new; instances come only from JavaScript, here from
	 * asArrayOfItems.
	 */
	protected itemJsonObject() {
	}

	/**
	 * The text must be a JSON array of item objects; malformed text makes JSON.parse throw, and
	 * the result is not checked against the item shape.
	 */
	public static final native JsArray<itemJsonObject> asArrayOfItems(String json) /*-{
		return JSON.parse(json);
	}-*/;

	/**
	 * Returns the property as stored, for example "2"; BasketItem parses it into a number.
	 */
	public final native String getItemCount() /*-{
		return this.itemCount;
	}-*/;

	public final native void setItemCount(String value) /*-{
		this.itemCount = value;
	}-*/;

	public final native String getItemDescription() /*-{
		return this.itemDescription;
	}-*/;

	public final native void setItemDescription(String value) /*-{
		this.itemDescription = value;
	}-*/;

	public final native String getItemID() /*-{
		return this.itemID;
	}-*/;

	public final native void setItemID(String value) /*-{
		this.itemID = value;
	}-*/;

	public final native String getItemTypeName() /*-{
		return this.itemTypeName;
	}-*/;

	public final native void setItemTypeName(String value) /*-{
		this.itemTypeName = value;
	}-*/;

	public final native String getItemShortName() /*-{
		return this.itemShortName;
	}-*/;

	public final native void setItemShortName(String value) /*-{
		this.itemShortName = value;
	}-*/;

	public final native String getItemFullName() /*-{
		return this.itemFullName;
	}-*/;

	public final native void setItemFullName(String value) /*-{
		this.itemFullName = value;
	}-*/;

	public final native String getItemPrice() /*-{
		return this.itemPrice;
	}-*/;

	public final native void setItemPrice(String value) /*-{
		this.itemPrice = value;
	}-*/;

	public final native void setSessionID(String value) /*-{
		this.sessionID = value;
	}-*/;

	public final native String getItemImg() /*-{
		return this.itemImg;
	}-*/;

	public final native void setItemImg(String value) /*-{
		this.itemImg = value;
	}-*/;

	public final native String getXml() /*-{
		return this.xml;
	}-*/;

	public final native void setXml(String value) /*-{
		this.xml = value;
	}-*/;

	public final native String getItemGUID() /*-{
		return this.itemGUID;
	}-*/;

	public final native void setItemGUID(String value) /*-{
		this.itemGUID = value;
	}-*/;

	public final native void setProducerGUID(String value) /*-{
		this.producerGUID = value;
	}-*/;

	public final native void setProducerName(String value) /*-{
		this.producerName = value;
	}-*/;

	public final native void setFolderGUID(String value) /*-{
		this.folderrGUID = value;
	}-*/;

	public final native void setFolderName(String value) /*-{
		this.folderName = value;
	}-*/;
}
