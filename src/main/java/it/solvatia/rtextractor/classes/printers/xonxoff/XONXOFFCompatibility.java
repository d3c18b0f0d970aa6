/*
 * Printer variants that an XON-XOFF connection can be configured for.
 */
package it.solvatia.rtextractor.classes.printers.xonxoff;

public enum  XONXOFFCompatibility {

    XONXOFF_CUSTOM,
    XONXOFF_3I
}
