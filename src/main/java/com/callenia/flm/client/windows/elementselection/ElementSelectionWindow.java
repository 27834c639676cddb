/*
 * A GWT dialog for browsing elements in three tabs: producer and category trees (tree1, tree2)
 * loaded as XML over POST, and a user folder tree (tree3) kept only on the client. init reads
 * filter cookies and sends two root requests. Each reply rebuilds its tree, and the later of the
 * two fills the filter lists. Selecting a producer or category item reuses its subtree or fetches
 * it folder by folder through FolderRequestCallback, and loadPanel then draws the chosen folder as
 * icons and fills the quick info. User folders carry path ids such as 00-2-1, which lookups walk
 * and removals renumber, and each tab keeps its own history, steered by fromNav.
 */
package com.callenia.flm.client.windows.elementselection;

import com.callenia.flm.client.demo.DemoPanel;
import com.callenia.flm.client.i18n.StringConstants;
import com.callenia.flm.client.misc.Constants;
import com.callenia.flm.client.services.ElementProperties.XmlService;
import com.callenia.flm.client.services.ElementProperties.XmlServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.dom.client.DragLeaveEvent;
import com.google.gwt.event.dom.client.DragLeaveHandler;
import com.google.gwt.event.dom.client.DragOverEvent;
import com.google.gwt.event.dom.client.DragOverHandler;
import com.google.gwt.event.dom.client.DragStartEvent;
import com.google.gwt.event.dom.client.DragStartHandler;
import com.google.gwt.event.dom.client.DropEvent;
import com.google.gwt.event.dom.client.DropHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.KeyboardListener;
import com.google.gwt.user.client.ui.KeyboardListenerAdapter;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;

/**
 * Every handler below is a field or an anonymous class that reads and writes the shared fields of
 * this one instance. The order of steps in init therefore decides which widgets those handlers end
 * up bound to.
 */
public class ElementSelectionWindow extends DialogBox {

	/**
	 * Holds all the widgets. initUserFolder, initAllView and initChoosenView replace its
	 * flm_es_tree3, flm_es_tree2 and flm_es_tree1 with new Tree objects, so code must read those
	 * fields each time instead of keeping a reference.
	 */
	private ElementSelectionTemplate		elementTemplate;
	/**
	 * One parser serves every reply. Each callback calls parseXml and then getFolder at once, and
	 * browser code runs one callback at a time, so one reply's result never mixes with another's.
	 */
	ElementSelectionController			xmlParser;

	private int								selectedTab				= 0;
	private Folder							folderChoosen;

	/**
	 * Folder drawn by the last loadPanel call in tab 0 or 1. dragStartHandler indexes into it to
	 * find what an icon in those panels stands for.
	 */
	Folder									currentFolder;
	Folder									demoFolder;

	/**
	 * Targets of requestFolder for the producer tree (mainFolder) and the category tree
	 * (mainFolderCat). loadPanel searches them for the selected folder while the same top-level
	 * item stays in use.
	 */
	Folder									mainFolder				= new Folder();
	Folder									mainFolderCat			= new Folder();
	Folder									tmpFolder;

	int										selectedElement			= 0;

	/**
	 * Root folders from the PrdRoot and CatRoot replies. Each stays null until its reply arrives,
	 * and loadFilters reads both.
	 */
	Folder									prodLib;
	Folder									catLib;

	DemoPanel								parentPanel;

	/**
	 * Element whose details the quick-info area last showed. Every path that fills those labels
	 * sets it.
	 */
	FolderElement							selectedFolderElement	= new FolderElement();

	private final XmlServiceAsync			xmlService				= GWT.create(XmlService.class);

	/**
	 * Icons of the panel drawn last. Both setContentFlow and setContentFlowUser clear and refill
	 * it, so it never spans two panels.
	 */
	ArrayList<TxtImage>						elemImages				= new ArrayList<TxtImage>();

	ArrayList<TxtImage>						elemImages2				= new ArrayList<TxtImage>();

	/**
	 * Every reply overwrites it, so it only holds the text of the latest one.
	 */
	String									responseXml				= new String();
	String									elementResponseXml		= new String();

	boolean									serverResponseReceived	= false;

	/**
	 * Shared by both root requests. Each body is built and handed to sendRequest before the next
	 * one is built.
	 */
	String									requestContent			= new String();
	/**
	 * Request pieces: rcOpen + id + rcClose asks for a folder without filters, while rcOpen + id +
	 * rcCloseFilter + filters + rcCloseFilterFolder wraps filter elements inside the request
	 * element. For id PrdRoot and a producer filter F this gives rcOpen, PrdRoot">, F and
	 * </folder_request> in that order. init rebuilds rcOpen before any request is sent.
	 */
	String									rcOpen					= "<folder_request id=\"";
	final String							rcClose					= "\"/>";
	final String							rcCloseFilter			= "\">";
	final String							rcCloseFilterFolder		= "</folder_request>";
	/**
	 * One builder serves every request, and headers set on it persist. Content-Type from init and
	 * Accept from requestContentAllView therefore ride on all requests sent after they are set.
	 */
	RequestBuilder							rb						= new RequestBuilder(RequestBuilder.POST, "http://flm-server.example:15990/flm-ps24");

	ElementSelectionWindow					th						= this;

	boolean									startup					= true;

	// window specific

	private boolean							firstUser				= true;
	/**
	 * firstUser, firstChoosen and firstAll stay true until the matching tree's selection handler
	 * has run. While a flag is true, choosing that tab selects the tree's first item. clearHistory
	 * sets firstChoosen and firstAll back to true.
	 */
	private boolean							firstChoosen			= true;
	private boolean							firstAll				= true;

	/**
	 * Set by refreshContentAfterAddingElement. tree3Handler reads it to redraw the user panel when
	 * the already current item is selected again after a drop.
	 */
	private boolean							onDrop					= false;

	/**
	 * The four strings are filled by tree1Handler and joined by requestElementDataForPS24.
	 * loadPanel sets the two Folder fields from the drawn folder's type.
	 */
	public Folder							selectedProducerFolder	= null;
	public Folder							selectedCategoryFolder	= null;
	public String							selectedProdGUID		= "";
	public String							selectedProdName		= "";
	public String							selectedFolderGUID		= "";
	public String							selectedFolderName		= "";

	// add material urls

	static String							priceListUrl			= "";
	/**
	 * These static URLs are written by serveInfoButtons only when the element has a non-empty
	 * value, and the commands of initAddMaterialsMenu open them. Being static, they are shared by
	 * every window instance.
	 */
	static String							docUrl					= "";
	static String							appUrl					= "";
	static String							certUrl					= "";
	static String							manualUrl				= "";
	static String							marketingUrl			= "";

	// history

	ArrayList<TreeItemFolder>				idHistoryChoosen		= new ArrayList<TreeItemFolder>();
	/**
	 * Per-tab history: each list holds visited tree items, and its nr index points at the current
	 * one, with -1 meaning empty. With [A, B, C] and index 2 the current item is C. Entries after
	 * the index are kept as forward steps until a new selection truncates them.
	 */
	int										nrHistoryChoosen		= -1;

	ArrayList<TreeItemFolder>				idHistoryAll			= new ArrayList<TreeItemFolder>();
	int										nrHistoryAll			= -1;

	ArrayList<TreeItemFolder>				idHistoryUser			= new ArrayList<TreeItemFolder>();
	int										nrHistoryUser			= -1;

	/**
	 * True while a selection comes from navigation or a tab switch rather than from the user. The
	 * handlers then skip recording history and open the item's parents instead. Each of the three
	 * tree handlers resets it to false on exit.
	 */
	boolean									fromNav					= false;

	/**
	 * Shared by all three trees: a handler does its work only when the selected item differs from
	 * this one. Because it is shared, switching tabs and re-selecting a tree's own selection does
	 * reload, since the last handled item came from another tree.
	 */
	TreeItemFolder							currentlyUsedTreeItem	= new TreeItemFolder();

	FlowPanel								gryfPanel				= new FlowPanel();
	boolean									hasPanel				= false;

	int										selectedFolder			= 999;

	/**
	 * Top-level id whose subtree mainFolder (selectedProducer) or mainFolderCat (selectedCat)
	 * holds. A different top item triggers a new requestFolder and clears that tab's history.
	 */
	String									selectedProducer		= "emtpy_producer";
	String									selectedCat				= "empty_cat";

	// user defined folder

	UserFolder								userRoot				= new UserFolder();
	/**
	 * folderToMove and elementToMove carry the dragged item from dragStartHandler to the drop
	 * handlers. folderToMove is one shared instance that copyFolder refills on each folder drag.
	 */
	UserFolder								folderToMove			= new UserFolder();
	FolderElement							elementToMove			= new FolderElement();
	/**
	 * Id of the user-tree label last hovered, right-clicked or dragged over. The context menu
	 * commands and dropHandlerTree act on this folder.
	 */
	String									overFolderId;

	String									selectedUserFolderId	= "";
	/**
	 * Folder whose contents the user panel shows. tree3Handler updates it, and dropHandlerFlow and
	 * cmdRemovePanel act on it.
	 */
	UserFolder								selectedUserFolder		= new UserFolder();

	/**
	 * Popups created with auto-hide on. contextMenu holds the folder menu for tree labels,
	 * panelContextMenu the remove item for panel icons, and textBoxPopUp the rename box.
	 */
	PopupPanel								contextMenu				= new PopupPanel(true);
	PopupPanel								textBoxPopUp			= new PopupPanel(true);
	PopupPanel								panelContextMenu		= new PopupPanel(true);
	TextBox									rename					= new TextBox();
	MenuBar									menu					= new MenuBar(true);
	MenuBar									panelMenu				= new MenuBar(true);
	String									newName;
	boolean									editing					= false;
	/**
	 * Folder being renamed. cmdRename sets it, and SubmitListener reads it when Enter is pressed.
	 */
	UserFolder								toRename;

	String									oldBackground			= new String();

	/**
	 * Index, in the user panel, of the icon last right-clicked. Icons list subfolders first and
	 * elements after, so with 3 subfolders index 4 is element 1.
	 */
	int										selectedTxtImage		= 0;

	// filters

	static String							producerFilter			= "";
	/**
	 * producerFilter and categoryFilter are appended unchanged to every filtered request. The On
	 * flags below decide whether they are used.
	 */
	static String							categoryFilter			= "";

	boolean									producerFilterOn		= false;
	boolean									categoryFilterOn		= false;

	/**
	 * Ids and display names of the top-level producer and category folders. loadFilters refills
	 * them in the same order as the filter widgets.
	 */
	ArrayList<String>						catFilterDisplay		= new ArrayList<String>();
	ArrayList<String>						catFilter				= new ArrayList<String>();

	ArrayList<String>						prodFilterDisplay		= new ArrayList<String>();
	ArrayList<String>						prodFilter				= new ArrayList<String>();

	StringConstants							cons					= GWT.create(StringConstants.class);

	TreeItem								root					= new TreeItem();

	/**
	 * The title set here is cleared again by setStandAlone at the end of init. The visible title
	 * comes from setWindowTitle.
	 */
	public ElementSelectionWindow() {

		setText("Element Selection");
		init();
	}

	/**
	 * Same as the default constructor, but the owning DemoPanel is kept in parentPanel before init
	 * runs.
	 */
	public ElementSelectionWindow(DemoPanel demoPanel) {
		setText("Element Selection");
		parentPanel = demoPanel;
		init();
	}

	public void setAction() {
		elementTemplate.setAction();
	}

	/**
	 * Runs near the end of init, so setModal(true) here overrides the setModal(false) made
	 * earlier.
	 */
	private void setStandAlone() {
		setText("");
		setStyleName("WithoutFrame");
		setModal(true);
	}

	/**
	 * Passes the dialog's rendered size to the template. The offset sizes read 0 while the dialog
	 * is not displayed, and every tree handler calls this again after redrawing.
	 */
	public void propagateSize() {
		int wid = getOffsetWidth();
		int heig = getOffsetHeight();
		elementTemplate.setFrameSize(wid, heig);
	}

