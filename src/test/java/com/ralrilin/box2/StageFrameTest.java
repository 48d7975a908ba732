/*
 * Static helpers and tests that drive the game through GameHarness as a player would. The helpers
 * chain: play and pick open a stage and end in waitForHud. The dialog helpers reach the stage's
 * private "dialog" and "hud" fields by name and poll with waitFor until animations settle, so a
 * dialog must already be opening when they are called. Each test first calls start with a language
 * and then covers one shared feature. Those features are entry from the menu and level select, HUD
 * hints and their counters, the exit confirm, Escape, and Russian text.
 */
package com.ralrilin.box2;

import static com.ralrilin.box2.GameHarness.field;
import static com.ralrilin.box2.GameHarness.find;
import static com.ralrilin.box2.GameHarness.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.ralrilin.actors.HUD;
import com.ralrilin.actors.PopupDialog;
import com.ralrilin.actors.SideLeftButton;
import com.ralrilin.actors.StageSelectButton;
import com.ralrilin.stages.FinalStage;
import com.ralrilin.stages.LevelSelectStage;
import com.ralrilin.stages.MenuStage;
import com.ralrilin.stages.SimpleStage;
import com.ralrilin.stages.Stage000;
import com.ralrilin.stages.Stage002;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * What every stage shares, as a player uses it: the way in, the HUD, hints through the ad
 * stand-in, the exit confirm and Escape.
 */
public class StageFrameTest extends GameTest {

    /** Presses Play in the opened menu and waits until Stage000 takes input. */
    static Stage000 play(GameHarness h) {
        MenuStage menu = FrameTest.openMenu(h);
        // The icon button at index 1 of the menu's "root" group is Play.
        h.tap(FrameTest.iconButtons(menu, "root").get(1));
        return waitForHud(h, Stage000.class);
    }

    /** Waits until the stage takes input and its HUD has slid in. */
    static <T extends SimpleStage> T waitForHud(GameHarness h, Class<T> type) {
        T stage = h.waitForStage(type, 30);
        final HUD hud = field(stage, "hud");
        // The HUD counts as slid in once it has no actions left; until then taps on its buttons
        // could miss.
        h.waitFor(3, new Callable<Boolean>() {
            public Boolean call() {
                return hud.getActions().size == 0;
            }
        });
        return stage;
    }

    /** Picks the stage numbered n in level select and waits until it takes input. */
    static <T extends SimpleStage> T pick(GameHarness h, int n, Class<T> type) {
        LevelSelectStage select = FrameTest.openLevelSelect(h);
        StageSelectButton selectButton = field(select, "selectButton");
        // Each tap moves the number up by one and wraps after the save point. With the save point
        // at stage 002, taps give 1, 2, 0, so n taps reach n only if the save point is at least n.
        for (int i = 0; i < n; i++) {
            h.tap(selectButton);
            sleep(0.15f);
        }
        // The assertion catches a wrap or a lost tap before the wrong stage is opened.
        assertEquals(n, selectButton.getNumber());
        // The button whose x is exactly 757 starts the chosen stage.
        h.tap(buttonAt(select.getRoot(), 757));
        return waitForHud(h, type);
    }

    static Button buttonAt(com.badlogic.gdx.scenes.scene2d.Group group, float x) {
        // The x must match exactly, and the first match in find's order wins. A missing button
        // fails the test and reports the x.
        for (Button b : find(group, Button.class)) if (b.getX() == x) return b;
        throw new AssertionError("no button at x " + x);
    }

    /** The child of the group whose corner is at x, y. */
    static Actor childAt(com.badlogic.gdx.scenes.scene2d.Group group, float x, float y) {
        // Only direct children are searched, and both corner coordinates must match exactly.
        for (Actor a : group.getChildren()) if (a.getX() == x && a.getY() == y) return a;
        throw new AssertionError("no child at " + x + ", " + y);
    }

    static Actor actorAt(SimpleStage stage, float x, float y) {
        return childAt(stage.getRoot(), x, y);
    }

    static Button hudButton(SimpleStage stage, int index) {
        // Index 0 is the hint button and index 1 the home button, as the tests below use them.
        return find(GameHarness.<HUD>field(stage, "hud"), Button.class).get(index);
    }

