/*
 * Builds a non-modal GWT dialog that loads a folder hierarchy from the server into a tree, applies
 * a saved filter to it and exports the result as a filter string. Every constructor ends in init,
 * which lays out the panels and buttons and then starts loading. requestContent posts a root
 * folder request; its callback adds one producer item per returned folder and calls requestFolder
 * for each. Each FolderRequestCallback adds that folder's subfolders, elements and sub-elements,
 * then recurses into the subfolders. All requests share one RequestBuilder, one parser and the
 * responseXml field, and the result leaves as a posted window message or an encrypted cookie.
 */
package com.callenia.flm.client.windows.FilterElements;

import com.callenia.flm.client.cookies.CookieManager;
import com.callenia.flm.client.cookies.XmlEncrypt;
import com.callenia.flm.client.misc.Constants;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;

public class FilterElementsWindow extends DialogBox{
	
	private VerticalPanel vPanel;
	private FlowPanel sPanelFlow; 
	private VerticalPanel sPanel;
	private HorizontalPanel hPanel;
	private HorizontalPanel hPanel1;
	private Button okButton;
	private Button cancelButton;
	private Tree tree;
	
	/**
	 * Shared by the root callback and every folder callback, so each response is parsed into the
	 * same object; callbacks copy what they need before another response arrives.
	 */
	FilterElementsController xmlParser=new FilterElementsController();
	FilterController controller=new FilterController();
	String responseXml=new String();
	String requestContent=new String();
	/**
	 * Replaced in init with a locale-dependent prefix, so this initial value is never used for a
	 * request.
	 */
	String rcOpen="<folder_request id=\"";
	final String rcClose="\"/>";
	
	/**
	 * One builder serves every request; the header set in requestContent stays on it for the later
	 * requestFolder calls.
	 */
	RequestBuilder rb = new RequestBuilder(RequestBuilder.POST, "http://service.example:15990/flm-ps24");
	FilterFolder prodLib;
	String filterString = new String();
	
	/**
	 * Stays at this value unless a cookie constructor supplies a key; closeWindowOK encrypts with
	 * whatever is here.
	 */
	String cryptKey="empty";
	
	public  FilterElementsWindow(){
		init("init");
		setStandAlone();
	}

	/**
	 * Turns a comma-separated GUID list into filter XML, one empty PRODUCER element per entry,
	 * e.g. "a,b" gives <FILTER><PRODUCER GUID="a"></PRODUCER><PRODUCER
	 * GUID="b"></PRODUCER></FILTER>.
	 */
	private String createFilterXml(String guid){
		String[] guids;
		guids=guid.split(",");
		String filter = "<FILTER>";
		
		for (int i=0;i<guids.length;i++){
			filter = filter + "<PRODUCER GUID=\"";
			filter = filter + guids[i];
			filter = filter + "\">";
			filter = filter + "</PRODUCER>";	
		}
		filter =filter + "</FILTER>";
		return (filter);
	}

	/**
	 * Builds the same FILTER XML as createFilterXml from the comma list and loads the tree with
	 * it, so the listed producers are applied once the folders arrive.
	 */
	public  FilterElementsWindow(String filterIn){
		
		String[] guids;
		guids=filterIn.split(",");
		String filter = "<FILTER>";
		
			for (int i=0;i<guids.length;i++){
				filter = filter + "<PRODUCER GUID=\"";
				filter = filter + guids[i];
				filter = filter + "\">";
				filter = filter + "</PRODUCER>";	
				
	
			}
			filter =filter + "</FILTER>";
			filterString=new String(filter);
			init(filterString);
		
	}
	/**
	 * Reads the encrypted filter from the named cookie and decrypts it with key, which is also
	 * kept for closeWindowOK; a null or empty result falls back to loading without a filter.
	 */
	public FilterElementsWindow(String cookieName, String key){
		String filterEn;
		filterEn = CookieManager.getValue(cookieName);
		XmlEncrypt xE = new XmlEncrypt(key);
		String filter=xE.xmlDecryption(filterEn);
		cryptKey=key;
		if(filter!=null && !filter.isEmpty()){
			filterString=new String(filter);
			init(filterString);
			}else{
			init("init");
			}
	
	}
	public FilterElementsWindow(String cookieName, String key, boolean standAlone){
		String filterEn;
		filterEn = CookieManager.getValue(cookieName);
		XmlEncrypt xE = new XmlEncrypt(key);
		String filter=xE.xmlDecryption(filterEn);
		
		
		
		Window.alert("Filter"+ filter);
		Window.alert("Key"+ key); 
		 
		cryptKey=key;
		if(filter==null || filter.isEmpty()){
			init("init");
			}
		else{
			filterString=new String(filter);
			init(filterString);
		}
			
		// In stand-alone mode the OK and Cancel buttons and their row are taken out and the
		// caption cleared, leaving only the scrolling tree area.
		if (standAlone==true){
			Window.alert("standAlone ver");
			hPanel.remove(cancelButton);
			hPanel.remove(okButton);
			remove(hPanel);
			setText("");
			setStyleName("WithoutFrame");
		}	
			
	}
	public void setStandAlone(){
		setText("");
		setStyleName("WithoutFrame");
	}
	
