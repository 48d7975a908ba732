package com.ralrilin.box2;

import static com.ralrilin.box2.GameHarness.field;
import static com.ralrilin.box2.GameHarness.sleep;
import static com.ralrilin.box2.StageFrameTest.actorAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.ralrilin.actors.BatterySlot;
import com.ralrilin.actors.BigDisplay;
import com.ralrilin.actors.BullCowDisplay;
import com.ralrilin.actors.ColorButton;
import com.ralrilin.actors.CodeLock;
import com.ralrilin.actors.CodeDisplay;
import com.ralrilin.actors.CodePanelStage003;
import com.ralrilin.actors.Comp;
import com.ralrilin.actors.DialIndicator;
import com.ralrilin.actors.CodeLockButton;
import com.ralrilin.actors.Glass;
import com.ralrilin.actors.MagnetWithTimer;
import com.ralrilin.actors.NumberButton;
import com.ralrilin.actors.PipeAngle;
import com.ralrilin.actors.SectorLock;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.StripLineMonitor;
import com.ralrilin.actors.SymbolButton;
import com.ralrilin.actors.SwitchesPanel;
import com.ralrilin.stages.SimpleStage;
import com.ralrilin.stages.Stage000;
import com.ralrilin.stages.Stage001;
import com.ralrilin.stages.Stage002;
import com.ralrilin.stages.Stage003;
import com.ralrilin.stages.Stage004;
import com.ralrilin.stages.Stage005;
import com.ralrilin.stages.Stage006;
import com.ralrilin.stages.Stage007;
import com.ralrilin.stages.Stage008;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * Stages 000, 006, 002, 003, 004, 005, 001 and 007, each solved through input on its own actors,
 * from the save point that Play resumes.
 */
public class EarlyStagesTest extends GameTest {

