/*
 * Builds a clickable tile with a 70px square image stacked above a caption label, inside a
 * centered vertical panel styled txtImage. One constructor takes its picture and text from a
 * FolderElement. The others take an image URL and a name directly, and the three-argument form
 * also records a folder id and marks the tile as a folder. setHighlight and removeHighlight
 * recolour the caption and keep the selected flag in step, and isSelected reports that flag.
 */
package com.callenia.flm.client.windows.elementselection;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

public class TxtImage extends Composite implements ClickHandler {
	private Label label;
	private Image img;
	VerticalPanel panel;
	private FolderElement elem;
	String folderId;
	boolean selected;
	boolean hasElements;
	boolean isFolder;
	
	public TxtImage(FolderElement el)
	{
		label = new Label();
		img = new Image();
		panel = new VerticalPanel();
		elem = new FolderElement();
		elem.Copy(el);
		VerticalPanel panel = new VerticalPanel();
		 
		panel.setHorizontalAlignment(VerticalPanel.ALIGN_CENTER);
		panel.setStyleName("txtImage");
		panel.setStylePrimaryName("txtImage");
		
		panel.add(img);
		panel.add(label);
        
        img.setUrl(el.GetSlide());
        img.setSize("70px", "70px");
        String symbol = el.getSymbol();
        String caption = symbol;
        // Captions over 12 characters become the first 9 plus "...", so a 15-character symbol
        // shows as 12 characters. The full text stays in the image tooltip.
        if(symbol.length() > 12)
        {
        	caption = symbol.substring(0, 9) + "...";
        }
        img.setTitle(symbol);
        label.setText(caption);
        // A transparent 1px dotted border is set up front, so setHighlight only changes colours
        // and the caption keeps its size when selected.
        label.getElement().getStyle().setBackgroundColor("transparent");
        label.getElement().getStyle().setBorderStyle(Style.BorderStyle.DOTTED);
        label.getElement().getStyle().setBorderColor("transparent");
        label.getElement().getStyle().setBorderWidth(1, Style.Unit.PX);
        
        img.addClickHandler(this);
        selected = false;
        hasElements = true;
        isFolder = false;
		
		initWidget(panel);
	}
	
	
	public TxtImage(String image, String name) 
	{
		// constructTxtImage creates the panel field, so it must run before initWidget uses that
		// panel.
		constructTxtImage(image, name);
		initWidget(panel);
		hasElements = false;
		isFolder = false;
	}
	
	/**
	 * Shared setup for the string-based constructors. It leaves elem as an empty FolderElement, so
	 * GetElement returns a blank element for these tiles.
	 */
	private void constructTxtImage(String image, String name)
	{
		label = new Label();
		img = new Image();
		panel = new VerticalPanel();
		elem = new FolderElement();
		selected = false;
		 
		panel.setHorizontalAlignment(VerticalPanel.ALIGN_CENTER);
		panel.setStylePrimaryName("txtImage");
        
		panel.add(img);
        panel.add(label);
        
        img.setUrl(image);
        img.setSize("70px", "70px");
        String caption = name;
        if(caption.length() > 12)
        {
        	caption = caption.substring(0, 9) + "...";
        	
        }
        img.setTitle(name);
        label.setText(caption);
        label.getElement().getStyle().setBackgroundColor("transparent");
        label.getElement().getStyle().setBorderStyle(Style.BorderStyle.DOTTED);
        label.getElement().getStyle().setBorderColor("transparent");
        label.getElement().getStyle().setBorderWidth(1, Style.Unit.PX);
        img.addClickHandler(this);
	}
	
	public TxtImage(String image, String name, String id) 
	{
		constructTxtImage(image, name);
		folderId = new String(id);
		initWidget(panel);
		hasElements = false;
		isFolder = true;
	}
	
	
	/**
	 * Inserts a space after the 8th and 16th characters, with at most two breaks. A 19-character
	 * input "abcdefghijklmnopqrs" becomes "abcdefgh ijklmnop qrs", while text of 8 or fewer
	 * characters is returned unchanged.
	 */
	public String wrapString(String in)
	{
		int line = in.length() / 8;
		String out;
		if(in.length() <= 8)
		{
			out = in;
		}
		else if (in.length() > 8 && in.length() <= 16)
		{
			out = in.substring(0, 8) + " " + in.substring(8);
		}
		else
		{
			out = in.substring(0, 8) + " " + in.substring(8, 16) + " " + in.substring(16);
		}
		return out;
	}
	
	public void setFolder()
	{
		isFolder = true;
	}
	
	public boolean isFolder()
	{
		return isFolder;
	}
	
	public FolderElement GetElement()
	{
		return elem;
	}


	@Override
	public void onClick(ClickEvent event) {
	}


	public boolean isSelected() {
		return selected;
	}

	public String getId() {
		return folderId;
	}
	
	public void setHighlight()
	{
		label.getElement().getStyle().setBackgroundColor("#CCD8FF");
        label.getElement().getStyle().setBorderColor("grey");
        selected = true;
	}
	
	/**
	 * Restores the transparent caption colours the constructors set, undoing setHighlight.
	 */
	public void removeHighlight()
	{
		label.getElement().getStyle().setBackgroundColor("transparent");
        label.getElement().getStyle().setBorderColor("transparent");
        selected = false;
	}
	
	public String getText()
	{
		return label.getText();
	}
	
	public void setImage(String url)
	{
		img.setUrl(url);
	}
	
	/**
	 * Sets the caption as given, without the 12-character truncation or the tooltip update the
	 * constructors apply.
	 */
	public void setText(String text)
	{
		label.setText(text);
	}
	

}
