/*
 * Client for the web licensing service. Each public call builds a request object, serializes it to
 * JSON, and gets a bearer token through getWebLicensingCurrentSessionToken. The token is read from
 * preferences and fetched again with getToken only when it is absent or not valid. The call then
 * posts to the test or production API base, which serverType chooses, plus a method name, and
 * deserializes the reply into the matching envelope class. All calls are synchronous and pass
 * every failure up to the caller as an exception.
 */
package it.solvatia.rtextractor.licenses;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.classes.net.AsyncHttpRequest;
import it.solvatia.rtextractor.classes.net.AsyncHttpRequestParam;
import it.solvatia.rtextractor.classes.net.AsyncHttpRequestParams;
import it.solvatia.rtextractor.classes.net.AsyncHttpRequestProperties;
import it.solvatia.rtextractor.classes.net.HttpAuthType;
import it.solvatia.rtextractor.classes.net.HttpRequestMethod;
import it.solvatia.rtextractor.helpers.ApplicationHelper;
import it.solvatia.rtextractor.helpers.PreferencesHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

public class WebLicensingHelper {

    /**
     * Fixed client credentials sent as form parameters when a new token is requested.
     */
    private static final String REQ_USERNAME = "activation-client@vendor.example";
    private static final String REQ_PASSWORD = "YOUR_PASSWORD";

    /**
     * Form parameter names and the grant type value for the password grant used by getToken.
     */
    private static final String REQ_PARAM_GRANTTYPE = "grant_type";
    private static final String REQ_PARAM_VALUE_GRANTTYPE = "password";
    private static final String REQ_PARAM_USERNAME = "Username";
    private static final String REQ_PARAM_PASSWORD = "Password";

    // WEBLICENSING AMBIENTE DI SVILUPPO
    public static final String SERVICE_BASE_TEST_URL = "http://weblicensing.test.vendor.example/";
    public static final String SERVICE_API_TEST_URL = "http://weblicensing.test.vendor.example/api/ApiLicensesV2/";

    // WEBLICENSING AMBIENTE DI PRODUZIONE
    public static final String SERVICE_BASE_PROD_URL = "https://weblicensing.vendor.example/";
    public static final String SERVICE_API_PROD_URL = "https://weblicensing.vendor.example/api/ApiLicensesV2/";

    // GENERAL
    public static final String WEBMETHOD_GETTOKEN = "Token";
    public static final String WEBMETHOD_HASFIRMWAREEPSON = "HasFirmwareEpson";

    // WEBLICENSING
    public static final String WEBMETHOD_GETLICENSENUMBERFROMACTIVATIONCODE = "GetLicenseNumberFromActivationCode";
    public static final String WEBMETHOD_REGISTER = "Register";
    public static final String WEBMETHOD_GETLICENSESTATUS = "GetLicenseStatus";
    public static final String WEBMETHOD_ACTIVATELICENSE = "Activate";
    public static final String WEBMETHOD_GETLICENSEDATA = "GetLicenseData";
    public static final String WEBMETHOD_ADD_LICENSE_IDENTIFIER = "AddLicenseIdentifier";
    public static final String WEBMETHOD_REPLACEDEVICEID = "ReplaceDeviceId";

    // RTReader
    public static final String WEBMETHOD_GET_RT_DATA = "/api/ApiRTv1/GetRTData";
    public static final String WEBMETHOD_GET_LTM_RT_DATA = "/api/ApiRTv1/GetRTModules";


