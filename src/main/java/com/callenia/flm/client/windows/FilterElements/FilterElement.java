/*
 * Holds one element's GUID, name and symbol, its list of FilterSubElement entries and an on/off
 * filter flag, with accessors for each.
 */
package com.callenia.flm.client.windows.FilterElements;

import java.util.ArrayList;

class FilterElement {

	private String GUID;
	private String name;
	private String symbol;
	private ArrayList<FilterSubElement> subElements;
	boolean filterOn;

	public FilterElement()
	{
		GUID = new String();
		name = new String();
		symbol = new String();
		subElements = new ArrayList<FilterSubElement>();
		filterOn = false;
	}

	public FilterElement(FilterElement e)
	{
		GUID = new String();
		name = new String();
		symbol = new String();
		subElements = new ArrayList<FilterSubElement>();
		Copy(e);
	}

	public FilterElement(String GUID_, String name_)
	{
		symbol = new String();
		subElements = new ArrayList<FilterSubElement>();
		GUID = GUID_;
		name = name_;
		filterOn = false;
	}

	/**
	 * Appends a new FilterSubElement built from each of e's sub-elements and does not clear the
	 * list first, so calling Copy on an object that already has sub-elements keeps the old ones as
	 * well.
	 */
	public void Copy(FilterElement e)
	{
		GUID = e.GUID;
		name = e.name;
		symbol = e.symbol;
		for(int i = 0; i<e.subElements.size(); i++)
			subElements.add(new FilterSubElement(e.subElements.get(i)));
		filterOn = e.filterOn;
	}

	public void addSubElem(FilterSubElement sElem)
	{
		subElements.add(sElem);
	}
	public String GetName()
	{
		return name;
	}

	public String getSymbol()
	{
		return symbol;
	}
	
	public String getId()
	{
		return GUID;
	}
	
	public void setSymbol(String in)
	{
		symbol = in;
	}

	/**
	 * An index at or past the end returns the text "error" rather than throwing; a negative index
	 * still throws from ArrayList.get.
	 */
	public String getSubElemName(int index)
	{
		if(index < subElements.size())
			return subElements.get(index).name;

		return "error";
	}
	
	public String getSubElemId(int index)
	{
		if(index < subElements.size())
			return subElements.get(index).GUID;

		return "error";
	}

	public int getSubElementsCount()
	{
		return subElements.size();
	}

	public void setFilter(boolean val)
	{
		filterOn = val;
	}

	public boolean getFilter()
	{
		return filterOn;
	}
}
