/*
 * Stand-in for the ksoap2-android library, which no registry here serves: a small working
 * replacement, built on kxml2, with only what the dashboard classes call.
 */
package org.ksoap2.serialization;

import java.util.Date;

/** Registers java.util.Date; the envelope writes dates as xsd:dateTime in UTC. */
public class MarshalDate {

    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(XSD, "dateTime", Date.class);
    }
}
