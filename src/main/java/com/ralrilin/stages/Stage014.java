/*
 * One puzzle stage with two steps, a code lock and then a tile field. The player enters the
 * current time on the code lock; a match slides the lock aside and gives the power button its
 * click listener. Powering on enables a 4×4 field of 0/1 tiles, where each click flips a whole row
 * plus the column. When every tile shows 1, the gates over the exit button spin and slide apart,
 * and the exit button then advances to the next stage. The flags tilesOn, tilesLocked, unlocked
 * and gatesOpened make each step run once and block input while delayed actions are pending.
 */
package com.ralrilin.stages;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.CodeLock;
import com.ralrilin.actors.IconButton;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.ZeroOneButton;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Stage014 extends SimpleStage {
    /**
     * Indexed [row][column]; each button also stores its own (row, column) through setPos, and
     * tileClick uses that to find neighbours.
     */
    private ZeroOneButton[][] tiles = new ZeroOneButton[4][4];

    private Actor leftGate;
    private Actor rightGate;

    /**
     * True while a click's delayed check is pending, during the 0.5 s after power-on, and for good
     * once the field is solved.
     */
    private boolean tilesLocked;
    private boolean tilesOn;
    private boolean unlocked;

    private Button exitButton;
    private IconButton powerOnButton;
    private CodeLock codeLock;

    private boolean gatesOpened;

    /**
     * Index of the next click sound, cycling 0 to 3.
     */
    private int soundNum;

    private static final float TILES_X = 848f;
    private static final float TILES_Y = 459f;

    /**
     * Initial tile values by [row][column]. It has four zeros, at (1,1), (1,3), (2,0) and (3,0).
     */
    private static final int[][] START_STATE = {
            {1, 1, 1, 1},
            {1, 0, 1, 0},
            {0, 1, 1, 1},
            {0, 1, 1, 1}
    };

    /**
     * Also reused as the slide time of the code lock after a correct code.
     */
    private static final float GATE_ROT_DUR = 1.2f;
    private static final float GATE_OPEN_DUR = 1.6f;

    public Stage014(Viewport viewport) {
        super(viewport);
        setStageId("e8a85149");
    }

    @Override
    public void loadStage() {
        super.loadStage();
        AssetManager am = Game.self().getAssetManager();
        am.load("data/stage_014.txt", TextureAtlas.class);
        am.load("data/reuse_01.txt", TextureAtlas.class);

        // Builds the digit font for the code lock. Only the ten digits are generated, at size 62,
        // in a dark grey of RGB 55/60/60.
        FreetypeFontLoader.FreeTypeFontLoaderParameter cnt =
                new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        cnt.fontFileName = "fonts/SUBWT.ttf";
        cnt.fontParameters.size = 62;
        cnt.fontParameters.characters = "0123456789";


        cnt.fontParameters.color = new Color(55f / 255f, 60f / 255f, 60f / 255f, 1);
        am.load("code_lock_font.ttf", BitmapFont.class, cnt);


        am.load("sfx/code_lock_button_0.ogg", Sound.class);
        am.load("sfx/code_lock_button_1.ogg", Sound.class);
        am.load("sfx/code_lock_button_2.ogg", Sound.class);
        am.load("sfx/code_lock_button_3.ogg", Sound.class);
        am.load("sfx/code_lock_in.ogg", Sound.class);
        am.load("sfx/figured_button.ogg", Sound.class);
        am.load("sfx/error.ogg", Sound.class);
        am.load("sfx/code_panel_on.ogg", Sound.class);
        am.load("sfx/open_exit_gates.ogg", Sound.class);

        loadHints("stage_014");
    }

    @Override
    public void populateStage() {
        AssetManager am = Game.self().getAssetManager();
        TextureAtlas atlas = am.get("data/stage_014.txt");
        TextureAtlas atlas1 = am.get("data/reuse_00.txt");
        TextureAtlas atlas2 = am.get("data/reuse_01.txt");

        SimpleActor bg = new SimpleActor(atlas.findRegion("Background"));
        // Centers the background vertically on y = 480.
        bg.setPosition(0, 480 - bg.getHeight() / 2);
        bg.setTouchable(Touchable.disabled);

        Drawable drawable = new Image(atlas1.findRegion("ButtonNextLevel")).getDrawable();
        Drawable drawableDown = new Image(atlas1.findRegion("ButtonNextLevelDown")).getDrawable();
        exitButton = new Button(drawable, drawableDown);
        exitButton.setPosition(497, 329);

        leftGate = new SimpleActor(atlas2.findRegion("GatesLeft"));
        // Puts the left gate's right edge on the exit button's centre, centered vertically. The
        // origin set below sits on that edge, so the gate spins about the button's centre.
        leftGate.setPosition(exitButton.getX() + exitButton.getWidth()/2 - leftGate.getWidth(),
                exitButton.getY() + exitButton.getHeight()/2 - leftGate.getHeight()/2);
        leftGate.setOrigin(leftGate.getWidth(), leftGate.getHeight()/2);

        rightGate = new SimpleActor(atlas2.findRegion("GatesRight"));
        // Mirrors the left gate: its left edge and its origin sit on the exit button's centre.
        rightGate.setPosition(exitButton.getX() + exitButton.getWidth()/2,
                exitButton.getY() + exitButton.getHeight()/2 - rightGate.getHeight()/2);
        rightGate.setOrigin(0, rightGate.getHeight()/2);

        Drawable bd = new Image(atlas.findRegion("ButtonRound")).getDrawable();

        Drawable dd = new Image(atlas.findRegion("ButtonRoundDown")).getDrawable();

        powerOnButton = new IconButton(bd, dd, atlas.findRegion("Electricity"));
        powerOnButton.setPosition(292, 667);
        powerOnButton.setButtonScale(1.7f);

        codeLock = new CodeLock("data/stage_014.txt");
        codeLock.setPosition(1, 611);

        Drawable ed = new Image(atlas1.findRegion("ButtonSimple")).getDrawable();
        Drawable ekd = new Image(atlas1.findRegion("ButtonSimpleDown")).getDrawable();

        Button enterButton = new Button(ed, ekd);
        enterButton.setPosition(146, 435);

        enterButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/click.ogg");
                codeLockEnter();
            }
        });

        SimpleActor gear = new SimpleActor(atlas1.findRegion("Gear"));
        gear.setOrigin(Align.center);
        gear.setPosition(92, 15);

        SimpleActor gearSmall = new SimpleActor(atlas1.findRegion("GearSmall1"));
        gearSmall.setOrigin(Align.center);
        gearSmall.setPosition(166, 198);

        // Actors draw in the order they are added, so the exit button and gates are added before
        // the background and are drawn beneath it.
        addActor(exitButton);
        addActor(leftGate);
        addActor(rightGate);
        addActor(bg);
        addActor(powerOnButton);
        addActor(codeLock);
        addActor(enterButton);
        addActor(gear);
        addActor(gearSmall);

        Drawable td = new Image(atlas.findRegion("ButtonTile")).getDrawable();
        Drawable tdd = new Image(atlas.findRegion("ButtonTileDown")).getDrawable();

        Drawable tcd = new Image(atlas.findRegion("ButtonTileCracked", 1)).getDrawable();
        Drawable tcad = new Image(atlas.findRegion("ButtonTileCrackedDown", 2)).getDrawable();

        TextureAtlas.AtlasRegion zero = atlas.findRegion("0");
        TextureAtlas.AtlasRegion one = atlas.findRegion("1");

        float x = TILES_X;
        float y = TILES_Y;
        int count = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                Drawable drawableTile = td;
                Drawable drawableTileDown = tdd;
                // count 12 is row 3, column 0, the only tile drawn with the cracked textures.
                if (count == 12) {
                    drawableTile = tcd;
                    drawableTileDown = tcad;
                }
                final ZeroOneButton button = new ZeroOneButton(drawableTile, drawableTileDown, zero, one);
                button.setPosition(x, y);
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        Vector2 coords = button.getPos();
                        tileClick(coords);
                    }
                });
                tiles[i][j] = button;
                button.setPos(new Vector2(i, j), START_STATE[i][j]);
                addActor(button);
                count++;
                // Tiles sit on a 102-pixel grid. Row i is at y = 459 − 102·i and column j at x =
                // 848 + 102·j, so tile (3,0) is at (848, 153).
                x += 102;
            }
            y -= 102;
            x = TILES_X;
        }

        gear.addAction(Actions.forever(Actions.rotateBy(-360, 36)));
        gearSmall.addAction(Actions.forever(Actions.rotateBy(720, 36)));

        super.populateStage();
    }

    /**
     * Flips all four tiles in row pos.x, then the tile in column pos.y of each other row, so seven
     * tiles change. Clicking (1,2) flips (1,0)…(1,3) plus (0,2), (2,2) and (3,2). Further clicks
     * are refused for 0.6 s until the check runs.
     */
    private synchronized void tileClick(Vector2 pos) {
        // Clicks before power-on or while locked only play the plain button sound and change
        // nothing.
        if (!tilesOn || tilesLocked) {
            Game.self().playSound("sfx/figured_button.ogg");
            return;
        }
        tilesLocked = true;
        clickSound();
        for (int i = 0; i < 4; i++) {
            tiles[(int) pos.x][i].invert();
        }
        for (int i = 0; i < 4; i++) {
            // Skips the clicked row, which the first loop has already flipped, so the shared tile
            // is inverted once, not twice.
            if (i == pos.x) continue;
            tiles[i][(int) pos.y].invert();
        }
        addAction(Actions.sequence(
                Actions.delay(0.6f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The all-zero check runs before the win check; the two can never both
                        // pass.
                        checkAch();
                        if (tilesFieldValid()) {
                            openGates();
                        } else {
                            // On a win, tilesLocked is left true, so the solved field stays
                            // frozen.
                            tilesLocked = false;
                        }
                    }
                })
        ));
    }

    /**
     * Unlocks the ZERO achievement when all sixteen tiles show 0. The labelled break stops the
     * scan at the first nonzero tile.
     */
    private void checkAch() {
        boolean countsZero = true;
        loop1:
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                if (tiles[i][j].getValue() != 0) {
                    countsZero = false;
                    break loop1;
                }
            }
        }
        if (countsZero) Game.self().unlockAchievement(Ach.ZERO);
    }

    /**
     * True only when all sixteen tiles show 1; the scan stops at the first tile that does not.
     */
    private boolean tilesFieldValid() {
        boolean flag = true;
        loop1:
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                if (tiles[i][j].getValue() != 1) {
                    flag = false;
                    break loop1;
                }
            }
        }
        return flag;
    }

    private void clickSound() {
        switch (soundNum) {
            case 0:
                Game.self().playSound("sfx/code_lock_button_0.ogg");
                break;
            case 1:
                Game.self().playSound("sfx/code_lock_button_1.ogg");
                break;
            case 2:
                Game.self().playSound("sfx/code_lock_button_2.ogg");
                break;
            case 3:
                Game.self().playSound("sfx/code_lock_button_3.ogg");
                break;
        }
        // Wraps after 3, so successive clicks play sounds 0, 1, 2, 3, 0, …
        if (soundNum + 1 > 3) soundNum = 0;
        else soundNum++;
    }

    /**
     * Runs once, from the power button. It enables every tile, then keeps them locked for 0.5 s
     * while the power-on sound plays.
     */
    private synchronized void onTilesField() {
        if (tilesOn) return;
        tilesOn = true;
        tilesLocked = true;
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                tiles[i][j].enableButton();
            }
        }
        Game.self().playSound("sfx/code_panel_on.ogg");
        addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        tilesLocked = false;
                    }
                })
        ));
    }

    /**
     * Accepts the entered code if it equals the current time as 24-hour HHmm or 12-hour hhmm. At
     * 14:05, either "1405" or "0205" works. Once it succeeds, later calls return at once.
     */
    private void codeLockEnter() {
        if (unlocked) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("HHmm");
        SimpleDateFormat format1 = new SimpleDateFormat("hhmm");
        String time = format.format(Calendar.getInstance().getTime());
        String time1 = format1.format(Calendar.getInstance().getTime());
        String current = codeLock.getCode();

        if (current.equals(time) || current.equals(time1)) {
            unlocked = true;

            // Slides the lock left by 85% of its width, leaving a sliver on screen.
            codeLock.addAction(Actions.moveBy(-codeLock.getWidth() * 0.85f, 0, GATE_ROT_DUR));

            // The power button gets its click listener only here, so before the code is accepted,
            // clicking it has no effect.
            powerOnButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onTilesField();
                    Game.self().playSound("sfx/figured_button.ogg");
                }
            });

            Game.self().playSound("sfx/code_lock_in.ogg");
            nextHint();
        } else {
            Game.self().playSound("sfx/error.ogg");
        }
    }

    /**
     * The gatesOpened guard makes the sound, achievement and hint happen once. Each gate spins a
     * full turn with a swing-out ease over 1.2 s, then slides outward by its own width over 1.6 s,
     * about 2.8 s in all.
     */
    private void openGates() {
        if (gatesOpened) return;
        gatesOpened = true;

        Game.self().playSound("sfx/open_exit_gates.ogg");
        Game.self().unlockAchievement(Ach.PUZZLE_01);
        nextHint();

        leftGate.addAction(Actions.sequence(
                Actions.rotateBy(360, GATE_ROT_DUR, Interpolation.swingOut),
                Actions.moveBy(-leftGate.getWidth(), 0, GATE_OPEN_DUR)
        ));
        rightGate.addAction(Actions.sequence(
                Actions.rotateBy(360, GATE_ROT_DUR, Interpolation.swingOut),
                Actions.moveBy(rightGate.getWidth(), 0, GATE_OPEN_DUR)
        ));

        // The exit button gets its listener only when the gates open, so it does nothing before
        // the puzzle is solved.
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/click.ogg");
                nextStage();
            }
        });
    }

    @Override
    public void unload() {
        super.unload();
        AssetManager assetManager = Game.self().getAssetManager();
        assetManager.unload("data/stage_014.txt");
        assetManager.unload("data/reuse_01.txt");
        assetManager.unload("code_lock_font.ttf");
        assetManager.unload("sfx/code_lock_button_0.ogg");
        assetManager.unload("sfx/code_lock_button_1.ogg");
        assetManager.unload("sfx/code_lock_button_2.ogg");
        assetManager.unload("sfx/code_lock_button_3.ogg");
        assetManager.unload("sfx/code_lock_in.ogg");
        assetManager.unload("sfx/figured_button.ogg");
        assetManager.unload("sfx/error.ogg");
        assetManager.unload("sfx/code_panel_on.ogg");
        assetManager.unload("sfx/open_exit_gates.ogg");
    }
}
