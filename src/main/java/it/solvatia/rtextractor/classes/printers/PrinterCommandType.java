/*
 * Lists the printer operations a PrinterCommand can request. BasePrinterProtocol.encodeCommand
 * switches on these constants and has a case mapping each one to its own encoder.
 */
package it.solvatia.rtextractor.classes.printers;

public enum PrinterCommandType {
    DO_FISCAL_CLOSING,
    PRINT_FM_BY_DEPARTMENTS,
    SET_FISCAL,
    SET_MAX_COMPANY_NAMES,
    SET_COMPANY_NAME,
    SET_DATE_TIME,
    DO_PERIODIC_CHECKUP,
    SET_DEPARTMENTS,
    PRINT_DGFE_BY_DATE,
    PRINT_DGFE_BY_CLOSING,
    PRINT_DGFE_BY_TICKET,
    PRINT_DGFE_PRINT_ALL,
    SET_NEW_DGFE,
    PRINT_FM_BY_DATE,
    PRINT_FM_ALL,
    CANCEL_TICKET,
    GET_TAXRATES,
    SET_TAXRATES,
    SEND_CONFIG_REQUEST, // Richiedi configurazione
    OPEN_CASH_DRAWER,
    SEND_GENERIC, // Generico comando di un protocollo di stampa.
    RESET_PRINTER,
    CONFIRM_PROGRAMMING,
    PRINT_PROGRAMMING_REPORT,
    DISPLAY_TOTAL,
    RT_OUT_OF_SERVICE
}
