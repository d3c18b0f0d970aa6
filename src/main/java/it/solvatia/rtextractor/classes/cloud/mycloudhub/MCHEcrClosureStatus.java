/*
 * Status of one file as reported back by the service: its name, whether it exists there and its
 * XML status, read by Gson from Filename, Exists and XmlStatus.
 */
package it.solvatia.rtextractor.classes.cloud.mycloudhub;

import com.google.gson.annotations.SerializedName;

public class MCHEcrClosureStatus {
    @SerializedName("Filename")
    private String filename;

    @SerializedName("Exists")
    private boolean exists;

    @SerializedName("XmlStatus")
    private Integer xmlStatus;

    /**
     * Returns 0 when the reply omitted XmlStatus or sent null, so callers always get a plain
     * number from this getter.
     */
    public Integer getXmlStatus() {
        return xmlStatus == null ? 0 : xmlStatus;
    }

    public MCHEcrClosureStatus(String filename, boolean exists, Integer xmlStatus) {
        this.filename = filename;
        this.exists = exists;
        this.xmlStatus = xmlStatus;
    }

    public String getFilename() {
        return filename;
    }

    public boolean isExists() {
        return exists;
    }
}
