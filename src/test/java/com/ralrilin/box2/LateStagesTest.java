/*
 * Tests that solve the late stages, each starting the game in English, resuming at that stage's
 * save point and reading the stage's private fields by reflection to find its actors and its
 * state. Input goes through GameHarness as taps, holds and drags that run on the render thread,
 * and any wait on the game's state is a polled condition that fails the test when its time runs
 * out. Static helpers turn a known solution into input: a key sequence, an alchemy recipe, a
 * searched plus/minus sequence or a list of grid cells. Every test but the last ends by passing
 * the gates into the next stage with an achievement expected; the last one resets the world and
 * plays the ending a second time.
 */
package com.ralrilin.box2;

import static com.ralrilin.box2.EarlyStagesTest.next;
import static com.ralrilin.box2.EarlyStagesTest.resume;
import static com.ralrilin.box2.EarlyStagesTest.waitIdle;
import static com.ralrilin.box2.GameHarness.field;
import static com.ralrilin.box2.GameHarness.sleep;
import static com.ralrilin.box2.StageFrameTest.childAt;
import static com.ralrilin.box2.StageFrameTest.dialogText;
import static com.ralrilin.box2.StageFrameTest.hudButton;
import static com.ralrilin.box2.StageFrameTest.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.ralrilin.actors.CodeLock;
import com.ralrilin.actors.DialIndicator;
import com.ralrilin.actors.ElementBox;
import com.ralrilin.actors.IconButton;
import com.ralrilin.actors.MovingGear;
import com.ralrilin.actors.NumberButton;
import com.ralrilin.actors.NumericPuzzle;
import com.ralrilin.actors.PhoneKeypad;
import com.ralrilin.actors.PuzzleNumber;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.ZeroOneButton;
import com.ralrilin.listeners.LeverFromInventoryListener;
import com.ralrilin.listeners.LeverToInventoryListener;
import com.ralrilin.stages.FinalStage;
import com.ralrilin.stages.SimpleStage;
import com.ralrilin.stages.Stage008;
import com.ralrilin.stages.Stage009;
import com.ralrilin.stages.Stage010;
import com.ralrilin.stages.Stage011;
import com.ralrilin.stages.Stage012;
import com.ralrilin.stages.Stage013;
import com.ralrilin.stages.Stage014;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * Stages 008 to 014 and the final stage, each solved through input on its own actors, from the
 * save point that Play resumes.
 */
public class LateStagesTest extends GameTest {

    /**
     * Polls the actor's touchable flag on the render thread for up to 5 s and fails the test if it
     * never comes back.
     */
    static void waitTouchable(GameHarness h, final Actor button) {
        h.waitFor(5, new Callable<Boolean>() {
            public Boolean call() {
                return button.isTouchable();
            }
        });
    }

    /** Taps the button once it takes touches again. */
    static void tapWhenFree(GameHarness h, Actor button) {
        // A stage skips untouchable actors when it picks the target of a touch, so tapping too
        // early would reach another actor or none at all.
        waitTouchable(h, button);
        h.tap(button);
    }

    @Test
    public void stage008() {
        start("en");
        final Stage008 stage = resume(h, SimpleStage.ID_STAGE_008, Stage008.class);
        // Reflection walks up from the stage's class until it finds a field of this name, and
        // throws IllegalArgumentException if there is none.
        IconButton power = field(stage, "powerButton");
        // The chain as it starts is wrong: power is refused and released.
        assertFalse(stage.isCorrectChain());
        // The pause and the wait let the refused press play out until the button takes touches
        // again, and only then is its checked state read.
        h.tap(power);
        sleep(0.5f);
        waitTouchable(h, power);
        assertFalse(power.isChecked());
        assertTrue(GameHarness.<Boolean>field(stage, "offMode"));
        // These three taps are made in this order, each only once the button takes touches, so
        // that none is dropped while the stage is busy.
        for (String b : new String[] {"sixButton", "fiveButton", "sixButton"}) {
            tapWhenFree(h, GameHarness.<Actor>field(stage, b));
        }
        tapWhenFree(h, power);
        assertTrue(stage.isCorrectChain());
        // The flag is polled rather than asserted, because it clears only after the stage has run
        // its own actions.
        h.waitFor(5, new Callable<Boolean>() {
            public Boolean call() {
                return !GameHarness.<Boolean>field(stage, "offMode");
            }
        });

        // Each tile tap goes through a screen position, so a tile must lie inside the window to be
        // reached.
        IconButton[] tiles = field(stage, "tiles");
        // A tile off the path is refused and the maze starts again.
        h.tap(tiles[10]);
        // The tap on 10 followed by the tap on 0 is a step the maze refuses, so no tile is left
        // checked.
        h.tap(tiles[0]);
        for (IconButton t : tiles) assertFalse(t.isChecked());
        // The route visits all 25 indices exactly once, starting at 10, and every step changes the
        // index by 1 or 5.
        int[] path = {10, 5, 0, 1, 6, 11, 16, 15, 20, 21, 22, 23, 24, 19, 14, 9, 4, 3, 2, 7, 8, 13, 18, 17, 12};
        for (int i : path) h.tap(tiles[i]);
        sleep(0.5f);
        assertTrue(h.platform.unlocked.contains(Ach.PATHFINDER, false));
        // Once the maze is solved, these three further taps set the secret way out.
        for (int i : new int[] {2, 17, 15}) h.tap(tiles[i]);
        assertTrue(stage.isExitSecret());

        // The HUD button at index 1 opens the exit dialog; its text must be the localized
        // secret-exit string before Yes is pressed.
        h.tap(hudButton(stage, 1));
        assertEquals(Loc.getString(Loc.EXIT_SECRET), dialogText(h, stage));
        tapDialog(h, stage, "yesButton");
        sleep(1f);
        // Passes the gates into Stage009 and checks that its save point is written and that
        // PATHFINDER is unlocked.
        EarlyStagesTest.throughGates(h, stage, Stage009.class, SimpleStage.ID_STAGE_009, Ach.PATHFINDER);
    }

