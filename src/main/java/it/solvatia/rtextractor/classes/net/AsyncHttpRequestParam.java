/*
 * One request parameter as a name and value pair, fixed at construction and read through the two
 * getters; neither value is checked for null.
 */
package it.solvatia.rtextractor.classes.net;

public class AsyncHttpRequestParam {

    private String paramName;
    private String paramValue;

    public AsyncHttpRequestParam(String paramName, String paramValue) {
        this.paramName = paramName;
        this.paramValue = paramValue;
    }

    public String getParamName() {
        return paramName;
    }

    public String getParamValue() {
        return paramValue;
    }
}
