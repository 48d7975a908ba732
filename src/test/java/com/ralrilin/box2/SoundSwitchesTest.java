package com.ralrilin.box2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralrilin.actors.SoundTrigger;
import com.ralrilin.stages.LevelSelectStage;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.util.List;

/**
 * The sound and music switches of level select, flipped in one run and read in the next, with
 * the same saved data.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundSwitchesTest {

    /**
     * This directory outlives each child process; it is the only channel between the two tests.
     */
    private static final File PREFS = new File("target/sound-switches-prefs");

    @Rule
    public OwnProcess ownProcess = new OwnProcess();

    @Test
    public void a_switchesFlip() throws InterruptedException {
        // listFiles gives null when the directory does not exist yet, as on a first run, hence the
        // empty array; only its direct entries are deleted.
        for (File f : PREFS.listFiles() == null ? new File[0] : PREFS.listFiles()) f.delete();
        GameHarness h = new GameHarness(PREFS).start("en");
        List<SoundTrigger> triggers = GameHarness.find(FrameTest.openLevelSelect(h).getRoot(), SoundTrigger.class);
        h.tap(triggers.get(0));
        h.tap(triggers.get(1));
        // The 0.8 second wait comes before Prefs is read, so both taps have been handled.
        GameHarness.sleep(0.8f);
        assertFalse(Prefs.soundEnabled());
        assertFalse(Prefs.musicEnabled());
        h.exit();
    }

    @Test
    public void b_switchesHoldAfterRestart() throws InterruptedException {
        GameHarness h = new GameHarness(PREFS).start("en");
        LevelSelectStage select = FrameTest.openLevelSelect(h);
        List<SoundTrigger> triggers = GameHarness.find(select.getRoot(), SoundTrigger.class);
        assertFalse(Prefs.soundEnabled());
        assertFalse(Prefs.musicEnabled());
        // After the restart the triggers' x positions are checked too, each within half a pixel,
        // not only the saved flags.
        assertEquals(716 - 64, triggers.get(0).getX(), 0.5f);
        assertEquals(506 - 64, triggers.get(1).getX(), 0.5f);
        // Only the first trigger is tapped, so sound turns on while music stays off in the saved
        // data.
        h.tap(triggers.get(0));
        GameHarness.sleep(0.8f);
        assertTrue(Prefs.soundEnabled());
        h.exit();
    }
}
