/*
 * A node of the folder tree that parseXml builds: an id, name, description, background, type code,
 * a Producer, child Folders with a separate list of their names, and FolderElements. Callers fill
 * the lists through the Add methods, and the getters return the live lists. copyFolder and the
 * copy constructor build a deep copy, duplicating subfolders, elements and the producer.
 */
package com.callenia.flm.client.windows.elementselection;

import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;

import java.util.ArrayList;

public class Folder  {
    
    /**
     * subFolders and subFolderNames are filled by separate calls; they stay in step only when the
     * caller adds to both, as parseXml does.
     */
    protected ArrayList<Folder> subFolders = new ArrayList<Folder>();
    protected ArrayList<String> subFolderNames = new ArrayList<String>();
    protected ArrayList<FolderElement> folderElements = new ArrayList<FolderElement>();
    /**
     * An index into FolderConstants.idStrings; both plain constructors start it at Unknown (0).
     */
    protected Integer type;
    protected String ID;
    protected String name;
    protected String description;
    protected String background;
    protected Producer producer;
    
    // CONSTRUCTORS
    
    public Folder() {
        
       ID = new String("ID");
       name = new String("name");
       description = new String("description");
       background = new String("background");
       type = FolderConstants.Unknown;
       producer = new Producer();
        
    }
    
    /**
     * Arguments come in the order name, description, id. new String throws NullPointerException if
     * any of them is null.
     */
    public Folder(String name_, String description_, String id_) {
        
       ID = new String(id_);
       name = new String(name_);
       description = new String(description_);
       background = new String("background");
       type = FolderConstants.Unknown;
       producer = new Producer();
   
    }
          
    /**
     * The field initialisers run first, so the lists copyFolder clears are already empty here.
     */
    public Folder(Folder in) {
        copyFolder(in);
    }
    
    /**
     * Clears this folder's lists, then recursively copies subfolders, names and elements, and
     * gives the copy its own Producer. Later Set calls on one folder's producer therefore do not
     * reach the other. String fields are shared, which is harmless because they are immutable.
     */
    public void copyFolder(Folder in) {
        
        subFolders.clear();
        subFolderNames.clear();
        folderElements.clear();
        
        
        for (int i = 0; i < in.subFolders.size(); i++) {
            
            subFolders.add(new Folder(in.subFolders.get(i)));
            
        }
        
        for (int i = 0; i < in.subFolderNames.size(); i++) {
            
            subFolderNames.add(new String(in.subFolderNames.get(i)));
            
        }
        
        for (int i = 0; i < in.folderElements.size(); i++) {
            
            folderElements.add(new FolderElement(in.folderElements.get(i)));
            
        }
        
        type = in.type;
        ID = in.ID;
        name = in.name;
        description = in.description;
        background = in.background;
        producer =  new Producer(in.producer);
        
    }
        
    // METHODS
    
    private void setType(Element elem) {
        
        NodeList nl = null;
        int found = 0;
        int i = 1;
        
        for (; found == 0; i++) {
           nl = elem.getElementsByTagName(FolderConstants.idStrings[i]);
           found = nl.getLength();
        }
        
        type = i-1; // array - FolderConstants
     
    }
    
    public String getProducerId() {
        return producer.getId();
    }

    public int getSubFolderCount() {
        
        return subFolders.size();
        
    }
    
    public String getBackground() {
        return background;
    }
    
    public String GetFolderName() {
        return name;
    }
    
    public String GetFolderID() {
        return ID;
    }
    
    public String GetFolderDescription() {
        return description;
    }
    
    public String GetFolderBackground() {
        return background;
    }

    
    public ArrayList<Folder> GetSubFolders() {
        return subFolders;
    }
    
    public void AddSubFolder(Folder fld) {
        subFolders.add(fld);
    }
    
    public void AddSubFolderName(String folderName) {
        subFolderNames.add(folderName);
    }
    
    public void AddElement(FolderElement elem) {
        folderElements.add(elem);
    }
    
    /**
     * Copies _prd's fields into the existing producer instead of keeping the caller's object, so
     * the two stay independent.
     */
    public void SetValues(Producer _prd, String ID_, String name_, String description_, String background_) {
        
        producer.Set(_prd);
        ID = ID_;
        name = name_;
        description = description_;
        background = background_;
        
    }
    
    public void SetValues(String ID_, String name_, String description_, String background_) {

        ID = ID_;
        name = name_;
        description = description_;
        background = background_;
        
    }
    
    /**
     * Copies field by field as SetValues does, so later changes to _prd do not affect this folder.
     */
    public void SetProducer(Producer _prd) {
        
       producer.Set(_prd);
       
    }
    
    public ArrayList<FolderElement> GetElements() {
        return folderElements;
    }

}
