/*
 * Holds the result of one request to the printer: a PrintFErrorType plus extra text, which is
 * usually an exception message when one was caught.
 */
package it.solvatia.rtextractor.classes.printers.rchprintf;

public class PrintFError {
    private PrintFErrorType printFErrorType;
    private String additionalInfo;

    public PrintFError(PrintFErrorType printFErrorType) {
        // The one-argument form uses an empty string, so getAdditionalInfo never returns null
        // through this constructor.
        this(printFErrorType, "");
    }

    public PrintFError(PrintFErrorType printFErrorType, String additionalInfo) {
        this.printFErrorType = printFErrorType;
        this.additionalInfo = additionalInfo;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public PrintFErrorType getErrorType() {
        return printFErrorType;
    }

}
