/*
 * Stand-in for the ksoap2-android library, which no registry here serves: a small working
 * replacement, built on kxml2, with only what the dashboard classes call.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

/**
 * Writes the request from the body object's properties (KvmSerializable objects as nested
 * elements, vectors as repeated elements) and reads the text of the response's result element.
 * With dotNet set, every element is written in the call's namespace, without type attributes.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    private SoapObject bodyOut;
    private String response;
    private String fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * The dotNet output names each element after its property and writes no types, so a mapping
     * changes nothing here.
     */
    public void addMapping(String namespace, String name, Class clazz) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    /**
     * The result element's text; a SOAP fault is thrown with its fault string.
     */
    public Object getResponse() throws IOException {
        // A SOAP fault surfaces here as a plain IOException carrying the fault string, unlike
        // ksoap2-android, which throws a SoapFault. A successful result comes back as the result
        // element's text String, where the library gives its parsed result object, such as a
        // SoapPrimitive.
        if (fault != null) {
            throw new IOException(fault);
        }
        return response;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("soap", ENV);
        writer.startTag(ENV, "Envelope");
        if (headerOut != null) {
            writer.startTag(ENV, "Header");
            for (org.kxml2.kdom.Element header : headerOut) {
                header.write(writer);
            }
            writer.endTag(ENV, "Header");
        }
        writer.startTag(ENV, "Body");
        String namespace = bodyOut.namespace;
        writer.setPrefix("", namespace);
        writer.startTag(namespace, bodyOut.name);
        for (PropertyInfo property : bodyOut.properties) {
            writeProperty(writer, namespace, property.name, property.value, property);
        }
        writer.endTag(namespace, bodyOut.name);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    private void writeProperty(XmlSerializer writer, String namespace, String name, Object value, PropertyInfo info) throws IOException {
        if (value instanceof List && info != null && info.elementType != null) {
            writer.startTag(namespace, name);
            for (Object item : (List) value) {
                writeProperty(writer, namespace, info.elementType.name, item, info.elementType);
            }
            writer.endTag(namespace, name);
            return;
        }
        writer.startTag(namespace, name);
        if (value instanceof KvmSerializable) {
            KvmSerializable object = (KvmSerializable) value;
            for (int i = 0; i < object.getPropertyCount(); i++) {
                PropertyInfo childInfo = new PropertyInfo();
                object.getPropertyInfo(i, new Hashtable(), childInfo);
                writeProperty(writer, namespace, childInfo.name, object.getProperty(i), childInfo);
            }
        } else if (value instanceof Date) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            writer.text(format.format((Date) value));
        } else if (value != null) {
            writer.text(value.toString());
        }
        writer.endTag(namespace, name);
    }

    /**
     * Reads Envelope/Body: a Fault keeps its faultstring, otherwise the first element's first
     * child element (the call's result) gives the response text.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        response = null;
        fault = null;
        int depthOfBody = -1;
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (depthOfBody < 0) {
                if ("Body".equals(parser.getName())) {
                    depthOfBody = parser.getDepth();
                }
            } else if ("faultstring".equals(parser.getName())) {
                fault = parser.nextText();
                return;
            } else if (parser.getDepth() == depthOfBody + 2) {
                response = parser.nextText();
                return;
            }
        }
    }
}
