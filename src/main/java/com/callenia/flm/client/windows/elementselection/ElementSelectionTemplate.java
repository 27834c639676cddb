/*
 * Builds the element-selection view from a UiBinder template and wires its controls to the owning
 * ElementSelectionWindow. It also creates two collapsible header bars, one for element details and
 * one for producer details. The back and forward buttons walk per-tab history lists and counters
 * kept on the parent window: tab 0 uses the Choosen history with tree 1, tab 1 the All history
 * with tree 2, and tab 2 the User history with tree 3. Messages to the hosting page are
 * pipe-separated strings sent through postHTML5message, such as "sizeElSel|w|h", "title|text" and
 * "save|xml". Most handlers read parentWindow, which only the window-taking constructor sets.
 */
package com.callenia.flm.client.windows.elementselection;

import com.callenia.flm.client.i18n.StringConstants;
import com.callenia.flm.client.windows.controls.FLMComboBox;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.FontWeight;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.SplitLayoutPanel;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.reveregroup.gwt.imagepreloader.FitImage;
import com.reveregroup.gwt.imagepreloader.FitImageLoadEvent;
import com.reveregroup.gwt.imagepreloader.FitImageLoadHandler;
import com.reveregroup.gwt.imagepreloader.ImageLoadEvent;
import com.reveregroup.gwt.imagepreloader.ImageLoadHandler;
import com.reveregroup.gwt.imagepreloader.ImagePreloader;

import java.util.ArrayList;

public class ElementSelectionTemplate extends Composite implements HasText {
	
	/**
	 * Owning window that holds the selection, the history lists and the filter state; only the
	 * constructor taking a window assigns it, and the other two constructors leave it null.
	 */
	ElementSelectionWindow parentWindow;
	private static ElementSelectionTemplateUiBinder uiBinder = GWT
			.create(ElementSelectionTemplateUiBinder.class);
	/**
	 * Source of the localized texts used for labels, menu items and the filter placeholders.
	 */
	StringConstants cons = GWT.create(StringConstants.class);
	
	@UiField FocusPanel flm_es_elementLabel;
	/**
	 * Not bound by the template; init builds this header row and places it inside
	 * flm_es_elementLabel.
	 */
	HorizontalPanel flm_es_elementLabelHor;
	/**
	 * Detail panel that the element header shows and hides; its visibility picks the arrow image
	 * in both toggle handlers.
	 */
	@UiField HorizontalPanel flm_es_disPanel1;
	@UiField FocusPanel flm_es_producentLabel;
	HorizontalPanel flm_es_producentLabelHor;
	@UiField HorizontalPanel flm_es_disPanel2;
	@UiField Button flm_es_button;
	@UiField Button flm_es_setButton;
	@UiField Button flm_es_buttonPrice;
	@UiField Button flm_es_buttonDoc;
	@UiField Tree flm_es_tree1;
	@UiField Tree flm_es_tree2;
	@UiField Tree flm_es_tree3;
	@UiField TabLayoutPanel flm_es_tabPanel;
	@UiField Button flm_es_buttonBack;
	@UiField Button flm_es_buttonForw;
	@UiField Button flm_es_buttonHideSplit;
	@UiField Button flm_es_buttonParentFolder;
	@UiField FlowPanel flm_es_f1;
	@UiField FlowPanel flm_es_f2;
	@UiField FlowPanel flm_es_f3;
	@UiField FlowPanel flm_es_flowChoosen;
	@UiField FlowPanel flm_es_flowAll;
	@UiField FlowPanel flm_es_flowUser;
	@UiField Label flm_es_prdLbl1;
	@UiField Label flm_es_typeLbl;
	@UiField Label flm_es_nameLbl;
	@UiField Label flm_es_descLbl;
	@UiField Label flm_es_dateLbl;
	@UiField Label flm_es_prdLbl2;
	@UiField Label flm_es_addrLbl;
	@UiField Label flm_es_prdLbl1Val;
	@UiField Label flm_es_typeLblVal;
	@UiField Label flm_es_nameLblVal;
	@UiField Label flm_es_descLblVal;
	@UiField Label flm_es_dateLblVal;
	@UiField Label flm_es_prdLbl2Val;
	@UiField HTML flm_es_addrLblVal;
	@UiField Label flm_es_prdLbl3Val;
	@UiField HTML flm_es_addrLbl2Val;
	
