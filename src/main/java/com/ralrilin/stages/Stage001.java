/*
 * Builds a code-breaking scene. Four colour buttons form a guess that the BullCowDisplay checks,
 * and the scene also has a pipe, a key behind glass, a fan and an exit button covered by a
 * keyhole. loadStage queues the atlas, a FreeType-generated font, sounds and hints. populateStage
 * then reads these assets, lays out the actors and runs an initial fast check of the starting
 * colours. The public callbacks moveKey, moveOutTube, runFan and openKeyhole each advance the
 * hint. The fanNoise field is shared by populateStage, which fetches it, runFan, which loops it,
 * and dispose, which stops and clears it.
 */
package com.ralrilin.stages;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.BullCowDisplay;
import com.ralrilin.actors.ColorButton;
import com.ralrilin.actors.PipeAngle;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Prefs;
import com.ralrilin.listeners.CapDragListener;
import com.ralrilin.listeners.KeyDragListener;

public class Stage001 extends SimpleStage {
    private static final float PIPES_X = 720;
    private static final float PIPES_Y = 597;
    private static final float EXIT_BUTTON_X = 191;
    private static final float EXIT_BUTTON_Y = 179;
    private static final float SMALL_GEAR_X = 490;
    private static final float SMALL_GEAR_Y = 693;
    private static final float FAN_DURATION = 2;
    private static final float FAN_X = 82;
    private static final float FAN_Y = 578;
    private static final float ENTER_BUTTON_X = 534;
    private static final float ENTER_BUTTON_Y = 362;
    private static final float DISPLAY_X = 100;
    private static final float DISPLAY_Y = 454;
    private static final float BRIDGE_X = 1022;
    private static final float BRIDGE_Y = 335;
    private static final float GLASS_X = 1023;
    private static final float GLASS_Y = 360;
    /**
     * The key moves down 185 pixels over MOVE_KEY_DUR seconds.
     */
    private static final float MOVE_KEY_Y = -185;
    private static final float MOVE_KEY_DUR = 1;
    /**
     * Seconds per full turn of the large gear. The small gear makes two turns in the same time.
     */
    private static final float GEAR_DUR = 24;
    private static final float BACK_PART_X = 336;
    private static final float BACK_PART_Y = 740;
    private static final float COLOR_BUTTON_X = 467;
    private static final float COLOR_BUTTON_Y = 164;
    private static final int FONT_SIZE = 76;

    private SimpleActor        fan;
    private Sound              fanNoise;
    /**
     * The array length sets how many values make up the guess that checkSecret builds.
     */
    private ColorButton[]      colorButtons       = new ColorButton[4];
    private Button             enterButton;
    private BullCowDisplay     display;
    private PipeAngle          pipeAngle;
    private Button             exitButton;
    private SimpleActor        keyhole;
    private SimpleActor        key;
    private SimpleActor        cap;

    public Stage001(Viewport viewport) {
        super(viewport);
        setStageId("35d247e9");
    }

    @Override
    public void loadStage() {
        super.loadStage();

        AssetManager assets = Game.self().getAssetManager();

        assets.load("data/stage_001.txt", TextureAtlas.class);
        /** Add all other assets that are required to draw this stage */
        FreetypeFontLoader.FreeTypeFontLoaderParameter fontParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        // "bull_cow_font.ttf" is only the asset key for the generated font. The glyphs come from
        // fontFileName, are rendered at 76 pixels, and are limited to the digits, "." and the
        // letters listed.
        fontParams.fontFileName = "fonts/SUBWT.ttf";
        fontParams.fontParameters.size = FONT_SIZE;
        fontParams.fontParameters.characters = "0123456789.BCDONELS";
        fontParams.fontParameters.color = new Color(0.22352941f,0.23137255f,0.19607843f,1);
        assets.load("bull_cow_font.ttf", BitmapFont.class, fontParams);
        loadHints("stage_001");

        assets.load("sfx/color_button_click.ogg", Sound.class);
        assets.load("sfx/enter_processing.ogg", Sound.class);
        assets.load("sfx/fan_on.ogg", Sound.class);
        assets.load("sfx/pipe_angle.ogg", Sound.class);
        assets.load("sfx/pipe_angle_ext.ogg", Sound.class);
        assets.load("sfx/get_key.ogg", Sound.class);
        assets.load("sfx/open_keyhole.ogg", Sound.class);
        assets.load("sfx/fan_noise.ogg", Sound.class);
    }