    /** Types digits on Stage009's phone, then the hash key. */
    static void dial(GameHarness h, PhoneKeypad keypad, String digits) {
        // Keys 1 to 9 are at indices 0 to 8 and 0 is at index 9, so "15" taps keys[0] and keys[4],
        // and "0" taps keys[9].
        IconButton[] keys = field(keypad, "buttons");
        for (char c : digits.toCharArray()) h.tap(keys[c == '0' ? 9 : c - '1']);
        // The keypad child at the local point (214, -321) is the hash key, which sends the typed
        // code.
        h.tap(childAt(keypad, 214, -321));
    }

    @Test
    public void stage009() {
        start("en");
        Stage009 stage = resume(h, SimpleStage.ID_STAGE_009, Stage009.class);
        // Takes the first PhoneKeypad under the root, in drawing order.
        PhoneKeypad keypad = GameHarness.find(stage.getRoot(), PhoneKeypad.class).get(0);
        // The hold sends a touch down, sleeps on the test thread while frames go on rendering,
        // then lets go, so the stage sees a press held for 3.3 s.
        h.hold(childAt(keypad, 0, -321), 3.3f);
        assertTrue(GameHarness.<Boolean>field(stage, "tvOn"));
        Actor[] lights = field(stage, "lights");
        // A wrong code lights nothing; a code already accepted is refused.
        dial(h, keypad, "1234");
        dial(h, keypad, "46662555");
        dial(h, keypad, "46662555");
        // Only the first light is on: the wrong code and the repeated code have lit nothing more.
        assertTrue(lights[0].isVisible());
        assertFalse(lights[1].isVisible() || lights[2].isVisible());
        // These two further codes are dialled before the exit is tapped; the short sleep lets
        // their effects finish first.
        dial(h, keypad, "15177");
        dial(h, keypad, "444222333");
        sleep(0.6f);
        h.tap(GameHarness.<Button>field(stage, "exitButton"));
        next(h, Stage010.class, SimpleStage.ID_STAGE_010, Ach.FUTURE);
    }

    /** Presses Stage010's controls by letter: U, D, L, R arrows and A, B, each once the gear rests. */
    static void press(GameHarness h, Stage010 stage, String keys) {
        // Positions of the controls in stage units, looked up with StageFrameTest.actorAt; any
        // letter outside U, D, L, R, A and B finds no entry and throws NullPointerException.
        java.util.Map<Character, float[]> at = new java.util.HashMap<Character, float[]>();
        at.put('U', new float[] {139, 612});
        at.put('D', new float[] {139, 386});
        at.put('L', new float[] {25, 499});
        at.put('R', new float[] {253, 499});
        at.put('A', new float[] {300, 669});
        at.put('B', new float[] {453, 669});
        final MovingGear gear = field(stage, "movingGear");
        // Spaces are dropped so that long routes can be grouped for reading, and "R R" presses the
        // same as "RR".
        for (char c : keys.replace(" ", "").toCharArray()) {
            // The wait comes before each press, not after it, so the gear may still be moving when
            // the method returns.
            h.waitFor(5, new Callable<Boolean>() {
                public Boolean call() {
                    return !gear.isBusy() && gear.getActions().size == 0;
                }
            });
            h.tap(StageFrameTest.actorAt(stage, at.get(c)[0], at.get(c)[1]));
        }
    }

