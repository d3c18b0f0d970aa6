/*
 * Printer models with fixed numeric codes, which PrinterConfigurationData stores in place of the
 * enum.
 */
package it.solvatia.rtextractor.classes.print;

public enum PrinterModel {
    OLIWEB(1),

    EPSONFP(2),

    RCHPRINTF(5),

    CUSTOMDLL(7),

    XONXOFF_3I(14),

    MICRELEC(20),

    ;

    private int value;

    PrinterModel(int value) {
        this.value = value;
    }

    /**
     * Linear search by code, since the codes are not contiguous; getPrinterModel(14) returns
     * XONXOFF_3I, and 3 throws IllegalArgumentException.
     */
    public static PrinterModel getPrinterModel(int value) {
        PrinterModel[] printerModels = PrinterModel.values();

        for (int i = 0; i < printerModels.length; i++)
            if (printerModels[i].getValue() == value)
                return printerModels[i];

        throw new IllegalArgumentException("PrinterModel not found");
    }


    public int getValue() {
        return this.value;
    }
}
