/*
 * Builds a dialog whose UiBinder template supplies the panels, then places a two-column TreeGrid
 * (name and quantity) in the first horizontal panel and a Close button in the second. Items passed
 * to addItem go straight into the shared TreeStore that the grid renders, and
 * BasketItemKeyProvider supplies their keys. Close does not hide the dialog itself; it posts the
 * string "closeBasket|close" to the current window through window.postMessage. setColumns must run
 * before the grid is built, because the TreeGrid constructor takes the column model and the tree
 * column that setColumns creates.
 */
package com.callenia.flm.client.windows.basket;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sencha.gxt.core.client.ValueProvider;
import com.sencha.gxt.data.shared.TreeStore;
import com.sencha.gxt.widget.core.client.ContentPanel;
import com.sencha.gxt.widget.core.client.container.VerticalLayoutContainer;
import com.sencha.gxt.widget.core.client.grid.ColumnConfig;
import com.sencha.gxt.widget.core.client.grid.ColumnModel;
import com.sencha.gxt.widget.core.client.treegrid.TreeGrid;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Main Basket View
 *
 * 
 */
public class Basket extends DialogBox{

	Button closeBtn;
	@UiField VerticalPanel vPanel;
	@UiField HorizontalPanel hPanel1;
	@UiField HorizontalPanel hPanel2;
	private static BasketUiBinder uiBinder = GWT
			.create(BasketUiBinder.class);

	interface BasketUiBinder extends
	UiBinder<Widget, Basket> {
	}

	/**
	 * Shared by addItem and the grid. The key provider identifies each item by its type name.
	 */
	final TreeStore<BasketItem> store = new TreeStore<BasketItem>(new BasketItemKeyProvider());
	TreeGrid<BasketItem> tree;

	public Basket(){		

		// createAndBindUi fills the @UiField panels, and init adds to them next, so it has to run
		// first or init would add to null panels.
		setWidget(uiBinder.createAndBindUi(this));
		init();
	}

	private void init(){
		setColumnTree();
		// An empty caption, so the dialog shows no title text.
		setText("");

		setStyleName("WithoutFrame");
		closeBtn = new Button("Close");
		closeBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {			
				sendClose();
			}
		});
		hPanel2.add(closeBtn);
		hPanel2.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		hPanel2.setCellHorizontalAlignment(closeBtn, HasHorizontalAlignment.ALIGN_RIGHT);
	}

	public void addItem(BasketItem it){
		store.add(it);
	}

	ColumnModel<BasketItem> cm;

	ColumnConfig<BasketItem, String> cc1;
	ColumnConfig<BasketItem, String> cc2;

	private void setColumnTree(){
		VerticalLayoutContainer v = new VerticalLayoutContainer();
		v.setBorders(true);   
		setColumns(); 
		// cc1 is passed as the tree column, so the expand and collapse controls appear in the Name
		// column.
		tree = new TreeGrid<BasketItem>(store, cm, cc1);
		tree.getView().setAutoExpandColumn(cc1);
		tree.setBorders(true);

		ContentPanel cp = new ContentPanel();
		cp.setBodyBorder(false);
		cp.add(tree);   
		// VerticalLayoutData(1, 1) gives the content panel the container's full width and height,
		// and the container's height is fixed at 300px just below.
		v.add(cp, new VerticalLayoutContainer.VerticalLayoutData(1, 1));  
		v.setHeight("300px");
		hPanel1.setHeight("300px");
		hPanel1.add(v);
	}

	private void setColumns(){
		cc1 = new ColumnConfig<BasketItem, String>(new ValueProvider<BasketItem, String>() {

			@Override
			public String getValue(BasketItem object) {
				return object.getShortName();
			}

			// Left empty because the columns only display values and never write them back to the
			// item.
			@Override
			public void setValue(BasketItem object, String value) {

			}

			@Override
			public String getPath() {
				return "name";
			}
		});
		cc1.setHeader(SafeHtmlUtils.fromString("Name"));

		cc2 = new ColumnConfig<BasketItem, String>(new ValueProvider<BasketItem, String>() {

			@Override
			public String getValue(BasketItem object) {
				// Shows the numeric count as text; for example, a count of 3 becomes "3".
				return String.valueOf(object.getCount());
			}

			@Override
			public void setValue(BasketItem object, String value) {
			}

			@Override
			public String getPath() {
				return "qtn";
			}
		});
		cc2.setHeader(SafeHtmlUtils.fromString("Qtn"));
		List<ColumnConfig<BasketItem, ?>> l = new ArrayList<ColumnConfig<BasketItem, ?>>(); 

		l.add(cc1);
		l.add(cc2);

		cm = new ColumnModel<BasketItem>(l);
	}	

	public void sendClose()
	{
		// Command and argument are joined by a pipe into one posted string.
		String mes = "closeBasket|close";
		postHTML5message(mes);
	}

	/**
	 * PostMessage to CURRENT-WINDOW
	 */
	public final native int postHTML5message(String message) /*-{
    $wnd.postMessage(message, "*");
    return 1;
  }-*/;

	/**
	 * PostMessage to OPENER!!!
	 */
	public final native int postHTML5messageOpener(String message) /*-{
     $wnd.opener.postMessage(message, $wnd.location.origin);
     return 1;
	}-*/;

}