    @Test
    public void stage010() {
        start("en");
        Stage010 stage = resume(h, SimpleStage.ID_STAGE_010, Stage010.class);
        // This sequence unlocks RETRO; "RADAR" afterwards frees the gear so it can be dragged.
        press(h, stage, "UUDDLRLRBA");
        assertTrue(h.platform.unlocked.contains(Ach.RETRO, false));
        press(h, stage, "RADAR");
        final MovingGear gear = field(stage, "movingGear");
        EarlyStagesTest.waitListened(h, gear, 3);
        // Dropping the gear with its centre at (157, 166) turns the maze on, as the assertion
        // after the pause confirms.
        EarlyStagesTest.dragCentreTo(h, gear, 157, 166);
        sleep(0.5f);
        assertTrue(GameHarness.<Boolean>field(stage, "mazeEnabled"));
        // Stopping on a colour check sends the gear back to the socket.
        Object current = field(stage, "current");
        press(h, stage, "R R");
        press(h, stage, "");
        sleep(1f);
        // The current cell's x field is back at 0, meaning the gear was sent back to the socket.
        assertEquals(0, (int) GameHarness.<Integer>field(current, "x"));
        // The full route through the maze, one press per step; the gates open once it ends.
        press(h, stage, "R U U R D D R U U R D R D L U U L D D L U U U R D R D D R");
        sleep(0.5f);
        EarlyStagesTest.throughGates(h, stage, Stage011.class, SimpleStage.ID_STAGE_011, Ach.FLIGHT_OP);
    }

    @Test
    public void stage011() {
        start("en");
        Stage011 stage = resume(h, SimpleStage.ID_STAGE_011, Stage011.class);
        Actor[] quads = field(stage, "quads");
        // Quad q is tapped taps[q] times, so 2, 2, 5 and 4 taps; the pause after each one keeps
        // taps from merging.
        int[] taps = {2, 2, 5, 4};
        for (int q = 0; q < 4; q++) {
            for (int i = 0; i < taps[q]; i++) {
                h.tap(quads[q]);
                sleep(0.3f);
            }
        }
        sleep(0.5f);
        // The buttons are read from the codePanel field of the stage, two reflective reads deep.
        NumberButton[] keys = field(GameHarness.field(stage, "codePanel"), "buttons");
        final SimpleActor screwdriver = field(stage, "screwdriver");
        // A wrong code is refused: the box stays shut.
        EarlyStagesTest.type(h, keys, 1, "1111");
        sleep(1f);
        // The screwdriver still has no listeners, so it cannot be dragged yet and the box has
        // stayed shut.
        assertEquals(0, screwdriver.getListeners().size);
        EarlyStagesTest.type(h, keys, 1, "1914");
        // After the right code, the test waits for the screwdriver to take listeners before
        // dragging it onto the fixed cap.
        EarlyStagesTest.waitListened(h, screwdriver, 4);
        EarlyStagesTest.dragOnto(h, screwdriver, GameHarness.<Actor>field(stage, "fixedCap"));
        final SimpleActor key = field(stage, "key");
        EarlyStagesTest.waitListened(h, key, 5);
        // Types 1 and 5 on the code panel, then two taps on the separate zero button; PM is
        // unlocked once that sequence is in.
        EarlyStagesTest.type(h, keys, 1, "15");
        NumberButton zero = field(stage, "zeroButton");
        h.tap(zero);
        h.tap(zero);
        sleep(1f);
        assertTrue(h.platform.unlocked.contains(Ach.PM, false));
        EarlyStagesTest.keyToExit(h, stage, key, Stage012.class, SimpleStage.ID_STAGE_012, Ach.PM);
    }

    /**
     * A linear search that skips empty slots and returns the first tile with the payload, so with
     * two equal tiles it always returns the earlier one; an unknown payload fails the test with
     * AssertionError.
     */
    static IconButton tile(Stage012 stage, String payload) {
        for (IconButton t : GameHarness.<IconButton[]>field(stage, "tiles")) {
            if (t != null && payload.equals(t.getPayload())) return t;
        }
        throw new AssertionError("no tile " + payload);
    }

