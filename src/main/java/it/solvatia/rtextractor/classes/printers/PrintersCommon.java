/*
 * Shared string constants for printer commands. Three messages, for incomplete commands,
 * unsupported commands and missing parameters, are public static but not final, so any code can
 * reassign them; encodeCommand throws the unsupported-command one. The final constants are
 * lower-case key names grouped by purpose: generic command data, departments and fiscal data, tax
 * rates, fixed description lines, cash drawer, reprint, and the device date and time.
 */
package it.solvatia.rtextractor.classes.printers;

public class PrintersCommon {

    // Command INCOMPLETE.
    public static String MSG_COMMAND_INCOMPLETE = "COMMAND INCOMPLETE";

    // COMMAND NOT SUPPORTED.
    public static String MSG_COMMAND_NOT_SUPPORTED = "COMMAND NOT SUPPORTED";

    // PARAMETERS NOT FOUND.
    public static String MSG_PARAMETERS_NOT_FOUND = "PARAMETERS NOT FOUND";

    // Generico comando.
    public static final String COMMAND_DATA = "command_data";

    // Reparti e dati fiscali.
    public static final String DEPARTMENT_INDEX = "department_index";
    /**
     * Every key value is distinct, so entries from different groups can share one
     * PrinterCommandParams map without overwriting each other.
     */
    public static final String DEPARTMENT_DESCRIPTION = "department_description";
    public static final String DEPARTMENT_TAXRATEID = "department_taxrate_id";
    public static final String DEPARTMENT_TAXRATEVALUE = "department_taxrate_value";
    public static final String DEPARTMENT_PRICE = "department_price";
    public static final String FISCAL_CODE = "fiscal_code";
    public static final String CUSTOMER_VATNUMBER = "customer_vatnumber";
    public static final String LAB_VATNUMBER = "laboratory_vatnumber";

    // Get Tax Rate.
    public static final String TAXRATE_ID = "taxrate_id";
    public static final String TAXRATE_VALUE = "taxrate_value";
    public static final String TAXRATE_EXEMPION_NATURE = "taxrate_exempion_nature";

    // Trasmitti Righe descrizioni fisse alla stampante.
    public static final String MAX_LINES = "max_lines";
    public static final String LINE_DESCRIPTION = "line_description";
    public static final String LINE_INDEX = "line_index";
    public static final String LINE_FONT_STYLE = "line_font_style";

    // SELEZIONA CASSETTO
    public static final String CASH_DRAWER_INDEX = "cash_drawer_index";

    // RISTAMPA DOCUMENTO
    public static final String CLOSING_NUMBER = "closing_number";
    public static final String TICKET_NUMBER = "ticket_number";

    public static final String FISCAL_CLOSING_NUMBER = "fiscal_closing_number";

    // RISTAMPA DOCUMENTO
    public static final String CLOSING_NUMBER2 = "closing_number2";
    /**
     * The 2-suffixed keys have values of their own, so a single map can hold a second closing
     * number, ticket number and date beside the first.
     */
    public static final String TICKET_NUMBER2 = "ticket_number2";
    public static final String DATETIME_DAY2 = "datetime_day2";
    public static final String DATETIME_MONTH2 = "datetime_month2";
    public static final String DATETIME_YEAR2 = "datetime_year2";

    // Data e orario del RT.
    public static final String DATETIME_DAY = "datetime_day";
    /**
     * Each date and time part is a separate entry; because the map is String to String, every part
     * is stored as text.
     */
    public static final String DATETIME_MONTH = "datetime_month";
    public static final String DATETIME_YEAR = "datetime_year";
    public static final String DATETIME_HOUR = "datetime_hour";
    public static final String DATETIME_MINUTE = "datetime_minute";
}
