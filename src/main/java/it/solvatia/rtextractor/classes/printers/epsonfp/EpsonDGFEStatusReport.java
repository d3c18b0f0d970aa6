/*
 * Immutable holder for one reading of the DGFE card state: status text, used percentage and size
 * label, set once by the constructor and read only through getters.
 */
package it.solvatia.rtextractor.classes.printers.epsonfp;

/**
   Report dello stato della microcard DGFE.
 */
public class EpsonDGFEStatusReport {
    private String status;
    private int percentageUsed;
    private String size;

    public EpsonDGFEStatusReport(String status, int percentageUsed, String size) {
        this.status = status;
        this.percentageUsed = percentageUsed;
        this.size = size;
    }

    public int getPercentageUsed() {
        return this.percentageUsed;
    }

    public String getSize() {
        return this.size;
    }

    public String getStatus() {
        return this.status;
    }
}
