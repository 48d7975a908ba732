package com.ralrilin.box2;

import static com.ralrilin.box2.GameHarness.field;
import static com.ralrilin.box2.GameHarness.sleep;
import static com.ralrilin.box2.StageFrameTest.actorAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.ralrilin.actors.MagnetWithTimer;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.StripLineMonitor;
import com.ralrilin.actors.SwitchesPanel;
import com.ralrilin.stages.SimpleStage;
import com.ralrilin.stages.Stage000;
import com.ralrilin.stages.Stage002;
import com.ralrilin.stages.Stage006;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.concurrent.Callable;

/**
 * Stages 000, 006, 002, 003, 004, 005, 001 and 007, each solved through input on its own actors,
 * from the save point that Play resumes.
 */
public class EarlyStagesTest {

    @Rule
    public OwnProcess ownProcess = new OwnProcess();

    @Rule
    public TemporaryFolder prefs = new TemporaryFolder();

    private GameHarness h;

    @After
    public void stop() throws InterruptedException {
        if (h != null) h.exit();
    }

    /** Starts the game with the save point at the stage, and presses Play in the opened menu. */
    static <T extends SimpleStage> T resume(GameHarness h, final String id, Class<T> type) {
        h.call(new Callable<Void>() {
            public Void call() {
                Prefs.putSavePoint(id);
                return null;
            }
        });
        h.tap(FrameTest.iconButtons(FrameTest.openMenu(h), "root").get(1));
        return StageFrameTest.waitForHud(h, type);
    }

    /** Waits for the next stage and checks the save point and the achievement on the way. */
    static <T extends SimpleStage> T next(GameHarness h, Class<T> type, String id, String achievement) {
        T stage = StageFrameTest.waitForHud(h, type);
        assertEquals(id, Prefs.getSavePoint());
        assertTrue(h.platform.unlocked.contains(achievement, false));
        return stage;
    }

    static void waitIdle(GameHarness h, final Actor actor) {
        h.waitFor(10, new Callable<Boolean>() {
            public Boolean call() {
                return actor.getActions().size == 0;
            }
        });
    }

    /** Drags the actor so that its corner lands at x, y. */
    static void dragTo(GameHarness h, Actor actor, float x, float y) {
        h.drag(actor, x - actor.getX(), y - actor.getY());
    }

    @Test
    public void stage000() {
        h = new GameHarness(prefs.getRoot()).start("en");
        final Stage000 stage = resume(h, SimpleStage.ID_STAGE_000, Stage000.class);
        Actor cover = actorAt(stage, 910, 173);
        for (int i = 0; i < 11; i++) h.tap(cover);
        waitIdle(h, cover);

        SimpleActor battery = field(stage, "battery");
        dragTo(h, battery, 773, 575);
        final SwitchesPanel panel = field(stage, "panel");
        h.waitFor(3, new Callable<Boolean>() {
            public Boolean call() {
                return GameHarness.<Boolean>field(panel, "power") && !GameHarness.<Boolean>field(panel, "clear");
            }
        });

        // Switches 2 and 3 ask for 4 + 6 lamps, past the last one: refused and reset.
        Actor[] switches = field(panel, "switches");
        final boolean[] lit = field(panel, "lVisible");
        h.tap(switches[2]);
        sleep(1f);
        h.tap(switches[3]);
        sleep(1.5f);
        for (boolean l : lit) assertFalse(l);
        assertFalse(GameHarness.<Boolean>field(panel, "unlocked"));

        h.tap(switches[0]);
        sleep(0.8f);
        h.tap(switches[3]);
        h.waitFor(3, new Callable<Boolean>() {
            public Boolean call() {
                return GameHarness.<Boolean>field(panel, "unlocked");
            }
        });
        h.dragFrom(panel, 20, 150, 160, 0);
        assertEquals(384, panel.getX(), 0.5f);

        SimpleActor keyhole = field(stage, "keyhole");
        Actor key = actorAt(stage, 301, panel.getY() + panel.getHeight() / 2 - 20);
        h.drag(key, keyhole.getX() + keyhole.getWidth() / 2 - key.getX() - key.getWidth() / 2,
                keyhole.getY() + keyhole.getHeight() / 2 - key.getY() - key.getHeight() / 2);
        sleep(0.5f);
        waitIdle(h, keyhole);
        h.tap(GameHarness.<Button>field(stage, "exitButton"));
        next(h, Stage006.class, SimpleStage.ID_STAGE_006, Ach.LEVEL_UP);
    }

