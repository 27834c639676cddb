/*
 * Stand-in for the com.reveregroup.gwt.imagepreloader library (not served by any registry),
 * written from the application's calls.
 */
package com.reveregroup.gwt.imagepreloader;

import com.google.gwt.event.dom.client.ErrorEvent;
import com.google.gwt.event.dom.client.ErrorHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.user.client.ui.Image;

/**
 * Image that, once loaded, scales to a fixed width or height keeping its aspect ratio.
 */
public class FitImage extends Image {

	private int fixedWidth;
	private int fixedHeight;

	public FitImage() {
		addLoadHandler(new LoadHandler() {
			@Override
			public void onLoad(LoadEvent event) {
				fit();
			}
		});
	}

	/** The handler runs after the image has been fitted. */
	public void addFitImageLoadHandler(final FitImageLoadHandler handler) {
		addLoadHandler(new LoadHandler() {
			@Override
			public void onLoad(LoadEvent event) {
				handler.imageLoaded(new FitImageLoadEvent(FitImage.this, false));
			}
		});
		addErrorHandler(new ErrorHandler() {
			@Override
			public void onError(ErrorEvent event) {
				handler.imageLoaded(new FitImageLoadEvent(FitImage.this, true));
			}
		});
	}

	/** Natural width, 0 until the image has loaded. */
	public int getOriginalWidth() {
		return getElement().getPropertyInt("naturalWidth");
	}

	/** Natural height, 0 until the image has loaded. */
	public int getOriginalHeight() {
		return getElement().getPropertyInt("naturalHeight");
	}

	/** Fits to this width (replacing a fixed height). */
	public void setFixedWidth(int width) {
		fixedWidth = width;
		fixedHeight = 0;
		fit();
	}

	/** Fits to this height (replacing a fixed width). */
	public void setFixedHeight(int height) {
		fixedHeight = height;
		fixedWidth = 0;
		fit();
	}

	private void fit() {
		int width = getOriginalWidth();
		int height = getOriginalHeight();
		if (width == 0 || height == 0) {
			return;
		}
		if (fixedWidth > 0) {
			setPixelSize(fixedWidth, fixedWidth * height / width);
		} else if (fixedHeight > 0) {
			setPixelSize(fixedHeight * width / height, fixedHeight);
		}
	}
}
