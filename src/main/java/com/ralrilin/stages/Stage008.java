/*
 * Runs one puzzle screen in three phases: arranging four arithmetic signs, tracing a path through
 * a 5×5 tile grid, and entering a three-tile arrow code. The seven, six and five buttons spin
 * neighbouring signs, and their callbacks swap the matching slots of operations. The power button
 * starts a timed lamp sequence in act, which then evaluates 8 ? 7 ? 6 ? 5 ? 4 through
 * isCorrectChain. A result of 14 clears offMode so the tile listeners start following the turns
 * table. Checking every tile and then pressing the centre enters pass mode, and openGates later
 * makes the exit button lead to the next stage.
 */
package com.ralrilin.stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.IconButton;
import com.ralrilin.actors.Sign;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;

import java.util.HashMap;

public class Stage008 extends SimpleStage {
    /**
     * Seconds between lighting one chain lamp and the next, and also the delay before the result
     * is judged once the last lamp is lit.
     */
    private static final float CHAIN_TIMEOUT = 0.35f;
    
    /**
     * Signs in evaluation order: slot i combines the running value with the i-th operand in
     * isCorrectChain, so swapping slots changes the result.
     */
    private Sign[] operations = new Sign[4];
    /**
     * tiles holds the grid in row-major order, index = row * 5 + column counted from the top-left,
     * so 12 is the centre; chain holds the six lamps in the order they light.
     */
    private IconButton powerButton, sevenButton, sixButton, fiveButton, tiles[] = new IconButton[25], chain[] = new IconButton[6];
    /**
     * offMode ignores tile presses until the equation is solved, passMode switches tile presses
     * from path tracing to code entry, and exitUnlocked stops code checking once the gates are
     * open.
     */
    private boolean chainTest, exitUnlocked, offMode, passMode;
    /**
     * Countdown and next lamp index used by act while chainTest is set.
     */
    private float chainTimer;
    private int chainItem;
    private Button exitButton;
    private SimpleActor leftGate, rightGate;
    /**
     * Maps a tile index to the tiles that must be pressed next, in order, when the current path
     * starts from that tile.
     */
    private HashMap<Integer, Integer[]> turns = new HashMap<Integer, Integer[]>();
    /**
     * path is the tile whose turns entry is being followed, stepIndex the position within that
     * entry, and passItem the number of tiles pressed so far in pass mode.
     */
    private int path, stepIndex, passItem;
    /**
     * True until a starting tile has been picked, and set back by resetTiles.
     */
    private boolean firstStep = true;
    /**
     * Code typed so far in pass mode, built as ",a,b,c" from tile indices.
     */
    private String arrowsPass = "";
    /**
     * Each gate first spins for GATE_ROT_DUR seconds and then slides aside for GATE_OPEN_DUR
     * seconds.
     */
    private static final float GATE_OPEN_DUR = 1.6f, GATE_ROT_DUR = 1.2f;
    
    private Group arrowHint;
    
    /**
     * Icon region for each of the 25 tiles, indexed like tiles; entry 12 is the centre tile's exit
     * icon.
     */
    private String[] icons = new String[]{"Arrow1", "Arrow3", "Arrow1", "Arrow2", "Arrow2", "Arrow1", "Arrow3",
            "Arrow1", "Arrow2", "Arrow3", "Arrow2", "Arrow2", "TileExit", "Arrow2", "Arrow3", "Arrow1", "Arrow1",
            "Arrow1", "Arrow1", "Arrow2", "Arrow4", "Arrow2", "Arrow1", "Arrow4", "Arrow4"};
    
    /**
     * Icon rotation in degrees for each tile, indexed like icons.
     */
    private float[] degrees = new float[]{-90f, -180f, -180f, 90f, 90f, -90f, -180f, -90f, -180f, 90f, 0f, -90f, 0f, 0f,
            90f, -180f, 90f, 0f, 90f, 0f, -90f, -90f, -90f, 0f, 0f};
    
    public Stage008(Viewport viewport) {
        super(viewport);
        setStageId("0d8e0c20");
    }
    
