/*
 * Async twin of XmlService for GWT RPC: each call returns at once and hands its result to the
 * callback.
 */
package com.callenia.flm.client.services.ElementProperties;

import com.callenia.flm.shared.payloads.XmlPayload;
import com.google.gwt.user.client.rpc.AsyncCallback;

public interface XmlServiceAsync {
	void getXml(String xmlName, int latency, AsyncCallback<String> callback);

	void sendRequest(XmlPayload requestPayload, AsyncCallback<XmlPayload> callback);
}