	/**
	 * The argument is either the sentinel "init" (load with no filter) or filter XML, so a filter
	 * whose text is exactly "init" is treated as no filter.
	 */
	private void init(String init){
		// Must run before any request is built, since requestContent and requestFolder both start
		// their XML with rcOpen.
		rcOpen = "<folder_request" + Constants.getLocale() + "id=\"";
		vPanel = new VerticalPanel();
		sPanelFlow = new FlowPanel();
		sPanel = new VerticalPanel();
		
		// sPanelFlow is the fixed 300x400 scrolling area; the tree is later added into sPanel
		// inside it.
		sPanelFlow.setStyleName("vpanel-overflow");
		sPanelFlow.setSize("300px", "400px");
		
		hPanel = new HorizontalPanel();
		hPanel.setSpacing(1);
		hPanel1 = new HorizontalPanel();
		hPanel1.setSpacing(1);
		
		vPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		hPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		hPanel1.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		sPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		
		okButton = new Button("OK", okHandler);
		cancelButton = new Button("Cancel", cancelHandler);
		hPanel.add(okButton);
		hPanel.setCellHorizontalAlignment(okButton, HasHorizontalAlignment.ALIGN_RIGHT);
		okButton.setWidth("93px");
		hPanel.add(cancelButton);
		hPanel.setCellWidth(cancelButton, "100");
		hPanel.setCellHorizontalAlignment(cancelButton, HasHorizontalAlignment.ALIGN_RIGHT);
		cancelButton.setWidth("93px");
		
		vPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_LEFT);
		sPanelFlow.add(sPanel);
		vPanel.add(sPanelFlow);
		hPanel1.add(hPanel);
		hPanel1.setCellVerticalAlignment(hPanel, HasVerticalAlignment.ALIGN_MIDDLE);
		hPanel1.setCellHorizontalAlignment(hPanel, HasHorizontalAlignment.ALIGN_RIGHT);
		vPanel.add(hPanel1);
		vPanel.setCellVerticalAlignment(hPanel1, HasVerticalAlignment.ALIGN_MIDDLE);
		vPanel.setCellHorizontalAlignment(hPanel1, HasHorizontalAlignment.ALIGN_RIGHT);
		hPanel.setSize("305px", "26px");
		
		// The dialog holds a single child, so all content goes through vPanel.
		add(vPanel);
		
		setText("Filter elements");
		
