/*
 * Moves filter selections between an XML document and the check states of a GWT Tree whose items
 * each carry a FilterItem widget. The tree is read by depth: top-level items are producers with
 * ids "Prd{guid}", their children are folders with "Fld{guid}", and the two levels below hold
 * elements with "{guid}", with subfolders also possible at the third level. Import parses the XML,
 * looks each GUID up at its level and sets matching items CHECKED. Export walks the states
 * downward, writing a tag for each checked item and descending into partially checked ones, using
 * the list fields as scratch space.
 */
package com.callenia.flm.client.windows.FilterElements;

import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.ArrayList;

/**
 * Holds no tree of its own; every method takes the Tree to work on, and only exportFilters uses
 * the list fields.
 */
public class FilterController {

	static final String ELEMENT = "ELEMENT";
	static final String PRODUCER_FOLDER = "PRODUCER_FOLDER";
	static final String SUBFOLDER = "SUBFOLDER";
	static final String SUBELEMENT = "SUBELEMENT";
	
	/**
	 * These lists are filled during exportFilters, which clears them first.
	 */
	ArrayList<TreeItem> folders = new ArrayList<TreeItem>();
	/**
	 * Folders found PARTIALLY_CHECKED in the folder pass; their grandchildren are scanned in the
	 * last pass of exportFilters.
	 */
	ArrayList<TreeItem> partialFolders = new ArrayList<TreeItem>();
	/**
	 * Folders found CHECKED; their grandchildren are scanned in the fourth pass, and they decide
	 * which twin items excludedFromFilter leaves out.
	 */
	ArrayList<TreeItem> markedFolders = new ArrayList<TreeItem>();
	/**
	 * Children of partially checked folders, the third tree level, gathered for the element pass.
	 */
	ArrayList<TreeItem> elements = new ArrayList<TreeItem>();
	ArrayList<TreeItem> subelements = new ArrayList<TreeItem>();
	/**
	 * Twin items already written in the third-level pass, compared by id so an item shown under
	 * several folders is written once.
	 */
	ArrayList<TreeItem> addedItems = new ArrayList<TreeItem>();
	/**
	 * The same guard for twin items at the fourth level, shared by the marked-folder and
	 * partial-folder passes.
	 */
	ArrayList<TreeItem> addedSubElements = new ArrayList<TreeItem>();
	
	FilterController(){
	}
	
