/*
 * Drives the running game as a player would, through GameHarness: start with a locale, wait for
 * stages, drag the menu grip, tap icon buttons, then check fields read by name, sampled pixels,
 * log lines, Prefs and the exit. The static openMenu, iconButtons and openLevelSelect are shared
 * with other tests, which go through them to reach the menu's buttons. Buttons under a root group
 * are only tapped after openMenu has returned, because it waits until the light has finished its
 * actions.
 */
package com.ralrilin.box2;

import static com.ralrilin.box2.GameHarness.field;
import static com.ralrilin.box2.GameHarness.find;
import static com.ralrilin.box2.GameHarness.sleep;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.ralrilin.actors.IconButton;
import com.ralrilin.actors.SideLeftButton;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.stages.LevelSelectStage;
import com.ralrilin.stages.MenuStage;
import com.ralrilin.stages.PreloaderStage;
import com.ralrilin.stages.Stage000;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The frame of the game as a player uses it: preloader, menu, level select, gates, quitting.
 */
public class FrameTest extends GameTest {

    /** Drags the grip up its whole range and waits until the doors have opened. */
    private MenuStage openMenu() {
        // Hands this test's harness to the static helper.
        return openMenu(h);
    }

    /**
     * Waits up to 20 seconds for the menu, drags the grip 215 up, then polls until the light is
     * visible and has no running actions, which means the doors have finished moving.
     */
    static MenuStage openMenu(GameHarness h) {
        final MenuStage menu = h.waitForStage(MenuStage.class, 20);
        h.drag(GameHarness.<SimpleActor>field(menu, "grip"), 0, 215);
        final SimpleActor light = field(menu, "light");
        h.waitFor(5, new Callable<Boolean>() {
            public Boolean call() {
                return light.isVisible() && light.getActions().size == 0;
            }
        });
        return menu;
    }

    /**
     * Buttons come back in the order find gives. On the menu's root, index 0 leads to level
     * select, 1 is Play and 2 quits; on level select, 0 goes back to the menu and 1 shows
     * achievements.
     */
    static List<IconButton> iconButtons(Object stage, String group) {
        return find(GameHarness.<Group>field(stage, group), IconButton.class);
    }

    private LevelSelectStage openLevelSelect() {
        return openLevelSelect(h);
    }

    /**
     * Opens the menu first, because the root buttons are only tapped once the doors are open.
     */
    static LevelSelectStage openLevelSelect(GameHarness h) {
        MenuStage menu = openMenu(h);
        h.tap(iconButtons(menu, "root").get(0));
        return h.waitForStage(LevelSelectStage.class, 20);
    }

    /**
     * The doors count as open when the top door's lower edge sits on the light's upper edge,
     * within half a unit. For example, with the light at y 300 and height 100, a door at y 400.4
     * passes (0.4 < 0.5) and one at y 401 fails.
     */
    private boolean doorsOpen(final MenuStage menu) {
        return h.call(new Callable<Boolean>() {
            public Boolean call() {
                SimpleActor top = field(menu, "topDoor");
                SimpleActor light = field(menu, "light");
                return Math.abs(top.getY() - light.getY() - light.getHeight()) < 0.5f;
            }
        });
    }

    @Test
    public void startSpinsPreloaderGearsThenShowsClosedMenu() {
        start("en");
        PreloaderStage preloader = (PreloaderStage) h.stage();
        final SimpleActor gear = field(preloader, "middleGear");
        float angle = gear.getRotation();
        sleep(0.3f);
        // A change of more than 0.01 in rotation over 0.3 seconds shows that the gears are
        // turning.
        assertNotEquals(angle, gear.getRotation(), 0.01f);

        MenuStage menu = h.waitForStage(MenuStage.class, 20);
        assertFalse(doorsOpen(menu));
        assertFalse(GameHarness.<SimpleActor>field(menu, "light").isVisible());
    }

    @Test
    public void gripOpensDoorsClippedLightsLampsAndSlidesButtons() {
        start("en");
        MenuStage menu = h.waitForStage(MenuStage.class, 20);
        SimpleActor top = field(menu, "topDoor");
        // A point of the box just above the top door's frame, where the raised door would show.
        float x = top.getX() + top.getWidth() / 2, y = top.getY() + top.getHeight() + 20;
        // Sampled while the door is down and compared after opening: an equal pixel shows that the
        // raised door is clipped out of this point.
        int before = h.pixel(menu, x, y);
        SideLeftButton noAds = field(menu, "noAdsButton");
        float noAdsX = noAds.getX();

        openMenu();
        sleep(1f);
        for (SimpleActor lamp : GameHarness.<SimpleActor[]>field(menu, "lamps")) assertTrue(lamp.isVisible());
        assertTrue(doorsOpen(menu));
        // The no-ads button has slid left by exactly its own width.
        assertEquals(noAdsX - noAds.getWidth(), noAds.getX(), 0.5f);
        assertEquals(before, h.pixel(menu, x, y));
    }

