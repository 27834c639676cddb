/*
 * Registers the click handler on the tab bar's DOM element, so it runs on every click in the bar,
 * including a click on the tab already selected.
 */
package com.callenia.flm.client.windows.controls;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.TabPanel;

/**
 * TabPanel that also reports clicks on its tab bar.
 */
public class FLMTabPanel extends TabPanel {

	public HandlerRegistration addClickHandler(ClickHandler handler) {
		return getTabBar().addDomHandler(handler, ClickEvent.getType());
	}
}
