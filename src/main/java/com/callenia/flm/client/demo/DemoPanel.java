/*
 * Opens one of the application's windows according to a mode string and acts as the bridge between
 * those windows, the host page and the server. The host page reaches the panel through a
 * JavaScript function that registerMethod installs. That function passes pipe-separated commands
 * to getGryfitMessage, which either stores filter and context state or starts an element load.
 * Element XML is fetched by POSTing a create or load envelope through the shared builder rb, and
 * each response fills an ElementPropertiesWindow. Basket items come from a GET that returns JSON;
 * getBasketItemsForConf caches their XML in the static configurations map before
 * getElemForPartShelf decides between create and load. Outgoing results go back to the host as
 * postMessage strings, and the static basketUpdate flag decides whether dbConnect sends them as a
 * save or as an update.
 */
package com.callenia.flm.client.demo;

import com.callenia.flm.client.FLMNet;
import com.callenia.flm.client.cookies.XmlEncrypt;
import com.callenia.flm.client.misc.Constants;
import com.callenia.flm.client.services.ElementProperties.XmlService;
import com.callenia.flm.client.services.ElementProperties.XmlServiceAsync;
import com.callenia.flm.client.windows.ElementBattery.ElementBatteryMainWindow;
import com.callenia.flm.client.windows.ElementProperties.ElementPropertiesWindow;
import com.callenia.flm.client.windows.FilterElements.FilterElementsWindow;
import com.callenia.flm.client.windows.basket.Basket;
import com.callenia.flm.client.windows.basket.BasketItem;
import com.callenia.flm.client.windows.basket.BasketItemWidget;
import com.callenia.flm.client.windows.basket.BasketView;
import com.callenia.flm.client.windows.basket.itemJsonObject;
import com.callenia.flm.client.windows.elementselection.ElementSelectionWindow;
import com.callenia.flm.client.windows.panel.ControlPanelWindow;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.ui.HorizontalPanel;

import java.util.Date;
import java.util.HashMap;

public class DemoPanel extends HorizontalPanel {

	private final XmlServiceAsync xmlService = GWT.create(XmlService.class);
	/**
	 * Not final because the response callbacks replace it with a new window, so later calls such
	 * as runElementPropertiesWindow act on the most recently loaded element.
	 */
	public ElementPropertiesWindow element1 = new ElementPropertiesWindow();
	public final ElementPropertiesWindow element2 = new ElementPropertiesWindow();
	public final ControlPanelWindow panel = new ControlPanelWindow();
	/**
	 * Stays null until a constructor opens element selection, and selectElement dereferences it,
	 * so that method needs one of those modes.
	 */
	public ElementSelectionWindow wndES = null;
	/**
	 * Constructors may swap in another instance, and closeWindow and the set_filter_structure
	 * command act on whichever instance is current at that point.
	 */
	FilterElementsWindow filterElem = new FilterElementsWindow();
	public Basket basket = new Basket();
	public BasketView basketView = new BasketView();
	
	public final ElementBatteryMainWindow batWnd = new ElementBatteryMainWindow();
	/**
	 * Shared by every element request in this class: each one sets the XML content type on it
	 * before sending, so all of them post to the same endpoint.
	 */
	RequestBuilder rb = new RequestBuilder(RequestBuilder.POST, "http://flm-host.example:15990/flm-ps24");
	/**
	 * These statics are shared by every DemoPanel instance and are overwritten by host messages;
	 * this class only writes foldersFilter and elementsFilter.
	 */
	public static String foldersFilter = "";
	public static String elementsFilter = "";
	/**
	 * Included as a context attribute in create requests unless it is empty or the literal
	 * "undefined".
	 */
	public static String context = Constants.context;
	/**
	 * This class only ever sets it to true, which happens when an item is found for update. Once
	 * it is true, dbConnect sends updateItem instead of saveItem.
	 */
	public static boolean basketUpdate = false;
	public static BasketItem itemToUpdate = null;
	public FLMNet parent = null;
	/**
	 * Maps a basket item's GUID to its stored XML. The presence of a key is what switches element
	 * requests from create to load.
	 */
	public static HashMap<String, String> configurations = new HashMap<String, String>();
	