    @Test
    public void settingsLeadsToLevelSelectAndBackToOpenedMenu() {
        start("en");
        LevelSelectStage select = openLevelSelect();
        h.tap(iconButtons(select, "root").get(0));
        MenuStage menu = h.waitForStage(MenuStage.class, 20);
        // Coming back from level select shows the menu already open, with no second drag.
        assertTrue(doorsOpen(menu));
        assertTrue(GameHarness.<SimpleActor>field(menu, "light").isVisible());
    }

    @Test
    public void signButtonFlipsThroughTheStandIn() {
        start("en");
        LevelSelectStage select = openLevelSelect();
        final TextButton sign = field(select, "signButton");
        assertEquals("SIGN IN", sign.getText().toString());
        h.tap(sign);
        h.waitFor(2, new Callable<Boolean>() {
            public Boolean call() {
                return sign.getText().toString().equals("SIGN OUT") && Prefs.isPlayServicesLogged();
            }
        });
        h.tap(sign);
        h.waitFor(2, new Callable<Boolean>() {
            public Boolean call() {
                return sign.getText().toString().equals("SIGN IN") && !Prefs.isPlayServicesLogged();
            }
        });
    }

    @Test
    public void achievementsButtonShowsWhatTheStandInRecorded() {
        start("en");
        h.platform.unlockAchievement(Ach.LEVEL_UP);
        LevelSelectStage select = openLevelSelect();
        h.tap(iconButtons(select, "root").get(1));
        h.waitFor(2, new Callable<Boolean>() {
            public Boolean call() {
                return h.logged("Achievements unlocked: [" + Ach.LEVEL_UP + "]");
            }
        });
    }

    @Test
    public void noAdsIsAnsweredUnpaidAndTheButtonStays() {
        start("en");
        MenuStage menu = openMenu();
        // Gives the button time to settle before its x is recorded and compared.
        sleep(2.5f);
        SideLeftButton noAds = field(menu, "noAdsButton");
        float x = noAds.getX();
        h.tap(GameHarness.<Button>field(noAds, "button"));
        h.waitFor(2, new Callable<Boolean>() {
            public Boolean call() {
                return h.logged("not paid");
            }
        });
        sleep(1f);
        assertFalse(Prefs.isAdsDisabled());
        assertEquals(x, noAds.getX(), 0.5f);

        // Paid, as billing would answer: the button slides back out, upright.
        h.call(new Callable<Void>() {
            public Void call() {
                Game.self().onPurchasedCallback();
                return null;
            }
        });
        EarlyStagesTest.waitIdle(h, noAds);
        assertTrue(Prefs.isAdsDisabled());
        // Once paid, the button moves right by its width, back to where it started, with rotation
        // 0.
        assertEquals(x + noAds.getWidth(), noAds.getX(), 0.5f);
        assertEquals(0, noAds.getRotation(), 0.01f);
    }

    @Test
    public void quitButtonClosesTheGame() throws InterruptedException {
        start("en");
        MenuStage menu = openMenu();
        h.tap(iconButtons(menu, "root").get(2));
        // Passes only if the application exits within 10 seconds.
        assertTrue(h.awaitExit(10));
    }

    @Test
    public void escapeOnTheMenuClosesTheGame() throws InterruptedException {
        start("en");
        h.waitForStage(MenuStage.class, 20);
        // The menu is reached but never opened here, so Escape works with the doors closed.
        h.key(Keys.ESCAPE);
        assertTrue(h.awaitExit(10));
    }

    @Test
    public void russianLocaleReadsRussianStrings() {
        start("ru");
        h.waitForStage(MenuStage.class, 20);
        assertEquals("ru", Prefs.getLanguage());
        // The Russian locale is saved in Prefs and picked up by Loc.
        assertEquals("Да", Loc.getString(Loc.YES));
    }

    @Test
    public void playClosesTheGatesAndLoadsStage000() {
        start("en");
        MenuStage menu = openMenu();
        h.tap(iconButtons(menu, "root").get(1));
        // Polls the active stage for up to 5 seconds, which covers the gates closing and the stage
        // loading.
        h.waitFor(5, new Callable<Boolean>() {
            public Boolean call() {
                return Game.self().getActiveStage() instanceof Stage000;
            }
        });
    }
}