    /** Waits until the stage's dialog has finished opening and returns its text. */
    static String dialogText(GameHarness h, SimpleStage stage) {
        final PopupDialog dialog = field(stage, "dialog");
        h.waitFor(5, new Callable<Boolean>() {
            public Boolean call() {
                // Reading only once the dialog is open and not busy returns the settled text, not
                // one from mid-animation.
                return dialog.isOpened() && !dialog.isBusy();
            }
        });
        return GameHarness.<Label>field(dialog, "dialogText").getText().toString();
    }

    static void waitClosed(GameHarness h, SimpleStage stage) {
        final PopupDialog dialog = field(stage, "dialog");
        h.waitFor(5, new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isVisible() && !dialog.isBusy();
            }
        });
    }

    static void tapDialog(GameHarness h, SimpleStage stage, String button) {
        // button is the dialog's field name, such as "yesButton" or "noButton"; a renamed field
        // breaks the lookup.
        h.tap(GameHarness.<Actor>field(GameHarness.field(stage, "dialog"), button));
    }

    /** Presses Watch in the ad dialog and returns the tip that the reward shows. */
    static String watch(GameHarness h, SimpleStage stage) {
        final PopupDialog dialog = field(stage, "dialog");
        final Actor left = field(dialog, "leftButton");
        tapDialog(h, stage, "yesButton");
        h.waitFor(5, new Callable<Boolean>() {
            public Boolean call() {
                // Also requiring the left button to be hidden keeps this from returning while the
                // dialog still shows its state from before Watch.
                return dialog.isOpened() && !dialog.isBusy() && !left.isVisible();
            }
        });
        return dialogText(h, stage);
    }

    /** Asks for a hint through the HUD and the ad, and returns the tip and its counter. */
    static String[] watchHint(GameHarness h, SimpleStage stage) {
        h.tap(hudButton(stage, 0));
        assertEquals(Loc.getString(Loc.WATCH_ADS_CONFIRM), dialogText(h, stage));
        String tip = watch(h, stage);
        // The counter is read before No closes the dialog, e.g. "Tip 1 of 3".
        String counter = GameHarness.<Label>field(GameHarness.field(stage, "dialog"), "counterText").getText().toString();
        tapDialog(h, stage, "noButton");
        // Waiting for the close lets the next call start from a closed dialog.
        waitClosed(h, stage);
        return new String[] {tip, counter};
    }

    @Test
    public void playOpensStage000AndSlidesInTheHud() {
        start("en");
        Stage000 stage = play(h);
        HUD hud = field(stage, "hud");
        // The expected y is derived from the HUD's own height, with half a pixel of tolerance.
        assertEquals(960 - 120 - hud.getHeight() + 35, hud.getY(), 0.5f);
    }

    @Test
    public void levelSelectOffersStagesUpToTheSavePoint() {
        start("en");
        h.savePoint(SimpleStage.ID_STAGE_002);
        LevelSelectStage select = FrameTest.openLevelSelect(h);
        StageSelectButton selectButton = field(select, "selectButton");
        assertEquals("STAGE 00", GameHarness.<String>field(GameHarness.field(selectButton, "text"), "text"));
        // With the save point at 002, the numbers wrap from 2 back to 0, so only stages 00 to 02
        // are offered.
        int[] expected = {1, 2, 0, 1, 2};
        for (int n : expected) {
            h.tap(selectButton);
            sleep(0.15f);
            assertEquals(n, selectButton.getNumber());
        }
        h.tap(buttonAt(select.getRoot(), 757));
        // The last tap left the number at 2, so Stage002 must open.
        h.waitForStage(Stage002.class, 30);
    }

    @Test
    public void hintsComeThroughTheAdStandInAndFollowTheSteps() {
        start("en");
        Stage000 stage = play(h);

        // The dialog's no-ads button asks billing, which answers unpaid.
        h.tap(hudButton(stage, 0));
        dialogText(h, stage);
        h.tap(GameHarness.<Button>field(GameHarness.<SideLeftButton>field(GameHarness.field(stage, "dialog"), "noAdsButton"), "button"));
        waitClosed(h, stage);
        // Billing answers with a log line that contains "not paid", and ads stay enabled.
        assertTrue(h.logged("not paid"));
        assertFalse(Prefs.isAdsDisabled());

        // Cancel closes the dialog and shows no tip.
        h.tap(hudButton(stage, 0));
        dialogText(h, stage);
        tapDialog(h, stage, "noButton");
        waitClosed(h, stage);
        // Cancelling uses no hint.
        assertEquals(0, Prefs.getUsedHintsCounter());

        String[] first = watchHint(h, stage);
        assertEquals("Tip 1 of 3", first[1]);
        assertTrue(first[0].startsWith("Something is hidden under the tilted cover"));
        String[] second = watchHint(h, stage);
        assertEquals("Tip 2 of 3", second[1]);
        // Two watched hints on the same step bring the counter to 2.
        assertEquals(2, Prefs.getUsedHintsCounter());

        Actor cap = actorAt(stage, 910, 173);
        // Eleven taps on the actor at that corner move the puzzle to a step whose hints start
        // again at "Tip 1 of 2".
        for (int i = 0; i < 11; i++) h.tap(cap);
        String[] next = watchHint(h, stage);
        assertEquals("Tip 1 of 2", next[1]);
        assertTrue(next[0].startsWith("The battery was under the cover"));
    }

    @Test
    public void aStepWithNoHintShowsTheNoHintsText() {
        start("en");
        h.savePoint(SimpleStage.ID_STAGE_015);
        // pick needs the save point at 15 so that fifteen taps reach FinalStage without wrapping.
        FinalStage stage = pick(h, 15, FinalStage.class);
        h.tap(hudButton(stage, 0));
        assertEquals(Loc.getString(Loc.NO_HINTS), dialogText(h, stage));
    }

    @Test
    public void homeAsksToConfirmAndYesAddsThePlayTime() {
        start("en");
        Stage000 stage = play(h);
        // Waiting 1.2 seconds makes the saved play time at least 1000 ms by the last check.
        sleep(1.2f);
        h.tap(hudButton(stage, 1));
        // No, tapped while the dialog still settles, is not taken: the dialog stays open.
        PopupDialog dialog = field(stage, "dialog");
        EarlyStagesTest.waitIdle(h, dialog);
        sleep(0.2f);
        tapDialog(h, stage, "noButton");
        sleep(1f);
        // The first No, tapped before the dialog settled, was ignored, so the dialog is still
        // visible a second later.
        assertTrue(dialog.isVisible());
        assertEquals(Loc.getString(Loc.EXIT_CONFIRM), dialogText(h, stage));
        tapDialog(h, stage, "noButton");
        waitClosed(h, stage);
        // The identity check shows that No kept the same stage active.
        assertTrue(Game.self().getActiveStage() == stage);

        h.tap(hudButton(stage, 1));
        dialogText(h, stage);
        tapDialog(h, stage, "yesButton");
        MenuStage menu = h.waitForStage(MenuStage.class, 20);
        assertTrue(GameHarness.<Actor>field(menu, "light").isVisible());
        // Yes returned to the menu and added the elapsed play time.
        assertTrue(Prefs.getPlayedTimeMillis() >= 1000);
    }

    @Test
    public void escapeOpensTheExitConfirmAndClosesADialog() {
        start("en");
        Stage000 stage = play(h);
        h.key(Keys.ESCAPE);
        assertEquals(Loc.getString(Loc.EXIT_CONFIRM), dialogText(h, stage));
        // A second Escape closes the open dialog and leaves the stage active.
        h.key(Keys.ESCAPE);
        waitClosed(h, stage);
        assertTrue(Game.self().getActiveStage() == stage);
    }

    @Test
    public void russianDialogsAndHints() {
        // Starting with "ru" makes the dialog and tip checks below use the Russian strings.
        start("ru");
        Stage000 stage = play(h);
        h.tap(hudButton(stage, 0));
        assertEquals("Посмотреть короткую рекламу, чтобы получить подсказку?", dialogText(h, stage));
        assertEquals("Смотреть", GameHarness.<TextButton>field(GameHarness.field(stage, "dialog"), "yesButton").getText().toString());
        assertTrue(watch(h, stage).startsWith("Под наклонной крышкой"));
    }
}
