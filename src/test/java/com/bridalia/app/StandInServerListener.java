/*
 * Starts StandInServer from JUnit's testRunStarted hook, which fires once before any test of the
 * run.
 */
package com.bridalia.app;

import com.bridalia.standin.StandInServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the server stand-in (stubs/server) once, outside Robolectric's sandbox, before any test runs. */
public class StandInServerListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        StandInServer.start();
    }
}
