/*
 * Pairs an OliWebErrorType with a free-text detail; the one-argument constructor sets that detail
 * to an empty string, so errors built that way never carry a null detail.
 */
package it.solvatia.rtextractor.classes.printers.oliweb;

public class OliWebError {

    private OliWebErrorType oliWebErrorType;
    private String additionlInfo;

    public OliWebError(OliWebErrorType oliWebErrorType, String additionlInfo)
    {
        this.oliWebErrorType = oliWebErrorType;
        this.additionlInfo = additionlInfo;
    }

    public OliWebError(OliWebErrorType oliWebErrorType)
    {
        this(oliWebErrorType, "");
    }

    public String getAdditionalInfo()
    {
        return this.additionlInfo;
    }

    public OliWebErrorType getErrorType()
    {
        return oliWebErrorType;
    }

}
