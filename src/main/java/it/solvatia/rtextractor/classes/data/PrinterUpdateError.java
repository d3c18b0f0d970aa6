/*
 * Read-only result of a printer update: a success flag and a message, both fixed at construction.
 */
package it.solvatia.rtextractor.classes.data;

public class PrinterUpdateError {

    private boolean updateSuccess;
    private String updateErrorMessage;

    public PrinterUpdateError(boolean updateSuccess, String updateErrorMessage) {
        this.updateSuccess = updateSuccess;
        this.updateErrorMessage = updateErrorMessage;
    }

    public String getUpdateErrorMessage() {
        return updateErrorMessage;
    }

    public boolean isUpdateSuccess() {
        return updateSuccess;
    }
}
