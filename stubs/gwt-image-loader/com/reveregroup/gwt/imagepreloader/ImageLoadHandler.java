/*
 * Stand-in for the com.reveregroup.gwt.imagepreloader library (not served by any registry),
 * written from the application's calls.
 */
package com.reveregroup.gwt.imagepreloader;

public interface ImageLoadHandler {

	void imageLoaded(ImageLoadEvent event);
}
