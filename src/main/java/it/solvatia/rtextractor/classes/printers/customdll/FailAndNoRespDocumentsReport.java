/*
 * Immutable pair of document counts parsed from an RT-documents check; requestClosingData stores
 * noRespDocs as rtFilesToSend and failedDocs as rtFilesRejected.
 */
package it.solvatia.rtextractor.classes.printers.customdll;

public class FailAndNoRespDocumentsReport {

    private int failedDocs;
    private int noRespDocs;

    /**
     * Takes the failed count first, then the no-response count.
     */
    public FailAndNoRespDocumentsReport(int failedDocs, int noRespDocs) {
        this.failedDocs = failedDocs;
        this.noRespDocs = noRespDocs;
    }

    public int getFailedDocs() {
        return failedDocs;
    }

    public int getNoRespDocs() {
        return noRespDocs;
    }
}
