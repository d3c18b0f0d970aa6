/*
 * Stand-in for the ksoap2-android library, which no registry here serves: a small working
 * replacement, built on kxml2, with only what the dashboard classes call.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** Elements written into the SOAP Header. */
    public Element[] headerOut;

    /**
     * Keeps only the version; ksoap2's also sets namespaces.
     */
    public SoapEnvelope(int version) {
        this.version = version;
    }
}
