/*
 * A GWT ClientBundle of folder icons, created once through GWT.create and shared as INSTANCE.
 * closed and leaf both load folder_closed.png, and opened loads folder_opened.png.
 */
package com.callenia.flm.client.windows.elementselection;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface TreeResources extends ClientBundle {
    
    public static final TreeResources INSTANCE =  GWT.create(TreeResources.class);
    
    @Source("folder_closed.png")
    public ImageResource closed();
    
    @Source("folder_opened.png")
    public ImageResource opened();
    
    @Source("folder_closed.png")
    public ImageResource leaf();
  
  }
