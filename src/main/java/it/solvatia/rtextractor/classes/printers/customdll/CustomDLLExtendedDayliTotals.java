/*
 * Holds eight integer counters from an extended daily-totals reply, built by the protocol's
 * parseExtendedDailyTotals. There is an all-zero default and a positional constructor, and setters
 * can change single values afterwards.
 */
package it.solvatia.rtextractor.classes.printers.customdll;

/**
 * Raw integer values. requestClosingData reads only NALLV and TOTALLV, and divides TOTALLV by 100.
 */
public class CustomDLLExtendedDayliTotals {

    private int NSCO;

    private int TOTSCO;

    private int NNOTECR;

    private int TOTNOTECR;

    private int NALLV;

    private int TOTALLV;

    private int NFOND;

    private int TOTFOND;

    public CustomDLLExtendedDayliTotals() {
        // Delegates to the full constructor, so every counter starts at 0.
        this(0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Parameters follow field order and are all int, so a misordered call compiles without error.
     */
    public CustomDLLExtendedDayliTotals(int NSCO, int TOTSCO, int NNOTECR, int TOTNOTECR, int NALLV, int TOTALLV, int NFOND, int TOTFOND) {
        this.NSCO = NSCO;
        this.TOTSCO = TOTSCO;
        this.NNOTECR = NNOTECR;
        this.TOTNOTECR = TOTNOTECR;
        this.NALLV = NALLV;
        this.TOTALLV = TOTALLV;
        this.NFOND = NFOND;
        this.TOTFOND = TOTFOND;
    }

    /**
     * Used as receiptVoidsQuantity as is, with no scaling.
     */
    public int getNALLV() {
        return NALLV;
    }

    public void setNALLV(int NALLV) {
        this.NALLV = NALLV;
    }

    public int getNFOND() {
        return NFOND;
    }

    public void setNFOND(int NFOND) {
        this.NFOND = NFOND;
    }

    public int getNNOTECR() {
        return NNOTECR;
    }

    public void setNNOTECR(int NNOTECR) {
        this.NNOTECR = NNOTECR;
    }

    public int getNSCO() {
        return NSCO;
    }

    public void setNSCO(int NSCO) {
        this.NSCO = NSCO;
    }

    /**
     * Example: a stored 250 gives a receiptVoidsAmount of 2.5.
     */
    public int getTOTALLV() {
        return TOTALLV;
    }

    public void setTOTALLV(int TOTALLV) {
        this.TOTALLV = TOTALLV;
    }

    public int getTOTFOND() {
        return TOTFOND;
    }

    public void setTOTFOND(int TOTFOND) {
        this.TOTFOND = TOTFOND;
    }

    public int getTOTNOTECR() {
        return TOTNOTECR;
    }

    public void setTOTNOTECR(int TOTNOTECR) {
        this.TOTNOTECR = TOTNOTECR;
    }

    public int getTOTSCO() {
        return TOTSCO;
    }

    public void setTOTSCO(int TOTSCO) {
        this.TOTSCO = TOTSCO;
    }
}
