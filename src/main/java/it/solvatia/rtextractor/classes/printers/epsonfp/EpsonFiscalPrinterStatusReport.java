/*
 * Immutable pair of firmware version and memory status strings, set once by the constructor and
 * read through getters.
 */
package it.solvatia.rtextractor.classes.printers.epsonfp;

/**
   Report dello stato della stampante fiscale.
 */
public class EpsonFiscalPrinterStatusReport {
    private String fwVersion;
    private String mfStatus;

    public EpsonFiscalPrinterStatusReport(String fwVersion, String mfStatus) {
        this.fwVersion = fwVersion;
        this.mfStatus = mfStatus;
    }

    public String getFwVersion() {
        return this.fwVersion;
    }

    public String getMfStatus() {
        return this.mfStatus;
    }
}
