/*
 * Stand-in for the com.reveregroup.gwt.imagepreloader library (not served by any registry),
 * written from the application's calls.
 */
package com.reveregroup.gwt.imagepreloader;

/**
 * Outcome of loading a FitImage's URL.
 */
public class FitImageLoadEvent {

	private final FitImage image;
	private final boolean failed;

	FitImageLoadEvent(FitImage image, boolean failed) {
		this.image = image;
		this.failed = failed;
	}

	public boolean isLoadFailed() {
		return failed;
	}

	public FitImage getFitImage() {
		return image;
	}
}
