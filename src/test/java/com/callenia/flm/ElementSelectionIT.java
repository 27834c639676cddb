package com.callenia.flm;

import static com.callenia.flm.Browser.find;
import static com.callenia.flm.Browser.open;
import static com.callenia.flm.Browser.waitFor;
import static com.callenia.flm.Browser.waitForMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.Select;

/** The element-selection window from its URL, against the stand-in catalogue. */
public class ElementSelectionIT {
	static final String KW = "30000000-0000-4000-8000-000000000004";

	static String treeItem(String name) {
		return "//div[contains(@class,'gwt-TreeItem') and normalize-space()='" + name + "']";
	}

	static String tile(String name) {
		return "//table[contains(@class,'txtImage') and .//img[@title='" + name + "']]";
	}

	static String button(String text) {
		return "//button[normalize-space()='" + text + "']";
	}

	/** The names of the tiles shown, once they are the expected ones. */
	static void tiles(String names) throws Exception {
		waitFor(d -> names.equals(((JavascriptExecutor) d).executeScript("return Array.from("
				+ "document.querySelectorAll('table.txtImage')).filter(e => e.offsetParent).map(e => e.innerText.trim()).join()")));
	}

	/** Opens the window, which opens its first producer and shows that producer's last folder. */
	static WebDriver start() throws Exception {
		WebDriver d = open("window=ElSel&sessionID=es");
		tiles("KW");
		return d;
	}

	@Test
	public void browseByProducer() throws Exception {
		WebDriver d = start();
		find(treeItem("Przepustnice")).click();
		new Actions(d).doubleClick(find(tile("Przepustnice regulacyjne"))).perform();
		tiles("PR");
		// a folder two levels down keeps its own place in the tree
		assertEquals(1, d.findElements(By.xpath(treeItem("Przepustnice regulacyjne"))).size());
		find(treeItem("Klimatech")).click();
		tiles("Nawiewniki,Klapy");
		// a folder found only in the producer's last branch, with no subfolders of its own
		new Actions(d).doubleClick(find(tile("Klapy"))).perform();
		tiles("KP");
	}

	@Test
	public void missingTexts() throws Exception {
		WebDriver d = start();
		find(treeItem("Klimatech")).click();
		// Anemostaty comes without a description, and its AS without a date
		new Actions(d).doubleClick(find(tile("Nawiewniki"))).perform();
		tiles("Anemostaty,KN");
		new Actions(d).doubleClick(find(tile("Anemostaty"))).perform();
		tiles("AS,AW");
	}

	@Test
	public void browseByCategory() throws Exception {
		start();
		find("//div[contains(@class,'gwt-TabLayoutPanelTab') and normalize-space()='Wszystkie']").click();
		find(treeItem("Zawory")).click();
		tiles("ZR,ZZ");
	}

	@Test
	public void elementDetailsAndMaterials() throws Exception {
		WebDriver d = start();
		find(tile("KW")).click();
		find("//div[normalize-space()='Kratka z kierownicami poziomymi']");
		find("//div[normalize-space()='Aerovent Sp. z o.o.']");
		find("//div[contains(normalize-space(),'ul. Wiatrowa 5')]");
		find("//div[contains(normalize-space(),'www.aerovent.example')]");
		assertTrue(find("//img[contains(@src,'/img/elements/kw.png')]").isDisplayed());
		find(button("Cennik")).click();
		waitFor(w -> w.getWindowHandles().size() == 2);
		String price = d.getWindowHandles().stream().filter(h -> !h.equals(d.getWindowHandle())).findFirst().get();
		assertTrue(d.switchTo().window(price).getCurrentUrl().contains(".pdf"));
	}

	@Test
	public void filtersByProducerAndCategory() throws Exception {
		start();
		new Select(find("(//select)[1]")).selectByVisibleText("Klimatech");
		find(treeItem("Klimatech"));
		waitFor(d -> d.findElements(By.xpath(treeItem("Aerovent"))).isEmpty());
		start();
		new Select(find("(//select)[2]")).selectByVisibleText("Zawory");
		waitFor(d -> d.findElements(By.xpath(treeItem("Aerovent"))).isEmpty());
		find(treeItem("Hydrotherm"));
	}

