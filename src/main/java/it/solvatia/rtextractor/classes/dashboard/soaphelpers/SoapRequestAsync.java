/*
 * Runs a SoapEnvelopeHelper's sendRequest on an AsyncTask background thread and passes the result
 * to a SoapAsyncResponse in onPostExecute, which runs on the main thread.
 */
package it.solvatia.rtextractor.classes.dashboard.soaphelpers;

import android.os.AsyncTask;

public class SoapRequestAsync extends AsyncTask<Void,Void, SoapEnvelopeResult> {

    private SoapEnvelopeHelper soapEnvelope;
    private SoapAsyncResponse asyncResponse = null;

    public SoapRequestAsync(SoapEnvelopeHelper soapEnvelope,SoapAsyncResponse delegate) {
        this.soapEnvelope = soapEnvelope;
        asyncResponse = delegate;
    }

    @Override
    protected void onPostExecute(SoapEnvelopeResult soapEnvelopeResult) {

        super.onPostExecute(soapEnvelopeResult);

        // The delegate must be non-null, or this throws.
        asyncResponse.soapRequestFinish(soapEnvelopeResult);
    }


    @Override
    protected SoapEnvelopeResult doInBackground(Void... voids) {

        try {
            return soapEnvelope.sendRequest();
        }catch (Exception e){
            // A failure becomes a result holding whatever dumps exist and the exception message
            // instead of a response, so the delegate still receives a result.
            return new SoapEnvelopeResult(soapEnvelope.getRequestDump() , soapEnvelope.getResponseDump() , e.getMessage());
        }

    }
}
