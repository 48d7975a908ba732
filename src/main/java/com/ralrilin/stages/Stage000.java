/*
 * Builds a puzzle scene whose exit opens after a chain of steps: tapping a cover until it falls,
 * moving a battery, opening a panel and using a key. loadStage queues the stage atlas, sounds and
 * hints, and populateStage assumes they have finished loading before it reads them. populateStage
 * creates the actors, gives them listeners and fixes their draw order by the order they are added.
 * The public callbacks enablePanelDragging, openKeyhole and plantBattery are not called within
 * this class, and each one advances the hint. unload releases the same asset paths that loadStage
 * queued.
 */
package com.ralrilin.stages;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.SwitchesPanel;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Utils;
import com.ralrilin.listeners.BatteryZeroDragListener;
import com.ralrilin.listeners.KeyDragListener4;
import com.ralrilin.listeners.PanelDragListener;

public class Stage000 extends SimpleStage {

    /**
     * Number of taps on the cover before it falls. The check uses >=, so the 11th tap triggers the
     * drop.
     */
    private static final int   CLICKS_TO_DROP = 11;

    private SimpleActor        battery;
    private Button             exitButton;
    private SimpleActor        keyhole;
    /**
     * Counts taps on the cover and is never reset. Taps stop counting once the cover's listeners
     * are cleared.
     */
    private int                clickCounter;
    /**
     * The battery's z-index as recorded right after all actors are added. plantBattery restores
     * it.
     */
    private int                bIndex;
    private SwitchesPanel      panel;
    private Actor              gear;

    public Stage000(Viewport viewport) {
        super(viewport);
        setStageId("1cafb283");
    }

    @Override
    public void loadStage() {
        super.loadStage();

        AssetManager assets = Game.self().getAssetManager();

        // The ".txt" path is the atlas pack file, and it is loaded as a TextureAtlas.
        assets.load("data/stage_000.txt", TextureAtlas.class);
        /** Add all other assets that are required to draw this stage */

        assets.load("sfx/open_keyhole.ogg", Sound.class);
        assets.load("sfx/drag.ogg", Sound.class);
        assets.load("sfx/dial_tap_0.ogg", Sound.class);
        assets.load("sfx/cap_drop.ogg", Sound.class);
        assets.load("sfx/button_set.ogg", Sound.class);
        assets.load("sfx/menu_lamp_0.ogg", Sound.class);
        assets.load("sfx/menu_lamp_2.ogg", Sound.class);
        assets.load("sfx/figured_button.ogg", Sound.class);
        assets.load("sfx/error.ogg", Sound.class);
        assets.load("sfx/screwdriver_box_open.ogg", Sound.class);


        loadHints("stage_000");
    }

