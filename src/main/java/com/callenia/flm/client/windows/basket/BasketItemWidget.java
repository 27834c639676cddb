/*
 * Renders one basket row: its position number, image, a name with a short description that can
 * expand to the full name, a minus/quantity/plus control, a price label, and edit and remove
 * icons. The plus and minus icons change the count on the shared BasketItem and refresh the
 * quantity label, and BasketView later reads that label through getItemQtn. Edit and remove reach
 * the enclosing BasketView through getParentView. counter holds the row's zero-based index so that
 * remove can tell the view which row to drop, and decrement keeps the index and the shown number
 * in step after an earlier row is removed.
 */
package com.callenia.flm.client.windows.basket;

import com.callenia.flm.client.demo.DemoPanel;
import com.callenia.flm.client.misc.Constants;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * Subelement items of Basket
 * Contains QTN setters + Item relevant summary
 *
 * 
 */
public class BasketItemWidget extends HorizontalPanel {

	BasketItem item; 
	Label nr;
	Image itemImg;
	VerticalPanel descPanel;
	Label itemName;
	Label itemDesc;

	Label moreInfo;
	/**
	 * False while the short description is showing; each click on the more-info label flips it.
	 */
	boolean expanded = false;

	HorizontalPanel qtnPanel;
	Image more;
	Image less;
	Label qtn;
	Label price;
	Image edit;
	Image remove;
	/**
	 * Zero-based row index, always one less than the displayed number, and passed to
	 * BasketView.removeItem.
	 */
	int counter = 0;

	public BasketItemWidget(BasketItem it, int number){
		this.item = it;
		init(number);
		this.setVerticalAlignment(HasVerticalAlignment.ALIGN_TOP); 

		Logger logger = Logger.getLogger("PartShelf24_Logger");
		logger.log(Level.SEVERE, "Inside BasketItemWidget: " + it.shortName);
		logger.log(Level.SEVERE, "Inside BasketItemWidget: " + number);
	}

	public void styleLabel(int fontSize, Label lbl){
		lbl.getElement().getStyle().setFontSize(fontSize, Style.Unit.PX);
		lbl.getElement().getStyle().setFontWeight(Style.FontWeight.BOLDER);
	}

