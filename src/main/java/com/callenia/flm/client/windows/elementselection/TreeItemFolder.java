/*
 * A tree node for a folder that keeps its name, GUID and producer id along with an IdLabel. The
 * name-and-id constructor keeps an IdLabel that is not displayed, while the Label constructor
 * displays the label it is given. setName and decId keep the stored values and that label in step.
 */
package com.callenia.flm.client.windows.elementselection;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TreeItem;

public class TreeItemFolder extends TreeItem  {
    
    private String folderName;
    private String GUID;
    private String producerId;
    IdLabel lbl;
  
    TreeItemFolder() {
        
       folderName = "folderName";
       GUID = "GUID";
       lbl = new IdLabel();

    }
    
    TreeItemFolder(String name, String id) {
 
       super(new Label(id));
       
       folderName = name;
       GUID = id;
       lbl = new IdLabel();
       lbl.id = id;
       super.setText(name);
       
    }
   
    /**
     * nlbl must be an IdLabel, or the cast throws ClassCastException. lbl ends up as nlbl itself,
     * so the displayed widget and lbl are the same object.
     */
    TreeItemFolder(Label nlbl)  {
        
       super(nlbl);
       folderName = nlbl.getText();
       GUID = ((IdLabel)nlbl).id;
       lbl = new IdLabel();
       lbl.id = GUID;
       lbl = (IdLabel)nlbl;

    }
    
    public Label getLabel() {
        return lbl;
    }
    
    /**
     * Stores a producer id only; nothing else here reads it.
     */
    public void setProducer(String id) {
        producerId = id;
    }
    
    public String getProducer() {
        return producerId;
    }
    
    /**
     * An item shown by its IdLabel gets the name there; one shown as text (the name-and-id and
     * no-argument constructors) gets it as its text.
     */
    public void setName(String name) {
        
        folderName = name;
        lbl.setText(name);
        if (super.getWidget() instanceof IdLabel) ((IdLabel)super.getWidget()).setText(name); else super.setText(name);
        
    }
    
    public void setId(String id) {
        GUID = id;
    }
    
    public String getName() {
        return folderName;
    }
    
    public String getId() {
        return GUID;
    }
    
    /**
     * Decrements the number after the last "-" and rebuilds the id: "F-2-10" becomes "F-2-9", and
     * "F-0" becomes "F--1". Without a "-" the whole id is parsed, so "7" becomes "6". A
     * non-numeric last part throws NumberFormatException. The label's id is updated too.
     */
    public void decId() {
        
        String idTab[] = GUID.split("-");
        
        int init = Integer.parseInt(idTab[idTab.length-1]);
        
        init--;
        
        String append = String.valueOf(init);
        
        String result = "";
        
        for (int i = 0; i < idTab.length-1; i++) {
            result += idTab[i];
            result += "-";
        }
        
        result += append;
        
        GUID = result;
        lbl.setId(result);
        
    }
        
}
