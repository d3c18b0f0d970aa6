/*
 * Talks to the MyCloudHub cloud API: it gets a bearer token with the account credentials, then
 * uploads closure data, month totals and closure-existence checks, and reads warehouses. Every
 * call goes through the sendRequest overrides, which turn a relative web method into a full URL
 * with getApiUrl and pass it to the base class. Replies are JSON envelopes: success is read from
 * "Status" and the payload from "Data". The token from getToken must be passed as the bearer value
 * to every other call, and the chosen server type decides both host and protocol.
 */
package it.solvatia.rtextractor.classes.cloud.mycloudhub;

import android.content.Context;
import android.text.format.DateUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.solvatia.rtextractor.R;
import it.solvatia.rtextractor.classes.cloud.CloudResponse;
import it.solvatia.rtextractor.classes.cloud.CloudServerType;
import it.solvatia.rtextractor.classes.cloud.CloudServiceBase;
import it.solvatia.rtextractor.classes.net.AsyncHttpRequestParam;
import it.solvatia.rtextractor.classes.net.AsyncHttpRequestParams;
import it.solvatia.rtextractor.classes.net.HttpAuthType;
import it.solvatia.rtextractor.helpers.NetworkHelper;
import it.solvatia.rtextractor.helpers.PreferencesHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class MyCloudHubService extends CloudServiceBase {
    private static final String HTTP_PROTOCOL = "http://";
    private static final String HTTPS_PROTOCOL = "https://";
    private static final String CLOUD_LTM_URL = "%sltm-cloud.vendor.example/%s";
    private static final String CLOUD_TEST_URL = "%scloud-test.vendor.example/%s";
    private static final String CLOUD_PRODUCTION_URL = "%scloud.vendor.example/%s";
    private static final String CLOUD_API_URL = "api/ServiceV8/";
    /**
     * Used for the reachability probe, for the token request and, through the short sendRequest
     * overload, for most calls; only getWarehouseData passes the 5 second DEFAULT_REQUEST_TIMEOUT.
     */
    private static final int DEFAULT_URL_REACHABLE_TIMEOUT = (int) DateUtils.SECOND_IN_MILLIS * 20;
    private static final int DEFAULT_REQUEST_TIMEOUT = (int) DateUtils.SECOND_IN_MILLIS * 5;
    private static final String REQ_PARAM_GRANTTYPE = "grant_type";
    private static final String REQ_PARAM_VALUE_GRANTTYPE = "password";
    private static final String REQ_PARAM_USERNAME = "Username";
    private static final String REQ_PARAM_PASSWORD = "Password";

    private static final String WEBMETHOD_GET_TOKEN = "Token";
    private static final String WEBMETHOD_TEST = "api/ServiceV8/Test";
    private static final String WEB_METHOD_GET_WAREHOUSES = "api/ServiceV8/GetWarehouses";
    private static final String WEBMETHOD_UPLOAD_ECR_CLOSURE = "api/ServiceV8/UploadEcrClosure";
    private static final String WEBMETHOD_UPLOAD_CLOSURES_DETAILS = "api/ServiceV8/UploadEcrClosureDetail";
    private static final String WEBMETHOD_ECR_CLOSURE_EXISTS = "api/ServiceV8/EcrClosuresExist";
    private static final String WEBMETHOD_UPLOAD_MONTH_TOTALS = "api/ServiceV8/SendRtmMonthTotals";

    public MyCloudHubService(Context context, String username, String password, CloudServerType cloudServerType) {
        super(context, username, password, cloudServerType);
    }

    @Override
    public void checkAuthCredentials() throws Exception {
        // Only empty strings are rejected here; the failure message comes from a localized
        // resource.
        if (username.equals("") || password.equals("")) {
            throw new Exception(context.getString(R.string.auth_invalid_data));
        }
    }

    /**
     * Posts grant_type=password plus the stored username and password as request parameters with
     * Basic auth. A reply holding "access_token" is deserialized into the token; any other reply
     * yields an empty token whose server message is the raw reply, so callers tell failure apart
     * with isValid or hasInvalidGrantError rather than through an exception.
     */
    public MyCloudHubToken getToken() throws Exception {
        AsyncHttpRequestParams params = new AsyncHttpRequestParams();
        params.add(new AsyncHttpRequestParam(REQ_PARAM_GRANTTYPE, REQ_PARAM_VALUE_GRANTTYPE));
        params.add(new AsyncHttpRequestParam(REQ_PARAM_USERNAME, username));
        params.add(new AsyncHttpRequestParam(REQ_PARAM_PASSWORD, password));

        String response = sendRequest(WEBMETHOD_GET_TOKEN, params, HttpAuthType.Basic);

        // A reply that is not a JSON object makes getAsJsonObject throw, and that exception leaves
        // the method.
        JsonElement element = new JsonParser().parse(response);
        MyCloudHubToken token = null;

        if (element != null && element.getAsJsonObject().has("access_token")) {
            token = StringsHelper.fromJson(response, MyCloudHubToken.class);
        }

        if (token == null) {
            token = new MyCloudHubToken();
            token.setServerMessage(response);
        }


        return token;
    }

    /**
     * Success means a "Status" field whose text is exactly "success"; a missing field or any other
     * value, even one that differs only in case, counts as failure.
     */
    private static boolean checkCloudResponse(String response) {
        JsonObject element = new JsonParser().parse(response).getAsJsonObject();
        boolean success = false;
        if (element.has("Status")) {
            success = element.get("Status").getAsString().equals("success");
        }
        return success;
    }

    /**
     * Returns the "Data" member re-serialized as JSON text, so an object comes back as JSON and a
     * string value keeps its quotes; with no "Data" the result is an empty string.
     */
    private String getMyCloudHubResponseData(String response) {
        JsonObject element = new JsonParser().parse(response).getAsJsonObject();
        String responseData = "";
        if (element.has("Data")) {
            responseData = element.get("Data").toString();
        }
        return responseData;
    }

    public CloudResponse sendEcrClosureExists(String token, MCHApiEcrClosuresExistRequest request) throws Exception {
        String response = sendRequest(WEBMETHOD_ECR_CLOSURE_EXISTS, StringsHelper.toJson(request), HttpAuthType.Bearer, token, "");

        boolean success = checkCloudResponse(response);

        return new CloudResponse(success, getMyCloudHubResponseData(response));
    }

    public CloudResponse uploadEcrClosure(String token, MCHApiUploadEcrClosure dataToSend) throws Exception {
        PreferencesHelper prefs = new PreferencesHelper(context);
        // The rewritten filename is written back into the caller's request object before it is
        // serialized, so the caller sees the changed name afterwards.
        if (prefs.getBoolean(R.string.pref_find_closure_data_in_erecipt, false)) {
            dataToSend.setXmlCorrispFilename(getXmlCorrispFilenameParse(dataToSend.getXmlCorrispFilename()));
        }
        String response = sendRequest(WEBMETHOD_UPLOAD_ECR_CLOSURE, StringsHelper.toJson(dataToSend), HttpAuthType.Bearer, token, "");

        boolean success = checkCloudResponse(response);

        return new CloudResponse(success, getMyCloudHubResponseData(response));
    }



    /**
     * For example, "ABCZ1234XYZ" splits into "ABC" and "1234XYZ" and becomes "ABC1234-XYZ". The
     * name must contain a 'Z' followed by at least four characters; otherwise the array or
     * substring indexing throws.
     */
    private String getXmlCorrispFilenameParse(String filename) {

        // Drops the first 'Z' and inserts a dash after the four characters that followed it
        String [] filenameArray = filename.split("Z",2);
        filename =  filenameArray[0] +  filenameArray[1].substring(0,4) + "-" +  filenameArray[1].substring(4);


        return filename;
    }

    public CloudResponse uploadRtmMonthTotals(String token, MCHApiSynchronizedData dataToSend) throws Exception {
        String response = sendRequest(WEBMETHOD_UPLOAD_MONTH_TOTALS, StringsHelper.toJson(dataToSend), HttpAuthType.Bearer, token, "");

        boolean success = checkCloudResponse(response);

        return new CloudResponse(success, getMyCloudHubResponseData(response));
    }

    public CloudResponse uploadEcrClosureDetails(String token, MCHApiUploadEcrClosureDetails dataToSend) throws Exception {
        String response = sendRequest(WEBMETHOD_UPLOAD_CLOSURES_DETAILS, StringsHelper.toJson(dataToSend), HttpAuthType.Bearer, token, "");

        boolean success = checkCloudResponse(response);

        return new CloudResponse(success, getMyCloudHubResponseData(response));
    }

    /**
     * On success the "Data" array is deserialized into a fixed-size list; on a non-success status
     * a new empty mutable list is returned instead, so callers cannot tell an empty warehouse list
     * from a failed call.
     */
    public List<MyCloudHubWarehouse> getWarehouseData(String token) throws Exception {
        String response = sendRequest(WEB_METHOD_GET_WAREHOUSES, "", DEFAULT_REQUEST_TIMEOUT, HttpAuthType.Bearer, token, "");
        if (checkCloudResponse(response))
            return Arrays.asList(StringsHelper.fromJson(getMyCloudHubResponseData(response), MyCloudHubWarehouse[].class));
        else
            return new ArrayList<MyCloudHubWarehouse>();
    }

    /**
     * Yields "OperationUtcDateTime" as text, or an empty string when the field is missing or the
     * text is not parseable JSON.
     */
    private String parseMyCloudHubLastUpdate(String cloudResponse) {
        try {
            JSONObject responseObj = new JSONObject(cloudResponse);
            if (responseObj.has("OperationUtcDateTime")) {
                return responseObj.getString("OperationUtcDateTime");
            } else {
                return "";
            }
        } catch (Exception x) {
            x.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike the upload calls, this returns the whole raw reply instead of only the "Data" part.
     */
    public CloudResponse testConnection(String token) throws Exception {
        String response = sendRequest(WEBMETHOD_TEST, "", HttpAuthType.Bearer, token, "");
        boolean success = checkCloudResponse(response);
        return new CloudResponse(success, response);
    }

    /**
     * Returns "Message" only when Status is exactly "error" and a Message exists; otherwise, or
     * when parsing fails, the raw reply is returned unchanged.
     */
    private String parseErrorMessage(String cloudResponse) {
        try {
            JsonObject element = new JsonParser().parse(cloudResponse).getAsJsonObject();
            if (element.has("Status")) {
                if (element.get("Status").getAsString().equals("error") && element.has("Message")) {
                    return element.get("Message").getAsString();
                } else {
                    return cloudResponse;
                }
            } else {
                return cloudResponse;
            }
        } catch (Exception x) {
            x.printStackTrace();
            return cloudResponse;
        }
    }


    /**
     * Convenience form for calls without a bearer token: it uses the long timeout and empty token
     * and user-password values.
     */
    private String sendRequest(String webMethod, String requestContent, HttpAuthType authType) throws Exception {
        return sendRequest(webMethod, requestContent, DEFAULT_URL_REACHABLE_TIMEOUT, authType, "", "");
    }

    @Override
    protected String sendRequest(String webMethod, String requestContent, int timeoutMilliSec, HttpAuthType authType, String token, String userPwd) throws Exception {
        return super.sendRequest(getApiUrl(webMethod), requestContent, timeoutMilliSec, authType, token, userPwd);
    }

    private String sendRequest(String webMethod, AsyncHttpRequestParams requestContent, HttpAuthType authType) throws Exception {
        return sendRequest(webMethod, requestContent, authType, "", "");
    }

    @Override
    protected String sendRequest(String webMethod, AsyncHttpRequestParams requestContent, HttpAuthType authType, String token, String userPwd) throws Exception {
        return super.sendRequest(getApiUrl(webMethod), requestContent, DEFAULT_URL_REACHABLE_TIMEOUT, authType, token, userPwd);
    }

    /**
     * The format's first placeholder takes the protocol and the second the web method, so "Token"
     * on the TEST server becomes the test host over plain HTTP followed by "/Token". Every server
     * type other than LTM_PRODUCTION and TEST falls to the production host.
     */
    private String getApiUrl(String webMethod) {
        String url = "";
        boolean https = true;
        switch (cloudServerType) {
            case LTM_PRODUCTION:
                url = CLOUD_LTM_URL;
                break;
            case TEST:
                url = CLOUD_TEST_URL;
                // The test server is reached over plain HTTP
                https = false;
                break;
            default:
                url = CLOUD_PRODUCTION_URL;
                break;

        }
        return String.format(url, https ? HTTPS_PROTOCOL : HTTP_PROTOCOL, webMethod);
    }

    public boolean isServerReachable() {
        // An empty web method yields the bare host root, which is what gets probed.
        return NetworkHelper.isReachable(getApiUrl(""), DEFAULT_URL_REACHABLE_TIMEOUT);
    }
}
