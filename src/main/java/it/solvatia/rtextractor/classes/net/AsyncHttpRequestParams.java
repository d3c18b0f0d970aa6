/*
 * Ordered list of name and value pairs whose toString produces a URL-encoded query string through
 * Uri.Builder. For example, a=1 and b="x y" give "a=1&b=x%20y", and an empty list gives "".
 */
package it.solvatia.rtextractor.classes.net;

import android.net.Uri;

import java.util.ArrayList;

public class AsyncHttpRequestParams extends ArrayList<AsyncHttpRequestParam> {

    private static final String REQUEST_SEPARATOR = "?";
    private static final String PARAMS_SEPARATOR = "&";
    private static final String VALUES_SEPARATOR = "=";

    @Override
    public String toString() {
        if (size() > 0)
        {
            Uri.Builder builder = new Uri.Builder();

            for (int x = 0; x < size(); x++) {
                builder.appendQueryParameter(get(x).getParamName(), get(x).getParamValue());
            }

            // getEncodedQuery returns only the query, without a leading '?'.
            return builder.build().getEncodedQuery();
        }
        else return "";
    }

    public boolean add(String paramName, String paramValue)
    {
        // Wraps the pair in an AsyncHttpRequestParam and appends it to the list.
        return add(new AsyncHttpRequestParam(paramName, paramValue));
    }
}
