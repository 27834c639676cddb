/*
 * Holds a sub-element's name, GUID and filter flag, which every constructor starts false or
 * copies.
 */
package com.callenia.flm.client.windows.FilterElements;

class FilterSubElement {
	
	String name = new String();
	String GUID = new String();
	boolean filterOn;
	
	FilterSubElement() {
		this.filterOn = false;
	}
	
	FilterSubElement(String nameValue, String guidValue) {
		this.name = nameValue;
		this.GUID = guidValue;
		this.filterOn = false;
	}
	
	/**
	 * Copies all three fields, including the flag that setValues leaves unchanged.
	 */
	FilterSubElement(FilterSubElement subEl) {
		this.name = subEl.name;
		this.GUID = subEl.GUID;
		this.filterOn = subEl.filterOn;
	}
	
	public void setValues(String name, String GUID) {
		this.name = name;
		this.GUID = GUID;
	}
	
	public void setFilter(boolean val){
		this.filterOn = val;
	}
	
	public boolean getFilter() {
		return this.filterOn;
	}
}