	  /**
	   * Only installs the host-page bridge and opens no window.
	   */
	  public DemoPanel() {
		  registerMethod(this);
	  }
 
	/**
	 * A null or unrecognised mode falls back to element selection. "ElSel" also propagates the
	 * window size, "Filter" shows a standalone filter window, and "ElProp" builds a properties
	 * window in update mode without showing it.
	 */
	public DemoPanel(String parameter) {
		
		if(parameter==null) {
			
			wndES = new ElementSelectionWindow(this);
			wndES.setVisible(true);
			wndES.show();
				
		} else if(parameter.equals("ElSel")) {
			wndES = new ElementSelectionWindow(this);
			wndES.setVisible(true);
			wndES.show();
			wndES.propagateSize();
		} else if(parameter.equals("Filter")) {
			filterElem = new FilterElementsWindow();
			filterElem.setVisible(true);
			filterElem.show();
			filterElem.setStandAlone();
		} else if(parameter.equals("ElProp")) {
			
			element1 = new ElementPropertiesWindow(true);
			element1.setUpdate();
		} else {
			wndES = new ElementSelectionWindow(this);
			wndES.setVisible(true);
			wndES.show();
			
		}
	  }

	
	/**
	 * Same dispatch as the one-argument form, except that in Filter mode a non-null filter string
	 * is handed to the FilterElementsWindow constructor. setStandAlone runs after show in both
	 * filter branches.
	 */
	public DemoPanel(String parameter, String filter) {
		Date convertedDate = new Date();
		convertedDate.setDate(28);
		XmlEncrypt xE = new XmlEncrypt();
		String testXml = "<FILTER> <PRODUCER GUID=\"D0D806BF-876D-4C34-ABBA-5C45518BC683\">  <NAME xml:lang=\"EN\">EXAMPLECO</NAME> </PRODUCER> </FILTER>";
		
		String enc = xE.xmlEncryption(testXml);
		xE.xmlDecryption(enc);
		
		
		
		if(parameter==null) {

			wndES = new ElementSelectionWindow(this);
			wndES.setVisible(true);
			wndES.show();
				
		} else if(parameter.equals("ElSel")) {
			
			wndES = new ElementSelectionWindow(this);
			wndES.setVisible(true);
			wndES.show();
			
		} else if(parameter.equals("Filter")) {
			if(filter==null) {
				filterElem = new FilterElementsWindow();
				filterElem.setVisible(true);
				filterElem.show();
				
			} else {
				filterElem = new FilterElementsWindow(filter);
				filterElem.setVisible(true);
				filterElem.show();
			}
			
			filterElem.setStandAlone();
		} else {
			wndES = new ElementSelectionWindow(this);
			wndES.setVisible(true);
			wndES.show();
		}
  	
	}	
	
	/**
	 * In Filter mode the cookie-based window is used only when both cookieName and key are
	 * non-null; otherwise the default window opens. In ElSel mode, any exception from creating the
	 * window or resetting element1 is swallowed.
	 */
	public DemoPanel(String parameter, String cookieName, String key) {
		
		if(parameter==null) {
			
			wndES = new ElementSelectionWindow(this);
			wndES.setVisible(true);
			wndES.show();
				
		} else if(parameter.equals("ElSel")) {
			try {
				wndES = new ElementSelectionWindow(this);
				wndES.setVisible(true);
				wndES.show();
			
				if(element1!=null) {
					element1.setNew();
				}
				
			} catch(Exception e) { }
				
		} else if(parameter.equals("Filter")) {
			if(cookieName!=null && key!=null) {
				filterElem = new FilterElementsWindow(cookieName, key);
				filterElem.setVisible(true);
				filterElem.show();
			} else {
				filterElem = new FilterElementsWindow();
				filterElem.setVisible(true);
				filterElem.show();
			}
			
			filterElem.setStandAlone();
		} else {
			wndES = new ElementSelectionWindow(this);
			wndES.setVisible(true);
			wndES.show();
		}
 	
	}
	
	// Exposes getGryfitMessage to the host page as $wnd.getGryfitMessage
	public static native void registerMethod(DemoPanel demoPanel)/*-{
	$wnd.getGryfitMessage = function(value){ 
	demoPanel.@com.callenia.flm.client.demo.DemoPanel::getGryfitMessage(Ljava/lang/String;)(value);
	};
	}-*/;
	
