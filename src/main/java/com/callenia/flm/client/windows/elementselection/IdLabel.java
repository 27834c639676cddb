/*
 * A GWT Label that also carries an id string and offers three background presets (transparent,
 * hover, clicked), written as inline style on its element.
 */
package com.callenia.flm.client.windows.elementselection;

import com.google.gwt.user.client.ui.Label;

public class IdLabel extends Label {

        /**
         * Package-private: TreeItemFolder reads and assigns it directly.
         */
        String id;
        
        /**
         * id has no initialiser, so it is null on entry and the copying branch runs; a null id_
         * then throws NullPointerException.
         */
        IdLabel(String name, String id_) {
            
            super(name);
            
            if (id == null) {
                id = new String(id_);
            }
            else {
                id = id_;
            }
            
            return;
        
        }
        
        /**
         * Shows empty text and starts with id "".
         */
        IdLabel() {
            
            id = new String("");
            
            return;
        
        }
        
        public void clearLabelBackground() {
            getElement().getStyle().setBackgroundColor("transparent");
        }
        
        public void setLabelBackgroundMouseOver() {
            getElement().getStyle().setBackgroundColor("#E2F0F5");
        }
        
        public void setLabelBackgroundClicked() {
            getElement().getStyle().setBackgroundColor("#BEBEBE");
        }
        
        /**
         * Once id is non-null, id_ is stored as given, null included; only while id is null is a
         * copy made.
         */
        public void setId(String id_) {
            
            if (id == null) {
                id = new String(id_);
            }
            else {
                id = id_;
            }
            
            
        }

}
