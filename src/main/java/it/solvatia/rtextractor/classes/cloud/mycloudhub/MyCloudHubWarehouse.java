/*
 * One warehouse as Gson reads it from "Id" and "Description"; the settings screen shows the
 * description and stores the id as text.
 */
package it.solvatia.rtextractor.classes.cloud.mycloudhub;

import com.google.gson.annotations.SerializedName;

public class MyCloudHubWarehouse {
    @SerializedName("Id")
    private int id;

    @SerializedName("Description")
    private String description;

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
