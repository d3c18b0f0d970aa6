/*
 * Mutable holder of three totals: an integer grand total, a double credit-note grand total and a
 * double count of fiscal closures. The constructor sets all three, and each has its own getter and
 * setter.
 */
package it.solvatia.rtextractor.classes.data;

public class GrandTotalsReport {

    /**
     * Declared as int, unlike the two double values below, so a fractional amount must be cast
     * before it can be stored here.
     */
    private int grandTotal;
    private double creditNotesGrandTotal;
    private double fiscalClosuresQuantity;

    public GrandTotalsReport(int grandTotal, double creditNotesGrandTotal, double fiscalClosuresQuantity) {
        this.grandTotal = grandTotal;
        this.creditNotesGrandTotal = creditNotesGrandTotal;
        this.fiscalClosuresQuantity = fiscalClosuresQuantity;
    }

    public double getCreditNotesGrandTotal() {
        return creditNotesGrandTotal;
    }

    public double getFiscalClosuresQuantity() {
        return fiscalClosuresQuantity;
    }

    public int getGrandTotal() {
        return grandTotal;
    }

    public void setCreditNotesGrandTotal(double creditNotesGrandTotal) {
        this.creditNotesGrandTotal = creditNotesGrandTotal;
    }

    public void setFiscalClosuresQuantity(double fiscalClosuresQuantity) {
        this.fiscalClosuresQuantity = fiscalClosuresQuantity;
    }

    public void setGrandTotal(int grandTotal) {
        this.grandTotal = grandTotal;
    }
}
