/*
 * Builds and runs a puzzle stage in which a chip case rises from below the screen, a large display
 * slides in and out over a back panel, and two gates part to free the exit button. loadStage
 * queues the atlases, fonts, hints and sounds, populateStage positions and layers the actors, and
 * unload releases what loadStage queued. The public methods are the step callbacks:
 * enableCaseHint, openCase, displayOn and closeDisplay each move actors and most advance the hint
 * with nextHint. The flags displayClosed and caseOpened stop closeDisplay and openCase from
 * running their animations twice.
 */
package com.ralrilin.stages;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.BigDisplay;
import com.ralrilin.actors.CodePanelStage003;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.SimpleCodePanel;
import com.ralrilin.box2.Game;
import com.ralrilin.listeners.CPUDragListener;
import com.ralrilin.listeners.CaseDragListener;

public class Stage003 extends SimpleStage {

    /**
     * One full cycle of both gears takes 24 seconds: the big one turns 360 degrees (15 degrees per
     * second) and the small one turns -720 degrees, so it spins twice as fast the other way.
     */
    private static final float GEAR_DUR = 24f;
    private static final float BIG_GEAR_X = 556;
    private static final float BIG_GEAR_Y = 795;
    private static final float SMALL_GEAR_X = 668;
    private static final float SMALL_GEAR_Y = 715;

    private static final float DISPLAY_IN_DUR = 2.6f;
    private static final float DISPLAY_OUT_DUR = 1.6f;
    private static final float CASE_OPEN_DUR = 1f;
    private static final float GATE_ROT_DUR = 1.2f;
    private static final float GATE_OPEN_DUR = 1.6f;

    /**
     * These offsets nudge the back panel away from the point x=640, y=480 that it is centred on;
     * the display and the exit button take their positions from the panel.
     */
    private static final float BACK_PART_X_OFFSET = 3f;
    private static final float BACK_PART_Y_OFFSET = 26f;

    private static final float CODE_PANEL_X = 16;
    private static final float CODE_PANEL_Y = 276;
    private static final float CASE_X = 850;
    private static final float CASE_Y = 120;
    private static final float CPU_CASE_OFFSET = 10f;

    /**
     * Given to CPUDragListener once the case has opened, together with the chip's resting
     * position.
     */
    private CodePanelStage003 codePanel;
    private SimpleActor caseHint;
    private SimpleActor leftGate;
    private SimpleActor rightGate;
    private Button exitButton;
    private SimpleActor cpuCase;
    private SimpleActor cpu;
    private BigDisplay display;

    /**
     * Set as soon as closeDisplay accepts a call, so any later call only plays the error sound,
     * even while the display is still sliding.
     */
    private boolean displayClosed;
    private boolean caseOpened;

    public Stage003(Viewport viewport) {
        super(viewport);
        setStageId("3116f887");
    }

    @Override
    public void loadStage() {
        super.loadStage();

        AssetManager m = Game.self().getAssetManager();

        m.load("data/stage_003.txt", TextureAtlas.class);
        m.load("data/reuse_01.txt", TextureAtlas.class);
        SimpleCodePanel.loadFonts();

        loadHints("stage_003");

        m.load("sfx/pipe_angle_ext.ogg", Sound.class);
        m.load("sfx/button_set.ogg", Sound.class);
        m.load("sfx/connect_cpu.ogg", Sound.class);
        m.load("sfx/hide_big_display.ogg", Sound.class);
        m.load("sfx/drag.ogg", Sound.class);
        m.load("sfx/big_display_on.ogg", Sound.class);
        m.load("sfx/error.ogg", Sound.class);
    }