    /** Moves lines between Stage006's monitors: each pair "ab" clicks button a, then button b. */
    static void moves(GameHarness h, Stage006 stage, String sequence) {
        Button[] buttons = field(stage, "buttons");
        final StripLineMonitor[] monitors = field(stage, "monitors");
        for (String move : sequence.split(" ")) {
            h.tap(buttons[move.charAt(0) - '0']);
            h.tap(buttons[move.charAt(2) - '0']);
            h.waitFor(3, new Callable<Boolean>() {
                public Boolean call() {
                    // A line in flight belongs to no monitor until it lands.
                    int lines = 0;
                    for (StripLineMonitor m : monitors) {
                        if (m.isBusy()) return false;
                        lines += GameHarness.<java.util.Stack<?>>field(m, "lines").size();
                    }
                    return lines == 4;
                }
            });
        }
    }

    static void waitPowered(GameHarness h, final MagnetWithTimer magnet) {
        h.waitFor(4, new Callable<Boolean>() {
            public Boolean call() {
                return magnet.isPowerOn() && magnet.getActions().size == 0;
            }
        });
    }

    @Test
    public void stage006() {
        h = new GameHarness(prefs.getRoot()).start("en");
        Stage006 stage = resume(h, SimpleStage.ID_STAGE_006, Stage006.class);
        StripLineMonitor[] monitors = field(stage, "monitors");
        MagnetWithTimer left = field(stage, "leftMagnet");
        MagnetWithTimer right = field(stage, "rightMagnet");
        assertFalse(GameHarness.<Boolean>field(stage, "gateClosed"));

        moves(h, stage, "0>2 0>1");
        // The doors close as the first line leaves monitor 0.
        assertTrue(GameHarness.<Boolean>field(stage, "gateClosed"));
        // A smaller line onto a larger one is refused.
        moves(h, stage, "1>2");
        assertEquals(9, monitors[1].getTopLineSize());
        assertEquals(12, monitors[2].getTopLineSize());

        moves(h, stage, "2>1 0>2 1>0 1>2 0>2 0>1 2>1 2>0 1>0 2>1 0>2 0>1 2>1");
        waitPowered(h, right);
        assertTrue(h.platform.unlocked.contains(Ach.MAGNETO, false));

        moves(h, stage, "1>0");
        // Leaving the right magnet's monitor starts its timer.
        assertTrue(GameHarness.<Boolean>field(right, "timerEnabled"));
        moves(h, stage, "1>2 0>2 1>0 2>1 2>0 1>0 1>2 0>2 0>1 2>1 0>2 1>0 1>2 0>2");
        waitPowered(h, left);
        assertEquals(2, (int) GameHarness.<Integer>field(stage, "keyLevel"));

        moves(h, stage, "2>1");
        assertTrue(GameHarness.<Boolean>field(left, "timerEnabled"));
        moves(h, stage, "2>0 1>0 2>1 0>2 0>1 2>1 2>0 1>0 1>2 0>2 1>0 2>1 2>0 1>0");
        // Monitor 0 is full again: the doors open over the key.
        assertFalse(GameHarness.<Boolean>field(stage, "gateClosed"));
        sleep(1f);

        SimpleActor key = field(stage, "key");
        SimpleActor keyhole = field(stage, "keyhole");
        h.drag(key, keyhole.getX() + keyhole.getWidth() / 2 - key.getX() - key.getWidth() / 2,
                keyhole.getY() + keyhole.getHeight() / 2 - key.getY() - key.getHeight() / 2);
        sleep(0.5f);
        waitIdle(h, keyhole);
        h.tap(GameHarness.<Button>field(stage, "exitButton"));
        next(h, Stage002.class, SimpleStage.ID_STAGE_002, Ach.MAGNETO);
    }
}
