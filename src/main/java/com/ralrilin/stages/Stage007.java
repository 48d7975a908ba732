/*
 * A puzzle stage. loadStage queues the stage's atlas, three symbol fonts and its sounds, and
 * populateStage then fetches them to build the scene: a covered exit button, a trigger hidden
 * under a leaf, a code display, eight symbol buttons in two columns, and four spinning gears.
 * Clicking the trigger area twice (first to swing the leaf aside, then to slide the trigger)
 * powers on the buttons. testConnection checks that each left button and its linked right button
 * show opposite symbols, and on success it powers the display, fixes the buttons and unlocks an
 * achievement. openExit slides the cover off the exit button, whose click moves on to the next
 * stage.
 */
package com.ralrilin.stages;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.math.Interpolation;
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
import com.ralrilin.actors.CodeDisplay;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.SymbolButton;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;

import java.util.HashMap;

public class Stage007 extends SimpleStage
{
    /**
     * Buttons 0-3 sit in the column at BUTTON_X_1 and buttons 4-7 in the column at BUTTON_X_2.
     */
    private static final float BUTTON_X_1 = 318;
    private static final float BUTTON_X_2 = 860;
    private static final float BUTTON_Y = 594;
    /**
     * Each column steps down by this amount from BUTTON_Y, so the rows sit at y 594, 452, 310 and
     * 168.
     */
    private static final float BUTTON_Y_MARGIN = 142;
    private static final float EXIT_X = 1071;
    private static final float EXIT_Y = 448;
    private static final float LEAF_Y = 69;
    private static final float LEAF_X = -34;
    private static final float TRIGGER_Y = 218;
    private static final float TRIGGER_X = 115;
    /**
     * Seconds per rotateBy step; big gears turn 360 degrees and small gears turn 720 degrees in
     * this time, so small gears spin twice as fast and in the opposite direction.
     */
    private static final float GEAR_DUR = 32;

    private CodeDisplay display;
    /**
     * Index 0-3 is the left column from top to bottom, and index 4-7 is the right column from top
     * to bottom.
     */
    private SymbolButton[] buttons = new SymbolButton[8];
    private Actor leaf;
    private Actor trigger;
    private Actor exitCap;

    /**
     * Symmetric pairs, so the lookup works in either direction: "A" maps to "Z" and "Z" maps to
     * "A".
     */
    private HashMap<String, String> combMap = new HashMap<String, String>();
    /**
     * Maps each left button index to the right button index it must match, for example left 0 to
     * right 6.
     */
    private HashMap<Integer, Integer> connectionMap = new HashMap<Integer, Integer>();
    /**
     * Set on the first click of the trigger area, which only swings the leaf away.
     */
    private boolean triggerFound;
    /**
     * True only between the end of the leaf swing and the start of the trigger slide, so clicks
     * during either animation are ignored and triggerOn runs at most once.
     */
    private boolean triggerClickable;

    public Stage007(Viewport viewport)
    {
        super(viewport);

        setStageId("3229974f");
    }

    @Override
    public void loadStage()
    {
        super.loadStage();

        AssetManager assetManager = Game.self().getAssetManager();

        // Asset keys must match those used by get in populateStage and by unload.
        assetManager.load("data/stage_007.txt", TextureAtlas.class);
        loadSymbolButtonOnFont(assetManager);
        loadSymbolButtonOffFont(assetManager);
        loadSymbolFont(assetManager);

        assetManager.load("sfx/code_lock_button_0.ogg", Sound.class);
        assetManager.load("sfx/code_lock_button_1.ogg", Sound.class);
        assetManager.load("sfx/code_lock_button_2.ogg", Sound.class);
        assetManager.load("sfx/code_lock_button_3.ogg", Sound.class);
        assetManager.load("sfx/error.ogg", Sound.class);
        assetManager.load("sfx/open_exit.ogg", Sound.class);
        assetManager.load("sfx/trigger_on.ogg", Sound.class);
        assetManager.load("sfx/code_lock_in.ogg", Sound.class);
        assetManager.load("sfx/leaf_move.ogg", Sound.class);

        loadHints("stage_007");
    }

