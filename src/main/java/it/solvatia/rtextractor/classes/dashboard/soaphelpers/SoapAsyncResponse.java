/*
 * Callback that SoapRequestAsync invokes with the request result once the call finishes, whether
 * it succeeded or failed.
 */
package it.solvatia.rtextractor.classes.dashboard.soaphelpers;

public interface SoapAsyncResponse {
    void soapRequestFinish(SoapEnvelopeResult result);
}
