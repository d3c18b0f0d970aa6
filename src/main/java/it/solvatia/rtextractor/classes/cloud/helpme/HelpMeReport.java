/*
 * Mutable holder for one device status report covering serial number, model, DGFE state and fill,
 * firmware, MF state, next verification date, and RT state, counts and expiry values. The full
 * constructor takes every value in field order. The no-argument constructor sets every string to
 * empty and every count to -1, so readers can tell an unset count from a real zero. Each field has
 * a plain getter and setter with no checks.
 */
package it.solvatia.rtextractor.classes.cloud.helpme;

public class HelpMeReport {

    private String ecrSerialNumber;
    private String ecrModel;
    private String dgfeStatus;
    /**
     * Set to -1 by the no-argument constructor. No range check is made, so a setter can store
     * values outside 0 to 100.
     */
    private int dgfeUsedPercentage;
    private String dgfeSize;
    private String fwVersion;
    private String mfStatus;
    /**
     * Kept as text, so no date format is enforced here.
     */
    private String nextVerificationDate;
    private String rtStatus;
    private String rtDayliOpen;
    private String rtInactive;
    /**
     * Both file counts are -1 after the no-argument constructor.
     */
    private int rtFilesToSend;
    private int rtFilesRejected;
    /**
     * The CD and CA expiry values are stored as strings exactly as given.
     */
    private String rtExpirationCD;
    private String rtExpirationCA;

    /**
     * Arguments map one to one, in order, onto the fields. Many adjacent parameters are Strings,
     * so swapping two of them still compiles and stores each value in the wrong field.
     */
    public HelpMeReport(String ecrSerialNumber,
                        String ecrModel,
                        String dgfeStatus,
                        int dgfeUsedPercentage,
                        String dgfeSize,
                        String fwVersion,
                        String mfStatus,
                        String nextVerificationDate,
                        String rtStatus,
                        String rtDayliOpen,
                        String rtInactive,
                        int rtFilesToSend,
                        int rtFilesRejected,
                        String rtExpirationCD,
                        String rtExpirationCA) {
        this.ecrSerialNumber = ecrSerialNumber;
        this.ecrModel = ecrModel;
        this.dgfeStatus = dgfeStatus;
        this.dgfeUsedPercentage = dgfeUsedPercentage;
        this.dgfeSize = dgfeSize;
        this.fwVersion = fwVersion;
        this.mfStatus = mfStatus;
        this.nextVerificationDate = nextVerificationDate;
        this.rtStatus = rtStatus;
        this.rtDayliOpen = rtDayliOpen;
        this.rtInactive = rtInactive;
        this.rtFilesToSend = rtFilesToSend;
        this.rtFilesRejected = rtFilesRejected;
        this.rtExpirationCD = rtExpirationCD;
        this.rtExpirationCA = rtExpirationCA;
    }

    public HelpMeReport() {
        super();

        ecrSerialNumber = "";
        ecrModel = "";
        dgfeStatus = "";
        // Uses -1 rather than 0, because 0 percent used is a valid reading.
        dgfeUsedPercentage = -1;
        dgfeSize = "";
        fwVersion = "";
        mfStatus = "";
        nextVerificationDate = "";
        rtStatus = "";
        rtDayliOpen = "";
        rtInactive = "";
        // The same -1 marker is used for both file counts, keeping them apart from a genuine zero.
        rtFilesToSend = -1;
        rtFilesRejected = -1;
        rtExpirationCD = "";
        rtExpirationCA = "";
    }

    public String getDgfeSize() {
        return dgfeSize;
    }

    public String getDgfeStatus() {
        return dgfeStatus;
    }

    public int getDgfeUsedPercentage() {
        return dgfeUsedPercentage;
    }

    public String getEcrModel() {
        return ecrModel;
    }

    public String getEcrSerialNumber() {
        return ecrSerialNumber;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getMfStatus() {
        return mfStatus;
    }

    public String getNextVerificationDate() {
        return nextVerificationDate;
    }

    public String getRtDayliOpen() {
        return rtDayliOpen;
    }

    public String getRtExpirationCA() {
        return rtExpirationCA;
    }

    public String getRtExpirationCD() {
        return rtExpirationCD;
    }

    public int getRtFilesRejected() {
        return rtFilesRejected;
    }

    public int getRtFilesToSend() {
        return rtFilesToSend;
    }

    public String getRtInactive() {
        return rtInactive;
    }

    public String getRtStatus() {
        return rtStatus;
    }

    /**
     * The setters accept null as well as empty strings, and nothing here turns null back into the
     * empty default.
     */
    public void setDgfeSize(String dgfeSize) {
        this.dgfeSize = dgfeSize;
    }

    public void setDgfeStatus(String dgfeStatus) {
        this.dgfeStatus = dgfeStatus;
    }

    /**
     * Stores any int, including -1 to mark the value as unknown again.
     */
    public void setDgfeUsedPercentage(int dgfeUsedPercentage) {
        this.dgfeUsedPercentage = dgfeUsedPercentage;
    }

    public void setEcrModel(String ecrModel) {
        this.ecrModel = ecrModel;
    }

    public void setEcrSerialNumber(String ecrSerialNumber) {
        this.ecrSerialNumber = ecrSerialNumber;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setMfStatus(String mfStatus) {
        this.mfStatus = mfStatus;
    }

    public void setNextVerificationDate(String nextVerificationDate) {
        this.nextVerificationDate = nextVerificationDate;
    }

    public void setRtDayliOpen(String rtDayliOpen) {
        this.rtDayliOpen = rtDayliOpen;
    }

    public void setRtExpirationCA(String rtExpirationCA) {
        this.rtExpirationCA = rtExpirationCA;
    }

    public void setRtExpirationCD(String rtExpirationCD) {
        this.rtExpirationCD = rtExpirationCD;
    }

    public void setRtFilesRejected(int rtFilesRejected) {
        this.rtFilesRejected = rtFilesRejected;
    }

    /**
     * Negative values are not rejected, and -1 stays the unknown marker used by the no-argument
     * constructor.
     */
    public void setRtFilesToSend(int rtFilesToSend) {
        this.rtFilesToSend = rtFilesToSend;
    }

    public void setRtInactive(String rtInactive) {
        this.rtInactive = rtInactive;
    }

    public void setRtStatus(String rtStatus) {
        this.rtStatus = rtStatus;
    }
}
