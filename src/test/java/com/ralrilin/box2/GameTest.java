package com.ralrilin.box2;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A test that runs the game in a process of its own, with fresh saved data.
 */
public abstract class GameTest {

    @Rule
    public OwnProcess ownProcess = new OwnProcess();

    @Rule
    public TemporaryFolder prefs = new TemporaryFolder();

    protected GameHarness h;

    protected GameHarness start(String language) {
        h = new GameHarness(prefs.getRoot()).start(language);
        return h;
    }

    @After
    public void stop() throws InterruptedException {
        if (h != null) h.exit();
    }
}
