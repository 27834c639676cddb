package com.callenia.flm;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Both XmlService methods, called as GWT-RPC through the running servlet. */
public class XmlServiceIT {
	static final String PAYLOAD = "com.callenia.flm.shared.payloads.XmlPayload";

	/** Posts a GWT-RPC request whose string table starts with the module URL, policy and service. */
	static String call(String strings, String tail) throws Exception {
		Browser.driver();
		File policy = new File("target/flm-1.0/flmnet").listFiles((d, n) -> n.endsWith(".gwt.rpc"))[0];
		String[] table = ("http://localhost:" + Browser.PORT + "/flmnet/|" + policy.getName().replace(".gwt.rpc", "")
				+ "|com.callenia.flm.client.services.ElementProperties.XmlService|" + strings.replace("$SIG",
				Files.lines(policy.toPath()).filter(l -> l.startsWith(PAYLOAD + ",")).findFirst().get().split(", ")[5]))
				.split("\\|");
		HttpURLConnection c = (HttpURLConnection) new URL(table[0] + "xml").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
		c.setRequestProperty("X-GWT-Permutation", "test");
		c.getOutputStream().write(("7|0|" + table.length + "|" + String.join("|", table) + "|1|2|3|" + tail)
				.getBytes(StandardCharsets.UTF_8));
		String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		System.out.println("XmlService " + strings + " -> " + reply);
		return reply;
	}

	@Test
	public void getXmlAndSendRequest() throws Exception {
		String xml = call("getXml|java.lang.String/2004016611|I|<hello/>", "4|2|5|6|7|5|");
		assertTrue(xml, xml.startsWith("//OK") && xml.contains("\"zz\""));
		// the argument: an XmlPayload with no error code, no type and the body <hello/>
		String payload = call("sendRequest|$SIG|<hello/>", "4|1|5|5|0|0|6|");
		// read backwards: an XmlPayload (1) with errorCode NO_ERROR (2, 0), type RESPONSE (3, 0) and the stand-in's body (4)
		assertTrue(payload, payload.startsWith("//OK[4,0,3,0,2,1,") && payload.contains("saveitem status"));
	}
}
