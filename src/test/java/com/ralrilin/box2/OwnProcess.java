/*
 * A JUnit rule that runs each test method in a fresh JVM. In the parent, apply returns a statement
 * that launches the current Java binary with the same classpath, a marker system property and this
 * class's main, passing the test class and method names. main runs only that method through
 * JUnitCore, prints each failure trace behind a fixed prefix, and sets the exit code. The parent
 * echoes the child's output and fails unless that code is 0. In the child the marker property is
 * set, so apply hands back the test unchanged and it runs in that process.
 */
package com.ralrilin.box2;

import static org.junit.Assert.assertEquals;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.Statement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * Runs each test in a JVM of its own, as the game would be started, since the window backend
 * starts only once per process.
 */
public class OwnProcess implements TestRule {

    private static final String CHILD = "game.test.child";
    private static final String FAILURE = "FAILED IN CHILD: ";

    @Override
    public Statement apply(final Statement base, final Description description) {
        // Without this check the child would apply the rule again and spawn yet another JVM for
        // the same test.
        if (System.getProperty(CHILD) != null) return base;
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
                ProcessBuilder pb = new ProcessBuilder(java, "-D" + CHILD + "=1", "-cp",
                        System.getProperty("java.class.path"), OwnProcess.class.getName(),
                        description.getClassName(), description.getMethodName());
                // Merging stderr into stdout leaves one stream to drain, so neither pipe fills up
                // and stalls the child.
                pb.redirectErrorStream(true);
                Process process = pb.start();
                InputStream in = process.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // The child's output is read to end of stream before waitFor, so the child can
                // never block on a full pipe while the parent waits.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                int rc = process.waitFor();
                String output = out.toString("UTF-8");
                System.out.print(output);
                int failure = output.indexOf(FAILURE);
                // Everything from the first prefixed trace onward is appended to the message, e.g.
                // ": FAILED IN CHILD: java.lang.AssertionError ..."; with no prefix present only
                // the base message is used.
                assertEquals("test failed in its own process" + (failure < 0 ? "" : ": " + output.substring(failure)), 0, rc);
            }
        };
    }

    public static void main(String[] args) throws ClassNotFoundException {
        Result result = new JUnitCore().run(Request.method(Class.forName(args[0]), args[1]));
        for (Failure failure : result.getFailures()) System.out.println(FAILURE + failure.getTrace());
        // Exactly one run is required, so a method that matches nothing and runs zero tests exits
        // 1 instead of passing.
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }
}
