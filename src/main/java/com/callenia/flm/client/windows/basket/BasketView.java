/*
 * Lays out a basket table: a header row of localized column titles with a rule under it, a
 * vertical panel of BasketItemWidget rows, and a send button. Send collects every row's item ID
 * and shown quantity into one request, and only an OK reply posts the message that announces the
 * basket for the current session. Rows call back into this view to be removed, which renumbers the
 * rows after them, or edited, which is passed on to the DemoPanel set through setParentView. uuids
 * records the IDs given to addUUID, while getActualUUIDS reports the rows still present.
 */
package com.callenia.flm.client.windows.basket;

import com.callenia.flm.client.demo.DemoPanel;
import com.callenia.flm.client.i18n.StringConstants;
import com.callenia.flm.client.misc.Constants;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * View of Basket itself
 *
 * 
 */
public class BasketView extends VerticalPanel {

	/**
	 * Holds the IDs added through addUUID. Removing a row does not update it, so it keeps the
	 * initial set.
	 */
	List<String> uuids;
	/**
	 * Null until setParentView is called, and openElement needs it.
	 */
	DemoPanel parent;
	HorizontalPanel labels = new HorizontalPanel();
	HorizontalPanel nrPanel = new HorizontalPanel();
	HorizontalPanel prodPanel = new HorizontalPanel();
	HorizontalPanel countPanel = new HorizontalPanel();
	HorizontalPanel netPricePanel = new HorizontalPanel();
	HorizontalPanel editPanel = new HorizontalPanel();
	HorizontalPanel removePanel = new HorizontalPanel();
	StringConstants cons = GWT.create(StringConstants.class);
	Label nr = new Label(cons.listNumber());
	Label prod = new Label(cons.product());
	Label count = new Label(cons.qtn());
	Label netPrice = new Label(cons.netPrice());
	Label edit = new Label(cons.edit());
	Label remove = new Label(cons.remove());
	VerticalPanel itemsPanel;
	VerticalPanel titlePanel;
	
	Button okBtn;

