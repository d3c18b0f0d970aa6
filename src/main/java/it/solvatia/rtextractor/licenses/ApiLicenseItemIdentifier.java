/*
 * Gson target for one identifier entry inside a license module; it is read-only, since only
 * deserialization fills its fields.
 */
package it.solvatia.rtextractor.licenses;

import com.google.gson.annotations.SerializedName;

public class ApiLicenseItemIdentifier {

    @SerializedName("Identifier")
    private String identifier;

    @SerializedName("IdentifierType")
    private int identifierType;


    public String getIdentifier() {
        return identifier;
    }

    public int getIdentifierType() {
        return identifierType;
    }
}
