/*
 * Builds and runs a puzzle stage in which a battery is placed into a slot to light a lamp, a box
 * holding a screwdriver rises from behind a code panel, and two gates slide off the exit button.
 * loadStage queues assets, populateStage places and layers the actors and attaches the battery and
 * slot drag listeners, and unload releases what loadStage queued. The public methods are step
 * callbacks that share two flags. turnLightOn sets lightOn, and plantBattery checks lightOn before
 * it fades the light in. hintSwitched limits plantBattery to a single nextHint call.
 * setCodePanelPower passes a boolean through to the code panel's turnOn or turnOff.
 */
package com.ralrilin.stages;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.BatterySlot;
import com.ralrilin.actors.Cap;
import com.ralrilin.actors.CodePanelStage004;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.SimpleCodePanel;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;
import com.ralrilin.listeners.BatteryDragListener;
import com.ralrilin.listeners.BatterySlotDragListener;
import com.ralrilin.listeners.Screwdriver2DragListener;

public class Stage004 extends SimpleStage {

    /**
     * Over one 25 second cycle the big gear turns 360 degrees and the small gear turns -720
     * degrees, so the small gear spins twice as fast in the opposite direction.
     */
    private static final float GEAR_DUR = 25f;
    private static final float BIG_GEAR_SCALE = 1.3f;

    private static final float TRIGGER_X = 600;
    private static final float TRIGGER_Y = 252;
    private static final float TRIGGER_DUR = 0.8f;
    private static final float TRIGGER_MOVE_BY = 44f;

    private static final float LIGHT_X = 908;
    private static final float LIGHT_Y = 426;
    private static final float LIGHT_ON_DURATION = 0.8f;

    private static final float SMALL_GEAR_X = 1074;
    private static final float SMALL_GEAR_Y = 498;

    private static final float CODE_PANEL_X = 136;
    private static final float CODE_PANEL_Y = 197;

    /**
     * The box's bottom is 18 units below the code panel's top edge, and the screwdriver sits 5
     * units below the box's centre.
     */
    private static final float BOX_OFFSET = -18f;
    private static final float SCREWDRIVER_OFFSET = -5f;

    private static final float CAP_X = 790f;
    private static final float CAP_Y = 424f;

    private static final float BATTERY_X = 822f;
    private static final float BATTERY_Y = 481f;

    /**
     * The exit button is centred at x=640 and placed 23 units above y=480; both gates are lined up
     * on the button's centre.
     */
    private static final float EXIT_Y_OFFSET = 23f;
    private static final float GATE_OPEN_DUR = 1.5f;

    private Actor trigger;
    private SimpleActor light;
    private BatterySlot batterySlot;
    private SimpleActor battery;
    private Actor box;
    private SimpleActor screwdriver;
    private Cap cap;

    private CodePanelStage004 codePanel;

    private SimpleActor leftGate;
    private SimpleActor rightGate;
    private Button exitButton;

    private boolean hintSwitched;
    private boolean lightOn;

    public Stage004(Viewport viewport) {
        super(viewport);
        setStageId("78aa9fb2");
    }

    @Override
    public void loadStage() {
        super.loadStage();
        AssetManager m = Game.self().getAssetManager();
        m.load("data/stage_004.txt", TextureAtlas.class);
        m.load("data/reuse_01.txt", TextureAtlas.class);
        SimpleCodePanel.loadFonts();

        loadHints("stage_004");

        m.load("sfx/drag.ogg", Sound.class);
        m.load("sfx/screwdriver_box_open.ogg", Sound.class);
        m.load("sfx/stage_004_secret.ogg", Sound.class);
        m.load("sfx/code_panel_on.ogg", Sound.class);
        m.load("sfx/code_panel_off.ogg", Sound.class);
        m.load("sfx/plant_battery.ogg", Sound.class);
        m.load("sfx/extract_battery.ogg", Sound.class);
        m.load("sfx/trigger_on.ogg", Sound.class);
        m.load("sfx/unlock_exit.ogg", Sound.class);
        m.load("sfx/error.ogg", Sound.class);
    }

