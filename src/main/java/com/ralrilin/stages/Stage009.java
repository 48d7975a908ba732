/*
 * Builds a puzzle level with a TV, a draggable lid, a phone keypad, three indicator lamps, a
 * sector lock, an exit button and spinning gears. loadStage queues the atlases, sounds and a digit
 * font, and populateStage later takes them from the same AssetManager, so loading must finish
 * first; unload releases them again. tvPowerOn switches the TV on once and makes the lid
 * draggable. Each solvePuzzle call lights one lamp, and the lamps' visibility is the only record
 * of progress. Once all three are lit, the lock opens and the exit button starts leading to the
 * next stage.
 */
package com.ralrilin.stages;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.PhoneKeypad;
import com.ralrilin.actors.SectorLock;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.TV;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;
import com.ralrilin.listeners.GridDragListener;

public class Stage009 extends SimpleStage {
    private Button exitButton;
    private SectorLock sectorLock;

    private TV tv;
    private Actor grid;
    /**
     * Lamp i is shown when puzzle i is solved; a hidden lamp means that puzzle is still open.
     */
    private Actor[] lights = new Actor[3];

    /**
     * Seconds per turn for the middle gear; the other two gears' speeds are set relative to it.
     */
    private final static float GEAR_DUR = 30f;

    /**
     * Guards tvPowerOn so the grid listener and hint advance happen only once.
     */
    private boolean tvOn;

    public Stage009(Viewport viewport) {
        super(viewport);
        setStageId("413f5bc2");
    }

    @Override
    public void loadStage() {
        super.loadStage();

        AssetManager am = Game.self().getAssetManager();
        am.load("data/stage_009.txt", TextureAtlas.class);
        am.load("data/reuse_01.txt", TextureAtlas.class);
        am.load("sfx/menu_lamp_0.ogg", Sound.class);
        am.load("sfx/menu_lamp_1.ogg", Sound.class);
        am.load("sfx/menu_lamp_2.ogg", Sound.class);
        am.load("sfx/error.ogg", Sound.class);
        am.load("sfx/dial_indicator_step.ogg", Sound.class);
        am.load("sfx/figured_button.ogg", Sound.class);
        am.load("sfx/drag.ogg", Sound.class);
        am.load("sfx/sector_lock_open.ogg", Sound.class);
        am.load("sfx/tv_on.ogg", Sound.class);
        am.load("sfx/tv_on_switch.ogg", Sound.class);

        loadDisplayFont(am);
        loadHints("stage_009");
    }

    /**
     * The font is rasterised only for digits and '-', at 42 px, in a fixed dark tint, so the
     * display can show nothing else. It is registered under the name display_small_font.ttf, which
     * unload uses to release it.
     */
    private void loadDisplayFont(AssetManager am) {
        FreetypeFontLoader.FreeTypeFontLoaderParameter p = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        p.fontFileName = "fonts/SUBWT.ttf";
        p.fontParameters.size = 42;
        p.fontParameters.characters = "0123456789-";
        p.fontParameters.color = new Color(0.22352941f, 0.23137255f, 0.19607843f, 1f);

        am.load("display_small_font.ttf", BitmapFont.class, p);
    }

    public void tvPowerOn() {
        // A repeat call returns here; without this check a second GridDragListener would be added
        // to the lid.
        if (tvOn) return;

        tvOn = true;
        tv.powerOn();
        unlockGrid();

        nextHint();
    }

    /**
     * Numbers other than 0 to 2 fall through the switch and play nothing.
     */
    private void playLampOnSound(int num) {
        switch (num) {
            case 0:
                Game.self().playSound("sfx/menu_lamp_0.ogg");
                break;
            case 1:
                Game.self().playSound("sfx/menu_lamp_1.ogg");
                break;
            case 2:
                Game.self().playSound("sfx/menu_lamp_2.ogg");
                break;
        }
    }

