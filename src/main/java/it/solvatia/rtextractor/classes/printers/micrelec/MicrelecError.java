/*
 * Mutable error record for the Micrelec printer: an error type plus detail text, both replaceable
 * through setters.
 */
package it.solvatia.rtextractor.classes.printers.micrelec;

/**
   Errore di comunicazione con la stampante.
 */
public class MicrelecError {
    private MicrelecErrorType errorType;
    private String additionalInfo;

    public MicrelecError(MicrelecErrorType errorType, String additionalInfo) {
        this.errorType = errorType;
        this.additionalInfo = additionalInfo;
    }

    /**
     * Sets additionalInfo to an empty string, so this form matches passing "" to the two-argument
     * constructor.
     */
    public MicrelecError(MicrelecErrorType errorType) {
        this.errorType = errorType;
        this.additionalInfo = "";
    }

    public String getAdditionalInfo() {
        return this.additionalInfo;
    }

    public MicrelecErrorType getErrorType() {
        return this.errorType;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setErrorType(MicrelecErrorType errorType) {
        this.errorType = errorType;
    }
}