    /** Leaves only the given alchemy tiles checked, then presses Refine once it is free. */
    static void refine(GameHarness h, final Stage012 stage, String... payloads) {
        // Taps only toggle tiles, so tiles that are checked but not wanted are tapped off first,
        // then wanted tiles that are not checked are tapped on; with Fire checked, refine("Air",
        // "Water") taps Fire, then Air and Water.
        java.util.List<String> wanted = java.util.Arrays.asList(payloads);
        for (IconButton t : GameHarness.<IconButton[]>field(stage, "tiles")) {
            if (t != null && t.isChecked() && !wanted.contains(t.getPayload())) h.tap(t);
        }
        for (String p : payloads) if (!tile(stage, p).isChecked()) h.tap(tile(stage, p));
        // Refine is pressed only once the stage clears creationLocked, since a press during the
        // lock would not be handled.
        h.waitFor(5, new Callable<Boolean>() {
            public Boolean call() {
                return !GameHarness.<Boolean>field(stage, "creationLocked");
            }
        });
        h.tap(GameHarness.<Actor>field(stage, "refineButton"));
        sleep(0.2f);
    }

    /** Puts the element in the box and drops the box with its centre at x, y. */
    static void deliver(GameHarness h, final Stage012 stage, String element, float x, float y) {
        // Refining a single element puts it into the box, which must then be visible, idle and
        // holding that element before it is dragged.
        refine(h, stage, element);
        final ElementBox box = field(stage, "box");
        h.waitFor(5, new Callable<Boolean>() {
            public Boolean call() {
                return !GameHarness.<Boolean>field(stage, "creationLocked") && box.isVisible() && box.getActions().size == 0;
            }
        });
        assertEquals(element, box.getElement());
        EarlyStagesTest.dragCentreTo(h, box, x, y);
        // The box hides once the drop is taken; if it is still visible after 2 s the drop missed
        // its target and the test fails.
        h.waitFor(2, new Callable<Boolean>() {
            public Boolean call() {
                return !box.isVisible() && box.getActions().size == 0;
            }
        });
    }

    @Test
    public void stage012() {
        start("en");
        final Stage012 stage = resume(h, SimpleStage.ID_STAGE_012, Stage012.class);
        IconButton[] tiles = field(stage, "tiles");
        // Groups the tiles by payload in first-seen order, so every list index stays stable and
        // each group holds the two tiles of a pair.
        java.util.Map<String, java.util.List<IconButton>> pairs = new java.util.LinkedHashMap<String, java.util.List<IconButton>>();
        for (IconButton t : tiles) {
            if (t == null) continue;
            if (!pairs.containsKey(t.getPayload())) pairs.put(t.getPayload(), new java.util.ArrayList<IconButton>());
            pairs.get(t.getPayload()).add(t);
        }
        // A mismatch closes every tile; the second stays open and is tapped shut.
        java.util.List<java.util.List<IconButton>> list = new java.util.ArrayList<java.util.List<IconButton>>(pairs.values());
        // The first tiles of two different pairs are opened together as a mismatch.
        h.tap(list.get(0).get(0));
        h.tap(list.get(1).get(0));
        assertFalse(list.get(0).get(0).isChecked());
        // Tapping the second tile again shuts it, so every pair then starts from closed.
        h.tap(list.get(1).get(0));
        for (java.util.List<IconButton> pair : list) {
            h.tap(pair.get(0));
            h.tap(pair.get(1));
        }
        // Up to 12 s for the memory game to end, for the Air icon to show and for the right gate
        // to stop moving.
        h.waitFor(12, new Callable<Boolean>() {
            public Boolean call() {
                return !GameHarness.<Boolean>field(stage, "memoryGame") && !GameHarness.<Boolean>field(stage, "gameSwitch")
                        && tile(stage, "Air").isIconVisible() && GameHarness.<Actor>field(stage, "rightGate").getActions().size == 0;
            }
        });

        // An unknown pair is refused and changes nothing.
        refine(h, stage, "Air", "Water");
        // Swamp still has no icon, which shows that the unknown pair made nothing.
        assertFalse(tile(stage, "Swamp").isIconVisible());
        String[][] recipes = {{"Earth", "Fire"}, {"Water", "Lava"}, {"Air", "Stone"}, {"Water", "Fire"}, {"Alcohol", "Fire"},
                {"Water", "Earth"}, {"Energy", "Swamp"}, {"Sand", "Life"}, {"Earth", "Seeds"}, {"Fire", "Sand"}, {"Fire", "Stone"},
                {"Energy", "Metal"}, {"Glass", "Electricity"}, {"Electricity", "Lightbulb_icon"}, {"Stone", "Life"},
                {"Egg", "Swamp"}, {"Earth", "Lizard"}, {"Animal", "Life"}, {"Human", "Light"}, {"Eye", "Glass"}};
        // The recipes are refined in this order; the check after the loop confirms that the last
        // one has made Lens_icon visible.
        for (String[] r : recipes) refine(h, stage, r);
        assertTrue(tile(stage, "Lens_icon").isIconVisible());

        // Each delivery drops the box centre at a stage point; Life dropped at (400, 300) unlocks
        // GOD_MODE.
        deliver(h, stage, "Life", 400, 300);
        assertTrue(h.platform.unlocked.contains(Ach.GOD_MODE, false));
        deliver(h, stage, "Tree", 1122, 176);
        deliver(h, stage, "Fire", 1122, 176);
        deliver(h, stage, "Lightbulb_icon", 1220, 619);
        assertTrue(GameHarness.<Boolean>field(stage, "lampEnabled"));
        // The flask becomes ready only after a delay, so the test polls for up to 15 s.
        h.waitFor(15, new Callable<Boolean>() {
            public Boolean call() {
                return GameHarness.<Boolean>field(stage, "flaskReady");
            }
        });
        Actor lens = field(stage, "lensGroup");
        // The drop target is the centre of lensGroup, worked out from its position and size.
        deliver(h, stage, "Lens_icon", lens.getX() + lens.getWidth() / 2, lens.getY() + lens.getHeight() / 2);
        h.waitFor(3, new Callable<Boolean>() {
            public Boolean call() {
                return GameHarness.<Boolean>field(stage, "hRayEnabled");
            }
        });

        Actor mirror = StageFrameTest.actorAt(stage, 32, 183);
        // Fifteen taps on the mirror, then a 1.2 s pause so its piece can come loose.
        for (int i = 0; i < 15; i++) h.tap(mirror);
        sleep(1.2f);
        Actor piece = null;
        // Finds the actor to drag by its MirrorDragListener among the stage's top-level actors;
        // when several match, the last one found is kept.
        for (Actor a : stage.getActors()) {
            for (Object l : a.getListeners()) if (l instanceof com.ralrilin.listeners.MirrorDragListener) piece = a;
        }
        EarlyStagesTest.dragCentreTo(h, piece, 821, 636);
        // The exit counts as open once its button has more than one listener.
        h.waitFor(8, new Callable<Boolean>() {
            public Boolean call() {
                return GameHarness.<Button>field(stage, "exitButton").getListeners().size > 1;
            }
        });
        h.tap(GameHarness.<Button>field(stage, "exitButton"));
        next(h, Stage013.class, SimpleStage.ID_STAGE_013, Ach.GOD_MODE);
    }

