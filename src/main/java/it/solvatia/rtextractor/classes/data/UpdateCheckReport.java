/*
 * Carries the result of an update check: whether an update is ready, the URLs of a mot file and a
 * sig file, whether activation and a license are required, and a serial number with its activation
 * code. Every value is fixed by the constructor except serialResponse, which is the only one that
 * can change afterwards.
 */
package it.solvatia.rtextractor.classes.data;

public class UpdateCheckReport
{
    private boolean updateReady;
    private String motFileUrl;
    private String sigFileUrl;
    private boolean activationRequired;
    private boolean licenseRequired;
    private String serialNumber;
    private String activationCode;
    /**
     * The only field with a setter. The constructor sets it to an empty string rather than null,
     * so it can be read before setSerialResponse is called.
     */
    private String serialResponse;

    /**
     * Takes seven positional values, three booleans and four Strings. Swapping two arguments of
     * the same type compiles without warning, so callers must follow this exact order.
     */
    public UpdateCheckReport(boolean updateReady, String motFileUrl, String sigFileUrl, boolean activationRequired, boolean licenseRequired, String serialNumber, String activationCode)
    {
        this.updateReady = updateReady;
        this.motFileUrl = motFileUrl;
        this.sigFileUrl = sigFileUrl;
        this.activationRequired = activationRequired;
        this.licenseRequired = licenseRequired;
        this.serialNumber = serialNumber;
        this.activationCode = activationCode;
        this.serialResponse = "";
    }

    public String getActivationCode()
    {
        return activationCode;
    }

    public String getMotFileUrl()
    {
        return motFileUrl;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public String getSerialResponse()
    {
        return serialResponse;
    }

    public String getSigFileUrl()
    {
        return sigFileUrl;
    }

    public boolean isActivationRequired()
    {
        return activationRequired;
    }

    public boolean isLicenseRequired()
    {
        return licenseRequired;
    }

    public boolean isUpdateReady()
    {
        return updateReady;
    }

    public void setSerialResponse(String serialResponse)
    {
        this.serialResponse = serialResponse;
    }
}