	@UiField SplitLayoutPanel flm_es_sPanelChoosen;
	@UiField SplitLayoutPanel flm_es_sPanelUser;
	@UiField SplitLayoutPanel flm_es_sPanelAll;
	@UiField Image flm_es_imageElement;
	@UiField MenuItem flm_es_addMat;
	@UiField MenuBar flm_es_menuBar;
	@UiField MenuBar flm_es_menuBarTop;
	@UiField MenuItem flm_es_app;
	@UiField MenuItem flm_es_manual;
	@UiField MenuItem flm_es_marketing;
	@UiField MenuItem flm_es_cert;
	@UiField FLMComboBox flm_es_prodFilter;
	@UiField FLMComboBox flm_es_catFilter;
	@UiField HorizontalPanel flm_es_butPanel;
	@UiField HTMLPanel htmlPane;
	@UiField VerticalPanel vPanel;
	
	/**
	 * These initial widgets are replaced in init by styled ones, so only the replacements appear
	 * in the headers.
	 */
	Label elem = new Label("Element");
	Image elbtn = new Image("gfx/buttons24/circle_arrow_up.png");
	Label prod = new Label("Producent");
	Image prdbtn = new Image("gfx/buttons24/circle_arrow_up.png");
	@UiField Image flm_es_imageProducer;
	@UiField HorizontalPanel flm_es_producerLogoPanel;

	interface ElementSelectionTemplateUiBinder extends
			UiBinder<Widget, ElementSelectionTemplate> {
	}

	/**
	 * Builds the view without a parent window, so any handler that reads parentWindow cannot be
	 * used from this instance.
	 */
	public ElementSelectionTemplate() {
		// Binding must come before init, because init styles and fills fields that createAndBindUi
		// injects.
		initWidget(uiBinder.createAndBindUi(this));
		init();
	}
	
