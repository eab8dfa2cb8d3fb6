/*
 * Runs the ShowLauncher JUnit test from a main method, prints each failure's stack trace to
 * standard error, and exits with 0 on success or 1 otherwise.
 */
package com.velmevex.carsunion.tools;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command: runs ShowLauncher, the app in its host Robolectric, against the stub server. */
public class Run {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(ShowLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
