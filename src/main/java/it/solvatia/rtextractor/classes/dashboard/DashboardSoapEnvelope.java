package it.solvatia.rtextractor.classes.dashboard;

import it.solvatia.rtextractor.classes.dashboard.soaphelpers.SoapEnvelopeHelper;

import java.util.HashMap;

public class DashboardSoapEnvelope extends SoapEnvelopeHelper {

    /**
     * Adds the Host and XML content headers and puts the credentials in an AuthHeader SOAP header;
     * a later SOAP header call replaces it.
     */
    public DashboardSoapEnvelope(String NAMESPACE,String URL, String METHOD_NAME,  String username , String password) {

        super(NAMESPACE,URL,METHOD_NAME );

        addHttpHeaderToRequest("Host", DashboardConstants.getHost());
        addHttpHeaderToRequest("Content-Type","text/xml; charset=utf-8");

        HashMap<String,String> hashMap = new HashMap<String,String>();
        hashMap.put("UserName", username);
        hashMap.put("Password", password);

        addSoapHeadersToRequest("AuthHeader", hashMap);
        registerDateType();
    }



}