    @Override
    public void populateStage() {
        AssetManager m = Game.self().getAssetManager();
        TextureAtlas atlas = m.get("data/stage_003.txt");
        TextureAtlas reuseAtlas = m.get("data/reuse_00.txt");
        TextureAtlas reuseAtlas_01 = m.get("data/reuse_01.txt");

        //background
        SimpleActor bg = new SimpleActor(atlas.findRegion("Background"));
        bg.setPosition(0, 480f - bg.getHeight() / 2f);
        bg.setTouchable(Touchable.disabled);

        //back layer
        SimpleActor back = new SimpleActor(atlas.findRegion("BackPanel"));
        back.setPosition(640f - back.getWidth() / 2f + BACK_PART_X_OFFSET,
                480f - back.getHeight() / 2f + BACK_PART_Y_OFFSET);
        back.setTouchable(Touchable.disabled);

        //display
        display = new BigDisplay();
        // The display starts level with the back panel and then moves up by its own height, out of
        // view; enableCaseHint later slides it down by that same height.
        display.setPosition(back.getX(), back.getY());
        display.moveBy(0, display.getHeight());

        //exit button
        Drawable exitBtnDrawable = new Image(reuseAtlas.findRegion("ButtonNextLevel")).getDrawable();
        Drawable exitBtnDrawableDown = new Image(reuseAtlas.findRegion("ButtonNextLevelDown")).getDrawable();
        exitButton = new Button(exitBtnDrawable, exitBtnDrawableDown);
        exitButton.setPosition(back.getX() + back.getWidth() / 2f - exitButton.getWidth() / 2f,
                back.getY() + back.getHeight() / 2f - exitButton.getHeight() / 2f);

        // The left gate's right edge and the right gate's left edge both meet the exit button's
        // centre, so the two gates close over it together.
        leftGate = new SimpleActor(reuseAtlas_01.findRegion("GatesLeft"));
        leftGate.setPosition(exitButton.getX() + exitButton.getWidth() / 2f - leftGate.getWidth(),
                exitButton.getY() + exitButton.getHeight() / 2f - leftGate.getHeight() / 2f);
        // The origin is the gate's inner edge, so the 360 degree spin in openGates pivots where
        // the two gates meet.
        leftGate.setOrigin(leftGate.getWidth(), leftGate.getHeight() / 2f);

        rightGate = new SimpleActor(reuseAtlas_01.findRegion("GatesRight"));
        rightGate.setPosition(exitButton.getX() + exitButton.getWidth() / 2f,
                exitButton.getY() + exitButton.getHeight() / 2f - rightGate.getHeight() / 2f);
        rightGate.setOrigin(0, rightGate.getHeight() / 2f);

        //code panel
        codePanel = new CodePanelStage003();
        codePanel.setPosition(CODE_PANEL_X, CODE_PANEL_Y);

        //chip case
        cpuCase = new SimpleActor(atlas.findRegion("Case"));
        cpuCase.setPosition(CASE_X, CASE_Y);

        caseHint = new SimpleActor(atlas.findRegion("Page"));
        caseHint.setPosition(cpuCase.getX() + cpuCase.getWidth() / 2f - caseHint.getWidth() / 2f,
                cpuCase.getY() + cpuCase.getHeight() / 2f - caseHint.getHeight() / 2f);
        caseHint.setVisible(false);

        //cpu
        cpu = new SimpleActor(atlas.findRegion("Chip"));
        // The chip is centred in the case and lowered by CPU_CASE_OFFSET (10), so it sits slightly
        // below the case's centre.
        cpu.setPosition(cpuCase.getX() + cpuCase.getWidth() / 2f - cpu.getWidth() / 2f,
                cpuCase.getY() + cpuCase.getHeight() / 2f - cpu.getHeight() / 2f - CPU_CASE_OFFSET);

        // Case and chip both drop by the case's height, below where they were placed; openCase
        // raises both by the same height to bring them back. With the case at y=120 and, for
        // example, 100 high, the case moves to y=20.
        cpuCase.moveBy(0, -cpuCase.getHeight());
        cpu.moveBy(0, -cpuCase.getHeight());

        //gears
        SimpleActor gearBig = new SimpleActor(reuseAtlas.findRegion("Gear"));
        gearBig.setOrigin(gearBig.getWidth() / 2f, gearBig.getHeight() / 2f);
        gearBig.setPosition(BIG_GEAR_X, BIG_GEAR_Y);
        SimpleActor gearSmall = new SimpleActor(reuseAtlas.findRegion("GearSmall1"));
        gearSmall.setOrigin(gearSmall.getWidth() / 2f, gearSmall.getHeight() / 2f);
        gearSmall.setPosition(SMALL_GEAR_X, SMALL_GEAR_Y);

        // Scene2d draws children in the order they are added, so the exit button, gates, back
        // panel and display are drawn under the background. Everything added after the background
        // is drawn over it, and the chip is drawn last, on top of its case.
        addActor(exitButton);
        addActor(leftGate);
        addActor(rightGate);
        addActor(back);
        addActor(display);
        addActor(bg);

        addActor(gearSmall);
        addActor(gearBig);
        addActor(codePanel);
        addActor(caseHint);
        addActor(cpuCase);
        addActor(cpu);

        // rotateTo(0) resets the angle after each full turn, so the rotation value never grows
        // beyond one cycle.
        gearBig.addAction(Actions.forever(Actions.sequence(
                Actions.rotateBy(360, GEAR_DUR),
                Actions.rotateTo(0))));

        gearSmall.addAction(Actions.forever(Actions.sequence(
                Actions.rotateBy(-720, GEAR_DUR),
                Actions.rotateTo(0))));

        super.populateStage();
    }

