/*
 * Checked exception carrying a CustomDLLErrorType, so the catch in sendSingleCommand can rebuild
 * lastError from its type and message.
 */
package it.solvatia.rtextractor.classes.printers.customdll;

public class CustomDLLException extends Exception {

    private CustomDLLErrorType errorType;

    public CustomDLLException(CustomDLLErrorType customDLLErrorType, String msg) {
        super(msg);
        errorType = customDLLErrorType;
    }

    public CustomDLLErrorType getErrorType() {
        return errorType;
    }
}
