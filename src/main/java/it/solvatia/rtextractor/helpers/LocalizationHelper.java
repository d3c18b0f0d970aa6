/*
 * Turns a printer model into the label shown to the user, taken from the string resources for the
 * six known models. Any other model falls back to the enum constant's own name, so every model
 * gets some label. A null model throws when the switch reads it.
 */
package it.solvatia.rtextractor.helpers;

import android.content.Context;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.classes.print.PrinterModel;

public class LocalizationHelper {

    public static String getPrinterModelDescription(Context context, PrinterModel printerModel) {
        switch (printerModel) {
            case OLIWEB:
                return context.getString(R.string.printer_model_oliweb);
            case EPSONFP:
                return context.getString(R.string.printer_model_epsonfp);
            case RCHPRINTF:
                return context.getString(R.string.printer_model_rchprintf);
            case CUSTOMDLL:
                return context.getString(R.string.printer_model_customdll);
            case XONXOFF_3I:
                return context.getString(R.string.printer_model_xonxoff_3i);
            case MICRELEC:
                return context.getString(R.string.printer_model_micrelec);
            default:
                return printerModel.name();
        }
    }
}
