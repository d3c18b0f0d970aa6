/*
 * Request body for adding an identifier to one module of a license; Gson writes the three public
 * fields under the names LicenseNumber, ModuleCode and Identifier.
 */
package it.solvatia.rtextractor.licenses;

import com.google.gson.annotations.SerializedName;

public class AddLicenseIdentifierRequest {

    @SerializedName("LicenseNumber")
    public String licenseNumber;

    @SerializedName("ModuleCode")
    public String moduleCode;

    @SerializedName("Identifier")
    public String identifier;


    /**
     * Values are stored as given, with no check for null or empty strings.
     */
    public AddLicenseIdentifierRequest(String licenseNumber, String moduleCode, String identifier) {
        this.licenseNumber = licenseNumber;
        this.moduleCode = moduleCode;
        this.identifier = identifier;
    }
}
