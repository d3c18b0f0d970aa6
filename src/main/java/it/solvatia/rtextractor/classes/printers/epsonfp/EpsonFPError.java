/*
 * Pairs an EpsonFPErrorType with free-text detail; neither field can change after construction.
 */
package it.solvatia.rtextractor.classes.printers.epsonfp;

/**
   Errore di comunicazione con la stampante.
 */
public class EpsonFPError {
    private EpsonFPErrorType errorType;
    private String additionalInfo;

    /**
     * Delegates with an empty string, so additionalInfo is never null unless a caller passes null
     * to the two-argument form.
     */
    public EpsonFPError(EpsonFPErrorType errorType) {
        this(errorType, "");
    }

    public EpsonFPError(EpsonFPErrorType errorType, String additionalInfo) {
        this.errorType = errorType;
        this.additionalInfo = additionalInfo;
    }

    public String getAdditionalInfo() {
        return this.additionalInfo;
    }

    public EpsonFPErrorType getErrorType() {
        return this.errorType;
    }
}
