/*
 * Builds a non-modal dialog where a flap type is picked from a two-entry combo and battery width
 * and height are typed in millimetres into digit-only boxes, prefilled with 6000 and 2000. OK
 * hides this dialog and shows the configuration dialog held in confWnd, while Cancel only hides
 * it. Mouse-up on the dialog re-shows it, and Escape hides it. The constructor calls init, which
 * wires the button handlers and then calls addHandlers.
 */
package com.callenia.flm.client.windows.ElementBattery;

import com.callenia.flm.client.windows.controls.FLMComboBox;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CaptionPanel;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

public class ElementBatteryMainWindow extends DialogBox {

	//child windows
	ElementBatteryConfigWindow confWnd 
	= new ElementBatteryConfigWindow();
		
	//layout elements
	VerticalPanel mainVPanel = new VerticalPanel();
	CaptionPanel captionPanel1 = new CaptionPanel("Wymagania klapy");
	HorizontalPanel hPanel1 = new HorizontalPanel();
	CaptionPanel captionPanel2 = new CaptionPanel("Wymagane wymiary klapy");
	VerticalPanel vPanel1 = new VerticalPanel();
	HorizontalPanel childHPanel1 = new HorizontalPanel();
	HorizontalPanel childHPanel2 = new HorizontalPanel();
	
	
	//other elements
	Label labelType = new Label("Typ klapy");
	Label labelWidth = new Label("Szerokosc baterii");
	Label labelHeight = new Label("Wysokosc baterii");
	Label labelmm1 = new Label("mm");
	Label labelmm2 = new Label("mm");
	FLMComboBox combo = new FLMComboBox();
	   
	TextBox widthTextBox = new TextBox();
	TextBox heightTextBox = new TextBox();

	Button okButton = new Button("Ok");
	Button cancelButton = new Button("Cancel");
	
	public ElementBatteryMainWindow()
	{
		init();
		setText("General conditions");
		setModal(false);

	}
	public void init()
	{
		setWidget(mainVPanel);
		mainVPanel.setSpacing(4);
		mainVPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		
		mainVPanel.add(captionPanel1);
		hPanel1.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		hPanel1.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		hPanel1.setSpacing(4);
		hPanel1.add(labelType);
		// Entries are keyed by the strings 0 and 1; select(0) makes the first entry the initial
		// choice.
		combo.add("0", new Label("VENDOR LX-4"));	    
	    combo.add("1", new Label("VENDOR VX-4"));
		combo.select(0);
		hPanel1.add(combo);
		captionPanel1.setContentWidget(hPanel1);
		mainVPanel.add(captionPanel2);
		captionPanel2.setContentWidget(vPanel1);
		childHPanel1.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		childHPanel1.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		childHPanel1.setSpacing(4);
		childHPanel1.add(labelWidth);		
		// Each size box gets its own NumbersOnly instance; the prefilled values are set in code
		// and so never pass through the key filter.
		widthTextBox.addKeyPressHandler(new NumbersOnly());
		widthTextBox.setText("6000");
		childHPanel1.add(widthTextBox);
		childHPanel1.add(labelmm1);
		okButton.setWidth("65px");
		okButton.addClickHandler(okHandler);		
		childHPanel1.add(okButton);
		vPanel1.add(childHPanel1);
		
		childHPanel2.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		childHPanel2.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		childHPanel2.setSpacing(4);
		childHPanel2.add(labelHeight);		
		heightTextBox.addKeyPressHandler(new NumbersOnly());
		heightTextBox.setText("2000");
		childHPanel2.add(heightTextBox);
		childHPanel2.add(labelmm2);
		cancelButton.setWidth("65px");
		cancelButton.addClickHandler(cancelHandler);		
		childHPanel2.add(cancelButton);
		vPanel1.add(childHPanel2);
		
		
		addHandlers();
	}
	
	/**
	 * Hiding and showing again re-attaches the popup at the end of the page, which places it above
	 * popups opened since.
	 */
	public void focusAction()
	{
		this.hide();
		this.show();
	}
	
	public void hideAction()
	{
		this.hide();
	}
	
    public void addHandlers()
    {
    	// Sinking is needed because addHandler alone does not make the browser deliver these DOM
    	// events to this widget; without it neither handler would fire.
    	sinkEvents(Event.ONMOUSEUP);
		this.addHandler(new MouseUpHandler() {			
			@Override
			public void onMouseUp(MouseUpEvent event) {
				focusAction();
			}
		}, MouseUpEvent.getType());
		
		sinkEvents(Event.ONKEYPRESS);
		this.addHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent event) {
				event.getNativeEvent().getKeyCode();
				// Only Escape triggers an action here; every other key press is ignored by this
				// handler.
				if(event.getNativeEvent().getKeyCode()==KeyCodes.KEY_ESCAPE){
					hideAction();
				}
			}
		}, KeyPressEvent.getType());
		
    }
	   /**
	    * Cancels each key press whose character is not a digit, so typed input stays digits-only:
	    * pressing 7 inserts it, while pressing a letter or a minus sign is dropped. The cast
	    * requires that the handler is attached only to TextBox widgets.
	    */
	   class NumbersOnly implements KeyPressHandler {

	      public void onKeyPress( KeyPressEvent event ) {
	         if (!Character.isDigit(event.getCharCode())) {
	            ((TextBox)event.getSource()).cancelKey();
	         }
	       }
	      
	   }

	   private void hideWindow()
	   {
		   hide();
	   }
	   
	   
	   /**
	    * Field initializers run before the constructor body, so this handler and cancelHandler
	    * already exist when init registers them, even though they are declared below it. Hiding
	    * first leaves only the configuration dialog open.
	    */
	   ClickHandler okHandler = new ClickHandler() {
		   @Override
		   public void onClick(ClickEvent event) {
			   hideWindow();
			   confWnd.show();
		   }
	   };
	   
	   ClickHandler cancelHandler = new ClickHandler() {
		   @Override
		   public void onClick(ClickEvent event) {
			   hideWindow();
		   }
	   };
}
