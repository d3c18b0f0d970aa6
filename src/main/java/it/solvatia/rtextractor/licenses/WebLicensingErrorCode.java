/*
 * Error codes the web licensing service puts in a reply's ErrorCode field, each bound to its exact
 * code string, so ApiResponse can turn the raw string into a constant.
 */
package it.solvatia.rtextractor.licenses;

public enum WebLicensingErrorCode {

    UNKNOWN(""),
    ERROR001("001"),
    ERROR002("002"),
    ERROR003("003"),
    ERROR004("004"),
    ERROR005("005"),
    ERROR006("006"),
    ERROR007("007"),
    ERROR008("008"),
    ERROR009("009"),
    ERROR010("010"),
    ERROR011("011"),
    ERROR012("012");


    private String value;

    WebLicensingErrorCode(String value) {
        this.value = value;
    }

    /**
     * Linear search using exact string equality: "001" gives ERROR001, while "1", " 001" or null
     * match nothing and throw IllegalArgumentException.
     */
    public static WebLicensingErrorCode getWebLicensingErrorCodes(String value) {
        for (WebLicensingErrorCode webLicensingErrorCodes :  WebLicensingErrorCode.values()) {
            if (webLicensingErrorCodes.getValue().equals(value))
                return webLicensingErrorCodes;
        }
        throw new IllegalArgumentException("WebLicensingErrorCode not found.");
    }


    public String getValue() {
        return value;
    }
}
