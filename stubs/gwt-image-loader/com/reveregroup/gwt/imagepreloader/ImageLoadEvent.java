/*
 * Stand-in for the com.reveregroup.gwt.imagepreloader library (not served by any registry),
 * written from the application's calls.
 */
package com.reveregroup.gwt.imagepreloader;

import com.google.gwt.dom.client.ImageElement;

/**
 * Outcome of ImagePreloader.load: the URL, and on success the loaded image.
 */
public class ImageLoadEvent {

	private final String url;
	private final ImageElement image;

	ImageLoadEvent(String url, ImageElement image) {
		this.url = url;
		this.image = image;
	}

	public boolean isLoadFailed() {
		return image == null;
	}

	public String getImageUrl() {
		return url;
	}

	/**
	 * The loaded image, off the page, so its getWidth()/getHeight() give its natural size; null
	 * when loading failed.
	 */
	public ImageElement getDimensions() {
		return image;
	}
}
