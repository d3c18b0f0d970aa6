/*
 * Error kinds for XON-XOFF exchanges. getFromString maps an empty string to NO_ERROR and any other
 * text to UNKNOWN.
 */
package it.solvatia.rtextractor.classes.printers.xonxoff;

public enum XONXOFFErrorType {

    UNKNOWN,
    NO_RESPONSE,
    NO_ERROR,
    UNSUPPORTED_DOC;


    public static XONXOFFErrorType getFromString(String str)
    {
        switch (str){
            case "":
                return NO_ERROR;
            default:
                return UNKNOWN;
        }

    }

}
