/*
 * Payload holding the license number returned for an activation code, read from the License JSON
 * field.
 */
package it.solvatia.rtextractor.licenses;

import com.google.gson.annotations.SerializedName;

public class LicenseNumberResponse {

    @SerializedName("License")
    private String license;


    public LicenseNumberResponse(String license) {
        this.license = license;
    }


    public String getLicense() {
        return this.license;
    }
}
