package com.callenia.flm;

import static com.callenia.flm.Browser.driver;
import static com.callenia.flm.Browser.find;
import static com.callenia.flm.Browser.messages;
import static com.callenia.flm.Browser.open;
import static com.callenia.flm.Browser.waitFor;
import static com.callenia.flm.Browser.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callenia.flm.client.cookies.XmlEncrypt;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Cookie;
import org.openqa.selenium.WebDriver;

/** The filter window from its URL, against the stand-in catalogue. */
public class FilterIT {
	static final String G = "-0000-4000-8000-0000000000";

	static String item(String name) {
		return "//div[contains(@class,'gwt-TreeItem') and normalize-space()='" + name + "']";
	}

	static void expand(String name) throws Exception {
		find(item(name) + "/../../td[1]/img").click();
	}

	static boolean checked(WebDriver d, String name) {
		return d.findElement(By.xpath(item(name) + "//input")).isSelected();
	}

	static void cookie(String name, String key, String filter) throws Exception {
		open("window=Basket");
		driver().manage().addCookie(new Cookie(name, new XmlEncrypt(key).xmlEncryption(filter)));
	}

	@Test
	public void treeCheckAndCancel() throws Exception {
		open("window=Filter&standAlone=false");
		expand("Aerovent");
		expand("Przepustnice");
		expand("Przepustnice przeciwpożarowe");
		expand("ZK");
		find(item("SRV-24"));
		find(item("Przepustnice") + "//input").click();
		// a checked folder checks its subfolders and their elements
		assertTrue(checked(driver(), "ZK"));
		find("//button[text()='Cancel']").click();
		waitFor(d -> d.findElements(By.xpath(item("Aerovent"))).isEmpty());
		assertEquals("", messages());
	}

	@Test
	public void okSendsFilter() throws Exception {
		open("window=Filter&standAlone=false");
		expand("Aerovent");
		expand("Przepustnice");
		expand("Przepustnice przeciwpożarowe");
		find(item("ZKO"));
		find(item("Przepustnice przeciwpożarowe") + "//input").click();
		find("//button[text()='OK']").click();
		assertEquals("save_filter|<FILTER><FOLDER GUID=\"20000000" + G + "12\"></FOLDER><ELEMENT GUID=\"30000000" + G
				+ "01\"></ELEMENT><ELEMENT GUID=\"30000000" + G + "02\"></ELEMENT></FILTER>", waitForMessage("save_filter|"));
	}

	@Test
	public void restoreFromCookie() throws Exception {
		cookie("fl2", "k2", "<FILTER><FOLDER GUID=\"20000000" + G + "11\"></FOLDER><ELEMENT GUID=\"30000000" + G
				+ "04\"></ELEMENT></FILTER>");
		open("window=Filter&standAlone=false&CN=fl2&cryptKey=k2");
		expand("Aerovent");
		expand("Kratki");
		find(item("KW"));
		waitFor(d -> checked(d, "Przepustnice") && checked(d, "KW"));
		assertFalse(checked(driver(), "Klimatech"));
	}

	@Test
	public void restoreElementsFromCookie() throws Exception {
		// each ELEMENT names its producer and folder, which are not selected by that
		cookie("fl2b", "k2", "<FILTER><ELEMENT GUID=\"30000000" + G + "02\"><PRODUCER GUID=\"10000000" + G + "01\"/>"
				+ "<FOLDER GUID=\"20000000" + G + "12\"/></ELEMENT><ELEMENT GUID=\"30000000" + G + "03\"><PRODUCER GUID=\"10000000"
				+ G + "01\"/><FOLDER GUID=\"20000000" + G + "13\"/></ELEMENT></FILTER>");
		open("window=Filter&standAlone=false&CN=fl2b&cryptKey=k2");
		expand("Aerovent");
		expand("Przepustnice");
		expand("Przepustnice przeciwpożarowe");
		expand("Kratki");
		find(item("KW"));
		waitFor(d -> checked(d, "ZKO") && checked(d, "PR"));
		assertFalse(checked(driver(), "ZK"));
		assertFalse(checked(driver(), "KW"));
	}

	@Test
	public void missingCookie() throws Exception {
		open("window=Filter&standAlone=false&CN=none&cryptKey=k");
		find(item("Aerovent"));
		open("window=Filter&standAlone=true&CN=none&cryptKey=k");
		find(item("Aerovent"));
	}

	@Test
	public void standAloneAndSetFilterStructure() throws Exception {
		cookie("fl4", "k4", "<FILTER><PRODUCER GUID=\"10000000" + G + "02\"></PRODUCER></FILTER>");
		open("window=Filter&standAlone=true&CN=fl4&cryptKey=k4");
		waitFor(d -> checked(d, "Klimatech"));
		assertTrue(driver().findElements(By.tagName("button")).isEmpty());
		driver().executeScript("getGryfitMessage('set_filter_structure|<FILTER><PRODUCER GUID=\"10000000" + G
				+ "03\"></PRODUCER></FILTER>')");
		waitFor(d -> checked(d, "Hydrotherm"));
		assertEquals(1, driver().findElements(By.xpath(item("Klimatech"))).size());
		assertFalse(checked(driver(), "Klimatech"));
	}

	@Test
	public void closeWritesCookie() throws Exception {
		open("button=close");
		Cookie ok = waitFor(d -> d.manage().getCookieNamed("filterOk"));
		// ?button=close acts on a fresh window: its empty filter, with its default key
		assertEquals("<FILTER></FILTER>", new XmlEncrypt("empty").xmlDecryption(ok.getValue()));
	}
}
