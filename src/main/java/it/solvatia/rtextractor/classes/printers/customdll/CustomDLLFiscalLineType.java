/*
 * Maps each kind of fiscal line to its one-character code.
 */
package it.solvatia.rtextractor.classes.printers.customdll;

/**
 * Operation code that starts each fiscal line sent with command 1 or 101.
 */
public enum CustomDLLFiscalLineType {

    SALE('1'), SALE_RETURN('2'), INCREASE('3'), DISCOUNT('4');

    private char value;

    CustomDLLFiscalLineType(char value)
    {
        this.value = value;
    }

    /**
     * Static accessor that returns the code as a one-character string; for example, DISCOUNT gives
     * "4".
     */
    public static String getValue(CustomDLLFiscalLineType type)
    {
        return String.valueOf(type.value);
    }
}
