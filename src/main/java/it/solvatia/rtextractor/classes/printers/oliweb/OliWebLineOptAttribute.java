/*
 * Maps line print attributes to their integer codes and back again.
 */
package it.solvatia.rtextractor.classes.printers.oliweb;

public enum OliWebLineOptAttribute {
    NORMAL(0),
    DOUBLE_HEIGHT(8);

    private int value;

    OliWebLineOptAttribute(int value) {
        this.value = value;
    }

    /**
     * Searches values() in order; a code with no match, such as 5, falls back to NORMAL instead of
     * failing.
     */
    public static OliWebLineOptAttribute getOliWebLineOptAttribute(int type) {
        OliWebLineOptAttribute result = NORMAL;

        for(OliWebLineOptAttribute value : OliWebLineOptAttribute.values()) {
            if(value.getValue() == type){
                result = value;
                break;
            }
        }

        return result;
    }

    public int getValue() {
        return value;
    }
}