	public static String demoString = "<FILTER>" +
			"\t<FOLDER GUID=\"C5B096E3-9031-4210-BCC1-EB8B0B9B36EC\">" +
			"\t<NAME xml:lang=\"EN\">Diffusers and Grilles</NAME>" +
			"\t<NAME xml:lang=\"PL\">Dyfuzja powietrza</NAME>"+
			"\t<PRODUCER GUID=\"D0D806BF-876D-4C34-ABBA-5C45518BC683\">"+ 
			"\t\t<NAME xml:lang=\"EN\">GRYFIT</NAME>"+
			"\t</PRODUCER>"+
			"</FOLDER> " +
			"<FOLDER GUID=\"2FF0618B-18E9-4D3B-9CA3-F537B136D085\"> " +
			"\t<NAME xml:lang=\"EN\">External Louvres</NAME>" +
			"\t<NAME xml:lang=\"PL\">Elementy i systemy fasadowe</NAME>"+
			"\t<PRODUCER GUID=\"D0D806BF-876D-4C34-ABBA-5C45518BC683\"> " +
			"\t\t<NAME xml:lang=\"EN\">GRYFIT</NAME>"+
			"\t</PRODUCER>" +
			"</FOLDER>"+
			"<ELEMENT GUID=\"02F25639-201C-4665-9AA3-7A698162F8AE\">"+
		"\t<TYPE xml:lang=\"EN\">GRYFIT BX-1H</TYPE>"+
		"\t<NAME xml:lang=\"EN\">Fire valve</NAME>"+
		"\t<NAME xml:lang=\"PL\">Przeciwpo\u017carowy zaw\u00f3r odcinaj\ufffd.cy</NAME>"+
		"\t<PRODUCER GUID=\"D0D806BF-876D-4C34-ABBA-5C45518BC683\">"+
		"\t\t<NAME xml:lang=\"EN\">GRYFIT</NAME>"+
		"\t</PRODUCER>"+
		"\t<FOLDER GUID=\"9004B937-F875-40AB-9ADF-9AF275FB48DF\">"+
		"\t\t<NAME xml:lang=\"EN\">Fire Safety Dampers and" +
			"Valves</NAME>"+
		"\t\t<NAME xml:lang=\"PL\">Zabezpieczenia" +
			"przeciwpo\u017carowe</NAME>"+
		"\t</FOLDER>"+
		"</ELEMENT> "+
		"<ELEMENT GUID=\"778815D9-21EF-48B4-A378-615EF2426151\">"+
		"\t<TYPE xml:lang=\"EN\">GRYFIT BX-2H</TYPE>"+
		"\t<NAME xml:lang=\"EN\">Fire valve</NAME>"+
		"\t<NAME xml:lang=\"PL\">Przeciwpo\u017carowy zaw\u00f3r" +
			"odcinaj\ufffd.cy</NAME>"+
		"\t<PRODUCER GUID=\"D0D806BF-876D-4C34-ABBA-5C45518BC683\">"+
		"\t\t<NAME xml:lang=\"EN\">GRYFIT</NAME>"+
		"\t</PRODUCER>"+
		"\t<FOLDER GUID=\"9004B937-F875-40AB-9ADF-9AF275FB48DF\">"+
		"\t\t<NAME xml:lang=\"EN\">Fire Safety Dampers and" +
				"Valves</NAME>"+
		"\t\t<NAME xml:lang=\"PL\">Zabezpieczenia" +
				"przeciwpo\u017carowe</NAME>"+
		"\t</FOLDER>"+
		"</ELEMENT> "+
		"<ELEMENT GUID=\"55A5263A-A183-402D-9D9C-13C11ABDF4F0\">"+
		"\t<TYPE xml:lang=\"PL\">SRV_B</TYPE>"+
		"\t<NAME xml:lang=\"PL\">Si\ufffd,ownik Belimo</NAME> "+
		"\t<PRODUCER GUID=\"D0D806BF-876D-4C34-ABBA-5C45518BC683\"> "+
		"\t\t<NAME xml:lang=\"EN\">GRYFIT</NAME> "+
		"\t</PRODUCER> "+
		"</ELEMENT> "+
		"<ELEMENT GUID=\"DE44570E-ABC1-4E16-B5DA-85DC33F4A28D\"> "+
		"\t<TYPE xml:lang=\"PL\">SRV_G</TYPE>"+
		"<NAME xml:lang=\"PL\">Si\ufffd,ownik FDG-WT-8</NAME> "+
		"\t<PRODUCER GUID=\"D0D806BF-876D-4C34-ABBA-5C45518BC683\"> "+
		"\t\t<NAME xml:lang=\"EN\">GRYFIT</NAME> "+
		"\t</PRODUCER> "+
		"</ELEMENT> "+
		"</FILTER>";

	/**
	 * Marks the tree from the lowest level upward: elements, then folders, then producers. Each
	 * batch of nodes is removed from FILTER before the next query, so the next
	 * getElementsByTagName no longer finds the FOLDER and PRODUCER tags nested inside them. Any
	 * exception, including a parse error, is swallowed and keeps whatever marking was already
	 * done.
	 */
	public void importFilters2(Tree tree, String xmlFilter) {
		Document domDocument;
		try{		
			domDocument = XMLParser.parse(xmlFilter);
			NodeList filter = domDocument.getElementsByTagName("FILTER");
			
			try{
				NodeList element_list = ((Element) filter.item(0)).getElementsByTagName("ELEMENT");
				for(int i=0; i<element_list.getLength(); i++)
				{
					markElement(tree, ((Element)element_list.item(i)).getAttribute("GUID"));
				}
				// the list is live, so removing from its end keeps the indexes of the rest
				for(int i=element_list.getLength()-1; i>=0; i--)
				{
					filter.item(0).removeChild(element_list.item(i));
				}
			}
			catch(Exception e)
			{
				
			}
			
			try{
				NodeList folder_list = ((Element) filter.item(0)).getElementsByTagName("FOLDER");
				for(int i=0; i<folder_list.getLength(); i++)
				{
					markFolder(tree, ((Element)folder_list.item(i)).getAttribute("GUID"));
				}
				for(int i=folder_list.getLength()-1; i>=0; i--)
				{
					filter.item(0).removeChild(folder_list.item(i));
				}
			}
			catch(Exception e)
			{
				
			}
			
			try{
					NodeList prod_list = ((Element)filter.item(0)).getElementsByTagName("PRODUCER");
					for(int i=0;i<prod_list.getLength(); i++)
					{
						// Setting UNCHECKED first means the CHECKED call always changes the
						// producer's state, even when it was already checked.
						unmarkProducer(tree, ((Element) prod_list.item(i)).getAttribute("GUID"));
						markProducer(tree, ((Element) prod_list.item(i)).getAttribute("GUID"));
					}
					
				}
				catch(Exception e)
				{
					
				}
		}catch(Exception e)
		{

		}
	}
	
