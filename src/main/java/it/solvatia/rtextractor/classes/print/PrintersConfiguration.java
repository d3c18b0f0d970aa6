/*
 * Keeps the list of configured printers and the layout constants they share. Entries are found by
 * their string key. setPrinterData either replaces the entry with the same key or appends the data
 * under the first unused key of the form PRINTER plus a number. The list can be null;
 * getPrintersData creates it on first call, while the other methods treat null as empty or, in
 * setPrinterData, throw.
 */
package it.solvatia.rtextractor.classes.print;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PrintersConfiguration {
    // region INGENICOIPOS
    public static final String IPOS_PRINTER_IP = "192.168.99.1";
    public static final int IPOS_PRINTER_PORT_4040 = 4040;

    public static final int IPOS_PRINTER_PORT_8080 = 8080;
    // endregion

    public static final int OLIWEB_MAX_LINE_LENGHT = 36;

    public static final int RCHPRINTF_MAX_LINE_LENGHT = 40;

    public static final String LISPOWER_PRINTER_IP = "localhost";

    // region SCHNELLECRDEVICES
    public static final int INGENICOIPOS_MAX_LINE_LENGHT = 38;
    public static final int INGENICOECRPOS_MAX_LINE_LENGHT = 24;
    public static final int DITRONQUADRA_MAX_LINE_LENGHT = 35;
    public static final int ESCPOS_MAX_LINE_LENGHT = 40;
    public static final int EPSONTMP80_MAX_LINE_LENGHT = 30;
    public static final int MINIPOSM11_MAX_LINE_LENGHT = 48;
    public static final int MAXI50P_MAX_LINE_LENGHT = 32;
    public static final int ANDROIDPRINTER_MAX_LINE_LENGHT = 36;
    // endregion

    public static final int LISACOMPACT_PRINTER_LINE_MAXCHARS = 36;

    public static final int DEFAULT_PRINTER_PORT_9100 = 9100;
    public static final int DEFAULT_PRINTER_LINE_MAXCHARS = 22;

    public static final String PRINTERDATA_PREFIX = "PRINTER";
    /**
     * The key generator in setPrinterData counts up from 1, so it never yields "PRINTER-1" and
     * this key cannot clash with a generated one.
     */
    public static final String PRINTERDATA_INACTIVEPRINTER_KEY = PRINTERDATA_PREFIX + "-1";

    public static final int DEFAULT_PAGE_MARGIN = 10;

    public static final int DEFAULT_TEXT_SIZE = 8;

    public static final String DEFAULT_PRINTER_IP = "192.168.1.*";

    public static final int XONXOFF_3I_MAX_LINE_LENGHT = 22;
    public static final int XONXOFF_CUSTOM_MAX_LINE_LENGHT = 32;
    public static final int CUSTOMDLL_MAX_LINE_LENGHT = 32;

    public static final int DEFAULT_LINE_SPACING = 1;

    public static final int EPSONFP_MAX_LINE_LENGHT = 40;

    public static final int ELOTOUCH_MAX_LINE_LENGHT = 30;

    @SerializedName("printersdata")
    private List<PrinterConfigurationData> printersData;

    public PrintersConfiguration(List<PrinterConfigurationData> printersData) {
        // The list is kept by reference, so changes made here show in the caller's list and the
        // other way round.
        this.printersData = printersData;
    }

    public List<PrinterConfigurationData> getPrintersData() {
        // Replaces a null list with an empty one, after which setPrinterData no longer throws for
        // want of a list.
        if (printersData == null)
            printersData = new ArrayList<>();

        return printersData;
    }

    /**
     * Returns the first entry whose key equals key, or null when none matches or the list is null
     * or empty.
     */
    public PrinterConfigurationData getPrinterData(String key) {
        if (printersData != null && printersData.size() > 0) {
            for (PrinterConfigurationData presetData : printersData) {
                if (presetData.getKey().equals(key))
                    return presetData;
            }
        }

        return null;
    }

    public boolean printerKeyExists(String key) {
        return getPrinterData(key) != null;
    }

    /**
     * Removes only the first matching entry and reports whether one was removed.
     */
    public boolean deletePrinterData(String key) {
        if (printersData != null && printersData.size() > 0) {
            for (int p = 0; p < printersData.size(); p++) {
                if (printersData.get(p).getKey().equals(key)) {
                    printersData.remove(p);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Data with a non-empty key replaces the entry in the same position. Otherwise, including a
     * non-empty key that is not in the list, the data's key is overwritten with a generated one.
     * For example, with PRINTER1 and PRINTER3 present, new data gets PRINTER2. Throws when the
     * list or data is null.
     */
    public void setPrinterData(PrinterConfigurationData data) throws Exception {
        if (printersData != null && data != null) {
            if (!data.getKey().equals("")) {
                for (int i = 0; i < printersData.size(); i++) {
                    if (printersData.get(i).getKey().equals(data.getKey())) {
                        printersData.set(i, data);

                        return;
                    }
                }
            }

            // not found: add it under the first free key
            int id = 1;
            String newKey;

            while (true) {
                // id is incremented after use, so the keys tried run PRINTER1, PRINTER2 and so on,
                // and the loop stops at the first one not in use.
                newKey = PRINTERDATA_PREFIX + id++;

                if (!printerKeyExists(newKey)) {
                    data.setKey(newKey);
                    printersData.add(data);

                    return;
                }
            }
        } else
            throw new Exception("printersData not initialized");
    }

    public boolean keyExists(String key) {
        if (printersData != null && printersData.size() > 0) {
            for (int i = 0; i < printersData.size(); i++) {
                if (printersData.get(i).getKey().equals(key))
                    return true;
            }
        }

        return false;
    }

    /**
     * Matches on deviceReferenceId rather than on key.
     */
    public boolean idExists(int id) {
        if (printersData != null && printersData.size() > 0) {
            for (int i = 0; i < printersData.size(); i++) {
                if (printersData.get(i).getDeviceReferenceId() == id)
                    return true;
            }
        }

        return false;
    }
}
