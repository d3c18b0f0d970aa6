/*
 * Bundles the settings a connector works with: printer configuration data, a username and
 * password, an integer cloud server type, a VAT number and a warehouse id. All of them are set by
 * the constructor and exposed through getters only.
 */
package it.solvatia.rtextractor.classes.data;

import it.solvatia.rtextractor.classes.print.PrinterConfigurationData;

public class RTConnectorConfigurationData {

    private PrinterConfigurationData printerConfigurationData;
    private String username;
    private String password;
    private int cloudServerType;
    private String vatNumber;
    private int commandType;
    private int warehouseId;

    /**
     * Stores the references as given, without copying or checking them, so later changes to the
     * passed PrinterConfigurationData object show through getPrinterConfigurationData.
     */
    public RTConnectorConfigurationData(PrinterConfigurationData printerConfigurationData, String username, String password, int cloudServerType, String vatNumber, int warehouseId) {
        this.printerConfigurationData = printerConfigurationData;
        this.username = username;
        this.password = password;
        this.cloudServerType = cloudServerType;
        this.vatNumber = vatNumber;
        this.warehouseId = warehouseId;
    }

    public int getCloudServerType() {
        return cloudServerType;
    }

    public int getCommandType() {
        return commandType;
    }

    public String getPassword() {
        return password;
    }

    public PrinterConfigurationData getPrinterConfigurationData() {
        return printerConfigurationData;
    }

    public String getUsername() {
        return username;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public int getWarehouseId() {
        return warehouseId;
    }
}