    @Override
    public void populateStage() {
        AssetManager m = Game.self().getAssetManager();
        TextureAtlas atlas = m.get("data/stage_004.txt");
        TextureAtlas reuseAtlas = m.get("data/reuse_00.txt");
        TextureAtlas reuseAtlas_01 = m.get("data/reuse_01.txt");

        //background
        SimpleActor background = new SimpleActor(atlas.findRegion("Background"));
        background.setPosition(0, 480f - background.getHeight() / 2f);
        background.setTouchable(Touchable.disabled);

        //exit button
        Drawable exitBtnDrawable = new Image(reuseAtlas.findRegion("ButtonNextLevel")).getDrawable();
        Drawable exitBtnDrawableDown = new Image(reuseAtlas.findRegion("ButtonNextLevelDown")).getDrawable();
        exitButton = new Button(exitBtnDrawable, exitBtnDrawableDown);
        exitButton.setPosition(640f - exitButton.getWidth() / 2f,
                480f - exitButton.getHeight() / 2f + EXIT_Y_OFFSET);

        leftGate = new SimpleActor(reuseAtlas_01.findRegion("GatesLeft"));
        leftGate.setPosition(exitButton.getX() + exitButton.getWidth() / 2f - leftGate.getWidth(),
                exitButton.getY() + exitButton.getHeight() / 2f - leftGate.getHeight() / 2f);
        leftGate.setOrigin(leftGate.getWidth(), leftGate.getHeight() / 2f);

        rightGate = new SimpleActor(reuseAtlas_01.findRegion("GatesRight"));
        rightGate.setPosition(exitButton.getX() + exitButton.getWidth() / 2f,
                exitButton.getY() + exitButton.getHeight() / 2f - rightGate.getHeight() / 2f);
        rightGate.setOrigin(0, rightGate.getHeight() / 2f);

        //gears
        SimpleActor gearBig = new SimpleActor(reuseAtlas.findRegion("Gear"));
        gearBig.setOrigin(gearBig.getWidth() / 2f, gearBig.getHeight() / 2f);
        // The big gear is centred on x=0, y=840, so part of it lies past the left edge. Because
        // its origin was set to its centre first, the 1.3 scale grows it evenly around that point.
        gearBig.setPosition(0 - gearBig.getWidth() / 2f,
                840f - gearBig.getHeight() / 2f);
        gearBig.setScale(BIG_GEAR_SCALE);

        SimpleActor gearSmall = new SimpleActor(reuseAtlas.findRegion("GearSmall1"));
        gearSmall.setOrigin(gearSmall.getWidth() / 2f, gearSmall.getHeight() / 2f);
        gearSmall.setPosition(SMALL_GEAR_X, SMALL_GEAR_Y);

        //trigger
        trigger = new SimpleActor(atlas.findRegion("Trigger"));
        trigger.setPosition(TRIGGER_X, TRIGGER_Y);

        //code panel
        codePanel = new CodePanelStage004();
        codePanel.setPosition(CODE_PANEL_X, CODE_PANEL_Y);

        //battery
        battery = new SimpleActor(atlas.findRegion("Battery"));
        battery.setPosition(BATTERY_X, BATTERY_Y);

        //light
        light = new SimpleActor(atlas.findRegion("Light"));
        light.setPosition(LIGHT_X, LIGHT_Y);
        light.setVisible(false);

        //cap
        cap = new Cap();
        cap.setPosition(CAP_X, CAP_Y);

        //box
        box = new SimpleActor(atlas.findRegion("Case"));
        // The box is centred horizontally over the code panel. With CODE_PANEL_X=136, a panel 400
        // wide and a box 100 wide, x = 136 + 200 - 50 = 286.
        box.setPosition(
                CODE_PANEL_X + codePanel.getWidth() / 2f - box.getWidth() / 2f,
                CODE_PANEL_Y + codePanel.getHeight() + BOX_OFFSET);

        //screwdriver
        screwdriver = new SimpleActor(atlas.findRegion("Screwdriver"));
        screwdriver.setOrigin(screwdriver.getWidth() / 2f, screwdriver.getHeight() / 2f);
        screwdriver.setPosition(
                box.getX() + box.getWidth() / 2f - screwdriver.getWidth() / 2f,
                box.getY() + box.getHeight() / 2f - screwdriver.getHeight() / 2f + SCREWDRIVER_OFFSET);

        // Box and screwdriver drop by the box's height to sit hidden behind the code panel, which
        // is added after them; openBox raises both by that height.
        box.moveBy(0, -box.getHeight());
        screwdriver.moveBy(0, -box.getHeight());

        //socket
        batterySlot = new BatterySlot(atlas.findRegion("Socket"));
        // The slot's start position comes from constants on BatterySlotDragListener, the same
        // class as the listener attached to it.
        batterySlot.setPosition(BatterySlotDragListener.RIGHT, BatterySlotDragListener.BOTTOM);
        batterySlot.addListener(new BatterySlotDragListener());

        // The battery's listener receives the slot and the battery's hitbox, taken at this point,
        // when the battery is at BATTERY_X, BATTERY_Y.
        battery.addListener(new BatteryDragListener(
                batterySlot, battery.getHitbox()
        ));

        //add in draw order
        addActor(exitButton);
        addActor(leftGate);
        addActor(rightGate);
        addActor(background);
        addActor(light);
        addActor(trigger);
        addActor(gearBig);
        addActor(gearSmall);

        addActor(box);
        addActor(screwdriver);
        addActor(batterySlot);
        addActor(codePanel);
        addActor(battery);
        addActor(cap);

        // No reset to 0 follows each turn, so the rotation value keeps growing for as long as the
        // stage runs.
        gearBig.addAction(Actions.forever(
                Actions.rotateBy(360, GEAR_DUR)));

        gearSmall.addAction(Actions.forever(
                Actions.rotateBy(-720, GEAR_DUR)));

        super.populateStage();
    }

