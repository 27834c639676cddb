package com.callenia.flm.client.windows.panel;

import com.google.gwt.user.client.ui.DialogBox;

/**
 * The control panel window that DemoPanel holds; nothing shows it.
 */
public class ControlPanelWindow extends DialogBox {
}