	@Test
	public void selectElementTellsTheHost() throws Exception {
		start();
		find(tile("KW")).click();
		find(button("Wstaw")).click();
		String message = waitForMessage("PS24_open_element|");
		assertEquals("PS24_open_element|" + KW + "|Prd{10000000-0000-4000-8000-000000000001}@Aerovent"
				+ "@Fld{20000000-0000-4000-8000-000000000014}@Kratki", message);
	}

	@Test
	public void navigation() throws Exception {
		start();
		find(button("\u25B2")).click();
		tiles("Przepustnice,Kratki");
		find(button("\u25C0")).click();
		tiles("KW");
		find(button("\u25B6")).click();
		tiles("Przepustnice,Kratki");
		find(button("\u2630")).click();
		waitFor(d -> !d.findElement(By.xpath(treeItem("Hydrotherm"))).isDisplayed());
		find(button("\u2630")).click();
		find(treeItem("Hydrotherm"));
		find("//div[normalize-space()='Element']/following::img[1]").click();
		waitFor(d -> !d.findElement(By.xpath("//div[normalize-space()='Typ']")).isDisplayed());
		find(button("Zamknij")).click();
		waitForMessage("closeMainWnd");
	}

	static void menu(WebElement target, String item) throws Exception {
		new Actions(Browser.driver()).contextClick(target).perform();
		find("//td[normalize-space()='" + item + "']").click();
	}

	static WebElement folder(int index) throws Exception {
		return Browser.driver().findElements(By.xpath(treeItem("Nowy Folder"))).get(index);
	}

	@Test
	public void myElements() throws Exception {
		WebDriver d = start();
		WebElement user = find("//div[contains(@class,'gwt-TabLayoutPanelTab') and normalize-space()='Użytkownika']");
		user.click();
		menu(find(treeItem("Moje elementy")), "Nowy folder");
		menu(find(treeItem("Moje elementy")), "Nowy folder");
		menu(folder(1), "Nowy folder");
		// drag KW from the catalogue onto the first new folder in the tree
		find("//div[contains(@class,'gwt-TabLayoutPanelTab') and normalize-space()='Wybrane']").click();
		String drag = "var dt = new DataTransfer();"
				+ "function fire(el, type) { return el.dispatchEvent(new DragEvent(type, {bubbles: true, cancelable: true, dataTransfer: dt})); }"
				+ "fire(arguments[0], 'dragstart'); var allowed = !fire(arguments[1], 'dragover');"
				+ "fire(arguments[1], 'drop'); return allowed;";
		boolean dropAllowed = (Boolean) ((JavascriptExecutor) d).executeScript(drag, find(tile("KW")),
				folder(0).findElement(By.xpath("./div")));
		assertTrue(dropAllowed);
		user.click();
		folder(0).click();
		tiles("KW");
		menu(find(tile("KW")), "Usun");
		tiles("");
		// a folder dragged from the user panel is copied with its own folder
		find(treeItem("Moje elementy")).click();
		tiles("Nowy Folder,Nowy Folder");
		((JavascriptExecutor) d).executeScript(drag, d.findElements(By.xpath(tile("Nowy Folder"))).get(1),
				folder(0).findElement(By.xpath("./div")));
		waitFor(x -> x.findElements(By.xpath(treeItem("Nowy Folder"))).size() == 5);
		// removing the first folder renumbers the second and the folder inside it
		menu(folder(0), "Usun");
		menu(folder(1), "Zmien nazwe");
		find("//input[contains(@class,'gwt-TextBox')]").clear();
		find("//input[contains(@class,'gwt-TextBox')]").sendKeys("Kratki\n");
		find(treeItem("Kratki"));
		assertEquals(1, d.findElements(By.xpath(treeItem("Nowy Folder"))).size());
	}

	@Test
	public void hostFiltersLaterRequests() throws Exception {
		WebDriver d = start();
		((JavascriptExecutor) d).executeScript("getGryfitMessage('set_elements_filter|<ELEMENT GUID=\"{30000000-0000-4000-8000-000000000007}\"/>')");
		find(treeItem("Klimatech")).click();
		tiles("Nawiewniki");
	}
}
