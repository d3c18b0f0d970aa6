/*
 * Customer data read by Gson; only its "VatNumber" property is mapped.
 */
package it.solvatia.rtextractor.licenses;

import com.google.gson.annotations.SerializedName;

public class LicenseCustomer {

    @SerializedName("VatNumber")
    private String vatNumber;

    public String getVatNumber() {
        return this.vatNumber;
    }
}
