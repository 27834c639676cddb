/*
 * Synchronous GWT RPC interface; clients reach it through XmlServiceAsync, and the annotated path
 * is resolved relative to the module's base URL.
 */
package com.callenia.flm.client.services.ElementProperties;

import com.callenia.flm.shared.payloads.XmlPayload;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * RPC service of XmlServiceImpl, registered in web.xml under the module's path.
 */
@RemoteServiceRelativePath("xml")
public interface XmlService extends RemoteService {
	String getXml(String xmlName, int latency);

	XmlPayload sendRequest(XmlPayload requestPayload);
}
