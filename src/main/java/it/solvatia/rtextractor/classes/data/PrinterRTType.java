package it.solvatia.rtextractor.classes.data;

/**
 * Only MEX, MEY, IEA, IEB and IEC get a URL prefix in PrinterUpdateCheckReport.
 */
public enum PrinterRTType {
    MF, RT, UNKNOWN, MEX, MEY, IEB, IEC, IEA;
}
