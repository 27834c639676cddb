/*
 * Holds one node of a folder hierarchy: its ID, name, subfolders, subfolder names, elements and a
 * filter flag. copyFolder makes a deep copy, rebuilding each subfolder through the copy
 * constructor, which calls copyFolder in turn, and copying each element the same way. The Get/Add
 * methods expose the live lists, so callers read and fill the folder in place.
 */
package com.callenia.flm.client.windows.FilterElements;

import java.util.ArrayList;

public class FilterFolder {
	protected ArrayList<FilterFolder> subFolders = new ArrayList<FilterFolder>();
	protected ArrayList<String> subFolderNames = new ArrayList<String>();
	protected ArrayList<FilterElement> folderElements = new ArrayList<FilterElement>();
	
	protected String ID;
	protected String name;
	boolean filterOn;
	
	/**
	 * Placeholder ID and name until SetValues or copyFolder replaces them.
	 */
	public FilterFolder(){															
		ID = new String("ID");
		name = new String("name");	
		filterOn = false;
	}
	
	public FilterFolder(String name_,String description_, String id_){
		ID = new String(id_);
		name = new String(name_);
		filterOn = false;
	}
	
	/**
	 * Field initializers run first, so the lists exist before copyFolder fills them.
	 */
	public FilterFolder(FilterFolder in){
		copyFolder(in);
	}
	
	/**
	 * Clears first, so copying into a used folder replaces its contents instead of appending to
	 * them; subfolders and elements are copied recursively rather than shared.
	 */
	public void copyFolder(FilterFolder in){
		subFolders.clear();
		subFolderNames.clear();
		folderElements.clear();
		for(int i=0;i<in.subFolders.size();i++){
			subFolders.add(new FilterFolder(in.subFolders.get(i)));
		}
		for(int i=0;i<in.subFolderNames.size();i++){
			subFolderNames.add(new String(in.subFolderNames.get(i)));
		}
		for(int i=0;i<in.folderElements.size();i++){
			folderElements.add(new FilterElement(in.folderElements.get(i)));
		}
		
		ID = in.ID;
		name = in.name;
		filterOn = in.filterOn;	
	}
	
	public int getSubFolderCount(){
		return subFolders.size();
	}
	
	public String GetFolderName(){
		return name;
	}
	
	public String GetFolderID(){
		return ID;
	}
	
	/**
	 * Returns the live list; changes made by callers change this folder.
	 */
	public ArrayList<FilterFolder> GetSubFolders(){
		return subFolders;
	}
	
	public void AddSubFolder(FilterFolder fld){
		subFolders.add(fld);
	}
	
	public void AddSubFolderName(String folderName){
		subFolderNames.add(folderName);
	}
	
	public void AddElement(FilterElement elem){
		folderElements.add(elem);
	}

	public void SetValues(String ID_, String name_)
	{ 
		ID = ID_;
		name = name_;
	}
	
	public ArrayList<FilterElement> GetElements(){
		return folderElements;
	}
	
	public void setFilter(boolean val){
		filterOn = val;
	}
	
	public boolean getFilter(){
		return filterOn;
	}

}