    /** One press of the numeric puzzle under its own rule, or null where the column is locked. */
    static int[] press(int[] digits, int column, boolean up, boolean zeros) {
        // A column whose digit equals its own one-based place is locked; otherwise the column
        // turns in the pressed direction and the column numbered by its digit turns the other way,
        // so digits[2] = 5 pressed up sets index 2 to 6 and turns index 4 down.
        int d = digits[column];
        if (d == column + 1) return null;
        // Works on a clone, so the caller's array is never changed; d - 1 can never equal column
        // here, because that case has already returned.
        int[] next = digits.clone();
        // A digit of 0 names no column, so only the pressed column moves.
        if (d != 0) next[d - 1] = turn(next[d - 1], !up, zeros);
        next[column] = turn(next[column], up, zeros);
        return next;
    }

    static int turn(int digit, boolean up, boolean zeros) {
        int low = zeros ? 0 : 1, span = zeros ? 10 : 9;
        // Digits wrap within their range: without zeros, 9 up gives (8 + 1) % 9 + 1 = 1 and 1 down
        // gives 9; with zeros, 9 up gives 0 and 0 down gives 9.
        return (digit - low + (up ? 1 : span - 1)) % span + low;
    }

    /**
     * Presses (column, 1 for plus) that take the digits to the target, found by a beam search over
     * the puzzle's move rule; null if none is found.
     */
    static java.util.List<int[]> solve(int[] start, final int[] target, final boolean zeros) {
        class Node {
            final int[] digits;
            final java.util.List<int[]> presses;
            final int distance;

            Node(int[] digits, java.util.List<int[]> presses) {
                this.digits = digits;
                this.presses = presses;
                // The distance used for ranking is the sum of circular gaps per column: with span
                // 10, a digit of 8 against a target of 0 counts min(8, 2) = 2.
                int sum = 0, span = zeros ? 10 : 9;
                for (int i = 0; i < 9; i++) {
                    int diff = Math.abs(digits[i] - target[i]);
                    sum += Math.min(diff, span - diff);
                }
                distance = sum;
            }
        }
        // Any state reached once is never expanded again, even through another route; the start is
        // not added, and each node keeps its own copy of the press list.
        java.util.Set<String> seen = new java.util.HashSet<String>();
        java.util.List<Node> beam = new java.util.ArrayList<Node>();
        beam.add(new Node(start, new java.util.ArrayList<int[]>()));
        // Goes at most 80 presses deep and returns as soon as a new state equals the target.
        for (int depth = 0; depth < 80 && !beam.isEmpty(); depth++) {
            java.util.List<Node> next = new java.util.ArrayList<Node>();
            for (Node n : beam) {
                for (int column = 0; column < 9; column++) {
                    for (int up = 0; up < 2; up++) {
                        int[] digits = press(n.digits, column, up == 1, zeros);
                        if (digits == null || !seen.add(java.util.Arrays.toString(digits))) continue;
                        java.util.List<int[]> presses = new java.util.ArrayList<int[]>(n.presses);
                        presses.add(new int[] {column, up});
                        if (java.util.Arrays.equals(digits, target)) return presses;
                        next.add(new Node(digits, presses));
                    }
                }
            }
            // Collections.sort is stable, so nodes at equal distance keep the order in which they
            // were made; distances are at most 45, so the subtraction cannot overflow.
            java.util.Collections.sort(next, new java.util.Comparator<Node>() {
                public int compare(Node a, Node b) {
                    return a.distance - b.distance;
                }
            });
            // Only the 200 states closest to the target go on to the next depth, so the search can
            // miss a solution and return null.
            beam = next.subList(0, Math.min(200, next.size()));
        }
        return null;
    }

