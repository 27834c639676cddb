/*
 * Shared test fixture: the first driver() call starts the configurator server (unless one already
 * answers), the Jetty server and the browser, and a shutdown hook stops them. Every helper goes
 * through driver(), so tests need no setup order. open resets the browser to one tab showing a
 * query of the app, and waitFor, find and waitForMessage poll the page for up to 20 seconds.
 */
package com.callenia.flm;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.UnexpectedAlertBehaviour;
import org.openqa.selenium.UnhandledAlertException;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * The test run's servers and browser, started once for all tests: the configurator stand-in
 * (stubs/configurator), the built web application on port 8888 and headless Chromium, in which
 * the code's *.example hosts resolve to this machine.
 */
public class Browser {
	/**
	 * Can be overridden with the app.port system property.
	 */
	static final int PORT = Integer.getInteger("app.port", 8888);
	public static final String APP = "http://localhost:" + PORT + "/FLMNet.html";
	private static ChromeDriver driver;

	public static synchronized ChromeDriver driver() throws Exception {
		// Synchronized and null-checked, so the servers and the browser start once per run.
		if (driver == null) {
			// a stand-in that is already running is used as it is
			Process stub = listening(15990) ? null
					: new ProcessBuilder("java", "stubs/configurator/ConfiguratorServer.java").inheritIO().start();
			Server server = new Server(PORT);
			server.setHandler(new WebAppContext(new File("target/flm-1.0").getAbsolutePath(), "/"));
			server.start();
			// Waits up to 100 times 200 ms, about 20 seconds, for the configurator's port; if it
			// never opens, startup goes on and the tests fail later.
			for (int i = 0; i < 100 && !listening(15990); i++) {
				Thread.sleep(200);
			}
			System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
			ChromeOptions options = new ChromeOptions();
			options.setBinary("/usr/bin/chromium");
			// Accepting stray alerts keeps them from blocking later commands.
			options.setUnhandledPromptBehaviour(UnexpectedAlertBehaviour.ACCEPT);
			options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-quic", "--no-first-run",
					"--disable-background-networking", "--disable-component-update", "--disable-sync",
					"--window-size=1280,900", "--host-resolver-rules=MAP *.example 127.0.0.1",
					"--user-data-dir=" + java.nio.file.Files.createTempDirectory("chromium"));
			driver = new ChromeDriver(options);
			// Quits the browser, stops the configurator only if this run started it, then stops
			// Jetty, ignoring errors from that stop.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				driver.quit();
				if (stub != null) {
					stub.destroy();
				}
				try {
					server.stop();
				} catch (Exception e) {
				}
			}));
		}
		return driver;
	}

	/**
	 * A successful TCP connect means something listens; any failure counts as not listening.
	 */
	private static boolean listening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Opens the app with the given query in the one browser tab, closing any other. */
	public static WebDriver open(String query) throws Exception {
		WebDriver d = driver();
		// The first handle from the iterator is kept and every other tab closed, so each test
		// starts with one tab whatever the last test opened.
		String first = d.getWindowHandles().iterator().next();
		for (String handle : d.getWindowHandles()) {
			if (!handle.equals(first)) {
				d.switchTo().window(handle).close();
			}
		}
		d.switchTo().window(first);
		d.get(APP + "?" + query);
		return d;
	}

	public static <T> T waitFor(Function<WebDriver, T> condition) throws Exception {
		try {
			return new WebDriverWait(driver(), Duration.ofSeconds(20)).ignoring(StaleElementReferenceException.class,
					UnhandledAlertException.class)
					.until(condition);
		} catch (RuntimeException e) {
			// On a timeout the current URL and page source are printed before the exception is
			// rethrown.
			System.err.println("DEBUG " + driver().getCurrentUrl() + "\n" + driver().getPageSource());
			throw e;
		}
	}

	public static WebElement find(String xpath) throws Exception {
		return waitFor(d -> {
			List<WebElement> found = d.findElements(By.xpath(xpath));
			// Null while no match is displayed keeps the wait going; the first displayed match
			// wins.
			return found.stream().filter(WebElement::isDisplayed).findFirst().orElse(null);
		});
	}

	/** The host page's log of the messages the configurator sent it. */
	public static String messages() throws Exception {
		return (String) ((JavascriptExecutor) driver()).executeScript("return document.getElementById('messages').innerText;");
	}

	public static String waitForMessage(String start) throws Exception {
		return waitFor(d -> {
			for (String line : ((String) ((JavascriptExecutor) d).executeScript(
					"return document.getElementById('messages').innerText;")).split("\n")) {
				// Null keeps polling until a logged line starts with the prefix; that line is
				// returned whole.
				if (line.startsWith(start)) {
					return line;
				}
			}
			return null;
		});
	}
}
