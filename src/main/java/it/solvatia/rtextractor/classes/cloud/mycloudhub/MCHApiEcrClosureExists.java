/*
 * Pairs a file name with its numeric XML status in a JSON object whose two fields are marked for
 * Gson under the names Filename and XmlStatus.
 */
package it.solvatia.rtextractor.classes.cloud.mycloudhub;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MCHApiEcrClosureExists {
    @SerializedName("Filename")
    @Expose
    private String filename;

    @SerializedName("XmlStatus")
    @Expose
    private Integer xmlStatus;


    /**
     * The int argument is boxed into the Integer field, so an instance built here starts with a
     * non-null status; setXmlStatus can still store null.
     */
    public MCHApiEcrClosureExists(String filename, int xmlStatus) {
        this.filename = filename;
        this.xmlStatus = xmlStatus;
    }

    public String getFilename() {
        return filename;
    }

    public Integer getXmlStatus() {
        return xmlStatus;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setXmlStatus(Integer xmlStatus) {
        this.xmlStatus = xmlStatus;
    }
}