	public void init(int number){
		this.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		this.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		this.setSpacing(5);
		// For example, number 3 shows "3" and sets counter to 2.
		counter = number - 1;

		//Basket No
		nr = new Label(String.valueOf(number));
		styleLabel(10, nr);
		final BasketItem basketItem = item;

		// Image of the Item
		itemImg = new Image();
		itemImg.setUrl(basketItem.imgUrl);
		itemImg.setPixelSize(75, 75);

		//Panel with Desc, Item Name and clickable MoreInfo item
		descPanel = new VerticalPanel();
		itemName = new Label(basketItem.typeName);
		styleLabel(10, itemName);
		itemName.getElement().getStyle().setColor("red");
		itemDesc = new Label();
		if(basketItem.shortName != null){
			// Short names of up to 250 characters are cut to their first 45; for example, 60
			// characters show 45 and a 10-character name shows whole. Longer names show their
			// first 25 characters plus "...". A null short name leaves the label empty.
			if(basketItem.shortName.length() > 250){
				itemDesc.setText(basketItem.shortName.substring(0, 25)+"...");
			}else{
				itemDesc.setText(basketItem.shortName.substring(0, Math.min(45, basketItem.shortName.length())));
			}
		}
		itemDesc.setWidth("175px");
		itemDesc.setWordWrap(true);
		styleLabel(10, itemDesc);

		moreInfo = new Label("...wiecej");
		moreInfo.getElement().getStyle().setCursor(Style.Cursor.POINTER);
		moreInfo.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				if(!expanded){
					moreInfo.setText("...mniej");
					// Expanding shows the full name whole if it has at most 250 characters, or
					// else its first 25 plus "...". A null full name keeps the current text, but
					// the link label still switches.
					if(basketItem.fullName != null){
						if(basketItem.fullName.length() > 250){
							itemDesc.setText(basketItem.fullName.substring(0, 25)+"...");
						}else{
							itemDesc.setText(basketItem.fullName);
						}
					}
				}else{
					moreInfo.setText("...wiecej");
					if(basketItem.shortName != null)
						itemDesc.setText(basketItem.shortName.substring(0, Math.min(45, basketItem.shortName.length())));
				}

				// Flipped after either branch, so the next click takes the other path.
				expanded = !expanded;
			}
		});	
		styleLabel(10, moreInfo);
		moreInfo.getElement().getStyle().setColor("blue");

		//packing stuff
		descPanel.add(itemName);
		descPanel.add(itemDesc);
		descPanel.add(moreInfo);
		descPanel.setCellHorizontalAlignment(moreInfo, HasHorizontalAlignment.ALIGN_RIGHT);

		//quantity [-] [qtn] [+]
		more = new Image("plus_32x32.png");
		more.setPixelSize(20, 20);
		more.getElement().getStyle().setCursor(Style.Cursor.POINTER);
		more.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// There is no upper bound. update copies the new count into the quantity label
				// that BasketView sends.
				basketItem.count++;
				update();
			}
		});

		less = new Image("package_remove_32x32.png");
		less.setPixelSize(20, 20);
		less.getElement().getStyle().setCursor(Style.Cursor.POINTER);
		less.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Stops at zero, so this control never makes the count negative.
				if(basketItem.count > 0){
					basketItem.count--;
					update();
				}
			}
		});
		qtn = new Label(String.valueOf(item.getCount()));
		styleLabel(10, qtn);

		price = new Label("-");
		styleLabel(16, price);
		price.setWidth("125px");
		this.add(nr);
		this.add(itemImg);
		this.add(descPanel);
		qtnPanel = new HorizontalPanel();
		qtnPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
		qtnPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		qtnPanel.setSpacing(5);
		qtnPanel.add(less);
		qtnPanel.setWidth("90px");
		qtnPanel.add(qtn);
		qtnPanel.add(more);
		this.add(qtnPanel);
		this.add(price);
		edit = new Image("preferences_composer_48x48.png");
		edit.setPixelSize(20, 20);
		edit.getElement().getStyle().setCursor(Style.Cursor.POINTER);
		remove = new Image("edit_delete_48x48.png");
		remove.setPixelSize(20, 20);
		remove.getElement().getStyle().setMarginLeft(19, Style.Unit.PX);
		remove.getElement().getStyle().setCursor(Style.Cursor.POINTER);
		this.add(edit);
		edit.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				DemoPanel.basketUpdate = true;
				getParentView().openElement(Constants.sessionID, item);
			}
		});
		this.add(remove);
		remove.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// The row is removed from the view first, which renumbers the rows after it. The
				// delete request for this session then follows, and the row stays removed whatever
				// the server replies.
				getParentView().removeItem(counter);
				removeFromDB();
			}
		});
	}

	public void update(){
		qtn.setText(String.valueOf(item.getCount()));
		// The price label goes back to a dash on every quantity change.
		price.setText("-");
	}

	public String getItemID(){
		return item.getItemID();
	}
	
	public String getItemQtn(){
		return qtn.getText();
	}
	
	public BasketView getParentView(){
		// Expects the parent to be the view's itemsPanel and the grandparent to be the BasketView
		// itself; any other nesting makes the cast throw ClassCastException.
		return (BasketView)this.getParent().getParent();
	}

	public void decrement(){
		// BasketView.removeItem calls this for each row after the removed one; for example,
		// counter 3 becomes 2 and the label then shows "3".
		counter--;
		nr.setText(String.valueOf(counter+1));
	}
	
	public void removeFromDB(){
		// Deletion is a GET request keyed by the current session ID and this row's item ID.
		String url = "http://shop.example:15990/FLM4_PART/deleteItem.php?sessionID="+Constants.sessionID+"&itemID="+getItemID();
		RequestBuilder builder = new RequestBuilder(RequestBuilder.GET, url);
		try {
			builder.sendRequest(null, new RequestCallback() {
				@Override
				public void onResponseReceived(Request request, Response response) {
					if(Response.SC_OK == response.getStatusCode()){
						response.getText();
					}
				}
				@Override
				public void onError(Request request, Throwable exception) {
				}
			});
		} catch (RequestException e) {
		}	
	}
}
