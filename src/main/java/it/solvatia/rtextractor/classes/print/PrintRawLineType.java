/*
 * Kinds of print line: normal text, a separator, or an empty line.
 */
package it.solvatia.rtextractor.classes.print;

public enum PrintRawLineType {
    NORMAL,
    SEPARATOR,
    EMPTY
}
