/*
 * Request body carrying an activation code, which Gson writes under the name ActivationCode, to
 * ask for the matching license number.
 */
package it.solvatia.rtextractor.licenses;

import com.google.gson.annotations.SerializedName;

public class LicenseNumberRequest {

    @SerializedName("ActivationCode")
    private String activationCode;


    public LicenseNumberRequest(String activationCode) {
        this.activationCode = activationCode;
    }


    public String getActivationCode() {
        return this.activationCode;
    }
}
