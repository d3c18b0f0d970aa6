/*
 * Builds a ready-to-send envelope for the ExportDataDatiRT operation from a complex model and
 * credentials. Sending is left to the caller, for example through SoapRequestAsync.
 */
package it.solvatia.rtextractor.classes.dashboard;

import it.solvatia.rtextractor.classes.dashboard.soaphelpers.SoapEnvelopeHelper;

public class DatiRtSoapHelper {

    private static String NAMESPACE =  DashboardConstants.getNamespace();
    private static String METHOD_NAME = "ExportDataDatiRT";
    /**
     * Evaluated once at class load: the base URL ending in "?op=" plus ExportDataDatiRT.
     */
    private static String URL = DashboardConstants.getUrl() + METHOD_NAME;

    public static SoapEnvelopeHelper getDatiRtEnvelope(DatiRtSoapModelComplex datiRtSoapModel , String username , String password){

        DashboardSoapEnvelope dashboardSoapEnvelope = new DashboardSoapEnvelope(NAMESPACE,URL, METHOD_NAME,username,password);
        // The whole complex model goes in as one request property named ExportDatiRTModel, and its
        // class is mapped under the name wsExportDataDatiRtModel.
        dashboardSoapEnvelope.addItemToRequest("ExportDatiRTModel", datiRtSoapModel, "wsExportDataDatiRtModel");

        // Maps the element name used inside the complex model's vector to the row class, matching
        // the DatiRTModel element info that DatiRtSoapModelComplex declares.
        dashboardSoapEnvelope.getSoapEnvelope().addMapping(NAMESPACE,"DatiRTModel", DatiRtSoapModel.class);

        return dashboardSoapEnvelope;

    }
}