    /** Solves Stage013's puzzle through its plus and minus buttons, from the digits it shows. */
    static void solvePuzzle(GameHarness h, NumericPuzzle puzzle, int[] target, boolean zeros) {
        // Reads the starting digits from the nine PuzzleNumber actors in column order.
        PuzzleNumber[] numbers = field(puzzle, "numbers");
        int[] digits = new int[9];
        for (int i = 0; i < 9; i++) digits[i] = numbers[i].getNumber();
        java.util.List<int[]> presses = solve(digits, target, zeros);
        assertTrue(presses != null);
        // Column c's plus button is at local (34 + 95c, 257) and its minus at (34 + 95c, 36), so
        // plus on column 2 taps (224, 257).
        for (int[] p : presses) h.tap(childAt(puzzle, 34 + 95 * p[0], p[1] == 1 ? 257 : 36));
    }

    @Test
    public void stage013BothPartsWithTheSecretLever() throws InterruptedException {
        start("en");
        final Stage013 stage = resume(h, SimpleStage.ID_STAGE_013, Stage013.class);
        NumericPuzzle puzzle = field(stage, "puzzle");
        // A column whose digit is its own place is locked.
        PuzzleNumber[] numbers = field(puzzle, "numbers");
        // Setting column 0 to 1 locks it, because its digit equals its place.
        numbers[0].setNumber(1);
        int before = numbers[1].getNumber();
        h.tap(childAt(puzzle, 34, 257));
        assertEquals(1, numbers[0].getNumber());
        // Column 1 is unchanged as well, so the locked press moved nothing at all.
        assertEquals(before, numbers[1].getNumber());
        // The first part is solved towards all zeros, with 0 as a digit.
        solvePuzzle(h, puzzle, new int[9], true);
        final SimpleActor screwdriver = field(stage, "screwdriver");
        EarlyStagesTest.waitListened(h, screwdriver, 4);
        EarlyStagesTest.dragOnto(h, screwdriver, GameHarness.<Actor>field(stage, "screw"));
        final SimpleActor lever = field(stage, "lever");
        // The lever is ready once its first listener is a LeverToInventoryListener and its actions
        // have ended.
        h.waitFor(4, new Callable<Boolean>() {
            public Boolean call() {
                return lever.getListeners().size > 0 && lever.getListeners().first() instanceof LeverToInventoryListener
                        && lever.getActions().size == 0;
            }
        });
        Actor inventory = field(stage, "inventory");
        waitIdle(h, inventory);
        EarlyStagesTest.dragOnto(h, lever, inventory);
        // Dropping the lever on the inventory unlocks the inventory; the flag is polled until it
        // is set.
        h.waitFor(2, new Callable<Boolean>() {
            public Boolean call() {
                return Prefs.isInventoryUnlocked();
            }
        });
        assertTrue(h.platform.unlocked.contains(Ach.INVENTORY, false));

        // No exit here: home, then the lever in level select opens the second part.
        h.tap(hudButton(stage, 1));
        // The dialog text is only awaited here, not checked, before Yes is pressed.
        dialogText(h, stage);
        tapDialog(h, stage, "yesButton");
        h.waitForStage(com.ralrilin.stages.MenuStage.class, 20);
        com.ralrilin.stages.LevelSelectStage select = FrameTest.openLevelSelect(h);
        DialIndicator dial = GameHarness.find(select.getRoot(), DialIndicator.class).get(0);
        // Fifteen taps on the level-select dial break the indicator, which frees the lever arm
        // there.
        for (int i = 0; i < 15; i++) h.tap(dial);
        assertTrue(select.isIndicatorBroken());
        final SimpleActor arm = field(select, "lever");
        h.waitFor(3, new Callable<Boolean>() {
            public Boolean call() {
                return arm.getListeners().size > 0 && arm.getListeners().first() instanceof LeverFromInventoryListener;
            }
        });
        // The arm is dropped on the screw, then tapped after a pause to enter the second part of
        // Stage013.
        EarlyStagesTest.dragOnto(h, arm, GameHarness.<Actor>field(select, "screw"));
        sleep(0.5f);
        h.tap(arm);
        Stage013 second = StageFrameTest.waitForHud(h, Stage013.class);
        assertTrue(Prefs.isPart2Unlocked());
        // These target digits sum to 32, which is 5 mod 9, so a row can only reach them if its own
        // digit sum is also 5 mod 9.
        int[] tags = {8, 1, 5, 1, 6, 2, 3, 4, 2};
        // Every prepared row can be solved under the move rule, which keeps the digit sum mod 9.
        puzzle = field(second, "puzzle");
        for (int[] row : GameHarness.<int[][]>field(puzzle, "initialStates")) {
            // The message is the row as text, so a failing assertion names the unsolvable row.
            assertTrue(java.util.Arrays.toString(row), solve(row, tags, false) != null);
        }
        solvePuzzle(h, puzzle, tags, false);
        sleep(0.5f);
        EarlyStagesTest.throughGates(h, second, Stage014.class, SimpleStage.ID_STAGE_014, Ach.INVENTORY);
    }