    private void loadSymbolButtonOnFont(AssetManager manager)
    {
        FreetypeFontLoader.FreeTypeFontLoaderParameter parameters = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        parameters.fontFileName = "fonts/SUBWT.ttf";
        parameters.fontParameters.size = 64;
        // Only these eight symbol glyphs are generated, so text outside this set cannot be drawn
        // with this font.
        parameters.fontParameters.characters = "09AENSWZ";
        parameters.fontParameters.color = new Color(0xEBF0F0FF);

        // The key differs from fontFileName; unload releases the font by this same key.
        manager.load("symbol_on_font.ttf", BitmapFont.class, parameters);
    }

    private void loadSymbolButtonOffFont(AssetManager manager)
    {
        FreetypeFontLoader.FreeTypeFontLoaderParameter parameters = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        parameters.fontFileName = "fonts/SUBWT.ttf";
        parameters.fontParameters.size = 64;
        parameters.fontParameters.characters = "09AENSWZ";
        // Same glyphs and size as the "on" font but in a darker colour, for buttons that are not
        // powered.
        parameters.fontParameters.color = new Color(0x373C3CFF);

        manager.load("symbol_off_font.ttf", BitmapFont.class, parameters);
    }

    private void loadSymbolFont(AssetManager manager)
    {
        FreetypeFontLoader.FreeTypeFontLoaderParameter parameters = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        parameters.fontFileName = "fonts/SUBWT.ttf";
        parameters.fontParameters.size = 74;
        // Adds '-' to the symbol set and uses a larger size than the button fonts.
        parameters.fontParameters.characters = "09AENSWZ-";
        parameters.fontParameters.color = new Color(0x373C3CFF);

        manager.load("symbol_font.ttf", BitmapFont.class, parameters);
    }

    @Override
    public void populateStage()
    {
        AssetManager assetManager = Game.self().getAssetManager();
        TextureAtlas atlas = assetManager.get("data/stage_007.txt");
        TextureAtlas reuseAtlas = assetManager.get("data/reuse_00.txt");

        SimpleActor bg = new SimpleActor(atlas.findRegion("Background"));
        // Centres the background vertically on y = 480.
        bg.setPosition(0, 480 - bg.getHeight() / 2);

        Drawable exitDrawable = new Image(reuseAtlas.findRegion("ButtonNextLevel")).getDrawable();
        Drawable exitDrawableDown = new Image(reuseAtlas.findRegion("ButtonNextLevelDown")).getDrawable();
        Button btnNext = new Button(exitDrawable, exitDrawableDown);
        btnNext.setPosition(EXIT_X, EXIT_Y);
        btnNext.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);

