/*
 * Keeps one stub server process for the whole JVM. baseUrl reads the server_base_url meta-data and
 * starts the stub only when none has been started and nothing accepts a connection on that host
 * and port, then waits up to about 30 seconds for it to answer. The process's output goes to
 * target/stub-server.log, which log reads back, and the process is destroyed when the JVM shuts
 * down. await is the polling wait that every test uses.
 */
package com.aldemex.apt.mobi.vserv.android.service;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.net.Socket;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in server of stubs/ at the manifest's base URL once per test run, unless one
 * already answers there.
 */
public final class TestServer {

    /**
     * Static, so all tests in one JVM share a single process; because baseUrl is synchronized, two
     * callers cannot start two processes.
     */
    private static Process process;

    public static synchronized String baseUrl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String base = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("server_base_url");
        URL url = new URL(base);
        if (process == null && !answers(url)) {
            // The stub is a single-file Java source run with this JVM's own java launcher and
            // given the port and its data folder.
            String java = new File(System.getProperty("java.home"), "bin/java").getPath();
            process = new ProcessBuilder(java, "stubs/StubServer.java", "" + url.getPort(), "stubs/data")
                    .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // 300 tries 100 ms apart, about 30 seconds; if it still does not answer, the base URL
            // is returned anyway and later requests fail.
            for (int i = 0; i < 300 && !answers(url); i++) {
                Thread.sleep(100);
            }
        }
        return base;
    }

    /** What the stand-in started here has printed: a line a request, its reports with their query. */
    public static String log() throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File("target/stub-server.log").toPath()), "UTF-8");
    }

    public static String url(String path) throws Exception {
        return baseUrl() + path;
    }

    /** Waits until the condition holds, or fails after ten seconds. */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // 1000 polls 10 ms apart; the condition is checked once more after the loop, so a
        // condition that turns true during the last sleep still passes.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        if (!condition.call()) {
            throw new AssertionError("condition not reached in time");
        }
    }

    /**
     * A plain TCP connect counts as answering, and any failure, such as a refused connection or an
     * unknown host, counts as not answering.
     */
    private static boolean answers(URL url) {
        try (Socket socket = new Socket(url.getHost(), url.getPort())) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private TestServer() {
    }
}
