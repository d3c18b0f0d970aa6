/*
 * Holds one printer's settings: key and name, model, network address and credentials, line and
 * page layout, and behaviour flags. Gson maps the annotated fields through their lowercase
 * SerializedName keys, and PrintersConfiguration keeps these objects in a list looked up by key.
 * The model is stored as an int code and converted to and from PrinterModel on each access, so an
 * unknown stored code fails only when getModelId is called. The constructors chain to the
 * eighteen-argument one, which also gives every instance a new empty payment form map.
 */
package it.solvatia.rtextractor.classes.print;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class PrinterConfigurationData {
    private String key;
    private String name;

    /**
     * Numeric code of a PrinterModel, not the enum itself; read it through getModelId.
     */
    private int modelId;

    private String ip;
    private int port;
    private String username;
    private String password;

    @SerializedName("devicereferenceid")
    private int deviceReferenceId;

    @SerializedName("logactive")
    private boolean logActive;

    @SerializedName("blocksenddata")
    private boolean blockSendData;

    /**
     * Integer-to-Integer map whose meaning is up to its users; each constructor starts it empty,
     * and the copy constructor copies its entries into a new map.
     */
    @SerializedName("paymentformcodes")
    private Map<Integer, Integer> paymentFormCodes;

    @SerializedName("usehttps")
    private boolean useHttps;

    /**
     * The JSON key comes from the annotation, so renaming the field keeps the stored key
     * unchanged.
     */
    @SerializedName("linemaxlenght")
    private int lineMaxLenght;

    @SerializedName("pagemargin")
    private int pageMargin;

    @SerializedName("textsize")
    private int textSize;

    @SerializedName("telematicecr")
    private boolean telematicECR;

    @SerializedName("serialnumber")
    private String serialNumber;

    /**
     * Has no SerializedName, so under Gson's default naming its JSON key is the field name itself.
     */
    private int departmentNumber;

    @SerializedName("fastclosure")
    private boolean fastClosure;

    /**
     * Defaults are the EPSONFP model, empty strings, port 0, line width
     * DEFAULT_PRINTER_LINE_MAXCHARS (22), page margin 10, text size 8, telematic ECR on,
     * department 99 and every other flag off. Gson uses a no-argument constructor like this one
     * when present, so these values remain for fields absent from the JSON.
     */
    public PrinterConfigurationData() {
        this("", "", PrinterModel.EPSONFP, "", 0, "", "", 0, false, false, false, PrintersConfiguration.DEFAULT_PRINTER_LINE_MAXCHARS, PrintersConfiguration.DEFAULT_PAGE_MARGIN, PrintersConfiguration.DEFAULT_TEXT_SIZE, true, "", 99, false);
    }

    /**
     * Starts from the same defaults as the no-argument constructor, so a null source yields a
     * default instance instead of an exception. blockSendData is read through isBlockSendData,
     * which returns false, so each copy has it false whatever the source held.
     */
    public PrinterConfigurationData(PrinterConfigurationData data) {
        this("", "", PrinterModel.EPSONFP, "", 0, "", "", 0, false, false, false, PrintersConfiguration.DEFAULT_PRINTER_LINE_MAXCHARS, PrintersConfiguration.DEFAULT_PAGE_MARGIN, PrintersConfiguration.DEFAULT_TEXT_SIZE, true, "", 99, false);

        if (data != null) {
            this.key = data.getKey();
            this.name = data.getName();

            // Goes through the enum, so getModelId throws IllegalArgumentException here if the
            // source's stored code matches no PrinterModel.
            setModelId(data.getModelId());

            this.ip = data.getIp();
            this.port = data.getPort();
            this.username = data.getUsername();
            this.password = data.getPassword();
            this.deviceReferenceId = data.getDeviceReferenceId();
            this.logActive = data.isLogActive();
            this.blockSendData = data.isBlockSendData();
            // Builds a new map, so adding or removing codes on the copy leaves the source's map
            // unchanged.
            this.paymentFormCodes = new HashMap<>(data.getPaymentFormCodes());
            this.useHttps = data.isUseHttps();
            this.lineMaxLenght = data.getLineMaxLenght();
            this.pageMargin = data.getPageMargin();
            this.textSize = data.getTextSize();
            this.telematicECR = data.isTelematicECR();
            this.serialNumber = data.getSerialNumber();
            this.departmentNumber = data.getDepartmentNumber();
            this.fastClosure = data.isFastClosure();
        }
    }

    /**
     * Same as the full constructor, with page margin and text size taken from the
     * PrintersConfiguration defaults.
     */
    public PrinterConfigurationData(String key, String name, PrinterModel printerModel, String ip, int port, String username, String password, int deviceReferenceId, boolean logActive, boolean blockSendData, boolean useHttps, int lineMaxLenght, boolean telematicECR, String serialNumber, int departmentNumber, boolean fastClosure) {
        this(key, name, printerModel, ip, port, username, password, deviceReferenceId, logActive, blockSendData, useHttps, lineMaxLenght, PrintersConfiguration.DEFAULT_PAGE_MARGIN, PrintersConfiguration.DEFAULT_TEXT_SIZE, telematicECR, serialNumber, departmentNumber, fastClosure);
    }

    public PrinterConfigurationData(String key, String name, PrinterModel printerModel, String ip, int port, String username, String password, int deviceReferenceId, boolean logActive, boolean blockSendData, boolean useHttps, int lineMaxLenght, int pageMargin, int textSize, boolean telematicECR, String serialNumber, int departmentNumber, boolean fastClosure) {
        this.key = key;
        this.name = name;

        // printerModel must not be null, since getValue is called on it.
        this.modelId = printerModel.getValue();
        this.ip = ip;
        this.port = port;
        this.username = username;
        this.password = password;
        this.deviceReferenceId = deviceReferenceId;
        this.logActive = logActive;
        this.blockSendData = blockSendData;
        this.paymentFormCodes = new HashMap<>();
        this.useHttps = useHttps;
        this.lineMaxLenght = lineMaxLenght;
        this.pageMargin = pageMargin;
        this.textSize = textSize;
        this.telematicECR = telematicECR;
        this.serialNumber = serialNumber;

        this.departmentNumber = departmentNumber;
        this.fastClosure = fastClosure;
    }

    // region MODELID

    public PrinterModel getModelId() {
        // Looks the code up on each call; for example a stored 5 returns RCHPRINTF, while a stored
        // 3 throws IllegalArgumentException.
        return PrinterModel.getPrinterModel(modelId);
    }

    public void setModelId(PrinterModel modelId) {
        this.modelId = modelId.getValue();
    }

    // endregion

    public int getDepartmentNumber() {
        return departmentNumber;
    }

    public int getDeviceReferenceId() {
        return deviceReferenceId;
    }

    public String getIp() {
        return ip;
    }

    public String getKey() {
        return key;
    }

    public int getLineMaxLenght() {
        return lineMaxLenght;
    }

    public String getName() {
        return name;
    }

    public int getPageMargin() {
        return pageMargin;
    }

    public String getPassword() {
        return password;
    }

    public Map<Integer, Integer> getPaymentFormCodes() {
        return paymentFormCodes;
    }

    public int getPort() {
        return port;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getTextSize() {
        return textSize;
    }

    public String getUsername() {
        return username;
    }

    // SEMPRE FALSE PER DEFAULT

    public boolean isBlockSendData() {
        // Returns false whatever the blockSendData field holds, even though setBlockSendData and
        // Gson can still set that field.
        return false;
    }

    public boolean isFastClosure() {
        return fastClosure;
    }

    public boolean isLogActive() {
        return logActive;
    }

    public boolean isTelematicECR() {
        return telematicECR;
    }

    public boolean isUseHttps() {
        return useHttps;
    }

    public void setBlockSendData(boolean blockSendData) {
        this.blockSendData = blockSendData;
    }

    public void setDepartmentNumber(int departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public void setDeviceReferenceId(int deviceReferenceId) {
        this.deviceReferenceId = deviceReferenceId;
    }

    public void setFastClosure(boolean fastClosure) {
        this.fastClosure = fastClosure;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLineMaxLenght(int lineMaxLenght) {
        this.lineMaxLenght = lineMaxLenght;
    }

    public void setLogActive(boolean logActive) {
        this.logActive = logActive;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Keeps the caller's map by reference, so the caller's later changes to it show here.
     */
    public void setPaymentFormCodes(Map<Integer, Integer> paymentFormCodes) {
        this.paymentFormCodes = paymentFormCodes;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setTelematicECR(boolean telematicECR) {
        this.telematicECR = telematicECR;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setUseHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
