/*
 * Builds the request body that asks which XML file names the service already has: one
 * MCHXmlFileName per RTFile, kept in input order and serialized under XmlFileNames.
 */
package it.solvatia.rtextractor.classes.cloud.mycloudhub;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.solvatia.rtextractor.classes.data.RTFile;

import java.util.ArrayList;
import java.util.List;

public class MCHApiEcrClosuresExistRequest {

    @SerializedName("XmlFileNames")
    @Expose
    private List<MCHXmlFileName> xmlFileNames = null;

    /**
     * Only each file's name is copied. An empty input list gives an empty array in the JSON, not a
     * missing field.
     */
    public MCHApiEcrClosuresExistRequest(List<RTFile> rtFiles) {
        xmlFileNames = new ArrayList<>();
        for (RTFile rtFile : rtFiles) {
            xmlFileNames.add(new MCHXmlFileName(rtFile.getFileName()));
        }
    }

    /**
     * Starts with an empty list for callers that fill it through the getter or replace it with the
     * setter.
     */
    public MCHApiEcrClosuresExistRequest() {
        xmlFileNames = new ArrayList<>();
    }

    public List<MCHXmlFileName> getMCHXmlFileNames() {
        return xmlFileNames;
    }

    public void setMCHXmlFileNames(List<MCHXmlFileName> xmlFileNames) {
        this.xmlFileNames = xmlFileNames;
    }

}
