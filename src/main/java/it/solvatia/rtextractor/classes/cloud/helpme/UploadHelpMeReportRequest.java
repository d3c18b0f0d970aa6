/*
 * Request body for uploading a status report, turned into JSON by Gson. Each field's
 * SerializedName fixes its JSON key, so renaming a Java field leaves the output unchanged, while
 * editing an annotation string changes it. The body carries the report values plus a user name, a
 * date string and a POS description. All of them are set through the single constructor, and the
 * class has no getters or setters.
 */
package it.solvatia.rtextractor.classes.cloud.helpme;

import com.google.gson.annotations.SerializedName;

public class UploadHelpMeReportRequest {

    /**
     * Keys are sent exactly as written, including unusual spellings such as UserPOSDescrition and
     * RTFilesRejectded; correcting either spelling changes the key that is sent.
     */
    @SerializedName("MchUsername")
    private String mchUsername;

    /**
     * Dates travel as preformatted strings; nothing here formats them, so the caller decides the
     * layout.
     */
    @SerializedName("StringDate_Date")
    private String stringDate_Date;

    /**
     * By default Gson leaves out String fields that are null, so a null argument drops that key
     * instead of sending null.
     */
    @SerializedName("UserPOSDescrition")
    private String userPOSDescrition;

    @SerializedName("ECRModel")
    private String ecrModel;

    @SerializedName("ECRSerialNumber")
    private String ecrSerialNumber;

    @SerializedName("DGFEStatus")
    private String dgfeStatus;

    /**
     * Int fields are always written, so a -1 copied from an unset report is sent as -1.
     */
    @SerializedName("DGFEUsed")
    private int dgfeUsed;

    @SerializedName("DGFESize")
    private String dgfeSize;

    @SerializedName("FWVersion")
    private String fwVersion;

    @SerializedName("MFStatus")
    private String mfStatus;

    @SerializedName("StringDatetime_NextVerificationDatetime")
    private String stringDatetime_NextVerificationDatetime;

    @SerializedName("RTStatus")
    private String rtStatus;

    @SerializedName("RTDailyOpn")
    private String rtDailyOpn;

    @SerializedName("RTInactive")
    private String rtInactive;

    @SerializedName("RTFilesToSend")
    private int rtFilesToSend;

    @SerializedName("RTFilesRejectded")
    private int rtFilesRejectded;

    @SerializedName("StringDatetime_RTExpirationCD")
    private String stringDatetime_RTExpirationCD;

    @SerializedName("StringDatetime_RTExpirationCA")
    private String stringDatetime_RTExpirationCA;

    /**
     * Takes eighteen arguments in field order. Many adjacent parameters are Strings, so a swapped
     * argument still compiles and is sent under the wrong key.
     */
    public UploadHelpMeReportRequest(String mchUsername,
                                     String stringDate_Date,
                                     String userPOSDescrition,
                                     String ecrModel,
                                     String ecrSerialNumber,
                                     String dgfeStatus,
                                     int dgfeUsed,
                                     String dgfeSize,
                                     String fwVersion,
                                     String mfStatus,
                                     String stringDatetime_NextVerificationDatetime,
                                     String rtStatus,
                                     String rtDailyOpn,
                                     String rtInactive,
                                     int rtFilesToSend,
                                     int rtFilesRejectded,
                                     String stringDatetime_RTExpirationCD,
                                     String stringDatetime_RTExpirationCA) {
        this.mchUsername = mchUsername;
        this.stringDate_Date = stringDate_Date;
        this.userPOSDescrition = userPOSDescrition;
        this.ecrModel = ecrModel;
        this.ecrSerialNumber = ecrSerialNumber;
        this.dgfeStatus = dgfeStatus;
        this.dgfeUsed = dgfeUsed;
        this.dgfeSize = dgfeSize;
        this.fwVersion = fwVersion;
        this.mfStatus = mfStatus;
        this.stringDatetime_NextVerificationDatetime = stringDatetime_NextVerificationDatetime;
        this.rtStatus = rtStatus;
        this.rtDailyOpn = rtDailyOpn;
        this.rtInactive = rtInactive;
        this.rtFilesToSend = rtFilesToSend;
        this.rtFilesRejectded = rtFilesRejectded;
        this.stringDatetime_RTExpirationCD = stringDatetime_RTExpirationCD;
        this.stringDatetime_RTExpirationCA = stringDatetime_RTExpirationCA;
    }
}