	private void init() {
		// The menu item label is raw HTML, a small text label followed by a grey down-arrow image;
		// the localized text is appended without escaping.
		String htmlContent = new StringBuilder("<label><font class=\"gwt-MenuItemArrow\" style=\"font-size: 8pt; font-family: Helvetica, Arial, sans-serif; position: relative; top: -11px;\"> ")
        .append(cons.addMaterials())
        .append("</font> </label> <img src=\"gfx/buttons24/arrow_down_grey.png\" style=\"position: relative; top: -6px;\"/>").toString();
		flm_es_addMat.setHTML(htmlContent);
		flm_es_addMat.getElement().getStyle().setColor("grey");
		// Each filter gets a placeholder at index 0, keyed "0". The change handlers read index 0
		// as filter off and index i as entry i-1 of the parent's filter list.
		flm_es_catFilter.add("0", new Label(cons.catFilter()));
		flm_es_catFilter.setSelectedIndex(0);
		flm_es_prodFilter.add("0", new Label(cons.prodFilter()));
		flm_es_prodFilter.setSelectedIndex(0);
		setStrings();
		// All four action buttons are set to the same 8 pt font.
		flm_es_buttonPrice.getElement().getStyle().setFontSize(8, Unit.PT);
		flm_es_buttonDoc.getElement().getStyle().setFontSize(8, Unit.PT);
		flm_es_button.getElement().getStyle().setFontSize(8, Unit.PT);
		flm_es_setButton.getElement().getStyle().setFontSize(8, Unit.PT);
		flm_es_elementLabelHor = new HorizontalPanel();
		// Fixed 585 x 16 px grey bar with the title on the left and the arrow toggle on the right.
		flm_es_elementLabelHor.setSize("585px", "16px");
		flm_es_elementLabelHor.getElement().getStyle().setBackgroundColor("#B0B0B0");
		elem = new Label(cons.element());
		elem.getElement().getStyle().setColor("black");
		elem.getElement().getStyle().setFontSize(12, Unit.PX);
		elem.getElement().getStyle().setFontWeight(FontWeight.BOLDER);
		elem.getElement().getStyle().setMarginLeft(7, Unit.PX);
		elem.getElement().getStyle().setMarginTop(4, Unit.PX);
		elbtn = new Image("gfx/buttons24/circle_arrow_up.png");
		elbtn.getElement().getStyle().setMarginRight(5, Unit.PX);
		elbtn.getElement().getStyle().setMarginTop(1, Unit.PX);
		elbtn.setPixelSize(18, 18);
		// A single click on the arrow does the same toggle as a double click on the header
		// (onDisLabel1Click). An up arrow means the panel is shown; a down arrow means it is
		// hidden.
		elbtn.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if(flm_es_disPanel1.isVisible()){
					flm_es_disPanel1.setVisible(false);
					elbtn.setUrl("gfx/buttons24/circle_arrow_down.png");
				}
				else{
					flm_es_disPanel1.setVisible(true);
					elbtn.setUrl("gfx/buttons24/circle_arrow_up.png");
				}
				// The visible content height changes, so the current window size is sent to the
				// host again; setFrameSize adds the 15 px margin.
				int wid = parentWindow.getOffsetWidth();
				int heig = parentWindow.getOffsetHeight();
				setFrameSize(wid, heig);
			}
		});
		
		flm_es_elementLabelHor.add(elem);
		flm_es_elementLabelHor.add(elbtn);
		flm_es_elementLabelHor.setCellHorizontalAlignment(elem, HasHorizontalAlignment.ALIGN_LEFT);
		flm_es_elementLabelHor.setCellHorizontalAlignment(elbtn, HasHorizontalAlignment.ALIGN_RIGHT);
		flm_es_elementLabel.add(flm_es_elementLabelHor);
		
		// The producer header is built like the element header but toggles flm_es_disPanel2
		// through prdbtn.
		flm_es_producentLabelHor = new HorizontalPanel();
		flm_es_producentLabelHor.setSize("585px", "16px");
		flm_es_producentLabelHor.getElement().getStyle().setBackgroundColor("#B0B0B0");
		prod = new Label(cons.manufacturer());
		prod.getElement().getStyle().setColor("black");
		prod.getElement().getStyle().setFontSize(12, Unit.PX);
		prod.getElement().getStyle().setFontWeight(FontWeight.BOLDER);
		prod.getElement().getStyle().setMarginLeft(7, Unit.PX);
		prod.getElement().getStyle().setMarginTop(4, Unit.PX);
		prdbtn = new Image("gfx/buttons24/circle_arrow_up.png");
		prdbtn.getElement().getStyle().setMarginRight(5, Unit.PX);
		prdbtn.getElement().getStyle().setMarginTop(1, Unit.PX);
		prdbtn.setPixelSize(18, 18);
		prdbtn.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if(flm_es_disPanel2.isVisible()){
					flm_es_disPanel2.setVisible(false);
					prdbtn.setUrl("gfx/buttons24/circle_arrow_down.png");
				}
				else{
					flm_es_disPanel2.setVisible(true);
					prdbtn.setUrl("gfx/buttons24/circle_arrow_up.png");
				}
				int wid = parentWindow.getOffsetWidth();
				int heig = parentWindow.getOffsetHeight();
				setFrameSize(wid, heig);
			}
		});
		flm_es_producentLabelHor.add(prod);
		flm_es_producentLabelHor.add(prdbtn);
		flm_es_producentLabelHor.setCellHorizontalAlignment(prod, HasHorizontalAlignment.ALIGN_LEFT);
		flm_es_producentLabelHor.setCellHorizontalAlignment(prdbtn, HasHorizontalAlignment.ALIGN_RIGHT);
		flm_es_producentLabel.add(flm_es_producentLabelHor);
	}
	
	private void setStrings(){
		flm_es_app.setText(cons.approvals());
		flm_es_cert.setText(cons.cert());
		flm_es_manual.setText(cons.instr());
		flm_es_marketing.setText(cons.market());
	}
	
	public void onProducerLogoLoad(){
		
		// Preloads the logo and reports the outcome in an alert, with the pixel size when loading
		// succeeds.
		ImagePreloader.load("gfx/producer_logo.png", new ImageLoadHandler(){

			public void imageLoaded(ImageLoadEvent event) {
				if (event.isLoadFailed()) {
				      Window.alert("Image " + event.getImageUrl() + " failed to load.");
				   } else {
				      Window.alert("Image " + event.getImageUrl() + " loaded (" + event.getDimensions().getWidth() + " x " + event.getDimensions().getHeight() + ")");
				   }
				
			}
			
		});
		// Separate fitted image, which also reports its load result through an alert.
		FitImage image = new FitImage();

		image.addFitImageLoadHandler(new FitImageLoadHandler() {

		   public void imageLoaded(FitImageLoadEvent event) {
		      if (event.isLoadFailed()) {
		         Window.alert("Image " + event.getFitImage().getUrl() + " failed to load.");
		      } else {
		         Window.alert("Image " + event.getFitImage().getUrl() + " loaded (" + event.getFitImage().getOriginalWidth() + " x " + event.getFitImage().getOriginalHeight() + ")");
		      }
		   }
		});

		image.setUrl("gfx/producer_logo.png");
		// The orientation decides which side is fixed: a 200 x 50 logo gets width 180, while a 50
		// x 80 or a square logo gets height 70.
		int width = image.getOriginalWidth();
		int height = image.getOriginalHeight();
		if(height >= width){
			image.setFixedHeight(70);
		}else{
			image.setFixedWidth(180);
		}
		flm_es_producerLogoPanel.add(image);
	}

	/**
	 * Builds the same view as the no-argument constructor; parentWindow stays null here too.
	 */
	public ElementSelectionTemplate(String firstName) {
		initWidget(uiBinder.createAndBindUi(this));
		init();
	}
	
	/**
	 * The window is stored before init, and the header click handlers that init adds read it
	 * later, when they fire.
	 */
	public ElementSelectionTemplate(ElementSelectionWindow parentWindow) {
		initWidget(uiBinder.createAndBindUi(this));
		this.parentWindow = parentWindow;
		init();
	}

	@Override
	public String getText() {
		return null;
	}
	
	/**
	 * A double click anywhere on the element header toggles the same way as its arrow image.
	 */
	@UiHandler("flm_es_elementLabel")
	void onDisLabel1Click(DoubleClickEvent event) {
		if(flm_es_disPanel1.isVisible()){
			flm_es_disPanel1.setVisible(false);
			elbtn.setUrl("gfx/buttons24/circle_arrow_down.png");
		}
		else{
			flm_es_disPanel1.setVisible(true);
			elbtn.setUrl("gfx/buttons24/circle_arrow_up.png");
		}
		int wid = parentWindow.getOffsetWidth();
		int heig = parentWindow.getOffsetHeight();
		setFrameSize(wid, heig);
	}

	/**
	 * Producer-header counterpart of onDisLabel1Click, driving flm_es_disPanel2 and prdbtn.
	 */
	@UiHandler("flm_es_producentLabel")
	void onFlm_es_producentLabelClick(DoubleClickEvent event) {
		if(flm_es_disPanel2.isVisible()){
			flm_es_disPanel2.setVisible(false);
			prdbtn.setUrl("gfx/buttons24/circle_arrow_down.png");
		}
		else{
			flm_es_disPanel2.setVisible(true);
			prdbtn.setUrl("gfx/buttons24/circle_arrow_up.png");
		}
		int wid = parentWindow.getOffsetWidth();
		int heig = parentWindow.getOffsetHeight();
		setFrameSize(wid, heig);
	}

	@UiHandler("flm_es_setButton")
	void onFlm_es_setButtonClick(ClickEvent event) {
		// When the selected folder element's id is empty, nothing happens. Otherwise element data
		// is requested, and then handleElementSelection requests the PS24 data and resizes the
		// frame.
		if("".equals(parentWindow.selectedFolderElement.getId())){}
		else{
	    	parentWindow.requestElementData(parentWindow.selectedFolderElement);
			handleElementSelection();
		}
	}
	
	/**
	 * Sends "save|" followed by the XML as given, with no escaping of "|" inside it.
	 */
	public void saveProd(String xml){
		String mes = new StringBuilder("save|").append(xml).toString();
		postHTML5message(mes);
	}
	
	public void closeAll(){
		String mes = "close";
		postHTML5message(mes);
	}
	
	public void closeMain(){
		String mes = "closeMainWnd";
		postHTML5message(mes);
	}
	
	/**
	 * The 15 px margin is added only when both sides are positive. For example, 450 x 300 is sent
	 * as "sizeElSel|465|315", while 0 x 300 is sent unchanged as "sizeElSel|0|300".
	 */
	public void setFrameSize(int width, int height){
		if(width>0 && height>0){
			width+=15;
			height+=15;
		}
		String mes = new StringBuilder("sizeElSel|").append(String.valueOf(width)).append("|").append(String.valueOf(height)).toString();
		postHTML5message(mes);
	}
	
	/**
	 * The title follows the "title|" prefix with no escaping.
	 */
	public void setWindowTitle(String title){
		String mes = new StringBuilder("title|").append(title).toString();
		postHTML5message(mes);
	}

	// Passes a message to the hosting page.
	public final native int postHTML5message(String message)/*-{
		$wnd.window.setData(message);
		return 0;
	 }-*/;
	
	/**
	 * Asks the parent for the selected element's PS24 data, then shrinks the frame to 450 x 300,
	 * which is posted as 465 x 315.
	 */
	public void handleElementSelection(){
		parentWindow.requestElementDataForPS24(parentWindow.selectedFolderElement);
		setFrameSize(450, 300);
	}
	
	/**
	 * Forwards data from the parent to the host under the "PS24_open_element|" prefix.
	 */
	public void sendElementDataToPS24(String data){
		String mes = new StringBuilder("PS24_open_element|").append(data).toString();
		postHTML5message(mes);
	}
	
	private void requestLoadingElement(){
		parentWindow.requestElementData(parentWindow.selectedFolderElement);
	}
	
	/**
	 * Whatever the selected id is, this ends by requesting PS24 data for the selected folder
	 * element.
	 */
	public void setAction() {
		if(parentWindow.selectedFolderElement.getId() == ""){
		}else{
			
		}
		parentWindow.requestElementDataForPS24(parentWindow.selectedFolderElement);
	}
	
	/**
	 * These four methods only swap the style class. The button stays clickable, and handlePrev and
	 * handleNext enforce the history bounds themselves.
	 */
	public void disableButtonBack(){
		flm_es_buttonBack.setStyleName("buttonBackDisabled");
	}
	public void enableButtonBack(){
		flm_es_buttonBack.setStyleName("buttonBack");
	}
	public void disableButtonForw(){
		flm_es_buttonForw.setStyleName("buttonForwardDisabled");
	}
	public void enableButtonForw(){
		flm_es_buttonForw.setStyleName("buttonForward");
	}

	/**
	 * Routes to the history list, counter and tree of the current tab; for any tab index other
	 * than 0, 1 or 2 nothing happens.
	 */
	@UiHandler("flm_es_buttonBack")
	void onFlm_es_buttonBackClick(ClickEvent event) {
		if(flm_es_tabPanel.getSelectedIndex() == 0){
			handlePrev(parentWindow.idHistoryChoosen, parentWindow.nrHistoryChoosen, flm_es_tree1);
		}
		else if(flm_es_tabPanel.getSelectedIndex() == 1){
			handlePrev(parentWindow.idHistoryAll, parentWindow.nrHistoryAll, flm_es_tree2);
		}
		else if(flm_es_tabPanel.getSelectedIndex() == 2){
			handlePrev(parentWindow.idHistoryUser, parentWindow.nrHistoryUser, flm_es_tree3);
		}
	}

	@UiHandler("flm_es_buttonForw")
	void onFlm_es_buttonForwClick(ClickEvent event) {
		if(flm_es_tabPanel.getSelectedIndex() == 0){
			handleNext(parentWindow.idHistoryChoosen, parentWindow.nrHistoryChoosen, flm_es_tree1);
		}
		else if(flm_es_tabPanel.getSelectedIndex() == 1){
			handleNext(parentWindow.idHistoryAll, parentWindow.nrHistoryAll, flm_es_tree2);
		}
		else if(flm_es_tabPanel.getSelectedIndex() == 2){
			handleNext(parentWindow.idHistoryUser, parentWindow.nrHistoryUser, flm_es_tree3);
		}
	}
	
	/**
	 * nrHistory arrives by value, so the parent's counter for the current tab is decremented
	 * separately and the local copy picks the item. For example, with 3 entries and position 1,
	 * the counter becomes 0, item 0 is selected and back is disabled. fromNav is set to true
	 * before the selection changes.
	 */
	public void handlePrev(ArrayList<TreeItemFolder> idHistory, int nrHistory, Tree tr){
		int histSize = idHistory.size();
		if((histSize>0)	&& (nrHistory>0)) {
			
			enableButtonForw();
			parentWindow.fromNav = true;
			if(flm_es_tabPanel.getSelectedIndex() == 0){
				parentWindow.nrHistoryChoosen--;
			}
			else if(flm_es_tabPanel.getSelectedIndex() == 1){
				parentWindow.nrHistoryAll--;
			}
			else if(flm_es_tabPanel.getSelectedIndex() == 2){
				parentWindow.nrHistoryUser--;
			}
			nrHistory--;
			tr.setSelectedItem(idHistory.get(nrHistory));
			if(nrHistory==0){
				disableButtonBack();
			}
		}
	}
	
	/**
	 * Moves only while the position is below the last index, so an empty history does nothing. For
	 * example, with 3 entries and position 1, the parent counter becomes 2, item 2 is selected and
	 * forward is disabled, because 2 equals size minus 1.
	 */
	public void handleNext(ArrayList<TreeItemFolder> idHistory, int nrHistory, Tree tr){
		int histSize = idHistory.size();
		if(nrHistory < histSize-1) {
			enableButtonBack();
			parentWindow.fromNav = true;
			if(flm_es_tabPanel.getSelectedIndex() == 0){
				parentWindow.nrHistoryChoosen++;
				
			}
			else if(flm_es_tabPanel.getSelectedIndex() == 1){
				parentWindow.nrHistoryAll++;
			}
			else if(flm_es_tabPanel.getSelectedIndex() == 2){
				parentWindow.nrHistoryUser++;
			}
			
			nrHistory++;
			tr.setSelectedItem(idHistory.get(nrHistory));
			if(nrHistory==histSize-1){
				disableButtonForw();
			}
		}
	}


	/**
	 * Picks the split panel of the current tab and toggles the width of its first child between 0
	 * and 210 px.
	 */
	@UiHandler("flm_es_buttonHideSplit")
	void onFlm_es_buttonHideSplitClick(ClickEvent event) {
		SplitLayoutPanel sPanel = new SplitLayoutPanel();
		if(flm_es_tabPanel.getSelectedIndex() == 0){
			sPanel = flm_es_sPanelChoosen;
		}
		else if(flm_es_tabPanel.getSelectedIndex() == 1){
			sPanel = flm_es_sPanelAll;
		}
		else if(flm_es_tabPanel.getSelectedIndex() == 2){
			sPanel = flm_es_sPanelUser;
		}
		// A positive rendered width means the side part is showing, so it collapses; otherwise it
		// is restored to 210 px.
		if(sPanel.getWidget(0).getOffsetWidth() > 0){
			sPanel.setWidgetSize(sPanel.getWidget(0), 0);
		}
		else{
			sPanel.setWidgetSize(sPanel.getWidget(0), 210);
		}
	}

	/**
	 * Hides the parent window and then tells the host to close its main window with
	 * "closeMainWnd".
	 */
	@UiHandler("flm_es_button")
	void onFlm_es_buttonClick(ClickEvent event) {
		parentWindow.hide();
		closeMain();
	}

	/**
	 * Sets fromNav to false, unlike history navigation, then selects the parent of the current
	 * tab's selected item. The selection stays put when nothing is selected or the item has no
	 * parent.
	 */
	@UiHandler("flm_es_buttonParentFolder")
	void onFlm_es_buttonParentFolderClick(ClickEvent event) {
		parentWindow.fromNav = false;
		if((flm_es_tabPanel.getSelectedIndex() == 0)&&(flm_es_tree1.getSelectedItem()!=null)&&(flm_es_tree1.getSelectedItem().getParentItem()!=null))
			flm_es_tree1.setSelectedItem(flm_es_tree1.getSelectedItem().getParentItem());
		else if((flm_es_tabPanel.getSelectedIndex() == 1)&&(flm_es_tree2.getSelectedItem()!=null)&&(flm_es_tree2.getSelectedItem().getParentItem()!=null))
			flm_es_tree2.setSelectedItem(flm_es_tree2.getSelectedItem().getParentItem());
		else if((flm_es_tabPanel.getSelectedIndex() == 2)&&(flm_es_tree3.getSelectedItem()!=null)&&(flm_es_tree3.getSelectedItem().getParentItem()!=null))
			flm_es_tree3.setSelectedItem(flm_es_tree3.getSelectedItem().getParentItem());

	}
	
	/**
	 * Sets both arrows from a position and a list size. Position 0 with size 1 disables both;
	 * position 2 with size 5 enables both; position 4 with size 5 enables back only.
	 */
	public void setNavButtonsState(int current, int size){
		if(current <= 0){
			disableButtonBack();
		}
		else{
			enableButtonBack();
		}
		if(current >= size-1){
			disableButtonForw();
		}
		else{
			enableButtonForw();
		}
	}
	
	
	
	/**
	 * Clears the selected category and producer and sets the shared static producer filter. Index
	 * 0 switches the filter off, and index 2 uses parentWindow.prodFilter.get(1). Both views are
	 * then reloaded and the history is cleared.
	 */
	@UiHandler("flm_es_prodFilter")
	void onFlm_es_prodFilterChange(ChangeEvent event) {
		int index = flm_es_prodFilter.getSelectedIndex();
		parentWindow.selectedCat = "empty";
		parentWindow.selectedProducer = "empty";
		if(index == 0){
			parentWindow.producerFilterOn = false;
			ElementSelectionWindow.producerFilter = "empty filter";
		}
		else{
			parentWindow.producerFilterOn = true;
			ElementSelectionWindow.producerFilter = parentWindow.getProdFilter(parentWindow.prodFilter.get(index-1));
		}
		parentWindow.requestContentChoosenView();
		parentWindow.requestContentAllView();
		parentWindow.clearHistory();
	}

	/**
	 * Category counterpart of the producer filter handler: the same reset, index shift, reload and
	 * history clear, applied to categoryFilter.
	 */
	@UiHandler("flm_es_catFilter")
	void onFlm_es_catFilterChange(ChangeEvent event) {
		int index = flm_es_catFilter.getSelectedIndex();
		parentWindow.selectedCat = "empty";
		parentWindow.selectedProducer = "empty";
		if(index == 0){
			parentWindow.categoryFilterOn = false;
			ElementSelectionWindow.categoryFilter = "empty filter";
		}
		else{
			parentWindow.categoryFilterOn = true;
			ElementSelectionWindow.categoryFilter = parentWindow.getCatFilter(parentWindow.catFilter.get(index-1));
		}
		parentWindow.requestContentChoosenView();
		parentWindow.requestContentAllView();
		parentWindow.clearHistory();
	}

	/**
	 * Opens the price-list address held on ElementSelectionWindow in a new browser tab.
	 */
	@UiHandler("flm_es_buttonPrice")
	void onButtonPriceClick(ClickEvent event) {
		Window.open(ElementSelectionWindow.priceListUrl, "_blank", "");
	}

	/**
	 * Opens the documentation address held on ElementSelectionWindow in a new browser tab.
	 */
	@UiHandler("flm_es_buttonDoc")
	void onButtonDocClick(ClickEvent event) {
		Window.open(ElementSelectionWindow.docUrl, "_blank", "");
	}

	@Override
	public void setText(String text) {
		
	}

}