	/**
	 * Splits the message on pipes and treats the first token as a case-insensitive command. The
	 * remaining tokens are joined back with pipes so that payloads containing pipes survive. For
	 * example, "set|<a>|b" gives tab ["set","<a>","b"] and rest "<a>|b". Because split drops
	 * trailing empty tokens, "set|" gives rest "", and requestLoadingElement then falls back to
	 * the cookie. Unknown commands do nothing.
	 */
	public void getGryfitMessage(String value) {
		String[] tab = value.split("\\|");
		
		
		if(tab[0].equalsIgnoreCase("set")) {
			String rest = "";
			for(int i=1; i<tab.length; i++) {
				rest = rest+(i>1 ? "|" : "")+tab[i];
			}
			
			requestLoadingElement(rest);
			
		} else if(tab[0].equalsIgnoreCase("set_filter_structure")) {
			String rest = "";
			for(int i=1; i<tab.length; i++) {
				rest = rest+(i>1 ? "|" : "")+tab[i];
			}
			// Marks the window standalone before the tree is filled from the payload.
			filterElem.setStandAlone();
			filterElem.fillTree(rest);
		
		} else if(tab[0].equalsIgnoreCase("set_folders_filter")) {
			String rest = "";
			for(int i=1; i<tab.length; i++) {
				rest = rest+(i>1 ? "|" : "")+tab[i];
			}
			foldersFilter = rest;
		
		} else if(tab[0].equalsIgnoreCase("set_elements_filter")) {
			String rest = "";
			for(int i=1; i<tab.length; i++) {
				rest = rest+(i>1 ? "|" : "")+tab[i];
			}
			elementsFilter = rest;
		
		} else if(tab[0].equalsIgnoreCase("set_context")) {
			String rest = "";
			for(int i=1; i<tab.length; i++) {
				rest = rest+(i>1 ? "|" : "")+tab[i];
			}
			// Takes effect on the next create request built by getElemForPartShelf or the
			// ElPropPS24FroUpdate mode.
			context = rest;
		} else if(tab[0].equalsIgnoreCase("part_shelf")) {
			String rest = "";
			for(int i=1; i<tab.length; i++) {
				rest = rest+(i>1 ? "|" : "")+tab[i];
			}
		}
	}
	
