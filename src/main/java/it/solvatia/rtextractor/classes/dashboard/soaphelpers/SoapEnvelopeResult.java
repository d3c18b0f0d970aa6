/*
 * Immutable record of one SOAP exchange, built in a single constructor call. Only the result has a
 * getter; the request and response dumps are stored but never read in this class.
 */
package it.solvatia.rtextractor.classes.dashboard.soaphelpers;

/**
 * The raw request and response of one SOAP call, and its result text (or the failure message).
 */
public class SoapEnvelopeResult {

    private String requestDump;
    private String responseDump;
    private String result;

    public SoapEnvelopeResult(String requestDump, String responseDump, String result) {
        this.requestDump = requestDump;
        this.responseDump = responseDump;
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
