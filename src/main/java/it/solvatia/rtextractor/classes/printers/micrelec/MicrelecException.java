/*
 * Checked exception carrying a MicrelecErrorType alongside the message, letting callers branch on
 * the type without parsing text.
 */
package it.solvatia.rtextractor.classes.printers.micrelec;

public class MicrelecException extends Exception {
    private MicrelecErrorType errorType;

    public MicrelecException(MicrelecErrorType pErrorType, String pMessage) {
        super(pMessage);
        this.errorType = pErrorType;
    }

    public MicrelecErrorType getErrorType() {
        return this.errorType;
    }
}
