/*
 * Shared helpers for the Robolectric tests: a stub server handle, a phone login that mirrors the
 * app's auto-login, a wait that pumps the main looper and a settle step for each test's end. Each
 * test gets a new application, so server() first clears the LocalBroadcastManager singleton once
 * per application and then starts the stub server. waitUntil and settle interleave short sleeps,
 * which let the server and worker threads run, with idling the main looper, which delivers their
 * posted replies. settle also looks at every thread's stack to decide whether app code or a
 * network call is still running.
 */
package com.velmevex.carsunion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.velmevex.carsunion.app.MyApplication;

import com.velmevex.carsunion.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The stub server for the tests, and a wait that runs the main looper until a reply has shown. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * The application that server() last saw; identity is compared, so the reset below happens
     * once for each new application.
     */
    private static Object application;

    public static StubServer server() {
        // LocalBroadcastManager keeps one instance, with its receivers, for the whole JVM: each test's application starts anew
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            try {
                // The singleton field is private, so reflection clears it, and the next
                // getInstance builds a new manager with no receivers from the previous test's
                // activities.
                Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return StubServer.start();
    }

    /** Logs the phone account in as the app does at start (MainActivity's auto-login) and returns the home screen. */
    public static MainActivity login(String account) {
        // server() has to run before the app touches the broadcast manager or the server.
        server();
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("account_hnt", account).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The account info is set once the auto-login's reply has been handled on the main looper.
        waitUntil(() -> MyApplication.getinstance().getAccountInfo() != null);
        return main;
    }

    public static void waitUntil(BooleanSupplier done) {
        // Each wait is given up to 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The sleep lets the server and worker threads reply, and the idle runs whatever they
            // posted to the main looper.
            pause();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so one that became true just at the deadline still
        // passes; otherwise the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Run at each test's end (before its store restore): waits until the screens' workers and network calls
     *  have ended, the server has answered them all and the replies have reached the main looper, so that
     *  nothing of this test lands in the next one. */
    public static void settle() {
        StubServer s = server();
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 20000
                && !(s.quietFor(100) && System.currentTimeMillis() - start >= 100 && !appWorking())) {
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
        // A timeout only prints a note and does not fail the test.
        if (appWorking()) {
            System.out.println("settle: app threads still working after 20 s");
        }
        // One last idle delivers replies that were posted just before the loop ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True while another thread runs app code (a screen's worker thread) or a Volley or Glide network call. */
    private static boolean appWorking() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) {
                continue;
            }
            // Daemon threads with an empty stack are ignored.
            if (e.getValue().length == 0 && !e.getKey().isDaemon()) {
                return true;  // started, not running yet
            }
            for (StackTraceElement f : e.getValue()) {
                String c = f.getClassName();
                // Frames in the app's own packages count, except the stub server's package, as do
                // Volley's network call and Glide's data loaders; && binds tighter than ||.
                if (c.startsWith("com.velmevex.carsunion.") && !c.startsWith("com.velmevex.carsunion.server.")
                        || c.startsWith("com.android.volley.toolbox.BasicNetwork") || c.startsWith("com.bumptech.glide.load.data.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void pause() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