		// Loading only starts here, after the panels exist, because the response callbacks add the
		// tree to sPanel.
		if(init.equals("init")){
			fillTree();
		}
		else{
			fillTree(init);
		}
		setModal(false);
		addHandlers();
	}
	
	private void hideWindow(){
		hide();
	}
	
	private void fillTree(){
		tree = new Tree();
		requestContent();
	}
	/**
	 * Stores the filter in filterString, which each folder callback later applies, and clears
	 * sPanel so a reload doesn't leave the old tree beside the new one.
	 */
	public void fillTree(String init){
		filterString = init;
		sPanel.clear();
		tree = new Tree();
		requestContent(init);
	}
		
	/**
	 * The FilterItem keeps a link to its own TreeItem via setParent; the next overload does the
	 * same but nests under an existing item instead of at the tree root.
	 */
	private void createAndAddTreeItem(String name, String GUID, int type, Tree t){
		FilterItem item = new FilterItem(name,GUID, type);
		TreeItem treeItem = new TreeItem(item);
		item.setParent(treeItem);
		t.addItem(treeItem);
	}
	
	private void createAndAddTreeItem(String name, String GUID, int type, TreeItem t){
		FilterItem item = new FilterItem(name,GUID, type);
		TreeItem treeItem = new TreeItem(item);
		item.setParent(treeItem);
		t.addItem(treeItem);
	}
	
	/**
	 * Builds a fixed sample tree with no server request, using the same open/close handlers as the
	 * loaded tree.
	 */
	private void fillTreeDemo(){
		tree = new Tree();
		TreeItem firstItem = new TreeItem(new FilterItem("producer1","GUID1",FilterItem.TYPE_PRODUCER_FOLDER));
		TreeItem childItem  = new TreeItem(new FilterItem("prod1_folder1","GUID1",FilterItem.TYPE_SUBFOLDER));
		TreeItem elemItem = new TreeItem(new FilterItem("AXS/DXX","GUID1",FilterItem.TYPE_ELEMENT));
		childItem.addItem(elemItem);
		firstItem.addItem(childItem);
		tree.addItem(firstItem);
		tree.addItem(new TreeItem(new FilterItem("folder1","GUID1",FilterItem.TYPE_PRODUCER_FOLDER)));
		tree.addItem(new TreeItem(new FilterItem("folder2","GUID2",FilterItem.TYPE_PRODUCER_FOLDER)));
		tree.addItem(new TreeItem(new FilterItem("folder3","GUID3",FilterItem.TYPE_PRODUCER_FOLDER)));
		tree.addOpenHandler(openHandler);
		tree.addCloseHandler(closeHandler);
		sPanel.add(tree);
	}
	/**
	 * Child positions are addressed by index, so each getChild call relies on items having been
	 * added in this exact order.
	 */
	private void fillTreeDemo1(){
		tree = new Tree();
		/*
		<tree>
		    <item id="00">
		        <online name="producer1">
		            <item id="00-0">
		                <folder name="prod1_folder1">
		                    <item id="00-0-0">
		                        <element name="AXS/DXX"/>
		                    </item>
		             		<item id="00-0-1">
		                        <element name="BXS/DXX"/>
		                    </item>
		                </folder>
		            </item>
		            <item id="00-1">
		                <folder name="prod1_folder2">
		                    <item id="00-1-0">
		                        <element name="ADXX"/>
		                    </item>
		                    <item id="00-0-0">
		                        <element name="AXS/DXX"/>
		                    </item>
		                </folder>
		            </item>
		        </online>
		    </item>
		</tree>
		*/
		createAndAddTreeItem("producer1", "00", FilterItem.TYPE_PRODUCER_FOLDER, tree);
		
		createAndAddTreeItem("prod1_folder1", "00-0", FilterItem.TYPE_SUBFOLDER, tree.getItem(0));
		createAndAddTreeItem("AXS/DXX", "00-0-0", FilterItem.TYPE_ELEMENT, (tree.getItem(0).getChild(0)));
		createAndAddTreeItem("BXS/DXX", "00-0-1", FilterItem.TYPE_ELEMENT, (tree.getItem(0).getChild(0)));
		
		createAndAddTreeItem("prod1_folder2", "00-1", FilterItem.TYPE_SUBFOLDER, tree.getItem(0));
		createAndAddTreeItem("ADXX", "00-1-0", FilterItem.TYPE_ELEMENT, (tree.getItem(0).getChild(1)));
		createAndAddTreeItem("AXS/DXX", "00-0-0", FilterItem.TYPE_ELEMENT, (tree.getItem(0).getChild(1)));
		 createAndAddTreeItem("???", "GUIxxD1", FilterItem.TYPE_ELEMENT, (tree.getItem(0).getChild(1).getChild(0)));
		
		tree.addOpenHandler(openHandler);
		tree.addCloseHandler(closeHandler);
		sPanel.add(tree);
	}
	
	
	/**
	 * Swaps to the opened-folder image only for producer folders and subfolders; elements keep
	 * their image. The cast assumes every tree item's widget is a FilterItem.
	 */
	OpenHandler<TreeItem> openHandler = new OpenHandler<TreeItem>() {
		@Override
		public void onOpen(OpenEvent<TreeItem> event) {
			FilterItem fI = (FilterItem)(event.getTarget().getWidget());
			if(fI.getType()==FilterItem.TYPE_PRODUCER_FOLDER||fI.getType()==FilterItem.TYPE_SUBFOLDER){
				fI.setImgUrl(FilterItem.URL_FOLDER_OPENED);
			}
		}
		
	};
	CloseHandler<TreeItem> closeHandler = new CloseHandler<TreeItem>() {
		@Override
		public void onClose(CloseEvent<TreeItem> event) {
			FilterItem fI = (FilterItem)(event.getTarget().getWidget());
			if(fI.getType()==FilterItem.TYPE_PRODUCER_FOLDER||fI.getType()==FilterItem.TYPE_SUBFOLDER){
				fI.setImgUrl(FilterItem.URL_FOLDER_CLOSED);
			}
		}
		
	};
	/**
	 * Hides first, then exports the tree's current state and posts it to the parent window.
	 */
	ClickHandler okHandler = new ClickHandler(){
		@Override
		public void onClick(ClickEvent event) {
			hideWindow();
			sendFilter(controller.exportFilters(tree));
		}
	};
	ClickHandler cancelHandler =  new ClickHandler(){
		@Override
		public void onClick(ClickEvent event){
			hideWindow();
			controller.exportFilters(tree);
		}
	};
	
		
	
	/**
	 * Requests the root folder "PrdRoot". On response, producer folder i is added as tree root
	 * item i, which is why tree.getItem(i) finds it: the tree was freshly created by fillTree and
	 * items are appended in order.
	 */
	public void requestContent(){
		requestContent = rcOpen + "PrdRoot" + rcClose;
		RequestCallback rc = new RequestCallback(){
			@Override
			public void onResponseReceived(Request request, Response response) {
				responseXml = response.getText();
				xmlParser.parseXml(responseXml);
				prodLib = xmlParser.getFolder();
				
				for (int i=0;i<prodLib.getSubFolderCount();i++){
					createAndAddTreeItem((prodLib.GetSubFolders().get(i)).name,
							(prodLib.GetSubFolders().get(i)).ID,
							FilterItem.TYPE_PRODUCER_FOLDER,
							tree);
					// Starts one asynchronous request per producer; their callbacks fill in the
					// children independently and in any order.
					requestFolder((prodLib.GetSubFolders().get(i)).ID, tree.getItem(i));
				}
					
				// The tree is attached and gets its icon handlers only after the root response, so
				// the window shows an empty area until then.
				tree.addOpenHandler(openHandler);
				tree.addCloseHandler(closeHandler);
				sPanel.add(tree);
			}
			@Override
			public void onError(Request request, Throwable exception) {
			}
	
		};
		try {
			// Sets the XML content type on the shared builder before the first send.
			rb.setHeader("Content-Type", "application/xml");
			rb.sendRequest(requestContent, rc);
		} catch (RequestException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the same root request as requestContent; the filter passed to fillTree is applied
	 * later through filterString.
	 */
	public void requestContent(String init){
		requestContent = rcOpen + "PrdRoot" + rcClose;
		RequestCallback rc = new RequestCallback(){
			@Override
			public void onResponseReceived(Request request, Response response) {
				responseXml = response.getText();
				xmlParser.parseXml(responseXml);
				prodLib = xmlParser.getFolder();
				
				for (int i=0;i<prodLib.getSubFolderCount();i++){
					createAndAddTreeItem((prodLib.GetSubFolders().get(i)).name,
							(prodLib.GetSubFolders().get(i)).ID,
							FilterItem.TYPE_PRODUCER_FOLDER,
							tree);
					requestFolder((prodLib.GetSubFolders().get(i)).ID, tree.getItem(i));
				}
					
				tree.addOpenHandler(openHandler);
				tree.addCloseHandler(closeHandler);
				sPanel.add(tree);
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
	 * Hiding and showing again re-attaches the popup, which is what a mouse-up on the dialog
	 * triggers.
	 */
	public void focusAction(){
		hide();
		show();
	}
	public void hideAction(){
		hide();
	}
	
	public void addHandlers(){
		// The events must be sunk, or the browser won't deliver mouse-up and key-press to these
		// handlers.
		sinkEvents(Event.ONMOUSEUP);
		addHandler(
				new MouseUpHandler(){
					@Override
					public void onMouseUp(MouseUpEvent event){
						focusAction();						
					}
				}, MouseUpEvent.getType()
			);
		sinkEvents(Event.ONKEYPRESS);
		addHandler(
			new KeyPressHandler() {
				
				@Override
				public void onKeyPress(KeyPressEvent event) {
					// Only Escape reacts; it hides the dialog without exporting.
					if(event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ESCAPE)
					{
						hideAction();
					}
				}
			}, KeyPressEvent.getType());
	}
	
		
	/**
	 * Handles one folder response for a specific tree item. The folder is copied out of the shared
	 * parser so later responses can't change this callback's data.
	 */
	private class FolderRequestCallback implements RequestCallback{

		FilterFolder fld; 
		TreeItem treeIt;
		String filter = new String("empty");
		FolderRequestCallback(TreeItem it){
			fld = new FilterFolder();
			treeIt=it;
		}
		FolderRequestCallback(TreeItem it, String filt){
			fld = new FilterFolder();
			treeIt=it;
			filter = filt;
		}
		
		@Override
		public void onResponseReceived(Request request, Response response) {
			responseXml = response.getText();
			xmlParser.parseXml(responseXml);
			fld.copyFolder(xmlParser.getFolder());
			
			// add subfolders
			for(int i=0; i< fld.GetSubFolders().size();i++){
				createAndAddTreeItem(
						fld.GetSubFolders().get(i).GetFolderName(),
						fld.GetSubFolders().get(i).GetFolderID(),
						FilterItem.TYPE_SUBFOLDER,
						treeIt);
			}
			
			//add elements
			for(int i=0; i<fld.GetElements().size();i++){
				createAndAddTreeItem(
						fld.GetElements().get(i).getSymbol(),
						fld.GetElements().get(i).getId(),
						FilterItem.TYPE_ELEMENT,
						treeIt);
				// sub-elements go under the element item, which follows the subfolder items
				for(int j = fld.getSubFolderCount(); j < fld.GetElements().get(i).getSubElementsCount()+fld.getSubFolderCount();j++){
					int subElemIndex = j - fld.getSubFolderCount();
					fld.GetElements().get(i).getSubElemName(subElemIndex); 
					treeIt.getChildCount();
					createAndAddTreeItem(
							fld.GetElements().get(i).getSubElemName(subElemIndex), 
							fld.GetElements().get(i).getSubElemId(subElemIndex),
							FilterItem.TYPE_SUBELEMENT,
							treeIt.getChild(i + fld.getSubFolderCount()));
				}
			}
			
			// Recurses: child i is subfolder i because subfolders were added first, so the whole
			// hierarchy is walked with one request per folder.
			for(int i=0;i<fld.getSubFolderCount();i++){
				requestFolder(fld.GetSubFolders().get(i).GetFolderID(), treeIt.getChild(i));
			}
			// Runs after every folder response, so the saved filter is re-applied to the whole
			// tree as each new level of items appears.
			controller.importFilters2(tree, filterString);
		}
		
		@Override
		public void onError(Request request, Throwable exception) {
		}
		
	}
	
	/**
	 * Builds rcOpen + id + "\" subents=\"true\" />", e.g. for id 00 the request ends in 00"
	 * subents="true" />, and sends it with a callback bound to item it.
	 */
	public void requestFolder(String id, TreeItem it){
		FolderRequestCallback rc = new FolderRequestCallback(it);
		String requestString =rcOpen + id + "\" subents=\"true\" "+ "/>";
		
		try {
			rb.sendRequest(requestString, rc);
		} catch (RequestException e) {
			e.printStackTrace();
		}
		
	}
	
	public void requestFolder(String id, TreeItem it, String filter){
		FolderRequestCallback rc = new FolderRequestCallback(it, filter);
		String requestString =rcOpen + id + "\" subents=\"true\" "+ "/>";
		
		try {
			rb.sendRequest(requestString, rc);
		} catch (RequestException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Exports the current tree, encrypts it with cryptKey and stores it in the filterOk cookie,
	 * which the cookie constructors can later read back with the same key.
	 */
	public void closeWindowOK(){
		String filter=controller.exportFilters(tree);
	
		XmlEncrypt xE = new XmlEncrypt(cryptKey);
		String enc = xE.xmlEncryption(filter);	
		Window.alert("write to cookie: "+ filter);
		Window.alert("with key: "+ cryptKey);
		String cookieName="filterOk";
		CookieManager.writeDataToCookie(cookieName, enc);
	}
	
	/**
	 * Prefixes the filter with "save_filter|" so the receiving window can tell the message kind
	 * from its payload.
	 */
	public void sendFilter(String filter){
		String mes = new String("save_filter|");
		mes = mes + filter;
		postHTML5message(mes);

	}
	/**
	 * Posts to the parent window restricted to this page's own origin; the "*" branch posts to
	 * this window itself.
	 */
	public final native int postHTML5message(String message) /*-{
	  if($wnd.parent){
          $wnd.parent.postMessage(message, $wnd.location.origin);
        } else{
          $wnd.postMessage(message,"*");
        }

	}-*/;	
}