    @Override
    public void populateStage() {
        AssetManager assets = Game.self().getAssetManager();

        /** Get texture pack with graphics for this stage */
        TextureAtlas atlas = assets.get("data/stage_001.txt");
        /** Get common texture pack */
        TextureAtlas reuse = assets.get("data/reuse_00.txt");

        /** Load Background */
        SimpleActor bg = new SimpleActor(atlas.findRegion("Background"));
        bg.setPosition(0, 480 - bg.getHeight() / 2);
        bg.setTouchable(Touchable.disabled);

        display = new BullCowDisplay();
        display.setPosition(DISPLAY_X, DISPLAY_Y);

        SimpleActor backPart = new SimpleActor(atlas.findRegion("BackgroundPart"));
        backPart.setPosition(BACK_PART_X,BACK_PART_Y);

        fan = new SimpleActor(atlas.findRegion("Fan"));
        fan.setOrigin(fan.getWidth()/2, fan.getHeight()/2);
        fan.setPosition(FAN_X, FAN_Y);

        Drawable upImage = new Image(reuse.findRegion("ButtonSimple")).getDrawable();
        Drawable downImage = new Image(reuse.findRegion("ButtonSimpleDown")).getDrawable();
        enterButton = new Button(upImage, downImage);
        enterButton.setPosition(ENTER_BUTTON_X, ENTER_BUTTON_Y);
        enterButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent ev, float x, float y) {
                super.clicked(ev, x, y);
                Game.self().playSound("sfx/click.ogg");
                // A normal check, which checkSecret skips while the display is busy.
                checkSecret(false);
            }
        });

        upImage = new Image(reuse.findRegion("ButtonNextLevel")).getDrawable();
        downImage = new Image(reuse.findRegion("ButtonNextLevelDown")).getDrawable();
        exitButton = new Button(upImage, downImage);
        exitButton.setPosition(EXIT_BUTTON_X, EXIT_BUTTON_Y);

        keyhole = new SimpleActor(atlas.findRegion("Keyhole"));
        // Centres the keyhole on the exit button: button x plus half the button width, minus half
        // the keyhole width, and the same for y.
        keyhole.setPosition(exitButton.getX() + exitButton.getWidth() / 2 - keyhole.getWidth() / 2,
                            exitButton.getY() + exitButton.getHeight() / 2 - keyhole.getHeight() / 2);

        SimpleActor gear = new SimpleActor(reuse.findRegion("Gear"));
        gear.setOrigin(gear.getWidth()/2, gear.getHeight()/2);
        // Centres the gear horizontally on backPart and puts its centre 40 pixels above backPart's
        // top edge.
        gear.setPosition(BACK_PART_X + backPart.getWidth()/2-gear.getWidth()/2,BACK_PART_Y + backPart.getHeight()-gear.getHeight()/2+40);

        SimpleActor smallGear = new SimpleActor(reuse.findRegion("GearSmall1"));
        smallGear.setOrigin(smallGear.getWidth()/2,smallGear.getHeight()/2);
        smallGear.setPosition(SMALL_GEAR_X,SMALL_GEAR_Y);

        // These actors are added before the background, so the background draws over them.
        addActor(backPart);
        addActor(gear);
        addActor(smallGear);
        addActor(exitButton);
        addActor(keyhole);
        addActor(bg);
        addActor(display);
        addActor(fan);
        addActor(enterButton);

        float cursor = COLOR_BUTTON_X;
        // Lays the buttons out edge to edge from x = 467. Button i starts with colour index i, so
        // the initial guess is {0, 1, 2, 3}.
        for (int i = 0; i < colorButtons.length; i++) {
            colorButtons[i] = new ColorButton();
            colorButtons[i].setPosition(cursor, COLOR_BUTTON_Y);
            colorButtons[i].setButtonColor(i);
            addActor(colorButtons[i]);
            cursor += colorButtons[i].getWidth();
        }

        // Runs after the buttons exist and uses the fast path, which still runs while the display
        // is busy.
        checkSecret(true);
        display.updateHint();

        pipeAngle = new PipeAngle();
        pipeAngle.setPosition(PIPES_X, PIPES_Y);
        cap = new SimpleActor(atlas.findRegion("CapTop"));
        cap.setOrigin(cap.getWidth()/2, cap.getHeight()/2);
        // Centred on the exit button like the keyhole. It is added last, so it draws above both.
        cap.setPosition(exitButton.getX() + exitButton.getWidth() / 2 - cap.getWidth() / 2,
                        exitButton.getY() + exitButton.getHeight() / 2 - cap.getHeight() / 2);
        cap.addListener(new CapDragListener(pipeAngle));

        SimpleActor glass = new SimpleActor(atlas.findRegion("Glass"));
        glass.setPosition(GLASS_X,GLASS_Y);

        key = new SimpleActor(atlas.findRegion("Key"));
        // The key is centred inside the glass, and the glass is added after it, so the glass draws
        // over the key.
        key.setPosition(GLASS_X + glass.getWidth()/2-key.getWidth()/2, GLASS_Y + glass.getHeight()/2-key.getHeight()/2);

        SimpleActor bridgeKey = new SimpleActor(atlas.findRegion("BridgeKey"));
        bridgeKey.setPosition(BRIDGE_X, BRIDGE_Y);

        addActor(key);
        addActor(glass);
        addActor(bridgeKey);
        addActor(pipeAngle);
        addActor(cap);

        // rotateTo(0) after each full turn resets the angle, so the stored rotation stays between
        // 0 and 360.
        gear.addAction(forever(sequence(rotateBy(360, GEAR_DUR), rotateTo(0))));
        smallGear.addAction(forever(sequence(rotateBy(-720,GEAR_DUR), rotateTo(0))));

        // Fetched here but played only by runFan.
        fanNoise = assets.get("sfx/fan_noise.ogg");

        super.populateStage();
    }



    public void moveKey() {
        // The key drops with a swingOut ease. Only when the move ends does it become draggable to
        // the keyhole and get raised to the top of the draw order, so it cannot be dragged
        // mid-move.
        key.addAction(sequence(moveBy(0,MOVE_KEY_Y, MOVE_KEY_DUR, Interpolation.swingOut), run(new Runnable() {
            @Override
            public void run() {
                key.addListener(new KeyDragListener(keyhole));
                key.setZIndex(getMaxZIndex());
            }
        })));
        nextHint();
    }

    @Override
    public void openKeyhole() {
        Game.self().playSound("sfx/open_keyhole.ogg");
        // The keyhole slides right by its own width. Only after the slide does the exit button get
        // its listener.
        keyhole.addAction(sequence(moveBy(keyhole.getWidth(),0,KEYHOLE_DUR), run(new Runnable() {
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

    public void checkSecret(boolean fast) {
        // An off display ignores every check. A busy display ignores only normal checks, because a
        // fast check bypasses the busy test.
        if (display.isOff()) return;
        if (display.isBusy() && !fast) return;
        int[] secret = new int[colorButtons.length];
        for (int i = 0; i < colorButtons.length; i++) {
            // Collects each button's current colour index in left-to-right order. The fast path
            // sends the result to fastCheck and the normal path to checkSecret.
            secret[i] = colorButtons[i].getButtonColor();
        }
        if (fast) {
            display.fastCheck(secret);
        } else {
            display.checkSecret(secret);
        }
    }

    public void moveOutTube() {
        pipeAngle.moveOutTube();
        nextHint();
    }

    public void runFan() {
        // Spins the fan one full turn every 2 seconds.
        fan.addAction(forever(rotateBy(360, FAN_DURATION)));
        Game.self().playSound("sfx/fan_on.ogg");
        Game.self().unlockAchievement(Ach.GENIUS);
        // The noise loops only when sound is enabled and dispose has not yet cleared the field.
        if (Prefs.soundEnabled()&&fanNoise!=null){
            fanNoise.loop();
        }
        nextHint();
    }

    @Override
    public void dispose() {
        // Stops the looping noise; the asset manager releases it in unload. The field is then
        // cleared, so runFan's null check skips it.
        if(fanNoise!=null){
            fanNoise.stop();
        }
        fanNoise = null;
        // The parent's dispose runs after the loop has been stopped.
        super.dispose();
    }

    @Override
    public void unload() {
        super.unload();
        AssetManager assets = Game.self().getAssetManager();

        assets.unload("data/stage_001.txt");
        /** Unload all other assets that are loaded to draw this stage. */
        assets.unload("bull_cow_font.ttf");

        assets.unload("sfx/color_button_click.ogg");
        assets.unload("sfx/enter_processing.ogg");
        assets.unload("sfx/fan_on.ogg");
        assets.unload("sfx/pipe_angle.ogg");
        assets.unload("sfx/pipe_angle_ext.ogg");
        assets.unload("sfx/get_key.ogg");
        assets.unload("sfx/open_keyhole.ogg");
        assets.unload("sfx/fan_noise.ogg");
    }
}
