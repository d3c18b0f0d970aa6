/*
 * Status snapshot of the RT unit: main and sub status, daily open and inactive flags, counts of
 * files to send and rejected, two expiration strings, firmware build, RT type and last update
 * result. Every field is set by the constructor; only rtType can change afterwards.
 */
package it.solvatia.rtextractor.classes.printers.epsonfp;

import it.solvatia.rtextractor.classes.data.PrinterRTType;

/**
   Report dello stato dell'RT.
 */
public class EpsonRtStatusReport {

    private String mainStatus;
    private String subStatus;
    private String dailyOpen;
    private String inactive;
    /**
     * Counts are plain ints with no range check here; the report holds whatever the caller passes.
     */
    private int filesToSend;
    private int rejectedFiles;
    private String expirationCD;
    private String expirationCA;
    private int fwBuild;
    private PrinterRTType rtType;
    private String resultLastUpdate;

    /**
     * Parameter order differs from field order: rtType comes before fwBuild, so positional callers
     * must pass the PrinterRTType ninth and the build number tenth.
     */
    public EpsonRtStatusReport(String mainStatus, String subStatus, String dailyOpen, String inactive, int filesToSend, int rejectedFiles, String expirationCD, String expirationCA, PrinterRTType rtType, int fwBuild, String resultLastUpdate) {
        this.mainStatus = mainStatus;
        this.subStatus = subStatus;
        this.dailyOpen = dailyOpen;
        this.inactive = inactive;
        this.filesToSend = filesToSend;
        this.rejectedFiles = rejectedFiles;
        this.expirationCD = expirationCD;
        this.expirationCA = expirationCA;

        this.fwBuild = fwBuild;
        this.rtType = rtType;
        this.resultLastUpdate = resultLastUpdate;
    }

    public String getDailyOpen() {
        return this.dailyOpen;
    }

    public String getExpirationCA() {
        return this.expirationCA;
    }

    public String getExpirationCD() {
        return this.expirationCD;
    }

    public int getFilesToSend() {
        return this.filesToSend;
    }

    public int getFwBuild() {
        return this.fwBuild;
    }

    public String getInactive() {
        return this.inactive;
    }

    public String getMainStatus() {
        return this.mainStatus;
    }

    public int getRejectedFiles() {
        return this.rejectedFiles;
    }

    public String getResultLastUpdate() {
        return this.resultLastUpdate;
    }

    public PrinterRTType getRtType() {
        return this.rtType;
    }

    public String getSubStatus() {
        return this.subStatus;
    }

    /**
     * The only mutator; the other ten fields keep their constructor values.
     */
    public void setRtType(PrinterRTType rtType) {
        this.rtType = rtType;
    }
}