    /** Taps Stage014's tiles (row, column pairs), each once the grid takes taps again. */
    static void flip(GameHarness h, final Stage014 stage, int... cells) {
        // Cells come as flat row, column pairs, so the array must have an even length; before each
        // tap the test waits for the grid lock to clear.
        ZeroOneButton[][] tiles = field(stage, "tiles");
        for (int i = 0; i < cells.length; i += 2) {
            h.waitFor(3, new Callable<Boolean>() {
                public Boolean call() {
                    return !GameHarness.<Boolean>field(stage, "tilesLocked");
                }
            });
            h.tap(tiles[cells[i]][cells[i + 1]]);
        }
        sleep(0.8f);
    }

    @Test
    public void stage014() {
        start("en");
        final Stage014 stage = resume(h, SimpleStage.ID_STAGE_014, Stage014.class);
        CodeLock lock = field(stage, "codeLock");
        Actor enter = StageFrameTest.actorAt(stage, 146, 435);
        // An hour off is refused; the time of now opens the lock (set again if the minute turns).
        String later = new java.text.SimpleDateFormat("HHmm").format(new java.util.Date(System.currentTimeMillis() + 3600000L));
        EarlyStagesTest.setLock(h, lock, later);
        h.tap(enter);
        assertFalse(GameHarness.<Boolean>field(stage, "unlocked"));
        // Up to three tries with the current time, since the minute may turn between formatting
        // the code and the stage checking it.
        for (int i = 0; i < 3 && !GameHarness.<Boolean>field(stage, "unlocked"); i++) {
            EarlyStagesTest.setLock(h, lock, new java.text.SimpleDateFormat("HHmm").format(new java.util.Date()));
            h.tap(enter);
        }
        assertTrue(GameHarness.<Boolean>field(stage, "unlocked"));
        waitIdle(h, lock);
        h.tap(GameHarness.<Actor>field(stage, "powerOnButton"));
        sleep(0.8f);
        // All zeros first: the complement of the four taps that solve the grid from the start.
        int[] all = new int[32];
        for (int i = 0; i < 16; i++) {
            all[2 * i] = i / 4;
            all[2 * i + 1] = i % 4;
        }
        // Every cell except (0,1), (0,3), (2,2) and (3,2) is tapped; this leaves all zeros and
        // unlocks ZERO.
        flip(h, stage, 0, 0, 0, 2, 1, 0, 1, 1, 1, 2, 1, 3, 2, 0, 2, 1, 2, 3, 3, 0, 3, 1, 3, 3);
        assertTrue(h.platform.unlocked.contains(Ach.ZERO, false));
        flip(h, stage, all);
        sleep(0.5f);
        EarlyStagesTest.throughGates(h, stage, FinalStage.class, SimpleStage.ID_STAGE_015, Ach.PUZZLE_01);
    }