	/**
	 * Marks producers, then folders, then elements, skipping nested PRODUCER and FOLDER tags by
	 * their parent instead of removing nodes. A parse error or a document without FILTER is not
	 * caught here and reaches the caller; each marking pass has its own catch, so one failing pass
	 * does not stop the next.
	 */
	public void importFilters(Tree tree, String xmlFilter) {
		Document domDocument;


		domDocument = XMLParser.parse(xmlFilter);
		NodeList filter = domDocument.getElementsByTagName("FILTER");
		
		
		
		int prodsNum = filter.item(0).getChildNodes().getLength();
		NodeList filter_nodes = filter.item(0).getChildNodes();
		for(int i=0; i<filter.item(0).getChildNodes().getLength(); i++)
		{
		}
		
		
		try{
			// getElementsByTagName searches all descendants; PRODUCER and FOLDER tags nested inside
			// FOLDER and ELEMENT only tell where that entry is, so only FILTER's own are marked.
			NodeList producer_list = ((Element) filter.item(0)).getElementsByTagName("PRODUCER");
			for(int i=0; i<producer_list.getLength(); i++)
			{
				
				if(!producer_list.item(i).getParentNode().getNodeName().equals("FILTER")) continue;
				markProducer(tree, ((Element)producer_list.item(i)).getAttribute("GUID"));
			}
		}
		catch(Exception e)
		{
			
		}
		
		
		
		try{
			NodeList folder_list = ((Element) filter.item(0)).getElementsByTagName("FOLDER");
			for(int i=0; i<folder_list.getLength(); i++)
			{
				if(!folder_list.item(i).getParentNode().getNodeName().equals("FILTER")) continue;
				markFolder(tree, ((Element)folder_list.item(i)).getAttribute("GUID"));
			}
		}
		catch(Exception e)
		{
			
		}
		
		
		
		try{
			// ELEMENT tags are taken at any depth, with no parent check.
			NodeList element_list = ((Element) filter.item(0)).getElementsByTagName("ELEMENT");
			for(int i=0; i<element_list.getLength(); i++)
			{
				markElement(tree, ((Element)element_list.item(i)).getAttribute("GUID"));
			}
		}
		catch(Exception e)
		{
			
		}
		
	}
	
	/**
	 * Compares only top-level items; for id "ABC" an item must have id "Prd{ABC}". Every matching
	 * item is checked, not just the first.
	 */
	private void markProducer(Tree tree, String id)
	{
		String idToCheck = new StringBuilder("Prd{").append(id).append("}").toString();
		for(int i=0; i<tree.getItemCount(); i++)
		{
			FilterItem item = get(tree.getItem(i));
			if(item.id.equals(idToCheck))
				item.setState(FilterItem.CHECKED);
		}
	}
	
	/**
	 * Mirror of markProducer that sets matching top-level items UNCHECKED.
	 */
	private void unmarkProducer(Tree tree, String id)
	{
		String idToCheck = new StringBuilder("Prd{").append(id).append("}").toString();
		for(int i=0; i<tree.getItemCount(); i++)
		{
			FilterItem item = get(tree.getItem(i));
			if(item.id.equals(idToCheck))
				item.setState(FilterItem.UNCHECKED);
		}
	}
	
	/**
	 * Searches only the second tree level against "Fld{" + id + "}"; a folder id at any other
	 * depth is not found.
	 */
	private void markFolder(Tree tree, String id)
	{
		String idToCheck = new StringBuilder("Fld{").append(id).append("}").toString();
		for(int i=0; i<tree.getItemCount(); i++)
		{
			for(int j =0;j<tree.getItem(i).getChildCount();j++)
			{
				FilterItem item = get(tree.getItem(i).getChild(j));
				if(item.id.equals(idToCheck))
				{
					item.setState(FilterItem.CHECKED);
					item.updateStates(idToCheck);
				}
			}
		}
	}
	