    /**
     * num must be 0 to 2, or indexing lights throws. Solving the same puzzle twice plays the error
     * sound and changes nothing.
     */
    public void solvePuzzle(int num) {
        if (lights[num].isVisible()) {
            Game.self().playSound("sfx/error.ogg");
            return;
        }

        // Alpha is set to 0 before the lamp is shown, so the 0.1 s fadeIn runs from fully
        // transparent.
        lights[num].setColor(1f, 1f, 1f, 0f);
        lights[num].setVisible(true);
        lights[num].addAction(Actions.fadeIn(0.1f));

        if (num == 2) {
            Game.self().unlockAchievement(Ach.FUTURE);
        }

        // Until this branch runs, the exit button has no click listener, so pressing it does
        // nothing. The listener is added only once, because after all three lamps are lit every
        // later call stops at the visibility check.
        if (allSolved()) {
            nextHint();

            sectorLock.open();

            exitButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    Game.self().playSound("sfx/click.ogg");
                    nextStage();
                }
            });
        } else {
            // The lamp sound plays only for the first two solved lamps; the last one is marked by
            // the lock opening.
            playLampOnSound(num);
        }
    }

    private boolean allSolved() {
        for (int i = 0; i < lights.length; i++) {
            if (!lights[i].isVisible()) return false;
        }

        return true;
    }

    @Override
    public void populateStage() {
        AssetManager am = Game.self().getAssetManager();

        final TextureAtlas atlas = am.get("data/stage_009.txt", TextureAtlas.class);
        final TextureAtlas atlasReuse = am.get("data/reuse_00.txt", TextureAtlas.class);

        SimpleActor bg = new SimpleActor(atlas.findRegion("Background"));
        // Places the background so that its vertical centre sits at y = 480.
        bg.setPosition(0f, 480f - bg.getHeight() / 2f);
        bg.setTouchable(Touchable.disabled);

        final Drawable up = new Image(atlasReuse.findRegion("ButtonNextLevel")).getDrawable();
        final Drawable down = new Image(atlasReuse.findRegion("ButtonNextLevelDown")).getDrawable();
        exitButton = new Button(up, down);
        exitButton.setPosition(707f, 189f);

        sectorLock = new SectorLock();
        sectorLock.setPosition(763f, 246f);
        sectorLock.silentClose();

        tv = new TV();
        tv.setPosition(754f, 404f);

        grid = new SimpleActor(atlas.findRegion("Lid"));
        grid.setPosition(tv.getX() + 373f, tv.getY() + 78f);

        // Scene2d draws actors in the order they are added, so the exit button and lock are drawn
        // beneath the background, and the TV and lid are drawn above it.
        addActor(exitButton);
        addActor(sectorLock);
        addActor(bg);
        addActor(tv);
        addActor(grid);

        float xPos = 471f;
        // The three lamps go at x = 471, 531 and 591, each centred vertically on the exit button.
        for (int i = 0; i < lights.length; i++) {
            Actor a = new SimpleActor(atlas.findRegion("Greenlight"));
            a.setPosition(xPos, exitButton.getY() + exitButton.getHeight() / 2f - a.getHeight() / 2f);
            a.setVisible(false);
            addActor(a);

            lights[i] = a;

            xPos += 60f;
        }

        PhoneKeypad keypad = new PhoneKeypad();
        keypad.setPosition(59f, 531f);
        addActor(keypad);

        SimpleActor gearSmall = new SimpleActor(atlasReuse.findRegion("GearSmall1"));
        gearSmall.setOrigin(Align.center);
        gearSmall.setPosition(970f, exitButton.getY() + exitButton.getHeight() / 2f - gearSmall.getHeight() / 2f);
        gearSmall.setScale(0.8f);

        SimpleActor gear = new SimpleActor(atlasReuse.findRegion("Gear"));
        gear.setOrigin(Align.center);
        gear.setPosition(1043f, gearSmall.getY() + gearSmall.getHeight() / 2f - gear.getHeight() / 2f);
        gear.setScale(0.8f);

        SimpleActor gearBig = new SimpleActor(atlasReuse.findRegion("Gear"));
        gearBig.setOrigin(Align.center);
        gearBig.setPosition(480f, 775f);
        gearBig.setScale(1.3f);

        addActor(gearSmall);
        addActor(gear);
        addActor(gearBig);

        // In each 30 s the small gear turns twice, in the opposite direction to the middle gear's
        // single turn. The big gear takes 60 s per turn.
        gear.addAction(Actions.forever(Actions.rotateBy(360f, GEAR_DUR)));
        gearSmall.addAction(Actions.forever(Actions.rotateBy(-720f, GEAR_DUR)));
        gearBig.addAction(Actions.forever(Actions.rotateBy(360f, GEAR_DUR * 2)));

        // Called last, after every actor in this stage has been added.
        super.populateStage();
    }

    private void unlockGrid() {
        // The listener receives the lid's current left and right edges. It is only attached here,
        // so the lid cannot be dragged until the TV is on.
        grid.addListener(new GridDragListener(grid.getX(), grid.getX() + grid.getWidth()));
    }

    @Override
    public void unload() {
        super.unload();

        AssetManager am = Game.self().getAssetManager();
        am.unload("data/stage_009.txt");
        am.unload("data/reuse_01.txt");
        am.unload("display_small_font.ttf");
        am.unload("sfx/menu_lamp_0.ogg");
        am.unload("sfx/menu_lamp_1.ogg");
        am.unload("sfx/menu_lamp_2.ogg");
        am.unload("sfx/error.ogg");
        am.unload("sfx/dial_indicator_step.ogg");
        am.unload("sfx/figured_button.ogg");
        am.unload("sfx/drag.ogg");
        am.unload("sfx/sector_lock_open.ogg");
        am.unload("sfx/tv_on.ogg");
        am.unload("sfx/tv_on_switch.ogg");
    }
}
