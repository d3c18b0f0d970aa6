/*
 * Gson target for one module of a license: its item code, its quantity, an IsLtd flag held as an
 * int, and the list of identifiers attached to it.
 */
package it.solvatia.rtextractor.licenses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiLicenseModule {

    @SerializedName("IsLtd")
    private int IsLtd;

    @SerializedName("ItemCode")
    private String itemCode;

    @SerializedName("LicenseItemIdentifiers")
    private List<ApiLicenseItemIdentifier> licenseItemIdentifiers ;

    @SerializedName("Quantity")
    private int quantity;


    /**
     * The constructor leaves licenseItemIdentifiers unset, so that list stays null unless
     * deserialization fills it.
     */
    public ApiLicenseModule(String itemCode, int quantity, int isLtd) {
        this.itemCode = itemCode;
        this.quantity = quantity;
        this.IsLtd = isLtd;
    }


    public int getIsLtd() {
        return IsLtd;
    }

    public String getItemCode() {
        return itemCode;
    }

    /**
     * Can return null, for example on an instance built with the constructor, so callers must
     * check before iterating.
     */
    public List<ApiLicenseItemIdentifier> getLicenseItemIdentifiers() {
        return licenseItemIdentifiers;
    }

    public int getQuantity() {
        return quantity;
    }
}