	/**
	 * Keeps a reference to parent and registers the host bridge before dispatching on the mode. In
	 * Filter mode standAlone is dereferenced, so callers must pass a non-null value there.
	 */
	public DemoPanel(String parameter, String cookieName, String key, String standAlone, String elementId, String basketContent, FLMNet parent) {
		
		this.parent = parent;
		registerMethod(this);
		if(parameter==null) {
			wndES = new ElementSelectionWindow(this);
			wndES.setVisible(true);
			wndES.show();
			element1.setNew();		
				
		} else if(parameter.equals("Basket")) {
						try {
							basket.setVisible(true);
							
							if(basketContent!=null) {			
								// basketContent alternates count and name. For example,
								// "2|Bolt|1|Nut" adds (2,"Bolt") and (1,"Nut"). A non-numeric
								// count or an odd token count throws, and the catch then skips
								// basket.show(), leaving in the basket any items added before the
								// failure.
								String[] tab = basketContent.split("\\|");
								for(int i=0;i<tab.length;i++) { 
									int cnt = Integer.valueOf(tab[i]);
									// Advances past the count to read the name; the loop's own
									// increment then moves on to the next count.
									i++;
									String name = tab[i];
									
									
									basket.addItem(new BasketItem(cnt, name));
								}
								
							}
							
							basket.show();
				  		} catch(Exception e) { }
			
		} else if(parameter.equals("BasketView")) {
			try {
				basketView.setVisible(true);
				getBasketItems("");
				basketView.setParentView(this);
				add(basketView);
				
	  		} catch(Exception e) { }
		
		} else if(parameter.equals("Battery")) {
			batWnd.show();
		} else if(parameter.equals("ElSel")) {
			try {
				wndES = new ElementSelectionWindow(this);
				wndES.setVisible(true);
				wndES.show();
			
				if(element1!=null) {
					element1.setNew();
				}
				
			} catch(Exception e) { }
				
		} else if(parameter.equals("Filter")) {
			// Only the exact string "false" selects the non-standalone window. Any other value
			// passes true to the cookie-based constructor, but the fallback without a cookie is
			// the same in both branches.
			if(standAlone.equals("false")){
				if(cookieName!=null && key!=null) {

					filterElem = new FilterElementsWindow(cookieName, key);
					filterElem.setVisible(true);
					filterElem.show();
				} else {
					filterElem = new FilterElementsWindow();
					filterElem.setVisible(true);
					filterElem.show();
				}
			} else {
				if(cookieName!=null && key!=null) {
					filterElem = new FilterElementsWindow(cookieName, key, true);
					filterElem.setVisible(true);
					filterElem.show();
				} else {
					filterElem = new FilterElementsWindow();
					filterElem.setVisible(true);
					filterElem.show();
				}
			}
			
		} else if(parameter.equals("ElProp")) {
			
			element1 = new ElementPropertiesWindow(true);
			element1.setUpdate();
			element1.setParent(this);
		} else if(parameter.equals("ElPropPS24")){
			// The basket is fetched first so that configurations is filled before the
			// create-or-load decision in getElemForPartShelf.
			getBasketItemsForConf(Constants.sessionID, elementId);
			
		} else if(parameter.equals("ElPropPS24Update")){
			
			getBasketItemsForConfUpdate(Constants.sessionID, elementId);
			
		} else if(parameter.equals("ElPropPS24FroUpdate")) {
			
			// For example, context "abc" gives the attribute context="abc", which is appended
			// directly after the locale text.
			String contextTmp = "";
			if(!context.equals("") && !context.equals("undefined"))
				contextTmp = "context=\""+context+"\"";
			String requestContent;
			// An element that is not cached is created by GUID. A cached one is loaded from the
			// XML held in the cookie "el_conf" plus the id, not from the map value.
			if(!configurations.containsKey(elementId))
				requestContent = "<create "+Constants.getLocale()+contextTmp+" guid=\""+elementId+"\"/>";
			else{
				requestContent = "<load "+Constants.getLocale()+contextTmp+">"+Cookies.getCookie("el_conf"+elementId)+"</load>";
			}
			RequestCallback rc = new RequestCallback() {
	            public void onResponseReceived(Request request, Response response) {
	                String elementResponseXml = response.getText();
	              
	                	// Every response, whatever its status, replaces element1 with a fresh
	                	// window that is shown and then sized.
	                	element1 = new ElementPropertiesWindow();
	                	element1.setXmlElement(elementResponseXml);
	                	element1.show();
	                	element1.propagateSize();
	                
	            }

				@Override
				public void onError(Request request, Throwable exception) {
					
				}

	        };
		
			try {
				rb.setHeader("Content-Type", "application/xml");
	            rb.sendRequest((requestContent), rc);
	        } catch (RequestException e) {
	            e.printStackTrace();
	        }
	        
		}
	}
	
	
	/**
	 * Creates the element when its GUID is not in configurations. A cached element instead has
	 * everything up to its first '>' stripped and is wrapped in a load element, and that load
	 * element carries no context attribute.
	 */
	public void getElemForPartShelf(String elementId) {
		String contextTmp = "";
		if(!context.equals("") && !context.equals("undefined"))
			contextTmp = "context=\""+context+"\"";
		String requestContent = "<create "+Constants.getLocale()+contextTmp+" guid=\""+elementId+"\"/>";
		
		if(configurations.containsKey(elementId)) {
			requestContent = processRequestString(configurations.get(elementId));
			requestContent = "<load "+Constants.getLocale()+">"+requestContent+"</load>";
		}
		
		RequestCallback rc = new RequestCallback() {
            public void onResponseReceived(Request request, Response response) {
                String elementResponseXml = response.getText();
              
                	element1 = new ElementPropertiesWindow();
                	element1.setXmlElement(elementResponseXml);
                	element1.show();
                	element1.propagateSize();
                
            }

			@Override
			public void onError(Request request, Throwable exception) {
				
			}

        };
	
		try {
			rb.setHeader("Content-Type", "application/xml");
            rb.sendRequest(requestContent, rc);
        } catch (RequestException e) {
            e.printStackTrace();
        }
	}
	

