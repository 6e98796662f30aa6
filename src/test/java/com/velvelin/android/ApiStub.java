package com.velvelin.android;

import android.os.Looper;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the API replacement (stubs/server/ApiServer.java) once per test JVM with plain java, and
 * points the JVM's HTTP proxy at it so that the app's own URLs reach it.
 */
public final class ApiStub {
    private static int port;
    private static final AtomicInteger names = new AtomicInteger();

    private ApiStub() {
    }

    public static synchronized void start() throws Exception {
        if (port == 0) {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            File log = new File("target/api-server.log");
            final Process server = new ProcessBuilder(java, "stubs/server/ApiServer.java", "0")
                    .redirectErrorStream(true).redirectOutput(log).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; port == 0 && server.isAlive() && i < 300; i++) {
                Thread.sleep(100);
                String line = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
                if (line.startsWith("ApiServer listening on ") && line.contains("\n")) {
                    port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1, line.indexOf('\n')).trim());
                }
            }
            assertTrue("the API replacement did not start, see " + log, port > 0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", Integer.toString(port));
        }
    }

    /** A user name no other test has taken. */
    public static String newName(String prefix) {
        return prefix + "_" + System.nanoTime() % 100000 + names.incrementAndGet();
    }

    /** Calls a path of the API as the app would, "name", "value", ... as form fields (a GET without fields). */
    public static JSONObject call(String path, String... fields) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://app-server.example/" + path).openConnection();
        if (fields.length > 0) {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder answer = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) {
                answer.append(line);
            }
            return new JSONObject(answer.toString());
        }
    }

    /** Registers a user through the API and returns its id. */
    public static int register(String username) throws Exception {
        return call("register.php", "full_name", username + " Full", "username", username,
                "email", username + "@mail.example", "password", "secret", "token", "t").getInt("id");
    }

    /** Runs the main looper, where Volley answers, until the condition holds (at most about 10 s). */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for the app", condition.getAsBoolean());
    }
}
