/*
 * Holds one basket line, filled either from parsed item JSON or from the UI constructors. The JSON
 * constructor turns the string count and price into numbers, and the product XML becomes a
 * ProductItem only when createHelper is called, so getHelper returns null until then.
 */
package com.callenia.flm.client.windows.basket;

/**
 * One basket line: quantity, names, image and price of a configured product and its XML. The
 * helper is the ProductItem parsed from that XML.
 */
public class BasketItem {
	int count;
	double price;
	String itemID;
	String typeName;
	String shortName;
	String fullName;
	String description;
	String imgUrl;
	String xml;
	String sessionID;
	ProductItem helper;

	public BasketItem() {
	}

	/**
	 * Uses the one name as both type and short name; price stays 0 and the other strings stay
	 * null.
	 */
	public BasketItem(int count, String name) {
		this.count = count;
		this.typeName = name;
		this.shortName = name;
	}

	public BasketItem(int count, String typeName, String description, String imgUrl, double price) {
		this.count = count;
		this.typeName = typeName;
		this.description = description;
		this.imgUrl = imgUrl;
		this.price = price;
	}

	/**
	 * Count and price arrive as strings: "2" and "10.5" parse to 2 and 10.5, while a missing or
	 * non-numeric value throws NumberFormatException. sessionID and helper are not set here.
	 */
	public BasketItem(itemJsonObject item) {
		count = Integer.parseInt(item.getItemCount());
		price = Double.parseDouble(item.getItemPrice());
		itemID = item.getItemID();
		typeName = item.getItemTypeName();
		shortName = item.getItemShortName();
		fullName = item.getItemFullName();
		description = item.getItemDescription();
		imgUrl = item.getItemImg();
		xml = item.getXml();
	}

	/**
	 * Swaps the XML entities &gt; and &lt; for placeholder words, so that the XML carries no '&'
	 * when it travels inside the form-encoded item JSON. ProductItem.replaceGrLs turns them back.
	 */
	public static String correctXml(String xml) {
		// For example 5&lt;6&gt; becomes 5*LESS_THAN*6*GREATER_THAN*; other entities such as &amp;
		// stay as they are.
		String ret = xml.replace("&gt;", "*GREATER_THAN*");
		ret = ret.replace("&lt;", "*LESS_THAN*");
		return ret;
	}

	/**
	 * Parses the given string, not the xml field, and replaces any earlier helper.
	 */
	public void createHelper(String xml) {
		helper = new ProductItem(xml);
	}

	public ProductItem getHelper() {
		return helper;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getDescription() {
		return description;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
}
