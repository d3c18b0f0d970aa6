/*
 * Holds the data of a firmware INF file: integer firmware version and build, two file references
 * (motFile and sigFile), whether activation and a license are required, an activation code and a
 * minimum firmware version kept as text. The object can be built in one step with the full
 * constructor. It can also be built empty and then filled field by field with the setters, since
 * every field has a getter and a setter.
 */
package it.solvatia.rtextractor.classes.data;

public class PrinterFileInfReport {

    // Dati del file INF
    private int fwBuild;
    private int fwVersion;
    private String motFile;
    private String sigFile;
    private boolean activationRequired;
    private boolean licenseRequired;
    private String activationCode;
    /**
     * Kept as a String while fwVersion is an int, so any comparison between the two needs a
     * conversion by the caller.
     */
    private String fwMinVersionRequired;

    /**
     * Leaves the ints at 0, the booleans false and the strings null until setters are called.
     */
    public PrinterFileInfReport() {
    }

    public PrinterFileInfReport(int fwBuild, int fwVersion, String motFile, String sigFile, boolean activationRequired, boolean licenseRequired, String activationCode, String fwMinVersionRequired) {
        this.fwBuild = fwBuild;
        this.fwVersion = fwVersion;
        this.motFile = motFile;
        this.sigFile = sigFile;
        this.activationRequired = activationRequired;
        this.licenseRequired = licenseRequired;
        this.activationCode = activationCode;
        this.fwMinVersionRequired = fwMinVersionRequired;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public int getFwBuild() {
        return fwBuild;
    }

    public String getFwMinVersionRequired() {
        return fwMinVersionRequired;
    }

    public int getFwVersion() {
        return fwVersion;
    }

    public String getMotFile() {
        return motFile;
    }

    public String getSigFile() {
        return sigFile;
    }

    public boolean isActivationRequired() {
        return activationRequired;
    }

    public boolean isLicenseRequired() {
        return licenseRequired;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setActivationRequired(boolean activationRequired) {
        this.activationRequired = activationRequired;
    }

    public void setFwBuild(int fwBuild) {
        this.fwBuild = fwBuild;
    }

    public void setFwMinVersionRequired(String fwMinVersionRequired) {
        this.fwMinVersionRequired = fwMinVersionRequired;
    }

    public void setFwVersion(int fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setLicenseRequired(boolean licenseRequired) {
        this.licenseRequired = licenseRequired;
    }

    public void setMotFile(String motFile) {
        this.motFile = motFile;
    }

    public void setSigFile(String sigFile) {
        this.sigFile = sigFile;
    }
}
