/*
 * Performs one HTTP or HTTPS request and returns the response body as a string. sendRequest hands
 * the work to an AsyncTask and waits on get(), so the calling thread blocks until doSendRequest
 * finishes on a background thread. doSendRequest runs these steps in order: an optional
 * reachability check, opening the connection, setting the method and headers, adding the
 * authorization header, writing the body for POST or PUT, and reading the success or error stream.
 * Most failures come back as a JSON HttpRequestError string rather than as an exception.
 */
package it.solvatia.rtextractor.classes.net;

import android.os.AsyncTask;
import android.util.Base64;

import it.solvatia.rtextractor.helpers.NetworkHelper;
import it.solvatia.rtextractor.helpers.StringsHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class AsyncHttpRequest
{
    /**
     * Chooses between running the request inside an AsyncTask and waiting for it, or calling
     * doSendRequest directly on the caller's thread.
     */
    private static final boolean USE_ASYNCTASK = true;
    /**
     * Zero means doSendRequest skips the reachability check.
     */
    private static final int DEFAULT_REACHABLE_TIMEOUT = 0;

    private String targetUrl;
    private AsyncHttpRequestProperties requestProperties;
    private HttpRequestMethod method;
    private int isReachableTimeout;
    private AsyncHttpRequestParams params;
    private String data;
    private HttpAuthType httpAuthType;

    private static class SendAndReceiveTask extends AsyncTask<String, Void, String>
    {
        /**
         * If the owning request has been garbage-collected before the task runs, doInBackground
         * returns an empty string.
         */
        private WeakReference<AsyncHttpRequest> requestReference;

        public SendAndReceiveTask(AsyncHttpRequest request)
        {
            requestReference = new WeakReference<>(request);
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                AsyncHttpRequest request = requestReference.get();

                if (request == null)
                    return "";

                // The two execute arguments arrive here as the two authentication parameters.
                return request.doSendRequest(params[0], params[1]);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                // This path returns the bare exception message, not the JSON error format used by
                // doSendRequest.
                return ex.getMessage();
            }
        }
    }

    public AsyncHttpRequest(String targetUrl, String data, HttpRequestMethod method, AsyncHttpRequestProperties requestProperties)
    {
        // Data-only form: params is null, so the body comes from data, and Basic auth is assumed.
        this(targetUrl, null, data, method, requestProperties, HttpAuthType.Basic);
    }

    public AsyncHttpRequest(String targetUrl, AsyncHttpRequestParams params, HttpRequestMethod method, AsyncHttpRequestProperties requestProperties)
    {
        // Params-only form: data is empty, so the body is the encoded params.
        this(targetUrl, params, "", method, requestProperties, HttpAuthType.Basic);
    }

    public AsyncHttpRequest(String targetUrl, AsyncHttpRequestParams params, String data, HttpRequestMethod method, AsyncHttpRequestProperties requestProperties, HttpAuthType httpAuthType)
    {
        this.targetUrl = targetUrl;
        this.params = params;
        this.data = data;
        this.method = method;
        this.requestProperties = requestProperties;
        this.isReachableTimeout = DEFAULT_REACHABLE_TIMEOUT;
        this.httpAuthType = httpAuthType;
    }

    public String sendRequest()
    {
        // With Basic auth, the empty first parameter means no Authorization header is sent. With
        // Bearer auth, the header is still added, as "Bearer " with an empty token.
        return sendRequest("", "");
    }

    public String sendRequest(String authParam1, String authParam2)
    {
        if (USE_ASYNCTASK)
        {
            try
            {
                // get() blocks until doInBackground returns. If the wait is interrupted or the
                // task fails, the exception message is returned.
                return new SendAndReceiveTask(this).execute(authParam1, authParam2).get();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return ex.getMessage();
            }
        }

        return doSendRequest(authParam1, authParam2);
    }

    private String doSendRequest(String authParam1, String authParam2)
    {
        URL url;
        URLConnection urlConnection = null;

        try
        {
            // This check runs only after setIsReachableTimeout has been given a nonzero value. It
            // turns an unreachable host into the "NOT REACHABLE" error string.
            if (isReachableTimeout != 0)
            {
                if (!NetworkHelper.isReachable(targetUrl, isReachableTimeout))
                    throw new Exception(targetUrl + " NOT REACHABLE");
            }

            url = new URL(targetUrl);
            urlConnection = url.openConnection();

            // The protocol is decided by a URL prefix test, and the matching connection subclass
            // is cast to set the method.
            if (checkProtocol(targetUrl, HttpProtocolType.HTTPS))
            {
                ((HttpsURLConnection)urlConnection).setRequestMethod(method.getValue());
            }
            else
            {
                ((HttpURLConnection)urlConnection).setRequestMethod(method.getValue());
            }

            if (requestProperties != null)
            {
                for (Map.Entry<String, String> item : requestProperties.entrySet())
                {
                    urlConnection.addRequestProperty(item.getKey(), item.getValue());
                }
            }

            urlConnection.setDoInput(true);

            // Only POST and PUT send a body. For any other method, requestOutput is built below
            // but never written.
            if (method == HttpRequestMethod.POST || method == HttpRequestMethod.PUT)
                urlConnection.setDoOutput(true);

            switch (httpAuthType)
            {
                case Basic:
                {
                    // The header is added only when a username is given. For example, "user" and
                    // "pw" become "user:pw", which is sent as "Basic dXNlcjpwdw==". NO_WRAP keeps
                    // a line break out of the header value.
                    if (!authParam1.equals(""))
                    {
                        String credentials = String.format("%s:%s", authParam1, authParam2);
                        String authHeader = "Basic " + new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP));
                        urlConnection.addRequestProperty("Authorization", authHeader);
                    }
                }
                break;
                case Bearer:
                {
                    String authHeader = "Bearer " + authParam1;
                    urlConnection.addRequestProperty("Authorization", authHeader);
                }
                break;
            }

            String requestOutput = "";

            // Non-empty params take precedence over data. If both are empty, the body is empty.
            if (params != null && !params.toString().equals("")) {
                requestOutput = params.toString();
            }
            else if (!data.equals("")) {
                requestOutput = data;
            }

            if (urlConnection.getDoOutput())
            {
                DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
                // The body is written as UTF-8 bytes. The stream is closed before the response
                // code is read.
                outputStream.write(requestOutput.getBytes("UTF-8"));
                outputStream.flush();
                outputStream.close();
            }

            int responseCode;

            if (checkProtocol(targetUrl, HttpProtocolType.HTTPS))
                responseCode = ((HttpsURLConnection)urlConnection).getResponseCode();
            else
                responseCode = ((HttpURLConnection)urlConnection).getResponseCode();

            InputStream inputStream;

            // A 2xx response is read from the input stream, and any other code from the error
            // stream. If the server sent no error body, getErrorStream yields null, and the
            // resulting exception comes back as an HttpRequestError JSON string.
            if (responseCode >= 200 && responseCode <= 299)
            {
                inputStream = urlConnection.getInputStream();
            }
            else
            {
                if (checkProtocol(targetUrl, HttpProtocolType.HTTPS))
                    inputStream = ((HttpsURLConnection)urlConnection).getErrorStream();
                else
                    inputStream = ((HttpURLConnection)urlConnection).getErrorStream();
            }

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String str;
            StringBuilder resultText = new StringBuilder();

            while (true)
            {
                str = bufferedReader.readLine();

                if (str == null)
                    break;

                resultText.append(str);
                // Every line, including the last, is followed by '\r', and the original line
                // endings are dropped. For example, "a\nb" becomes "a\rb\r".
                resultText.append('\r');
            }

            bufferedReader.close();
            return resultText.toString();
        }
        catch (FileNotFoundException exception)
        {
            exception.printStackTrace();
            // A FileNotFoundException is reported with the fixed message "URL NOT FOUND" instead
            // of the exception text.
            return  StringsHelper.toJson(new HttpRequestError("URL NOT FOUND"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return StringsHelper.toJson(new HttpRequestError(ex.getMessage()));
        }
        finally
        {
            // Runs after the return value is computed, so the connection is released on both
            // success and error paths.
            if (urlConnection != null) {
                if (checkProtocol(targetUrl, HttpProtocolType.HTTPS))
                    ((HttpsURLConnection)urlConnection).disconnect();
                else
                    ((HttpURLConnection)urlConnection).disconnect();
            }
        }
    }

    private boolean checkProtocol(String url, HttpProtocolType protocolType)
    {
        // A plain startsWith test, so the match is case-sensitive.
        return url.startsWith(protocolType.getValue());
    }

    public int getIsReachableTimeout()
    {
        return isReachableTimeout;
    }

    public AsyncHttpRequestParams getParams()
    {
        return params;
    }

    /**
     * This must be set before sendRequest to take effect. Any nonzero value enables the
     * reachability check.
     */
    public void setIsReachableTimeout(int isReachableTimeout)
    {
        this.isReachableTimeout = isReachableTimeout;
    }
}