                Game.self().playSound("sfx/click.ogg");
                nextStage();
            }
        });

        exitCap = new SimpleActor(atlas.findRegion("Cover"));
        // Centres the cover over the exit button using both actors' sizes.
        exitCap.setPosition(EXIT_X + btnNext.getWidth() / 2 - exitCap.getWidth() / 2,
                EXIT_Y + btnNext.getHeight() / 2 - exitCap.getHeight() / 2);

        trigger = new SimpleActor(atlas.findRegion("Trigger"));
        trigger.setPosition(TRIGGER_X, TRIGGER_Y);

        // Invisible hit area fixed at the trigger's starting spot; it stays put when the trigger
        // slides, so it keeps taking clicks.
        Actor touchableTrigger = new Actor();
        touchableTrigger.setSize(74, 37);
        // setBounds resets the position to 0,0, and the following setPosition moves the area back
        // onto the trigger.
        touchableTrigger.setBounds(0, 0, touchableTrigger.getWidth(), touchableTrigger.getHeight());
        touchableTrigger.setPosition(TRIGGER_X, TRIGGER_Y);
        touchableTrigger.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                super.clicked(event, x, y);

                // First click reveals the trigger, and a later click after the leaf has settled
                // activates it; any other click does nothing.
                if (!triggerFound)
                {
                    triggerFound = true;

                    Game.self().playSound("sfx/leaf_move.ogg");
                    // Rotates the leaf -12 degrees over 1 second with a swing ease, then allows
                    // the trigger to be activated.
                    leaf.addAction(Actions.sequence(
                            Actions.rotateBy(-12, 1, Interpolation.swing),
                            Actions.run(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    triggerClickable = true;
                                }
                            })
                    ));
                }
                else if (triggerClickable)
                {
                    triggerClickable = false;

                    Game.self().playSound("sfx/trigger_on.ogg");
                    // Slides the trigger 39 units right over 0.7 seconds and powers the buttons
                    // only after the slide ends.
                    trigger.addAction(Actions.sequence(
                            Actions.moveBy(39, 0, 0.7f),
                            Actions.run(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    triggerOn();
                                }
                            })
                    ));
                }
            }
        });

        leaf = new SimpleActor(reuseAtlas.findRegion("Leaf"));
        leaf.setPosition(LEAF_X, LEAF_Y);
        // The leaf is added above the hit area, so it must not take touches or it would block
        // clicks on the trigger.
        leaf.setTouchable(Touchable.disabled);

        display = new CodeDisplay();
        display.setPosition(640 - display.getWidth() / 2, 840);

        // Add order sets draw order: the cover draws over the exit button and the leaf over the
        // trigger.
        addActor(bg);
        addActor(btnNext);
        addActor(exitCap);
        addActor(trigger);
        addActor(touchableTrigger);
        addActor(leaf);
        addActor(display);

        // Fills the left column from the top down, storing buttons in order so index i matches
        // connectionMap keys.
        float offset = BUTTON_Y;
        for (int i = 0; i < 4; i++)
        {
            SymbolButton button = new SymbolButton();
            button.setPosition(BUTTON_X_1, offset);

            addActor(button);

            buttons[i] = button;

            offset -= BUTTON_Y_MARGIN;
        }

        offset = BUTTON_Y;
        // Same layout for the right column, with the offset reset to the top row.
        for (int i = 4; i < 8; i++)
        {
            SymbolButton button = new SymbolButton();
            button.setPosition(BUTTON_X_2, offset);

            addActor(button);

            buttons[i] = button;

            offset -= BUTTON_Y_MARGIN;
        }

        combMap.put("0", "9");
        combMap.put("9", "0");
        combMap.put("A", "Z");
        combMap.put("Z", "A");
        combMap.put("N", "S");
        combMap.put("S", "N");
        combMap.put("E", "W");
        combMap.put("W", "E");

        connectionMap.put(0, 6);
        connectionMap.put(1, 7);
        connectionMap.put(2, 5);
        connectionMap.put(3, 4);

        SimpleActor bigGear1 = new SimpleActor(reuseAtlas.findRegion("Gear"));
        bigGear1.setOrigin(Align.center);
        bigGear1.setPosition(5, 630);
        bigGear1.setScale(0.8f);

        SimpleActor smallGear1 = new SimpleActor(reuseAtlas.findRegion("GearSmall1"));
        smallGear1.setOrigin(Align.center);
        // Vertically centres the small gear on the big gear.
        smallGear1.setPosition(162, bigGear1.getY() + bigGear1.getHeight() / 2 - smallGear1.getHeight() / 2);
        smallGear1.setScale(0.8f);
        smallGear1.setRotation(-26);

        SimpleActor bigGear2 = new SimpleActor(reuseAtlas.findRegion("Gear"));
        bigGear2.setOrigin(Align.center);
        bigGear2.setPosition(1060, 125);
        bigGear2.setScale(0.8f);

        SimpleActor smallGear2 = new SimpleActor(reuseAtlas.findRegion("GearSmall1"));
        smallGear2.setOrigin(Align.center);
        smallGear2.setPosition(1006, 232);
        smallGear2.setScale(0.8f);

        addActor(bigGear1);
        addActor(smallGear1);
        addActor(bigGear2);
        addActor(smallGear2);

        // forever repeats each rotation endlessly; opposite signs make neighbouring gears turn in
        // opposite directions.
        bigGear1.addAction(Actions.forever(Actions.rotateBy(360, GEAR_DUR)));
        smallGear1.addAction(Actions.forever(Actions.rotateBy(-720, GEAR_DUR)));
        bigGear2.addAction(Actions.forever(Actions.rotateBy(-360, GEAR_DUR)));
        smallGear2.addAction(Actions.forever(Actions.rotateBy(720, GEAR_DUR)));

        super.populateStage();
    }

    public void enterSymbol(String symbol)
    {
        display.enter(symbol);
    }

    // Each left button must show the opposite symbol of its connected right button,
    // and no symbol pair may be reused
    public void testConnection()
    {
        // Used as a set of symbols already used by earlier pairs; the values are ignored.
        HashMap<String, String> uncheckedSymbols = new HashMap<String, String>();
        boolean success = true;
        for (int i = 0; i < 4; i++)
        {
            String symbol1 = buttons[i].getSymbol();
            String symbol2 = buttons[connectionMap.get(i)].getSymbol();

            // Fails only when both symbols were already seen. Because a checked pair records both
            // its symbols, a later valid pair sharing one symbol would share both: left "A" and
            // right "Z" at index 0, then "Z" and "A" at index 1, fails here.
            if (uncheckedSymbols.get(symbol1) == null || uncheckedSymbols.get(symbol2) == null)
            {
                uncheckedSymbols.put(symbol1, "");
                uncheckedSymbols.put(symbol2, "");

                // For example left "N" needs right "S"; any other symbol ends the check at once.
                if (!symbol2.equals(combMap.get(symbol1)))
                {
                    success = false;

                    break;
                }
            }
            else
            {
                success = false;

                break;
            }
        }

        // Reached only when all four links hold four different opposite pairs, such as 0/9, A/Z,
        // N/S and E/W in any order.
        if (success)
        {
            Game.self().playSound("sfx/code_lock_in.ogg");
            display.powerOn();

            for (int i = 0; i < buttons.length; i++)
            {
                // Loops over all eight buttons, not just the left column.
                buttons[i].fix();
            }

            Game.self().unlockAchievement(Ach.YIN_AND_YANG);
            nextHint();
        }
    }

    private void triggerOn()
    {
        // Run by the trigger slide's end action; powers every button.
        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i].powerOn();
        }

        nextHint();
    }

    public void openExit()
    {
        Game.self().playSound("sfx/open_exit.ogg");
        // Slides the cover right by its width minus 20 over 2 seconds, so it still overlaps its
        // starting area by a 20-unit strip.
        exitCap.addAction(Actions.moveBy(exitCap.getWidth() - 20, 0, 2));

        nextHint();
    }

    @Override
    public void unload()
    {
        // Releases by the same keys every asset queued in loadStage.
        super.unload();

        AssetManager assetManager = Game.self().getAssetManager();

        assetManager.unload("data/stage_007.txt");
        assetManager.unload("symbol_font.ttf");
        assetManager.unload("symbol_on_font.ttf");
        assetManager.unload("symbol_off_font.ttf");
        assetManager.unload("sfx/code_lock_button_0.ogg");
        assetManager.unload("sfx/code_lock_button_1.ogg");
        assetManager.unload("sfx/code_lock_button_2.ogg");
        assetManager.unload("sfx/code_lock_button_3.ogg");
        assetManager.unload("sfx/error.ogg");
        assetManager.unload("sfx/open_exit.ogg");
        assetManager.unload("sfx/trigger_on.ogg");
        assetManager.unload("sfx/code_lock_in.ogg");
        assetManager.unload("sfx/leaf_move.ogg");
    }
}
