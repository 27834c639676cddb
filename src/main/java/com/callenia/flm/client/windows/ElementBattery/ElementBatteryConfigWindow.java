/*
 * Wraps the battery template in a non-modal dialog titled for battery modification; the template's
 * button hides this dialog through its parent reference.
 */
package com.callenia.flm.client.windows.ElementBattery;

import com.google.gwt.user.client.ui.DialogBox;

public class ElementBatteryConfigWindow extends DialogBox {
	private ElementBatteryConfigWindowTemplate batteryTemplate;
	
	ElementBatteryConfigWindow()
	{
		init();
	}

	public void init() {
		batteryTemplate = new ElementBatteryConfigWindowTemplate(this);
		add(batteryTemplate);
		setText("Battery modification");
		setModal(false);
	}
}
