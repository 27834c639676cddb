/*
 * Serves GWT RPC calls by contacting one fixed HTTP endpoint. getXml posts its argument as a
 * form-encoded body and returns a fixed string. sendRequest fetches the endpoint, ignores the
 * incoming payload, and wraps the reply text in a response payload with an error code.
 */
package com.callenia.flm.server.ElementProperties;

import com.callenia.flm.client.services.ElementProperties.XmlService;
import com.callenia.flm.shared.payloads.XmlPayload;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

@SuppressWarnings("serial")
public class XmlServiceImpl extends RemoteServiceServlet implements XmlService {
	
	
	private static String BOBIK_SERVER = "http://127.0.0.1:8888/";
	private static String TEST_SERVER_URI = "http://flm-test.example:15990/FLM4_PART/saveitem.php";

	/**
	 * The reply is read and dropped, so the result never depends on the server reply.
	 */
	@Override
	public String getXml(String xmlName, int latency) {
		
		try {
			URLConnection connection = new URL(TEST_SERVER_URI).openConnection();
			// Enabling output makes the HTTP connection send a POST. Opening the input stream
			// below is what sends the request and waits for the reply.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.getOutputStream().write(xmlName.getBytes("UTF-8"));
			connection.getInputStream().close();
		} catch (IOException ex) {
		  ex.printStackTrace();
		}
		return "zz";
	}

	@Override
	public XmlPayload sendRequest(XmlPayload requestPayload) {
		XmlPayload responsePayload = new XmlPayload(); 
		try {
            // No output is enabled, so this is a GET with no body, and requestPayload is not sent.
            URLConnection connection = new URL(TEST_SERVER_URI).openConnection();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            
            StringBuilder xmlOutput = new StringBuilder();
            String inputLine;

            // readLine drops line endings, so a reply of "<a>" and "<b>" on two lines becomes
            // "<a><b>".
            while ((inputLine = reader.readLine()) != null) {
            	xmlOutput.append(inputLine);
            }
            reader.close();
            responsePayload.setErrorCode(XmlPayload.ErrorCode.NO_ERROR);
            responsePayload.setType(XmlPayload.PayloadType.RESPONSE);
            responsePayload.setXmlBody(xmlOutput.toString());
            
            return responsePayload;
            
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		// Reached only after an exception; the body is left unset.
		responsePayload.setErrorCode(XmlPayload.ErrorCode.SERVER_ERROR);
        responsePayload.setType(XmlPayload.PayloadType.RESPONSE);
        return responsePayload; 		
	}
	
	

}
