/*
 * Base for cloud service clients. It holds the context, credentials, server kind and JSON request
 * headers that subclasses share, and it turns their calls into POST requests. Each sendRequest
 * overload first runs the subclass's checkAuthCredentials and then returns the response text from
 * AsyncHttpRequest.sendRequest, passing the two auth parameters through. Overloads without a
 * timeout fill in DEFAULT_URL_REACHABLE_TIMEOUT.
 */
package it.solvatia.rtextractor.classes.cloud;

import android.content.Context;

import it.solvatia.rtextractor.classes.net.AsyncHttpRequest;
import it.solvatia.rtextractor.classes.net.AsyncHttpRequestParams;
import it.solvatia.rtextractor.classes.net.AsyncHttpRequestProperties;
import it.solvatia.rtextractor.classes.net.HttpAuthType;
import it.solvatia.rtextractor.classes.net.HttpRequestMethod;

public abstract class CloudServiceBase {

    protected AsyncHttpRequestProperties requestProperties;
    protected Context context;
    protected String username, password;
    protected String licenseKey;
    protected CloudServerType cloudServerType;
    /**
     * Milliseconds supplied by the sendRequest overloads that take no timeout argument.
     */
    private final static int DEFAULT_URL_REACHABLE_TIMEOUT = 3000;

    protected CloudServiceBase(Context context, String username, String password, CloudServerType cloudServerType) {
        this.context = context;
        this.username = username;
        this.password = password;

        initRequestProperties();

        licenseKey = "";

        this.cloudServerType = cloudServerType;

        // Runs last, after licenseKey and cloudServerType are set. It is overridable and called
        // from the constructor, so an override runs before the subclass's own field initializers.
        checkLicenseKey();
    }

    /**
     * Replaces requestProperties with a fresh set, so calling this again drops any headers added
     * since. Subclasses may override it to send other headers.
     */
    protected void initRequestProperties() {
        requestProperties = new AsyncHttpRequestProperties();
        requestProperties.put("Content-Type", "application/json; charset=UTF-8");
        requestProperties.put("Accept", "application/json, text/javascript");
    }

    protected String sendRequest(String baseUrl, String requestContent, HttpAuthType authType, String authParam1, String authParam2) throws Exception {
        return sendRequest(baseUrl, requestContent, DEFAULT_URL_REACHABLE_TIMEOUT, authType, authParam1, authParam2);
    }

    /**
     * Sends a POST to baseUrl with requestContent as its body. A failing credential check throws
     * before any request is built, and every exception is logged and rethrown unchanged.
     */
    protected String sendRequest(String baseUrl, String requestContent, int timeoutMillis, HttpAuthType authType, String authParam1, String authParam2) throws Exception {
        try {
            checkAuthCredentials();

            // Passes no form parameters, so the JSON text travels as the raw request body.
            AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(baseUrl, null, requestContent, HttpRequestMethod.POST, requestProperties, authType);
            return asyncHttpRequest.sendRequest(authParam1, authParam2);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    protected String sendRequest(String baseUrl, AsyncHttpRequestParams requestParams, HttpAuthType authType, String authParam1, String authParam2) throws Exception {
        return sendRequest(baseUrl, requestParams, DEFAULT_URL_REACHABLE_TIMEOUT, authType, authParam1, authParam2);
    }

    /**
     * This form-parameter variant sends an empty body string and puts the data in requestParams. A
     * license check runs before the auth check.
     */
    protected String sendRequest(String baseUrl, AsyncHttpRequestParams requestParams, int timeoutMillis, HttpAuthType authType, String authParam1, String authParam2) throws Exception {
        try {
            checkLicenseCredentials();

            checkAuthCredentials();

            AsyncHttpRequest asyncHttpRequest = new AsyncHttpRequest(baseUrl, requestParams, "", HttpRequestMethod.POST, requestProperties, authType);
            return asyncHttpRequest.sendRequest(authParam1, authParam2);
        } catch (Exception ex) {
            // Logged and rethrown unchanged, as in the body-string overload.
            ex.printStackTrace();
            throw ex;
        }
    }

    private void checkLicenseCredentials() throws Exception {
    }

    protected abstract void checkAuthCredentials() throws Exception;

    protected void checkLicenseKey() {
    }
}
