/*
 * Uploads a help-me report by serializing the request to JSON and sending it with Basic
 * authentication through the inherited sendRequest to one fixed endpoint. The reply is parsed as
 * UploadHelpMeResponse, and its error field is returned.
 */
package it.solvatia.rtextractor.classes.helpme;

import android.content.Context;

import it.solvatia.rtextractor.classes.cloud.CloudServerType;
import it.solvatia.rtextractor.classes.cloud.CloudServiceBase;
import it.solvatia.rtextractor.classes.cloud.helpme.UploadHelpMeReportRequest;
import it.solvatia.rtextractor.classes.cloud.helpme.UploadHelpMeResponse;
import it.solvatia.rtextractor.classes.net.HttpAuthType;
import it.solvatia.rtextractor.helpers.StringsHelper;

public class HelpMeService extends CloudServiceBase {

    private static String PRODUCTION_HOST = "https://reports.example/api/serviceV1/UpdateECRStatus";
    private static String REQ_USERNAME = "YOUR_USERNAME";
    private static String REQ_PASSWORD = "YOUR_PASSWORD";

    public HelpMeService(Context context)
    {
        // The base receives two empty strings and the production server type. Every upload goes to
        // the fixed host and credentials below rather than to anything set here.
        super(context, "", "", CloudServerType.PRODUCTION);
    }

    public String uploadHelpMeReport(UploadHelpMeReportRequest request) throws Exception
    {
        String response = sendRequest(PRODUCTION_HOST, StringsHelper.toJson(request), HttpAuthType.Basic, REQ_USERNAME, REQ_PASSWORD);
        UploadHelpMeResponse helpMeResponse = StringsHelper.fromJson(response, UploadHelpMeResponse.class);

        // When parsing yields null, the raw response text is returned instead, so the caller still
        // sees what the server sent.
        return helpMeResponse != null ? helpMeResponse.getError() : response;
    }

    /**
     * Left empty, so this class adds no credential check of its own.
     */
    @Override
    protected void checkAuthCredentials() throws Exception {}
}
