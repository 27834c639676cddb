/*
 * Extends Folder with a user id and builds deep copies of folder trees. Every subfolder is turned
 * into a UserFolder, and names, elements, metadata and producer are copied too.
 */
package com.callenia.flm.client.windows.elementselection;

import java.util.ArrayList;

class UserFolder extends Folder{
	
	
	String userId;
	public UserFolder(Folder in)
	{
		super();
		// The lists must exist before copyFolder, which clears and refills them.
		subFolders = new ArrayList<Folder>();
		subFolderNames = new ArrayList<String>();
		folderElements = new ArrayList<FolderElement>();
		this.copyFolder(in);
		userId = new String();
	}
	
	public UserFolder(UserFolder in)
	{
		super();
		subFolders = new ArrayList<Folder>();
		subFolderNames = new ArrayList<String>();
		folderElements = new ArrayList<FolderElement>();
		this.copyFolder(in);
		userId = in.userId;
	}
	
	/**
	 * Recursion happens through the UserFolder(Folder) constructor. Because subFolders holds
	 * Folder, that overload is chosen even for UserFolder children, so nested copies get an empty
	 * userId. This method itself leaves userId untouched.
	 */
	public void copyFolder(Folder in)
	{
    	subFolders.clear();
    	subFolderNames.clear();
    	folderElements.clear();		
		for(int i=0; i < in.subFolders.size(); i++)
    	{
    		subFolders.add( new UserFolder( in.subFolders.get(i) ) );
    	}
    	for(int i=0; i < in.subFolderNames.size(); i++)
    	{
    		subFolderNames.add(new String(in.subFolderNames.get(i)));
    	}
    	for(int i=0; i < in.folderElements.size(); i++)
    	{
    		folderElements.add(new FolderElement(in.folderElements.get(i)));
    	}
    	type = in.type;
    	ID = in.ID;
    	name = in.name;
    	description = in.description;
    	background = in.background;
    	producer = new Producer(in.producer);
	}
	
	public UserFolder(String folderName)
	{
		super();
		subFolders = new ArrayList<Folder>();
		subFolderNames = new ArrayList<String>();
		folderElements = new ArrayList<FolderElement>();
		// userId is not set here, so it stays null.
		name = new String(folderName);
	}
	
	public UserFolder() 
	{
		super();
		userId = new String();
	}

	public void setName(String folderName)
	{
		name = folderName;
	}
	
	public void setUserId(String id)
	{
		userId = id;
	}
	
	public String getUserId()
	{
		return userId;
	}
	
}
