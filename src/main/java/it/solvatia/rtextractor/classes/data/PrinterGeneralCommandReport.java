/*
 * Holds three doubles that are set together in the constructor, and each can be replaced through
 * its setter afterwards. Callers can read only the second and third values, because value1 has no
 * getter.
 */
package it.solvatia.rtextractor.classes.data;

/**
 * The three values of a printer's general report reply, in the order the printer sends them.
 */
public class PrinterGeneralCommandReport {

    private double value1;
    private double value2;
    private double value3;

    public PrinterGeneralCommandReport(double value1, double value2, double value3) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    public double getValue2() {
        return value2;
    }

    public double getValue3() {
        return value3;
    }

    public void setValue1(double value1) {
        this.value1 = value1;
    }

    public void setValue2(double value2) {
        this.value2 = value2;
    }

    public void setValue3(double value3) {
        this.value3 = value3;
    }
}
