/*
 * The two modes a printer editor can work in: INSERT or EDIT.
 */
package it.solvatia.rtextractor.classes.data;

public enum PrinterEditorMode {
    INSERT, EDIT;
}
