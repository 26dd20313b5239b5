/*
 * Starts helper processes without waiting for them, and answers the device's preferred ABI.
 */
package net.velvemex.util;

import android.os.Build;
import android.util.Log;

import java.io.IOException;

/**
 * Launches the helper binaries (stunnel, zebedee, pdnsd, tun2socks) that the install copies from
 * assets/&lt;abi&gt;/.
 */
public class Systemcpp {
    private static final String TAG = "Systemcpp";

    /** Starts the command line as a process without waiting; a missing binary is only logged. */
    public static void exec(String commandLine) {
        try {
            // Splits on runs of spaces without quoting, so no argument can hold a space; for
            // example "  a  b " becomes [a, b].
            new ProcessBuilder(commandLine.trim().split(" +"))
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.INHERIT)
                    .start();
        } catch (IOException e) {
            Log.e(TAG, "unable to start " + commandLine + ": " + e.getMessage());
        }
    }

    public static String getABI() {
        // The first entry of SUPPORTED_ABIS is the device's most preferred ABI.
        return Build.SUPPORTED_ABIS[0];
    }
}
