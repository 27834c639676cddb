/*
 * Runs when the GWT module loads: reads the page URL's query parameters and browser cookies, and
 * stores several in static fields here, in Constants and in DemoPanel for other classes to read.
 * Then it acts on the button parameter. A close or set value acts on a DemoPanel made with the
 * no-argument constructor; any other value builds a DemoPanel from the URL values and attaches it
 * to the rootDiv element.
 */
package com.callenia.flm.client;

import com.callenia.flm.client.demo.DemoPanel;
import com.callenia.flm.client.misc.Constants;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.Collection;
import java.util.HashMap;

/***
 * This is an entry point for application. This class search all parameters from url and create whole GUI.
 *
 */
public class FLMNet implements EntryPoint {

	/**
	 * Holds the addData URL parameter after load, or null when the URL lacks it.
	 */
	public static String addData = new String();
	static boolean partShelf = true;
	static int cnt = 0;
	public static String context = Constants.context;
	public static HashMap<String, String> conf = new HashMap<String, String>();
	DemoPanel panel = new DemoPanel();

	public void onModuleLoad() {
		// ---- url parameters ----
		String parameter;
		String cookieName;
		String key;
		String button;
		String standAlone;
		String partShelfMode;
		String elementID;
		String lang;
		String loc;
		// Shadows the static partShelf field, so the assignment below changes only this local.
		boolean partShelf = false;

		parameter = Window.Location.getParameter("window");
		cookieName = Window.Location.getParameter("CN");
		key = Window.Location.getParameter("cryptKey");
		button = Window.Location.getParameter("button");
		standAlone = Window.Location.getParameter("standAlone");
		elementID = Window.Location.getParameter("elementID");
		addData = Window.Location.getParameter("addData");
		// Replaces the DemoPanel.context default that the requests read; getParameter gives null
		// when the URL has no context parameter, and the default stays.
		context = Window.Location.getParameter("context");
		if (context != null) {
			DemoPanel.context = context;
		}
		lang = Window.Location.getParameter("locale");
		loc = Window.Location.getParameter("loc");
		Constants.sessionID = Window.Location.getParameter("sessionID");
		
		Collection<String> names = Cookies.getCookieNames();
		for (String name : names) {
			// Each cookie whose name contains el_conf is stored under the rest of its name, so
			// cookie el_confA7 lands in conf under key A7; names giving the same key overwrite
			// each other.
			if (name.contains("el_conf")) {
				String uuid = name.replace("el_conf", "");
				String elConf = Cookies.getCookie(name);
				conf.put(uuid, elConf);
			}

		}
		// ---- partShelf mode ----
		partShelfMode = "true";
		if (partShelfMode.equals("true")) {
			partShelf = true;
		}

		// Image paths follow the current locale, so locale en gives producent_ar_down_en.png.
		Constants.prodUrlDown = "gfx/disclosure_labels/producent_ar_down_"+LocaleInfo.getCurrentLocale().getLocaleName()+".png";
		Constants.prodUrlUp = "gfx/disclosure_labels/producent_ar_up_"+LocaleInfo.getCurrentLocale().getLocaleName()+".png";
		
		if (button != null && button.equals("close"))

		{
			panel.closeWindow();
		}

		else if (button != null && button.equals("set"))

		{
			panel.selectElement();
		}

		else

		{
			panel = new DemoPanel(parameter, cookieName, key, standAlone,
					elementID, Window.Location.getParameter("basketContent"), null);
			RootPanel.get("rootDiv").add(panel);
		}
	}
}
