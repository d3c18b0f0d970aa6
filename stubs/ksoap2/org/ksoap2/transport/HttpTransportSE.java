/*
 * Stand-in for the ksoap2-android library, which no registry here serves: a small working
 * replacement, built on kxml2, with only what the dashboard classes call.
 */
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Posts the envelope over HTTP(S) and parses the answer into it. */
public class HttpTransportSE {

    private final String url;
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * This returns nothing, unlike ksoap2-android, where the call that takes a header list returns
     * the HTTP response headers.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope, List headers) throws IOException, XmlPullParserException {
        StringWriter request = new StringWriter();
        KXmlSerializer serializer = new KXmlSerializer();
        serializer.setOutput(request);
        serializer.startDocument("UTF-8", null);
        envelope.write(serializer);
        serializer.endDocument();
        byte[] body = request.toString().getBytes(StandardCharsets.UTF_8);
        if (debug) {
            requestDump = request.toString();
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            if (headers != null) {
                for (Object header : headers) {
                    HeaderProperty property = (HeaderProperty) header;
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(buffer);
                in.close();
            }
            String response = buffer.toString(StandardCharsets.UTF_8.name());
            if (debug) {
                responseDump = response;
            }
            XmlPullParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(response));
            envelope.parse(parser);
        } finally {
            connection.disconnect();
        }
    }
}
