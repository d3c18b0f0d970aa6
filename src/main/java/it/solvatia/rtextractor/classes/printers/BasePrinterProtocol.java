/*
 * Translates a PrinterCommand into the text a specific printer protocol expects. encodeCommand
 * reads the command type, picks the matching abstract encoder and passes it the command's params
 * map when that encoder takes one. Subclasses supply every encoder. The width helpers split a line
 * into a 10-character amount column and a description column, as BasePrinter does, using the width
 * given to the constructor.
 */
package it.solvatia.rtextractor.classes.printers;

public abstract class BasePrinterProtocol {
    private static final int LINE_AMOUNT_LEN = 10;

    /**
     * Full printable width; it is set once in the constructor and read by the width helpers.
     */
    private int lineMaxLength;

    public BasePrinterProtocol(int lineMaxLength) {
        this.lineMaxLength = lineMaxLength;
    }

    // Mark: Encode command
    public String encodeCommand(PrinterCommand command) throws Exception {
        // A null command or null command type throws NullPointerException here. The params map is
        // passed on as is, so a command copied from one with null params hands null to its
        // encoder.
        switch (command.getCommand()) {
            // Each case returns directly, so nothing falls through. Encoders without a parameter,
            // such as encodeFiscalClosing, ignore any params the command carries.
            case DO_FISCAL_CLOSING:
                return encodeFiscalClosing();
            case PRINT_FM_BY_DEPARTMENTS:
                return encodePrintFMByDepartments();
            case SET_FISCAL:
                return encodeSetFiscal();
            case SET_MAX_COMPANY_NAMES:
                return encodeSetMaxCompanyNames(command.getParams());
            case SET_COMPANY_NAME:
                return encodeSetCompanyNameLine(command.getParams());
            case SET_DATE_TIME:
                return encodeSetDateTime(command.getParams());
            case DO_PERIODIC_CHECKUP:
                return encodePeriodicCheckup(command.getParams());
            case SET_DEPARTMENTS:
                return encodeSetDepartment(command.getParams());
            case PRINT_DGFE_BY_DATE:
                return encodePrintDGFEByDate(command.getParams());
            case PRINT_DGFE_BY_CLOSING:
                return encodePrintDGFEByClosing(command.getParams());
            case PRINT_DGFE_BY_TICKET:
                return encodePrintDGFEByTicket(command.getParams());
            case PRINT_DGFE_PRINT_ALL:
                return encodePrintDGFEAll();
            case SET_NEW_DGFE:
                return encodeSetNewDGFE();
            case PRINT_FM_BY_DATE:
                return encodePrintFMByDate(command.getParams());
            case PRINT_FM_ALL:
                return encodePrintFMAll();
            case CANCEL_TICKET:
                return encodeCancelTicket(command.getParams());
            case GET_TAXRATES:
                return encodeGetTaxRate(command.getParams());
            case SET_TAXRATES:
                return encodeSetTaxRate(command.getParams());
            case SEND_CONFIG_REQUEST:
                return encodeRequestConfiguration();
            case OPEN_CASH_DRAWER:
                return encodeOpenCashDrawer(command.getParams());
            case SEND_GENERIC:
                return encodeGenericCommand(command.getParams());
            case RESET_PRINTER:
                return encodeResetPrinterCommand();
            case CONFIRM_PROGRAMMING:
                return encodeConfirmProgrammingCommand();
            case PRINT_PROGRAMMING_REPORT:
                return encodePrintProgrammingReportCommand();
            case DISPLAY_TOTAL:
                return encodeDisplayTotalCommand(command.getParams());
            case RT_OUT_OF_SERVICE:
                return encodeRtOutOfServiceCommand(command.getParams());
            default:
                // Every current PrinterCommandType constant has a case, so this branch only
                // catches a constant with no case. The message text comes from a non-final
                // PrintersCommon field.
                throw new Exception(PrintersCommon.MSG_COMMAND_NOT_SUPPORTED);
        }
    }

    protected abstract String encodeGenericCommand(PrinterCommandParams param) throws Exception;

    protected abstract String encodeCancelTicket(PrinterCommandParams params) throws Exception;

    protected abstract String encodeRequestConfiguration() throws Exception;

    protected abstract String encodeSetTaxRate(PrinterCommandParams params) throws Exception;

    protected abstract String encodeGetTaxRate(PrinterCommandParams params) throws Exception;

    protected abstract String encodePrintFMAll() throws Exception;

    protected abstract String encodePrintFMByDate(PrinterCommandParams params) throws Exception;

    protected abstract String encodeSetNewDGFE() throws Exception;

    protected abstract String encodePrintDGFEAll() throws Exception;

    protected abstract String encodePrintDGFEByTicket(PrinterCommandParams params) throws Exception;

    protected abstract String encodePrintDGFEByClosing(PrinterCommandParams params) throws Exception;

    protected abstract String encodePrintDGFEByDate(PrinterCommandParams params) throws Exception;

    protected abstract String encodeSetDepartment(PrinterCommandParams params) throws Exception;

    protected abstract String encodePeriodicCheckup(PrinterCommandParams params) throws Exception;

    protected abstract String encodeSetDateTime(PrinterCommandParams params) throws Exception;

    protected abstract String encodeSetCompanyNameLine(PrinterCommandParams params) throws Exception;

    protected abstract String encodeSetMaxCompanyNames(PrinterCommandParams params) throws Exception;

    protected abstract String encodeSetFiscal() throws Exception;

    protected abstract String encodePrintFMByDepartments() throws Exception;

    protected abstract String encodeFiscalClosing() throws Exception;

    /**
     * encodeCheckPrinterStatus and encodePaperCut have no command type in encodeCommand, so they
     * are reached only through direct calls.
     */
    protected abstract String encodeCheckPrinterStatus() throws Exception;

    protected abstract String encodePaperCut() throws Exception;

    protected abstract String encodeOpenCashDrawer(PrinterCommandParams params) throws Exception;

    protected abstract String encodeResetPrinterCommand() throws Exception;

    protected abstract String encodeConfirmProgrammingCommand() throws Exception;

    protected abstract String encodePrintProgrammingReportCommand() throws Exception;

    protected abstract String encodeDisplayTotalCommand(PrinterCommandParams params) throws Exception;

    protected abstract String encodeRtOutOfServiceCommand(PrinterCommandParams params) throws Exception;

    protected static int getLineAmountLen() {
        return LINE_AMOUNT_LEN;
    }

    /**
     * Description column width; for example, 48 minus 10 gives 38, and a width under 10 gives a
     * negative result.
     */
    protected int getLineDescriptionLength() {
        return lineMaxLength - getLineAmountLen();
    }

    protected int getLineMaxLength() {
        return lineMaxLength;
    }
}
