/*
 * Stand-in for the com.reveregroup.gwt.imagepreloader library (not served by any registry),
 * written from the application's calls.
 */
package com.reveregroup.gwt.imagepreloader;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.ImageElement;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;

/**
 * Loads an image off the page and reports the outcome to a handler.
 */
public class ImagePreloader {

	public static void load(final String url, final ImageLoadHandler handler) {
		final ImageElement image = Document.get().createImageElement();
		DOM.sinkEvents(image, Event.ONLOAD | Event.ONERROR);
		DOM.setEventListener(image, new EventListener() {
			@Override
			public void onBrowserEvent(Event event) {
				DOM.setEventListener(image, null);
				handler.imageLoaded(new ImageLoadEvent(url, event.getTypeInt() == Event.ONERROR ? null : image));
			}
		});
		image.setSrc(url);
	}
}
