package com.callenia.flm;

import static com.callenia.flm.Browser.find;
import static com.callenia.flm.Browser.open;
import org.junit.Test;

/** ES jobs: the element-selection window from its URL, against the stand-in catalogue. */
public class ElementSelectionIT {

	static String treeItem(String name) {
		return "//div[contains(@class,'gwt-TreeItem') and normalize-space()='" + name + "']";
	}

	static String tile(String name) {
		return "//table[contains(@class,'txtImage') and normalize-space()='" + name + "']";
	}

	@Test
	public void browseByProducer() throws Exception {
		open("window=ElSel");
		find(treeItem("Hydrotherm"));
		// on start the window opens the first producer and shows its last folder
		find(tile("KW"));
		find(treeItem("Klimatech")).click();
		find(tile("Nawiewniki"));
		find(tile("Klapy"));
	}
}
