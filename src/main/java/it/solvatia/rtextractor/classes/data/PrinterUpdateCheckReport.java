/*
 * Captures a printer's firmware version and build, its type, its serial number and whether it is
 * ready for an update. It also keeps a serial response string, the only field that can be changed
 * after construction. getTypeURLChar turns the type into a path segment.
 */
package it.solvatia.rtextractor.classes.data;

import java.math.BigDecimal;

public class PrinterUpdateCheckReport {

    private BigDecimal fwVersion;
    private int fwBuild;
    private PrinterRTType rtType;
    private boolean readyForUpdate;
    private String serialNumber;
    private String serialResponse;

    public PrinterUpdateCheckReport(BigDecimal fwVersion, int fwBuild, PrinterRTType rtType, boolean readyForUpdate, String serialNumber) {
        this.fwVersion = fwVersion;
        this.fwBuild = fwBuild;
        this.rtType = rtType;
        this.readyForUpdate = readyForUpdate;
        this.serialNumber = serialNumber;
        // Starts as an empty string rather than null, so getSerialResponse is usable before
        // setSerialResponse is ever called.
        serialResponse = "";
    }

    /**
     * Returns the type name plus a slash for IEA, IEB, IEC, MEX and MEY; for example MEX gives
     * "MEX/". MF, RT and UNKNOWN give "", so the result can be concatenated into a path in every
     * case. A null rtType throws NullPointerException at the switch.
     */
    public String getTypeURLChar() {
        switch (rtType) {
            case IEA:
                return "IEA/";
            case IEB:
                return "IEB/";
            case IEC:
                return "IEC/";
            case MEX:
                return "MEX/";
            case MEY:
                return "MEY/";
            default:
                return "";
        }
    }

    public int getFwBuild() {
        return fwBuild;
    }

    public BigDecimal getFwVersion() {
        return fwVersion;
    }

    public PrinterRTType getRtType() {
        return rtType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSerialResponse() {
        return serialResponse;
    }

    public boolean isReadyForUpdate() {
        return readyForUpdate;
    }

    public void setSerialResponse(String serialResponse) {
        this.serialResponse = serialResponse;
    }
}
