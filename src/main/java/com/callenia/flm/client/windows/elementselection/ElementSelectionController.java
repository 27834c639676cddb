/*
 * Parses an XML string into a tree of Folder, FolderElement and Producer objects rooted at
 * mainFolder, which getFolder hands out. Each parseXml call swaps in a new root and then fills it
 * in this order: the first <folder>'s id and texts, the document's first <producer>, every
 * <subfolder>, and every <element> with its own nested producer and attributes. Private helpers
 * read the text of the first matching descendant and turn lookup failures into null or "". The
 * producer, subfolder and element steps each run in their own try block, so a failure there ends
 * that step only and keeps what was added before it.
 */
package com.callenia.flm.client.windows.elementselection;

import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.Text;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;

public class ElementSelectionController {
    
    private ArrayList<Folder> folderList = new ArrayList<Folder>();
    
    private Folder mainFolder = new Folder();
    
    /**
     * Returns the root that parseXml last built. The next parseXml assigns a fresh Folder rather
     * than clearing this one, so a reference taken earlier keeps the old tree.
     */
    public Folder getFolder() {
        
        return mainFolder;
        
    }
    
    /**
     * Takes the text form of the NodeList of <category> descendants of item j and strips tag
     * markup from it. For text such as "<category>Pumps</category>", the first two replaces leave
     * "Pumps", and trim removes surrounding whitespace.
     */
    private String getCategory(NodeList elements, int j) {
        
        String category;
        
        category = ((Element)elements.item(j)).getElementsByTagName("category").toString();
        
        category = category.replaceAll("<category>", "");
        category = category.replaceAll("</category>", "");
        category = category.replaceAll("<", "");
        category = category.replaceAll("/>", "");
        category = category.trim();
        
        return category;
        
    }
    
    /**
     * Returns what lies between the first "{" and the last "}", so "{A-1}" gives "A-1". With no
     * braces, substring(0, -1) throws StringIndexOutOfBoundsException.
     */
    private String trimGUID(String GUID) {
        
        return GUID.substring(GUID.indexOf("{")+1, GUID.lastIndexOf("}"));
        
    }
    
    /**
     * Probes the tag names in FolderConstants.idStrings in order and returns the text of the first
     * descendant found under the first name that matches anything. If no name matches, the index
     * runs past the array and throws ArrayIndexOutOfBoundsException.
     */
    private String findGUID(Element elem) {
        
        NodeList nl = null;
        int found = 0;
        
        // Starting at 1 skips "Unknown", so only real type names are probed.
        for (int i = 1; found == 0; i++) {
           nl = elem.getElementsByTagName(FolderConstants.idStrings[i]);
           found = nl.getLength();
        }
        
        return nl.item(0).getFirstChild().getNodeValue();
    
    }

    /**
     * Copies nine XML attributes onto fE and skips any for which getAttribute returns null, so
     * such a field keeps the empty string it starts with. The XML name "additional_material" maps
     * to setAdditionalMaterials.
     */
    private void setAttributes(FolderElement fE, Element el) {
        
        String attrVal;
        
        attrVal = el.getAttribute("symbol");
        if (attrVal != null) {
            fE.setSymbol(attrVal);
        }
        
        attrVal = el.getAttribute("priceList");
        if (attrVal != null) {
            fE.setPriceList(attrVal);
        }
        
        attrVal = el.getAttribute("catalog");
        if (attrVal != null) {
            fE.setCatalog(attrVal);
        }
        
        attrVal = el.getAttribute("approvals");
        if (attrVal != null) {
            fE.setApprovals(attrVal);
        }
        
        attrVal = el.getAttribute("certificates");
        if (attrVal != null) {
            fE.setCertificates(attrVal);
        }

        attrVal = el.getAttribute("manuals");
        if (attrVal != null) {
            fE.setManuals(attrVal);
        }
        
        attrVal = el.getAttribute("marketing");
        if (attrVal != null) {
            fE.setMarketing(attrVal);
        }
        
        attrVal = el.getAttribute("documentation");
        if (attrVal != null) {
            fE.setDocumentation(attrVal);
        }
        
        attrVal = el.getAttribute("additional_material");
        if (attrVal != null) {
            fE.setAdditionalMaterials(attrVal);
        }
        
    }

