/*
 * Parses an XML description of one folder into a FilterFolder tree: the first folder tag names the
 * main folder, every subfolder tag becomes a child folder, and every element tag becomes a
 * FilterElement with its sub-elements and symbol. Each parseXml call replaces mainFolder, which
 * getFolder then returns.
 */
package com.callenia.flm.client.windows.FilterElements;

import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;

public class FilterElementsController{

	private ArrayList<FilterFolder> folderList;
	private FilterFolder mainFolder;
	
	public FilterElementsController() {
		folderList = new ArrayList<FilterFolder>();
		mainFolder = new FilterFolder();
	}

	public FilterFolder getFolder()
	{
		return this.mainFolder;
	}
	
	private String trimGUID(String GUID)
	{
		return GUID.substring(GUID.indexOf("{")+1, GUID.lastIndexOf("}"));
	}
	
	/**
	 * Returns the text of the first child of the first matching descendant, or null when the tag
	 * is absent, has no child, or any step throws.
	 */
	private String secureGetByTagName(Element el, String tag)
	{
		String ret = null;
		try{
			ret = el.getElementsByTagName(tag).item(0).getFirstChild().getNodeValue();
		}catch(Exception e)
		{
			return null;
		}
		return ret;
	}

	public void parseXml(String xml)
	{
		int subFoldersCount = 0;
		int elementsCount = 0;
		
		mainFolder = new FilterFolder();

		Document domDocument = XMLParser.parse(xml);
		NodeList folders = domDocument.getElementsByTagName("folder");

		// The first folder tag and its name must exist; otherwise the exception reaches the caller
		// after mainFolder has already been replaced by a new FilterFolder.
		mainFolder.SetValues(((Element)folders.item(0)).getAttribute("id"), 
				((Element)folders.item(0)).getElementsByTagName("name").item(0).getFirstChild().getNodeValue());

		try{

			// Each subfolder is recorded twice: its name goes into the name list, and a
			// FilterFolder is built from its name, description and id. A subfolder lacking a name
			// ends the loop, so the rest are skipped; a missing description reads as null.
			NodeList subFolders = domDocument.getElementsByTagName("subfolder");
			subFoldersCount = subFolders.getLength();

			for(int j=0; j<subFoldersCount; j++){

				mainFolder.AddSubFolderName(((Element)subFolders.item(j)).getElementsByTagName("name").item(0).getFirstChild().getNodeValue());
				mainFolder.AddSubFolder(new FilterFolder(
						((Element)subFolders.item(j)).getElementsByTagName("name").item(0).getFirstChild().getNodeValue(),
						secureGetByTagName((Element)subFolders.item(j), "description"),
						((Element)subFolders.item(j)).getAttribute("id")
						));
			}
		}catch(Exception e)
		{

		}

		try{

			// Element tags are found at any depth; an element without a name throws and ends the
			// loop, skipping the rest.
			NodeList folderElements = domDocument.getElementsByTagName("element");
			elementsCount = folderElements.getLength();

			for(int k=0; k<elementsCount; k++)
			{

				mainFolder.AddElement( new FilterElement(((Element)folderElements.item(k)).getAttribute("GUID"),  
						((Element)folderElements.item(k)).getElementsByTagName("name").item(0).getFirstChild().getNodeValue()
				));

				// A missing subelements block is caught per element, so that element gets no
				// sub-elements but its symbol is still set below.
				try{

					Element el = (Element)folderElements.item(k);
					NodeList subelems = el.getElementsByTagName("subelements");

					NodeList subelements = ((Element)subelems.item(0)).getElementsByTagName("subelement");

					for(int ii = 0; ii<subelements.getLength();ii++)
					{
						// Index k assumes the k-th AddElement call put this element at position k
						// of GetElements.
						mainFolder.GetElements().get(k).addSubElem(new FilterSubElement(((Element)subelements.item(ii)).getAttribute("symbol"), ((Element)subelements.item(ii)).getAttribute("GUID")));
					}

				}catch(Exception e)
				{

				}

				setSymbol(mainFolder.GetElements().get(k),(Element)folderElements.item(k));
			}

		}catch(Exception e){}
	}

	private void setSymbol(FilterElement fE, Element el)
	{
		fE.setSymbol(el.getAttribute("symbol"));			
	}
}