	/**
	 * Turns the words less and greater into angle brackets, so a cookie value such as
	 * lessa/greater becomes <a/>, ready to append to a request. Every occurrence is replaced, even
	 * inside other words. Null gives null, but getCookie never passes null, so the DemoPanel
	 * filters are never null.
	 */
	private String createProperFilter(String input) {
		if (input == null) {
			return null;
		}
		String ret = input.replace("less", "<");
		ret = ret.replace("greater", ">");

		return ret;
	}

	/**
	 * Escapes a value for the setHTML calls. String.valueOf turns null into the text null, so a
	 * missing field shows as that word instead of throwing.
	 */
	private String escapeText(Object value) {
		return SafeHtmlUtils.htmlEscape(String.valueOf(value));
	}

	/**
	 * A missing cookie and the literal value undefined both become the empty string, so callers
	 * can test with equals("") without a null check.
	 */
	private String getCookie(String cookieName) {

		String ret = Cookies.getCookie(cookieName);

		if ((ret == null) || (ret.equals("undefined"))) {
			ret = "";
		}

		return ret;
	}

	/**
	 * The steps run in a fixed order. The cookie filters come first because requestFolder reads
	 * them, and rcOpen is rebuilt before any request is built. The template is created before
	 * anything touches its widgets, and the Content-Type header is set before initViews sends the
	 * two root requests.
	 */
	private void init() {

		// get cookies

		DemoPanel.context = getCookie("context");
		DemoPanel.elementsFilter = createProperFilter(getCookie("elementFilter"));
		DemoPanel.foldersFilter = createProperFilter(getCookie("folderFilter"));

		// The value from Constants.getLocale is placed verbatim between the tag name and the id
		// attribute.
		rcOpen = "<folder_request" + Constants.getLocale() + "id=\"";
		elementTemplate = new ElementSelectionTemplate(this);

		xmlParser = new ElementSelectionController();
		add(elementTemplate);

		elementTemplate.setHeight("100%");

		setModal(false);

		clearInfo();

		// Cancels the browser's own context menu for the whole page, so right-clicks open
		// contextMenu and panelContextMenu instead. This affects every widget under RootPanel, not
		// only this dialog.
		RootPanel.get().addDomHandler(new ContextMenuHandler() {

			@Override
			public void onContextMenu(ContextMenuEvent event) {
				event.preventDefault();
				event.stopPropagation();
			}
		}, ContextMenuEvent.getType());

		rb.setHeader("Content-Type", "application/xml");

		initViews();
		initAddMaterialsMenu();
		disableInfoButtons();

		// Tab switch handler: tabs 0, 1 and 2 map to tree1, tree2 and tree3 and to their
		// histories. fromNav is set first, so re-selecting a tree's current item adds no history
		// step and opens the item's parents instead.
		this.elementTemplate.flm_es_tabPanel.addSelectionHandler(new SelectionHandler<Integer>() {

			@Override
			public void onSelection(SelectionEvent<Integer> event) {

				fromNav = true;

				int id = event.getSelectedItem().intValue();
				if (id == 0) {
					elementTemplate.setNavButtonsState(nrHistoryChoosen, idHistoryChoosen.size());
					if (firstChoosen == true) {
						// First visit to this tab: fromNav is cleared so the first item is
						// recorded as the opening history step.
						fromNav = false;
						ElementSelectionWindow.this.elementTemplate.flm_es_tree1.setSelectedItem(elementTemplate.flm_es_tree1
								.getItem(0));
					} else {
						// Tree.setSelectedItem fires the selection event again.
						// currentlyUsedTreeItem came from the other tab, so the handler redraws
						// this tab's panel for the item.
						ElementSelectionWindow.this.elementTemplate.flm_es_tree1
								.setSelectedItem(ElementSelectionWindow.this.elementTemplate.flm_es_tree1.getSelectedItem());
					}
				} else if (id == 1) {
					elementTemplate.setNavButtonsState(nrHistoryAll, idHistoryAll.size());
					if (firstAll == true) {
						fromNav = false;
						ElementSelectionWindow.this.elementTemplate.flm_es_tree2.setSelectedItem(elementTemplate.flm_es_tree2
								.getItem(0));
					} else {
						ElementSelectionWindow.this.elementTemplate.flm_es_tree2
								.setSelectedItem(ElementSelectionWindow.this.elementTemplate.flm_es_tree2.getSelectedItem());
					}
				} else if (id == 2) {
					elementTemplate.setNavButtonsState(nrHistoryUser, idHistoryUser.size());
					if (firstUser == true) {
						fromNav = false;
						ElementSelectionWindow.this.elementTemplate.flm_es_tree3.setSelectedItem(elementTemplate.flm_es_tree3
								.getItem(0));
					} else {
						ElementSelectionWindow.this.elementTemplate.flm_es_tree3
								.setSelectedItem(ElementSelectionWindow.this.elementTemplate.flm_es_tree3.getSelectedItem());
					}
				}
			}
		});

		startup = false;

		clearHistory();
		addHandlers();

		setStandAlone();
		propagateSize();

		elementTemplate.setWindowTitle("FLM4 - "+cons.elemSelect());
	}

	/**
	 * Resets the history of tabs 0 and 1 only. The user tab keeps idHistoryUser and nrHistoryUser,
	 * and its nav buttons are left as they are while tab 2 is shown.
	 */
	public void clearHistory() {
		idHistoryChoosen.clear();
		nrHistoryChoosen = -1;

		idHistoryAll.clear();
		nrHistoryAll = -1;

		fromNav = false;

		firstAll = true;
		firstChoosen = true;

		if (elementTemplate.flm_es_tabPanel.getSelectedIndex() != 2) {
			elementTemplate.disableButtonBack();
			elementTemplate.disableButtonForw();
		}
	}

	/**
	 * Builds the local user tree and sends both root requests. The producer and category trees
	 * appear only when their replies arrive.
	 */
	public void initViews() {
		initUserFolder();
		requestContentChoosenView();
		requestContentAllView();

		enableDnDusage();

	}

	public void enableDnDusage() {
		enableDragNDrop(elementTemplate.flm_es_tabPanel);
		enableDragNDrop();
	}

	/**
	 * Strips a Cat{...} wrapper: Cat{12} gives  <category_filter cat="12"/>, with a leading space.
	 * Every closing brace is removed, not just the last one.
	 */
	public String getCatFilter(String category) {
		String ret = category;

		ret = ret.replace("Cat{", "");
		ret = ret.replace("}", "");

		ret = " <category_filter cat=\"" + ret + "\"/>";

		return ret;
	}

	/**
	 * Same shape as getCatFilter for producers: Prd{7} gives <producer_filter GUID="7"/>, with no
	 * leading space.
	 */
	public String getProdFilter(String prod) {
		String ret = prod;

		ret = ret.replace("Prd{", "");
		ret = ret.replace("}", "");

		ret = "<producer_filter GUID=\"" + ret + "\"/>";

		return ret;
	}