    /**
     * Reads the text of the first child of the first <tag> descendant. Any failure, such as no
     * such descendant (item(0) is null) or an empty element, yields null instead of an exception.
     */
    private String secureGetByTagName(Element el, String tag) {
        
        String ret = null;
        
        try {
            
            ret = el.getElementsByTagName(tag).item(0).getFirstChild().getNodeValue();
            
        }
        catch (Exception e) {
            return null;
        }
        
        return ret;
     
    }
    
    /**
     * Like secureGetByTagName, but the first child must also be a Text node. Any failure, a failed
     * cast included, returns the literal "" that Producer.GetCompany checks by reference.
     */
    private String secureGetByTagNameOrEmpty(Element el, String tag) {
    
        String ret = null;
        
        try {    
            ret = ((Text)el.getElementsByTagName(tag).item(0).getFirstChild()).getNodeValue();
        }
        catch (Exception e) {
            return "";
        }
        
        return ret;
        
    }
    
    /**
     * Missing name or description text of the first <folder> reads as "". Background falls back
     * to null.
     */
    public void parseXml(String xml) {
        
        int folderCount = 0;
        int subFoldersCount = 0;
        int elementsCount = 0;
 
        NodeList producer;
        
        // Replaced before parsing, so a parse error thrown below leaves getFolder with a default
        // Folder rather than the previous result.
        mainFolder = new Folder();
        
        Document domDocument = XMLParser.parse(xml);

        // The lookup is document-wide, so item(0) is the first <folder> in document order. With no
        // <folder>, item(0) is null and the SetValues call below throws outside any try block. Its
        // name and description are the first <name> and <description> descendants anywhere inside
        // it, which may be nested ones.
        NodeList folders = domDocument.getElementsByTagName("folder");
        folderCount = folders.getLength();

        // parse main folder / folder
        
        mainFolder.SetValues(((Element)folders.item(0)).getAttribute("id"),
                    secureGetByTagNameOrEmpty((Element)folders.item(0), "name"),
                    secureGetByTagNameOrEmpty((Element)folders.item(0), "description"),
                    secureGetByTagName((Element)folders.item(0), "background"));
        
        // parse producer
        
        try {
            
            // Also document-wide: this is the first <producer> in the document, even one nested
            // inside an element. Its name and address are read without the safe helpers, so a
            // missing one throws and the fallback below applies.
            producer = domDocument.getElementsByTagName("producer");
            
            mainFolder.SetProducer( new Producer(
                    ((Element)producer.item(0)).getAttribute("GUID"),
                    ((Element)producer.item(0)).getElementsByTagName("name").item(0).getFirstChild().getNodeValue(),
                    ((Text)((Element)producer.item(0)).getElementsByTagName("address").item(0).getFirstChild()).getData(),
                    secureGetByTagNameOrEmpty((Element)producer.item(0), "logo_image"),
                    secureGetByTagNameOrEmpty((Element)producer.item(0), "company"),
                    secureGetByTagNameOrEmpty((Element)producer.item(0), "address_line1"),
                    secureGetByTagNameOrEmpty((Element)producer.item(0), "address_line2"),
                    secureGetByTagNameOrEmpty((Element)producer.item(0), "telno"),
                    secureGetByTagNameOrEmpty((Element)producer.item(0), "faxno"),
                    secureGetByTagNameOrEmpty((Element)producer.item(0), "email"),
                    secureGetByTagNameOrEmpty((Element)producer.item(0), "website")
                        ));
        }
        catch (Exception e) {
            // The default Producer holds placeholder strings equal to its field names, and these
            // are what the root then reports.
            mainFolder.SetProducer(new Producer());
        }
        
        // parse subfolders
        
        try {
                        
            // Missing name or description text reads as "", so every subfolder is kept and the
            // name list stays in step with the subfolders.
            NodeList subFolders = domDocument.getElementsByTagName("subfolder");
            // Every <subfolder> at any depth is added flat to the root, in document order.
            subFoldersCount = subFolders.getLength();
            
            for (int j = 0; j < subFoldersCount; j++) {
                
                mainFolder.AddSubFolderName(secureGetByTagNameOrEmpty((Element)subFolders.item(j), "name"));

                // The Folder constructor takes name, description, id, which is a different order
                // from the XML reads.
                mainFolder.AddSubFolder(new Folder(secureGetByTagNameOrEmpty((Element)subFolders.item(j), "name"),
                                    secureGetByTagNameOrEmpty((Element)subFolders.item(j), "description"),
                                    ((Element)subFolders.item(j)).getAttribute("id")
                                    ));
            
            }

        }
        catch (Exception e) {
            
        }
        
        // parse elements
        
        try {
        
            // Missing image, slide, description, date or name text, and a producer's missing name
            // or address text, read as "". Each element needs a producer.
            NodeList folderElements = domDocument.getElementsByTagName("element");
            elementsCount = folderElements.getLength();
        
            for (int k = 0; k < elementsCount; k++) {
                
                // Only producers nested inside this element are searched. If there are none,
                // producer.item(0) is null, the constructor call throws, and the empty catch ends
                // the loop, keeping only the elements added before this one.
                producer = ((Element)folderElements.item(k)).getElementsByTagName("producer");
                
                
                mainFolder.AddElement(new FolderElement(
                        getCategory(folderElements, k),
                        lowerCaseURL(secureGetByTagNameOrEmpty((Element)folderElements.item(k), "image")),
                        lowerCaseURL(secureGetByTagNameOrEmpty((Element)folderElements.item(k), "slide")),
                        secureGetByTagNameOrEmpty((Element)folderElements.item(k), "description"),
                        secureGetByTagNameOrEmpty((Element)folderElements.item(k), "date"),
                        ((Element)folderElements.item(k)).getAttribute("GUID"),
                        secureGetByTagNameOrEmpty((Element)folderElements.item(k), "name"),
                        new Producer(
                                    ((Element)producer.item(0)).getAttribute("GUID"),
                                    secureGetByTagNameOrEmpty((Element)producer.item(0), "name"),
                                    secureGetByTagNameOrEmpty((Element)producer.item(0), "address"),
                                    secureGetByTagNameOrEmpty((Element)producer.item(0), "logo_image"),
                                    secureGetByTagNameOrEmpty((Element)producer.item(0), "company"),
                                    secureGetByTagNameOrEmpty((Element)producer.item(0), "address_line1"),
                                    secureGetByTagNameOrEmpty((Element)producer.item(0), "address_line2"),
                                    secureGetByTagNameOrEmpty((Element)producer.item(0), "telno"),
                                    secureGetByTagNameOrEmpty((Element)producer.item(0), "faxno"),
                                    secureGetByTagNameOrEmpty((Element)producer.item(0), "email"),
                                    secureGetByTagNameOrEmpty((Element)producer.item(0), "website")
                            )));
                        
                // get(k) finds the element just added because the root started empty and each
                // earlier iteration added exactly one.
                setAttributes(mainFolder.GetElements().get(k), (Element)folderElements.item(k));
                
            }
            
        }
        catch (Exception e) {
            
        }
      
    }
    
    /**
     * Lower-cases only the last "/"-separated segment and keeps the rest as given, so
     * "Img/Pumps/P1.PNG" becomes "Img/Pumps/p1.png". Because split drops trailing empty strings,
     * "a/B/" becomes "a/b", "" stays "", and null throws NullPointerException.
     */
    public static String lowerCaseURL(String in) {
        
        String res = in;
        
        String[] tab = res.split("/");
        String last = tab[tab.length-1].toLowerCase();
        
        res = "";
        
        for (int i = 0; i < tab.length-1; i++) {
            
            res += tab[i];
            res += "/";
            
        }
        
        res += last;
        
        return res;
    }
    
}
