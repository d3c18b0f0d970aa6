/*
 * Checks whether a URL answers an HTTP GET within a time limit, and finds the device's current IP
 * address. Both probes start a worker thread that runs the request on a second thread. The worker
 * then polls a shared volatile flag every ATTEMPTS_INTERVAL milliseconds until the flag is set or
 * the limit is used up. isReachable blocks the caller by joining that worker, while
 * checkIfReachable returns at once and hands the result to a callback. Address lookup either
 * decodes the Wi-Fi connection's packed integer address or scans the network interfaces for the
 * first non-loopback address of the requested family.
 */
package it.solvatia.rtextractor.helpers;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class NetworkHelper {

    /**
     * Polling step in milliseconds. The wait is counted in these steps, so the real wait is the
     * limit rounded up to a multiple of 100.
     */
    private static final int ATTEMPTS_INTERVAL = 100;

    /**
     * Blocking check that turns any exception thrown by the probe into false.
     */
    public static boolean isReachable(String url, int timeout) {
        try {
            return isReachableSafe(url, timeout);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isReachableSafe(final String url, final int timeOutMillis) {
        // One-element array because the anonymous thread cannot assign a local of the enclosing
        // method. The caller reads it only after join, which makes the worker's write visible.
        boolean[] isReachableArr = new boolean[]{false};
        Thread thread = new Thread() {

            // Written by the request thread and read by the polling loop on another thread, hence
            // volatile.
            private volatile boolean responded = false;

            @Override
            public void run() {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        HttpGet httpGet = new HttpGet(url);
                        httpGet.setConfig(RequestConfig.custom().setConnectTimeout(timeOutMillis).setSocketTimeout(timeOutMillis).build());

                        // Any response counts as reachable, whatever its HTTP status code. Only an
                        // exception from building the client or executing the request leaves the
                        // flag false.
                        try (CloseableHttpClient client = HttpClientBuilder.create().build();
                             CloseableHttpResponse response = client.execute(httpGet)) {
                            responded = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                };

                thread.start();

                try {
                    int timePassed = 0;

                    // Example with timeOutMillis 250: after three sleeps timePassed reaches 300
                    // and the loop ends, so the probe waits about 300 ms at most. With 0 the loop
                    // is skipped and the current flag value is reported at once.
                    while (!responded && timePassed < timeOutMillis) {
                        sleep(ATTEMPTS_INTERVAL);

                        if (!responded) {
                            timePassed += ATTEMPTS_INTERVAL;
                        }
                    }
                } catch (InterruptedException e) {
                    // Ignored
                } finally {
                    // Runs in finally so that an interruption still records the flag as it stood.
                    isReachableArr[0] = responded;
                }
            }
        };

        thread.start();

        try {
            // The caller stays blocked until the worker stops polling. If the caller itself is
            // interrupted, the result is false.
            thread.join();
            return isReachableArr[0];
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Non-blocking variant. The callback runs on the worker thread once polling ends, not on the
     * caller's thread, so callers that touch views from it need to switch threads.
     */
    public static void checkIfReachable(final String url, final int timeOutMillis, OnResponseReceived cb) {
        try {
            Thread t = new Thread() {

                private volatile boolean responded = false;
                @Override
                public void run() {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            HttpGet httpGet = new HttpGet(url);
                            httpGet.setConfig(RequestConfig.custom().setConnectTimeout(timeOutMillis).setSocketTimeout(timeOutMillis).build());

                            try (CloseableHttpClient client = HttpClientBuilder.create().build();
                                 CloseableHttpResponse response = client.execute(httpGet)) {
                                responded = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    };

                    thread.start();

                    try {
                        int timePassed = 0;

                        while (!responded && timePassed < timeOutMillis) {
                            sleep(ATTEMPTS_INTERVAL);

                            if (!responded) {
                                timePassed += ATTEMPTS_INTERVAL;
                            }
                        }
                    } catch (InterruptedException e) {
                        // Ignored, the callback is invoked below
                    } finally {
                        // A null callback is allowed; the probe then runs with nobody told of the
                        // result.
                        if (cb != null) {
                            cb.onResponse(responded);
                        }
                    }
                }
            };
            t.start();
        } catch (Exception e) {
            // If creating or starting the worker throws, the callback gets false synchronously on
            // the caller's thread.
            if (cb != null) {
                cb.onResponse(false);
            }
        }
    }

    public interface OnResponseReceived {
        void onResponse(boolean responseReceived);
    }

    /**
     * Defaults to the first non-loopback IPv4 address found by the interface scan.
     */
    public static String getCurrentIPAddress(Context context) {
        return getCurrentIPAddress(context, true, false);
    }

    public static String getCurrentIPAddress(Context context, boolean useIPv4, boolean forWifi) {
        try {
            if (forWifi) {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                if (wifiManager != null) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // The Wi-Fi address is packed with the first octet in the lowest byte, so
                    // 0x0101A8C0 decodes to 192.168.1.1.
                    int ip = wifiInfo.getIpAddress();

                    return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
                } else {
                    // Thrown only to reach the catch below, which makes the method return an empty
                    // string.
                    throw new Exception("WifiManager not initialized. LSRPCServer not started.");
                }
            } else {
                // Interfaces and addresses are taken in enumeration order and the first match
                // wins, so with several active networks the result depends on that order.
                for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                        if (!addr.isLoopbackAddress()) {
                            String sAddr = addr.getHostAddress();

                            // Textual IPv6 addresses always contain a colon and IPv4 ones never
                            // do.
                            boolean isIPv4 = sAddr.indexOf(':') < 0;

                            if (useIPv4) {
                                if (isIPv4) {
                                    return sAddr;
                                }
                            } else {
                                if (!isIPv4) {
                                    // Example: fe80::1%wlan0 becomes FE80::1.
                                    int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                    return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // An empty string means no matching address was found or the lookup threw.
        return "";
    }
}