	/**
	 * Compares "{" + id + "}" against every item at the third level and then at the fourth, so an
	 * element listed under several folders, or at both depths, is checked wherever it appears.
	 */
	private void markElement(Tree tree, String id)
	{
		
		String idToCheck = new StringBuilder("{").append(id).append("}").toString();
		for(int i=0; i<tree.getItemCount(); i++)
		{
			for(int j =0;j<tree.getItem(i).getChildCount();j++)
			{
				for(int k=0; k<tree.getItem(i).getChild(j).getChildCount();k++)
				{
					FilterItem item = get(tree.getItem(i).getChild(j).getChild(k));
					if(item.id.equals(idToCheck))
					{
						item.setState(FilterItem.CHECKED);
						item.updateStates(idToCheck);
					}
				}
			}
		}
		
		for(int i=0; i<tree.getItemCount(); i++)
		{
			for(int j =0;j<tree.getItem(i).getChildCount();j++)
			{
				for(int k=0; k<tree.getItem(i).getChild(j).getChildCount();k++)
				{
					for( int g=0; g<tree.getItem(i).getChild(j).getChild(k).getChildCount(); g++ )
					{
						FilterItem item = get(tree.getItem(i).getChild(j).getChild(k).getChild(g));
						if(item.id.equals(idToCheck))
						{
							item.setState(FilterItem.CHECKED);
							item.updateStates(idToCheck);
						}
					}
				}
			}
		}
	}
	
	
	private void markSubElement(Tree tree, String id)
	{
		
	}

	/**
	 * Builds the filter in five passes: producers, folders, third-level items, fourth-level items
	 * under checked folders, then fourth-level items under partially checked folders. A CHECKED
	 * producer is written as one tag and none of its descendants are visited. A checked folder
	 * gets a tag, yet its checked fourth-level items are still written in the fourth pass. With
	 * nothing checked the result is "<FILTER></FILTER>".
	 */
	public String exportFilters(Tree tree)
	{
		String ret = "<FILTER>";
		folders.clear();
		partialFolders.clear();
		markedFolders.clear();
		elements.clear();
		subelements.clear();
		addedItems.clear();
		addedSubElements.clear();
		
		for(int i=0; i<tree.getItemCount(); i++)
		{
			// Only a PARTIALLY_CHECKED producer has its folders queued; a CHECKED one is covered
			// by its producer tag, and an unchecked one adds nothing.
			if(get(tree.getItem(i)).state == FilterItem.CHECKED)
				ret = new StringBuilder(ret).append(generateProducerString(get(tree.getItem(i)).id)).toString();
			else if(get(tree.getItem(i)).state == FilterItem.PARTIALLY_CHECKED)
			{
				for(int j =0;j<tree.getItem(i).getChildCount();j++)
				{
					folders.add(tree.getItem(i).getChild(j));
					
				}
			}
		}
		for(int i=0; i<folders.size(); i++)
		{
			if(get(folders.get(i)).state == FilterItem.CHECKED)
			{
				markedFolders.add(folders.get(i));
				ret = new StringBuilder(ret).append(generateFolderString(get(folders.get(i)).id)).toString();
			}
			else if(get(folders.get(i)).state == FilterItem.PARTIALLY_CHECKED)
			{
				partialFolders.add(folders.get(i));
				for(int j =0;j<folders.get(i).getChildCount();j++)
				{
					elements.add(folders.get(i).getChild(j));
				}
			}
			
		}
		
		for(int i=0; i<elements.size(); i++)
		{
			if(get(elements.get(i)).state == FilterItem.CHECKED)
			{
				if(get(elements.get(i)).hasTwinItems == false)
				{
					// A third-level item of type TYPE_SUBFOLDER is written as a FOLDER tag and any
					// other as an ELEMENT tag. Items without twins are written directly and are
					// not recorded in addedItems.
					ret = new StringBuilder(ret).append(get(elements.get(i)).getType() == FilterItem.TYPE_SUBFOLDER ? generateFolderString(get(elements.get(i)).id) : generateElementString(get(elements.get(i)).id)).toString();
				}
				else if(get(elements.get(i)).hasTwinItems == true)
				{
					// A twin is skipped when contains on a checked folder returns true for its id,
					// and is otherwise written only the first time its id is seen.
					if(!excludedFromFilter(elements.get(i),markedFolders))
					{
						if(!alreadyAdded(elements.get(i), addedItems))
						{
							ret = new StringBuilder(ret).append(get(elements.get(i)).getType() == FilterItem.TYPE_SUBFOLDER ? generateFolderString(get(elements.get(i)).id) : generateElementString(get(elements.get(i)).id)).toString();
							addedItems.add(elements.get(i));
						}
					}
				}
			}
		}
		
		// Fourth-level items under checked folders: items without twins are written each time they
		// are met, twins once per id through addedSubElements.
		for(int i=0; i<markedFolders.size(); i++)
		{
			for(int j=0; j<markedFolders.get(i).getChildCount(); j++ )
			{
				for(int k=0; k<markedFolders.get(i).getChild(j).getChildCount(); k++)
				{
					FilterItem item = get(markedFolders.get(i).getChild(j).getChild(k));
					if(item.state == FilterItem.CHECKED && item.hasTwinItems == false)
					{
						ret = new StringBuilder(ret).append(generateElementString(item.id)).toString();
					}
					else if(item.state == FilterItem.CHECKED && item.hasTwinItems == true)
					{
						if(!alreadyAdded(markedFolders.get(i).getChild(j).getChild(k), addedSubElements))
						{
							ret = new StringBuilder(ret).append(generateElementString(item.id)).toString();
							addedSubElements.add(markedFolders.get(i).getChild(j).getChild(k));
						}
					}
				}
				
			}
			
		}
		
		// Same walk for partially checked folders, sharing addedSubElements with the previous pass
		// so a twin written there is not repeated here.
		for(int i=0; i<partialFolders.size(); i++)
		{
			for(int j=0; j<partialFolders.get(i).getChildCount(); j++ )
			{
				for(int k=0; k<partialFolders.get(i).getChild(j).getChildCount(); k++)
				{
					FilterItem item = get(partialFolders.get(i).getChild(j).getChild(k));
					if(item.state == FilterItem.CHECKED && item.hasTwinItems == false)
					{
						ret = new StringBuilder(ret).append(generateElementString(item.id)).toString();
					}
					else if(item.state == FilterItem.CHECKED && item.hasTwinItems == true)
					{
						if(!alreadyAdded(partialFolders.get(i).getChild(j).getChild(k), addedSubElements))
						{
							ret = new StringBuilder(ret).append(generateElementString(item.id)).toString();
							addedSubElements.add(partialFolders.get(i).getChild(j).getChild(k));
						}
					}
				}
				
			}
			
		}
		
		ret = new StringBuilder(ret).append("</FILTER>").toString();
		return ret;
	}
	
