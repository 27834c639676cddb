/*
 * Serialisable GWT RPC value carrying an XML body with an error code and a payload type; every
 * field is null until its setter runs, and the type has no getter here.
 */
package com.callenia.flm.shared.payloads;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * The XML that XmlService carries, with its kind and error code.
 */
public class XmlPayload implements IsSerializable {
	public enum ErrorCode {
		NO_ERROR, SERVER_ERROR
	}

	public enum PayloadType {
		RESPONSE
	}

	private ErrorCode errorCode;
	private PayloadType type;
	private String xmlBody;

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public void setType(PayloadType type) {
		this.type = type;
	}

	public String getXmlBody() {
		return xmlBody;
	}

	public void setXmlBody(String xmlBody) {
		this.xmlBody = xmlBody;
	}
}
