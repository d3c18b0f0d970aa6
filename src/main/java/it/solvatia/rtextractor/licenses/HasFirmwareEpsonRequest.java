/*
 * Request body carrying one serial number, which Gson writes under the key "SerialNumber".
 */
package it.solvatia.rtextractor.licenses;

import com.google.gson.annotations.SerializedName;

public class HasFirmwareEpsonRequest {

    @SerializedName("SerialNumber")
    private String serialNumber;

    public HasFirmwareEpsonRequest(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
