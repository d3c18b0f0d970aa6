package it.solvatia.rtextractor.classes.printers.oliweb;

/**
 * One extra text line of a receipt line, with its print attribute.
 */
public class OliWebLineOpt {

    private String content;
    private OliWebLineOptAttribute attribute;

    public OliWebLineOpt(String content, OliWebLineOptAttribute attribute) {
        this.content = content;
        this.attribute = attribute;
    }

    public String getContent() {
        return content;
    }

    public OliWebLineOptAttribute getAttribute() {
        return attribute;
    }
}
