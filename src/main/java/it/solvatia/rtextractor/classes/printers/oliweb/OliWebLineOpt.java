/*
 * No constructor or setters, so content and attribute are filled only by reflection-based parsing
 * and stay null when absent from the source.
 */
package it.solvatia.rtextractor.classes.printers.oliweb;

/**
 * One extra text line of a receipt line, with its print attribute.
 */
public class OliWebLineOpt {

    private String content;
    private OliWebLineOptAttribute attribute;

    public String getContent() {
        return content;
    }

    public OliWebLineOptAttribute getAttribute() {
        return attribute;
    }
}
