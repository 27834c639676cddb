/*
 * Tests the element-properties window the way the host page uses it: a Basket page in the first
 * tab acts as host, the element window opens from it in a second tab, and the tests type and click
 * there while reading the host's message log. d and host are shared static state set by
 * openWithHost or from, so hostLog and log work only after one of them has run.
 */
package com.callenia.flm;

import static com.callenia.flm.Browser.find;
import static com.callenia.flm.Browser.open;
import static com.callenia.flm.Browser.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;

/** The element-properties window, opened from a host page that logs its messages. */
public class ElementPropertiesIT {
	static final String ZK = "{30000000-0000-4000-8000-000000000001}";
	static WebDriver d;
	static String host;

	/** Opens the host page for session s, and from it the window of the query. */
	static void openWithHost(String s, String query) throws Exception {
		// open closes leftover tabs, so the host is again the only tab.
		d = open("window=Basket&sessionID=" + s);
		from(s, query);
	}

	static void from(String s, String query) throws Exception {
		host = d.getWindowHandle();
		// The page itself opens the window, so it is a second tab of the same browser with the
		// session in its query.
		js("window.open('FLMNet.html?sessionID=" + s + "&' + arguments[0])", query);
		waitFor(x -> x.getWindowHandles().size() > 1);
		// With exactly two tabs, this switches to the one that is not the host.
		d.getWindowHandles().stream().filter(h -> !h.equals(host)).forEach(h -> d.switchTo().window(h));
	}

	static Object js(String script, Object... args) {
		return ((JavascriptExecutor) d).executeScript(script, args);
	}

	static String element(String guid) {
		// The GUID's braces are sent as %7B and %7D so the query stays valid.
		return "window=ElPropPS24&addData=P@Aerovent@F@Klapy&elementID=" + guid.replace("{", "%7B").replace("}", "%7D");
	}

	static String field(String label) {
		// Matches any input, textarea or select inside the row whose cell text equals the label.
		return "//tr[td[normalize-space()='" + label + "']]//*[self::input or self::textarea or self::select]";
	}

	static void click(String text) throws Exception {
		find("//*[(self::button or self::label or contains(@class,'TabBarItem')) and normalize-space()='" + text + "']").click();
	}

	/** Waits until a box of the (rebuilt) window shows the text. */
	static void shows(String text) throws Exception {
		// Values are joined with '|'; select elements are not read, so a select's choice is
		// checked through the text it changes.
		waitFor(x -> ((String) js("return Array.from(document.querySelectorAll('input,textarea'))"
				+ ".map(function (i) { return i.value; }).join('|');")).contains(text));
	}

	static void type(String label, String value) throws Exception {
		// Ctrl+A selects the old value so the new one replaces it, and Tab leaves the field so the
		// window reacts to the change.
		find(field(label)).sendKeys(Keys.chord(Keys.CONTROL, "a"), value, Keys.TAB);
	}

	/** The host page's log of messages. */
	static String hostLog() {
		String window = d.getWindowHandle();
		d.switchTo().window(host);
		// The finally switches back even if the script fails, so callers stay in the element
		// window.
		try {
			return (String) js("return document.getElementById('messages').innerText;");
		} finally {
			d.switchTo().window(window);
		}
	}

	/** Waits for the host's first logged message that starts so. */
	static String log(String start) throws Exception {
		return waitFor(x -> Arrays.stream(hostLog().split("\n")).filter(l -> l.startsWith(start)).findFirst().orElse(null));
	}

	@Test
	public void openElement() throws Exception {
		openWithHost("ep-1", element(ZK));
		shows("ZK-400x300-R");
		click("Zdjęcie");
		find("//img[contains(@src,'img/elements/zk.png')]");
		find(field("Szerokość [mm]"));
		// a cell without an enabled attribute is shown disabled
		assertFalse(find(field("Opis")).isEnabled());
		click("BOM: Automatyka");
		find("//fieldset[legend='Wyłączniki krańcowe']" + field("Liczba wyłączników"));
		// After the tab switch the width field is still in the page, but none of its matches is
		// displayed.
		assertTrue(d.findElements(By.xpath(field("Szerokość [mm]"))).stream().noneMatch(e -> e.isDisplayed()));
	}

	@Test
	public void changeParameters() throws Exception {
		openWithHost("ep-2", element(ZK));
		type("Szerokość [mm]", "700");
		shows("ZK-700x300-R");
		type("Długość [mm]", "800");
		shows("długość 800 mm");
		click("Wykonanie");
		new Select(find(field("Materiał"))).selectByVisibleText("Aluminium");
		shows("mm, Aluminium,");
		click("Siłownik 24V");
		// Clicking option labels changes the type code: first the suffix R becomes S24, then -K is
		// appended.
		shows("ZK-700x300-S24");
		click("Kołnierz przyłączeniowy");
		shows("ZK-700x300-S24-K");
	}

