/*
 * Runs one command through sh -c with stderr merged into stdout. It reads and drops all output,
 * then waits for the exit code. A non-zero code or any exception is only logged, so callers never
 * learn of it.
 */
package net.velvemex.util;

import android.util.Log;

import java.io.InputStream;

/**
 * Runs a shell command and waits for it to end.
 */
public class ShellRunner {
    private static final String TAG = "ShellRunner";

    public static void runCommand(String command) {
        try {
            // sh -c hands the whole string to the shell, so pipes and redirections inside it work.
            Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
            // The output is drained so the command cannot block on a full pipe.
            InputStream output = process.getInputStream();
            byte[] buffer = new byte[4096];
            while (output.read(buffer) != -1) {
                // discarded
            }
            // Reached only after the read hits end of stream.
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                Log.e(TAG, command + " exited with " + exitCode);
            }
        } catch (Exception e) {
            Log.e(TAG, "unable to run " + command + ": " + e.getMessage());
        }
    }
}
