/*
 * One value within a closure's details, labeled by a value type and sub-type string pair and
 * serialized as ValueType, SubValueType and Decimal2_Value.
 */
package it.solvatia.rtextractor.classes.cloud.mycloudhub;

import com.google.gson.annotations.SerializedName;

public class MCHEcrClosureDetails {
    @SerializedName("ValueType")
    private String valueType;

    @SerializedName("SubValueType")
    private String subValueType;

    /**
     * Held as an int but sent under the name Decimal2_Value. This class does no scaling, so any
     * conversion to this integer is up to the caller.
     */
    @SerializedName("Decimal2_Value")
    private int value;

    public MCHEcrClosureDetails(String valueType, String subValueType, int value) {
        this.valueType = valueType;
        this.subValueType = subValueType;
        this.value = value;
    }

    public String getSubValueType() {
        return subValueType;
    }

    public int getValue() {
        return value;
    }

    public String getValueType() {
        return valueType;
    }

    public void setSubValueType(String subValueType) {
        this.subValueType = subValueType;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
}
