/*
 * Request body naming one file; Gson writes its only field under the key "Filename".
 */
package it.solvatia.rtextractor.classes.cloud.mycloudhub;

import com.google.gson.annotations.SerializedName;

public class MCHXmlFileName {
    @SerializedName("Filename")
    private String filename;

    public MCHXmlFileName(String filename) {
        this.filename = filename;
    }
}