	/**
	 * Always loads, never creates. xmlData has its leading tag stripped and is wrapped with the
	 * locale, and the response opens a new element1.
	 */
	public void getElemForPartShelfUpdate(String elementId, String xmlData) {
		String requestContent = processRequestString(xmlData);
		requestContent = "<load "+Constants.getLocale()+">"+requestContent+"</load>";
		
		RequestCallback rc = new RequestCallback() {
            public void onResponseReceived(Request request, Response response) {
                String elementResponseXml = response.getText();
              
                	element1 = new ElementPropertiesWindow();
                	element1.setXmlElement(elementResponseXml);
                	element1.show();
                	element1.propagateSize();
                
            }

			@Override
			public void onError(Request request, Throwable exception) {
				
			}

        };
	
		try {
			rb.setHeader("Content-Type", "application/xml");
            rb.sendRequest(requestContent, rc);
        } catch (RequestException e) {
            e.printStackTrace();
        }
	}
	
	
	/**
	 * Fills basketView with one widget per JSON item, numbered from 1, and only when the status is
	 * 200. The sessionID argument does not affect the URL, which uses Constants.sessionID.
	 */
	public void getBasketItems(String sessionID) {
		
		String url = "http://flm-host.example:15990/FLM4_PART/getItems.php?sessionID="+Constants.sessionID;

		RequestBuilder builder = new RequestBuilder(RequestBuilder.GET, url);
		// A date at the epoch asks for a fresh copy of the item list instead of one the browser
		// has cached.
		builder.setHeader("If-Modified-Since", "01 Jan 1970 00:00:00 GMT");

		
	    try {
	      builder.sendRequest(null, new RequestCallback() {
	        public void onError(Request request, Throwable exception) {
	        }

	        public void onResponseReceived(Request request, Response response) {
		          if (Response.SC_OK == response.getStatusCode()) {
		            String json = response.getText();
		            JsArray<itemJsonObject> jsonData = itemJsonObject.asArrayOfItems(json);
		            
		            int count = jsonData.length();
		            
		            for(int i=0; i<count; i++) {
		            	BasketItem item = new BasketItem(jsonData.get(i));
		            	BasketItemWidget itemWidget = new BasketItemWidget(item, i+1);
		            	basketView.addBasketItem(itemWidget);
		            }
		          }
	        }
	      });
	    } catch (RequestException e) {
	    }
	}


	/**
	 * Asynchronous: configurations is filled from the response, and only then is the element
	 * requested. If items share a GUID, the later one overwrites the earlier. A failed request or
	 * a non-200 status loads nothing.
	 */
	public void getBasketItemsForConf(String sessionID, String elementId) {
		
		String url = "http://flm-host.example:15990/FLM4_PART/getItems.php?sessionID="+Constants.sessionID;

		final RequestBuilder builder = new RequestBuilder(RequestBuilder.GET, url);
		
		try {
	      builder.sendRequest(null, new RequestCallback() {
	        public void onError(Request request, Throwable exception) {
	        }

	        public void onResponseReceived(Request request, Response response) {
		          if (Response.SC_OK == response.getStatusCode()) {
		            String json = response.getText();
		            JsArray<itemJsonObject> jsonData = itemJsonObject.asArrayOfItems(json);
		            
		            int count = jsonData.length();
		            
		            for(int i=0; i<count; i++) {
		            	
		            	configurations.put(jsonData.get(i).getItemGUID(), jsonData.get(i).getXml());
		            }
		            getElemForPartShelf(elementId);
		         
		          }
	        }
	      });
	    } catch (RequestException e) {
	    }
	}

