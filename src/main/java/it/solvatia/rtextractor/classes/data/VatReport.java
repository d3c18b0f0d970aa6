/*
 * Holds the figures for one VAT entry: an int vatId and three doubles, vatValue, vatAmount and
 * vatNetAmount. Every value can be read and replaced at any time.
 */
package it.solvatia.rtextractor.classes.data;

public class VatReport
{
    private int vatId;

    private double vatAmount;

    private double vatNetAmount;

    private double vatValue;

    /**
     * The argument order is id, value, amount, net amount, which differs from the field
     * declaration order. Since the last three are all doubles, a call that mixes them up still
     * compiles.
     */
    public VatReport(int vatId, double vatValue, double vatAmount, double vatNetAmount)
    {
        this.vatId = vatId;
        this.vatValue = vatValue;
        this.vatAmount = vatAmount;
        this.vatNetAmount = vatNetAmount;
    }

    public double getVatAmount()
    {
        return this.vatAmount;
    }

    public int getVatId()
    {
        return this.vatId;
    }

    public double getVatNetAmount()
    {
        return this.vatNetAmount;
    }

    public double getVatValue()
    {
        return this.vatValue;
    }

    public void setVatAmount(double vatAmount)
    {
        this.vatAmount = vatAmount;
    }

    public void setVatId(int vatId)
    {
        this.vatId = vatId;
    }

    public void setVatNetAmount(double vatNetAmount)
    {
        this.vatNetAmount = vatNetAmount;
    }

    public void setVatValue(double vatValue)
    {
        this.vatValue = vatValue;
    }
}
