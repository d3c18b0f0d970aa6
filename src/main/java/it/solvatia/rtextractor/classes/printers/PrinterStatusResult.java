/*
 * Ties a printer key and a message to one PrinterStatus. All three are set only in the
 * constructor, whose argument order is key, message, status, and are read back through getters.
 */
package it.solvatia.rtextractor.classes.printers;

public class PrinterStatusResult {
    private String message;
    private String printerKey;
    private PrinterStatus status;

    public PrinterStatusResult(String printerKey, String message, PrinterStatus status) {
        this.printerKey = printerKey;
        this.message = message;
        this.status= status;
    }

    public String getMessage() {
        return message;
    }

    public String getPrinterKey() {
        return printerKey;
    }

    public PrinterStatus getStatus() {
        return status;
    }
}