    /** Unscrews the final stage's monitor and sets the gear in its slot, which parts the gates. */
    static void openFinal(final GameHarness h, final FinalStage stage) {
        final SimpleActor screwdriver = field(stage, "screwdriver");
        // Works through a copy of the stage's screw list, so changes to that list during the loop
        // do not disturb it.
        java.util.List<SimpleActor> screws = new java.util.ArrayList<SimpleActor>(GameHarness.<java.util.List<SimpleActor>>field(stage, "screws"));
        for (SimpleActor screw : screws) {
            h.waitFor(3, new Callable<Boolean>() {
                public Boolean call() {
                    // Before each screw, waits for the screwdriver to rest at x = 870 with no
                    // actions running.
                    return screwdriver.getX() == 870 && screwdriver.getActions().size == 0;
                }
            });
            EarlyStagesTest.dragOnto(h, screwdriver, screw);
            sleep(0.7f);
        }
        h.waitFor(3, new Callable<Boolean>() {
            public Boolean call() {
                return GameHarness.<Boolean>field(stage, "monRemoved");
            }
        });
        // After the monitor is removed, the pause lets its animation end before the gear is
        // dragged into its slot at (568, 533).
        sleep(1.5f);
        SimpleActor gear = field(stage, "bigGear1");
        EarlyStagesTest.dragCentreTo(h, gear, 568, 533);
        sleep(0.5f);
        waitIdle(h, GameHarness.<Actor>field(stage, "gateDown"));
    }

    @Test
    public void finalStageAndTheWorldReset() {
        start("en");
        h.call(new Callable<Void>() {
            public Void call() {
                // Written before the stage is resumed, so its text shows them: 3725 s is 1 h 2 min
                // 5 s, shown as 01:02:05.
                Prefs.updateRawTimePlayed(3725);
                Prefs.incUsedHintsCounter();
                return null;
            }
        });
        final FinalStage stage = resume(h, SimpleStage.ID_STAGE_015, FinalStage.class);
        String shown = GameHarness.<com.badlogic.gdx.scenes.scene2d.ui.Label>field(stage, "text").getText().toString();
        assertTrue(shown, shown.startsWith("TIME: 01:02:05\nHINTS USED: 1"));
        assertTrue(h.platform.unlocked.contains(Ach.ITS_NOT_OVER, false));
        // Searches the recorded log lines for the text.
        assertTrue(h.logged("Banners shown"));
        openFinal(h, stage);
        assertTrue(h.platform.unlocked.contains(Ach.SECRET_OF_BOX, false));
        assertFalse(h.platform.unlocked.contains(Ach.WANDERER, false));
        assertTrue(GameHarness.<Boolean>field(GameHarness.field(stage, "gateA"), "playing"));
        assertTrue(GameHarness.<Boolean>field(GameHarness.field(stage, "gateB"), "playing"));
        // Both gates are playing and the fText actor has actions running.
        assertTrue(GameHarness.<Actor>field(stage, "fText").getActions().size > 0);

        // No keeps everything; Yes resets to world A and opens a fresh menu with its parts.
        Actor blue = field(stage, "gateA");
        h.tap(blue);
        assertEquals(Loc.getString(Loc.RESTART_CONFIRM), dialogText(h, stage));
        tapDialog(h, stage, "noButton");
        StageFrameTest.waitClosed(h, stage);
        // No leaves world A off and the save point still at the final stage.
        assertFalse(Prefs.isWorldA());
        assertEquals(SimpleStage.ID_STAGE_015, Prefs.getSavePoint());
        h.tap(blue);
        dialogText(h, stage);
        tapDialog(h, stage, "yesButton");
        com.ralrilin.stages.MenuStage menu = h.waitForStage(com.ralrilin.stages.MenuStage.class, 20);
        // Yes sets world A on and world B off and sets the save point back to stage 000.
        assertTrue(Prefs.isWorldA() && !Prefs.isWorldB());
        assertEquals(SimpleStage.ID_STAGE_000, Prefs.getSavePoint());
        assertFalse(GameHarness.<SimpleActor>field(menu, "light").isVisible());
        java.util.List<String> parts = new java.util.ArrayList<String>();
        // Collects the atlas region names of every SimpleActor under the menu root, so that the
        // four NukaCap parts can be checked by name.
        for (SimpleActor a : GameHarness.find(GameHarness.<com.badlogic.gdx.scenes.scene2d.Group>field(menu, "root"), SimpleActor.class)) {
            Object region = field(a, "region");
            if (region instanceof com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion) {
                parts.add(((com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion) region).name);
            }
        }
        assertTrue(parts.toString(), parts.containsAll(java.util.Arrays.asList("NukaCap1", "NukaCap2", "NukaCap3", "NukaCap4")));

        // Played through again, the next ending counts as a wanderer's.
        FinalStage again = resume(h, SimpleStage.ID_STAGE_015, FinalStage.class);
        openFinal(h, again);
        assertTrue(h.platform.unlocked.contains(Ach.WANDERER, false));
    }
}