    public void displayOn() {
        display.powerOn();
    }

    /**
     * The display must be powered (see displayOn) and must not already be closed; if either check
     * fails, only the error sound plays and nothing moves.
     */
    public void closeDisplay() {
        if (!display.isPowerOn()) {
            Game.self().playSound("sfx/error.ogg");
            return;
        }
        if (displayClosed) {
            Game.self().playSound("sfx/error.ogg");
            return;
        } else {
            displayClosed = true;
        }

        Game.self().playSound("sfx/hide_big_display.ogg");

        // The gates open only after the display has finished sliding up by its height over 1.6
        // seconds, but nextHint runs right away.
        display.addAction(Actions.sequence(
                Actions.moveBy(0, display.getHeight(), DISPLAY_OUT_DUR),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        openGates();
                    }
                })
        ));
        nextHint();
    }

    /**
     * Each gate first spins a full turn about its inner edge with a swingOut ease, and then slides
     * outward by its own width.
     */
    private void openGates() {
        leftGate.addAction(
                Actions.sequence(
                        Actions.rotateBy(360, GATE_ROT_DUR, Interpolation.swingOut),
                        Actions.moveBy(-leftGate.getWidth(), 0, GATE_OPEN_DUR)
                ));
        rightGate.addAction(
                Actions.sequence(
                        Actions.rotateBy(360, GATE_ROT_DUR, Interpolation.swingOut),
                        Actions.moveBy(rightGate.getWidth(), 0, GATE_OPEN_DUR)
                ));
        // Until this listener is added, clicking the exit button does not advance the stage.
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/click.ogg");
                nextStage();
            }
        });
    }

    public void enableCaseHint() {
        // The two bounds come from the case's y at call time and that value minus its height.
        // While the case is still lowered (for example y=20 with a height of 100), they are 20 and
        // -80.
        cpuCase.addListener(
                new CaseDragListener(cpuCase.getY(), cpuCase.getY() - cpuCase.getHeight())
        );
        caseHint.setVisible(true);

        // Slides the display back down by its height over 2.6 seconds, undoing the upward shift
        // made in populateStage.
        display.addAction(Actions.moveBy(0, -display.getHeight(), DISPLAY_IN_DUR, Interpolation.swingOut));
        nextHint();
    }

    public void openCase() {
        if (caseOpened) return;

        Game.self().playSound("sfx/pipe_angle_ext.ogg");
        caseOpened = true;

        cpuCase.addAction(
                Actions.moveBy(0, cpuCase.getHeight(), CASE_OPEN_DUR)
        );

        // The drag listener is attached inside Actions.run, after the rise, so the position it
        // records is the chip's final raised spot and not its hidden starting spot.
        cpu.addAction(Actions.sequence(
                Actions.moveBy(0, cpuCase.getHeight(), CASE_OPEN_DUR),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        cpu.addListener(
                                new CPUDragListener(
                                        codePanel, new Vector2(cpu.getX(), cpu.getY())
                                )
                        );

                        // Moves the chip to the z-index that getMaxZIndex returns, so it is drawn
                        // in front of the other actors.
                        cpu.setZIndex(getMaxZIndex());
                    }
                })
        ));
        nextHint();
    }

    @Override
    public void unload() {
        // The assets that loadStage queued are released here in the same order, followed by the
        // code panel fonts.
        super.unload();
        AssetManager m = Game.self().getAssetManager();
        m.unload("data/stage_003.txt");
        m.unload("data/reuse_01.txt");
        m.unload("sfx/pipe_angle_ext.ogg");
        m.unload("sfx/button_set.ogg");
        m.unload("sfx/connect_cpu.ogg");
        m.unload("sfx/hide_big_display.ogg");
        m.unload("sfx/drag.ogg");
        m.unload("sfx/big_display_on.ogg");
        m.unload("sfx/error.ogg");
        SimpleCodePanel.unloadFonts();
    }
}
