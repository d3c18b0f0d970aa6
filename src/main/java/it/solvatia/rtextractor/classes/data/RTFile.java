/*
 * Pairs a file's name and content with an optional result name and content, a Joda-Time closure
 * date and an RTFileStatus. Three constructors cover name and content only, name and content plus
 * result, or nothing at all, with the rest filled in through setters. The two content getters
 * return "" in place of null, while names, date and status can still come back null.
 */
package it.solvatia.rtextractor.classes.data;

import org.joda.time.DateTime;

public class RTFile {

    private String fileName;
    private String fileContent;
    private String resultName;
    private String resultContent;
    private DateTime closureDate;
    private RTFileStatus status;

    public RTFile(String fileName, String fileContent) {
        this.fileName = fileName;
        this.fileContent = fileContent;
    }

    public RTFile(String fileName, String fileContent, String resultName, String resultContent) {
        this.fileName = fileName;
        this.fileContent = fileContent;
        this.resultName = resultName;
        this.resultContent = resultContent;
    }

    public RTFile() {
    }

    public DateTime getClosureDate() {
        return closureDate;
    }

    /**
     * Returns "" for a null content, so callers can call length() or compare without a null check;
     * after setFileContent(null) this therefore reads back as "".
     */
    public String getFileContent() {
        return fileContent == null ? "" : fileContent;
    }

    public String getFileName() {
        return fileName;
    }

    public String getResultContent() {
        return resultContent == null ? "" : resultContent;
    }

    public String getResultName() {
        return resultName;
    }

    public RTFileStatus getStatus() {
        return status;
    }

    public void setClosureDate(DateTime closureDate) {
        this.closureDate = closureDate;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setResultContent(String resultContent) {
        this.resultContent = resultContent;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    public void setStatus(RTFileStatus status) {
        this.status = status;
    }
}
