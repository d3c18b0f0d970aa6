/*
 * Holds the figures of one closing report as a mutable bean. These include paired counts and
 * amounts for tickets, invoices, credit notes, refunds, voids and discounts, and payment totals by
 * kind. It also holds per-VAT entries, a grand-totals object, a list of RTFile entries, totals in
 * a map keyed by Integer, a serial number, a Joda DateTime and a HelpMeReport. It computes
 * nothing: callers fill it through one of the two long positional constructors, or through the
 * no-argument constructor and then setters, and read it back through getters. Lists, map and
 * nested objects are stored and returned by reference, so every holder of the report shares them.
 */
package it.solvatia.rtextractor.classes.data;

import it.solvatia.rtextractor.classes.cloud.helpme.HelpMeReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class RtClosingReport
{
    /**
     * Starts as an empty list, so a report built with the no-argument constructor can be read and
     * added to without a null check. Both long constructors replace it with the caller's list,
     * which may be null.
     */
    private List<RTFile> rtFiles = new ArrayList<RTFile>();

    /**
     * Same rule as rtFiles: empty by default, overwritten by whatever list the long constructors
     * receive.
     */
    private List<VatReport> vatReports = new ArrayList<VatReport>();

    /**
     * Default grand totals built from zero arguments. Only the no-argument constructor keeps it,
     * because the other two overwrite it with their argument.
     */
    private GrandTotalsReport grandTotalsReport = new GrandTotalsReport(0, 0.0, 0.0);

    /**
     * Has no initializer: only the no-argument constructor creates an empty HashMap here, while
     * the long constructors store whatever map they are given, including null.
     */
    private Map<Integer, Double> departmentsTotals;

    /**
     * Null until a constructor or setSerialNumber supplies it; nothing checks its format.
     */
    private String serialNumber;

    /**
     * An int count, with ticketImportTotal as the matching double amount; both stay zero under the
     * no-argument constructor until set.
     */
    private int ticketNumber;

    private double ticketImportTotal;

    private int invoicesQuantity;

    private double invoicesAmount;

    /**
     * First and last invoice numbers are stored exactly as given. The class enforces no relation
     * between them, or between them and invoicesQuantity, so any such check belongs to the caller.
     */
    private int firstInvoiceNumber;

    private int lastInvoiceNumber;

    /**
     * The only reference field without a setter. After the no-argument constructor it stays null
     * for the life of the object, so getHelpMeReport can return null for reports built that way.
     */
    private HelpMeReport helpMeReport;

    private int creditNotesEmittedQuantity;

    private double creditNotesEmittedAmount;

    /**
     * Each quantity/amount pair (credit notes, refunds, voids, discounts) is made of independent
     * fields. Nothing derives an amount from a count or checks that the two agree, so both halves
     * must be set separately.
     */
    private int refundQuantity;

    private double refundAmount;

    private int voidsQuantity;

    private double voidsAmount;

    private int lastTransactionVoidsQuantity;

    private double lastTransactionVoidsAmount;

    private int receiptVoidsQuantity;

    private double receiptVoidsAmount;

    private int discountsQuantity;

    private double discountsAmount;

    private int percentageDiscountsQuantity;

    private double percentageDiscountsAmount;

    /**
     * The payment totals by kind are separate doubles. Nothing here requires them to add up to
     * ticketImportTotal or to the grand totals.
     */
    private double cashTransactionsAmount;

    private double chequesAmount;

    private double creditPaymentsTotals;

    private double creditCardPaymentTotals;

    private double ticketPaymentTotals;

    /**
     * Joda-Time DateTime; null under the no-argument constructor until setDate is called.
     */
    private DateTime date;

    /**
     * Fills every field from its arguments, including the HelpMeReport, which may be null. The
     * parameters are positional and many share a type, so swapping two int or two double arguments
     * still compiles and silently files a value under the wrong total. The lists and the map are
     * kept as the same objects, not copied, so later changes by the caller show up in this report.
     */
    public RtClosingReport(int ticketNumber, double ticketImportTotal, int invoicesQuantity, double invoicesAmount, int firstInvoiceNumber, int lastInvoiceNumber, int creditNotesEmittedQuantity, double creditNotesEmittedAmount, int refundQuantity, double refundAmount, int voidsQuantity, double voidsAmount, int lastTransactionVoidsQuantity,
            double lastTransactionVoidsAmount, int receiptVoidsQuantity, double receiptVoidsAmount, int discountsQuantity, double discountsAmount, int percentageDiscountsQuantity, double percentageDiscountsAmount, double cashTransactionsAmount, double chequesAmount, double creditPaymentsTotals, double creditCardPaymentTotals,
            double ticketPaymentTotals, List<VatReport> vatReports, GrandTotalsReport grandTotalsReport, List<RTFile> rtFiles, Map<Integer, Double> departmentsTotals, String serialNumber, DateTime date, HelpMeReport helpMeReport)
    {
        super();
        this.ticketNumber = ticketNumber;
        this.ticketImportTotal = ticketImportTotal;
        this.invoicesQuantity = invoicesQuantity;
        this.invoicesAmount = invoicesAmount;
        this.firstInvoiceNumber = firstInvoiceNumber;
        this.lastInvoiceNumber = lastInvoiceNumber;
        this.creditNotesEmittedQuantity = creditNotesEmittedQuantity;
        this.creditNotesEmittedAmount = creditNotesEmittedAmount;
        this.refundQuantity = refundQuantity;
        this.refundAmount = refundAmount;
        this.voidsQuantity = voidsQuantity;
        this.voidsAmount = voidsAmount;
        this.lastTransactionVoidsQuantity = lastTransactionVoidsQuantity;
        this.lastTransactionVoidsAmount = lastTransactionVoidsAmount;
        this.receiptVoidsQuantity = receiptVoidsQuantity;
        this.receiptVoidsAmount = receiptVoidsAmount;
        this.discountsQuantity = discountsQuantity;
        this.discountsAmount = discountsAmount;
        this.percentageDiscountsQuantity = percentageDiscountsQuantity;
        this.percentageDiscountsAmount = percentageDiscountsAmount;
        this.cashTransactionsAmount = cashTransactionsAmount;
        this.chequesAmount = chequesAmount;
        this.creditPaymentsTotals = creditPaymentsTotals;
        this.creditCardPaymentTotals = creditCardPaymentTotals;
        this.ticketPaymentTotals = ticketPaymentTotals;
        this.vatReports = vatReports;
        this.grandTotalsReport = grandTotalsReport;
        this.rtFiles = rtFiles;
        this.departmentsTotals = departmentsTotals;
        this.serialNumber = serialNumber;
        this.date = date;
        this.helpMeReport = helpMeReport;
    }

    /**
     * Same as the constructor above without the last parameter. Instead of leaving helpMeReport
     * null it creates a new HelpMeReport, so getHelpMeReport never returns null for reports built
     * here.
     */
    public RtClosingReport(int ticketNumber, double ticketImportTotal, int invoicesQuantity, double invoicesAmount, int firstInvoiceNumber, int lastInvoiceNumber, int creditNotesEmittedQuantity, double creditNotesEmittedAmount, int refundQuantity, double refundAmount, int voidsQuantity, double voidsAmount, int lastTransactionVoidsQuantity,
            double lastTransactionVoidsAmount, int receiptVoidsQuantity, double receiptVoidsAmount, int discountsQuantity, double discountsAmount, int percentageDiscountsQuantity, double percentageDiscountsAmount, double cashTransactionsAmount, double chequesAmount, double creditPaymentsTotals, double creditCardPaymentTotals,
            double ticketPaymentTotals, List<VatReport> vatReports, GrandTotalsReport grandTotalsReport, List<RTFile> rtFiles, Map<Integer, Double> departmentsTotals, String serialNumber, DateTime date)
    {
        super();
        this.ticketNumber = ticketNumber;
        this.ticketImportTotal = ticketImportTotal;
        this.invoicesQuantity = invoicesQuantity;
        this.invoicesAmount = invoicesAmount;
        this.firstInvoiceNumber = firstInvoiceNumber;
        this.lastInvoiceNumber = lastInvoiceNumber;
        this.creditNotesEmittedQuantity = creditNotesEmittedQuantity;
        this.creditNotesEmittedAmount = creditNotesEmittedAmount;
        this.refundQuantity = refundQuantity;
        this.refundAmount = refundAmount;
        this.voidsQuantity = voidsQuantity;
        this.voidsAmount = voidsAmount;
        this.lastTransactionVoidsQuantity = lastTransactionVoidsQuantity;
        this.lastTransactionVoidsAmount = lastTransactionVoidsAmount;
        this.receiptVoidsQuantity = receiptVoidsQuantity;
        this.receiptVoidsAmount = receiptVoidsAmount;
        this.discountsQuantity = discountsQuantity;
        this.discountsAmount = discountsAmount;
        this.percentageDiscountsQuantity = percentageDiscountsQuantity;
        this.percentageDiscountsAmount = percentageDiscountsAmount;
        this.cashTransactionsAmount = cashTransactionsAmount;
        this.chequesAmount = chequesAmount;
        this.creditPaymentsTotals = creditPaymentsTotals;
        this.creditCardPaymentTotals = creditCardPaymentTotals;
        this.ticketPaymentTotals = ticketPaymentTotals;
        this.vatReports = vatReports;
        this.grandTotalsReport = grandTotalsReport;
        this.rtFiles = rtFiles;
        this.departmentsTotals = departmentsTotals;
        this.serialNumber = serialNumber;
        this.date = date;
        this.helpMeReport = new HelpMeReport();
    }

    /**
     * Only the department map is created here. All counts and amounts stay zero, serialNumber and
     * date stay null, and the two lists and grandTotalsReport keep their field-initializer
     * defaults. helpMeReport stays null and has no setter.
     */
    public RtClosingReport()
    {
        this.departmentsTotals = new HashMap<Integer, Double>();
    }

    public double getCashTransactionsAmount()
    {
        return this.cashTransactionsAmount;
    }

    public double getChequesAmount()
    {
        return this.chequesAmount;
    }

    public double getCreditCardPaymentTotals()
    {
        return this.creditCardPaymentTotals;
    }

    public double getCreditNotesEmittedAmount()
    {
        return this.creditNotesEmittedAmount;
    }

    public int getCreditNotesEmittedQuantity()
    {
        return this.creditNotesEmittedQuantity;
    }

    public double getCreditPaymentsTotals()
    {
        return this.creditPaymentsTotals;
    }

    public DateTime getDate()
    {
        return this.date;
    }

    /**
     * Returns the live map, so a total put through it changes this report directly. It returns
     * null if a long constructor was given null.
     */
    public Map<Integer, Double> getDepartmentsTotals()
    {
        return this.departmentsTotals;
    }

    public double getDiscountsAmount()
    {
        return this.discountsAmount;
    }

    public int getDiscountsQuantity()
    {
        return this.discountsQuantity;
    }

    public int getFirstInvoiceNumber()
    {
        return this.firstInvoiceNumber;
    }

    /**
     * Returns the stored object itself, or null if a long constructor or the setter passed null.
     */
    public GrandTotalsReport getGrandTotalsReport()
    {
        return this.grandTotalsReport;
    }

    public HelpMeReport getHelpMeReport()
    {
        return this.helpMeReport;
    }

    public double getInvoicesAmount()
    {
        return this.invoicesAmount;
    }

    public int getInvoicesQuantity()
    {
        return this.invoicesQuantity;
    }

    public int getLastInvoiceNumber()
    {
        return this.lastInvoiceNumber;
    }

    public double getLastTransactionVoidsAmount()
    {
        return this.lastTransactionVoidsAmount;
    }

    public int getLastTransactionVoidsQuantity()
    {
        return this.lastTransactionVoidsQuantity;
    }

    public double getPercentageDiscountsAmount()
    {
        return this.percentageDiscountsAmount;
    }

    public int getPercentageDiscountsQuantity()
    {
        return this.percentageDiscountsQuantity;
    }

    public double getReceiptVoidsAmount()
    {
        return this.receiptVoidsAmount;
    }

    public int getReceiptVoidsQuantity()
    {
        return this.receiptVoidsQuantity;
    }

    public double getRefundAmount()
    {
        return this.refundAmount;
    }

    public int getRefundQuantity()
    {
        return this.refundQuantity;
    }

    /**
     * Returns the stored list itself, so RTFile entries added through it update this report in
     * place.
     */
    public List<RTFile> getRtFiles()
    {
        return this.rtFiles;
    }

    public String getSerialNumber()
    {
        return this.serialNumber;
    }

    public double getTicketImportTotal()
    {
        return this.ticketImportTotal;
    }

    public int getTicketNumber()
    {
        return this.ticketNumber;
    }

    public double getTicketPaymentTotals()
    {
        return this.ticketPaymentTotals;
    }

    /**
     * Returns the live list of VAT entries, so callers that add or edit VatReport objects through
     * it change this report.
     */
    public List<VatReport> getVatReports()
    {
        return this.vatReports;
    }

    public double getVoidsAmount()
    {
        return this.voidsAmount;
    }

    public int getVoidsQuantity()
    {
        return this.voidsQuantity;
    }

    public void setCashTransactionsAmount(double cashTransactionsAmount)
    {
        this.cashTransactionsAmount = cashTransactionsAmount;
    }

    public void setChequesAmount(double chequesAmount)
    {
        this.chequesAmount = chequesAmount;
    }

    public void setCreditCardPaymentTotals(double creditCardPaymentTotals)
    {
        this.creditCardPaymentTotals = creditCardPaymentTotals;
    }

    public void setCreditNotesEmittedAmount(double creditNotesEmittedAmount)
    {
        this.creditNotesEmittedAmount = creditNotesEmittedAmount;
    }

    public void setCreditNotesEmittedQuantity(int creditNotesEmittedQuantity)
    {
        this.creditNotesEmittedQuantity = creditNotesEmittedQuantity;
    }

    public void setCreditPaymentsTotals(double creditPaymentsTotals)
    {
        this.creditPaymentsTotals = creditPaymentsTotals;
    }

    public void setDate(DateTime date)
    {
        this.date = date;
    }

    /**
     * Replaces the map reference instead of merging. Entries in the previous map are no longer
     * reachable from this report.
     */
    public void setDepartmentsTotals(Map<Integer, Double> departmentsTotals)
    {
        this.departmentsTotals = departmentsTotals;
    }

    public void setDiscountsAmount(double discountsAmount)
    {
        this.discountsAmount = discountsAmount;
    }

    public void setDiscountsQuantity(int discountsQuantity)
    {
        this.discountsQuantity = discountsQuantity;
    }

    public void setFirstInvoiceNumber(int firstInvoiceNumber)
    {
        this.firstInvoiceNumber = firstInvoiceNumber;
    }

    public void setGrandTotalsReport(GrandTotalsReport grandTotalsReport)
    {
        this.grandTotalsReport = grandTotalsReport;
    }

    public void setInvoicesAmount(double invoicesAmount)
    {
        this.invoicesAmount = invoicesAmount;
    }

    public void setInvoicesQuantity(int invoicesQuantity)
    {
        this.invoicesQuantity = invoicesQuantity;
    }

    public void setLastInvoiceNumber(int lastInvoiceNumber)
    {
        this.lastInvoiceNumber = lastInvoiceNumber;
    }

    public void setLastTransactionVoidsAmount(double lastTransactionVoidsAmount)
    {
        this.lastTransactionVoidsAmount = lastTransactionVoidsAmount;
    }

    public void setLastTransactionVoidsQuantity(int lastTransactionVoidsQuantity)
    {
        this.lastTransactionVoidsQuantity = lastTransactionVoidsQuantity;
    }

    public void setPercentageDiscountsAmount(double percentageDiscountsAmount)
    {
        this.percentageDiscountsAmount = percentageDiscountsAmount;
    }

    public void setPercentageDiscountsQuantity(int percentageDiscountsQuantity)
    {
        this.percentageDiscountsQuantity = percentageDiscountsQuantity;
    }

    public void setReceiptVoidsAmount(double receiptVoidsAmount)
    {
        this.receiptVoidsAmount = receiptVoidsAmount;
    }

    public void setReceiptVoidsQuantity(int receiptVoidsQuantity)
    {
        this.receiptVoidsQuantity = receiptVoidsQuantity;
    }

    public void setRefundAmount(double refundAmount)
    {
        this.refundAmount = refundAmount;
    }

    public void setRefundQuantity(int refundQuantity)
    {
        this.refundQuantity = refundQuantity;
    }

    /**
     * Swaps in the given list by reference, dropping the previous one, including the default empty
     * list.
     */
    public void setRtFiles(List<RTFile> rtFiles)
    {
        this.rtFiles = rtFiles;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public void setTicketImportTotal(double ticketImportTotal)
    {
        this.ticketImportTotal = ticketImportTotal;
    }

    public void setTicketNumber(int ticketNumber)
    {
        this.ticketNumber = ticketNumber;
    }

    public void setTicketPaymentTotals(double ticketPaymentTotals)
    {
        this.ticketPaymentTotals = ticketPaymentTotals;
    }

    /**
     * Replaces the whole VAT list by reference. Passing null makes getVatReports return null,
     * since no default is restored.
     */
    public void setVatReports(List<VatReport> vatReports)
    {
        this.vatReports = vatReports;
    }

    public void setVoidsAmount(double voidsAmount)
    {
        this.voidsAmount = voidsAmount;
    }

    public void setVoidsQuantity(int voidsQuantity)
    {
        this.voidsQuantity = voidsQuantity;
    }
}
