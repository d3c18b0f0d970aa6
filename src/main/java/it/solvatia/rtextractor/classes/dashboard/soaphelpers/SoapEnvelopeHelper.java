/*
 * Wraps one ksoap2 SOAP 1.1 call. The constructor creates the request object, an envelope with the
 * dotNet flag set, and the SOAPAction HTTP header. Callers then add items, SOAP headers, HTTP
 * headers and mappings, and finally sendRequest serializes, posts, and packages both dumps with
 * the response text. Everything must be added before sendRequest, and the dump getters depend on
 * sendRequest having created the transport.
 */
package it.solvatia.rtextractor.classes.dashboard.soaphelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelopeHelper {

    private SoapObject soapRequest;
    private SoapSerializationEnvelope soapEnvelope;
    private HttpTransportSE httpTransport;
    private String namespace;
    private String methodName;
    private String soapAction;
    private String url;

    /**
     * Raw list of HeaderProperty objects, passed as-is to the transport on each send.
     */
    private List headers = new ArrayList();

    public SoapEnvelopeHelper(String namespace,String url, String methodName) {

        this.namespace = namespace;
        this.url = url;
        this.methodName = methodName;
        this.soapAction = namespace + methodName;

        soapRequest = new SoapObject(namespace,methodName);
        soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet=true;

        addHttpHeaderToRequest("SOAPAction",soapAction);

    }

    public void addItemToRequest(String itemName , Object value, String addMappingName){

        PropertyInfo pi=new PropertyInfo();
        pi.setName(itemName);
        pi.setValue(value);
        // value.getClass() means a null value throws NullPointerException here.
        pi.setType(value.getClass());

        soapRequest.addProperty(pi);
        // Registers the value's runtime class under addMappingName in this namespace, so the
        // envelope can serialize it.
        soapEnvelope.addMapping(namespace, addMappingName, value.getClass());

    }

    public void addSoapHeadersToRequest(String headerName, HashMap<String,String> items){

        Element header = new Element().createElement(namespace, headerName);

        for (Map.Entry<String, String> entry : items.entrySet()) {

            Element itemElement = new Element().createElement(namespace, entry.getKey());

            itemElement.addChild(Element.TEXT, entry.getValue());

            header.addChild(Element.ELEMENT, itemElement);

        }

        // Replaces any earlier header array, so only the header built by the most recent call is
        // sent.
        soapEnvelope.headerOut = new org.kxml2.kdom.Element[] { header };

    }

    public void addHttpHeaderToRequest(String name , String value){

        HeaderProperty httpHeaderProperty = new HeaderProperty(name,value);
        // Headers accumulate in call order, and a repeated name is added again rather than
        // replaced.
        headers.add(httpHeaderProperty);

    }

    public void registerDateType(){

        MarshalDate marshalDate = new MarshalDate();
        marshalDate.register(soapEnvelope);
    }

    public SoapEnvelopeResult sendRequest() throws IOException, XmlPullParserException {

        soapEnvelope.setOutputSoapObject(soapRequest);

        // A new transport is made on each send. debug = true is what makes it record requestDump
        // and responseDump.
        httpTransport=new HttpTransportSE(url);
        httpTransport.debug = true;

        httpTransport.call(soapAction, soapEnvelope,headers);

        // The result holds the raw request, the raw response and the string form of the envelope's
        // response.
        return new SoapEnvelopeResult(httpTransport.requestDump , httpTransport.responseDump, soapEnvelope.getResponse().toString());

    }

    public String getRequestDump(){
        // httpTransport stays null until sendRequest has reached its creation, so calling this
        // earlier throws NullPointerException.
        return httpTransport.requestDump;
    }
    public String getResponseDump(){
        return httpTransport.responseDump;
    }

    public SoapSerializationEnvelope getSoapEnvelope(){ return soapEnvelope; }
}
