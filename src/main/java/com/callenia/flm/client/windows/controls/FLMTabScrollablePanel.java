/*
 * Keeps tab labels in a horizontal panel inside a scroll panel, with the contents in a deck. add
 * appends a label and a content together, so label i and deck widget i always match. selectTab is
 * the one place that changes the shown tab, and it runs both for label clicks and for outside
 * callers.
 */
package com.callenia.flm.client.windows.controls;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Tab panel whose tab strip scrolls horizontally when the tabs do not fit. The tabs are labels
 * in a row above a deck holding the tab contents.
 */
public class FLMTabScrollablePanel extends Composite implements HasSelectionHandlers<Integer> {

	private final HorizontalPanel tabBar = new HorizontalPanel();
	private final DeckPanel deck = new DeckPanel();

	public FLMTabScrollablePanel() {
		VerticalPanel panel = new VerticalPanel();
		ScrollPanel scroll = new ScrollPanel(tabBar);
		// The full-width scroll panel is what the tab row overflows, which gives the horizontal
		// scroll when the labels are wider.
		scroll.setWidth("100%");
		tabBar.setStyleName("gwt-TabBar");
		panel.add(scroll);
		panel.add(deck);
		initWidget(panel);
	}

	/** Appends a tab with the given name showing the widget. */
	public void add(Widget content, String tabText) {
		final Label tab = new Label(tabText);
		tab.setWordWrap(false);
		tab.setStyleName("gwt-TabBarItem");
		tab.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The index is looked up at click time, not fixed when the tab is added.
				selectTab(tabBar.getWidgetIndex(tab));
			}
		});
		tabBar.add(tab);
		deck.add(content);
	}

	/** Shows the tab's content and fires a SelectionEvent with its index. */
	public void selectTab(int index) {
		deck.showWidget(index);
		for (int i = 0; i < tabBar.getWidgetCount(); i++) {
			// Adds the selected style to the chosen label and removes it from every other label.
			tabBar.getWidget(i).setStyleName("gwt-TabBarItem-selected", i == index);
			// set on each select: the element properties rewrite the style of the content's container
			UIObject.setVisible(deck.getWidget(i).getElement().getParentElement(), i == index);
		}
		// Fires even when the index was already selected.
		SelectionEvent.fire(this, index);
	}

	/** The row of tab labels, in tab order. */
	public HorizontalPanel getTabBar() {
		return tabBar;
	}

	@Override
	public HandlerRegistration addSelectionHandler(SelectionHandler<Integer> handler) {
		return addHandler(handler, SelectionEvent.getType());
	}
}
