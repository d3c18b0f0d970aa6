/*
 * Asks a time server for the current time through SntpClient on an AsyncTask, while the caller
 * blocks on get(). The result is a DateTime built from the NTP time, or null if the request fails.
 */
package it.solvatia.rtextractor.classes.net;

import android.os.AsyncTask;

import org.joda.time.DateTime;

public class AsyncSntpClient {

    private String timeServerHost;
    private int timeout;
    private SntpClient sntpClient;

    /**
     * A non-static inner class, so it reads the host, timeout and SntpClient of the enclosing
     * instance.
     */
    private class SendAndReceiveTask extends AsyncTask<String, Void, DateTime>
    {
        @Override
        protected DateTime doInBackground(String... params)
        {
            try
            {
                // A false result from requestTime, or any exception inside the task, yields null
                // rather than an error.
                if (sntpClient.requestTime(timeServerHost, timeout))
                    return new DateTime(sntpClient.getNtpTime());
                else
                    return null;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return null;
            }
        }
    }

    public AsyncSntpClient(String timeServerHost, int timeout)
    {
        sntpClient = new SntpClient();
        this.timeServerHost = timeServerHost;
        this.timeout = timeout;
    }

    public DateTime requestTime() throws Exception
    {
        try
        {
            // Only exceptions from waiting on the task, such as interruption, reach the caller.
            // They are printed and rethrown.
            return new SendAndReceiveTask().execute().get();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw ex;
        }
    }

}
