/*
 * Runs a speed test of TCP connects to the backend, one probe after another on its own thread,
 * reporting progress after each probe and a result or error at the end. A static field holds the
 * current test thread: a thread that finds itself no longer current stops without reporting, so
 * stopping or starting a new test silences the old one. Separate helpers tell whether the app
 * store's speed page exists and whether a VPN carries the active network, and query the network
 * type and signal level at once.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.ysdk.libware.file.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Measures the network to the SDK backend (the setting YSDK_SERVER_URL): PROBES TCP connects, one
 * after another. The loss rate is the share of probes that failed, the high-latency rate the
 * share slower than HIGH_LATENCY_MS, both in percent; the average round trip is over the probes
 * that answered. Also tells whether the app store's speed acceleration is there and running.
 */
public class NetworkSpeedTester {

    public static final int PROBES = 10;
    public static final int HIGH_LATENCY_MS = 100;
    public static final int TIMEOUT_MS = 1000;

    /**
     * Holds the test thread that may report; null when no test runs.
     */
    private static volatile Thread testThread;

    /** True when the app store offers its speed page on this device. */
    public static boolean isSpeedAccSupported(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tmast://gameacc/speed"));
        intent.setPackage(VersionInfo.YYB_PACKAGE);
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** True while a VPN (the app store's accelerator) carries the active network. */
    public static boolean isSpeedAccRunning(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public static boolean isSpeedTestRunning() {
        return testThread != null;
    }

    public static void stopSpeedTest() {
        Thread thread = testThread;
        // The field is cleared before the interrupt, so the loop's next check, or the one before
        // reporting, ends the old thread quietly.
        testThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** Runs a test on its own thread; a stopped test reports nothing more. */
    public static void startSpeedTestDefault(Context context, final SpeedTestCallback callback) {
        final Uri server = Uri.parse(ConfigManager.getString("YSDK_SERVER_URL", BaseRequest.DEFAULT_SERVER_URL));
        // Example: an https URL with no port probes port 443, a URL without https probes 80, and
        // an explicit port is always used.
        final int port = server.getPort() > 0 ? server.getPort() : ("https".equals(server.getScheme()) ? 443 : 80);
        Thread thread = new Thread("YSDK_SPEED_TEST") {
            @Override
            public void run() {
                int lost = 0;
                int slow = 0;
                long rttSum = 0;
                for (int i = 0; i < PROBES; i++) {
                    // This check runs before every probe, so a stopped test makes at most the one
                    // connect already under way.
                    if (testThread != this) {
                        return;
                    }
                    long start = System.nanoTime();
                    try (Socket socket = new Socket()) {
                        socket.connect(new InetSocketAddress(server.getHost(), port), TIMEOUT_MS);
                        // The round trip is measured only for connects that succeed; a failed or
                        // timed-out probe adds nothing to the sum.
                        long rtt = (System.nanoTime() - start) / 1000000;
                        rttSum += rtt;
                        if (rtt > HIGH_LATENCY_MS) {
                            slow++;
                        }
                    } catch (IOException e) {
                        Logger.w("YSDK", "speed probe " + i + " failed: " + e.getMessage());
                        lost++;
                    }
                    // Example: after the third probe, with one lost, this reports a loss of 33.3
                    // percent and progress of 30.
                    callback.onProgress(lost * 100f / (i + 1), (i + 1) * 100 / PROBES);
                }
                if (testThread != this) {
                    return;
                }
                testThread = null;
                // When every probe failed, no average exists, so an error is reported instead of
                // dividing by zero.
                if (lost == PROBES) {
                    callback.onError(new IOException("no answer from " + server.getHost() + ":" + port));
                    return;
                }
                // Example: 2 lost, 3 slow and a sum of 400 ms over 8 answers give an average of 50
                // ms, a loss of 20 percent and a high-latency rate of 30 percent.
                callback.onResult((float) rttSum / (PROBES - lost), lost * 100f / PROBES, slow * 100f / PROBES);
            }
        };
        // The field is set before the thread starts, so the thread's first check already finds
        // itself current.
        testThread = thread;
        thread.start();
    }

    /** Answers at once with the active network's type and signal level. */
    public static void queryNetworkSignal(Context context, NetworkInfoListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            listener.onNetworkInfo(0, 0);
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // calculateSignalLevel with 5 levels returns 0 to 4, and adding 1 maps WiFi onto 1 to
            // 5.
            listener.onNetworkInfo(1, WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5) + 1);
        } else {
            // Below Android P this is null, so the mobile signal is reported as 0, meaning
            // unknown.
            SignalStrength strength = Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? null
                    : ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSignalStrength();
            listener.onNetworkInfo(2, strength == null ? 0 : strength.getLevel() + 1);
        }
    }
}