    @Override
    public void loadStage() {
        // Queues this screen's atlases and sounds; unload releases the same list, so the two lists
        // must stay matched.
        super.loadStage();
        AssetManager assetManager = Game.self().getAssetManager();
        assetManager.load("data/stage_008.txt", TextureAtlas.class);
        assetManager.load("data/reuse_01.txt", TextureAtlas.class);
        assetManager.load("sfx/pipe_angle.ogg", Sound.class);
        assetManager.load("sfx/menu_lamp_0.ogg", Sound.class);
        assetManager.load("sfx/menu_lamp_1.ogg", Sound.class);
        assetManager.load("sfx/menu_lamp_2.ogg", Sound.class);
        assetManager.load("sfx/error.ogg", Sound.class);
        assetManager.load("sfx/dial_indicator_step.ogg", Sound.class);
        assetManager.load("sfx/figured_button.ogg", Sound.class);
        assetManager.load("sfx/code_lock_button_0.ogg", Sound.class);
        assetManager.load("sfx/open_exit_gates.ogg", Sound.class);
        loadHints("stage_008");
    }
    
    /**
     * Builds every actor, wires the listeners and fills the turns table. It expects the assets
     * queued in loadStage to be loaded, and AssetManager.get throws for any asset that is not.
     */
    @Override
    public void populateStage() {
        AssetManager assetManager = Game.self().getAssetManager();
        TextureAtlas atlas = assetManager.get("data/stage_008.txt");
        // reuse_00 is read but not queued in loadStage, so it has to be loaded already when this
        // runs.
        TextureAtlas reuse00 = assetManager.get("data/reuse_00.txt");
        TextureAtlas reuse01 = assetManager.get("data/reuse_01.txt");
        
        // all actors
        SimpleActor a0 = new SimpleActor(atlas.findRegion("Background"));
        // The background is centred vertically on y = 480, and it is made untouchable so presses
        // pass through it to actors added before it.
        a0.setPosition(0f, 480f - a0.getHeight() / 2f);
        a0.setTouchable(Touchable.disabled);
        
        Drawable buttonNextLevelUp = new Image(reuse00.findRegion("ButtonNextLevel")).getDrawable();
        Drawable buttonNextLevelDown = new Image(reuse00.findRegion("ButtonNextLevelDown")).getDrawable();
        exitButton = new Button(buttonNextLevelUp, buttonNextLevelDown);
        // Centres the exit button 28 units right of x = 640 and 8 units below y = 480; the gates
        // and gear are placed relative to it.
        exitButton.setPosition(640f - exitButton.getWidth() / 2 + 28f,
                480f - exitButton.getHeight() / 2 - 8f);
        
        leftGate = new SimpleActor(reuse01.findRegion("GatesLeft"));
        // The left gate's right edge and the right gate's left edge both meet at the exit button's
        // centre, which covers the button.
        leftGate.setPosition(exitButton.getX() + exitButton.getWidth() / 2 - leftGate.getWidth(),
                exitButton.getY() + exitButton.getHeight() / 2 - leftGate.getHeight() / 2);
        // Each gate rotates about its inner edge, the edge where the two gates meet.
        leftGate.setOrigin(leftGate.getWidth(), leftGate.getHeight() / 2);
        
        rightGate = new SimpleActor(reuse01.findRegion("GatesRight"));
        rightGate.setPosition(exitButton.getX() + exitButton.getWidth() / 2,
                exitButton.getY() + exitButton.getHeight() / 2 - rightGate.getHeight() / 2);
        rightGate.setOrigin(0f, rightGate.getHeight() / 2);
        
        SimpleActor gear = new SimpleActor(reuse00.findRegion("Gear"));
        gear.setOrigin(Align.center);
        gear.setPosition(exitButton.getX() + 115f, exitButton.getY() + exitButton.getHeight() / 2 - gear.getHeight() / 2);
        // Shrunk to 70% around its centre and turned by the forever action added further down, one
        // full clockwise turn every 28 seconds.
        gear.setScale(0.7f);
        
        Drawable groupNumButtonUp = new Image(atlas.findRegion("ButtonNum")).getDrawable();
        Drawable groupNumButtonDown = new Image(atlas.findRegion("ButtonNumDown")).getDrawable();
        powerButton = new IconButton(groupNumButtonUp, groupNumButtonDown, groupNumButtonDown, atlas.findRegion("SwitchOn"));
        powerButton.setPosition(545f, 701f);
        // The power button only starts the chain test; act does the lamp timing and the checking.
        powerButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/click.ogg");
                powerOn();
            }
        });
        
        IconButton icon8 = new IconButton(groupNumButtonUp, groupNumButtonDown, groupNumButtonDown, atlas.findRegion("Icon8"));
        icon8.setPosition(646f, 599f);
        icon8.setTouchable(Touchable.disabled);
        
        sevenButton = new IconButton(groupNumButtonUp, groupNumButtonDown, groupNumButtonDown, atlas.findRegion("Icon7"));
        sevenButton.setPosition(876f, 598f);
        sevenButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The click locks all four control buttons and starts spinning the signs on both
                // sides of the button around its centre. The swap of operations[0] and
                // operations[1] and the unlock come later, in sevenButtonCallback; the six and
                // five buttons follow the same pattern.
                lockButtons();
                Game.self().playSound("sfx/click.ogg");

                float px = sevenButton.getX() + sevenButton.getWidth() / 2f;
                float py = sevenButton.getY() + sevenButton.getHeight() / 2f;
                operations[0].spin(px, py, 180, 225, -1, 0);
                operations[1].spin(px, py, -45, 135, -1, -1);
                Game.self().playSound("sfx/pipe_angle.ogg");
            }
        });
        
        sixButton = new IconButton(groupNumButtonUp, groupNumButtonDown, groupNumButtonDown, atlas.findRegion("Icon6"));
        sixButton.setPosition(1038f, 438f);
        sixButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                lockButtons();
                Game.self().playSound("sfx/click.ogg");

                float px = sixButton.getX() + sixButton.getWidth() / 2f;
                float py = sixButton.getY() + sixButton.getHeight() / 2f;
                operations[1].spin(px, py, 135, 135, 1, -1);
                operations[2].spin(px, py, -90, 225, 1, 1);
                Game.self().playSound("sfx/pipe_angle.ogg");
            }
        });
        
        fiveButton = new IconButton(groupNumButtonUp, groupNumButtonDown, groupNumButtonDown, atlas.findRegion("Icon5"));
        fiveButton.setPosition(958, 244);
        fiveButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                lockButtons();
                Game.self().playSound("sfx/click.ogg");

                float px = fiveButton.getX() + fiveButton.getWidth() / 2f;
                float py = fiveButton.getY() + fiveButton.getHeight() / 2f;
                operations[2].spin(px, py, 45, 180, -1, -1);
                operations[3].spin(px, py, 225, 180, -1, 2);
                Game.self().playSound("sfx/pipe_angle.ogg");
            }
        });
        
        IconButton icon4 = new IconButton(groupNumButtonUp, groupNumButtonDown, groupNumButtonDown, atlas.findRegion("Icon4"));
        icon4.setPosition(766f, 164f);
        icon4.setTouchable(Touchable.disabled);
        
        IconButton icon14 = new IconButton(groupNumButtonUp, groupNumButtonDown, groupNumButtonDown, atlas.findRegion("Icon14"));
        icon14.setPosition(575f, 243f);
        icon14.setTouchable(Touchable.disabled);
        
        gear.addAction(Actions.forever(Actions.rotateBy(-360f, 28f)));
        
        // signs
        
        Sign s0 = new Sign(Sign.OP_ADD);
        // Each sign sits between two lamps; the first is centred vertically on the seven button.
        s0.setPosition(782f, sevenButton.getY() + sevenButton.getHeight() / 2f - s0.getHeight() / 2f);
        operations[0] = s0;
        
        Sign s1 = new Sign(Sign.OP_SUB);
        s1.setPosition(975f, 537f);
        operations[1] = s1;
        
        Sign s2 = new Sign(Sign.OP_DIV);
        s2.setPosition(1057f, 343f);
        operations[2] = s2;
        
        Sign s3 = new Sign(Sign.OP_MUL);
        s3.setPosition(897f, 183f);
        operations[3] = s3;
        
        // equals sign
        Group eqSignGroup = new Group();
        Actor signFrame = new SimpleActor(atlas.findRegion("SignFrame"));
        Actor iconEquals = new SimpleActor(atlas.findRegion("IconEquals"));
        iconEquals.setPosition(signFrame.getWidth() / 2f - iconEquals.getWidth() / 2f,
                signFrame.getHeight() / 2f - iconEquals.getHeight() / 2f);
        // The equals sign is centred vertically on the 14 lamp, the result the equation must
        // reach.
        eqSignGroup.setPosition(705f, icon14.getY() + icon14.getHeight() / 2f - signFrame.getHeight() / 2f);
        eqSignGroup.addActor(signFrame);
        eqSignGroup.addActor(iconEquals);
        
        // Lamps light in this order, following the equation from left to right: 8, 7, 6, 5, 4 and
        // then the result 14.
        chain[0] = icon8;
        chain[1] = sevenButton;
        chain[2] = sixButton;
        chain[3] = fiveButton;
        chain[4] = icon4;
        chain[5] = icon14;
        
        // arrows
        arrowHint = new Group();
        TextureAtlas.AtlasRegion r = atlas.findRegion("Arrow1");
        TextureRegion tr = new TextureRegion(r);
        tr.flip(false, true);
        // Builds four copies of Arrow1 spaced 62 units apart, starting at x = 167, with the first,
        // third and every odd-numbered one flipped vertically; the group stays hidden until pass
        // mode.
        float x = 167f, y = 748f;
        boolean flip = true;
        for (int i = 0; i < 4; i++) {
            Actor a = new SimpleActor(flip ? tr : r);
            a.setPosition(x, y);
            arrowHint.addActor(a);
            x += 62f;
            flip = !flip;
        }
        arrowHint.setVisible(false);
        
        // Scene2d draws children in the order they are added, so the background draws over the
        // exit button and gates added before it.
        addActor(exitButton);
        addActor(leftGate);
        addActor(rightGate);
        addActor(a0);
        addActor(gear);
        addActor(powerButton);
        addActor(icon8);
        addActor(sevenButton);
        addActor(sixButton);
        addActor(fiveButton);
        addActor(icon4);
        addActor(icon14);
        addActor(eqSignGroup);
        addActor(arrowHint);
        
        for (int i = 0; i < operations.length; i++) {
            addActor(operations[i]);
        }
        
        // Tile presses are ignored until enableMaze clears this flag.
        offMode = true;
        
        // tiles
        Drawable tileUp = new Image(atlas.findRegion("ButtonTile")).getDrawable();
        Drawable tileDown = new Image(atlas.findRegion("ButtonTileDown")).getDrawable();
        
        int index = 0;
        float tx, ty = 567f;
        // Lays out the grid row by row from y = 567 downward and x = 30 rightward, 102 units
        // apart. For example, index 7 is row 1, column 2 at (234, 465). All icons start hidden,
        // and each listener captures its own button b.
        for (int i = 0; i < 5; i++) {
            tx = 30f;
            for (int j = 0; j < 5; j++) {
                final IconButton b = new IconButton(tileUp, tileDown, tileDown, atlas.findRegion(icons[index]));
                b.setIconRotation(degrees[index]);
                b.setIconVisible(false);
                b.setPosition(tx, ty);
                b.setIndex(index);
                b.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        
                        Game.self().playSound("sfx/figured_button.ogg");
                        
                        // maze off
                        if (offMode) {
                            // While the maze is off, the press is undone so the tile does not stay
                            // checked.
                            b.setChecked(false);
                            return;
                        }
                        
                        // arrow code typing
                        if (passMode) {
                            // Each press in pass mode counts as a code digit and clears the
                            // exit-secret flag, so only a correct third press can leave it raised.
                            passItem++;
                            setExitSecret(false);
                            
                            // Indices are appended as decimal text, each after a comma, so
                            // 21, 7, 15 cannot read as 2, 17, 15.
                            arrowsPass += "," + b.getIndex();
                            
                            // A fourth press, or a press that leaves its tile unchecked (pressing
                            // an already-checked tile again), clears the grid and the typed code
                            // and restarts entry.
                            if (passItem == 4 || !b.isChecked()) {
                                for (int i = 0; i < tiles.length; i++) {
                                    tiles[i].setChecked(false);
                                }
                                
                                passItem = 0;
                                arrowsPass = "";
                                
                                Game.self().playSound("sfx/error.ogg");
                            } else if (passItem == 3 && !exitUnlocked){
                                // check the pass code entered
                                if (arrowsPass.equals(",2,17,15") || arrowsPass.equals(",15,17,2")) {
                                    // Only the exact three-tile sequence 2, 17, 15 or its reverse
                                    // 15, 17, 2 raises the flag; any other third press leaves it
                                    // cleared.
                                    setExitSecret(true);
                                }

                                // Writes the typed code to the application log on each third
                                // press.
                                Gdx.app.log("M-BOX-GAME", "Pass = " + arrowsPass);
                            }

                            return;
                        }

                        // select the path
                        if (firstStep) {
                            // The centre tile cannot start a path, so it is unchecked and ignored.
                            if (b.getIndex() == 12) {
                                b.setChecked(false);
                                return;
                            }
                            
                            b.setIconVisible(true);
                            path = b.getIndex();
                            firstStep = false;
                            stepIndex = 0;
                        } else {
                            // check the rule
                            int thisIndex = b.getIndex();

                            // Pressing the centre checks it first, so allTilesEnabled is true only
                            // when the other 24 tiles are already checked. Otherwise the grid is
                            // cleared, and because the centre tile is now unchecked, the rule
                            // check below also fails.
                            if (thisIndex == 12) {
                                if (allTilesEnabled()) {
                                    enablePassMode();
                                    return;
                                } else {
                                    resetTiles();
                                }
                            }

                            // The press must be the next expected tile and must leave that tile
                            // checked. For example, with path 0, pressing 1 ends the entry {1}, so
                            // tile 1 shows its icon and becomes the path. Pressing 6, 11 and 16
                            // then completes {6, 11, 16} and moves on to 16.
                            if (thisIndex == turns.get(path)[stepIndex] && b.isChecked()) {
                                stepIndex++;

                                // step is correct, next step
                                if (stepIndex == turns.get(path).length) {
                                    // When the whole turns entry has been pressed, the last tile
                                    // reveals its arrow and becomes the start of the next leg.
                                    b.setIconVisible(true);
                                    // choose the new path
                                    stepIndex = 0;
                                    path = thisIndex;
                                }
                            } else {
                                // wrong step, path is invalid -- reset
                                resetTiles();
                            }
                        }
                    }
                });
                
                addActor(b);
                tiles[index] = b;
                index++;
                tx += 102f;
            }
            ty -= 102f;
        }
        
        // paths
        turns.put(0, new Integer[]{1});
        turns.put(1, new Integer[]{6, 11, 16});
        turns.put(2, new Integer[]{7});
        turns.put(3, new Integer[]{2, 1});
        turns.put(4, new Integer[]{3, 2});
        turns.put(5, new Integer[]{6});
        turns.put(6, new Integer[]{11, 16, 21});
        turns.put(7, new Integer[]{8});
        turns.put(8, new Integer[]{13, 18});
        turns.put(9, new Integer[]{8, 7, 6});
        turns.put(10, new Integer[]{5, 0});
        turns.put(11, new Integer[]{12, 13});
        // The centre's entry is empty, but path never becomes 12, because a press on 12 either
        // enters pass mode and returns or fails the checked test after the reset.
        turns.put(12, new Integer[]{});
        turns.put(13, new Integer[]{8, 3});
        turns.put(14, new Integer[]{13, 12, 11});
        turns.put(15, new Integer[]{20});
        turns.put(16, new Integer[]{15});
        turns.put(17, new Integer[]{12});
        turns.put(18, new Integer[]{17});
        turns.put(19, new Integer[]{14, 9});
        turns.put(20, new Integer[]{21, 22, 23, 24});
        turns.put(21, new Integer[]{22, 23});
        turns.put(22, new Integer[]{23});
        turns.put(23, new Integer[]{18, 13, 8, 3});
        turns.put(24, new Integer[]{19, 14, 9, 4});
        
        super.populateStage();
    }
    
    /**
     * Switches the grid to code entry. All tiles are unchecked with their icons revealed, the
     * arrow hint is shown, and the centre tile is shrunk away and made untouchable so it cannot be
     * part of the code.
     */
    private void enablePassMode() {
        passMode = true;
        
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].setChecked(false);
            tiles[i].setIconVisible(true);
        }
        
        showArrowHint();
        nextHint();
        
        // hide the center tile
        tiles[12].addAction(Actions.scaleTo(0f, 0f, 0.2f));
        // Disabling touch matters as well as the scale animation, because a zero-scale actor could
        // otherwise still receive presses.
        tiles[12].setTouchable(Touchable.disabled);
        
        Game.self().playSound("sfx/code_lock_button_0.ogg");
        Game.self().unlockAchievement(Ach.PATHFINDER);
    }
    
    /**
     * Clears the board after a mistake: every tile is unchecked, every icon except the centre exit
     * icon is hidden, and the next press picks a new starting tile.
     */
    private void resetTiles() {
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].setChecked(false);
            // keep the center tile icon visible
            if (i != 12) {
                tiles[i].setIconVisible(false);
            }
        }

        firstStep = true;
        Game.self().playSound("sfx/error.ogg");
    }

    /**
     * True only when all 25 tiles, the centre included, are checked.
     */
    private boolean allTilesEnabled() {
        for (int i = 0; i < tiles.length; i++) {
            if (!tiles[i].isChecked()) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Shifts the hint up 30 units, then animates it back down with a swing-out ease, so it ends
     * where populateStage placed it.
     */
    private void showArrowHint() {
        arrowHint.moveBy(0f, 30f);
        arrowHint.setVisible(true);
        arrowHint.addAction(Actions.moveBy(0f, -30f, 0.6f, Interpolation.swingOut));
    }
    
    /**
     * Called once the equation is correct; from then on, tile presses follow the path rules.
     */
    public void enableMaze() {
        offMode = false;
        tiles[12].animatedIconShow();
        Game.self().playSound("sfx/dial_indicator_step.ogg");
        nextHint();
    }
    
    /**
     * Drives the power-on sequence. Starting from CHAIN_TIMEOUT, lamp 0 lights after about 0.35 s
     * and lamp 5 after about 2.1 s, and the equation is judged at the next expiry, about 2.45 s.
     * Leftover negative time is dropped because the timer is reset rather than topped up.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        
        // power on procedure
        if (chainTest) {
            chainTimer -= delta;

            if (chainTimer < 0f) {
                // playLampOnSound reads chainItem before it is incremented, so each lamp gets its
                // own sound.
                if (chainItem < chain.length) {
                    chain[chainItem].setChecked(true);
                    playLampOnSound();
                    chainItem++;
                    chainTimer = CHAIN_TIMEOUT;
                } else {
                    // On success, the lamps and power button stay checked and the control buttons
                    // stay locked, so the signs can no longer be rearranged.
                    if (isCorrectChain()) {
                        enableMaze();
                    } else {
                        // On failure, every lamp and the power button are unlit and the controls
                        // are unlocked so the player can rearrange the signs again.
                        for (int i = 0; i < chain.length; i++) {
                            chain[i].setChecked(false);
                        }
                        
                        powerButton.setChecked(false);
                        unlockButtons();
                        Game.self().playSound("sfx/error.ogg");
                    }
                    
                    chainTest = false;
                }
            }
        }
    }
    
    /**
     * Cycles through three lamp sounds: items 0 and 3 use sound 0, items 1 and 4 sound 1, items 2
     * and 5 sound 2.
     */
    private void playLampOnSound() {
        switch (chainItem) {
            case 0:
                Game.self().playSound("sfx/menu_lamp_0.ogg");
                break;
            case 1:
                Game.self().playSound("sfx/menu_lamp_1.ogg");
                break;
            case 2:
                Game.self().playSound("sfx/menu_lamp_2.ogg");
                break;
            case 3:
                Game.self().playSound("sfx/menu_lamp_0.ogg");
                break;
            case 4:
                Game.self().playSound("sfx/menu_lamp_1.ogg");
                break;
            case 5:
                Game.self().playSound("sfx/menu_lamp_2.ogg");
                break;
        }
    }
    
    /**
     * Evaluates strictly left to right with no precedence, starting from 8 and using operands 7,
     * 6, 5, 4. The initial order +, −, ÷, × gives 8 + 7 = 15, − 6 = 9, ÷ 5 = 1.8, × 4 = 7.2, which
     * fails. The order ×, −, ÷, + gives 56, 50, 10, 14, which passes.
     */
    public boolean isCorrectChain() {
        int[] nums = new int[]{7, 6, 5, 4};
        boolean result = false;
        float c = 8f;
        
        // do the math
        for (int i = 0; i < operations.length; i++) {
            switch (operations[i].getOperation()) {
                case Sign.OP_ADD:
                    c += nums[i];
                    break;
                case Sign.OP_SUB:
                    c -= nums[i];
                    break;
                case Sign.OP_DIV:
                    c /= nums[i];
                    break;
                case Sign.OP_MUL:
                    c *= nums[i];
                    break;
            }
        }
        
        Gdx.app.log("M-BOX-GAME", "Result = " + c);

        // Exact float equality works for the passing order because 56, 50, 10 and 14 are all
        // represented exactly.
        if (c == 14f) result = true;
        return result;
    }
    
    /**
     * Locks the controls so no sign moves while the lamps light; act unlocks them only if the
     * check fails.
     */
    public void powerOn() {
        lockButtons();
        chainItem = 0;
        chainTimer = CHAIN_TIMEOUT;
        chainTest = true;
    }
    
    /**
     * Completes a seven-button press: it pops the button back up, swaps slots 0 and 1 to match the
     * spun signs, and restores input locked by the click.
     */
    public void sevenButtonCallback() {
        sevenButton.setChecked(false);
        Sign tmp = operations[0];
        operations[0] = operations[1];
        operations[1] = tmp;
        unlockButtons();
    }
    
    /**
     * Same as sevenButtonCallback, for slots 1 and 2.
     */
    public void sixButtonCallback() {
        sixButton.setChecked(false);
        Sign tmp = operations[1];
        operations[1] = operations[2];
        operations[2] = tmp;
        unlockButtons();
    }
    
    /**
     * Same as sevenButtonCallback, for slots 2 and 3.
     */
    public void fiveButtonCallback() {
        fiveButton.setChecked(false);
        Sign tmp = operations[2];
        operations[2] = operations[3];
        operations[3] = tmp;
        unlockButtons();
    }
    
    /**
     * Disables touch on the power button and the three swap buttons; the lamps for 8, 4 and 14 are
     * always untouchable.
     */
    private void lockButtons() {
        powerButton.setTouchable(Touchable.disabled);
        sevenButton.setTouchable(Touchable.disabled);
        sixButton.setTouchable(Touchable.disabled);
        fiveButton.setTouchable(Touchable.disabled);
    }
    
    private void unlockButtons() {
        powerButton.setTouchable(Touchable.enabled);
        sevenButton.setTouchable(Touchable.enabled);
        sixButton.setTouchable(Touchable.enabled);
        fiveButton.setTouchable(Touchable.enabled);
    }
    
    /**
     * Marks the exit as unlocked, which stops pass-mode code checks. It clears the exit-secret
     * flag and animates the gates away from the exit button.
     */
    public void openGates() {
        setExitSecret(false);
        exitUnlocked = true;
        Game.self().playSound("sfx/open_exit_gates.ogg");
        
        nextHint();
        
        // Each gate spins a full turn about its inner edge, then slides outward by its own width,
        // which uncovers the exit button.
        leftGate.addAction(Actions.sequence(
                Actions.rotateBy(360f, GATE_ROT_DUR, Interpolation.swingOut),
                Actions.moveBy(-leftGate.getWidth(), 0f, GATE_OPEN_DUR)));
        
        rightGate.addAction(Actions.sequence(
                Actions.rotateBy(360f, GATE_ROT_DUR, Interpolation.swingOut),
                Actions.moveBy(rightGate.getWidth(), 0f, GATE_OPEN_DUR)));
        
        // The exit button gets its only listener here, so pressing it does nothing before the
        // gates open.
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/click.ogg");
                nextStage();
            }
        });
    }
    
    /**
     * Releases exactly the assets queued in loadStage; reuse_00 and the click sound are not
     * released here.
     */
    @Override
    public void unload() {
        super.unload();
        AssetManager assetManager = Game.self().getAssetManager();
        assetManager.unload("data/stage_008.txt");
        assetManager.unload("data/reuse_01.txt");
        assetManager.unload("sfx/pipe_angle.ogg");
        assetManager.unload("sfx/menu_lamp_0.ogg");
        assetManager.unload("sfx/menu_lamp_1.ogg");
        assetManager.unload("sfx/menu_lamp_2.ogg");
        assetManager.unload("sfx/error.ogg");
        assetManager.unload("sfx/dial_indicator_step.ogg");
        assetManager.unload("sfx/figured_button.ogg");
        assetManager.unload("sfx/code_lock_button_0.ogg");
        assetManager.unload("sfx/open_exit_gates.ogg");
    }
}
