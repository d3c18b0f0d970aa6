/*
 * Holds twelve integer counters from a daily-totals reply. The protocol's parseDailyTotals builds
 * it and CustomDLLSocketPrinter reads it. Values stay raw: requestClosingData divides TSF, TRE,
 * TSC and TRET by 100 to get amounts, and uses NSF and NSLM as plain counts. parseResponse also
 * copies NSF into lastTicketNumber after every successful daily-totals command.
 */
package it.solvatia.rtextractor.classes.printers.customdll;

public class CustomDLLDailyTotals {

    private int NSF;

    private int TSF;

    private int NFA;

    private int TFA;

    private int NRIC;

    private int TRIC;

    private int NSLM;

    private int TMA;

    private int TSC;

    private int TRET;

    private int TRE;

    private int TCNP;

    public CustomDLLDailyTotals() {
        // Delegates to the full constructor, so every counter starts at 0.
        this(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Parameters follow field order and are all int, so a call that swaps two of them still
     * compiles and silently stores values in the wrong fields.
     */
    public CustomDLLDailyTotals(int NSF, int TSF, int NFA, int TFA, int NRIC, int TRIC, int NSLM, int TMA, int TSC, int TRET, int TRE, int TCNP) {
        this.NSF = NSF;
        this.TSF = TSF;
        this.NFA = NFA;
        this.TFA = TFA;
        this.NRIC = NRIC;
        this.TRIC = TRIC;
        this.NSLM = NSLM;
        this.TMA = TMA;
        this.TSC = TSC;
        this.TRET = TRET;
        this.TRE = TRE;
        this.TCNP = TCNP;
    }

    public int getNFA() {
        return NFA;
    }

    public void setNFA(int NFA) {
        this.NFA = NFA;
    }

    public int getNRIC() {
        return NRIC;
    }

    public void setNRIC(int NRIC) {
        this.NRIC = NRIC;
    }

    public int getNSF() {
        return NSF;
    }

    public void setNSF(int NSF) {
        this.NSF = NSF;
    }

    public int getNSLM() {
        return NSLM;
    }

    public void setNSLM(int NSLM) {
        this.NSLM = NSLM;
    }

    public int getTCNP() {
        return TCNP;
    }

    public void setTCNP(int TCNP) {
        this.TCNP = TCNP;
    }

    public int getTFA() {
        return TFA;
    }

    public void setTFA(int TFA) {
        this.TFA = TFA;
    }

    public int getTMA() {
        return TMA;
    }

    public void setTMA(int TMA) {
        this.TMA = TMA;
    }

    public int getTRE() {
        return TRE;
    }

    public void setTRE(int TRE) {
        this.TRE = TRE;
    }

    public int getTRET() {
        return TRET;
    }

    public void setTRET(int TRET) {
        this.TRET = TRET;
    }

    public int getTRIC() {
        return TRIC;
    }

    public void setTRIC(int TRIC) {
        this.TRIC = TRIC;
    }

    public int getTSC() {
        return TSC;
    }

    public void setTSC(int TSC) {
        this.TSC = TSC;
    }

    /**
     * Raw value; for example, 12345 becomes a ticketImportTotal of 123.45 in requestClosingData.
     */
    public int getTSF() {
        return TSF;
    }

    public void setTSF(int TSF) {
        this.TSF = TSF;
    }
}