	/**
	 * Requests the category root. Without active filters the body is rcOpen + CatRoot + rcClose.
	 * Otherwise the enabled filter strings sit between rcCloseFilter and rcCloseFilterFolder.
	 */
	public void requestContentAllView() {

		if ((producerFilterOn == false) && (categoryFilterOn == false)) {
			requestContent = rcOpen + "CatRoot" + rcClose;

		} else {
			requestContent = rcOpen + "CatRoot" + rcCloseFilter;

			if (producerFilterOn == true) {
				requestContent += producerFilter;
			}

			if (categoryFilterOn == true) {
				requestContent += categoryFilter;
			}
			requestContent += rcCloseFilterFolder;

		}

		// The reply rebuilds tree2 from catLib. The two root replies can arrive in either order,
		// so each callback loads the filters only when the other library is already set.
		RequestCallback rc = new RequestCallback() {

			@Override
			public void onResponseReceived(Request request, Response response) {

				responseXml = response.getText();

				serverResponseReceived = true;

				xmlParser.parseXml(responseXml);
				catLib = xmlParser.getFolder();

				initAllView();
				// The filters need both replies: the later one loads them.
				if (prodLib != null) {
					loadFilters();
				}
			}

			@Override
			public void onError(Request request, Throwable exception) {
			}
		};

		// Accept is set only here, but the builder keeps its headers, so it applies to every
		// request sent afterwards. On a RequestException the trace is printed and no reply
		// follows, so catLib stays null.
		try {
			rb.setHeader("Accept", "*/*");
			rb.sendRequest(requestContent, rc);
		} catch (RequestException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the producer root with the same filter rules as requestContentAllView. Its reply
	 * sets prodLib and rebuilds tree1, and initChoosenView then schedules selection of the last
	 * producer.
	 */
	public void requestContentChoosenView() {

		if ((producerFilterOn == false) && (categoryFilterOn == false)) {
			requestContent = rcOpen + "PrdRoot" + rcClose;
		} else {
			requestContent = rcOpen + "PrdRoot" + rcCloseFilter;

			if (producerFilterOn == true) {
				requestContent += producerFilter;
			}

			if (categoryFilterOn == true) {
				requestContent += categoryFilter;
			}
			requestContent += rcCloseFilterFolder;

		}

		RequestCallback rc = new RequestCallback() {

			@Override
			public void onResponseReceived(Request request, Response response) {

				responseXml = response.getText();

				serverResponseReceived = true;
				xmlParser.parseXml(responseXml);
				prodLib = xmlParser.getFolder();

				initChoosenView();
				if (catLib != null) {
					loadFilters();
				}
			}

			@Override
			public void onError(Request request, Throwable exception) {
			}
		};

		try {
			rb.sendRequest(requestContent, rc);
		} catch (RequestException e) {
			e.printStackTrace();
		}
	}

	public void requestElementData(FolderElement el) {
	}

	/**
	 * Sends the element id and the selection recorded by tree1Handler as one string. Id E1,
	 * producer GUID P named N and folder F named FN give E1|P@N@F@FN. The fields hold whatever
	 * tree1Handler last stored, even if another tab is active.
	 */
	public void requestElementDataForPS24(FolderElement el) {

		elementTemplate.sendElementDataToPS24(el.getId() + "|" + selectedProdGUID + "@" + selectedProdName + "@"
				+ selectedFolderGUID + "@" + selectedFolderName);
	}

	/**
	 * Builds the client-side user folder tree: a fresh tree3 whose single root item has the label
	 * id 00, plus the menus and their commands. The commands act on overFolderId or
	 * selectedTxtImage, which the mouse handlers set just before a menu is shown.
	 */
	private void initUserFolder() {
		userRoot.SetValues("00", "Moje elementy", "ROOT FOLDER - USER DEFINED", null);
		userRoot.setUserId("00");

		elementTemplate.flm_es_flowUser.clear();
		elementTemplate.flm_es_flowUser.setWidth("100%");

		// The old tree is cleared and detached before a new one is created and added to flm_es_f3,
		// so the container never shows two trees.
		elementTemplate.flm_es_tree3.clear();

		elementTemplate.flm_es_tree3.removeFromParent();

		TreeImages tx = new TreeImages();

		elementTemplate.flm_es_tree3 = new Tree(tx, true);

		// add his label

		IdLabel label = new IdLabel("Moje elementy", "00");

		// Each user-tree label gets these four handlers, and addFolderToTree repeats them for
		// every new folder. Hover, right-click and drag-over all report the label's id this way.
		label.addMouseOverHandler(mouseOverItem);
		label.addMouseOutHandler(mouseOutItem);
		label.addMouseDownHandler(mouseClickItem);
		label.addDragOverHandler(dragOverHandlerLabel);

		TreeItemFolder rootItem = new TreeItemFolder(label);

		enableDragNDrop(rootItem);

		elementTemplate.flm_es_tree3.addItem(rootItem);

		elementTemplate.flm_es_f3.add(elementTemplate.flm_es_tree3);

		elementTemplate.flm_es_tree3.addSelectionHandler(tree3Handler);

		// Removes the icon right-clicked in the user panel. Icons below the subfolder count are
		// folders and are removed from both tree and model. The rest are elements, removed from
		// the folder's element list.
		Command cmdRemovePanel = new Command() {

			@Override
			public void execute() {
				panelContextMenu.hide();

				if (selectedTxtImage < selectedUserFolder.getSubFolderCount()) {

					String foldId;
					UserFolder targetFolder, parent;

					foldId = ((UserFolder) selectedUserFolder.GetSubFolders().get(selectedTxtImage)).getUserId();

					targetFolder = (UserFolder) getFolderById(foldId);

					// The parent id is the id without its last part: 00-2-1 splits into 00, 2 and
					// 1, giving parent 00-2 and index 1 within it.
					String idTab[] = foldId.split("-");
					String parentId = new String();

					for (int i = 0; i < idTab.length - 1; ++i) {

						parentId += idTab[i];
						if (i < idTab.length - 2) {
							parentId += "-";
						}

					}

					parent = (UserFolder) getFolderById(parentId);
					int removeNr = Integer.parseInt(idTab[idTab.length - 1]);

					TreeItemFolder toRemove = getTreeItemById(foldId);
					TreeItemFolder parentItem = getTreeItemById(parentId);

					// The tree item and the model entry are removed at the same index, so tree
					// children and subfolders stay in the same order, which getTreeItemById relies
					// on.
					parentItem.removeItem(toRemove);

					parent.GetSubFolders().remove(removeNr);

					// Each later sibling moves down one place, so its id and all its descendants'
					// ids are rewritten. After removing 00-2-1, the old 00-2-2 becomes 00-2-1 and
					// its child 00-2-2-0 becomes 00-2-1-0. The folder takes its new id from the
					// tree item after decId.
					for (int i = removeNr; i < parent.getSubFolderCount(); ++i) {

						((TreeItemFolder) parentItem.getChild(i)).decId();
						((UserFolder) parent.GetSubFolders().get(i)).setUserId(((TreeItemFolder) parentItem.getChild(i))
								.getId());
						// The folders and items below it follow the new id.
						fillUserIdInSubFolders((UserFolder) parent.GetSubFolders().get(i));
						fillUserIdInSubItems((TreeItemFolder) parentItem.getChild(i));

					}

				} else {
					// The element index is the icon index minus the subfolder count: with 2
					// subfolders, icon 3 is element 1.
					selectedUserFolder.GetElements().remove(selectedTxtImage - selectedUserFolder.getSubFolderCount());

				}

				// Redraws the user panel so the removed icon disappears. selectedUserFolder is
				// still the shown folder, so the view stays in place.
				setContentFlowUser(selectedUserFolder);
			}
		};

		Command cmdNewFolder = new Command() {

			@Override
			public void execute() {
				contextMenu.hide();

				// The target is the folder whose label was last hovered or right-clicked.
				UserFolder targetFolder = (UserFolder) getFolderById(overFolderId);

				// add sub folder in targetFolder

				UserFolder toAdd = new UserFolder("Nowy Folder");

				// The id is built before AddSubFolder, so it uses the current count as the new
				// child's index: parent 00-1 with 2 subfolders gives 00-1-2.
				toAdd.userId = createUserId(targetFolder);

				targetFolder.AddSubFolder(toAdd);

				addFolderToTree(targetFolder, toAdd);
				setContentFlowUser(selectedUserFolder);

			}
		};

		// Shows a text box over the hovered folder's tree item, filled with its current name. The
		// name changes only when SubmitListener sees Enter; hiding the popup any other way leaves
		// it unchanged.
		Command cmdRename = new Command() {

			@Override
			public void execute() {
				contextMenu.hide();
				editing = true;

				UserFolder targetFolder = (UserFolder) getFolderById(overFolderId);
				TreeItemFolder treeItem = getTreeItemById(overFolderId);

				textBoxPopUp.setPopupPosition(treeItem.getAbsoluteLeft() + 15, treeItem.getAbsoluteTop());

				textBoxPopUp.getElement().getStyle().setBorderStyle(Style.BorderStyle.NONE);

				rename.setText(targetFolder.GetFolderName());

				rename.addKeyboardListener(new SubmitListener());

				// Focus and selection are applied again in a deferred command. It runs after the
				// current event has finished and the popup has been shown.
				Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
					public void execute() {
						// Set the keyboard focus on the textbox
						rename.setFocus(true);
						rename.selectAll();
					}
				});

				rename.selectAll();

				textBoxPopUp.show();

				toRename = targetFolder;

				setContentFlowUser(selectedUserFolder);

			}
		};

		// Removes the hovered folder and renumbers the later siblings as cmdRemovePanel does. The
		// root, id 00, has no parent and is never removed here.
		Command cmdRemove = new Command() {

			@Override
			public void execute() {
				contextMenu.hide();

				UserFolder targetFolder = (UserFolder) getFolderById(overFolderId);

				if (!(overFolderId.equals("00"))) {

					String idTab[] = overFolderId.split("-");
					String parentId = new String();

					for (int i = 0; i < idTab.length - 1; ++i) {

						parentId += idTab[i];
						if (i < idTab.length - 2) {
							parentId += "-";
						}

					}

					UserFolder parent = (UserFolder) getFolderById(parentId);
					int removeNr = Integer.parseInt(idTab[idTab.length - 1]);

					TreeItemFolder toRemove = getTreeItemById(overFolderId);
					TreeItemFolder parentItem = getTreeItemById(parentId);

					parentItem.removeItem(toRemove);

					parent.GetSubFolders().remove(removeNr);

					for (int i = removeNr; i < parent.getSubFolderCount(); ++i) {

						((TreeItemFolder) parentItem.getChild(i)).decId();
						((UserFolder) parent.GetSubFolders().get(i)).setUserId(((TreeItemFolder) parentItem.getChild(i))
								.getId());
						// The folders and items below it follow the new id.
						fillUserIdInSubFolders((UserFolder) parent.GetSubFolders().get(i));
						fillUserIdInSubItems((TreeItemFolder) parentItem.getChild(i));

					}

					setContentFlowUser(selectedUserFolder);

				}
			}
		};

		// Three items for the tree label menu. The panel menu below has only the remove item.
		MenuItem newFolderItem = new MenuItem("Nowy folder", cmdNewFolder);
		MenuItem renameItem = new MenuItem("Zmien nazwe", cmdRename);
		MenuItem removeItem = new MenuItem("Usun", cmdRemove);

		menu.addItem(newFolderItem);
		menu.addItem(renameItem);
		menu.addItem(removeItem);

		contextMenu.add(menu);

		contextMenu.getElement().getStyle().setBorderWidth(1, Style.Unit.PT);

		textBoxPopUp.add(rename);
		textBoxPopUp.getElement().getStyle().setBorderWidth(1, Style.Unit.PT);

		panelMenu.addItem(new MenuItem("Usun", cmdRemovePanel));

		panelContextMenu.add(panelMenu);

		panelContextMenu.getElement().getStyle().setBorderWidth(1, Style.Unit.PT);
		// The user panel starts on the root folder, so drops on the panel go to the root until
		// another folder is selected.
		selectedUserFolder = userRoot;

	}

	/**
	 * Each command opens, in a new browser window, the URL stored by the last serveInfoButtons
	 * call. serveInfoButtons disables a menu item while the current element has no value for it.
	 */
	private void initAddMaterialsMenu() {

		Command appCmd = new Command() {

			@Override
			public void execute() {
				Window.open(appUrl, "_blank", "");
			}
		};

		Command manualCmd = new Command() {

			@Override
			public void execute() {
				Window.open(manualUrl, "_blank", "");
			}
		};

		Command certCmd = new Command() {

			@Override
			public void execute() {
				Window.open(certUrl, "_blank", "");
			}
		};

		Command marketingCmd = new Command() {

			@Override
			public void execute() {
				Window.open(marketingUrl, "_blank", "");
			}
		};

		elementTemplate.flm_es_app.setCommand(appCmd);
		elementTemplate.flm_es_manual.setCommand(manualCmd);
		elementTemplate.flm_es_cert.setCommand(certCmd);
		elementTemplate.flm_es_marketing.setCommand(marketingCmd);
	}

	// filters

	public void loadFilters() {

		// Rebuilds both filter lists from prodLib and catLib. The reply callbacks call it only
		// once both are set, because the loops below read both.
		catFilter.clear();
		catFilterDisplay.clear();

		prodFilter.clear();
		prodFilterDisplay.clear();

		// Widgets from index 1 onward are first collected and then removed, keeping the entry at
		// index 0. Removing inside the counting loop would shift the indexes and skip every other
		// widget.
		ArrayList<Widget> toRemove = new ArrayList<Widget>();

		for (int i = 1; i < elementTemplate.flm_es_prodFilter.getItemCount(); ++i) {
			toRemove.add(elementTemplate.flm_es_prodFilter.getItem(i));
		}

		for (int i = 0; i < toRemove.size(); ++i) {
			elementTemplate.flm_es_prodFilter.remove(toRemove.get(i));
		}

		toRemove.clear();

		for (int i = 1; i < elementTemplate.flm_es_catFilter.getItemCount(); ++i) {
			toRemove.add(elementTemplate.flm_es_catFilter.getItem(i));
		}

		for (int i = 0; i < toRemove.size(); ++i) {
			elementTemplate.flm_es_catFilter.remove(toRemove.get(i));
		}

		// Uses prodLib as well as catLib. The tab keys "1".."n" are list index + 1.
		for (int i = 0; i < prodLib.getSubFolderCount(); ++i) {
			prodFilter.add(prodLib.GetSubFolders().get(i).GetFolderID());
			prodFilterDisplay.add(prodLib.GetSubFolders().get(i).GetFolderName());

			elementTemplate.flm_es_prodFilter.add(Integer.toString(i + 1), new Label(prodFilterDisplay.get(i)));
		}

		for (int i = 0; i < catLib.getSubFolderCount(); ++i) {
			catFilter.add(catLib.GetSubFolders().get(i).GetFolderID());
			catFilterDisplay.add(catLib.GetSubFolders().get(i).GetFolderName());

			elementTemplate.flm_es_catFilter.add(Integer.toString(i + 1), new Label(catFilterDisplay.get(i)));
		}

	}

	// user folder ids are the root id followed by dash-separated child indexes
	public Folder getFolderById(String id) {
		// Walks the id path from userRoot: for 00-2-0 it takes subfolder 2 of the root and then
		// subfolder 0 of that. The first part is skipped, so 00 returns the root. An index past
		// the end makes ArrayList.get throw, and a non-numeric part makes parseInt throw.
		String[] idTab = id.split("-");

		Folder ret = userRoot;
		ArrayList<Folder> subFolder = userRoot.GetSubFolders();

		for (int i = 1; i < idTab.length; ++i) {
			subFolder = ret.GetSubFolders();
			ret = subFolder.get(Integer.parseInt(idTab[i]));
		}

		return ret;
	}

	/**
	 * Same walk as getFolderById, but through tree3's child items, starting at its first item. The
	 * result matches the model only while tree children and subfolders keep the same order.
	 */
	public TreeItemFolder getTreeItemById(String id) {
		String[] idTab = id.split("-");
		TreeItemFolder ret = (TreeItemFolder) elementTemplate.flm_es_tree3.getItem(0);

		for (int i = 1; i < idTab.length; ++i) {

			ret = (TreeItemFolder) ret.getChild(Integer.parseInt(idTab[i]));
		}

		return ret;
	}

	/**
	 * Renames only the tree item; SubmitListener sets the model folder's name separately.
	 */
	public void renameTreeItemFolder(UserFolder in, String text) {

		getTreeItemById(in.getUserId()).setName(text);

	}

	/**
	 * Adds the label for child under in's tree item and copies its subfolders under it. Then it
	 * selects and opens in's item.
	 */
	public void addFolderToTree(UserFolder in, UserFolder child) {

		// The parent item is found by in's id, and the child's label is created with child.userId,
		// so both ids must already be set. For each subfolder of child, the call recurses with a
		// copy that finds child's new tree item by its id. The subfolder ids must therefore
		// already match, which fillUserIdInSubFolders ensures in the drop handlers.
		TreeItemFolder parentItem = getTreeItemById(in.getUserId());

		IdLabel label = new IdLabel(child.GetFolderName(), child.userId);

		label.addMouseOverHandler(mouseOverItem);
		label.addMouseOutHandler(mouseOutItem);
		label.addMouseDownHandler(mouseClickItem);
		label.addDragOverHandler(dragOverHandlerLabel);

		TreeItemFolder toAdd = new TreeItemFolder(label);

		parentItem.addItem(toAdd);

		for (int i = 0; i < child.getSubFolderCount(); ++i) {

			addFolderToTree(child, new UserFolder((UserFolder) child.GetSubFolders().get(i)));

		}

		// After adding, the parent item is selected and opened with events fired. It is then made
		// the selected item of the tree for the current tab, which on tab 2 runs tree3Handler.
		parentItem.setSelected(true);

		String selectedUserId = parentItem.getId();
		UserFolder selectedFld = null;

		UserFolder toSearch = userRoot;

		selectedFld = toSearch;
		String[] idTab = selectedUserId.split("-");

		for (int i = 1; i < idTab.length; ++i) {
			selectedFld = (UserFolder) toSearch.GetSubFolders().get(Integer.parseInt(idTab[i]));
			toSearch = selectedFld;
		}

		parentItem.setState(true, true);

		if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 0) {
			elementTemplate.flm_es_tree1.setSelectedItem(parentItem);
		}

