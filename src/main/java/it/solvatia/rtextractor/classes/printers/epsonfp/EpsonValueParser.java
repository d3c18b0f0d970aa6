/*
 * Static translators from Epson status codes to display strings, plus a date reformatter. Each
 * switch matches the exact string, and a null code throws NullPointerException before any default
 * applies.
 */
package it.solvatia.rtextractor.classes.printers.epsonfp;

import it.solvatia.rtextractor.helpers.DateTimeHelper;

/**
   Conversioni/parsers specifici dei valori restituiti dalla stampante fiscale Epson.
 */
public class EpsonValueParser {

    /**
     * Codes "0" to "9" map to size labels; anything else, such as "10" or " 1", returns an empty
     * string.
     */
    public static String getDGFESizeValue(String dgfeSizeCode) {
        switch (dgfeSizeCode) {
            case "0":
                return "16MB";
            case "1":
                return "32MB";
            case "2":
                return "64MB";
            case "3":
                return "128MB";
            case "4":
                return "256MB";
            case "5":
                return "512MB";
            case "6":
                return "1024MB";
            case "7":
                return "2048MB";
            case "8":
                return "4096MB";
            case "9":
                return ">4096MB";
            default:
                return "";
        }
    }

    /**
     * Codes "0" to "6" give Italian status text; unknown codes give an empty string, unlike the
     * main, sub and memory lookups, which fall back to a real label.
     */
    public static String getDGFEStatusValue(String dgfeStatusCode) {
        switch (dgfeStatusCode) {
            case "0":
                return "OK";
            case "1":
                return "Quasi pieno";
            case "2":
                return "Non formattato";
            case "3":
                return "Scheda precedente inserita";
            case "4":
                return "Appartiene a un'altra stampante fiscale";
            case "5":
                return "Pieno";
            case "6":
                return "Non inserito";
            default:
                return "";
        }
    }

    /**
     * Only the exact two-character "01" means not in service; "1", an empty string or any other
     * value reads as in service.
     */
    public static String getMainStatusValue(String mainStatus) {
        switch (mainStatus) {
            case "01":
                return "Non in servizio (MF)";
            default:
                return "In servizio (RT)";
        }
    }

    /**
     * "05" to "07" have their own labels; "08" and every other value share the same label.
     */
    public static String getSubStatusValue(String subStatus) {
        switch (subStatus) {
            case "05":
                return "Da censire";
            case "06":
                return "Censito";
            case "07":
                return "Attivato";
            case "08":
                return "Programmato RT";
            default:
                return "Programmato RT";
        }
    }

    /**
     * Unknown codes fall back to "OK", the same text as code "0".
     */
    public static String getMFStatusValue(String mfStatusCode) {
        switch (mfStatusCode) {
            case "0":
                return "OK";
            case "1":
                return "Errore";
            case "2":
                return "Pieno";
            case "3":
                return "Overflow";
            default:
                return "OK";
        }
    }

    /**
     * Parses a day-month-year string such as "150324" and rewrites it in the yyyyMMddHHmmssSSS
     * pattern; two-digit year handling and parse failures are left to DateTimeHelper.
     */
    public static String convertDayDate(String dayDate) {
        return DateTimeHelper.getDateTimeString(DateTimeHelper.parseDateTime(dayDate, "ddMMyy"), "yyyyMMddHHmmssSSS");
    }
}
