/*
 * Opens the battery window, fills its fields and checks that Ok leads to the modification window.
 */
package com.callenia.flm;

import static com.callenia.flm.Browser.find;
import static com.callenia.flm.Browser.open;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;

/** The battery window from its URL. */
public class BatteryIT {

	static String caption(String text) {
		return "//div[contains(@class,'Caption') and normalize-space()='" + text + "']";
	}

	static WebElement box(String label) throws Exception {
		// The input sits in the cell right after the label's cell; it is cleared so sendKeys
		// replaces the value rather than appending to it.
		WebElement box = find("//div[text()='" + label + "']/../following-sibling::td[1]/input");
		box.clear();
		return box;
	}

	@Test
	public void okOpensBatteryModification() throws Exception {
		open("window=Battery");
		find(caption("General conditions"));
		new Select(find("//select")).selectByVisibleText("VENDOR VX-4");
		WebElement width = box("Szerokosc baterii");
		width.sendKeys("12a-3.4");
		// From "12a-3.4" the letter, minus sign and dot are dropped.
		assertEquals("only digits are taken", "1234", width.getAttribute("value"));
		box("Wysokosc baterii").sendKeys("800");
		find("//button[text()='Ok']").click();
		find(caption("Battery modification"));
	}
}
