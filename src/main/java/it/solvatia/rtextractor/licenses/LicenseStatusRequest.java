/*
 * Request body sent to ask for a license's data. Gson writes the license number, the device id and
 * the AvoidCheckClientDevice flag under their JSON names.
 */
package it.solvatia.rtextractor.licenses;

import com.google.gson.annotations.SerializedName;

public class LicenseStatusRequest {

    @SerializedName("Device")
    private String deviceId;

    @SerializedName("AvoidCheckClientDevice")
    private boolean avoidCheckClientDevice;

    @SerializedName("License")
    private String license;


    public LicenseStatusRequest(String license, String deviceId) {
        this.license = license;
        this.deviceId = deviceId;
        // The constructor always sets this flag to true, and no setter changes it, so every
        // request sent asks to skip the client device check.
        this.avoidCheckClientDevice = true;
    }


    public String getDeviceId() {
        return this.deviceId;
    }

    public String getLicense() {
        return this.license;
    }


    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLicense(String license) {
        this.license = license;
    }

}