	/**
	 * Matches on the item ID rather than the GUID, and the first match wins. itemToUpdate is
	 * cleared on each response, so when nothing matches no element is loaded and basketUpdate
	 * keeps its previous value.
	 */
	public void getBasketItemsForConfUpdate(String sessionID, String elementId) {
		
		String url = "http://flm-host.example:15990/FLM4_PART/getItems.php?sessionID="+Constants.sessionID;

		final RequestBuilder builder = new RequestBuilder(RequestBuilder.GET, url);
		
		try {
	      builder.sendRequest(null, new RequestCallback() {
	        public void onError(Request request, Throwable exception) {
	        }

	        public void onResponseReceived(Request request, Response response) {
		          if (Response.SC_OK == response.getStatusCode()) {
		            String json = response.getText();
		            JsArray<itemJsonObject> jsonData = itemJsonObject.asArrayOfItems(json);
		         
		            
		            itemToUpdate = null;
		            for(int i=0; i<jsonData.length(); i++) {
		            	
		            	if(jsonData.get(i).getItemID().equals(elementId)) {
		            		itemToUpdate = new BasketItem(jsonData.get(i));
		            		basketUpdate = true;
		            		break;
		            	}
		            }
		            if(itemToUpdate != null) {
		            	getElemForPartShelfUpdate(elementId, itemToUpdate.getXml());
		            }
		         
		          }
	        }
	      });
	    } catch (RequestException e) {
	    }
	}
	
	
	
	/**
	 * Reuses the existing element1 in update mode instead of creating a new window. An empty or
	 * null payload falls back to the xmlDataElement cookie; if that cookie is also absent, nothing
	 * is sent.
	 */
	public void requestLoadingElement(String content) {
		
		String requestContent = content;
		
	    RequestCallback rc = new RequestCallback() {
          public void onResponseReceived(Request request, Response response) {
              String elementResponseXml = response.getText();

          	    element1.setUpdate();
              	element1.setXmlElement(elementResponseXml);
              	element1.show();
            	element1.propagateSize();
              
          }

			@Override
			public void onError(Request request, Throwable exception) {
				
			}

      };
	
		try {
	         rb.setHeader("Content-Type", "application/xml");	  
	          // the element the host sends, or the one in its cookie when it sends none
	          if(requestContent == null || requestContent.isEmpty()) {
	        	  requestContent = Cookies.getCookie("xmlDataElement");
	          }
	          if(requestContent == null) {
	        	  return;
	          }
	          // For example, "<?xml version=\"1.0\"?><E/>" becomes "<E/>" here, and then "<load"
	          // plus the locale plus ">" plus "<E/>" plus "</load>".
	          requestContent = processRequestString(requestContent);
	          requestContent = "<load "+Constants.getLocale()+">"+requestContent+"</load>";
	          rb.sendRequest((requestContent), rc);
	      } catch (RequestException e) {
	          e.printStackTrace();
	      }
		
	}

	/**
	 * Like requestLoadingElement, but with no cookie fallback, so content must be non-null. The
	 * response also marks the window as a basket update before the basket sizing and title change
	 * run.
	 */
	public void requestLoadingElementForPartShelf24(String content) {
		
		String requestContent = content;
		
	    RequestCallback rc = new RequestCallback() {
          public void onResponseReceived(Request request, Response response) {
              String elementResponseXml = response.getText();

          	    element1.setUpdate();
              	element1.setXmlElement(elementResponseXml);
              	element1.show();
              	element1.basketUpdate = true;
            	element1.propagateSizeForBasket();
            	element1.changeTitle();
            	element1.propagateSize();	
            	
              
          }

			@Override
			public void onError(Request request, Throwable exception) {
				
			}

      };
	
		try {
	         rb.setHeader("Content-Type", "application/xml");
	         
	          requestContent = processRequestString(requestContent);
	
	          requestContent = "<load "+Constants.getLocale()+">"+requestContent+"</load>";
	          rb.sendRequest((requestContent), rc);
	          
	        
	      } catch (RequestException e) {
	          e.printStackTrace();
	      }
		
	}
	  
	  
	  
	  /**
	   * Delegates to whichever filter window is current.
	   */
	  public void closeWindow() {
		  
		  filterElem.closeWindowOK();
		  
	  }

	  
	  /**
	   * Drops everything up to and including the first '>', which removes a leading declaration or
	   * tag. If there is no '>', indexOf returns -1 and the whole string comes back unchanged.
	   */
	  public String processRequestString(String content) {
		  
		  int index = content.indexOf(">");
			return content.substring(index+1);
	  }
	  
  public ElementPropertiesWindow getElement1() {
	return element1;
}

public void runElementPropertiesWindow() {
	  
	  element1.show();
	  
  }
  
  
    public void selectElement() {
	  
	  wndES.setAction();
	  
  }
 
