package com.callenia.flm.client.windows.ElementBattery;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Widget;

public class ElementBatteryConfigWindowTemplate extends Composite implements HasText {

	/**
	 * Built once and shared by all instances. The layout comes from the matching ui.xml template.
	 */
	private static ElementBatteryTemplateUiBinder uiBinder = GWT.create(ElementBatteryTemplateUiBinder.class);
	
	ElementBatteryConfigWindow parent;

	interface ElementBatteryTemplateUiBinder extends UiBinder<Widget, ElementBatteryConfigWindowTemplate> {
	}
	/**
	 * Because this class has a default constructor, it can be used as a binder
	 * template. In other words, it can be used in other *.ui.xml files as
	 * follows: <ui:UiBinder xmlns:ui="urn:ui:com.google.gwt.uibinder"
	 * xmlns:g="urn:import:**user's package**">
	 * <g:MyComposite ui:field="..." />
	 * </ui:UiBinder>
	 * Note that depending on the widget that is used, it may be necessary to
	 * implement HasHTML instead of HasText.
	 */
	public ElementBatteryConfigWindowTemplate() {
		initWidget(uiBinder.createAndBindUi(this));
		init();
	}
	
	public ElementBatteryConfigWindowTemplate(ElementBatteryConfigWindow parentWindow) 
	{
		// createAndBindUi fills the @UiField button, so it must run before init or anything that
		// uses the button.
		initWidget(uiBinder.createAndBindUi(this));
		init();
		// Only this constructor sets parent, which onButtonClick hides.
		parent=parentWindow;
	}
	@UiField
	Button button;

    public void init()
    {    	
    	
    }
	public String getText() {
		return null;
	}

	public void setText(String text) {
		
	}

	/**
	 * The name must match the ui:field of the button in the template.
	 */
	@UiHandler("button")
	void onButtonClick(ClickEvent event) {
		parent.hide();
	}
}
