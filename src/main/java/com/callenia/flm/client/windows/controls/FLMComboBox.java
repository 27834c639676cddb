/*
 * A combo built from a ListBox and a TextBox that keeps a parallel list of item widgets: the item
 * at index i is the option at index i, so add and remove change both at the same index. refresh
 * decides which part is shown after every change of items or of customTextAllowed, and getText
 * reads from whichever part is shown. A user's change in either part is re-fired on the combo,
 * while setSelectedIndex, select and setText change the value without an event.
 */
package com.callenia.flm.client.windows.controls;

import com.google.gwt.dom.client.SelectElement;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;

/**
 * Combo box: a drop-down list of labelled items over a text box. The text box shows the value
 * when custom text is allowed (it is then editable) or when there are no items.
 * Only the user's choice or typing fires a ChangeEvent, with the combo as its source.
 */
public class FLMComboBox extends Composite implements HasChangeHandlers {

	private final ArrayList<Widget> items = new ArrayList<Widget>();
	private final TextBox box = new TextBox();
	private final ListBox list = new ListBox();
	private boolean customTextAllowed = false;

	public FLMComboBox() {
		FlowPanel panel = new FlowPanel();
		box.setWidth("100%");
		list.setWidth("100%");
		panel.add(box);
		panel.add(list);
		initWidget(panel);
		// With no items and custom text off, the box starts visible but read-only, and the list
		// starts hidden.
		refresh();
		list.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				// Copies the chosen option's text into the box before re-firing, so a handler that
				// calls getText on a combo with a shown box already sees the new choice.
				box.setText(getLabelItem(list.getSelectedIndex()));
				DomEvent.fireNativeEvent(event.getNativeEvent(), FLMComboBox.this);
			}
		});
		box.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				DomEvent.fireNativeEvent(event.getNativeEvent(), FLMComboBox.this);
			}
		});
	}

	private void refresh() {
		// Custom text off with items shows only the list; custom text off without items shows only
		// a read-only box; custom text on shows an editable box, plus the list when there are
		// items.
		box.setVisible(customTextAllowed || items.isEmpty());
		box.setReadOnly(!customTextAllowed);
		list.setVisible(!items.isEmpty());
	}

	/** Adds an item shown with the widget's text (and colour); the key is the option value. */
	public void add(String key, Widget item) {
		items.add(item);
		list.addItem(item.getElement().getInnerText(), key);
		// The new option is the last one, at items.size()-1, and takes the colour set in the
		// widget's own style.
		list.getElement().<SelectElement>cast().getOptions().getItem(items.size() - 1).getStyle()
				.setColor(item.getElement().getStyle().getColor());
		refresh();
	}

	public void remove(Widget item) {
		int index = items.indexOf(item);
		items.remove(index);
		list.removeItem(index);
		refresh();
	}

	public int getItemCount() {
		return items.size();
	}

	public Widget getItem(int index) {
		return items.get(index);
	}

	public int getLabelCount() {
		return list.getItemCount();
	}

	public String getLabelItem(int index) {
		return list.getItemText(index);
	}

	public void setSelectedIndex(int index) {
		list.setSelectedIndex(index);
		box.setText(getLabelItem(index));
	}

	public void select(int index) {
		setSelectedIndex(index);
	}

	public int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	/** The text box value when it is shown, otherwise the selected item's text. */
	public String getText() {
		return box.isVisible() ? box.getText() : getLabelItem(list.getSelectedIndex());
	}

	/** Sets the text and selects the item with that text, if there is one. */
	public void setText(String text) {
		box.setText(text);
		// There is no early exit: with duplicate texts the last match is selected, and with no
		// match the previous selection stays.
		for (int i = 0; i < list.getItemCount(); i++) {
			if (list.getItemText(i).equals(text)) {
				list.setSelectedIndex(i);
			}
		}
	}

	/** Items are native options, always rendered when added, so there is nothing to defer. */
	public void setLazyRenderingEnabled(boolean enabled) {
	}

	public void setCustomTextAllowed(boolean allowed) {
		customTextAllowed = allowed;
		refresh();
	}

	public void setEnabled(boolean enabled) {
		box.setEnabled(enabled);
		list.setEnabled(enabled);
	}

	@Override
	public HandlerRegistration addChangeHandler(ChangeHandler handler) {
		return addHandler(handler, ChangeEvent.getType());
	}
}
