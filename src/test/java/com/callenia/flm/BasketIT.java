/*
 * End-to-end tests of the basket windows. seed stores items through the configurator server's HTTP
 * endpoint under a fresh session; each test then opens a window for that session and clicks
 * through it, then checks the host page's messages and, where items change, what the server now
 * holds.
 */
package com.callenia.flm;

import static com.callenia.flm.Browser.find;
import static com.callenia.flm.Browser.open;
import static com.callenia.flm.Browser.waitForMessage;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

/** The basket windows from their URLs, with items in the stand-in's session. */
public class BasketIT {
	static final String BASKET = "http://127.0.0.1:15990/FLM4_PART/";

	/** Stores items in a new session, as the host page does for saveItem; each is ID@COUNT@SHORT@FULL. */
	static String seed(String... items) throws Exception {
		// nanoTime makes each session new, so tests never see each other's items.
		String session = "bk-" + System.nanoTime();
		for (String item : items) {
			String[] f = item.split("@");
			HttpURLConnection c = (HttpURLConnection) new URL(BASKET + "saveItem.php").openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				// Every item gets price 10.5, the type name "Type " plus its ID, and a fixed
				// description, image and XML; fields must not contain '@' or double quotes.
				out.write(("{\"itemID\":\"" + f[0] + "\",\"itemCount\":\"" + f[1] + "\",\"itemPrice\":\"10.5\",\"itemTypeName\":\"Type "
						+ f[0] + "\",\"itemShortName\":\"" + f[2] + "\",\"itemFullName\":\"" + f[3] + "\",\"itemDescription\":\"d\","
						+ "\"itemImg\":\"\",\"xml\":\"<x/>\",\"sessionID\":\"" + session + "\"}").getBytes("UTF-8"));
			}
			// Reading the response is what sends the request, and an error status throws here.
			c.getInputStream().close();
		}
		return session;
	}

	/** The session's items as the stand-in holds them: ID@COUNT, comma-separated. */
	static String items(String session) throws Exception {
		// The \A delimiter makes next() return the whole response.
		String json = new Scanner(new URL(BASKET + "getItems.php?sessionID=" + session).openStream(), "UTF-8").useDelimiter("\\A").next();
		// Needs itemID then itemCount first in each object:
		// [{"itemID":"a","itemCount":"2",...},{"itemID":"b","itemCount":"3",...}] becomes a@2,b@3
		// once the brackets are removed.
		return json.replaceAll("\\{\"itemID\":\"([^\"]*)\",\"itemCount\":\"([^\"]*)\"[^}]*}", "$1@$2").replaceAll("[\\[\\]]", "");
	}

	/** The number cell of the row of item ID. */
	static String row(String id, int nr) {
		// Matches the first cell, which holds the row number, in the row two tables above the type
		// label; nr 2 matches only if the item is shown second.
		return "//div[text()='Type " + id + "']/ancestor::table[2]/tbody/tr/td[1][normalize-space()='" + nr + "']";
	}

	@Test
	public void basketDialog() throws Exception {
		open("window=Basket&basketContent=2|Kratka KW|5|Zawor ZR");
		find("//tr[td[normalize-space()='Kratka KW'] and td[normalize-space()='2']]");
		find("//tr[td[normalize-space()='Zawor ZR'] and td[normalize-space()='5']]");
		find("//button[text()='Close']").click();
		waitForMessage("closeBasket|close");
	}

	@Test
	public void basketViewListsItems() throws Exception {
		String longName = String.format("%260s", "").replace(' ', 'x');
		// The second short name is 260 characters long, so it shows cut to 25 characters plus
		// "...".
		open("window=BasketView&sessionID=" + seed("a@1@Krotka A@Pelna nazwa A", "b@3@" + longName + "@Pelna B"));
		find(row("a", 1));
		find(row("b", 2));
		find("//div[text()='Krotka A']");
		find("//div[text()='" + longName.substring(0, 25) + "...']");
		// the full name is shown whole when it is short, even where the short name is long
		find(row("b", 2) + "/..//div[text()='...wiecej']").click();
		find("//div[text()='Pelna B']");
	}

	@Test
	public void changeQuantitiesAndSend() throws Exception {
		String session = seed("a@1@A@A", "b@4@B@B");
		open("window=BasketView&sessionID=" + session);
		find(row("a", 1) + "/..//img[@src='plus_32x32.png']").click();
		find(row("b", 2) + "/..//img[@src='package_remove_32x32.png']").click();
		find("//button[text()='Wyślij']").click();
		waitForMessage("send_basket|" + session);
		// Plus raised a from 1 to 2, and the remove icon lowered b from 4 to 3.
		assertEquals("a@2,b@3", items(session));
	}

	@Test
	public void removeAndEditItem() throws Exception {
		String session = seed("a@1@A@A", "b@2@B@B", "c@3@C@C");
		open("window=BasketView&sessionID=" + session);
		find(row("a", 1) + "/..//img[@src='edit_delete_48x48.png']").click();
		// Deleting the first row renumbers b to 1 and c to 2.
		find(row("b", 1));
		find(row("c", 2));
		find(row("c", 2) + "/..//img[@src='preferences_composer_48x48.png']").click();
		waitForMessage("openElementForUpdate|c");
		assertEquals("b@2,c@3", items(session));
	}
}
