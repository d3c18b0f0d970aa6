/*
 * Adapts the generic envelope helper to the dashboard service by adding Host and Content-Type HTTP
 * headers, an AuthHeader SOAP header carrying the user name and password, and date marshalling.
 */
package it.solvatia.rtextractor.classes.dashboard;

import it.solvatia.rtextractor.classes.dashboard.soaphelpers.SoapEnvelopeHelper;

import java.util.HashMap;

public class DashboardSoapEnvelope extends SoapEnvelopeHelper {

    public DashboardSoapEnvelope(String namespace,String url, String methodName,  String username , String password) {

        super(namespace,url,methodName );

        addHttpHeaderToRequest("Host", DashboardConstants.getHost());
        addHttpHeaderToRequest("Content-Type","text/xml; charset=utf-8");

        HashMap<String,String> credentials = new HashMap<String,String>();
        credentials.put("UserName", username);
        credentials.put("Password", password);

        // addSoapHeadersToRequest replaces headerOut instead of appending, so a later call on this
        // envelope would drop the AuthHeader.
        addSoapHeadersToRequest("AuthHeader", credentials);
        registerDateType();
    }



}
