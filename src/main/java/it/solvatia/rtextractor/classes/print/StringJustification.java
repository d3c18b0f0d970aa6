/*
 * Horizontal alignment for a print line; UNSPECIFIED is the default most line constructors use.
 */
package it.solvatia.rtextractor.classes.print;

public enum StringJustification {
    UNSPECIFIED,
    LEFT,
    CENTER,
    RIGHT
}
