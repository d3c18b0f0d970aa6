/*
 * Pairs an XONXOFFErrorType with a detail string and exposes both only through getters. The
 * one-argument constructor stores an empty detail string.
 */
package it.solvatia.rtextractor.classes.printers.xonxoff;

public class XONXOFFError {

    private XONXOFFErrorType xonxoffErrorType;
    private String additionalInfo;

    public XONXOFFError(XONXOFFErrorType xonxoffErrorType)
    {
        this(xonxoffErrorType, "");
    }

    public XONXOFFError(XONXOFFErrorType xonxoffErrorType, String additionalInfo)
    {
        this.xonxoffErrorType = xonxoffErrorType;
        this.additionalInfo = additionalInfo;
    }

    public String getAdditionalInfo(){
        return this.additionalInfo;
    }

    public XONXOFFErrorType getXONXOFFErrorType(){
        return this.xonxoffErrorType;
    }

}