	/**
	 * True when contains on any of the given folders' FilterItems returns true for the element's
	 * id; an empty list gives false.
	 */
	private boolean excludedFromFilter(TreeItem element, ArrayList<TreeItem> markedFolders)
	{
		boolean ret;
		ret = false;
		for(int i=0; i<markedFolders.size(); i++)
		{
			if(get(markedFolders.get(i)).contains(((FilterItem)element.getWidget()).id))
			{
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Compares by FilterItem id rather than by TreeItem, so a different tree item with the same id
	 * counts as added. An empty list gives false.
	 */
	private boolean alreadyAdded(TreeItem item, ArrayList<TreeItem> addedItems)
	{
		boolean ret;
		ret = false;
		for(int i=0; i<addedItems.size(); i++)
		{
			if(get(item).id.equals(get(addedItems.get(i)).id))
			{
				ret = true;
			}
		}
		return ret;
	}
	
	
	private String getProducers(Tree tree)
	{
		String ret = new String();
		for(int i=0; i<tree.getItemCount(); i++)
		{
			if(get(tree.getItem(i)).state == FilterItem.CHECKED)
			ret = new StringBuilder(ret).append(generateProducerString(get(tree.getItem(i)).id)).toString();
		}
		
		return ret;
	}
	
	/**
	 * Every tree item read by this class must hold a FilterItem as its widget, or the cast throws
	 * ClassCastException.
	 */
	private FilterItem get(TreeItem it)
	{
		return (FilterItem)it.getWidget();
	}
	
	/**
	 * Strips every brace from the id, so "{ABC}" becomes <ELEMENT GUID="ABC"></ELEMENT>.
	 */
	private String generateElementString(String id)
	{
		String guid = id.replace("{", "");
		guid = guid.replace("}", "");
		return new StringBuilder("<ELEMENT GUID=\"").append(guid).append("\">").append("</ELEMENT>").toString();
		
	}
	/**
	 * Removes the "Fld{" prefix and every "}", so "Fld{ABC}" gives <FOLDER GUID="ABC"></FOLDER>.
	 */
	private String generateFolderString(String id)
	{
		String guid = id.replace("Fld{", "");
		guid = guid.replace("}", "");
		return new StringBuilder("<FOLDER GUID=\"").append(guid).append("\">").append("</FOLDER>").toString();
		
	}
	/**
	 * Same for producers: "Prd{ABC}" gives <PRODUCER GUID="ABC"></PRODUCER>.
	 */
	private String generateProducerString(String id)
	{
		String guid = id.replace("Prd{", "");
		guid = guid.replace("}", "");
		return new StringBuilder("<PRODUCER GUID=\"").append(guid).append("\">").append("</PRODUCER>").toString();
		
	}
	
}
