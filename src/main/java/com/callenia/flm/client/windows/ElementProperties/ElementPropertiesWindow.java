/*
 * A frameless dialog that shows one element's properties and is driven from server XML. Each
 * constructor runs init, which builds an ElementPropertiesWindowTemplate for layout and an
 * ElementPropertiesController that parses XML into the template's element map. The constructor
 * variants then either ask the template to request the data or parse XML passed in by the caller.
 * Callers push state (id, URLs, model info, basket item) through setters, and most display work is
 * forwarded to the template. Escape hides the window and sends a close message through the
 * controller.
 */
package com.callenia.flm.client.windows.ElementProperties;

import com.callenia.flm.client.demo.DemoPanel;
import com.callenia.flm.client.i18n.StringConstants;
import com.callenia.flm.client.misc.Constants;
import com.callenia.flm.client.windows.ElementProperties.controller.ElementPropertiesController;
import com.callenia.flm.client.windows.ElementProperties.template.ElementPropertiesWindowTemplate;
import com.callenia.flm.client.windows.basket.BasketItem;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.TextBox;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ElementPropertiesWindow extends DialogBox {
    public ElementPropertiesWindowTemplate elementTemplate;
    /**
     * Parses XML into the template's widgets and sends close messages. It is created in init after
     * the template, because it is built on the template's element map.
     */
    ElementPropertiesController xmlParser;
    StringConstants cons = GWT.create(StringConstants.class);
    /**
     * Reselected by both setXmlElement overloads; nothing in this class assigns it, so it stays 0.
     */
    private int selectedTab = 0;
    String id = "";
    String pictureUrl = "";
    String modelPath = ""; 
    String modelFilename = "";
    public int tabPanelVisualizationsIndex = -1;
    public boolean isModelExist = false;
    public boolean isVisTabClicked = false;
    public int selectedTabImag = 0;
    public int selectedTabProp = 0;
    String priceUrl = "";
    String catUrl = "";
    public DemoPanel parent;
    RequestBuilder rb = new RequestBuilder(RequestBuilder.POST,
			"http://flm-server.example:15990/flm-ps24");

    /**
     * True when the window is opened to update an element; read by getUpdateState and switched by
     * setUpdate and setNew.
     */
    boolean update = false;
    public boolean basketUpdate = false;
    public boolean wasElementInfoUpdated = false;
    public BasketItem elementInfo = new BasketItem();
    

    public ElementPropertiesWindow() {
        init();
    }

    /**
     * Unlike the other constructors, this one has the template fetch the content instead of
     * parsing XML given by the caller.
     */
    public ElementPropertiesWindow(boolean updat) {
        update = updat;

        init();
        elementTemplate.sendRequest();
        if(parent != null)
            parent.requestLoadingElement("content");
    }

    public ElementPropertiesWindow(String xmlResponse) {
        init();
        xmlParser.parseXml(xmlResponse);
        // The name is read from the type text box after parseXml has run, so the title uses
        // whatever the parser put there.
        String elementName = ((TextBox) elementTemplate.getElementsMap()
                             .get(ElementPropertiesWindowTemplate.TYPE_TEXTBOX_ID)).getText();
        elementTemplate.setWindowTitle("FLM4 - " + cons.prop() + ": " + elementName);
        elementTemplate.selectTab(0);
        elementTemplate.propagateSize();
    }
    public void setParent(DemoPanel parentPanel){
    	parent = parentPanel;
    }

    private void init() {
        // The template must exist before the controller, since the controller is given the
        // template's element map.
        elementTemplate = new ElementPropertiesWindowTemplate(this);
        add(elementTemplate);

        xmlParser = new ElementPropertiesController(elementTemplate.getElementsMap(), this);

        // setStandAlone below sets modal back to true, so the window ends up modal.
        setModal(false);

        addHandlers();
        setStandAlone();

        // Deferred until the current event has finished, so the first sizing runs after the
        // constructing code has returned. isReady marks that point for the template.
        Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
            public void execute() {
                elementTemplate.isReady = true;
                elementTemplate.propagateSize();
            }
        });
    }

    public void setPictureUrl(String picUrl) {
        pictureUrl = picUrl;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }
    
    public void setElementInfo(BasketItem it){
    	this.elementInfo = it;
    }
    
    /**
     * This only sets the update flag. It does not replace elementInfo.
     */
    public void setElementInfoUpdated(boolean wasElementInfoUpdated_){
    	this.wasElementInfoUpdated = wasElementInfoUpdated_;
    }
    

    public String getModelPath() {
        return modelPath;
    }

    public void setModelFilename(String modelFilename) {
        this.modelFilename = modelFilename;
    }

    public String getModelFilename() {
        return modelFilename;
    }

    public void setIsModelExist(boolean isModelExist_) {
        this.isModelExist = isModelExist_;
    }

    public boolean getIsModelExist() {
        return isModelExist;
    }

    public void setVisTabClicked(boolean isVisTabClicked_) {
        this.isVisTabClicked = isVisTabClicked_;
    }

    public boolean getVisTabClicked() {
        return isVisTabClicked;
    }

    public void propagateSize() {
         elementTemplate.propagateSize();
    }
    private void setStandAlone() {
        // Expects the element map to hold a TextBox under TYPE_TEXTBOX_ID. A missing entry throws
        // NullPointerException and any other widget type throws ClassCastException.
        String elementName = ((TextBox) elementTemplate.getElementsMap()
                .get(ElementPropertiesWindowTemplate.TYPE_TEXTBOX_ID)).getText();
        elementTemplate.setTitle(elementName);
        // Clears the DialogBox caption; titles are shown by the template instead, through setTitle
        // or setWindowTitle.
        setText("");
        setStyleName("WithoutFrame");
        setModal(true);
    }

    public void setInitVisualisationTab (boolean isModelExist_) {
        elementTemplate.getSelectedTabImag();
        elementTemplate.getSelectedTabProp();
        Logger logger = Logger.getLogger("PartShelf24_Logger");
        logger.log(Level.SEVERE, "setInitVisualisationTab - isModelExist: " + isModelExist_);
        // Tab 3 holds the model view. When a model exists, tab 3 is selected, its canvases are
        // rebuilt, it is made visible and the RVT, DWG and IFC buttons are enabled. Otherwise tab
        // 0 is selected and tab 3 is hidden.
        if (isModelExist_) {
            elementTemplate.selectVisTab(3);
            //Call canvases recreation
            elementTemplate.modelCanvasRender();
            elementTemplate.setModelTabVisible(3, true);
            elementTemplate.setRvtButtonEnable(true);
            elementTemplate.setDwgButtonEnable(true);
            elementTemplate.setIfcButtonEnable(true);
        }
        else {
            elementTemplate.selectVisTab(0);
            elementTemplate.setModelTabVisible(3, false);
        } 
    }                    

    public void setPriceUrl(String url) {
        priceUrl = url;
    }

    public void setCatUrl(String url) {
        catUrl = url;
    }

    public void showPriceList() {
        // An empty URL means none was set, and the user gets an alert instead. Otherwise "_blank"
        // opens the URL in a new browser window or tab.
        if (!priceUrl.equals("")) {
            Window.open(priceUrl, "_blank", "");
        } else
            Window.alert("Price list is unavailable for this element");
    }

    public void showCatalog() {
        if (!catUrl.equals("")) {
            Window.open(catUrl, "_blank", "");
        } else 
            Window.alert("Catalog is unavailable for this element");
    }

    public void setSelectedTab(int tabIndexProp, int tabIndexImg) {
        elementTemplate.selectTab(tabIndexProp, tabIndexImg);
    }

    /**
     * Stores only the local field; getSelectedTabProp reads the template, not this field.
     */
    public void setSelectedTabProp (int tabIndex) {
        selectedTabProp = tabIndex;
    }                        

    public int getSelectedTabImag () {
        return elementTemplate.getSelectedTabImag();
    }

    public int  getSelectedTabProp () {
        return elementTemplate.getSelectedTabProp();
    }                      

    public void setId(String id_) {
        id = id_;
    }

    public String getId() {
        return id;
    }

    // send close message for this element
    public void sendClose() {
        xmlParser.sendClose(id);
    }

    public void setXmlElement(String xml) {
        // Any exception from parsing or resizing is caught and dropped. The remaining steps are
        // then skipped, and the window keeps whatever had already been applied.
        try {
            xmlParser.parseXml(xml);
            elementTemplate.selectTab(selectedTab);
            String elementName = ((TextBox) elementTemplate.getElementsMap().get(
                    ElementPropertiesWindowTemplate.TYPE_TEXTBOX_ID)).getText();
            elementTemplate.setWindowTitle("FLM4 - " + cons.prop() + ": " + elementName);
            elementTemplate.propagateSize();
            // Also applies the basket sizing, which the String constructor does not do.
            elementTemplate.propagateSizeForBasket();
        } catch (Exception ex) {
        }
    }

    /**
     * Unlike the one-argument overload, the name comes from the caller and goes into the DialogBox
     * caption. There is no resizing, and exceptions propagate.
     */
    public void setXmlElement(String xml, String xmlName) {
        xmlParser.parseXml(xml);
        elementTemplate.selectTab(selectedTab);
        setText("FLM4 - " + cons.prop() + ": " + xmlName);
    }

    // get last tab name
    public String getLastTabName() {
        return xmlParser.getLastTab();
    }

    public boolean getUpdateState() {
        return update;
    }

    public void setUpdate() {
        update = true;
    }
    public void setNew(){
    	update = false;
    }

    /**
     * The id is HTML-escaped so quotes cannot break the attribute. A successful response arrives
     * later and overwrites the shared Constants.loadString. Request errors are ignored.
     */
    public void requestLoadString() {
        RequestCallback rc = new RequestCallback() {
            public void onResponseReceived(Request request,
                    Response response) {
                if (response.getStatusCode() == Response.SC_OK) {
                    Constants.loadString = response.getText();
                }
            }

            public void onError(Request request, Throwable exception) {

            }
        };

        try {
            // rb belongs to this window, and the header is set again on every call.
            rb.setHeader("Content-Type", "application/xml");
            // The body is a single retrieve element carrying this window's id. A RequestException
            // thrown while sending is only printed.
            rb.sendRequest("<retrieve id=\"" + SafeHtmlUtils.htmlEscape(String.valueOf(id)) + "\" />", rc);
        } catch (RequestException exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Hiding and then showing the popup attaches it again to the page, which puts it above the
     * other popups. It runs on every mouse-up inside the dialog.
     */
    public void focusAction() {

        hide();
        show();
        // bring to front
    }

    public void hideAction() {
        // The window is hidden locally first, and then the close message for id is sent through
        // the controller.
        hide();
        sendClose();
    }

    public void setButtonsLocale() {
    	elementTemplate.setButtonsLocale();
    }

    public void addHandlers() {
    	
        // sinkEvents makes the browser deliver mouse-up and key-down events to this widget, so the
        // handlers added below fire.
        sinkEvents(Event.ONMOUSEUP);
        addHandler(new MouseUpHandler() {
            public void onMouseUp(MouseUpEvent event) {
                focusAction();

            }
        }, MouseUpEvent.getType());

        sinkEvents(Event.ONKEYDOWN);
        addHandler(new KeyDownHandler() {
            public void onKeyDown(KeyDownEvent event) {
                event.getNativeEvent().getKeyCode();
                // Only Escape reacts; every other key is ignored.
                if (event.getNativeEvent().getKeyCode() == KeyCodes.KEY_ESCAPE) {
                    hideAction();
                }
            }

        }, KeyDownEvent.getType());

    }
    public void sendOpenBasket1(String sessionID)
    {
    	// Static on the template; only the session id is passed on, and none of this window's
    	// state is used.
    	ElementPropertiesWindowTemplate.sendOpenBasket1(sessionID);
    }
    
   public void propagateSizeForBasket(){
	   elementTemplate.propagateSizeForBasket();
   }
   
   public void changeTitle(){
	   elementTemplate.changeTitle();
   }

}
