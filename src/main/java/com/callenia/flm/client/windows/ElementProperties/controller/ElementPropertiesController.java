/*
 * Fills a properties window from an XML element description and turns user edits into update
 * requests to a server. parseXml reads the first "element" node. Its fixed section fills widgets
 * that already exist, looked up by id in the shared staticElementsMap. Each tab node in its
 * dynamic section becomes a new parameters tab: a FlexTable with one row per cell. Text boxes,
 * fields, check boxes, combo boxes and radio buttons get handlers that post an XML update through
 * the shared RequestBuilder. The server's reply is built into a replacement
 * ElementPropertiesWindow, which then becomes parentWindow. parseXml must run before any request,
 * because it sets the elementId and elementName that update and delete requests carry.
 */
package com.callenia.flm.client.windows.ElementProperties.controller;

import com.callenia.flm.client.demo.DemoPanel;
import com.callenia.flm.client.misc.Constants;
import com.callenia.flm.client.windows.ElementProperties.ElementPropertiesWindow;
import com.callenia.flm.client.windows.ElementProperties.template.ElementPropertiesWindowTemplate;
import com.callenia.flm.client.windows.controls.FLMComboBox;
import com.callenia.flm.client.windows.controls.FLMTabScrollablePanel;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RadioButton;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Element;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.HashMap;

/**
 * Owns the parsing state for one element: its id and name, the last tab built, and the registry of
 * dynamic cells.
 */
public class ElementPropertiesController {
	
	/**
	 * One DynamicElement per dynamic cell that has an id, keyed by that id; filled by parseCell
	 * and read by disableAllControls.
	 */
	private HashMap<String, DynamicElement> dynamicElementsMap = null;
	/**
	 * Widgets already built by the window, keyed by the ids used in the fixed section;
	 * parseFixedElements casts each lookup to the type its XML node names, so the node type and
	 * the registered widget must agree.
	 */
	private HashMap<String, UIObject> staticElementsMap = null;
	
	/**
	 * Default widths; text boxes, fields and combos get theirs both as an inline style and, except
	 * fields, through setWidth, while check boxes and radio buttons get theirs only through
	 * setWidth.
	 */
	private final String TEXTBOX_DEFAULT_WIDTH = "250px";
	private final String FIELDBOX_DEFAULT_WIDTH = "250px";
	private final String CHECKBOX_DEFAULT_WIDTH = "160px";
	private final String RADIO_DEFAULT_WIDTH = "160px";
	private final String COMBO_DEFAULT_WIDTH = "254px";

	/**
	 * Name of the most recently built tab; after parseXml it is the name of the last tab node in
	 * document order.
	 */
	private String lastTab ="";
	/**
	 * Set from the first "element" node by parseXml; sendChanges puts both into every update
	 * request, and sendClose puts the id into the delete request.
	 */
	private String elementId ="";
	private String elementName ="";
	/**
	 * Closes the update document opened by createUpdateStringBeg.
	 */
	private final String updateStringEnd = "</update>";
	private String updateContent = "";
	/**
	 * One POST builder shared by sendChanges, sendClose and exportToCSV; each sets the XML
	 * Content-Type header on it before sending.
	 */
	RequestBuilder rb = new RequestBuilder(RequestBuilder.POST,"http://app-server.example:15990/flm-ps24");
	/**
	 * Reassigned to the replacement window after each update response, so later requests and
	 * callbacks work on the newest window.
	 */
	ElementPropertiesWindow parentWindow;
	
	/**
	 * The dynamic map starts empty; the static map is the caller's own map, stored by reference.
	 */
	public ElementPropertiesController(HashMap<String, UIObject>staticElementsMap, ElementPropertiesWindow mainWindow) {
		this.dynamicElementsMap = new HashMap<String, ElementPropertiesController.DynamicElement>();
		this.staticElementsMap = staticElementsMap;
		this.parentWindow=mainWindow;
	}
	
	/**
	 * Opens an update element with a locale part from Constants.getLocale(), an optional context
	 * attribute, and the given id and name inserted as they are, so callers escape them first
	 * (sendChanges does). For example, id "42" and name "Pump" give text ending in id="42" name
	 * ="Pump">.
	 */
	public String createUpdateStringBeg(String name, String id)
	{
		String context =""; 
		// The context attribute is added only when DemoPanel.context is non-empty; otherwise
		// nothing is inserted.
		if (!DemoPanel.context.equals("")) context = "context=\""+DemoPanel.context+"\"";
		return "<update "+Constants.getLocale()+context+" id=\""+id+"\"" +  " name =\""+name+"\">";
	}
	/**
	 * Builds one self-closing field element pairing a control id with its new value; sendChanges
	 * puts exactly one of these in each update.
	 */
	public String createUpdateStringContent(String id, String value)
	{
		return "<field"+Constants.getLocale()+"id=\""+id+"\"" + " value =\""+value+"\"/>";
	}
	