	public BasketView(){
		// The 300px height is later replaced by setHeight("100%"), so only the 500px width lasts.
		this.setSize("500px", "300px");
		uuids = new ArrayList<String>();
		itemsPanel = new VerticalPanel();
		titlePanel = new VerticalPanel();
		initLabels();
		add(titlePanel);
		add(itemsPanel);
		this.setCellVerticalAlignment(itemsPanel, HasVerticalAlignment.ALIGN_TOP);
		this.setCellVerticalAlignment(titlePanel, HasVerticalAlignment.ALIGN_TOP);
		this.setHeight("100%");

		//button ok
		okBtn = new Button(cons.send());
		add(okBtn);
		this.setCellHorizontalAlignment(okBtn, HasHorizontalAlignment.ALIGN_RIGHT);
		okBtn.getElement().getStyle().setFontSize(8, Style.Unit.PT);
		okBtn.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				updateItemsCount();
			}
		});
	}

	private void sendBasketMessage(){
		// Same pipe-joined form as the close message, here with the session ID as the argument.
		String message = "send_basket|"+Constants.sessionID;
		postHTML5message(message);
	}
	
	private void updateItemsCount(){
		// For example, two rows with IDs a and b and quantities 2 and 5 give data=a@2|b@5. No
		// separator follows the last row, and an empty basket gives just data=.
		String message = "data=";
		for(int i = 0 ; i< itemsPanel.getWidgetCount() ; i++){
			// Every child of itemsPanel must be a BasketItemWidget, or this cast fails.
			BasketItemWidget wid = (BasketItemWidget) itemsPanel.getWidget(i);
			message += wid.getItemID() + "@" + wid.getItemQtn();
			if(i < itemsPanel.getWidgetCount()-1){
				message += "|";
			}
		}
		RequestBuilder rb = new RequestBuilder(RequestBuilder.GET, "http://shop.example:15990/FLM4_PART/updateItems.php?"+message+"&sessionID="+Constants.sessionID);
		RequestCallback rc = new RequestCallback(){
			@Override
			public void onResponseReceived(Request request, Response response) {
				response.getText();
				// the basket is sent only once the server has saved the quantities
				if(Response.SC_OK == response.getStatusCode()){
					sendBasketMessage();
				}
			}
			@Override
			public void onError(Request request, Throwable exception) {
			}
		};
		try {
			// The same string is also passed as the request data. The callback, not this call,
			// decides whether the basket message is posted.
			rb.sendRequest(message, rc);
		} catch (RequestException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * PostMessage to CURRENT-WINDOW
	 */
	public final native int postHTML5message(String message) /*-{
	  $wnd.postMessage(message, "*");
	  return 1;
	}-*/;
	
	public void initLabels(){
		nrPanel.add(nr);
		prodPanel.add(prod);
		countPanel.add(count);
		netPricePanel.add(netPrice);
		editPanel.add(edit);
		removePanel.add(remove);

		nr.getElement().getStyle().setFontSize(12.0, Style.Unit.PX);
		nr.getElement().getStyle().setFontWeight(Style.FontWeight.BOLDER);
		nr.getElement().getStyle().setColor("grey");
		prod.getElement().getStyle().setFontSize(12.0, Style.Unit.PX);
		prod.getElement().getStyle().setFontWeight(Style.FontWeight.BOLDER);
		prod.getElement().getStyle().setColor("grey");
		count.getElement().getStyle().setFontSize(12.0, Style.Unit.PX);
		count.getElement().getStyle().setFontWeight(Style.FontWeight.BOLDER);
		count.getElement().getStyle().setColor("grey");
		netPrice.getElement().getStyle().setFontSize(12.0, Style.Unit.PX);
		netPrice.getElement().getStyle().setFontWeight(Style.FontWeight.BOLDER);
		netPrice.getElement().getStyle().setColor("grey");
		edit.getElement().getStyle().setFontSize(12.0, Style.Unit.PX);
		edit.getElement().getStyle().setFontWeight(Style.FontWeight.BOLDER);
		edit.getElement().getStyle().setColor("grey");
		remove.getElement().getStyle().setFontSize(12.0, Style.Unit.PX);
		remove.getElement().getStyle().setFontWeight(Style.FontWeight.BOLDER);
		remove.getElement().getStyle().setColor("grey");

		// The header cells have fixed widths: 15+250+95+120+42+42 gives 564px across.
		nrPanel.setWidth("15px");
		nrPanel.setCellHorizontalAlignment(nr, HasHorizontalAlignment.ALIGN_CENTER);
		prodPanel.setWidth("250px");
		prodPanel.setCellHorizontalAlignment(prod, HasHorizontalAlignment.ALIGN_CENTER);
		countPanel.setWidth("95px");
		countPanel.setCellHorizontalAlignment(count, HasHorizontalAlignment.ALIGN_CENTER);
		netPricePanel.setWidth("120px");
		netPricePanel.setCellHorizontalAlignment(netPrice, HasHorizontalAlignment.ALIGN_CENTER);
		editPanel.setWidth("42px");
		editPanel.setCellHorizontalAlignment(edit, HasHorizontalAlignment.ALIGN_CENTER);
		removePanel.setWidth("42px");
		removePanel.setCellHorizontalAlignment(remove, HasHorizontalAlignment.ALIGN_CENTER);
		labels.add(nrPanel);
		labels.add(prodPanel);
		labels.add(countPanel);
		labels.add(netPricePanel);
		labels.add(editPanel);
		labels.add(removePanel);
		titlePanel.add(labels);
		HTML html = new HTML("<hr  style=\"width:100%;\" />");
		titlePanel.add(html);
		titlePanel.setHeight("25px");
		titlePanel.getElement().getStyle().setMarginLeft(5, Style.Unit.PX);
	}

	public void addBasketItem(BasketItemWidget it){
		Logger logger = Logger.getLogger("PartShelf24_Logger");
		logger.log(Level.SEVERE, "Inside addBasketItem: " + it);
		itemsPanel.add(it);
	}

	public void addUUID(String uuid){
		uuids.add(uuid);		
	}

	public List<String> getInitUUIDS(){
		// Returns the live list, so changes a caller makes also change this view's record.
		return uuids;
	}

	public void send(){
	}

	/**
	 * Rebuilt on every call from the rows present, in display order.
	 */
	public List<String> getActualUUIDS(){
		List<String> actIds = new ArrayList<String>();
		BasketItemWidget wid = null;
		for(int i= 0 ; i< itemsPanel.getWidgetCount(); i++){
			wid = (BasketItemWidget) itemsPanel.getWidget(i);
			actIds.add(wid.getItemID());
		}
		return actIds;
	}

	public void removeItem(int nr){
		// nr is the zero-based index. The rows from nr onward move up one place, and each is told
		// to decrement. For example, removing index 1 of four rows leaves three, and the former
		// rows 3 and 4 now show 2 and 3.
		itemsPanel.remove(nr);
		for(int i=nr ; i<itemsPanel.getWidgetCount() ; i++){
			BasketItemWidget widget = (BasketItemWidget)itemsPanel.getWidget(i);
			widget.decrement();
		}
	}

	public void closeBasket(){
	}

	public void openElement(String sessionID, BasketItem item){
		// Throws NullPointerException if setParentView has not been called yet.
		parent.editElement(sessionID, item);
	}

	public void setParentView(DemoPanel demoPanel){
		this.parent = demoPanel;
	}

}
