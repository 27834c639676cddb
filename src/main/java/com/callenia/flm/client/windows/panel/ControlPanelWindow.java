package com.callenia.flm.client.windows.panel;

import com.google.gwt.user.client.ui.DialogBox;

/**
 * The control panel window that DemoPanel holds; no job shows it.
 */
public class ControlPanelWindow extends DialogBox {
}