	public String getLastTab() {return lastTab;}

	/**
	 * Only direct children of the first "element" node whose names match the fixed or dynamic type
	 * are handled; other element children are ignored, and text or comment nodes are skipped.
	 */
	public void parseXml(String xml) {
		Document domDocument = XMLParser.parse(xml);
		NodeList element = domDocument.getElementsByTagName("element");
		// getElementsByTagName searches the whole document, so this is the first "element" tag in
		// document order, at any depth.
		elementId = ((com.google.gwt.xml.client.Element)element.item(0)).getAttribute("id");
		parentWindow.setId(elementId);
		elementName = ((com.google.gwt.xml.client.Element)element.item(0)).getAttribute("name");
		NodeList childs = element.item(0).getChildNodes();
		
		for(int i = 0; i < childs.getLength(); i++) {
			Node node = childs.item(i);
			if(node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element currentElement = (Element)node;
			String type = currentElement.getNodeName();
			if(type.equals(Constants.FIXED_TYPE)) {
				parseFixedElements(currentElement);
			} else if(type.equals(Constants.DYNAMIC_TYPE)) {
				parseDynamicElements(currentElement);
			}
		}
		// The selected tab indices are read before the locale and size calls and then handed back
		// to setSelectedTab.
		int selectedPropTab = parentWindow.getSelectedTabProp(); 
		int selectedImg = parentWindow.getSelectedTabImag();
		parentWindow.setButtonsLocale();
		parentWindow.setSelectedTab(selectedPropTab, selectedImg);
		parentWindow.propagateSize();
		// Runs last, after every tab has been added, and gets the id just read.
		parentWindow.elementTemplate.decodeElementXml(this.elementId);
		
	}
	
	/**
	 * Each child fills a pre-built widget found by its id attribute: text boxes take "value",
	 * buttons take "label", combos get options appended, and images take "src" with the file name
	 * lower-cased. Check box nodes change nothing. Model nodes set the model path, file name and
	 * both model flags to true. Any other node name sets both flags to false, so a model node
	 * followed by an unknown node leaves the flags false.
	 */
	private void parseFixedElements(Element fixedElement) {
		NodeList childs = fixedElement.getChildNodes();
		for(int i = 0; i < childs.getLength(); i++) {
			Node node = childs.item(i);
			if(node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element currentElement = (Element)node;
			String type = currentElement.getNodeName();
			if(type.equals(Constants.TEXT_BOX_TYPE)) {
				((TextBox)staticElementsMap.get(currentElement.getAttribute("id"))).setText(currentElement.getAttribute("value"));			
			}
			else if(type.equals(Constants.BUTTON_TYPE)) {
				((Button)staticElementsMap.get(currentElement.getAttribute("id"))).setText(currentElement.getAttribute("label"));
				// The button's "value" is used as a URL, but only the price list and catalog
				// buttons pass it to the window.
				String url = currentElement.getAttribute("value");
				if (currentElement.getAttribute("id").equals(ElementPropertiesWindowTemplate.PRICE_LIST_BUTTON_ID)) {
					this.parentWindow.setPriceUrl(url);
				} else if (currentElement.getAttribute("id").equals(ElementPropertiesWindowTemplate.CATALOG_BUTTON_ID)) {
					this.parentWindow.setCatUrl(url);
				} 
				
			}
			else if(type.equals(Constants.CHECKBOX_TYPE)) {
				
			}
			else if(type.equals(Constants.COMBO_BOX_TYPE)) {
				// Options are appended to the combo already in the static map; any options it held
				// before are not removed here.
				parseListBox(currentElement,(FLMComboBox)staticElementsMap.get(currentElement.getAttribute("id")) );
			}
			else if (type.equals(Constants.IMAGE_TYPE)) {
				((Image)staticElementsMap.get(currentElement.getAttribute("id"))).setUrl(lowerCaseURL(currentElement.getAttribute("src")));
				// Only the picture image also hands its lower-cased URL to the window.
				if (currentElement.getAttribute("id").equals(ElementPropertiesWindowTemplate.PICTURE_ID))
				{
				this.parentWindow.setPictureUrl((lowerCaseURL(currentElement.getAttribute("src"))));
				}
			}
			else if (type.equals(Constants.MODEL_TYPE))
			{
					// Only this branch sets both flags to true.
					parentWindow.setModelPath(currentElement.getAttribute("path"));
					parentWindow.setModelFilename(currentElement.getAttribute("filename"));
					parentWindow.setIsModelExist(true);
					parentWindow.setInitVisualisationTab(true);
			}
			else
			{
				// Reached by every node name not matched above, including ones that follow a model
				// node, and each such node resets both flags.
				parentWindow.setIsModelExist(false);
				parentWindow.setInitVisualisationTab(false);
			}
			
		}
	}
	// Lower-cases only the last path segment (the file name) of the URL.
	public static String lowerCaseURL(String in)
	{
		// Split on "/" and lower-case the last piece: "Images/Pump.PNG" gives "Images/pump.png".
		// String.split drops trailing empty pieces, so "a/B/" comes back as "a/B", and a string
		// with no "/" is lower-cased whole.
		String res = in;
		String[] tab = (res.split("/"));
		String last = tab[tab.length-1].toLowerCase();
		res ="";
		for (int i =0; i<tab.length-1;i++)
		{
			res=res+tab[i]+"/";
		}
		res=res+last;
		return res;
	}
	
	/**
	 * Only tab children are handled; each one adds one tab through parseTab.
	 */
	private void parseDynamicElements(Element dynamicElement) {
		NodeList childs = dynamicElement.getChildNodes();
		for(int i = 0; i < childs.getLength(); i++) {
			Node node = childs.item(i);
			if(node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element currentElement = (Element)node;
			String type = currentElement.getNodeName();
			if(type.equals(Constants.TAB_TYPE)) {
				parseTab(currentElement);
			}
		}
	}
	
	/**
	 * Each element child becomes a non-wrapping Label coloured by its "color" attribute.
	 */
	private void parseListBox(Element elementListbox, FLMComboBox outBox) {
		NodeList options = elementListbox.getChildNodes();
		for(int i = 0; i < options.getLength(); i++) {
			Node optionChild = options.item(i);
			if(optionChild.getNodeType() != Node.ELEMENT_NODE) continue;
			Element optionElement = (Element)optionChild;
			Label lbl = new Label(optionElement.getAttribute("value"));
			lbl.setWordWrap(false);
			lbl.getElement().getStyle().setColor(optionElement.getAttribute("color"));
			// The key is the child's index among all child nodes, text nodes included, so with
			// whitespace between options the keys can run "1", "3", "5" instead of 0, 1, 2.
			outBox.add(""+i, lbl);
		}
	}
	
	/**
	 * Builds one tab: every element child becomes a row (or rows) of a new FlexTable through
	 * parseCell. That table sits in a HorizontalPanel appended to the parameters tab panel from
	 * the static map, under the tab node's name.
	 */
	private void parseTab(Element tabElement) {
		
		// The parameters tab panel must be in staticElementsMap under PARAMETERS_TAB_ID, since
		// every tab is added to it.
		FLMTabScrollablePanel tabPanel = (FLMTabScrollablePanel)staticElementsMap.get(ElementPropertiesWindowTemplate.PARAMETERS_TAB_ID);
		NodeList elements = tabElement.getChildNodes();
		FlexTable tablePanel = new FlexTable();
		for (int i=0; i<elements.getLength(); ++i)
		{
			Node elem = elements.item(i);
			if(elem.getNodeType() != Node.ELEMENT_NODE) continue;
			parseCell( tablePanel,(Element)elem);
			tablePanel.getElement().setId("tab_content_test");
			tablePanel.setStyleName("flm_ParamTabContent");
			
			tablePanel.setVisible(true);
		}
		// The table is left-aligned inside its own HorizontalPanel, and that panel becomes the
		// tab's content.
		HorizontalPanel mainPanel = new HorizontalPanel();
		mainPanel.add(tablePanel);
		mainPanel.setCellHorizontalAlignment(tablePanel,HasHorizontalAlignment.ALIGN_LEFT);
		
		mainPanel.setVisible(true);
		
		String  tabName = tabElement.getAttribute("name");
		tabPanel.add(mainPanel,tabName);
		// add appends, so the newly added tab's button is the last one in the tab bar.
		int lastTabIndex = tabPanel.getTabBar().getWidgetCount()-1;
		// A name containing "BOM:" anywhere, for example "Parts BOM: main", gets the BOM tab
		// style; every other name gets the parameter style.
		if  (tabName.indexOf("BOM:") != -1) {
			tabPanel.getTabBar().getWidget(lastTabIndex).setStyleName("flm_BOMTab",true);
		} else {
			tabPanel.getTabBar().getWidget(lastTabIndex).setStyleName("flm_ParamTab",true);
		}
		// These lookups must come after tabPanel.add, because before it mainPanel has no parent;
		// setPropertyString on "style" replaces the whole inline style each time.
		mainPanel.getElement().setId("flm_MainPanel");
		mainPanel.getElement().setPropertyString("style", "overflow: visible; width: 100%;");
		mainPanel.getParent().getElement().setId("flm_mainPanelParent");
		mainPanel.getParent().getElement().setPropertyString("style", "position: relative; overflow: visible; top: 30px;");
		
		mainPanel.getElement().getParentElement().setId("flm_mainPanelParentNode");
		mainPanel.getElement().getParentElement().setPropertyString("style", "overflow: visible; top: 30px;");
		
		mainPanel.getParent().getElement().getParentElement().setId("flm_mainPanelParent_2");
		mainPanel.getParent().getElement().getParentElement().setPropertyString("style", "position: relative; overflow: visible; top: 30px;");
		
		// Overwritten for each tab, so only the last tab's name is kept.
		lastTab = tabElement.getAttribute("name");
		tabPanel.setWidth("100%");
		tabPanel.setHeight("100%");
		
		
		
		tabPanel.getElement().setId("flm_TabLayoutPanel");
	}
	
	/**
	 * Builds the widgets for one cell, appends them to parent as a new row, and records the cell
	 * in dynamicElementsMap when it has an id.
	 */
	private void parseCell(FlexTable parent, Element cell) {
		String type = cell.getNodeName();
		String id = cell.getAttribute("id");
		DynamicElement dynamicElement = new DynamicElement();
		// A cell without an id still gets its widgets but is not registered.
		if(id != null) {
			dynamicElement.id = id;
			// sendOnChange is true only for onChange="send"; it controls only text boxes and
			// fields, while check boxes, combos and radios send on every change.
			if(cell.hasAttribute("onChange")) {
				dynamicElement.sendOnChange = cell.getAttribute("onChange").equals("send");
			} else {
				dynamicElement.sendOnChange = false;
			}
			// A repeated id replaces the earlier entry, so only the last cell with that id is
			// reached by disableAllControls.
			dynamicElementsMap.put(dynamicElement.id, dynamicElement);
		}

		// Dispatch on the node name: a field with a "url" attribute becomes a link, other fields a
		// multi-line box, and button or image cells produce no widget.
		if(type.equals(Constants.TEXT_BOX_TYPE)) {
			parseTextBox(parent, cell, dynamicElement);
		} else if(type.equals(Constants.FIELD_TYPE)) {
			if(cell.hasAttribute("url")) {
				parseLink(parent, cell, dynamicElement);
			} else {
				parseFieldBox(parent, cell, dynamicElement);
			}
		} else 	if(type.equals(Constants.BUTTON_TYPE)) {
		
		} else if(type.equals(Constants.CHECKBOX_TYPE)) {
			parseCheckbox(parent,cell, dynamicElement);
		} else if(type.equals(Constants.COMBO_BOX_TYPE)) {
			parseComboBox(parent,cell, dynamicElement);
		} else if(type.equals(Constants.IMAGE_TYPE)) {
			
		} else if(type.equals(Constants.RADIO_BUTTON_TYPE)) {
			parseRadioButton(parent,cell, dynamicElement);
		} else  if(type.equals(Constants.CAPTION_PANEL_TYPE)) {
			
			// A caption panel parses its children recursively into a nested FlexTable; nested
			// cells register in the same dynamicElementsMap as top-level ones.
			CaptionPanel captionPanel = new CaptionPanel(cell.getAttribute("value"));
			NodeList captionElements = cell.getChildNodes();
			FlexTable panel = new FlexTable();
			for(int i = 0; i < captionElements.getLength(); ++i) {
				Node captionNode = captionElements.item(i);
				if(captionNode.getNodeType() != Node.ELEMENT_NODE) continue;
				
				parseCell(panel,(Element)captionNode);
					
			}
			captionPanel.add(panel);
			// Using the current row count as the index appends a new row that spans both columns.
			int numRows = parent.getRowCount();
			parent.setWidget(numRows, 0, captionPanel);
			parent.getFlexCellFormatter().setColSpan( numRows, 0, 2 );
		}
	}
	
	/**
	 * Keeps the cell's stored value in step with every change, but posts it only when the cell's
	 * sendOnChange is set.
	 */
	private class TextBoxChangeHandler implements ValueChangeHandler<String> {

		private String id;
		private DynamicElement dynamicElement;
		
		TextBoxChangeHandler(String id_, DynamicElement dynamicElement_) {
			this.id = id_;
			this.dynamicElement = dynamicElement_;
		}
		
		@Override
		public void onValueChange(ValueChangeEvent<String> event) {
			this.dynamicElement.value = event.getValue();
			if(this.dynamicElement.isSendOnChange()) {
				sendChanges(this.id,((TextBox)event.getSource()).getText());
			}
		}
		
	}
	
	/**
	 * Places a label in column 0 and a TextBox in column 1 of a new row, and links the box to its
	 * DynamicElement through the change handler.
	 */
	private void parseTextBox(FlexTable parent, Element textBoxElement, DynamicElement dynamicElement) {
		TextBox textBox = new TextBox();
		String id = textBoxElement.getAttribute("id");
		textBox.setText(textBoxElement.getAttribute("value"));
		// Enabled only when "enabled" is exactly "true"; a missing attribute leaves the box
		// disabled.
		textBox.setEnabled("true".equals(textBoxElement.getAttribute("enabled")));
		
		// The inline style replaces any existing one, and setWidth then applies the same width
		// again.
		textBox.getElement().setPropertyString("style", "width: "+TEXTBOX_DEFAULT_WIDTH+"; resize: none;");
		textBox.setWidth(TEXTBOX_DEFAULT_WIDTH);
		
		textBox.addValueChangeHandler(new TextBoxChangeHandler(id, dynamicElement));
		
		// Starts as the XML value; the change handler updates it afterwards.
		dynamicElement.value = textBoxElement.getAttribute("value");
		dynamicElement.setUiWidget(textBox);
		int numRows = parent.getRowCount();
		Label lbl = new Label(textBoxElement.getAttribute("label"));
		lbl.setWordWrap(false);
		parent.setWidget(numRows, 0, lbl);
		parent.setWidget(numRows, 1, textBox);
		
	}
	
	/**
	 * Same behaviour as the text box handler, reading the text from a TextArea source.
	 */
	private class FieldChangeHandler implements ValueChangeHandler<String> {

		private String id;
		private DynamicElement dynamicElement;
		
		FieldChangeHandler(String id_, DynamicElement dynamicElement_) {
			this.id = id_;
			this.dynamicElement = dynamicElement_;
		}
		
		@Override
		public void onValueChange(ValueChangeEvent<String> event) {
			this.dynamicElement.value = event.getValue();
			if(this.dynamicElement.isSendOnChange()) {
				sendChanges(this.id,((TextArea)event.getSource()).getText());
			}
		}
		
	}
	
	/**
	 * Builds a TextArea row like parseTextBox, sized by the length of its initial value.
	 */
	private void parseFieldBox(FlexTable parent, Element textBoxElement, DynamicElement dynamicElement) {
		TextArea textBox = new TextArea();
		

		
		String id = textBoxElement.getAttribute("id");
		String fieldValue = textBoxElement.getAttribute("value");
		// Long values get three visible lines: a 46-character value shows 3 lines, a 45-character
		// one shows 1.
		if (fieldValue.length()>45)
		{
			textBox.setVisibleLines(3);
		}
		else
		{
			textBox.setVisibleLines(1);
		}
		textBox.setText(fieldValue);
		textBox.setEnabled("true".equals(textBoxElement.getAttribute("enabled")));
		textBox.getElement().setPropertyString("style", "width: "+FIELDBOX_DEFAULT_WIDTH+"; resize: none;");
		textBox.addValueChangeHandler(new FieldChangeHandler(id, dynamicElement));
		
		dynamicElement.value = textBoxElement.getAttribute("value");
		
		dynamicElement.setUiWidget(textBox);
		int numRows = parent.getRowCount();
		Label lbl = new Label(textBoxElement.getAttribute("label"));
		lbl.setWordWrap(false);
		parent.setWidget(numRows, 0, lbl);
		parent.setWidget(numRows, 1, textBox);
		
	}
	
	private class LinkChangeHandler implements ValueChangeHandler<String> {

		private String id;
		private DynamicElement dynamicElement;
		
		LinkChangeHandler(String id_, DynamicElement dynamicElement_) {
			this.id = id_;
			this.dynamicElement = dynamicElement_;
		}
		
		@Override
		public void onValueChange(ValueChangeEvent<String> event) {
			this.dynamicElement.value = event.getValue();
			if(this.dynamicElement.isSendOnChange()) {
				sendChanges(this.id,((Anchor)event.getSource()).getText());
			}
		}
		
	}
	
	/**
	 * Builds an Anchor row showing "value" and opening "url" in a new browser window; no change
	 * handler is attached, so links never send updates.
	 */
	private void parseLink(FlexTable parent, Element linkElement, DynamicElement dynamicElement) {
		linkElement.getAttribute("id");
		String linkText = linkElement.getAttribute("value");
		String linkHref = linkElement.getAttribute("url");
		Anchor linkBox = new Anchor(linkText,linkHref,"_blank");
		linkBox.setHref(linkHref);
		
		dynamicElement.value = linkElement.getAttribute("value");
		dynamicElement.linkHrefValue = linkElement.getAttribute("url");
		// Stored as the link widget rather than the uiWidget, so DynamicElement.setEnabled does
		// not reach it.
		dynamicElement.setLinkWidget(linkBox);
		int numRows = parent.getRowCount();
		Label lbl = new Label(linkElement.getAttribute("label"));
		lbl.setWordWrap(false);
		parent.setWidget(numRows, 0, lbl);
		parent.setWidget(numRows, 1, linkBox);
		
	}
	
	
	
	/**
	 * Sends the configured value for the new checked state on every change, ignoring sendOnChange.
	 */
	class CheckBoxChangeHandler implements ValueChangeHandler<Boolean> {

		private String id;
		private String trueValue;
		private String falseValue;
		
		CheckBoxChangeHandler(String id_, String tVal, String fVal) {
			this.id = id_;
			// A missing true or false value becomes an empty string, so that state sends an empty
			// value.
			if (tVal!=null)
				this.trueValue = tVal;
			else
				this.trueValue = "";
			if (fVal!=null)
				this.falseValue =fVal;
			else
				this.falseValue = "";
		}
		
		@Override
		public void onValueChange(ValueChangeEvent<Boolean> event) {
			if (event.getValue()) {
				sendChanges(this.id,this.trueValue);
			} else {
				sendChanges(this.id,this.falseValue);
			}
		}
		
	}
	
	/**
	 * The CheckBox carries its own label and fills a new row spanning both columns, aligned left.
	 */
	private void parseCheckbox(FlexTable parent, Element checkboxElement, DynamicElement dynamicElement) {
		CheckBox checkBox = new CheckBox(checkboxElement.getAttribute("label"));
		checkBox.setEnabled("true".equals(checkboxElement.getAttribute("enabled")));
		// Checked only when "checked" is exactly "true".
		checkBox.setValue("true".equals(checkboxElement.getAttribute("checked")));
		
		String id = checkboxElement.getAttribute("id");
		checkBox.setWidth(CHECKBOX_DEFAULT_WIDTH);
		checkBox.addValueChangeHandler(
				new CheckBoxChangeHandler(id, checkboxElement.getAttribute("trueValue"),checkboxElement.getAttribute("falseValue") ));
		
		// The stored value comes from the "value" attribute, not from the checked state.
		dynamicElement.value = checkboxElement.getAttribute("value");
		dynamicElement.setUiWidget(checkBox);
		int numRows = parent.getRowCount();
		parent.setWidget(numRows, 0, checkBox);
		parent.getFlexCellFormatter().setColSpan( numRows, 0, 2 );
		parent.getFlexCellFormatter().setHorizontalAlignment( numRows, 0, HasHorizontalAlignment.ALIGN_LEFT );
	}
	
	/**
	 * Posts the combo's current text on every change, whether or not the cell's sendOnChange is
	 * set.
	 */
	private class ComboBoxChangeHandler implements ChangeHandler {

		private String id;
		
		ComboBoxChangeHandler(String id_) {
			this.id = id_;
		}
		
		@Override
		public void onChange(ChangeEvent event) {
			sendChanges(this.id,((FLMComboBox)event.getSource()).getText());
		}
		
	}
	
	// Returns the index of the last label equal to value, or 0 if none matches.
	private int findSelectedIndex(String value,FLMComboBox comboBox)
	{
		// Labels "A", "B", "A" with value "A" give 2; value "C" matches nothing and gives 0, the
		// same index as the first label.
		int index = 0;
		comboBox.getLabelCount();
		for (int i =0; i<comboBox.getLabelCount(); i++ )
		{
			String label = comboBox.getLabelItem(i);
			if (label.equals(value) ) {  index = i;
			}
		}
		
		return index;
	}
	
	/**
	 * Builds an FLMComboBox row: options come from the node's children, and the initial selection
	 * is the last option whose label equals "selected_value".
	 */
	private void parseComboBox(FlexTable parent, Element comboBoxElement, DynamicElement dynamicElement) {
		FLMComboBox combo = new FLMComboBox();
		int index = 0;
		
		// Stored as the combo rather than the uiWidget, so DynamicElement.setEnabled reaches it
		// through its second branch; no value is stored for combos.
		dynamicElement.setCombo(combo);
		
		String id = comboBoxElement.getAttribute("id");
		combo.setWidth(COMBO_DEFAULT_WIDTH);
		
		combo.getElement().setPropertyString("style", "width: "+COMBO_DEFAULT_WIDTH+"; resize: none;");
		
		combo.setLazyRenderingEnabled(false);
		
		// Custom text is allowed only for editable="true"; a missing attribute or any other value
		// disallows it.
		if (comboBoxElement.hasAttribute("editable"))
		{
			combo.setCustomTextAllowed(comboBoxElement.getAttribute("editable").equals("true"));
		}
		else
		{
			combo.setCustomTextAllowed(false);
		}
		
		parseListBox(comboBoxElement, combo);
		
		// With no option matching, index stays 0, so the first option is selected.
		index = findSelectedIndex(comboBoxElement.getAttribute("selected_value"),combo);
		
		// Without options, a non-empty "selected_value" is shown as the combo's text; with
		// options, the found index is selected.
		if (combo.getLabelCount()== 0) {
			String selectedValue = comboBoxElement.getAttribute("selected_value");
			if ((selectedValue != null) && (!selectedValue.equals(""))) {
				combo.setText(selectedValue);
			}
		} else
		{
			combo.setSelectedIndex(index);
			combo.select(index);
		}
		
		combo.addChangeHandler(new ComboBoxChangeHandler(id));
		
		int numRows = parent.getRowCount();
		Label lbl = new Label(comboBoxElement.getAttribute("label"));
		lbl.setWordWrap(false);
		parent.setWidget(numRows, 0, lbl);
		parent.getFlexCellFormatter().setHorizontalAlignment( numRows, 0, HasHorizontalAlignment.ALIGN_LEFT );
		parent.setWidget(numRows, 1, combo);
		
	}
	
	/**
	 * Only a button reporting true sends its value, so a change posts the newly chosen option and
	 * not the one left behind.
	 */
	private class RadioButtonChangeHandler implements ValueChangeHandler<Boolean> {

		private String id;
		private String value;
		
		RadioButtonChangeHandler(String id_, String val) {
			this.id = id_;
			this.value = val;
		}
		
		@Override
		public void onValueChange(ValueChangeEvent<Boolean> event) {
			if (event.getValue()) {
				sendChanges(this.id,this.value);
			}
		}
		
	}
	
	/**
	 * Builds a captioned group of radio buttons from the node's "radio" children and adds no
	 * widget to the DynamicElement, so setEnabled leaves the group alone.
	 */
	private void parseRadioButton(FlexTable parent, Element radioButtonElement, DynamicElement dynamicElement) {
		VerticalPanel panel = new VerticalPanel();
		boolean enabled = true;
		String selValue =radioButtonElement.getAttribute("value");
		String id = radioButtonElement.getAttribute("id");
	
		String singleRadioEn="";
		
		radioButtonElement.getAttribute("enabled");
		// Unlike text boxes, the group is enabled unless "enabled" is exactly "false".
		if ("false".equals(radioButtonElement.getAttribute("enabled")))
			enabled = false;
		
		NodeList elements = radioButtonElement.getChildNodes();
		
		for (int i = 0; i < elements.getLength(); ++i) {
			Node buttonItem = elements.item(i);
			
			if(buttonItem.getNodeType() == Node.ELEMENT_NODE) {
				if (buttonItem.getNodeName().equals("radio")) {
					Element radio = (Element)buttonItem;
					// The group name is the node's id, so only buttons from the same radio node
					// exclude one another.
					RadioButton radioButton = new RadioButton(radioButtonElement.getAttribute("id"),radio.getAttribute("text"));
					radioButton.setWidth(RADIO_DEFAULT_WIDTH);
					// A button starts checked when its value equals the node's "value"; with no
					// match, none is checked.
					radioButton.setValue(radio.getAttribute("value").equals(selValue));
					radioButton.addValueChangeHandler(new RadioButtonChangeHandler(id, radio.getAttribute("value")));
					singleRadioEn = radio.getAttribute("enabled");
					// A missing per-button "enabled" counts as enabled; a button is disabled if
					// either the group or it says "false".
					if(singleRadioEn==null) singleRadioEn = "true";
					if (!enabled||singleRadioEn.equals("false")) 
						radioButton.setEnabled(false);
					panel.add(radioButton);
				}
			}
		}
		// The caption panel fills a new row spanning both columns.
		int numRows = parent.getRowCount();
		CaptionPanel captionPanel = new CaptionPanel(radioButtonElement.getAttribute("label"));
		captionPanel.add(panel);
		parent.setWidget(numRows, 0, captionPanel);
		parent.getFlexCellFormatter().setColSpan( numRows, 0, 2 );
	}
	
	/**
	 * Disables each registered element's widget or combo; link and radio elements hold neither, so
	 * they stay unchanged.
	 */
	private void disableAllControls() {
		for(String key : dynamicElementsMap.keySet()) {
			DynamicElement element = dynamicElementsMap.get(key);
			element.setEnabled(false);
		}
	}
	
	/**
	 * Record for one dynamic cell: its id, last known value, send flag and the widget through
	 * which it can be enabled or disabled.
	 */
	private class DynamicElement {
		private String id;
		private String value;
		private String linkHrefValue;
		private boolean sendOnChange;
		private FocusWidget uiWidget;
		private Anchor linkWidget;
		private FLMComboBox combo;

		public DynamicElement() {
		}
		
		/**
		 * The uiWidget takes priority; the combo is used only when no uiWidget was set.
		 */
		public void setEnabled(boolean b) {
			if (getUiWidget()!=null)
				getUiWidget().setEnabled(b);
			else
				if (getCombo()!=null)
					getCombo().setEnabled(b);
		}

		public String getId() {
			return id;
		}

		public String getValue() {
			return value;
		}
		
		public String getLinkHrefValue() {
			return linkHrefValue;
		}

		public boolean isSendOnChange() {
			return sendOnChange;
		}

		public void setUiWidget(FocusWidget uiWidget) {
			this.uiWidget = uiWidget;
		}
		public void setLinkWidget(Anchor linkWidget) {
			this.linkWidget = linkWidget;
		}

		public Anchor getLinkWidget() {
			return linkWidget;
		}
		
		public FocusWidget getUiWidget() {
			return uiWidget;
		}
		
		public void setCombo(FLMComboBox combo) {
			this.combo = combo;
		}
		
		public FLMComboBox getCombo() {
			return combo;
		}
		
	}
	
	private void sendChanges() {
		
	}
	/**
	 * Builds one update document holding a single field, for example the element's update tag, a
	 * field with this id and value, then the closing tag, and posts it asynchronously.
	 */
	private void sendChanges(String id,String value)
	{
		// The element name and id are escaped here because createUpdateStringBeg inserts them as
		// given.
		String requestContent = createUpdateStringBeg(SafeHtmlUtils.htmlEscape(elementName),SafeHtmlUtils.htmlEscape(elementId));
		// Values, ids and the element name are HTML-escaped, so quotes, ampersands and angle
		// brackets in them cannot break their attributes.
		requestContent+=createUpdateStringContent(SafeHtmlUtils.htmlEscape(id),SafeHtmlUtils.htmlEscape(value));
		requestContent+=updateStringEnd;

		RequestCallback rc = new RequestCallback() {
			
			// Replaces the current window with a new one built from the server's updated element.
			@Override
			public void onResponseReceived(Request request, Response response) {
				String responseXml =response.getText();
				// The tab indices and position are read from the old window before it is cleared
				// and hidden.
				int imgTab = parentWindow.getSelectedTabImag();
				int propTab = parentWindow.getSelectedTabProp();
				ElementPropertiesWindow d = new ElementPropertiesWindow();
				// The new window keeps the old one's update state, parent and basketUpdate.
				if (parentWindow.getUpdateState()) d.setUpdate();
				d.setParent(parentWindow.parent);
				d.basketUpdate = parentWindow.basketUpdate;
				d.setXmlElement(responseXml);
				d.setSelectedTab(propTab, imgTab);
				d.setPopupPosition(parentWindow.getAbsoluteLeft(), parentWindow.getAbsoluteTop());
				// The new window is shown before the old one is cleared and hidden.
				d.show();
				parentWindow.clear();
				parentWindow.hide(true);
				// Later calls and callbacks of this controller now refer to the new window.
				parentWindow=d;
			}
			
			@Override
			public void onError(Request request, Throwable exception) {
			}
		};
		// A RequestException from sendRequest is only printed, and the update is not sent again.
		try {
			rb.setHeader("Content-Type", "application/xml");
			rb.sendRequest(requestContent, rc);
		} catch (RequestException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts a delete request naming the stored elementId; the response and any error are ignored.
	 */
	public void sendClose(String id) {
		String requestContent = "<delete id=\""+elementId+"\"/>";
		
		RequestCallback rc = new RequestCallback() {
			
			@Override
			public void onResponseReceived(Request request, Response response) {
				
			}
			
			@Override
			public void onError(Request request, Throwable exception) {
			}
		};
		try {
			rb.setHeader("Content-Type", "application/xml");
			rb.sendRequest(requestContent, rc);
		} catch (RequestException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Posts a "retrive" request for the given id; the response and any error are ignored.
	 */
	public void exportToCSV(String id) {
		String requestContent = "<retrive id=\""+id+"\"/>";
		
		RequestCallback rc = new RequestCallback() {
			
			@Override
			public void onResponseReceived(Request request, Response response) {
				
			}
			
			@Override
			public void onError(Request request, Throwable exception) {
			}
		};
		try {
			rb.setHeader("Content-Type", "application/xml");
			rb.sendRequest(requestContent, rc);
		} catch (RequestException e) {
			e.printStackTrace();
		}
		
	}
	
	

}
