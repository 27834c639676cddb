/*
 * A dialog that fetches an element's XML by id with a POST request and shows the raw reply in a
 * text area, with a Close button that hides it. The constructor builds the panel, the text area
 * and the button, then calls requestContent. The callback fills the text area through the
 * overridden setText. A non-200 status or a transport error leaves the text area empty.
 */
package com.callenia.flm.client.windows.ElementProperties;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;

public class RetrieveWindow extends DialogBox {

    VerticalPanel verticalPanel;
    TextArea textArea;
    String id;
    String xmlResponse = new String ();
    RequestBuilder rb = new RequestBuilder(RequestBuilder.POST,
    							"http://flm-server.example:15990/flm-ps24");
    /**
     * Holds this instance so that the anonymous click handler can hide the dialog.
     */
    RetrieveWindow self;

    public RetrieveWindow(String elementId) {
        id = elementId;
        verticalPanel = new VerticalPanel();
        setWidget(verticalPanel);
        verticalPanel.setSize("100%", "100%");

        textArea = new TextArea();
        textArea.setVisibleLines(20);
        verticalPanel.add(textArea);
        textArea.setSize("200px", "400px");

        self = this;
        // The placeholder label is replaced with "Close" before the button is added.
        Button closeButton = new Button("New button");
        closeButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                self.hide();
            }
        });
        closeButton.setText("Close");
        verticalPanel.add(closeButton);

        // Called last, so the text area already exists when the reply arrives.
        requestContent ();
    }

    /**
     * Output is sent to the text area instead of the caption, so any caller setting the dialog
     * title puts that text in the body.
     */
    @Override
    public void setText(String xml) {
        textArea.setText(xml);
    }
     
    public void requestContent() {
        RequestCallback rc = new RequestCallback() {
            public void onResponseReceived(Request request,
                    Response response) {
                if (response.getStatusCode() == Response.SC_OK) {
                    // The raw reply is kept in xmlResponse as well as being shown.
                    xmlResponse = response.getText();
                    setText(xmlResponse);
                }
            }

            public void onError(Request request, Throwable exception) {

            }
        };

        try {
            rb.setHeader("Content-Type", "application/xml");
            rb.sendRequest("<retrieve id=\"" + SafeHtmlUtils.htmlEscape(String.valueOf(id)) + "\" />", rc);
        } catch (RequestException exc) {
            exc.printStackTrace();
        }
    }
}