    /** Starts the game with the save point at the stage, and presses Play in the opened menu. */
    static <T extends SimpleStage> T resume(GameHarness h, final String id, Class<T> type) {
        h.savePoint(id);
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

    /** Waits until the actor has a listener, as a part does once it can be dragged or pressed. */
    static void waitListened(GameHarness h, final Actor actor, float seconds) {
        h.waitFor(seconds, new Callable<Boolean>() {
            public Boolean call() {
                return actor.getListeners().size > 0;
            }
        });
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

    /** Played again from level select, with the save point further on: it does not move back. */
    @Test
    public void stage000() {
        start("en");
        h.savePoint(SimpleStage.ID_STAGE_002);
        final Stage000 stage = StageFrameTest.pick(h, 0, Stage000.class);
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

        Actor key = actorAt(stage, 301, panel.getY() + panel.getHeight() / 2 - 20);
        keyToExit(h, stage, key, Stage006.class, SimpleStage.ID_STAGE_002, Ach.LEVEL_UP);
    }

    /** Puts the key into the stage's keyhole, waits for the keyhole to slide off the exit and takes the exit. */
    static <T extends SimpleStage> T keyToExit(GameHarness h, SimpleStage stage, Actor key, Class<T> type, String id, String achievement) {
        SimpleActor keyhole = field(stage, "keyhole");
        dragOnto(h, key, keyhole);
        sleep(0.5f);
        waitIdle(h, keyhole);
        h.tap(GameHarness.<Button>field(stage, "exitButton"));
        return next(h, type, id, achievement);
    }

    /** Waits for the gates over the exit to slide apart and takes the exit. */
    static <T extends SimpleStage> T throughGates(GameHarness h, SimpleStage stage, Class<T> type, String id, String achievement) {
        waitIdle(h, GameHarness.<Actor>field(stage, "rightGate"));
        h.tap(GameHarness.<Button>field(stage, "exitButton"));
        return next(h, type, id, achievement);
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
        start("en");
        final Stage006 stage = resume(h, SimpleStage.ID_STAGE_006, Stage006.class);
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
        h.waitFor(2, new Callable<Boolean>() {
            public Boolean call() {
                return GameHarness.<Integer>field(stage, "keyLevel") == 2;
            }
        });

        moves(h, stage, "2>1");
        assertTrue(GameHarness.<Boolean>field(left, "timerEnabled"));
        moves(h, stage, "2>0 1>0 2>1 0>2 0>1 2>1 2>0 1>0 1>2 0>2 1>0 2>1 2>0 1>0");
        // Monitor 0 is full again: the doors open over the key.
        assertFalse(GameHarness.<Boolean>field(stage, "gateClosed"));
        sleep(1f);

        SimpleActor key = field(stage, "key");
        keyToExit(h, stage, key, Stage002.class, SimpleStage.ID_STAGE_002, Ach.MAGNETO);
    }

    /** Turns each wheel of a code lock forward until the lock reads the code. */
    static void setLock(GameHarness h, CodeLock lock, String code) {
        CodeLockButton[] wheels = field(lock, "buttons");
        for (int i = 0; i < wheels.length; i++) {
            int clicks = (code.charAt(i) - '0' - wheels[i].getNumber() + 10) % 10;
            for (int c = 0; c < clicks; c++) h.tap(wheels[i]);
        }
        assertEquals(code, lock.getCode());
    }

    /** Drags the actor so that its centre lands at x, y. */
    static void dragCentreTo(GameHarness h, Actor actor, float x, float y) {
        h.drag(actor, x - actor.getX() - actor.getWidth() / 2, y - actor.getY() - actor.getHeight() / 2);
    }

    /** Drags the actor so that its centre lands on the target's centre. */
    static void dragOnto(GameHarness h, Actor actor, Actor target) {
        com.badlogic.gdx.math.Vector2 c = target.localToStageCoordinates(
                new com.badlogic.gdx.math.Vector2(target.getWidth() / 2, target.getHeight() / 2));
        dragCentreTo(h, actor, c.x, c.y);
    }

    @Test
    public void stage002() {
        start("en");
        Stage002 stage = resume(h, SimpleStage.ID_STAGE_002, Stage002.class);
        Button[] shapes = field(stage, "figuredButtons");
        // Moon, arrow: out of order, so the moon pops up again.
        h.tap(shapes[0]);
        h.tap(shapes[2]);
        assertFalse(shapes[0].isChecked());
        for (Button b : shapes) h.tap(b);
        CodeLock lock = field(stage, "codeLock");
        waitIdle(h, lock);
        assertEquals(0, lock.getX(), 0.5f);

        Button enter = field(stage, "enterButton");
        setLock(h, lock, "2470");
        h.tap(enter);
        SimpleActor cover = field(stage, "sCap");
        sleep(0.2f);
        waitIdle(h, cover);
        Glass glass = field(stage, "glass");
        dragOnto(h, GameHarness.<Actor>field(stage, "screwdriver"), glass);
        waitListened(h, glass, 6);
        // The code of the sector lock does nothing until the glass has been moved.
        setLock(h, lock, "0891");
        h.tap(enter);
        h.drag(glass, 0, 240);
        SectorLock sectorLock = field(stage, "sectorLock");
        assertTrue(sectorLock.isActive());
        h.tap(enter);
        sleep(0.6f);
        assertFalse(sectorLock.isActive());
        h.tap(GameHarness.<Button>field(stage, "exitButton"));
        next(h, Stage003.class, SimpleStage.ID_STAGE_003, Ach.SURPRISE);
    }

    /** Taps the keys of a keypad of NumberButtons, key v being keys[v - offset]. */
    static void type(GameHarness h, NumberButton[] keys, int offset, String code) {
        for (char c : code.toCharArray()) h.tap(keys[c - '0' - offset]);
    }

    @Test
    public void stage003() {
        start("en");
        Stage003 stage = resume(h, SimpleStage.ID_STAGE_003, Stage003.class);
        CodePanelStage003 panel = field(stage, "codePanel");
        final NumberButton[] keys = field(panel, "buttons");
        // A wrong key lets every pressed key up.
        type(h, keys, 1, "81");
        assertFalse(keys[7].isChecked());
        type(h, keys, 1, "836512479");
        h.waitFor(3, new Callable<Boolean>() {
            public Boolean call() {
                return keys[7].getStage() != null && keys[7].getParent() == keys[7].getStage().getRoot();
            }
        });
        NumberButton eight = keys[7];
        dragCentreTo(h, eight, 976, 500);
        sleep(0.6f);
        h.tap(eight);
        final SimpleActor cpu = field(stage, "cpu");
        waitListened(h, cpu, 3);
        com.badlogic.gdx.math.Polygon socket = panel.getHitbox();
        dragCentreTo(h, cpu, socket.getX() + 60, socket.getY() + 50);
        h.waitFor(4, new Callable<Boolean>() {
            public Boolean call() {
                return GameHarness.<Boolean>field(panel, "connectedCPU");
            }
        });
        SimpleActor cpuCase = field(stage, "cpuCase");
        h.drag(cpuCase, 0, -300);
        assertTrue(GameHarness.<SimpleActor>field(stage, "caseHint").isVisible());

        // A wrong code is refused and the digits cleared; 3695 before the display is on, too.
        type(h, keys, 1, "3695");
        sleep(1f);
        assertFalse(GameHarness.<Boolean>field(stage, "displayClosed"));
        type(h, keys, 1, "1524");
        sleep(1f);
        BigDisplay display = field(stage, "display");
        assertTrue(display.isPowerOn());
        type(h, keys, 1, "3695");
        sleep(1f);
        waitIdle(h, display);
        throughGates(h, stage, Stage004.class, SimpleStage.ID_STAGE_004, Ach.MATHEMATICIAN);
    }

    /** Drags Stage004's battery slot by a point left of the keypad and of a battery in it. */
    static void slide(GameHarness h, BatterySlot slot, float dx, float dy) {
        h.dragFrom(slot, 10, 30, dx, dy);
        sleep(0.4f);
    }

    static void inSlot(GameHarness h, final SimpleActor battery, final BatterySlot slot) {
        dragOnto(h, battery, slot);
        h.waitFor(2, new Callable<Boolean>() {
            public Boolean call() {
                return slot.connectedItem == battery;
            }
        });
    }

    @Test
    public void stage004() {
        start("en");
        Stage004 stage = resume(h, SimpleStage.ID_STAGE_004, Stage004.class);
        BatterySlot slot = field(stage, "batterySlot");
        SimpleActor battery = field(stage, "battery");
        NumberButton[] keys = field(GameHarness.field(stage, "codePanel"), "buttons");
        final SimpleActor screwdriver = field(stage, "screwdriver");
        slide(h, slot, -100, 0);
        slide(h, slot, 0, 200);
        waitListened(h, screwdriver, 3);
        dragOnto(h, screwdriver, GameHarness.<Actor>field(stage, "cap"));
        sleep(3.5f);

        // The battery goes into the slot at the left end; slid right, it powers the keypad.
        inSlot(h, battery, slot);
        slide(h, slot, 0, -200);
        slide(h, slot, 100, 0);
        assertEquals(97, slot.getX(), 0.5f);
        // 6128 before the light is refused.
        type(h, keys, 1, "6128");
        sleep(1f);
        assertFalse(GameHarness.<Boolean>field(stage, "lightOn"));
        type(h, keys, 1, "9451");
        sleep(1f);
        assertTrue(GameHarness.<Boolean>field(stage, "lightOn"));

        // The battery planted back on its base lights the lamp.
        slide(h, slot, -100, 0);
        dragTo(h, battery, 822, 481);
        final SimpleActor light = field(stage, "light");
        h.waitFor(2, new Callable<Boolean>() {
            public Boolean call() {
                return light.isVisible();
            }
        });
        inSlot(h, battery, slot);
        slide(h, slot, 0, -200);
        slide(h, slot, 100, 0);
        type(h, keys, 1, "6128");
        sleep(1f);
        throughGates(h, stage, Stage005.class, SimpleStage.ID_STAGE_005, Ach.LET_THERE_BE_LIGHT);
    }

    /** Types on Stage005's computer, each key once the computer takes input and has no check pending. */
    static void typeComp(GameHarness h, final Comp comp, String keys) {
        NumberButton[] buttons = field(comp, "buttons");
        for (char c : keys.toCharArray()) {
            h.waitFor(15, new Callable<Boolean>() {
                public Boolean call() {
                    return GameHarness.<Boolean>field(comp, "input") && !GameHarness.<Boolean>field(comp, "checkCode");
                }
            });
            h.tap(buttons[c - '0']);
        }
        sleep(0.8f);
    }

    @Test
    public void stage005() {
        start("en");
        Stage005 stage = resume(h, SimpleStage.ID_STAGE_005, Stage005.class);
        float[][] dialButtons = {{572, 677}, {847, 677}, {572, 182}, {847, 182}};
        int[] presses = {4, 6, 7, 3};
        for (int b = 0; b < 4; b++) {
            Actor button = actorAt(stage, dialButtons[b][0], dialButtons[b][1]);
            for (int i = 0; i < presses[b]; i++) h.tap(button);
        }
        Comp comp = field(stage, "comp");
        // A wrong password is refused; the credits password shows the credits, and a key returns.
        typeComp(h, comp, "1234");
        assertEquals(0, (int) GameHarness.<Integer>field(comp, "state"));
        typeComp(h, comp, "8915");
        assertTrue(h.platform.unlocked.contains(Ach.FAN, false));
        typeComp(h, comp, "0");
        typeComp(h, comp, "8105");
        typeComp(h, comp, "1222");
        DialIndicator[] dials = field(stage, "indicators");
        sleep(1f);
        for (int i = 0; i < 12; i++) h.tap(dials[3]);
        final SimpleActor disk = field(stage, "disk");
        waitListened(h, disk, 3);
        com.badlogic.gdx.math.Polygon drive = comp.getHitbox();
        dragCentreTo(h, disk, drive.getX() + 80, drive.getY() + 20);
        // A key pressed as the disk goes in is dropped with the setup screen: the disk's text
        // prints whole.
        h.tap(GameHarness.<NumberButton[]>field(comp, "buttons")[0]);
        h.waitFor(15, new Callable<Boolean>() {
            public Boolean call() {
                return GameHarness.<Integer>field(comp, "state") == 2 && GameHarness.<Boolean>field(comp, "input");
            }
        });
        String caesar = field(comp, "CAESAR_TEXT");
        String shown = String.join("!", GameHarness.<com.badlogic.gdx.utils.Array<String>>field(comp, "displayLines"));
        assertEquals(caesar.substring(0, caesar.length() - 1), shown.substring(0, shown.length() - 1));
        typeComp(h, comp, "9052");
        waitIdle(h, GameHarness.<Actor>field(stage, "exitCap"));
        h.tap(actorAt(stage, 1087, 182));
        next(h, Stage001.class, SimpleStage.ID_STAGE_001, Ach.CAESAR);
    }

    /** Clicks Stage001's colour buttons forward to the colours, then Enter, and waits out the check. */
    static void enterColours(GameHarness h, Stage001 stage, int[] colours) {
        ColorButton[] buttons = field(stage, "colorButtons");
        for (int i = 0; i < buttons.length; i++) {
            int clicks = (colours[i] - buttons[i].getButtonColor() + 6) % 6;
            for (int c = 0; c < clicks; c++) h.tap(buttons[i]);
            assertEquals(colours[i], buttons[i].getButtonColor());
        }
        h.tap(GameHarness.<Actor>field(stage, "enterButton"));
        sleep(1.5f);
    }

    @Test
    public void stage001() {
        start("en");
        Stage001 stage = resume(h, SimpleStage.ID_STAGE_001, Stage001.class);
        BullCowDisplay display = field(stage, "display");
        java.util.List<Integer> secret = field(display, "secret");
        int[] code = new int[4];
        for (int i = 0; i < 4; i++) code[i] = secret.get(i);
        // The secret turned by one place: all four colours right, none in place.
        enterColours(h, stage, new int[] {code[1], code[2], code[3], code[0]});
        assertEquals("0B4C", GameHarness.<String>field(display, "hint").substring(0, 4));
        assertFalse(h.platform.unlocked.contains(Ach.GENIUS, false));
        enterColours(h, stage, code);
        assertTrue(h.platform.unlocked.contains(Ach.GENIUS, false));

        enterColours(h, stage, new int[] {2, 4, 0, 1});
        PipeAngle pipe = field(stage, "pipeAngle");
        sleep(1f);
        float[] corners = pipe.getHitbox().getTransformedVertices();
        SimpleActor cap = field(stage, "cap");
        dragCentreTo(h, cap, (corners[0] + corners[4]) / 2, (corners[1] + corners[5]) / 2);
        final SimpleActor key = field(stage, "key");
        waitListened(h, key, 4);
        keyToExit(h, stage, key, Stage007.class, SimpleStage.ID_STAGE_007, Ach.GENIUS);
    }

    /** Clicks a symbol button forward until it shows the symbol. */
    static void setSymbol(GameHarness h, SymbolButton button, String symbol) {
        for (int i = 0; i < 8 && !button.getSymbol().equals(symbol); i++) h.tap(button);
        assertEquals(symbol, button.getSymbol());
    }

    @Test
    public void stage007() {
        start("en");
        Stage007 stage = resume(h, SimpleStage.ID_STAGE_007, Stage007.class);
        Actor spot = null;
        for (Actor a : stage.getActors()) if (a.getX() == 115 && a.getY() == 218 && a.getWidth() == 74) spot = a;
        h.tap(spot);
        sleep(1.2f);
        h.tap(spot);
        sleep(1f);
        SymbolButton[] buttons = field(stage, "buttons");
        String[] symbols = {"0", "A", "N", "E", "W", "S", "9", "Z"};
        for (int i = 0; i < 8; i++) setSymbol(h, buttons[i], symbols[i]);
        final CodeDisplay display = field(stage, "display");
        waitIdle(h, display);
        assertTrue(h.platform.unlocked.contains(Ach.YIN_AND_YANG, false));

        // W09A is refused and cleared; W09E opens the exit.
        for (int i : new int[] {4, 0, 6, 1}) h.tap(buttons[i]);
        sleep(1f);
        Actor cover = field(stage, "exitCap");
        assertEquals(0, cover.getActions().size);
        for (int i : new int[] {4, 0, 6, 3}) h.tap(buttons[i]);
        sleep(1f);
        waitIdle(h, cover);
        h.tapAt(actorAt(stage, 1071, 448), 40, 70);
        next(h, Stage008.class, SimpleStage.ID_STAGE_008, Ach.YIN_AND_YANG);
    }
}