		if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 1) {
			elementTemplate.flm_es_tree2.setSelectedItem(parentItem);
		}

		if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 2) {
			elementTemplate.flm_es_tree3.setSelectedItem(parentItem);
		}

	}

	/**
	 * Selects the folder that just received a folder or an element, so the user panel shows it.
	 */
	public void refreshContentAfterAddingElement(UserFolder in) {

		TreeItemFolder item = getTreeItemById(in.getUserId());

		item.setSelected(true);

		String selectedUserId = item.getId();
		UserFolder selectedFld = null;

		UserFolder toSearch = userRoot;

		selectedFld = toSearch;
		String[] idTab = selectedUserId.split("-");

		for (int i = 1; i < idTab.length; ++i) {
			selectedFld = (UserFolder) toSearch.GetSubFolders().get(Integer.parseInt(idTab[i]));
			toSearch = selectedFld;
		}

		item.setState(true, true);

		// fromNav keeps this selection out of the history. onDrop makes tree3Handler redraw even
		// when the folder was already current, so the dropped item appears in the panel.
		fromNav = true;
		onDrop = true;

		if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 0) {
			elementTemplate.flm_es_tree1.setSelectedItem(item);
		}

		if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 1) {
			elementTemplate.flm_es_tree2.setSelectedItem(item);
		}

		if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 2) {
			elementTemplate.flm_es_tree3.setSelectedItem(item);
		}

	}

	/**
	 * Id for the next subfolder of top: parent id, a dash, then the current count. Called before
	 * the folder is added, it yields the index the new folder will get.
	 */
	public String createUserId(UserFolder top) {
		return top.getUserId() + "-" + String.valueOf(top.getSubFolderCount());
	}

	/**
	 * For each link field of the element, an empty value disables its button, while a non-empty
	 * one enables it and stores the URL in the matching static field. A disabled button keeps the
	 * URL from an earlier element.
	 */
	public void serveInfoButtons(FolderElement e) {

		if (e.getPrice().equals("")) {
			elementTemplate.flm_es_buttonPrice.setEnabled(false);
		} else {
			elementTemplate.flm_es_buttonPrice.setEnabled(true);
			priceListUrl = e.getPrice();
		}

		if (e.getDoc().equals("")) {
			elementTemplate.flm_es_buttonDoc.setEnabled(false);
		} else {
			elementTemplate.flm_es_buttonDoc.setEnabled(true);
			docUrl = e.getDoc();
		}

		if (e.getApp().equals("")) {
			elementTemplate.flm_es_app.setEnabled(false);
		} else {
			elementTemplate.flm_es_app.setEnabled(true);
			appUrl = e.getApp();
		}

		if (e.getCert().equals("")) {
			elementTemplate.flm_es_cert.setEnabled(false);
		} else {
			elementTemplate.flm_es_cert.setEnabled(true);
			certUrl = e.getCert();
		}

		if (e.getManual().equals("")) {
			elementTemplate.flm_es_manual.setEnabled(false);
		} else {
			elementTemplate.flm_es_manual.setEnabled(true);
			manualUrl = e.getManual();
		}

		if (e.getMarketing().equals("")) {
			elementTemplate.flm_es_marketing.setEnabled(false);
		} else {
			elementTemplate.flm_es_marketing.setEnabled(true);
			marketingUrl = e.getMarketing();
		}

	}

	/**
	 * Disables all six info buttons without touching the stored URLs.
	 */
	public void disableInfoButtons() {
		elementTemplate.flm_es_buttonPrice.setEnabled(false);
		elementTemplate.flm_es_buttonDoc.setEnabled(false);
		elementTemplate.flm_es_app.setEnabled(false);
		elementTemplate.flm_es_cert.setEnabled(false);
		elementTemplate.flm_es_manual.setEnabled(false);
		elementTemplate.flm_es_marketing.setEnabled(false);
	}

	/**
	 * Draws a user folder with subfolder icons first, then element icons. cmdRemovePanel and
	 * dragStartHandler rely on this order when they turn an icon index into a subfolder or element
	 * index.
	 */
	public void setContentFlowUser(Folder fld) {

		elemImages.clear();
		elementTemplate.flm_es_flowUser.clear();
		clearInfo();

		for (int i = 0; i < fld.getSubFolderCount(); ++i) {

			TxtImage img = new TxtImage("gfx/testImages/folder_icon.png", fld.GetSubFolders().get(i).GetFolderName(),
					((UserFolder) fld.GetSubFolders().get(i)).getUserId());

			img.setFolder();

			enableDragNDrop(img);

			elemImages.add(img);

		}

		for (int i = 0; i < fld.GetElements().size(); ++i) {
			TxtImage img = new TxtImage(fld.GetElements().get(i));

			// The first element's details go to the quick-info area at once; clearInfo above has
			// just emptied it.
			if (i == 0) {
				mockClick(img);
			}

			enableDragNDrop(img);
			elemImages.add(img);

		}

		// Every icon gets a right-button handler for panelContextMenu and a click handler that
		// moves the highlight and fills the quick info. It also gets a double-click handler whose
		// action depends on whether the icon is a folder.
		for (int i = 0; i < elemImages.size(); ++i) {

			elemImages.get(i).sinkEvents(Event.ONMOUSEDOWN);
			elemImages.get(i).addHandler(mouseClickItemPanel, MouseDownEvent.getType());

			elemImages.get(i).sinkEvents(Event.ONCLICK);
			elemImages.get(i).addHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					Object sender = event.getSource();
					FlowPanel p = (FlowPanel) ((TxtImage) sender).getParent();
					int count = p.getWidgetCount();
					// Clears the highlight on every icon of the same panel before highlighting the
					// clicked one, so only one stays highlighted.
					for (int i = 0; i < count; ++i) {
						TxtImage im = (TxtImage) p.getWidget(i);
						if (im.isSelected()) {
							im.removeHighlight();
						}
					}
					((TxtImage) sender).setHighlight();

					clearInfo();
					disableInfoButtons();

					// Folders only get the highlight, while elements also fill the quick info.
					// Address and contact parts are escaped because they are joined into HTML with
					// <br/>.
					if (!((TxtImage) sender).isFolder) {

						// load the data to quick info

						elementTemplate.flm_es_prdLbl1Val
								.setText(((TxtImage) sender).GetElement().GetProducerName());
						elementTemplate.flm_es_nameLblVal.setText(((TxtImage) sender).GetElement().getSymbol());
						elementTemplate.flm_es_typeLblVal.setText(((TxtImage) sender).GetElement().getSymbol());
						elementTemplate.flm_es_descLblVal
								.setText(((TxtImage) sender).GetElement().GetDescription());
						elementTemplate.flm_es_dateLblVal.setText(((TxtImage) sender).GetElement().GetDate());

						Constants.resolveProducerFullInfo(((TxtImage) sender).GetElement().GetProducerName());

						elementTemplate.flm_es_prdLbl2Val
								.setText(((TxtImage) sender).GetElement().GetProducerName());
						elementTemplate.flm_es_prdLbl3Val.setText(((TxtImage) sender).GetElement()
								.GetProducerCompany());

						elementTemplate.flm_es_addrLblVal
								.setHTML(escapeText(((TxtImage) sender).GetElement().GetProducerAddressLine1()) + "<br/>"
										+ escapeText(((TxtImage) sender).GetElement().GetProducerAddressLine2()));

						elementTemplate.flm_es_addrLbl2Val.setHTML(cons.email()
								+ escapeText(((TxtImage) sender).GetElement().GetProducerEmail()) + " "
								+ cons.website()
								+ escapeText(((TxtImage) sender).GetElement().GetProducerWebsite()) + "<br/>"
								+ cons.telno() + escapeText(((TxtImage) sender).GetElement().GetProducerTelno()) + " "
								+ cons.faxno() + escapeText(((TxtImage) sender).GetElement().GetProducerFaxno()));

						elementTemplate.flm_es_imageElement.setUrl(((TxtImage) sender).GetElement().GetImage()
								+ "");
						elementTemplate.flm_es_imageProducer.setUrl(((TxtImage) sender).GetElement()
								.GetProducerLogo() + "");

						// add material

						serveInfoButtons(((TxtImage) sender).GetElement());

						selectedFolderElement = ((TxtImage) sender).GetElement();

					}

				}
			}, ClickEvent.getType());

			// Double-clicking a folder icon opens the selected tree3 item and selects its child
			// with the icon's id. That runs tree3Handler, which redraws the panel for that folder.
			if (elemImages.get(i).isFolder()) {

				elemImages.get(i).sinkEvents(Event.ONDBLCLICK);
				elemImages.get(i).addHandler(new DoubleClickHandler() {
					public void onDoubleClick(DoubleClickEvent event) {
						Object sender = event.getSource();
						FlowPanel p = (FlowPanel) ((TxtImage) sender).getParent();
						String name = ((TxtImage) sender).getId();
						TreeItem it = elementTemplate.flm_es_tree3.getSelectedItem();

						it.setState(true);

						int toSelect = ElementSelectionWindow.this.findSelectedItem(name, 2);

						elementTemplate.flm_es_tree3.setSelectedItem(it.getChild(toSelect), true);

					}
				}, DoubleClickEvent.getType());

			} else {
				// Double-clicking an element calls requestElementData and then hands over to the
				// template's handleElementSelection.
				elemImages.get(i).sinkEvents(Event.ONDBLCLICK);
				elemImages.get(i).addHandler(new DoubleClickHandler() {
					public void onDoubleClick(DoubleClickEvent event) {

						requestElementData(((TxtImage) event.getSource()).GetElement());
						elementTemplate.handleElementSelection();

					}
				}, DoubleClickEvent.getType());
			}

			elementTemplate.flm_es_flowUser.add(elemImages.get(i));

			enableDragNDrop(elementTemplate.flm_es_tabPanel);

		}

	}

	/**
	 * Commits the rename on Enter. The popup always closes, and a non-empty text renames both the
	 * model folder and its tree item.
	 */
	private class SubmitListener extends KeyboardListenerAdapter {
		@Override
		public void onKeyPress(Widget sender, char key, int mods) {
			if (KeyboardListener.KEY_ENTER == key) {

				newName = rename.getText();
				editing = false;
				textBoxPopUp.hide();

				if (!(newName == null || newName.equals(""))) {
					toRename.setName(newName);

					renameTreeItemFolder(toRename, newName);
				}
			}
		}
	}

	/**
	 * Records the hovered label's id so menu commands and drops act on this folder, then
	 * highlights the label.
	 */
	private MouseOverHandler	mouseOverItem	= new MouseOverHandler() {

													@Override
													public void onMouseOver(MouseOverEvent event) {

														overFolderId = ((IdLabel) event.getSource()).id;

														((IdLabel) event.getSource()).setLabelBackgroundMouseOver();
													}
												};

	/**
	 * On leaving, the label's highlight is removed. The label of the folder the user panel shows
	 * keeps the grey background that tree3Handler gives it.
	 */
	private MouseOutHandler		mouseOutItem	= new MouseOutHandler() {

													@Override
													public void onMouseOut(MouseOutEvent event) {

														((IdLabel) event.getSource()).clearLabelBackground();
														if (((IdLabel) event.getSource()).id
																.equals(selectedUserFolder.getUserId())) {
															((IdLabel) event.getSource()).getElement().getStyle()
																	.setBackgroundColor("#BEBEBE");
														}

													}
												};

	/**
	 * preventDefault keeps the browser from starting its own mouse action. The id is recorded, and
	 * a right-button press also opens the folder menu at the cursor.
	 */
	private MouseDownHandler	mouseClickItem	= new MouseDownHandler() {

													@Override
													public void onMouseDown(MouseDownEvent event) {

														event.preventDefault();

														overFolderId = ((IdLabel) event.getSource()).id;

														if (event.getNativeButton() == NativeEvent.BUTTON_RIGHT) {
															contextMenu.setPopupPosition(event.getClientX(),
																	event.getClientY());

															contextMenu.show();
														}
													}
												};

	/**
	 * Records the right-clicked icon's index within its panel for cmdRemovePanel and shows the
	 * panel menu at the cursor.
	 */
	private MouseDownHandler	mouseClickItemPanel	= new MouseDownHandler() {

														@Override
														public void onMouseDown(MouseDownEvent event) {

															event.preventDefault();

															if (event.getNativeButton() == NativeEvent.BUTTON_RIGHT) {

																selectedTxtImage = ((FlowPanel) ((TxtImage) event
																		.getSource()).getParent()).getWidgetIndex(((TxtImage) event
																		.getSource()));

																panelContextMenu.setPopupPosition(
																		event.getClientX(), event.getClientY());

																panelContextMenu.show();

															}
														}
													};

	/**
	 * Open and close handlers that do nothing. initAllView and initChoosenView attach them to
	 * tree1 and tree2.
	 */
	private OpenHandler<TreeItem>	emptyOpenHandler	= new OpenHandler<TreeItem>() {

															@Override
															public void onOpen(OpenEvent<TreeItem> event) {
														}
													};

	private CloseHandler<TreeItem>	emptyCloseHandler	= new CloseHandler<TreeItem>() {

															@Override
															public void onClose(CloseEvent<TreeItem> event) {
														}
													};

	/**
	 * Fetches one folder level per reply. It loads fld, rebuilds treeIt's children to match, draws
	 * the panel when fld is the selected folder, and then requests each subfolder the same way. A
	 * producer with 3 subfolders thus leads to 3 more requests, and so on down, one request per
	 * folder.
	 */
	private class FolderRequestCallback implements RequestCallback {

		Folder			fld;
		TreeItemFolder	treeIt;
		String			selectedFolderId;

		FolderRequestCallback(Folder in, TreeItemFolder it, String selectedFolderId) {
			fld = in;
			treeIt = it;
			this.selectedFolderId = selectedFolderId;
		}

		@Override
		public void onResponseReceived(Request request, Response response) {

			responseXml = response.getText();

			serverResponseReceived = true;
			xmlParser.parseXml(responseXml);

			// copyFolder loads the parsed reply into fld. Each subfolder request below targets the
			// Folder found at that index of fld's subfolders.
			fld.copyFolder(xmlParser.getFolder());

			addTreeItemsFromFolder(treeIt, fld);

			// Only the reply for the selected folder draws the panel, so the panel is drawn once
			// however deep that folder lies.
			if (fld.GetFolderID().equals(selectedFolderId)) {
				loadPanel(fld, selectedFolderId);
			}

			// Child item i matches subfolder i because addTreeItemsFromFolder has just added them
			// in that order.
			for (int i = 0; i < fld.getSubFolderCount(); ++i) {
				requestFolder(fld.GetSubFolders().get(i).GetFolderID(), fld.GetSubFolders().get(i),
						(TreeItemFolder) treeIt.getChild(i), selectedFolderId);
			}

		}

		@Override
		public void onError(Request request, Throwable exception) {

		}
	}

	/**
	 * Sends one folder request, whose reply FolderRequestCallback handles with dest and it as its
	 * targets.
	 */
	public void requestFolder(String id, Folder dest, TreeItemFolder it, String selectedFolderId) {

		String requestString;

		FolderRequestCallback rc = new FolderRequestCallback(dest, it, selectedFolderId);

		// set folder filter and good request line

		if ((producerFilterOn == false) && (categoryFilterOn == false)
				&& (DemoPanel.elementsFilter.equals("")) && (DemoPanel.foldersFilter.equals(""))) {

			// With no filters at all the body is rcOpen + id + rcClose. Otherwise the producer and
			// category filters come first when their flags are on, then the DemoPanel element and
			// folder filters from the cookies, all inside the request element.
			requestString = rcOpen + id + rcClose;
		} else {

			requestString = rcOpen + id + rcCloseFilter;

			if (producerFilterOn == true) {
				requestString += producerFilter;
			}

			if (categoryFilterOn == true) {
				requestString += categoryFilter;
			}

			requestString += DemoPanel.elementsFilter;
			requestString += DemoPanel.foldersFilter;
			requestString += rcCloseFilterFolder;

		}

		try {

			rb.sendRequest(requestString, rc);
		} catch (RequestException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces dest's children with one item per subfolder of source, in subfolder order. dest
	 * must be a TreeItemFolder, because each child copies its producer id from it.
	 */
	public void addTreeItemsFromFolder(TreeItem dest, Folder source) {
		int count = source.getSubFolderCount();

		dest.removeItems();

		for (int i = 0; i < count; ++i) {

			String name = source.GetSubFolders().get(i).GetFolderName();
			String id = source.GetSubFolders().get(i).GetFolderID();

			TreeItemFolder it = new TreeItemFolder(name, id);

			it.setProducer(((TreeItemFolder) dest).getProducer());

			enableDragNDrop(it);

			dest.addItem(it);
		}
	}

	/**
	 * Depth-first search by folder id, starting with source itself. It returns null when no folder
	 * in the subtree has that id. For root R with children A and B, where B holds C, a search for
	 * C checks R, A and A's subtree, then B, and finds C below B.
	 */
	public Folder getSubFolderById(String selectedFolderId, Folder source) {

		Folder selectedFld = null;

		if (source.GetFolderID().equals(selectedFolderId)) {
			return source;
		}
		for (int i = 0; i < source.getSubFolderCount(); ++i) {
			if (source.GetSubFolders().get(i).GetFolderID().equals(selectedFolderId)) {
				selectedFld = source.GetSubFolders().get(i);
				break;
			} else {

				selectedFld = getSubFolderById(selectedFolderId, source.GetSubFolders().get(i));
				if (selectedFld != null) {
					break;
				}
			}
		}

		return selectedFld;

	}

	/**
	 * Draws the selected folder of main into the panel of the current tab, highlights the first
	 * icon and, if that icon is an element, fills the quick info and the info buttons. It also
	 * records the folder in currentFolder for dragStartHandler and, by its type, in
	 * selectedProducerFolder or selectedCategoryFolder.
	 */
	public void loadPanel(Folder main, String selectedFolderId) {

		Folder selectedFld = null;
		FlowPanel panelToLoad = new FlowPanel();

		if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 0) {
			panelToLoad = elementTemplate.flm_es_flowChoosen;
		} else {
			if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 1) {
				panelToLoad = elementTemplate.flm_es_flowAll;

			}
		}

		// The panel shows the first widget at once, if the chosen folder holds one.
		selectedFld = getSubFolderById(selectedFolderId, main);

		// setContentFlow picks the same panel by tab index and fills panelToLoad before its first
		// widget is read below.
		setContentFlow(selectedFld);

		// an empty folder has no first widget
		TxtImage tmpWid = panelToLoad.getWidgetCount() == 0 ? null : (TxtImage) panelToLoad.getWidget(0); // on load,
																// choosing first
																// widget
		if (tmpWid != null) tmpWid.setHighlight();
		// The buttons are disabled first; an element in the first slot then re-enables those it
		// has links for.
		disableInfoButtons();

		if (tmpWid != null && !(tmpWid.isFolder)) {

			// load the data to quick info

			elementTemplate.flm_es_prdLbl1Val.setText(tmpWid.GetElement().GetProducerName());
			elementTemplate.flm_es_nameLblVal.setText(tmpWid.GetElement().getSymbol());
			elementTemplate.flm_es_typeLblVal.setText(tmpWid.GetElement().getSymbol());
			elementTemplate.flm_es_descLblVal.setText(tmpWid.GetElement().GetDescription());
			elementTemplate.flm_es_dateLblVal.setText(tmpWid.GetElement().GetDate());

			Constants.resolveProducerFullInfo(tmpWid.GetElement().GetProducerName());

			elementTemplate.flm_es_prdLbl2Val.setText(tmpWid.GetElement().GetProducerName());
			elementTemplate.flm_es_prdLbl3Val.setText(tmpWid.GetElement().GetProducerCompany());

			elementTemplate.flm_es_addrLblVal.setHTML(escapeText(tmpWid.GetElement().GetProducerAddressLine1()) + "<br/>"
					+ escapeText(tmpWid.GetElement().GetProducerAddressLine2()));

			elementTemplate.flm_es_addrLbl2Val.setHTML(cons.email()
					+ escapeText(tmpWid.GetElement().GetProducerEmail()) + " " + cons.website()
					+ escapeText(tmpWid.GetElement().GetProducerWebsite()) + "<br/>" + cons.telno()
					+ escapeText(tmpWid.GetElement().GetProducerTelno()) + " " + cons.faxno()
					+ escapeText(tmpWid.GetElement().GetProducerFaxno()));

			elementTemplate.flm_es_imageElement.setUrl(tmpWid.GetElement().GetImage() + "");
			elementTemplate.flm_es_imageProducer.setUrl(tmpWid.GetElement().GetProducerLogo() + "");

			// add material

			serveInfoButtons(tmpWid.GetElement());

			selectedFolderElement = tmpWid.GetElement();

		}

		currentFolder = selectedFld;

		if (selectedFld.type == FolderConstants.Prd) {
			selectedProducerFolder = selectedFld;
			GWT.log("prd" + selectedFld.GetFolderID());
		} else {
			if (selectedFld.type == FolderConstants.Fld) {
				selectedCategoryFolder = selectedFld;
				GWT.log("fld" + selectedFld.GetFolderID());

			}
		}

	}

	/**
	 * Collapses it and every descendant.
	 */
	public void closeItem(TreeItem it) {

		int count = it.getChildCount();

		it.setState(false);

		for (int i = 0; i < count; ++i) {

			closeItem(it.getChild(i));

		}
	}

	/**
	 * Collapses every top-level item except the one whose branch holds the selection. There must
	 * be a selected item, since its parent chain is walked.
	 */
	public void closeTreeItems(Tree tr) {

		int count = tr.getItemCount();

		// find highest parent
		TreeItem activeIt;

		activeIt = tr.getSelectedItem();

		while (activeIt.getParentItem() != null) {
			activeIt = (TreeItemFolder) activeIt.getParentItem();
		}

		for (int i = 0; i < count; ++i) {
			TreeItem item = tr.getItem(i);
			if (item != activeIt) {
				closeItem(item);
			}
		}

	}

	/**
	 * Opens each closed ancestor of it up to the top, so an item selected by navigation is
	 * visible.
	 */
	public void openParentItems(TreeItemFolder it) {

		// open every closed parent up to the top

		TreeItemFolder activeIt;

		activeIt = (TreeItemFolder) it.getParentItem();

		while (activeIt != null) {
			if (!activeIt.getState()) {
				activeIt.setState(true);
			}

			activeIt = (TreeItemFolder) activeIt.getParentItem();
		}

	}

	// handlers

	private SelectionHandler	tree1Handler		= new SelectionHandler() {
														@Override
														public void onSelection(SelectionEvent event) {

															// Producer tree handler. The producer GUID, the
															// top-level item's name as producer name, and the
															// folder id and name are stored for
															// requestElementDataForPS24 before the same-item
															// check, so they are updated even when nothing
															// reloads.
															TreeItemFolder selectedItem = (TreeItemFolder) ((Tree) event
																	.getSource()).getSelectedItem();

															selectedProdGUID = selectedItem.getProducer();
															TreeItem top = selectedItem;
															while (top.getParentItem() != null) {
																top = top.getParentItem();
															}
															selectedProdName = ((TreeItemFolder) top).getName();
															selectedFolderGUID = selectedItem.getId();
															selectedFolderName = selectedItem.getName();

															firstChoosen = false;

															if (!(selectedItem.equals(currentlyUsedTreeItem))) {

																if (nrHistoryChoosen >= 0) {

																	elementTemplate.enableButtonBack();
																}

																Folder selectedFld = null;

																String producerId, producerName, selectedFolderId;

																// If getProducer throws, the item's own id is used
																// as the producer id instead.
																try {
																	producerId = ((TreeItemFolder) ((Tree) event
																			.getSource()).getSelectedItem())
																			.getProducer();
																} catch (Exception e) {
																	producerId = ((TreeItemFolder) ((Tree) event
																			.getSource()).getSelectedItem())
																			.getId();
																}

																producerName = ((TreeItemFolder) ((Tree) event
																		.getSource()).getSelectedItem()).getName();
																selectedFolderId = ((TreeItemFolder) ((Tree) event
																		.getSource()).getSelectedItem()).getId();

																// If the top-level producer is unchanged, its
																// subtree is already in mainFolder and only the
																// panel is redrawn. Otherwise the whole producer
																// subtree is fetched into mainFolder, starting at
																// the top item, and the history restarts.
																if (producerId.equals(selectedProducer)) {
																	loadPanel(mainFolder, selectedFolderId);
																} else {
																	requestFolder(producerId, mainFolder, (TreeItemFolder) top,
																			selectedFolderId);
																	selectedProducer = producerId;

																	idHistoryChoosen.clear();
																	nrHistoryChoosen = -1;

																	elementTemplate.disableButtonBack();
																	elementTemplate.disableButtonForw();
																}

																if (!(fromNav)) {

																	// A new user step first drops the forward entries
																	// after the current one. With [A, B, C] and index 0,
																	// selecting D removes C and B, sets index 1 and
																	// gives [A, D].
																	for (int i = idHistoryChoosen.size(); i > nrHistoryChoosen + 1; --i) {
																		idHistoryChoosen.remove(i - 1);
																	}

																	elementTemplate.disableButtonForw();
																	nrHistoryChoosen += 1;

																	idHistoryChoosen.add(selectedItem);

																} else {
																	openParentItems(selectedItem);
																}

															}

															// Recorded after all the work, so the next handler
															// compares against this item. fromNav is cleared so
															// later selections count as user steps.
															currentlyUsedTreeItem = selectedItem;
															fromNav = false;

															propagateSize();

														}
													};

	/**
	 * Switching to tab 1 and then to tab 0 lets the tab handler run for tab 0, which selects the
	 * first producer while firstChoosen is true. Two timers then open that first item after 500 ms
	 * and, 600 ms later, select its last child: with 5 children that is index 4.
	 */
	public void selectLast() {

		elementTemplate.flm_es_tabPanel.selectTab(1);
		elementTemplate.flm_es_tabPanel.selectTab(0);

		Timer timer = new Timer() {
			public void run() {

				ElementSelectionWindow.this.elementTemplate.flm_es_tree1.getItem(0).setState(true, true);

				Timer timer1 = new Timer() {
					public void run() {

						int last = ElementSelectionWindow.this.elementTemplate.flm_es_tree1.getItem(0).getChildCount() - 1;
						ElementSelectionWindow.this.elementTemplate.flm_es_tree1.setSelectedItem(
								ElementSelectionWindow.this.elementTemplate.flm_es_tree1.getItem(0).getChild(last),
								true);
					}
				};
				timer1.schedule(600);
			}
		};
		timer.schedule(500);

	}

	/**
	 * Requests the item's subtree into mainFolder and marks the item current without a history
	 * step. Unlike tree1Handler, it always sends the request and leaves the history untouched.
	 */
	public void mockSelection(TreeItemFolder item) {

		Window.alert("c" + item.getName());

		Folder selectedFld = null;

		String producerId, producerName, selectedFolderId;

		try {
			producerId = item.getProducer();
			Window.alert(producerId);
		} catch (Exception e) {
			producerId = item.getId();
		}

		Window.alert("1");

		producerName = item.getName();
		selectedFolderId = item.getId();

		requestFolder(producerId, mainFolder, item, selectedFolderId);

		Window.alert("2");
		selectedProducer = producerId;

		currentlyUsedTreeItem = item;
		fromNav = false;

		propagateSize();

	}

	private SelectionHandler	tree2Handler	= new SelectionHandler() {
													@Override
													public void onSelection(SelectionEvent event) {

														TreeItemFolder selectedItem = (TreeItemFolder) ((Tree) event
																.getSource()).getSelectedItem();

														// Category tree handler. It works like tree1Handler
														// but first closes the other top-level branches and
														// compares the top-level category with selectedCat.
														firstAll = false;

														if (!(selectedItem.equals(currentlyUsedTreeItem))) {

															if (nrHistoryAll >= 0) {

																elementTemplate.enableButtonBack();
															}

															closeTreeItems(elementTemplate.flm_es_tree2);

															boolean requestNeeded = false;

															Folder selectedFld = null;

															String selectedFolderId, catName;

															catName = ((TreeItemFolder) ((Tree) event.getSource())
																	.getSelectedItem()).getName();

															selectedFolderId = ((TreeItemFolder) ((Tree) event
																	.getSource()).getSelectedItem()).getId();

															// topItem ends as the highest ancestor of the
															// selection, or as the selection itself when it is
															// top level.
															TreeItemFolder topItem = (TreeItemFolder) ((Tree) event
																	.getSource()).getSelectedItem().getParentItem();

															// find highest
															// parent

															if (topItem != null) {

																while (topItem.getParentItem() != null) {
																	topItem = (TreeItemFolder) topItem.getParentItem();
																}
															} else {
																topItem = (TreeItemFolder) ((Tree) event.getSource())
																		.getSelectedItem();
															}

															// A new category clears the history and the children
															// of every top-level item, then fetches the
															// category's subtree into mainFolderCat. The
															// selected item receives the first level of
															// children. The same category only redraws the
															// panel.
															if (topItem.getId().equals(selectedCat) == false) {
																requestNeeded = true;
																selectedCat = topItem.getId();

																idHistoryAll.clear();
																nrHistoryAll = -1;

																elementTemplate.disableButtonBack();
																elementTemplate.disableButtonForw();
															}

															if (requestNeeded == true) {

																for (int i = 0; i < elementTemplate.flm_es_tree2
																		.getItemCount(); ++i) {
																	elementTemplate.flm_es_tree2.getItem(i)
																			.removeItems();

																}
																requestFolder(selectedCat, mainFolderCat,
																		(TreeItemFolder) ((Tree) event.getSource())
																				.getSelectedItem(), selectedFolderId);

															} else {
																loadPanel(mainFolderCat, selectedFolderId);
															}

															// Same truncate-and-append history step as in
															// tree1Handler, applied to idHistoryAll.
															if (!(fromNav)) {

																for (int i = idHistoryAll.size(); i > nrHistoryAll + 1; --i) {
																	idHistoryAll.remove(i - 1);
																}

																elementTemplate.disableButtonForw();

																nrHistoryAll += 1;
																idHistoryAll.add(selectedItem);
															} else {

																// open parent
																// items

																TreeItemFolder activeIt;

																activeIt = (TreeItemFolder) selectedItem.getParentItem();

																while (activeIt != null) {
																	if (!activeIt.getState()) {
																		activeIt.setState(true);
																	}

																	activeIt = (TreeItemFolder) activeIt
																			.getParentItem();
																}
															}

														}

														fromNav = false;
														currentlyUsedTreeItem = selectedItem;

														propagateSize();
													}

												};

	private SelectionHandler	tree3Handler	= new SelectionHandler() {
													@Override
													public void onSelection(SelectionEvent event) {

														// User tree handler; everything is local, so no
														// request is sent. The grey mark moves from the
														// previously shown folder's label to the selected
														// one, and the folder is found by walking the id
														// path. The panel is then redrawn with its first
														// icon's details.
														TreeItemFolder selectedItem = (TreeItemFolder) ((Tree) event
																.getSource()).getSelectedItem();

														firstUser = false;

														if (!(selectedItem.equals(currentlyUsedTreeItem))) {

															// selectedUserFolder still names the previously
															// shown folder here; it is updated only after the
															// redraw below.
															TreeItemFolder toClear = getTreeItemById(selectedUserFolder
																	.getUserId());
															toClear.getLabel().getElement().getStyle()
																	.setBackgroundColor("transparent");

															if (nrHistoryUser >= 0) {

																elementTemplate.enableButtonBack();
															}

															UserFolder selectedFld = null;

															if (!(fromNav)) {

																for (int i = idHistoryUser.size(); i > nrHistoryUser + 1; --i) {
																	idHistoryUser.remove(i - 1);
																}

																elementTemplate.disableButtonForw();

																nrHistoryUser += 1;
																idHistoryUser.add(selectedItem);
															} else {

																// open parent
																// items

																TreeItemFolder activeIt;

																activeIt = (TreeItemFolder) selectedItem.getParentItem();

																while (activeIt != null) {
																	if (!activeIt.getState()) {
																		activeIt.setState(true);
																	}

																	activeIt = (TreeItemFolder) activeIt
																			.getParentItem();
																}
															}

															selectedItem.getLabel().getElement().getStyle()
																	.setBackgroundColor("#BEBEBE");

															String producerId, producerName, selectedUserId;
															producerName = ((TreeItemFolder) ((Tree) event
																	.getSource()).getSelectedItem()).getName();

															selectedUserId = ((TreeItemFolder) ((Tree) event
																	.getSource()).getSelectedItem()).getId();

															UserFolder toSearch = userRoot;

															selectedFld = toSearch;
															// For id 00-1-0 the walk takes subfolder 1 of the
															// root, then subfolder 0 of that; for 00 the root
															// itself is shown.
															String[] idTab = selectedUserId.split("-");

															for (int i = 1; i < idTab.length; ++i) {
																selectedFld = (UserFolder) toSearch.GetSubFolders()
																		.get(Integer.parseInt(idTab[i]));
																toSearch = selectedFld;
															}

															setContentFlowUser(selectedFld);

															// An empty folder draws no icon, so nothing is
															// highlighted and the quick info stays cleared.
															if (elementTemplate.flm_es_flowUser.getWidgetCount() > 0) {

																TxtImage tmpWid = (TxtImage) elementTemplate.flm_es_flowUser
																		.getWidget(0);
																tmpWid.setHighlight();
																disableInfoButtons();

																if (!(tmpWid.isFolder)) {

																	// load the
																	// data to
																	// quick
																	// info

																	elementTemplate.flm_es_prdLbl1Val.setText(tmpWid
																			.GetElement().GetProducerName());
																	elementTemplate.flm_es_nameLblVal.setText(tmpWid
																			.GetElement().getSymbol());
																	elementTemplate.flm_es_typeLblVal.setText(tmpWid
																			.GetElement().getSymbol());
																	elementTemplate.flm_es_descLblVal.setText(tmpWid
																			.GetElement().GetDescription());
																	elementTemplate.flm_es_dateLblVal.setText(tmpWid
																			.GetElement().GetDate());

																	Constants.resolveProducerFullInfo(tmpWid
																			.GetElement().GetProducerName());

																	elementTemplate.flm_es_prdLbl2Val.setText(tmpWid
																			.GetElement().GetProducerName());
																	elementTemplate.flm_es_prdLbl3Val.setText(tmpWid
																			.GetElement().GetProducerCompany());

																	elementTemplate.flm_es_addrLblVal.setHTML(escapeText(tmpWid
																			.GetElement()
																			.GetProducerAddressLine1())
																			+ "<br/>"
																			+ escapeText(tmpWid.GetElement()
																					.GetProducerAddressLine2()));

																	elementTemplate.flm_es_addrLbl2Val.setHTML(cons
																			.email()
																			+ escapeText(tmpWid.GetElement().GetProducerEmail())
																			+ " "
																			+ cons.website()
																			+ escapeText(tmpWid.GetElement().GetProducerWebsite())
																			+ "<br/>"
																			+ cons.telno()
																			+ escapeText(tmpWid.GetElement().GetProducerTelno())
																			+ " "
																			+ cons.faxno()
																			+ escapeText(tmpWid.GetElement().GetProducerFaxno()));

																	elementTemplate.flm_es_imageElement
																			.setUrl(tmpWid.GetElement().GetImage()
																					+ "");
																	elementTemplate.flm_es_imageProducer.setUrl(tmpWid
																			.GetElement().GetProducerLogo()
																			+ "");

																	// add
																	// material

																	serveInfoButtons(tmpWid.GetElement());

																	selectedFolderElement = tmpWid.GetElement();

																}
															}

															selectedUserFolder = selectedFld;

														} else {

															// Same item again: after a drop, onDrop makes the
															// folder redraw so the new content shows; otherwise
															// nothing changes.
															if (onDrop) {
																setContentFlowUser(selectedUserFolder);
																if (elementTemplate.flm_es_flowUser.getWidgetCount() > 0) {

																	TxtImage tmpWid = (TxtImage) elementTemplate.flm_es_flowUser
																			.getWidget(0);
																	tmpWid.setHighlight();
																	disableInfoButtons();

																	if (!(tmpWid.isFolder)) {

																		// load the
																		// data to
																		// quick
																		// info

																		elementTemplate.flm_es_prdLbl1Val.setText(tmpWid
																				.GetElement().GetProducerName());
																		elementTemplate.flm_es_nameLblVal.setText(tmpWid
																				.GetElement().getSymbol());
																		elementTemplate.flm_es_typeLblVal
																				.setText(tmpWid.GetElement()
																						.getSymbol());
																		elementTemplate.flm_es_descLblVal
																				.setText(tmpWid.GetElement()
																						.GetDescription());
																		elementTemplate.flm_es_dateLblVal.setText(tmpWid
																				.GetElement().GetDate());

																		Constants
																				.resolveProducerFullInfo(tmpWid
																						.GetElement()
																						.GetProducerName());

																		elementTemplate.flm_es_prdLbl2Val
																				.setText(tmpWid.GetElement()
																						.GetProducerName());
																		elementTemplate.flm_es_prdLbl3Val
																				.setText(tmpWid.GetElement()
																						.GetProducerCompany());

																		elementTemplate.flm_es_addrLblVal
																				.setHTML(escapeText(tmpWid.GetElement()
																						.GetProducerAddressLine1())
																						+ "<br/>"
																						+ escapeText(tmpWid.GetElement()
																								.GetProducerAddressLine2()));

																		elementTemplate.flm_es_addrLbl2Val
																				.setHTML(cons.email()
																						+ escapeText(tmpWid.GetElement()
																								.GetProducerEmail())
																						+ " "
																						+ cons.website()
																						+ escapeText(tmpWid.GetElement()
																								.GetProducerWebsite())
																						+ "<br/>"
																						+ cons.telno()
																						+ escapeText(tmpWid.GetElement()
																								.GetProducerTelno())
																						+ " "
																						+ cons.faxno()
																						+ escapeText(tmpWid.GetElement()
																								.GetProducerFaxno()));

																		elementTemplate.flm_es_imageElement
																				.setUrl(tmpWid.GetElement().GetImage()
																						+ "");
																		elementTemplate.flm_es_imageProducer
																				.setUrl(tmpWid.GetElement()
																						.GetProducerLogo()
																						+ "");

																		// add
																		// material

																		serveInfoButtons(tmpWid.GetElement());

																		selectedFolderElement = tmpWid.GetElement();

																	}
																}
															}

														}

														currentlyUsedTreeItem = selectedItem;
														fromNav = false;

														propagateSize();

													}

												};

	/**
	 * Recomputes the ids below top from its own id: under 00-3 the children become 00-3-0, 00-3-1
	 * and so on, down the whole subtree. It is used after a folder is moved or renumbered, so
	 * paths match positions again.
	 */
	private void fillUserIdInSubFolders(UserFolder top) {
		for (int i = 0; i < top.getSubFolderCount(); ++i) {
			((UserFolder) top.GetSubFolders().get(i)).userId = top.getUserId() + "-" + String.valueOf(i);
			fillUserIdInSubFolders((UserFolder) top.GetSubFolders().get(i));
		}
	}

	/**
	 * Does the same for tree items and their labels, so the mouse and drag handlers report the new
	 * ids.
	 */
	private void fillUserIdInSubItems(TreeItemFolder top) {
		for (int i = 0; i < top.getChildCount(); ++i) {
			TreeItemFolder child = (TreeItemFolder) top.getChild(i);
			child.setId(top.getId() + "-" + String.valueOf(i));
			((IdLabel) child.getLabel()).setId(child.getId());
			fillUserIdInSubItems(child);
		}
	}

	// drag n drop part

	private DropHandler			dropHandlerFlow		= new DropHandler() {

														@Override
														public void onDrop(DropEvent event) {

															event.preventDefault();

															// The drag data set by dragStartHandler tells a
															// folder from an element, and any other value adds
															// nothing. The drop goes into the folder the user
															// panel shows.
															String kind = event.getData("text");

															if (kind.equals("folder")) {

																// A copy of the dragged folder gets the target's
																// next child id, and its subtree ids are rewritten
																// before it is added to the model and the tree.
																// addFolderToTree looks up each level by these ids.
																UserFolder toAdd = new UserFolder(folderToMove);
																toAdd.userId = createUserId(selectedUserFolder);

																fillUserIdInSubFolders(toAdd);

																selectedUserFolder.AddSubFolder(toAdd);

																addFolderToTree(selectedUserFolder, toAdd);

																refreshContentAfterAddingElement(selectedUserFolder);

															} else {
																if (kind.equals("element")) {

																	selectedUserFolder.AddElement(elementToMove);
																	refreshContentAfterAddingElement(selectedUserFolder);
																}
															}

														}
													};

	private DropHandler			dropHandlerTree		= new DropHandler() {

														@Override
														public void onDrop(DropEvent event) {

															event.preventDefault();

															String kind = event.getData("text");

															// Drop on the user tree: the target is the label
															// last dragged over, as recorded by
															// dragOverHandlerLabel. The steps match
															// dropHandlerFlow.
															UserFolder targetFolder = (UserFolder) getFolderById(overFolderId);

															if (kind.equals("folder")) {

																UserFolder toAdd = new UserFolder(folderToMove);
																toAdd.userId = createUserId(targetFolder);

																fillUserIdInSubFolders(toAdd);

																targetFolder.AddSubFolder(toAdd);

																addFolderToTree(targetFolder, toAdd);

																refreshContentAfterAddingElement(targetFolder);

															} else {
																if (kind.equals("element")) {

																	targetFolder.AddElement(elementToMove);
																	refreshContentAfterAddingElement(targetFolder);
																}
															}
														}
													};

	private DragLeaveHandler	dragLeaveHandler	= new DragLeaveHandler() {

														@Override
														public void onDragLeave(DragLeaveEvent event) {
														}
													};

	/**
	 * Dragging over the user tab header or the user panel cancels the default, which lets a drop
	 * happen, and switches to tab 2.
	 */
	private DragOverHandler		dragOverHandler		= new DragOverHandler() {

														@Override
														public void onDragOver(DragOverEvent event) {

															event.preventDefault();

															elementTemplate.flm_es_tabPanel.selectTab(2);

														}
													};

	private DragOverHandler		dragOverHandlerLabel	= new DragOverHandler() {

															@Override
															public void onDragOver(DragOverEvent event) {
																// Tracks the user-tree label under the cursor during
																// a drag for dropHandlerTree. It does not cancel the
																// event; the event bubbles to tree3, where
																// dragOverHandlerTree allows the drop.
																overFolderId = ((IdLabel) event.getSource()).id;
															}
														};

	private DragOverHandler		dragOverHandlerTree	= new DragOverHandler() {

														@Override
														public void onDragOver(DragOverEvent event) {
															// A drop is allowed only if dragover is cancelled.
															event.preventDefault();
														}
													};

	private DragStartHandler	dragStartHandler	= new DragStartHandler() {

														@Override
														public void onDragStart(DragStartEvent event) {
															// Records what is dragged. The icon's panel index is
															// mapped into the folder that panel shows:
															// selectedUserFolder for the user panel,
															// currentFolder otherwise. Indexes below the
															// subfolder count are folders; for the rest the
															// subfolder count is subtracted, so with 2
															// subfolders icon 5 is element 3.
															TxtImage im = ((TxtImage) event.getSource());

															int index = ((FlowPanel) im.getParent()).getWidgetIndex(im);
															// the folder the icon's panel shows
															Folder shown = im.getParent() == elementTemplate.flm_es_flowUser ? selectedUserFolder
																	: currentFolder;

															if (im.isFolder()) {

																folderToMove.copyFolder(shown.GetSubFolders()
																		.get(index));

																event.setData("text", "folder");

															} else {
																index = index - shown.getSubFolderCount();

																// copy the element
																// to move

																elementToMove = shown.GetElements()
																		.get(index);

																event.setData("text", "element");

															}
														}
													};

	/**
	 * Draws a folder into the panel of tab 0 or 1 and sets that panel's background from the
	 * folder. Icons are built as in setContentFlowUser, folders first, but without the right-click
	 * menu and without the first element's details, which loadPanel shows.
	 */
	public void setContentFlow(Folder fld) {

		FlowPanel panelForContent = new FlowPanel();

		if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 0) {
			panelForContent = elementTemplate.flm_es_flowChoosen;
			showProducerBackgroundChoosen(fld.getBackground());

		} else {
			if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 1) {
				panelForContent = elementTemplate.flm_es_flowAll;
				showProducerBackgroundAll(fld.getBackground());
			}
		}

		elemImages.clear();
		panelForContent.clear();
		clearInfo();

		for (int i = 0; i < fld.getSubFolderCount(); ++i) {

			TxtImage img = new TxtImage("gfx/testImages/folder_icon.png", fld.GetSubFolders().get(i).GetFolderName(),
					fld.GetSubFolders().get(i).GetFolderID());

			img.setFolder();

			enableDragNDrop(img);

			elemImages.add(img);

		}

		for (int i = 0; i < fld.GetElements().size(); ++i) {
			TxtImage img = new TxtImage(fld.GetElements().get(i));

			enableDragNDrop(img);
			elemImages.add(img);

		}

		for (int i = 0; i < elemImages.size(); ++i) {

			elemImages.get(i).sinkEvents(Event.ONCLICK);
			elemImages.get(i).addHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					Object sender = event.getSource();
					FlowPanel p = (FlowPanel) ((TxtImage) sender).getParent();
					int count = p.getWidgetCount();
					for (int i = 0; i < count; ++i) {
						TxtImage im = (TxtImage) p.getWidget(i);
						if (im.isSelected()) {
							im.removeHighlight();
						}
					}
					((TxtImage) sender).setHighlight();

					clearInfo();
					disableInfoButtons();

					if (!((TxtImage) sender).isFolder) {

						// load the data to quick info

						elementTemplate.flm_es_prdLbl1Val
								.setText(((TxtImage) sender).GetElement().GetProducerName());
						elementTemplate.flm_es_nameLblVal.setText(((TxtImage) sender).GetElement().getSymbol());
						elementTemplate.flm_es_typeLblVal.setText(((TxtImage) sender).GetElement().getSymbol());
						elementTemplate.flm_es_descLblVal
								.setText(((TxtImage) sender).GetElement().GetDescription());
						elementTemplate.flm_es_dateLblVal.setText(((TxtImage) sender).GetElement().GetDate());

						Constants.resolveProducerFullInfo(((TxtImage) sender).GetElement().GetProducerName());

						elementTemplate.flm_es_prdLbl2Val
								.setText(((TxtImage) sender).GetElement().GetProducerName());
						elementTemplate.flm_es_prdLbl3Val.setText(((TxtImage) sender).GetElement()
								.GetProducerCompany());

						elementTemplate.flm_es_addrLblVal
								.setHTML(escapeText(((TxtImage) sender).GetElement().GetProducerAddressLine1()) + "<br/>"
										+ escapeText(((TxtImage) sender).GetElement().GetProducerAddressLine2()));

						elementTemplate.flm_es_addrLbl2Val.setHTML(cons.email()
								+ escapeText(((TxtImage) sender).GetElement().GetProducerEmail()) + " "
								+ cons.website()
								+ escapeText(((TxtImage) sender).GetElement().GetProducerWebsite())
								+ "<br/>" + cons.telno()
								+ escapeText(((TxtImage) sender).GetElement().GetProducerTelno()) + " "
								+ cons.faxno()
								+ escapeText(((TxtImage) sender).GetElement().GetProducerFaxno()));

						elementTemplate.flm_es_imageElement.setUrl(((TxtImage) sender).GetElement().GetImage()
								+ "");
						elementTemplate.flm_es_imageProducer.setUrl(((TxtImage) sender).GetElement()
								.GetProducerLogo() + "");

						// add material

						serveInfoButtons(((TxtImage) sender).GetElement());

						selectedFolderElement = ((TxtImage) sender).GetElement();

					}

				}
			}, ClickEvent.getType());

			if (elemImages.get(i).isFolder()) {

				elemImages.get(i).sinkEvents(Event.ONDBLCLICK);
				elemImages.get(i).addHandler(new DoubleClickHandler() {
					public void onDoubleClick(DoubleClickEvent event) {

						Object sender = event.getSource();
						TreeItem it = new TreeItem();
						FlowPanel p = (FlowPanel) ((TxtImage) sender).getParent();
						String name = ((TxtImage) sender).getId();

						// A folder double-click opens the selected item of the current tab's tree
						// and selects its child with the icon's id. That runs the tree's handler,
						// which draws the subfolder.
						if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 0) {
							it = elementTemplate.flm_es_tree1.getSelectedItem();
						} else {
							if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 1) {
								it = elementTemplate.flm_es_tree2.getSelectedItem();
							}
						}

						it.setState(true);

						int toSelect = ElementSelectionWindow.this.findSelectedItem(name,
								elementTemplate.flm_es_tabPanel.getSelectedIndex());

						if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 0) {
							elementTemplate.flm_es_tree1.setSelectedItem(it.getChild(toSelect), true);
						} else {
							if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 1) {
								elementTemplate.flm_es_tree2.setSelectedItem(it.getChild(toSelect), true);
							}
						}

					}
				}, DoubleClickEvent.getType());

			} else {
				elemImages.get(i).sinkEvents(Event.ONDBLCLICK);
				elemImages.get(i).addHandler(new DoubleClickHandler() {
					public void onDoubleClick(DoubleClickEvent event) {

						requestElementData(((TxtImage) event.getSource()).GetElement());
						elementTemplate.handleElementSelection();

					}
				}, DoubleClickEvent.getType());
			}

			if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 0) {
				elementTemplate.flm_es_flowChoosen.add(elemImages.get(i));
			} else {
				if (elementTemplate.flm_es_tabPanel.getSelectedIndex() == 1) {
					elementTemplate.flm_es_flowAll.add(elemImages.get(i));
				}
			}

			enableDragNDrop(elementTemplate.flm_es_tabPanel);

		}

	}

	/**
	 * Shows an element's details like the click handlers do, but without removing the highlight
	 * from other icons or clearing the info first.
	 */
	public void mockClick(TxtImage sender) {

		sender.setHighlight();

		elementTemplate.flm_es_prdLbl1Val.setText(sender.GetElement().GetProducerName());
		elementTemplate.flm_es_nameLblVal.setText(sender.GetElement().getSymbol());
		elementTemplate.flm_es_typeLblVal.setText(sender.GetElement().getSymbol());
		elementTemplate.flm_es_descLblVal.setText(sender.GetElement().GetDescription());
		elementTemplate.flm_es_dateLblVal.setText(sender.GetElement().GetDate());

		Constants.resolveProducerFullInfo(sender.GetElement().GetProducerName());

		elementTemplate.flm_es_prdLbl2Val.setText(sender.GetElement().GetProducerName());
		elementTemplate.flm_es_prdLbl3Val.setText(sender.GetElement().GetProducerCompany());

		elementTemplate.flm_es_addrLblVal.setHTML(escapeText(sender.GetElement().GetProducerAddressLine1()) + "<br/>"
				+ escapeText(sender.GetElement().GetProducerAddressLine2()));

		elementTemplate.flm_es_addrLbl2Val.setHTML(cons.email()
				+ escapeText(sender.GetElement().GetProducerEmail()) + " " + cons.website()
				+ escapeText(sender.GetElement().GetProducerWebsite()) + "<br/>" + cons.telno()
				+ escapeText(sender.GetElement().GetProducerTelno()) + " " + cons.faxno()
				+ escapeText(sender.GetElement().GetProducerFaxno()));

		elementTemplate.flm_es_imageElement.setUrl(sender.GetElement().GetImage() + "");
		elementTemplate.flm_es_imageProducer.setUrl(sender.GetElement().GetProducerLogo() + "");

		// add material

		serveInfoButtons(sender.GetElement());

		selectedFolderElement = sender.GetElement();

	}

	/**
	 * Index of the child of the selected item in tree 0, 1 or 2 whose id equals id. It returns 999
	 * when the tree number is unknown or no child matches.
	 */
	public int findSelectedItem(String id, int tree) {

		TreeItem it;

		if (tree == 0) {
			it = elementTemplate.flm_es_tree1.getSelectedItem();
		} else if (tree == 1) {
			it = elementTemplate.flm_es_tree2.getSelectedItem();
		} else if (tree == 2) {
			it = elementTemplate.flm_es_tree3.getSelectedItem();
		} else {
			return 999;
		}

		for (int i = 0; i < it.getChildCount(); ++i) {

			if (((TreeItemFolder) it.getChild(i)).getId().equals(id)) {

				return i;

			}

		}

		return 999;

	}

	/**
	 * Makes the icon draggable and attaches dragStartHandler. Drag events are registered with
	 * addBitlessDomHandler, which adds the handler without sinking an event bit.
	 */
	public void enableDragNDrop(TxtImage img) {

		img.getElement().setDraggable("true");
		img.addBitlessDomHandler(dragStartHandler, DragStartEvent.getType());

	}

	/**
	 * Tree items only get the draggable attribute; no dragstart handler sets their drag data.
	 */
	public void enableDragNDrop(TreeItem it) {

		it.getElement().setDraggable("true");

	}

	/**
	 * Attaches dragOverHandler to the third tab's header and to the user panel.
	 */
	public void enableDragNDrop(TabLayoutPanel tab) {

		Widget tabUser = tab.getTabWidget(2);

		tabUser.addBitlessDomHandler(dragOverHandler, DragOverEvent.getType());

		elementTemplate.flm_es_flowUser.addBitlessDomHandler(dragOverHandler, DragOverEvent.getType());

	}

	/**
	 * The handlers are bound to the tree3 object present at the call. initViews calls this after
	 * initUserFolder has created that tree.
	 */
	public void enableDragNDrop() {

		elementTemplate.flm_es_flowUser.addBitlessDomHandler(dropHandlerFlow, DropEvent.getType());

		elementTemplate.flm_es_tree3.addBitlessDomHandler(dragOverHandlerTree, DragOverEvent.getType());
		elementTemplate.flm_es_tree3.addBitlessDomHandler(dropHandlerTree, DropEvent.getType());

	}

	/**
	 * Empties all quick-info labels and puts the blank image in both picture slots.
	 */
	public void clearInfo() {

		elementTemplate.flm_es_prdLbl1Val.setText("");
		elementTemplate.flm_es_nameLblVal.setText("");
		elementTemplate.flm_es_typeLblVal.setText("");
		elementTemplate.flm_es_descLblVal.setText("");
		elementTemplate.flm_es_dateLblVal.setText("");

		elementTemplate.flm_es_prdLbl2Val.setText("");
		elementTemplate.flm_es_prdLbl3Val.setText("");
		elementTemplate.flm_es_addrLblVal.setHTML("");
		elementTemplate.flm_es_addrLbl2Val.setHTML("");

		elementTemplate.flm_es_imageElement.setUrl("gfx/testImages/blank.png");
		elementTemplate.flm_es_imageProducer.setUrl("gfx/testImages/blank.png");
	}

	/**
	 * Sets the blank image as the background of both browsing panels; initAllView and
	 * initChoosenView call it when rebuilding.
	 */
	public void clearBackground() {
		elementTemplate.flm_es_flowChoosen.getElement().getStyle()
				.setBackgroundImage("url(gfx/testImages/blank.png)");
		elementTemplate.flm_es_flowAll.getElement().getStyle().setBackgroundImage("url(gfx/testImages/blank.png)");

	}

	/**
	 * The file name goes unquoted into url(...).
	 */
	public void showProducerBackgroundChoosen(String fileName) {

		elementTemplate.flm_es_flowChoosen.getElement().getStyle()
				.setBackgroundImage("url(" + fileName + ")");

	}

	public void showProducerBackgroundAll(String fileName) {

		elementTemplate.flm_es_flowAll.getElement().getStyle().setBackgroundImage("url(" + fileName + ")");

	}

	// init all view

	public void initAllView() {

		// Rebuilds tree2 as a new Tree with one top-level item per subfolder of catLib. Each
		// item's producer is its own id, which addTreeItemsFromFolder passes on to children.
		// Handlers are attached to the new tree before it is added to flm_es_f2.
		elementTemplate.flm_es_flowAll.clear();
		elementTemplate.flm_es_flowAll.setWidth("100%");

		elementTemplate.flm_es_tree2.clear();

		elementTemplate.flm_es_tree2.removeFromParent();

		TreeImages tx = new TreeImages();

		elementTemplate.flm_es_tree2 = new Tree(tx, true);

		clearBackground();

		ArrayList<Folder> subFl = catLib.GetSubFolders();

		for (int i = 0; i < subFl.size(); ++i) {

			TreeItemFolder prdItem = new TreeItemFolder(subFl.get(i).GetFolderName(), subFl.get(i).GetFolderID());

			prdItem.setProducer(subFl.get(i).GetFolderID());

			enableDragNDrop(prdItem);

			elementTemplate.flm_es_tree2.addItem(prdItem);

		}

		elementTemplate.flm_es_tree2.addSelectionHandler(tree2Handler);
		elementTemplate.flm_es_tree2.addOpenHandler(emptyOpenHandler);
		elementTemplate.flm_es_tree2.addCloseHandler(emptyCloseHandler);

		elementTemplate.flm_es_f2.add(elementTemplate.flm_es_tree2);

	}

	/**
	 * Same rebuild for tree1 from prodLib, followed by selectLast, which picks the last child of
	 * the first producer.
	 */
	public void initChoosenView() {

		elementTemplate.flm_es_flowChoosen.clear();
		elementTemplate.flm_es_flowChoosen.setWidth("100%");

		elementTemplate.flm_es_tree1.clear();

		elementTemplate.flm_es_tree1.removeFromParent();

		TreeImages tx = new TreeImages();

		elementTemplate.flm_es_tree1 = new Tree(tx, true);

		clearBackground();

		ArrayList<Folder> subFl = prodLib.GetSubFolders();

		for (int i = 0; i < subFl.size(); ++i) {

			TreeItemFolder prdItem = new TreeItemFolder(subFl.get(i).GetFolderName(), subFl.get(i).GetFolderID());
			prdItem.setProducer(subFl.get(i).GetFolderID());
			enableDragNDrop(prdItem);

			elementTemplate.flm_es_tree1.addItem(prdItem);

		}

		elementTemplate.flm_es_tree1.addSelectionHandler(tree1Handler);
		elementTemplate.flm_es_tree1.addOpenHandler(emptyOpenHandler);
		elementTemplate.flm_es_tree1.addCloseHandler(emptyCloseHandler);

		elementTemplate.flm_es_f1.add(elementTemplate.flm_es_tree1);

		selectLast();

	}

	// key handlers

	public void focusAction() {
		// Hiding and showing again detaches the dialog from the root panel and attaches it anew;
		// addHandlers runs this on every mouse-up inside it.
		hide();
		show();
	}

	public void hideAction() {
		hide();
	}

	public void addHandlers() {

		this.sinkEvents(Event.ONMOUSEUP);
		this.addHandler(new MouseUpHandler() {
			@Override
			public void onMouseUp(MouseUpEvent event) {
				focusAction();
			}
		}, MouseUpEvent.getType());

		this.sinkEvents(Event.ONKEYPRESS);
		this.addHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent event) {

				// Escape hides the dialog.
				if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ESCAPE) {

					hideAction();
				}
			}
		}, KeyPressEvent.getType());

	}

}