    public void openBox() {
        Game.self().playSound("sfx/screwdriver_box_open.ogg");
        box.addAction(Actions.moveBy(
                0, box.getHeight(), 1.6f, Interpolation.swingOut));

        // The screwdriver starts 0.2 seconds after the box and rises for 1.2 seconds, so it stops
        // at 1.4 seconds, before the box's 1.6 second move ends. It is brought to the front and
        // given its drag listener only after it comes to rest, and the listener records that
        // resting position.
        screwdriver.addAction(Actions.sequence(
                Actions.delay(0.2f),
                Actions.moveBy(
                        0, box.getHeight(), 1.2f, Interpolation.swingOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        screwdriver.setZIndex(getMaxZIndex());
                        screwdriver.addListener(
                                new Screwdriver2DragListener(
                                        cap, new Vector2(screwdriver.getX(),
                                        screwdriver.getY())
                                )
                        );
                    }
                })));
        nextHint();
    }

    /**
     * The trigger slides 44 units right over 0.8 seconds. Setting lightOn lets a later
     * plantBattery call light the lamp.
     */
    public void turnLightOn() {
        Game.self().playSound("sfx/trigger_on.ogg");
        trigger.addAction(Actions.moveBy(
                TRIGGER_MOVE_BY, 0, TRIGGER_DUR));
        lightOn = true;
        nextHint();
    }

    /**
     * Unlike the gate opening in Stage003, the gates here only slide apart by their own widths,
     * without spinning.
     */
    public void unlockExitButton() {
        leftGate.addAction(Actions.moveBy(-leftGate.getWidth(), 0, GATE_OPEN_DUR));
        rightGate.addAction(Actions.moveBy(rightGate.getWidth(), 0, GATE_OPEN_DUR));

        Game.self().playSound("sfx/unlock_exit.ogg");
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound(("sfx/click.ogg"));
                nextStage();
            }
        });
        nextHint();
    }

    /**
     * The extract sound plays only when the light was visible, meaning a battery had lit it.
     * clearActions stops any fade still running, so the next plant starts again from alpha 0.
     */
    public void extractBattery() {
        if (light.isVisible()) {
            Game.self().playSound("sfx/extract_battery.ogg");
        }
        light.clearActions();
        light.setVisible(false);
        // Brings the battery to the front, at the z-index that getMaxZIndex returns.
        battery.setZIndex(getMaxZIndex());
    }

    /**
     * If the trigger has not been switched on, only the drop sound plays and the light stays
     * hidden.
     */
    public void plantBattery() {
        if (!lightOn) {
            Game.self().playSound("sfx/drop.ogg");
            return;
        }
        Game.self().playSound("sfx/plant_battery.ogg");
        Game.self().unlockAchievement(Ach.LET_THERE_BE_LIGHT);
        // Alpha is set to 0 before the light is shown, so fadeIn animates it from fully
        // transparent to opaque over 0.8 seconds with an elastic ease.
        light.setColor(1, 1, 1, 0);
        light.setVisible(true);
        light.addAction(Actions.fadeIn(
                LIGHT_ON_DURATION, Interpolation.elasticOut
        ));

        // The battery can be planted again after being extracted, but this flag advances the hint
        // only on the first successful plant.
        if (!hintSwitched) {
            hintSwitched = true;
            nextHint();
        }
    }

    public void setCodePanelPower(boolean isOn) {
        if (isOn) {
            codePanel.turnOn();
        } else {
            codePanel.turnOff();
        }
    }

    @Override
    public void unload() {
        // The assets that loadStage queued are released here in the same order, followed by the
        // code panel fonts.
        super.unload();
        AssetManager m = Game.self().getAssetManager();
        m.unload("data/stage_004.txt");
        m.unload("data/reuse_01.txt");
        m.unload("sfx/drag.ogg");
        m.unload("sfx/screwdriver_box_open.ogg");
        m.unload("sfx/stage_004_secret.ogg");
        m.unload("sfx/code_panel_on.ogg");
        m.unload("sfx/code_panel_off.ogg");
        m.unload("sfx/plant_battery.ogg");
        m.unload("sfx/extract_battery.ogg");
        m.unload("sfx/trigger_on.ogg");
        m.unload("sfx/unlock_exit.ogg");
        m.unload("sfx/error.ogg");
        SimpleCodePanel.unloadFonts();
    }
}
