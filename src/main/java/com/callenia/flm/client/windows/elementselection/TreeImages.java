/*
 * Supplies GWT's Tree with folder icons from TreeResources: a closed folder for closed nodes and
 * leaves, and an open folder for open nodes.
 */
package com.callenia.flm.client.windows.elementselection;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Tree;

public class TreeImages implements Tree.Resources {

      public ImageResource treeClosed() {
        return TreeResources.INSTANCE.closed();
      }
      
      /**
       * The leaf image is the closed-folder picture, as TreeResources maps it.
       */
      public ImageResource treeLeaf() {
        return TreeResources.INSTANCE.leaf();
      }
  
      public ImageResource treeOpen() {
        return TreeResources.INSTANCE.opened();
      }
      
}
