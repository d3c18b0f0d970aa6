/*
 * Holds the parsed result and errors; with no constructor or setters, the fields are filled only
 * by reflection-based JSON parsing under exactly these names.
 */
package it.solvatia.rtextractor.classes.dashboard;

/**
 * The JSON text that the dashboard service returns as its SOAP result: "ok" or "error", with the
 * error messages.
 */
public class WebServiceResponse {

    private String result;
    private String errors;

    public String getResult() {
        return result;
    }

    public String getErrors() {
        return errors;
    }
}
