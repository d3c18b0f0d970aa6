/*
 * Pairs an error type with free text, either a trimmed printer reply or an exception message;
 * CustomDLLSocketPrinter keeps one as lastError and replaces it on every reply.
 */
package it.solvatia.rtextractor.classes.printers.customdll;

public class CustomDLLError {

    private CustomDLLErrorType customDLLErrorType;
    private String additionalInfo;

    public CustomDLLError(CustomDLLErrorType customDLLErrorType) {
        // Stores an empty string rather than null, so getAdditionalInfo is safe to concatenate.
        this(customDLLErrorType, "");
    }

    public CustomDLLError(CustomDLLErrorType customDLLErrorType, String additionalInfo) {
        this.customDLLErrorType = customDLLErrorType;
        this.additionalInfo = additionalInfo;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public CustomDLLErrorType getCustomDLLErrorType() {
        return customDLLErrorType;
    }
}
