/*
 * String-to-string map of command parameters; the copy constructor builds a new map holding every
 * entry of the given one.
 */
package it.solvatia.rtextractor.classes.printers;

import java.util.HashMap;

public class PrinterCommandParams extends HashMap<String,String> {
    public PrinterCommandParams() {
        super();
    }

    public PrinterCommandParams(PrinterCommandParams params) {
        super();
        this.putAll(params);
    }
}
