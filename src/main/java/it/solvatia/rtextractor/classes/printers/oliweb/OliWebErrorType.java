/*
 * Lists the error categories a printer reply can fall into and turns a numeric result-code string
 * into one of them.
 */
package it.solvatia.rtextractor.classes.printers.oliweb;

public enum OliWebErrorType {
    UNKNOWN,
    NO_ERROR,
    GENERIC_ERROR,
    PAPER_ROLL_ERROR,
    PAPER_DOOR_OPEN,
    UNSUPPORTED_DOC,
    DISCOUNT_ERROR;

    public static OliWebErrorType getFromString(String errorCode)
    {
        OliWebErrorType result = GENERIC_ERROR;
        // Integer.parseInt throws NumberFormatException on an empty or non-numeric code, and that
        // exception reaches the caller; codes 0, 1000 and 1010 map to NO_ERROR, and any unlisted
        // code such as 1020 stays GENERIC_ERROR.
        int errorValue = Integer.parseInt(errorCode);
        switch(errorValue)
        {
            case 0:
            case 1000:
                result = NO_ERROR;
                break;

            case 1006:
                result = PAPER_DOOR_OPEN;
                break;

            case 1033:
                result = DISCOUNT_ERROR;
                break;

            case 1010:
                result = NO_ERROR;
                break;

            case 1011:
                result = PAPER_ROLL_ERROR;
                break;
        }
        return result;
    }
}