	@Test
	public void okSavesToBasket() throws Exception {
		String s = "ep-3-" + System.nanoTime();
		openWithHost(s, element(ZK));
		shows("ZK-400x300-R");
		click("OK");
		// the quantity dialog stays until its quantity is a number
		find("//div[contains(@class,'gwt-DialogBox')]//input").sendKeys("x");
		find("//div[contains(@class,'gwt-DialogBox')]//button[.='OK']").click();
		// Backspace removes the x, leaving 2 as the quantity.
		find("//div[contains(@class,'gwt-DialogBox')]//input").sendKeys(Keys.BACK_SPACE, "2");
		find("//div[contains(@class,'gwt-DialogBox')]//button[.='OK']").click();
		String item = log("saveItem|");
		// The saved line must carry count 2, price 1450 and the element's description.
		assertTrue(item, item.contains("\"itemCount\":\"2\"") && item.contains("\"itemPrice\":\"1450\"")
				&& item.contains("\"itemDescription\":\"Prostokątna przepustnica odcinająca EI 120\""));
		d.switchTo().window(host);
		// The host tab then opens the basket view of the same session, where the saved item must
		// be listed.
		d.get(Browser.APP + "?window=BasketView&sessionID=" + s);
		find("//*[normalize-space()='ZK-400x300-R']");
	}

	@Test
	public void okWhenTheElementIsGone() throws Exception {
		openWithHost("ep-3b", element(ZK));
		shows("ZK-400x300-R");
		// the server forgets the element, as when it restarts
		js("return fetch('http://flm.example:15990/flm-ps24', {method: 'POST', headers: {'Content-Type': 'application/xml'}, "
				+ "body: '<delete id=\"' + arguments[0] + '\"/>'}).then(function (r) { return r.status; })",
				find(field("Numer")).getAttribute("value"));
		// The delete used the value of the Numer box as the element ID, so OK finds nothing to
		// save and shows an alert.
		click("OK");
		assertTrue(waitFor(x -> x.switchTo().alert()).getText().contains("nothing was saved"));
		d.switchTo().alert().accept();
		// The alert takes the place of the save, so no saveItem line reaches the host.
		assertFalse(hostLog().contains("saveItem|"));
	}

	@Test
	public void editBasketItem() throws Exception {
		String s = "ep-4-" + System.nanoTime();
		d = open("window=Basket&sessionID=" + s);
		// The host page's save function stores item it-4 with width 650, which the update window
		// then loads by its item ID.
		js("save(JSON.stringify({itemID: 'it-4', itemCount: '3', itemPrice: '1', sessionID: '" + s + "', xml: '<?xml "
				+ "version=\"1.0\"?><ELEMENT GUID=\"" + ZK + "\"><PARAMETERS><VALUE NAME=\"width\">650</VALUE></PARAMETERS></ELEMENT>'}))");
		from(s, "window=ElPropPS24Update&elementID=it-4");
		shows("ZK-650x300-R");
		type("Wysokość [mm]", "250");
		shows("ZK-650x250-R");
		click("OK");
		String item = log("updateItem|");
		assertTrue(item, item.contains("\"itemID\":\"it-4\"") && item.contains("ZK-650x250-R"));
	}

	@Test
	public void cancelAndEscape() throws Exception {
		openWithHost("ep-5", element(ZK));
		shows("ZK-400x300-R");
		click("Anuluj");
		// Cancel logs closeElProp and close as consecutive lines.
		waitFor(x -> hostLog().contains("closeElProp|closeElProp\nclose"));
		openWithHost("ep-5", element(ZK));
		find(field("Szerokość [mm]")).sendKeys(Keys.ESCAPE);
		// Escape in a field removes the window's main element.
		waitFor(x -> x.findElements(By.id("flm_mainParentWindow")).isEmpty());
	}

	@Test
	public void buttons() throws Exception {
		openWithHost("ep-6", element("{30000000-0000-4000-8000-000000000003}"));
		// The angle brackets reach the type code and the exported XML without escaping.
		type("Szerokość [mm]", "5<6>");
		shows("PR-5<6>x300-R");
		click("Eksport");
		assertTrue(log("exportItemToCSV|").contains("<TYPE>PR-5<6>x300-R</TYPE>"));
		click("Specyfikacja");
		WebElement xml = find("//textarea[@rows='20']");
		// The specification box fills after it appears, so the wait polls its value.
		waitFor(x -> xml.getAttribute("value").contains("<ELEMENT GUID=\"{30000000"));
		click("Close");
		click("Katalog");
		assertTrue(waitFor(x -> x.switchTo().alert()).getText().contains("Catalog is unavailable"));
		d.switchTo().alert().accept();
		click("RVT");
		log("getRVTFamilly|http://shop.example:15990/models/|PR.obj");
		click("↻");
		log("model3D|rotAbout3D|");
		click("Cennik");
		// The price list opens a third tab.
		waitFor(x -> x.getWindowHandles().size() > 2);
	}

	@Test
	public void hostDrivenLoad() throws Exception {
		d = open("window=Basket&sessionID=ep-7");
		js("document.cookie = 'xmlDataElement=' + encodeURIComponent('<?xml version=\"1.0\"?>"
				+ "<ELEMENT GUID=\"" + ZK + "\"><PARAMETERS><VALUE NAME=\"width\">640</VALUE></PARAMETERS></ELEMENT>')");
		// Without an element ID the window logs send|send to the host and shows the element from
		// the cookie, width 640.
		from("ep-7", "window=ElProp");
		log("send|send");
		shows("ZK-640x300-R");
		// the element the host sends is loaded, not the one in its cookie
		js("getGryfitMessage(arguments[0])", "set|<?xml version=\"1.0\"?><ELEMENT GUID=\"" + ZK
				+ "\"><PARAMETERS><VALUE NAME=\"width\">620</VALUE></PARAMETERS></ELEMENT>");
		shows("ZK-620x300-R");
		// Editing the height after the host's element has loaded changes that element; OK then
		// logs update| rather than saveItem|.
		type("Wysokość [mm]", "210");
		shows("ZK-620x210-R");
		click("OK");
		log("update|");
	}
}
