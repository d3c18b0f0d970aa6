/*
 * Mutable holder pairing a document count with a double total. The constructor sets both values,
 * and the setters can overwrite either one afterwards.
 */
package it.solvatia.rtextractor.classes.printers;

public class DocumentReport {
    private int docQuantity;
    private double docTotal;

    public DocumentReport(int documentQuantity, double documentTotal) {
        docQuantity = documentQuantity;
        docTotal = documentTotal;
    }

    public int getDocQuantity() {
        return docQuantity;
    }

    public double getDocTotal() {
        return docTotal;
    }


    public void setDocQuantity(int docQuantity) {
        this.docQuantity = docQuantity;
    }

    public void setDocTotal(double docTotal) {
        this.docTotal = docTotal;
    }
}