    /**
     * Restituisce lo stato della licenza in base al codice di licenza e all'id del dispositivo.
     */
    public static LicenseStatusApiResponse getLicenseStatus(Context context, WebLicensingServerType serverType, String licenseNumber) throws Exception {

        String deviceId = ApplicationHelper.getDeviceId(context);

        LicenseStatusRequest licenseStatusRequest = new LicenseStatusRequest(licenseNumber, deviceId);
        String jsonRequest = StringsHelper.toJson(licenseStatusRequest);

        WebLicensingToken token = getWebLicensingCurrentSessionToken(context, serverType);

        String requestUrl = serverType == WebLicensingServerType.TEST ? WebLicensingHelper.SERVICE_API_TEST_URL : WebLicensingHelper.SERVICE_API_PROD_URL;
        // Posts to the GetLicenseData method, even though this class also defines a
        // GetLicenseStatus method name.
        requestUrl = requestUrl.concat(WEBMETHOD_GETLICENSEDATA);

        String responseJson = sendRequest(requestUrl, null, jsonRequest, HttpAuthType.Bearer, token.getAccessToken(), "");
        // The reply is returned without checking its status, so callers must look at getStatus and
        // the error code themselves.
        LicenseStatusApiResponse licenseStatusResponse = StringsHelper.fromJson(responseJson, LicenseStatusApiResponse.class);

        return licenseStatusResponse;
    }


    /**
     * Restitusce la lista di licenze prese dal WebLicensing in base al serial number dello strumento.
     */
    public static HasFirmwareEpsonResponse hasFirmwareEpson(Context context, WebLicensingServerType serverType, String serialNumber) throws Exception {

        // creo la "request" di richiesta del servizio
        HasFirmwareEpsonRequest hasFirmWareEpsonRequest = new HasFirmwareEpsonRequest(serialNumber);
        String jsonRequest = StringsHelper.toJson(hasFirmWareEpsonRequest);

        WebLicensingToken token = getWebLicensingCurrentSessionToken(context, serverType);

        // creo l'URL della request
        String requestUrl = serverType == WebLicensingServerType.TEST ? WebLicensingHelper.SERVICE_API_TEST_URL : WebLicensingHelper.SERVICE_API_PROD_URL;
        // Uses the same API base as the licensing methods, chosen by serverType.
        requestUrl = requestUrl.concat(WEBMETHOD_HASFIRMWAREEPSON);

        String responseJson = sendRequest(requestUrl, null, jsonRequest, HttpAuthType.Bearer, token.getAccessToken(), "");
        // As with getLicenseStatus, no status check is done here; a failed lookup reaches the
        // caller as an envelope with Status false.
        HasFirmwareEpsonResponse licenseInformationResponse = StringsHelper.fromJson(responseJson, HasFirmwareEpsonResponse.class);

        return licenseInformationResponse;
    }


    /**
     * Permette di aggiornare l'identificativo per un item specifico.
     * @param licenseNumber - numero della licenza
     * @param moduleCode - codice dell'item da aggiornare
     * @param identifier - serial number del dispositivo
     */
    public static void addLicenseIdentifier(Context context, WebLicensingServerType serverType, String licenseNumber, String moduleCode, String identifier) throws Exception {

        AddLicenseIdentifierRequest addLicenseIdentifierRequest = new AddLicenseIdentifierRequest(licenseNumber, moduleCode, identifier);
        String jsonRequest = StringsHelper.toJson(addLicenseIdentifierRequest);

        WebLicensingToken token = getWebLicensingCurrentSessionToken(context, serverType);

        String requestUrl = serverType == WebLicensingServerType.TEST ? WebLicensingHelper.SERVICE_API_TEST_URL : WebLicensingHelper.SERVICE_API_PROD_URL;
        requestUrl = requestUrl.concat(WEBMETHOD_ADD_LICENSE_IDENTIFIER);

        // A token without a usable access token is still sent, and the service reply then decides
        // the outcome.
        String responseJson = sendRequest(requestUrl, null, jsonRequest, HttpAuthType.Bearer, token.getAccessToken(), "");

        GenericWebLicensingResponse genericWebLicensingResponse = StringsHelper.fromJson(responseJson, GenericWebLicensingResponse.class);

        // Unlike the other calls, a false status is turned into an exception whose message is the
        // raw reply JSON, so callers can parse the error code from it.
        if (!genericWebLicensingResponse.getStatus())
            // sono andato in errore c'è stato un errore notifico al chiamante
            throw new Exception(responseJson);
    }


    /* ---------- PRIVATE METHODS ---------- */

