package com.melvabex.sandbox;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;

/**
 * The engine keeps its state under the fixed path /data/data/<host package>; each test JVM
 * (one per test class, see the pom) starts from an empty /data/data, so no run leans on what an
 * earlier one left there.
 */
public class SandboxStateCleaner extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        delete(new File("/data/data"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
