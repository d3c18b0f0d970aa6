/*
 * Outcomes of checking a fiscal code, with NO_ERROR when the code passes.
 */
package it.solvatia.rtextractor.classes.data;

public enum FiscalCodeError {
	NO_ERROR, UNKNOWN, WRONG_LENGTH, INVALID_DATA, INVALID_CONTROL_CODE
}