    private static AsyncHttpRequestProperties getRequestProperties() {
        // A new property set is built for every request, so headers added by one request do not
        // carry over to the next.
        AsyncHttpRequestProperties properties = new AsyncHttpRequestProperties();
        properties.put("Content-Type", "application/json; charset=UTF-8");
        properties.put("Accept", "application/json, text/javascript");
        return properties;
    }

    /**
     * Every call goes out as a POST with JSON content headers. The two auth values are passed to
     * AsyncHttpRequest as they stand: the access token and an empty string for bearer calls, and
     * two empty strings for the basic token call.
     */
    private static String sendRequest(String serviceUrl, AsyncHttpRequestParams serviceParams, String jsonData,
                                      HttpAuthType authType, String authParamValue1, String authParamValue2) throws Exception {
        try {
            AsyncHttpRequest asyncHttpRequest =
                    new AsyncHttpRequest(serviceUrl, serviceParams, jsonData, HttpRequestMethod.POST, getRequestProperties(), authType);

            return asyncHttpRequest.sendRequest(authParamValue1, authParamValue2);

        } catch (Exception e) {
            // The stack trace is printed, and the same exception is rethrown unchanged, so callers
            // still see the original failure.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Requests a new token with the password grant, sending the credentials as form parameters
     * with an empty JSON body to the base URL's token method.
     */
    private static WebLicensingToken getToken(WebLicensingServerType serverType) throws Exception {
        WebLicensingToken token;

        AsyncHttpRequestParams serviceParams = new AsyncHttpRequestParams();
        serviceParams.add(new AsyncHttpRequestParam(REQ_PARAM_GRANTTYPE, REQ_PARAM_VALUE_GRANTTYPE));
        serviceParams.add(new AsyncHttpRequestParam(REQ_PARAM_USERNAME, REQ_USERNAME));
        serviceParams.add(new AsyncHttpRequestParam(REQ_PARAM_PASSWORD, REQ_PASSWORD));

        String url = serverType == WebLicensingServerType.TEST ? WebLicensingHelper.SERVICE_BASE_TEST_URL : WebLicensingHelper.SERVICE_BASE_PROD_URL;
        url = url.concat(WEBMETHOD_GETTOKEN);

        Log.v("MCU", "WebLicensingToken getToken");

        String jsonData = "";
        String responseJson = sendRequest(url, serviceParams, jsonData, HttpAuthType.Basic, "", "");

        JsonParser parser = new JsonParser();
        // A reply that is not a JSON object makes getAsJsonObject throw, and that exception
        // reaches the caller.
        JsonObject json = parser.parse(responseJson).getAsJsonObject();
        // Only a reply carrying access_token is mapped onto the token class. Any other object is
        // kept whole as the server message of an empty token, so the caller gets a token object
        // instead of an exception.
        if (json.has("access_token")) {
            token = StringsHelper.fromJson(responseJson, WebLicensingToken.class);
        } else {
            token = new WebLicensingToken();
            token.setServerMessage(responseJson);   // no access token in the response
        }
        return token;
    }

    /**
     * Returns the session token kept in preferences as JSON and refreshes it when it is missing or
     * reports itself not valid. The new token is written back before it is returned, so later
     * calls reuse it until it stops being valid.
     */
    private static WebLicensingToken getWebLicensingCurrentSessionToken(Context context, WebLicensingServerType servertype) throws Exception {
        WebLicensingToken token;
        PreferencesHelper ph = new PreferencesHelper(context);
        // An empty stored string is passed to fromJson, and a null result is handled by the check
        // below.
        token = StringsHelper.fromJson(ph.getString(R.string.pref_weblicensing_current_session_token, ""), WebLicensingToken.class);

        if (token == null || !token.isValid()) {
            token = getToken(servertype);
            // The fetched token is saved as returned, including one that holds only a server
            // message.
            ph.setString(R.string.pref_weblicensing_current_session_token, StringsHelper.toJson(token));
        }

        return token;
    }

}
