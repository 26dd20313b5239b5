/*
 * Runs ProviderServer.java as a separate JVM with the java launcher from java.home, passing
 * stubs/provider as its data directory; both paths are relative to the working directory. A daemon
 * thread reads the merged output. "ready" releases start's latch, "GET " lines are kept as
 * requests, and any other line is echoed with a prefix. start and stop are synchronized and share
 * the process field: start does nothing while the process lives, and stop is a no-op when none
 * runs. The request list is never cleared, so callers compare its size before and after an action.
 */
package net.velvemex;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the provider's stand-in servers (stubs/provider/ProviderServer.java) as a process, once per
 * run, and keeps the requests it reports.
 */
public final class Provider {
    /**
     * Null whenever no process has been started or stop has run.
     */
    private static Process process;
    /**
     * A copy-on-write list, because the reader thread appends while test threads read.
     */
    private static final List<String> requests = new CopyOnWriteArrayList<>();

    private Provider() {
    }

    public static synchronized void start() {
        if (process != null && process.isAlive()) {
            return;
        }
        try {
            String java = System.getProperty("java.home") + "/bin/java";
            File data = new File("stubs/provider");
            process = new ProcessBuilder(java, new File(data, "ProviderServer.java").getPath(), data.getPath())
                    .redirectErrorStream(true).start();
            CountDownLatch ready = new CountDownLatch(1);
            Thread reader = new Thread(() -> read(process, ready));
            reader.setDaemon(true);
            reader.start();
            // read also counts down when the output ends, so a process that dies early fails here
            // through isAlive instead of waiting out the 60 seconds.
            if (!ready.await(60, TimeUnit.SECONDS) || !process.isAlive()) {
                throw new IllegalStateException("the provider stand-in did not start");
            }
            // Each successful start adds another hook; this is harmless because stop ignores a
            // null process.
            Runtime.getRuntime().addShutdownHook(new Thread(Provider::stop));
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and the field is still cleared below.
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }

    /** The requests served so far, each as "GET /path?query". */
    public static List<String> requests() {
        return requests;
    }

    private static void read(Process from, CountDownLatch ready) {
        try (BufferedReader out = new BufferedReader(new InputStreamReader(from.getInputStream()))) {
            String line;
            while ((line = out.readLine()) != null) {
                if (line.equals("ready")) {
                    ready.countDown();
                } else if (line.startsWith("GET ")) {
                    requests.add(line);
                } else {
                    System.out.println("provider: " + line);
                }
            }
        } catch (IOException e) {
            // the process ended
        }
        // Reached on end of stream or on an IOException, so start never waits on a process that
        // has already exited.
        ready.countDown();
    }
}