    @Override
    public void populateStage() {
        AssetManager assets = Game.self().getAssetManager();

        /** Get texture pack with graphics for this stage */
        TextureAtlas atlas = assets.get("data/stage_000.txt");
        /** Get common texture pack */
        TextureAtlas reuse = assets.get("data/reuse_00.txt");

        /** Load Background */
        SimpleActor bg = new SimpleActor(atlas.findRegion("Background"));
        // Shifts the background down by half its height from y = 480. For example, a
        // 960-pixel-high image lands at y = 0.
        bg.setPosition(0, 480 - bg.getHeight() / 2);
        // The background is added after exitButton and keyhole, so it is hit-tested first. With
        // touch disabled, input passes through to them.
        bg.setTouchable(Touchable.disabled);

        Drawable upImage = new Image(reuse.findRegion("ButtonNextLevel")).getDrawable();
        Drawable downImage = new Image(reuse.findRegion("ButtonNextLevelDown")).getDrawable();
        exitButton = new Button(upImage, downImage);
        exitButton.setPosition(184, 237);

        keyhole = new SimpleActor(atlas.findRegion("Keyhole"));
        Utils.centerBy(keyhole, exitButton);

        final Actor cap = new SimpleActor(atlas.findRegion("ReservePowerCover"));
        // The pivot sits 8 pixels in from the top-right corner, so the wobble and the fall turn
        // the cover around that point.
        cap.setOrigin(cap.getWidth() - 8, cap.getHeight() - 8);
        cap.setPosition(910, 173);
        cap.setRotation(2);

        battery = new SimpleActor(atlas.findRegion("Battery"));
        Utils.centerBy(battery, cap);
        // Centred on the cover, then nudged 2 pixels to the right.
        battery.moveBy(2, 0);

        // A rectangle the size of the battery, in local coordinates, placed at (773, 575). It goes
        // to the drag listener together with the battery's starting position.
        Polygon p = new Polygon(new float[]{0,0,battery.getWidth(),0,battery.getWidth(),battery.getHeight(),0,battery.getHeight()});
        p.setPosition(773, 575);

        battery.addListener(new BatteryZeroDragListener(new Vector2(battery.getX(), battery.getY()),p));

        cap.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent ev, float x, float y) {
                super.clicked(ev, x, y);
                Game.self().playSound("sfx/dial_tap_0.ogg");
                // The wobble turns +1, -1, -1, +1 degrees over 0.12 s in total, so the cover ends
                // at its original angle.
                cap.addAction(sequence(rotateBy(1, 0.03f), rotateBy(-1, 0.03f), rotateBy(-1, 0.03f), rotateBy(1, 0.03f)));
                clickCounter++;
                if (clickCounter >= CLICKS_TO_DROP) {
                    Game.self().playSound("sfx/cap_drop.ogg");
                    // Removes this listener, so further taps do nothing after the drop.
                    cap.clearListeners();
                    // The cover swings 20 degrees, then drops by its height minus 60 pixels. Only
                    // after that does the battery move to the top of the draw order. It was added
                    // before the cover and was hidden under it until then.
                    cap.addAction(sequence(rotateBy(20, 0.6f, Interpolation.swingOut), moveBy(0, -cap.getHeight() + 60, 0.4f, Interpolation.bounceOut), run(new Runnable() {
                        @Override
                        public void run() {
                            battery.setZIndex(getMaxZIndex());
                        }
                    })));
                    nextHint();
                }
            }
        });

        panel = new SwitchesPanel();
        panel.setPosition(264, 496);

        gear = new SimpleActor(reuse.findRegion("Gear"));
        gear.setOrigin(Align.center);
        // The gear sits 142 pixels right of the panel's left edge, with its centre 15 pixels above
        // the panel's bottom edge.
        gear.setPosition(panel.getX() + 142, panel.getY() - gear.getHeight() / 2 + 15);

        SimpleActor key = new SimpleActor(atlas.findRegion("Key"));
        key.setPosition(panel.getX() + 37, panel.getY() + panel.getHeight() / 2 - key.getHeight() / 2);
        key.addListener(new KeyDragListener4(keyhole));

        SimpleActor g1 = new SimpleActor(reuse.findRegion("GearSmall1"));
        g1.setOrigin(Align.center);
        g1.setPosition(547, 57);

        SimpleActor g2 = new SimpleActor(reuse.findRegion("Gear"));
        g2.setOrigin(g2.getWidth()/2, g2.getHeight()/2);
        // g2 overlaps g1's right edge by 28 pixels and is centred on g1's vertical middle.
        g2.setPosition(g1.getX()+g1.getWidth()-28, 57+g1.getHeight()/2-g2.getHeight()/2);


        // Add order is draw order. The button and keyhole come before the background, so it covers
        // them, and the panel is drawn on top.
        addActor(exitButton);
        addActor(keyhole);
        addActor(bg);
        addActor(g1);
        addActor(g2);
        addActor(battery);
        addActor(cap);
        addActor(gear);
        addActor(key);
        addActor(panel);

        // Read after every addActor call, because the index depends on the actors already present.
        bIndex = battery.getZIndex();

        g2.addAction(forever(rotateBy(360, 36)));
        // g1 turns 720 degrees in the opposite direction over the same 36 s, so it spins at twice
        // g2's speed.
        g1.addAction(forever(rotateBy(-720,36)));

        super.populateStage();
    }

    public void enablePanelDragging() {
        Game.self().playSound("sfx/screwdriver_box_open.ogg");
        // Each call attaches another PanelDragListener.
        panel.addListener(new PanelDragListener(panel, gear));
        nextHint();
    }

    @Override
    public void openKeyhole() {
        Game.self().playSound("sfx/open_keyhole.ogg");
        Game.self().unlockAchievement(Ach.LEVEL_UP);
        // The exit button gets its click listener only after the keyhole has slid up by its full
        // height. A click during the slide does nothing.
        keyhole.addAction(sequence(moveBy(0, keyhole.getHeight(), KEYHOLE_DUR), run(new Runnable() {
            @Override
            public void run() {
                exitButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        Game.self().playSound("sfx/click.ogg");
                        nextStage();
                    }
                });
            }
        })));
        nextHint();
    }

    public void plantBattery() {
        // Moves the battery back to its recorded z-index, which is below the cover added after it.
        battery.setZIndex(bIndex);
        panel.powerOn();
        Game.self().playSound("sfx/button_set.ogg");
        nextHint();
    }

    @Override
    public void unload() {
        super.unload();
        AssetManager assets = Game.self().getAssetManager();

        // Each path here matches one queued in loadStage. Adding an asset to one list needs the
        // same path in the other.
        assets.unload("data/stage_000.txt");
        /** Unload all other assets that are loaded to draw this stage. */

        assets.unload("sfx/open_keyhole.ogg");
        assets.unload("sfx/drag.ogg");
        assets.unload("sfx/dial_tap_0.ogg");
        assets.unload("sfx/cap_drop.ogg");
        assets.unload("sfx/button_set.ogg");
        assets.unload("sfx/menu_lamp_0.ogg");
        assets.unload("sfx/menu_lamp_2.ogg");
        assets.unload("sfx/figured_button.ogg");
        assets.unload("sfx/error.ogg");
        assets.unload("sfx/screwdriver_box_open.ogg");
    }
}
