/*
 * Builds the element properties panel from a UiBinder layout and wires it up. It fills the
 * visualization tabs, connects the buttons and tab panels, and reports state to the surrounding
 * page by posting pipe-separated messages such as 'sizeElProp|w|h' or 'save|xml' through
 * window.postMessage. The OK path fetches the element's XML by HTTP POST and saves it. It then
 * either rewrites the basket item being updated or asks for a quantity and saves a new item; both
 * routes end in dbConnect. The static flag DemoPanel.basketUpdate picks save versus update, and
 * the owning ElementPropertiesWindow supplies ids, model paths and picture URLs, so most handlers
 * need that window.
 */
package com.callenia.flm.client.windows.ElementProperties.template;

import com.callenia.flm.client.FLMNet;
import com.callenia.flm.client.demo.DemoPanel;
import com.callenia.flm.client.i18n.StringConstants;
import com.callenia.flm.client.misc.Constants;
import com.callenia.flm.client.misc.UUID;
import com.callenia.flm.client.windows.ElementProperties.ElementPropertiesWindow;
import com.callenia.flm.client.windows.ElementProperties.RetrieveWindow;
import com.callenia.flm.client.windows.basket.BasketItem;
import com.callenia.flm.client.windows.basket.ProductItem;
import com.callenia.flm.client.windows.basket.itemJsonObject;
import com.callenia.flm.client.windows.controls.FLMComboBox;
import com.callenia.flm.client.windows.controls.FLMTabPanel;
import com.callenia.flm.client.windows.controls.FLMTabScrollablePanel;
import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.xml.client.Document;
import com.google.gwt.xml.client.Node;
import com.google.gwt.xml.client.NodeList;
import com.google.gwt.xml.client.XMLParser;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ElementPropertiesWindowTemplate extends Composite implements HasText {

	//the map matches cells with data form html
	HashMap<String, UIObject> staticElementsMap;

	//keep reference to parent window instance
	ElementPropertiesWindow parentWindow;

	//remember selected image tab
	public int imageTabIndex = 0;

	//remember selected param tab
	public int propTabIndex = 0;
	private static ElementPropertiesWindowTemplateUiBinder uiBinder = GWT.create(ElementPropertiesWindowTemplateUiBinder.class);
	@UiField
	HorizontalPanel mainHorizontalPanel;
	@UiField
	VerticalPanel mainStackRight;
	@UiField
	TextBox typeTextBox;
	/**
	 * Each *_ID string is a key under which initMap stores the matching widget, so callers of
	 * getElementsMap can look widgets up by these names.
	 */
	public static final String TYPE_TEXTBOX_ID = "type";
	@UiField
	TextBox nameTextBox;
	public static final String NAME_TEXTBOX_ID = "name";
	@UiField
	TextBox systemTextBox;
	public static final String SYSTEM_TEXTBOX_ID = "system_name";
	@UiField
	TextBox numberTextBox;
	public static final String NUMBER_TEXTBOX_ID = "number";
	@UiField
	TextBox levelTextBox;
	public static final String ELEVATION_TEXTBOX_ID = "elevation_text";
	@UiField
	TextBox producentTextBox;
	public static final String PRODUCENT_TEXTBOX_ID = "producer";
	@UiField
	TextBox categoryPageTextBox;
	public static final String CATEGORY_PAGE_TEXTBOX_ID = "catalog_page_text";
	@UiField
	FLMComboBox systemListBox;
	public static final String SYSTEM_LISTBOX_ID = "system_list";
	@UiField
	FLMComboBox levelListBox;
	public static final String ELEVATION_LISTBOX_ID = "elevation_list";
	@UiField
	FLMComboBox commentField;
	public static final String COMMENTS_LISTBOX_ID = "comments";
	@UiField
	Image slide3DImage;
	public static final String SLIDE3D_ID = "slide3d";
	@UiField
	Image slide2DImage;
	public static final String SLIDE2D_ID = "slide2d";
	@UiField
	Image slidePictureImage;
	public static final String PICTURE_ID = "picture";
	@UiField
	Button modelRotLeftRightBtn;
	public static final String MODEL_ROT_LEFT_RIGHT_ID = "rot_left_right";
	@UiField
	Button modelRotTopBottomBtn;
	public static final String MODEL_ROT_TOP_BOTTOM_ID = "rot_top_bottom";
	@UiField
	Button modelRotAbout3DBtn;
	public static final String MODEL_ROT_ABOUT_3D_ID = "rot_about_3d";
	@UiField
	Button modelPlayPauseBtn;
	public static final String MODEL_PLAY_PAUSE_ID = "play_pause";
	@UiField
	Button modelZoomInBtn;
	public static final String MODEL_ZOOM_IN_ID = "zoom_in";
	@UiField
	Button modelZoomOutBtn;
	public static final String MODEL_ZOOM_OUT_ID = "zoom_out";
	public static final String SPECIFICATION_ID = "specification";
	@UiField
	CheckBox downloadCheckBox;
	public static final String DOWNLOAD_ID = "Whole range";
	@UiField
	HTMLPanel element3DModel;
	public static final String MODEL3D_ID = "model3d";
	@UiField
	HTMLPanel element3DViewport;
	public static final String VIEWPORT3D_ID = "viewport3d";
	@UiField
	Button priceListButton;
	public static final String PRICE_LIST_BUTTON_ID = "price_list";
	@UiField
	Button catalogButton;
	public static final String CATALOG_BUTTON_ID = "catalog";
	@UiField
	TabPanel tabPanelVisualizations;
	@UiField
	FLMTabScrollablePanel tabPanelParameters;
	public static final String PARAMETERS_TAB_ID = "parameters_tabs";
	@UiField
	VerticalPanel btnLeftPanel;
	@UiField
	VerticalPanel btnRightPanel;
	@UiField
	Button okButton;
	@UiField
	Button cancelButton;
	@UiField
	Button favButton;
	@UiField
	Button exportButton;
	@UiField
	Button expandButton;
	@UiField
	Button ifcButton;
	@UiField
	Button rvtButton;
	@UiField
	Button dwgButton;
	@UiField
	FLMTabPanel flmTabPanelVisualizations;
	/**
	 * Localized labels for tabs, buttons and the quantity dialog, created once per template
	 * through deferred binding.
	 */
	StringConstants cons = GWT.create(StringConstants.class);
	/**
	 * Set only by the window constructor; Canvas.createIfSupported returns null in browsers
	 * without canvas support.
	 */
	Canvas modelCanvas;

	/**
	 * @return the map
	 */
	public HashMap<String, UIObject> getElementsMap() {
		// Returns the live map built by initMap, so changes made by callers affect this template.
		return staticElementsMap;
	}

	/**
	 * Template without a parent window: the visualization tabs are not added and parentWindow
	 * stays null, which is why init and the button handlers check it before use.
	 */
	public ElementPropertiesWindowTemplate() {

		// Must come before init, since init reads widgets that createAndBindUi injects.
		initWidget(uiBinder.createAndBindUi(this));
		init();
	}

	/**
	 * @param parentWindow
	 */
	public ElementPropertiesWindowTemplate(ElementPropertiesWindow parentWindow) {
		modelCanvas = Canvas.createIfSupported();

		initWidget(uiBinder.createAndBindUi(this));

		// Assigned before init so that init's null check sees the window and stretches it to full
		// size.
		this.parentWindow = parentWindow;
		this.parentWindow.getElement().setId("flm_mainParentWindow");

		// The deck and every slide are fixed at 256 by 256 pixels, so switching tabs keeps the
		// same area.
		flmTabPanelVisualizations.getDeckPanel().setWidth("256px");
		flmTabPanelVisualizations.getDeckPanel().setHeight("256px");

		//Add the imageboxes 
		//Image 1	
		flmTabPanelVisualizations.add(slide3DImage, cons.slide3D());
		slide3DImage.setWidth("256px");
		slide3DImage.setHeight("256px");
		//Image 2
		flmTabPanelVisualizations.add(slide2DImage, cons.slide2D());
		slide2DImage.setWidth("256px");
		slide2DImage.setHeight("256px");
		//Slide Picture
		flmTabPanelVisualizations.add(slidePictureImage, cons.photo());
		slidePictureImage.setWidth("256px");
		slidePictureImage.setHeight("256px");
		//Add the 3D model	
		flmTabPanelVisualizations.add(element3DModel, cons.model3D());	
		element3DModel.isVisible();
		element3DModel.setWidth("256px");
		element3DModel.setHeight("256px");
		element3DViewport.setWidth("256px");
		element3DViewport.setHeight("256px");

		flmTabPanelVisualizations.getElement().setId("visualTab");
		element3DModel.getElement().setId("model_space");
		element3DViewport.getElement().setId("model_canvas");

		// Index 3 is the 3D model tab, the fourth one added above after the 3D slide (0), the 2D
		// slide (1) and the photo (2). It starts disabled until a caller enables it through
		// setModelTabVisible.
		setModelTabVisible(3, false);

		//id of the main horizontal panel
		mainHorizontalPanel.getElement().setId("flm_mainHPanel");

		//set ID for download chechbox - it contains label, to select all checkBox in browser object 
		downloadCheckBox.getElement().getParentElement().setId("download_chechbox");

		//basic initialization
		init();

		// isReady is still false here, so this call sends nothing; the first size message goes out
		// after a parameter tab selection sets the flag.
		propagateSize();

	}

	/**
	 * Posts the main panel's offset size to the page at most once per isReady = true. Clearing the
	 * flag turns later calls from selectTab or the attach handler into no-ops until the next
	 * parameter tab selection sets it again.
	 */
	public void propagateSize() 
	{
		int wid = mainHorizontalPanel.getOffsetWidth();	
		int heig = mainHorizontalPanel.getOffsetHeight();	
		if(isReady){
			setFrameSize(wid, heig);
			isReady = false;
		}
	}

	/**
	 * Copies the parent window's offset size onto this composite and onto parentWindow.parent,
	 * then reports it with sizeBasket. Unlike propagateSize, it ignores isReady and sends on every
	 * call. It requires a parent window.
	 */
	public void propagateSizeForBasket() 
	{	
		int wid = parentWindow.getOffsetWidth();
		int heig = parentWindow.getOffsetHeight();

		// Sizes are built as CSS pixel strings, e.g. a width of 640 becomes '640px'.
		setWidth(""+wid+"px");
		setHeight(""+heig+"px");
		parentWindow.parent.setWidth(""+wid+"px");
		parentWindow.parent.setHeight(""+heig+"px");
		setFrameSizeForBasket(wid,heig);

	}

	//initialization flag
	public boolean isReady = false;

	/**
	 * Shared setup for both constructors. It builds the widget map, styles the buttons, and
	 * registers handlers that keep imageTabIndex and propTabIndex current and trigger resizing.
	 */
	private void init() {

		initMap();
		ifcButton.getElement().getStyle().setFontSize(8, Style.Unit.PT);
		// The three export buttons start disabled; setRvtButtonEnable, setDwgButtonEnable and
		// setIfcButtonEnable turn them on.
		ifcButton.setEnabled(false);	
		rvtButton.getElement().getStyle().setFontSize(8, Style.Unit.PT);
		rvtButton.setEnabled(false);
		dwgButton.getElement().getStyle().setFontSize(8, Style.Unit.PT);
		dwgButton.setEnabled(false);

		//Play/pause button id
		modelPlayPauseBtn.getElement().setId("PlayPauseBtn");

		//checkbox setup
		downloadCheckBox.setValue(true);

		//Button resize
		okButton.getElement().getStyle().setFontSize(8, Style.Unit.PT);
		cancelButton.getElement().getStyle().setFontSize(8, Style.Unit.PT);
		exportButton.getElement().getStyle().setFontSize(8, Style.Unit.PT);
		favButton.getElement().getStyle().setFontSize(8, Style.Unit.PT);
		expandButton.getElement().getStyle().setFontSize(8, Style.Unit.PT);

		// The same texts are reapplied by setButtonsLocale.
		priceListButton.setText(cons.price());
		catalogButton.setText(cons.catalog());

		// the no-argument constructor builds the template without a window
		if (parentWindow != null) {
			parentWindow.getElement().setPropertyString("style", "width: 100%; height: 100%;");
		}

		mainStackRight.addStyleName("right-stack");
		mainStackRight.getElement().getStyle().setProperty("maxWidth", "550px");
		mainStackRight.getElement().setPropertyString("style", "height: 100%");

		tabPanelParameters.getElement().setPropertyString("style", "max-width: 600px; width: 500px; height: 100%; overflow: visible; position: relative; padding-bottom: 25px; margin-top: 3px;");

		//Add a selection handler to remember the currently selected tab
		flmTabPanelVisualizations.addSelectionHandler(new SelectionHandler<Integer>() {

			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				// Stored so that selectTab(int) can bring back the same image tab later.
				imageTabIndex = event.getSelectedItem();
			}

		});

		flmTabPanelVisualizations.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Flags on the parent window that the user clicked the visualization tabs.
				parentWindow.setVisTabClicked(true);
			}
		});

		tabPanelParameters.addSelectionHandler(new SelectionHandler<Integer>() {

			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				// Kept so getSelectedTabProp can report the last parameter tab chosen.
				propTabIndex = event.getSelectedItem();

				// Deferred so the size is measured after the browser has laid out the newly shown
				// tab. Setting isReady just before propagateSize lets exactly one size message
				// through.
				Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
					@Override
					public void execute() {

						isReady = true;
						propagateSize();

					}
				});
			}
		});

		//Handler for the attachment of the tabPanel to the DOM
		tabPanelParameters.addAttachHandler(new AttachEvent.Handler(){

			@Override
			public void onAttachOrDetach(AttachEvent event) {

				// Runs on both attach and detach, and sends only if isReady is still true at that
				// moment.
				propagateSize();

			}

		});

	}


	/**
	 * Only swaps the style class; isPlay and the 3D view are not touched.
	 */
	public void enablePlay()
	{

		modelPlayPauseBtn.setStyleName("buttonPlay");	

	}

	public void enablePause()
	{

		modelPlayPauseBtn.setStyleName("buttonPause");	

	}

	//play flag
	public boolean isPlay = true;

	/**
	 * Rotate AroundBtn
	 * Rotate DoubleBtn
	 */
	@UiHandler("modelRotAbout3DBtn")
	void onRotAbout3DBtn_click(ClickEvent event) {
		// A double click also fires click events first in browsers, so the opener receives the
		// single-click command before the 'DC' one.
		postHTML5messageOpener("model3D|rotAbout3D|");	
	}
	@UiHandler("modelRotAbout3DBtn")
	void onRotAbout3DBtn_dclick(DoubleClickEvent event) {
		postHTML5messageOpener("model3D|rotAbout3DDC|");		
	}

	/**
	 * Rotate LeftRightBtn
	 * Rotate LeftRight DC
	 */
	@UiHandler("modelRotLeftRightBtn")
	void onRotLeftRightBtn_click(ClickEvent event) {

		postHTML5messageOpener("model3D|rotLeftRight|");	
	}
	@UiHandler("modelRotLeftRightBtn")
	void onRotLeftRightBtn_dclick(DoubleClickEvent event) {

		postHTML5messageOpener("model3D|rotLeftRightDC|");	

	}

	/**
	 * Rotate Top Bottom
	 * Rotate TB DClick
	 */
	@UiHandler("modelRotTopBottomBtn")
	void onRotTopBottomBtn_click(ClickEvent event) {

		postHTML5messageOpener("model3D|rotTopBottom|");
	}
	@UiHandler("modelRotTopBottomBtn")
	void onRotTopBottomBtn_dclick(DoubleClickEvent event) {

		postHTML5messageOpener("model3D|rotTopBottomDC|");	
	}

	/**
	 * PlayPause button callback
	 */
	@UiHandler("modelPlayPauseBtn")
	void onPlayPauseBtn_click(ClickEvent event) {

		String mes = "";	
		// isPlay starts true, so the first click sends rotPause and switches the button to the
		// play look; the next click reverses both. setClassName replaces the whole class list.
		if(isPlay == true)
		{
			mes = "model3D|rotPause|";
			isPlay = false;
			//Hook for CSS styling - again
			modelPlayPauseBtn.getElement().setClassName("buttonPlay btn-color");
		}else if(isPlay == false){

			mes = "model3D|rotPlay|";
			isPlay = true;
			//Hook for CSS styling - again
			modelPlayPauseBtn.getElement().setClassName("buttonPause btn-color");

		}

		postHTML5messageOpener(mes);
	}

	/**
	 * Zoom IN Btn Handler
	 */
	@UiHandler("modelZoomInBtn")
	void onZoomInBtn_click(ClickEvent event) {

		postHTML5messageOpener("model3D|zoomIn|");

	}
	/**
	 * Zoom OUT Btn Handler
	 */
	@UiHandler("modelZoomOutBtn")
	void onZoomOutBtn_click(ClickEvent event) {

		postHTML5messageOpener("model3D|zoomOut|");

	}


	/**
	 * Reapplies the localized texts that init first sets.
	 */
	public void setButtonsLocale() {
		priceListButton.setText(cons.price());
		catalogButton.setText(cons.catalog());
	}

	/**
	 * Uses the remembered imageTabIndex rather than the argument for the image tab, and selects
	 * the given parameter tab. The propagateSize call only sends if isReady is already set.
	 */
	public void selectTab(int tabIndex) {
		flmTabPanelVisualizations.selectTab(imageTabIndex);
		tabPanelParameters.selectTab(tabIndex);

		//perform the final size resume
		propagateSize();
	}
	/**
	 * Selects both tabs explicitly, with the property index first and the image index second in
	 * the parameter list.
	 */
	public void selectTab(int tabIndexProp, int tabIndexImg) {
		flmTabPanelVisualizations.selectTab(tabIndexImg);
		tabPanelParameters.selectTab(tabIndexProp);

		//perform the final size resume
		propagateSize();
	}

	public void selectVisTab(int tabIndex) {
		flmTabPanelVisualizations.selectTab(tabIndex);

		//perform the final size resume
		propagateSize();
	}

	/**
	 * Allows the disable of the
	 * model tab for 3dmodels etc.
	 * @param modelTabIdx
	 */
	public void setModelTabVisible(int modelTabIdx, boolean isVisible)
	{

		// The tab stays in the tab bar either way; only its enabled state changes, so a disabled
		// tab cannot be selected by clicking.
		if(isVisible){
			flmTabPanelVisualizations.getTabBar().setTabEnabled(modelTabIdx, true);
		}else{
			flmTabPanelVisualizations.getTabBar().setTabEnabled(modelTabIdx, false);
		}
	}

	/**
	 * @return the selectedTabImag
	 */
	public int getSelectedTabImag() {
		return imageTabIndex;
	}

	/**
	 * @return the selectedTabProp
	 */
	public int getSelectedTabProp() {
		return propTabIndex;
	}


	private void initMap(){
		// Rebuilt on every init call, so each template owns a fresh map keyed by the *_ID
		// constants.
		staticElementsMap = new HashMap<String, UIObject>();
		staticElementsMap.put(TYPE_TEXTBOX_ID, typeTextBox);
		staticElementsMap.put(NAME_TEXTBOX_ID, nameTextBox);
		staticElementsMap.put(SYSTEM_LISTBOX_ID, systemListBox);
		staticElementsMap.put(SYSTEM_TEXTBOX_ID, systemTextBox);
		staticElementsMap.put(NUMBER_TEXTBOX_ID, numberTextBox);
		staticElementsMap.put(ELEVATION_LISTBOX_ID, levelListBox);
		staticElementsMap.put(ELEVATION_TEXTBOX_ID, levelTextBox);

		//Visualizations
		staticElementsMap.put(SLIDE2D_ID, slide2DImage);
		staticElementsMap.put(SLIDE3D_ID, slide3DImage);
		staticElementsMap.put(PICTURE_ID, slidePictureImage);
		staticElementsMap.put(MODEL3D_ID, element3DModel);
		staticElementsMap.put(PRODUCENT_TEXTBOX_ID, producentTextBox);
		staticElementsMap.put(CATEGORY_PAGE_TEXTBOX_ID, categoryPageTextBox);
		staticElementsMap.put(PRICE_LIST_BUTTON_ID, priceListButton);
		staticElementsMap.put(CATALOG_BUTTON_ID, catalogButton);
		staticElementsMap.put(COMMENTS_LISTBOX_ID, commentField);
		//we add tabPanel for coloring purpose
		staticElementsMap.put(PARAMETERS_TAB_ID, tabPanelParameters);

	}

	/**
	 * saveProd<br>
	 * depending on update or save state posts the xml with a save or update message
	 */
	public void saveProd(String xml){

		String mes;
		// The parent window's update state picks the verb: a new element posts 'save|xml', an
		// edited one posts 'update|xml'.
		if(parentWindow.getUpdateState() == false){	
			mes = "save|"+ xml ;			
		}else{
			mes = "update|"+ xml;
		}
		postHTML5message(mes);	
	}


	/**
	 * sendPartShelf<br>
	 * Sends the xml to the opener as an addToBasket message
	 */
	public void sendPartShelf(String xml){	
		// Goes through the opener variant, which afterwards appends the helper hash to the
		// location instead of going back in history.
		postHTML5messageOpener("addToBasket|"+ xml);		
	}

	/**
	 *closeAll() 
	 *Closes the Main Window
	 */
	public void closeAll(){

		// Closing the element properties is posted first, so the page receives
		// 'closeElProp|closeElProp' before 'close'.
		closePartShelf();

		String mes = "close";

		postHTML5message(mes);	

	}

	/**
	 *
	 *closePartshelf() 
	 *Hides the Part shelf window and sets the default state 
	 */
	public void closePartShelf(){
		String mes = "closeElProp|closeElProp";
		postHTML5message(mes);	
	}

	/**
	 *setFrameSize
	 *Sets the size of the iframe that contains 
	 *the Shelf window
	 *sets the frame window size
	 */
	public void setFrameSize(int width, int height){
		
		// Adds 18 and 58 pixels only when both sides are positive. For example, 500 by 400 posts
		// 'sizeElProp|518|458', while 0 by 400 is posted unchanged as 'sizeElProp|0|400'.
		if(width > 0 && height > 0){
			width += 18;
			height += 58; 
		}


		String mes = "sizeElProp|"+ String.valueOf(width) +"|"+ String.valueOf(height);
		//nativ postHTML5message
		postHTML5message(mes);	
	}

	/**
	 * Sending proper size to the basket
	 * 
	 * @param width
	 * @param height
	 */
	public void setFrameSizeForBasket(int width, int height){

		
		// Same rule with 18 added to both sides: 600 by 300 posts 'sizeBasket|618|318'.
		if(width > 0 && height > 0){
			width += 18;
			height += 18;
		}

		String mes = "sizeBasket|"+ String.valueOf(width) +"|"+ String.valueOf(height);
		//nativ postHTML5message
		postHTML5message(mes);	
	}

	/**
	 *setWindowTitle<br>
	 *Resets the window title in the browser window
	 */
	public void setWindowTitle(String title){	
		// The title is appended as is after 'title|'.
		String mes = "title|"+title;
		postHTML5message(mes);	
	}

	/**
	 *changeTitle<br>
	 *Posts the basket to element properties message
	 */
	public void changeTitle(){
		String mes = "basketToelProp|xx";
		postHTML5message(mes);
	}
	/**
	 *sendRequest<br>
	 *Posts the send message
	 */
	public void sendRequest(){				

		String mes = "send|send";
		postHTML5message(mes);	

	}

	/**
	 *sendCloseElProp<br>
	 *Closes the element properties, or the basket when it is being updated
	 **/
	public void sendCloseElProp(){			

		// DemoPanel.basketUpdate switches the target: while a basket item is being edited, the
		// basket is closed instead of the element properties.
		String mes = "closeElProp|send";	

		if(DemoPanel.basketUpdate){
			mes = "closeBasket|send";
		}
		postHTML5message(mes);	
	}

	/**
	* Render Canvas
	*/
	public void modelCanvasRender()
	{
		// Requires a parent window; the path and file name come straight from it.
		String modelPath  = parentWindow.getModelPath();
		String modelFilename  = parentWindow.getModelFilename();
		String mes = "modelRender|"+ modelPath +"|"+modelFilename;

		postHTML5message(mes);
	}



	/**
	 * sendOpenBasket()
	 * Posts the basket message with the count
	 * and type name of the item
	 */
	public void sendOpenBasket(BasketItem it){
		// Fields are joined in a fixed order: count, then type name.
		String mes = "basket|"+it.getCount()+"|"+ it.getTypeName();

		postHTML5message(mes);

	}	

	public void sendOpenBasket1(BasketItem it){
		// Adds description, image URL and price after count and type name, e.g.
		// 'basket1|2|T|desc|img|9.5'.
		String mes = "basket1|"+it.getCount()+"|"+ it.getTypeName()+
				"|"+it.getDescription()+"|"+ it.getImgUrl()+"|"+ it.getPrice();		

		postHTML5message(mes);

	}

	/**
	 * Static form used from dbConnect1's callback, which has no instance; it sends only the
	 * session id under the same 'basket1' command.
	 */
	public static void sendOpenBasket1(String sessionID){

		String mes = "basket1|"+ sessionID;

		postHTML5message(mes);
	}

	/**
	 * JSNI bridge that posts data to window.opener, limited to this window's own origin, so an
	 * opener on another origin receives nothing. Any postMessage error is swallowed, and then the
	 * window goes back one history step. It is static so that static code such as sendOpenBasket1
	 * can call it.
	 */
	public static final native int postHTML5message(String data)/*-{

        event.setEventHandler($entry(function() {
    	   $wnd.console.log ('event handler content:');
    	   $wnd.console.log ($wnd.location.href+'#partShelfHelper');
        	try{

          	  $wnd.opener.postMessage(data, $wnd.location.origin);
        	}catch(err){
        	}
            $wnd.history.back();
        }));
        
    }-*/;


	/**
	 * Posts the same way as postHTML5message, but afterwards appends '#partShelfHelper' to the
	 * current location instead of going back. The 3D model commands and sendPartShelf use it.
	 */
	public final native int postHTML5messageOpener(String data)/*-{
        event.setEventHandler($entry(function() {
    	   $wnd.console.log ('event handler content:');
    	   $wnd.console.log ($wnd.location.href+'#partShelfHelper');
        	try{
        		$wnd.opener.postMessage(data, $wnd.location.origin);
        	}catch(err){
        	}
           $wnd.location.href = $wnd.location.href+'#partShelfHelper';
        }));
        
    }-*/;

	///---- Buttons CLICK HANDLERS ----///
	@UiHandler("okButton")
	void handleOkClick(ClickEvent e) {
		// Starts the save flow: the window is asked to load its string, then the element XML is
		// fetched, and the rest happens in getElementXml's callback.
		if (parentWindow != null) {
			parentWindow.requestLoadString();
			getElementXml(parentWindow.getId());
		}
	}

	@UiHandler("cancelButton")
	void handleCancelClick(ClickEvent e) {
		// The window is hidden and told to close before 'closeElProp' and 'close' are posted.
		if (parentWindow != null) {
			parentWindow.hide();
			parentWindow.sendClose();
			closeAll();
		}
	}

	@UiHandler("exportButton")
	void handleExportClick(ClickEvent e) {
		if (parentWindow != null) {
			// Fetches the element XML and hands the response text to exportItemToCSV.
			exportElementXml(parentWindow.getId());
		}
	}

	@UiHandler("favButton")
	void handleFavClick(ClickEvent e) {
	}

	@UiHandler("priceListButton")
	void handlePriceClick(ClickEvent e) {
		if (parentWindow != null) {
			parentWindow.showPriceList();
		}
	}

	@UiHandler("catalogButton")
	void handleCatalogClick(ClickEvent e) {
		if (parentWindow != null) {
			parentWindow.showCatalog();

		}
	}

	@UiHandler("rvtButton")
	void onRvtClick_handle(ClickEvent e) {
		if (parentWindow != null) {

			// The checkbox chooses between the whole family, sent without the element name, and a
			// single element, sent with the short name as a fourth field. init checks the box, so
			// the family variant is the default.
			String modelPath  = parentWindow.getModelPath();
			String modelFilename  = parentWindow.getModelFilename();
			String elementName = parentWindow.elementInfo.getShortName();

			String mes;

			//function form main page, always contains filename
			if(downloadCheckBox.getValue()){
				mes = "getRVTFamilly|"+ modelPath +"|"+modelFilename;
			}else{
				mes = "getRVTSingle|"+ modelPath +"|"+modelFilename+"|"+elementName;
			}

			postHTML5message(mes);
		}
	}


	@UiHandler("dwgButton")
	void onDwgClick_handle(ClickEvent e) {
		if (parentWindow != null) {

			// Same family or single choice as the RVT handler, with the DWG commands.
			String modelPath  = parentWindow.getModelPath();
			String modelFilename  = parentWindow.getModelFilename();
			String elementName = parentWindow.elementInfo.getShortName();

			String mes;

			//function form main page, always contains filename
			if(downloadCheckBox.getValue()){
				mes = "getDWGFamilly|"+ modelPath +"|"+modelFilename;
			}else{
				mes = "getDWGSingle|"+ modelPath +"|"+modelFilename+"|"+elementName;
			}

			postHTML5message(mes);

		}
	}


	@UiHandler("ifcButton")
	void onIfcClick_handle(ClickEvent e) {
		if (parentWindow != null) {

			// Same family or single choice as the RVT handler, with the IFC commands.
			String modelPath  = parentWindow.getModelPath();
			String modelFilename  = parentWindow.getModelFilename();
			String elementName = parentWindow.elementInfo.getShortName();

			String mes;

			//function form main page, always contains filename
			if(downloadCheckBox.getValue()){
				mes = "getIFCFamilly|"+ modelPath +"|"+modelFilename;
			}else{
				mes = "getIFCSingle|"+ modelPath +"|"+modelFilename+"|"+elementName;
			}

			postHTML5message(mes);

		}

	}

	public void setRvtButtonEnable(boolean enableState)
	{
		rvtButton.setEnabled(enableState);
	}

	public void setDwgButtonEnable(boolean enableState)
	{
		dwgButton.setEnabled(enableState);
	}

	public void setIfcButtonEnable(boolean enableState)
	{
		ifcButton.setEnabled(enableState);
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	public void setText(String text) {

	}

	/**
	 * UiBinder contract that binds the layout's root Widget to this class as owner.
	 */
	interface ElementPropertiesWindowTemplateUiBinder extends UiBinder<Widget, ElementPropertiesWindowTemplate> {
	}

	@UiHandler("expandButton")
	void onExpandButtonClick(ClickEvent event) {
		// Opens a separate RetrieveWindow for the parent window's element id.
		new RetrieveWindow(parentWindow.getId()).show();
	}

	/**
	 * Get element properties<br>
	 * and use it to add it to var item
	 * @param id the product id
	 */
	private void getElementXml(final String id) {
		RequestBuilder rb = new RequestBuilder(RequestBuilder.POST, "http://flm.example:15990/flm-ps24");
		RequestCallback rc = new RequestCallback() {
			public void onResponseReceived(com.google.gwt.http.client.Request request, Response response) {
				// an error status, or none when the server cannot be reached, saves nothing
				if (response.getStatusCode() != Response.SC_OK) {
					onError(request, null);
					return;
				}
				String xmlResponse = response.getText();
				// the element is deleted only once its XML has arrived
				parentWindow.sendClose();
				
				// The element is posted as save or update first; the basket handling below
				// follows.
				saveProd(xmlResponse);

				// In update mode the edited item is rebuilt from the new XML but keeps the old
				// item's count, price and id. For example, an item with id U, count 3 and price
				// 12.5 comes back with new type, name and XML yet still U, 3 and 12.5.
				if (DemoPanel.basketUpdate) {
					int count = DemoPanel.itemToUpdate.getCount();
					double price = DemoPanel.itemToUpdate.getPrice();
					String uid = DemoPanel.itemToUpdate.getItemID();
					DemoPanel.itemToUpdate = getItemFromXml(xmlResponse);
					DemoPanel.itemToUpdate.createHelper(xmlResponse);
					DemoPanel.itemToUpdate.setCount(count);
					DemoPanel.itemToUpdate.setPrice(price);
					DemoPanel.itemToUpdate.setItemID(uid);
					// The new XML is stored under the same id in configurations and in the cookie
					// 'el_conf' plus that id, replacing the earlier configuration.
					DemoPanel.configurations.put(uid, xmlResponse);
					Cookies.setCookie("el_conf" + uid, xmlResponse);
					saveItemAndOpenBasket(DemoPanel.itemToUpdate);
				} else {
					// A new item goes through addToBasket, which asks for the quantity and parses
					// the XML again when OK is pressed.
					BasketItem item = getItemFromXml(xmlResponse);
					item.createHelper(xmlResponse);
					item.getHelper().getGuid();
					addToBasket(xmlResponse);
				}
			}

			public void onError(com.google.gwt.http.client.Request request, Throwable exception) {
				Window.alert("The element could not be retrieved, nothing was saved");
			}
		};
		try {
			rb.setHeader("Content-Type", "application/xml");
			// The body is a single retrieve element built from the locale fragment and the quoted
			// id, sent as application/xml; decodeElementXml and exportElementXml send the same
			// body.
			rb.sendRequest("<retrieve" + Constants.getLocale() + "id=\""+ id + "\" />", rc);
		} catch (RequestException e) {
			// Only a failure to send is caught here; a failed response reaches the alert in
			// onError.
			e.printStackTrace();
		}
	}

	/**
	 * SetDecodeElementData - updates label info Item name and pictire image url
	 * @param it
	 */
	public void setDecodeElementData(BasketItem it)
	{
		// Hands the parsed item to the window and marks its element info as updated.
		parentWindow.setElementInfo(it);
		parentWindow.setElementInfoUpdated(true);
	}

	/**
	 * decodeElementXml 
	 * retrieves the element XML and passes
	 * the parsed item to setDecodeElementData
	 */
	public void decodeElementXml(final String id) {
		RequestBuilder rb = new RequestBuilder(RequestBuilder.POST, "http://flm.example:15990/flm-ps24");
		RequestCallback rc = new RequestCallback() {
			public void onResponseReceived(com.google.gwt.http.client.Request request, Response response) {
				String xmlResponse = response.getText();

				//In order to choose picture and name encoded in xml
				BasketItem it = getItemFromXml(xmlResponse);
				//Send object to set info properly
				setDecodeElementData(it);

			}

			public void onError(com.google.gwt.http.client.Request request, Throwable exception) {
			}
		};
		try {
			rb.setHeader("Content-Type", "application/xml");
			rb.sendRequest("<retrieve" + Constants.getLocale() + "id=\""+ id + "\" />", rc);
		} catch (RequestException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get element export csv<br>
	 * @param id the product id
	 */
	private void exportElementXml(final String id) {
		RequestBuilder rb = new RequestBuilder(RequestBuilder.POST, "http://flm.example:15990/flm-ps24");
		RequestCallback rc = new RequestCallback() {
			public void onResponseReceived(com.google.gwt.http.client.Request request, Response response) {
				String xmlResponse = response.getText();

				exportItemToCSV(xmlResponse);
			}

			public void onError(com.google.gwt.http.client.Request request, Throwable exception) {
			}
		};
		try {
			rb.setHeader("Content-Type", "application/xml");
			rb.sendRequest("<retrieve" + Constants.getLocale() + "id=\""+ id + "\" />", rc);
		} catch (RequestException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the quantity and then saves the item and opens the basket<br>
	 * @param xml the product xml
	 */
	private void addToBasket(String xml) {
		getItemFromXml(xml);

		DialogBox quanBox = new DialogBox();
		quanBox.setText(cons.qtn());
		final HorizontalPanel hPanel = new HorizontalPanel();
		Button okButton = new Button(cons.ok());
		Button cancelButton = new Button(cons.cancel());

		//Fontsizes
		okButton.getElement().getStyle().setFontSize(8, Style.Unit.PT);
		cancelButton.getElement().getStyle().setFontSize(8, Style.Unit.PT);

		final TextBox textBox = new TextBox();
		// The dialog is built fresh on each call; the box, cancel and OK sit side by side in the
		// panel.
		textBox.setSize("35px", "15px");

		//Buttons callbacks
		okButton.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				// the box stays open until the quantity is a number
				final int count;
				try {
					// Integer.valueOf accepts only digits with an optional sign: '3' gives 3,
					// while '', ' 3' or 'abc' throw and keep the dialog open with focus on the
					// box.
					count = Integer.valueOf(textBox.getText());
				} catch (NumberFormatException ex) {
					textBox.setFocus(true);
					return;
				}

				// Each item gets a fresh UUID and the current session id, so adding the same
				// element twice produces two items with different ids.
				quanBox.hide();
				final BasketItem it = getItemFromXml(xml);
				// createHelper must run before saveItemAndOpenBasket, which reads the helper's
				// product GUID.
				it.createHelper(xml);
				//quantity chosen by the user
				it.setCount(count);
				it.setSessionID(Constants.sessionID);
				it.setItemID(UUID.uuid());

				//close the element properties and then save the item and open the basket
				sendCloseElProp();

				// sendCloseElProp is posted first, so the properties view is closed before the
				// save message goes out.
				saveItemAndOpenBasket(it);
			}
		});

		cancelButton.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				quanBox.hide();
				// Cancel only hides the dialog and restores the background; nothing is saved.
				whiteOut();
			}
		});

		//Make a dialog box add widgets
		quanBox.add(hPanel); 
		hPanel.setSpacing(3);
		hPanel.add(textBox);
		hPanel.add(cancelButton);
		hPanel.add(okButton);
		quanBox.center();
		// Raised so the quantity box stays above the shelf content.
		quanBox.getElement().getStyle().setZIndex(1000);

		//Shelf is blocked by the popup
		greyOut();
		// Focus goes to the box only after the dialog is centred and shown.
		textBox.setFocus(true);

	}

	/**
	 * greyOut method to indicate the shelf is blocked
	 */
	public void greyOut()
	{
		// greyOut and whiteOut only change the background colour; they do not disable input.
		mainHorizontalPanel.getElement().getStyle().setBackgroundColor("#E0E0E0");
	}

	/**
	 * whiteOut method to bring the blocked visualization element back to normal
	 */
	public void whiteOut()
	{
		mainHorizontalPanel.getElement().getStyle().setBackgroundColor("white");
	}


	/**
	 * Builds the item JSON and passes it to dbConnect
	 * @param it
	 */
	public void saveItemAndOpenBasketInternal(BasketItem it) {

		// Casts a plain JavaScript object to the itemJsonObject overlay. Counts and prices are
		// stored as strings, e.g. count 2 and price 9.5 become '2' and '9.5'.
		itemJsonObject jsonObject = JavaScriptObject.createObject().cast();
		jsonObject.setItemCount(String.valueOf(it.getCount()));
		jsonObject.setItemDescription(it.getDescription());	
		jsonObject.setItemID(it.getItemID());
		jsonObject.setItemTypeName(it.getTypeName());
		jsonObject.setItemShortName(it.getShortName());
		jsonObject.setItemFullName(it.getFullName());
		jsonObject.setItemDescription(it.getDescription());
		jsonObject.setItemPrice(String.valueOf(it.getPrice()));	
		jsonObject.setSessionID(Constants.sessionID);
		jsonObject.setItemImg(it.getImgUrl());
		// The XML passes through BasketItem.correctXml before it goes into the JSON.
		jsonObject.setXml(BasketItem.correctXml(it.getXml()));

		// Wrapping the overlay in JSONObject lets toString serialize it into the JSON text sent by
		// dbConnect.
		JSONObject obj = new JSONObject(jsonObject);

		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(obj.toString());// here we convert JSONObject  to normal JSON string

		String json = stringBuilder.toString();
		dbConnect(json);
	}

	/**
	 * Builds the item JSON, with the producer and folder data when present,
	 * and passes it to dbConnect
	 * @param it
	 */
	public void saveItemAndOpenBasket(BasketItem it) {

		Logger logger = Logger.getLogger("PartShelf24_Logger");
		logger.log(Level.SEVERE, "saveItemAndOpenBasket");

		itemJsonObject jsonObject = JavaScriptObject.createObject().cast();
		jsonObject.setItemCount(String.valueOf(it.getCount()));
		jsonObject.setItemDescription(it.getDescription());	
		jsonObject.setItemID(it.getItemID());
		jsonObject.setItemTypeName(it.getTypeName());
		jsonObject.setItemShortName(it.getShortName());
		jsonObject.setItemFullName(it.getFullName());
		jsonObject.setItemDescription(it.getDescription());
		jsonObject.setItemPrice(String.valueOf(it.getPrice()));	
		jsonObject.setSessionID(Constants.sessionID);
		jsonObject.setItemImg(it.getImgUrl());
		jsonObject.setXml(BasketItem.correctXml(it.getXml()));

		// Requires getHelper() to be set, which both callers ensure by calling createHelper before
		// this method.
		jsonObject.setItemGUID(it.getHelper().productGuid);
		//addData holds producer guid, producer name, folder guid and folder name separated by '@'
		if(FLMNet.addData!=null && !FLMNet.addData.isEmpty()){
			// addData must hold at least four '@'-separated parts. For example,
			// 'p1@Prod@f1@Folder' fills producer GUID p1, producer name Prod, folder GUID f1 and
			// folder name Folder.
			String[] tab = FLMNet.addData.split("@");
			jsonObject.setProducerGUID(tab[0]);
			jsonObject.setProducerName(tab[1]);
			jsonObject.setFolderGUID(tab[2]);
			jsonObject.setFolderName(tab[3]);
		}

		JSONObject obj = new JSONObject(jsonObject);

		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append(obj.toString());// here we convert JSONObject  to normal JSON string

		String json = stringBuilder.toString();

		logger.log(Level.SEVERE, "saveItemAndOpenBasket-przed zapisem");
		// dbConnect posts the JSON to the page as saveItem or updateItem; no HTTP request is made
		// on this path.
		dbConnect(json);
		logger.log(Level.SEVERE, "saveItemAndOpenBasket-po zapisie");
	}

	public void saveItem(String elemDef){		
		String mes = "saveItem|"+ elemDef ;
		postHTML5message(mes);	
	}

	public void exportItemToCSV(String elemDef){	

		// Escaped angle brackets are masked before parsing and restored after serializing. '&lt;
		// &gt;' is replaced first so the single replacements do not split it: 'a &lt; &gt; b'
		// becomes 'a xxL_Gxx b' and ends as 'a <-> b', while '&lt;5' ends as '<5'.
		String xmlToParse = elemDef.replace("&lt; &gt;", "xxL_Gxx");
		xmlToParse = xmlToParse.replace("&lt;", "xxL");
		xmlToParse = xmlToParse.replace("&gt;", "xxG");

		Document xmlDocument = XMLParser.parse(xmlToParse);

		// The restore order mirrors the masking: the combined token is undone before 'xxL', which
		// is its prefix.
		String mes = "exportItemToCSV|"+ xmlDocument.toString().replace("xxL_Gxx", "<->").replace("xxL", "<").replace("xxG", ">");
		postHTML5message(mes);	
	}	

	public void updateItem(String elemDef){		
		String mes = "updateItem|"+ elemDef ;
		postHTML5message(mes);	
	}

	public void dbConnect(String json) {

		// basketUpdate selects the verb: false posts 'saveItem|json', true posts
		// 'updateItem|json'.
		if (!DemoPanel.basketUpdate) {
			saveItem(json);
		} else {
			updateItem(json);
		}
	}

	/**
	 * HTTP counterpart of dbConnect. It posts the raw string as a form body to the save or update
	 * script chosen by the same flag.
	 */
	public static void dbConnect1(String tmp) {
		String path;
		if (!DemoPanel.basketUpdate) {

			path = "http://flm.example:15990/FLM4_PART/saveItem.php";
		} else {
			path = "http://flm.example:15990/FLM4_PART/updateItem.php";
		}
		RequestBuilder rb = new RequestBuilder(RequestBuilder.POST, path);
		RequestCallback rc = new RequestCallback() {

			public void onResponseReceived(com.google.gwt.http.client.Request request, Response response) {
				// Runs for any received response, whatever its status, and opens the basket for
				// the current session.
				sendOpenBasket1(Constants.sessionID);
			}

			public void onError(com.google.gwt.http.client.Request request, Throwable exception) {
			}
		};
		try {
			rb.setHeader("Content-Type", "application/x-www-form-urlencoded");
			rb.sendRequest(tmp, rc);
		} catch (RequestException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getItemFromXml
	 * parses the product xml into a BasketItem
	 */
	private BasketItem getItemFromXml(String xml) {
		String shortName = "";
		String fullName = "";
		String description ="";
		String typeName = "";		

		// Same masking as exportItemToCSV; text values are restored below, and the item keeps the
		// unmasked original XML.
		String xmlToParse = xml.replace("&lt; &gt;", "xxL_Gxx");
		xmlToParse = xmlToParse.replace("&lt;", "xxL");
		xmlToParse = xmlToParse.replace("&gt;", "xxG");

		Document xmlDocument = XMLParser.parse(xmlToParse);
		NodeList cmbndpropsNodeList = null;

		// use the CMBNDPROPS node when present, otherwise PROPERTIES
		try {
			// The check is a substring test on the raw XML. If it matches but no CMBNDPROPS
			// element exists, item(0) is null, the call throws, and the catch falls back to
			// PROPERTIES.
			if (xml.contains("CMBNDPROPS")) {
				cmbndpropsNodeList = xmlDocument.getElementsByTagName("CMBNDPROPS").item(0).getChildNodes();}

		} catch (Exception ex) {
			try {
				cmbndpropsNodeList = xmlDocument.getElementsByTagName("PROPERTIES").item(0).getChildNodes();
			} catch (Exception ex1) {
				cmbndpropsNodeList = xmlDocument.getElementsByTagName("PROPERTIES").item(0).getChildNodes();
			}
		}
		// Reached when the XML does not mention CMBNDPROPS; a document with neither element throws
		// here.
		if (cmbndpropsNodeList == null) {
			cmbndpropsNodeList = xmlDocument.getElementsByTagName("PROPERTIES").item(0).getChildNodes();
		}

		String value = null;

		//iterate through all child nodes to find the wanted properties
		for (int i = 0; i < cmbndpropsNodeList.getLength(); i++) { 

			Node cmbndpropsNodeItem;
			String cmbndNodeName;
			try {

				cmbndpropsNodeItem = cmbndpropsNodeList.item(i);
				cmbndNodeName = cmbndpropsNodeItem.getNodeName();
			} catch (Exception ex1) {

				cmbndpropsNodeItem = cmbndpropsNodeList.item(i);
				cmbndNodeName = cmbndpropsNodeItem.getNodeName();
			}

			// Whitespace between elements appears as '#text' nodes and is skipped, so only element
			// children are read as properties.
			if (cmbndNodeName.compareTo("#text") != 0) //skip text nodes
			{
				try{
					// Only the first child's value is read. An element with no children makes
					// item(0) null, which lands in the catch and yields the empty string.
					value = cmbndpropsNodeItem.getChildNodes().item(0).getNodeValue(); //get value of this parameter (in node)
					//restore the escaped characters
					value = value.replace("xxL_Gxx", "<->");
					value = value.replace("xxL", "<");
					value = value.replace("xxG", ">");
				}catch (NullPointerException ex){
					value = ""; //for missing data after the element
				} catch (Exception ex){
					value = ""; //for missing data after the element
				}

				//In some cases the value is missing
				//so we use an empty string
				if (value == null) {
					value = "";
				}

				// Names match case-insensitively, and a later TYPE, NAME or DESC overwrites an
				// earlier one. TYPE feeds two fields: 'ABC-1, red' gives typeName 'ABC-1' and
				// shortName 'ABC-1, red'.
				if (cmbndNodeName.compareToIgnoreCase("TYPE") == 0) 
				{
					typeName = value;
					typeName = typeName.split(",")[0]; //part to the first comma

					shortName = value;
				}

				if (cmbndNodeName.compareToIgnoreCase("NAME") == 0) 
				{
					fullName = value;
				}

				if (cmbndNodeName.compareToIgnoreCase("DESC") == 0) 
				{
					description = value;
				}

			}
		} 

		//Create a regular item tuple
		BasketItem ret = new BasketItem(0, typeName,
				description, parentWindow.getPictureUrl(),
				new ProductItem(xml).getCatalogPrice());
		// The item above starts with count 0, the picture URL of the parent window and the catalog
		// price that ProductItem reads from the same XML; callers set count, id and session
		// afterwards.
		ret.setShortName(shortName);
		ret.setFullName(fullName);
		// Stores the original XML, not the masked copy that was parsed.
		ret.setXml(xml);
		return ret;


	}

}