    /**
     * Messages to the host take the form command|payload. requestFilters and closeBasket repeat
     * the command as the payload.
     */
    public void requestFilters() {
    	String mes = "sendmefilters"+"|"+"sendmefilters";
    	postHTML5message(mes);
    }
    
   public void closeBasket() {
	   String mes = "closeBasket"+"|"+"closeBasket";
	   postHTML5message(mes);
   }
   
   /**
    * Sends exactly the same message as saveItem.
    */
   public void zapiszTenPElement(String elemDef) {
	   String mes = "saveItem|"+elemDef;
   	   postHTML5message(mes);
   	
   }

   public void saveItem(String elemDef) {
	   String mes = "saveItem|"+elemDef;
   	   postHTML5message(mes);
   	
   }

   public void updateItem(String elemDef) {
	   String mes = "updateItem|"+elemDef;
   	   postHTML5message(mes);
   }

   
   public void exportToCSV(String elemDef) {
	   String mes = "exportToCSV|"+elemDef;
   	   postHTML5message(mes);
   	
   }
   
   /**
    * Posts to top when no global parse is defined and to window.parent otherwise, in both cases
    * restricted to this page's origin.
    */
   public native final int postHTML5message(String message) /*-{
	var messageStr = message.toString();
    if(typeof parse === 'undefined') {
    	
    	top.postMessage(messageStr, $wnd.location.origin);
    } else {
    	
		window.parent.postMessage(messageStr, $wnd.location.origin);
    	
    }
}-*/;
   
   /**
    * Posts the already-encoded form body tmp through a local builder that hides the shared rb. Any
    * response, whatever its status, makes element1 open the basket for Constants.sessionID.
    */
   public void saveElement1(String tmp) {
	   String path = "http://flm-host.example:15990/FLM4_PART/saveItem.php";
	   RequestBuilder rb = new RequestBuilder(RequestBuilder.POST, path);
	   RequestCallback rc = new RequestCallback() {
           public void onResponseReceived(Request request, Response response) {
            	  element1.sendOpenBasket1(Constants.sessionID);
               
           }

			@Override
			public void onError(Request request, Throwable exception) {
				
			}

       };
	   try {
           rb.setHeader("Content-Type", "application/x-www-form-urlencoded");
           rb.sendRequest(tmp, rc);
       } catch (RequestException e) {
           e.printStackTrace();
       }
   }
   
   
   public void dbConnect1(String tmp) {
	
		   dbConnect(tmp);

	   
   }
   
   /**
    * Asks the host to open the item for update by its item ID; the sessionID argument is not used.
    */
   public void editElement(String sessionID, BasketItem item) {
	   postHTML5message("openElementForUpdate|"+item.getItemID());
   }
   
   /**
    * basketUpdate decides the host command: saveItem while it is false, updateItem once an item
    * has been found for update.
    */
   public void dbConnect(String json) {
	   if(!basketUpdate) {
	   saveItem(json);
	   }
	   else {
		   updateItem(json);
	   }
 
   }

	/**
	 * Copies the item into a JavaScript object with count and price as strings and the XML passed
	 * through correctXml. It then serialises the object to JSON and hands it to dbConnect, so the
	 * result reaches the host as a save or update message.
	 */
	public void saveItemAndOpenBasket(BasketItem it) {
			itemJsonObject jsonObject = JavaScriptObject.createObject().cast();
			jsonObject.setItemCount(String.valueOf(it.getCount()));
			jsonObject.setItemDescription(it.getDescription());
			jsonObject.setItemID(it.getItemID());
			jsonObject.setItemTypeName(it.getTypeName());
			jsonObject.setItemShortName(it.getShortName());
			jsonObject.setItemFullName(it.getFullName());
			jsonObject.setItemDescription(it.getDescription());
			jsonObject.setItemPrice(String.valueOf(it.getPrice()));
			jsonObject.setSessionID(Constants.sessionID);
			jsonObject.setItemImg(it.getImgUrl());
			jsonObject.setXml(BasketItem.correctXml(it.getXml()));
			JSONObject obj = new JSONObject(jsonObject);
			StringBuilder stringBuilder = new StringBuilder();
			
			stringBuilder.append(obj.toString());
			String json = stringBuilder.toString();
			dbConnect(json);
		
	
	}

	
}
