/*
 * Runs a puzzle stage in which arrow and A/B button presses are matched against two fixed code
 * sequences, and after the radar opens a gear is moved through a 7 by 15 grid maze to open the
 * exit gates. loadStage queues the assets, and populateStage builds the actors and the maze. The
 * button listeners feed moveAction and colorAction. Both methods advance radarPassIndex toward
 * openRadar, which makes the gear draggable; while mazeEnabled is false they advance kPassIndex
 * toward an achievement instead of driving the gear. After enableMaze, arrows slide the gear
 * through moveGear, a failed colour check sends it home through resetMaze, and reaching row 0,
 * column 14 calls openGates, which arms the exit button.
 */
package com.ralrilin.stages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Polygon;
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
import com.ralrilin.actors.MazePoint;
import com.ralrilin.actors.MovingGear;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;
import com.ralrilin.listeners.GearDragListener;

/**
 * Матрица и радар
 *
 */
public class Stage010 extends SimpleStage {

    /**
     * Colour codes compared against MazePoint.getColor() and the gear's current colour; lastColor
     * always holds one of them.
     */
    public static final int BLUE = 21;
    public static final int RED = 20;

    /**
     * Direction codes 1 to 4 and the action codes 10 and 11 share one value space, so RADAR_PASS
     * and K_PASS can mix arrow and button presses in one array.
     */
    private static final int MOVE_DOWN = 4;
    private static final int MOVE_UP = 3;
    private static final int MOVE_RIGHT = 2;
    private static final int MOVE_LEFT = 1;
    /**
     * Pixel distance per maze cell: 69 vertically, 80 horizontally, and 66 for a horizontal step
     * whose target column is 0, 1, 13 or 14.
     */
    private static final float MAZE_STEP_Y = 69;
    private static final float MAZE_STEP_X_ALT = 66;
    private static final float MAZE_STEP_X = 80;
    private static final float ARROW_Y_OFFSET = 5;
    /**
     * Seconds of slide animation per cell, so a three-cell slide lasts 0.6 s.
     */
    private static final float STEP_TIME = 0.2F;

    private static final int ACTION_A = 10;
    private static final int ACTION_B = 11;

    /**
     * Matched by both moveAction and colorAction while the radar is closed; completing all five
     * entries calls openRadar.
     */
    private static final int[] RADAR_PASS = new int[]{MOVE_RIGHT, ACTION_A, MOVE_DOWN, ACTION_A, MOVE_RIGHT};
    /**
     * Tracked only while the maze is disabled; completing all ten entries calls enableCheat.
     */
    private static final int[] K_PASS = new int[]{MOVE_UP, MOVE_UP, MOVE_DOWN, MOVE_DOWN, MOVE_LEFT, MOVE_RIGHT, MOVE_LEFT, MOVE_RIGHT, ACTION_B, ACTION_A};
    /**
     * Gates first spin for GATE_ROT_DUR, then slide apart for GATE_OPEN_DUR in openGates.
     */
    private static final float GATE_ROT_DUR = 1.2F;
    private static final float GATE_OPEN_DUR = 1.6F;

    private SimpleActor rightGate;
    private SimpleActor leftGate;
    private Button exitButton;
    private Group radar;
    private MovingGear movingGear;
    private Polygon gearPlace;

    /**
     * Set once by openRadar and never cleared here; once true, presses stop advancing
     * radarPassIndex.
     */
    private boolean radarIsOpen;
    /**
     * Number of leading RADAR_PASS entries matched so far, which is also the index of the next
     * expected code; it returns to 0 on a mismatch or a full match.
     */
    private int radarPassIndex;
    private int kPassIndex;
    /**
     * When true, arrows move the gear and A/B recolour it; set by enableMaze and cleared when the
     * gear reaches the goal cell.
     */
    private boolean mazeEnabled;

    /**
     * Grid indexed [y][x] with 7 rows and 15 columns; row 0 is the start row and y grows upward,
     * since MOVE_UP adds 1 and moves the gear up. A null entry is no cell, and the gear can
     * neither enter nor cross it.
     */
    private MazePoint[][] maze = new MazePoint[7][15];
    /**
     * Gear's grid cell; it starts at (0, 0) and resetMaze returns it there.
     */
    private Point current = new Point(0, 0);

    /**
     * Colour of the last check cell passed; a check passes only when its colour differs from this,
     * so passed checks must alternate colours.
     */
    private int lastColor = BLUE;

    public Stage010(Viewport port) {
        super(port);
        this.setStageId("370d4e0c");
    }

    @Override
    public void loadStage() {
        // super.loadStage runs first, then this stage's atlases and sounds are queued; unload
        // releases the same list, so the two must be edited together.
        super.loadStage();
        AssetManager mng = Game.self().getAssetManager();

        mng.load("data/stage_010.txt", TextureAtlas.class);
        mng.load("data/reuse_01.txt", TextureAtlas.class);

        mng.load("sfx/8bit_ach.ogg", Sound.class);
        mng.load("sfx/color_button_click.ogg", Sound.class);
        mng.load("sfx/figured_button.ogg", Sound.class);
        mng.load("sfx/button_set.ogg", Sound.class);
        mng.load("sfx/open_exit_gates.ogg", Sound.class);
        mng.load("sfx/pipe_angle_ext.ogg", Sound.class);
        mng.load("sfx/error.ogg", Sound.class);
        mng.load("sfx/drag.ogg", Sound.class);

        loadHints("stage_010");

    }

    @Override
    public void populateStage() {
        // The grid is filled before any actor is built; the mng.get calls below need their atlases
        // already loaded by the manager.
        fillMaze();

        AssetManager mng = Game.self().getAssetManager();
        TextureAtlas atlas = mng.get("data/stage_010.txt");
        TextureAtlas atlas2 = mng.get("data/reuse_00.txt");
        TextureAtlas atlas3 = mng.get("data/reuse_01.txt");

        SimpleActor background = new SimpleActor(atlas.findRegion("Background"));
        // Centres the background vertically on y = 480; with touch disabled, hits pass to the
        // actors drawn beneath it, such as the exit button.
        background.setPosition(0, 480 - background.getHeight() / 2);
        background.setTouchable(Touchable.disabled);
        SimpleActor bPart = new SimpleActor(atlas.findRegion("BackgroundPart"));
        bPart.setPosition(485, 187);

        Drawable dr = new Image(atlas2.findRegion("ButtonNextLevel")).getDrawable();
        Drawable dr2 = new Image(atlas2.findRegion("ButtonNextLevelDown")).getDrawable();
        exitButton = new Button(dr, dr2);
        exitButton.setPosition(1044, 539);

        leftGate = new SimpleActor(atlas3.findRegion("GatesLeft"));
        // The left gate's right edge sits on the exit button's centre and its origin is that
        // edge's midpoint, so openGates spins it about the centre before sliding it left.
        leftGate.setPosition(exitButton.getX() + exitButton.getWidth() / 2 - leftGate.getWidth(), exitButton.getY() + exitButton.getHeight() / 2 - leftGate.getHeight() / 2);
        leftGate.setOrigin(leftGate.getWidth(), leftGate.getHeight() / 2);

        rightGate = new SimpleActor(atlas3.findRegion("GatesRight"));
        // Mirror of the left gate: left edge on the button centre, origin at that edge's midpoint.
        rightGate.setPosition(exitButton.getX() + exitButton.getWidth() / 2, exitButton.getY() + exitButton.getHeight() / 2 - rightGate.getHeight() / 2);
        rightGate.setOrigin(0, rightGate.getHeight() / 2);

        radar = new Group();
        radar.setPosition(657, 620);

        SimpleActor radarBG = new SimpleActor(atlas.findRegion("Radar"));
        SimpleActor radarScan = new SimpleActor(atlas.findRegion("RadarScan"));
        radar.setSize(radarBG.getWidth(), radarBG.getHeight());
        // The scan's right-middle point is its origin and is placed at the radar's centre, so the
        // forever rotateBy(-360, 3) sweeps it around the centre once every 3 seconds.
        radarScan.setOrigin(radarScan.getWidth(), radarScan.getHeight() / 2);
        radarScan.setPosition(radarBG.getWidth() / 2 - radarScan.getWidth(), radarBG.getHeight() / 2 - radarScan.getHeight() / 2);
        radarScan.addAction(Actions.forever(Actions.rotateBy(-360, 3)));

        radar.addActor(radarBG);
        radar.addActor(radarScan);

        movingGear = new MovingGear();
        // The gear starts centred under the radar; radar is added after it and so is drawn above
        // it until openRadar slides the radar up and raises the gear.
        movingGear.setPosition(radar.getX() + radar.getWidth() / 2 - movingGear.getWidth() / 2, radar.getY() + radar.getHeight() / 2 - movingGear.getHeight() / 2);

        // A 75 by 75 square at (120, 129) handed to GearDragListener; resetMaze centres the gear
        // in it with the +37 offsets, and that spot is maze cell (0, 0).
        gearPlace = new Polygon(new float[]{0, 0, 75, 0, 75, 75, 0, 75});
        gearPlace.setPosition(120, 129);

        Drawable btnRedUp = new Image(atlas.findRegion("ButtonRed")).getDrawable();
        Drawable btnRedDown = new Image(atlas.findRegion("ButtonRedDown")).getDrawable();
        Drawable btnBlueUp = new Image(atlas.findRegion("ButtonBlue")).getDrawable();
        Drawable btnBlueDown = new Image(atlas.findRegion("ButtonBlueDown")).getDrawable();
        IconButton buttonA = new IconButton(btnRedUp, btnRedDown, atlas.findRegion("ButtonA"));
        buttonA.setPosition(300, 669);
        // A and B both go to colorAction, with true for A and false for B.
        buttonA.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/click.ogg");
                colorAction(true);
            }
        });

        IconButton buttonB = new IconButton(btnBlueUp, btnBlueDown, atlas.findRegion("ButtonB"));
        buttonB.setPosition(453, buttonA.getY());
        buttonB.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/color_button_click.ogg");
                colorAction(false);
            }
        });

        Drawable aBlackUp = new Image(atlas2.findRegion("ButtonSimple")).getDrawable();
        Drawable aBlackDown = new Image(atlas2.findRegion("ButtonSimpleDown")).getDrawable();
        IconButton arrowUp = new IconButton(aBlackUp, aBlackDown, atlas.findRegion("Arrow"));
        arrowUp.setPosition(139, 612);
        arrowUp.enableBadgeOffset(ARROW_Y_OFFSET);
        // Each arrow passes its own direction code to moveAction, which serves both code sequences
        // and the maze.
        arrowUp.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/figured_button.ogg");
                moveAction(MOVE_UP);
            }
        });

        IconButton arrowDown = new IconButton(aBlackUp, aBlackDown, atlas.findRegion("Arrow"));
        arrowDown.setPosition(139, 386);
        arrowDown.setIconRotation(-180);
        arrowDown.enableBadgeOffset(0);
        arrowDown.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/figured_button.ogg");
                moveAction(MOVE_DOWN);
            }
        });

        IconButton arrowLeft = new IconButton(aBlackUp, aBlackDown, atlas.findRegion("Arrow"));
        arrowLeft.setPosition(25, 499);
        arrowLeft.setIconRotation(90);
        arrowLeft.enableBadgeOffset(ARROW_Y_OFFSET);
        arrowLeft.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/figured_button.ogg");
                moveAction(MOVE_LEFT);
            }
        });

        IconButton arrowRight = new IconButton(aBlackUp, aBlackDown, atlas.findRegion("Arrow"));
        arrowRight.setPosition(253, 499);
        arrowRight.setIconRotation(-90);
        arrowRight.enableBadgeOffset(ARROW_Y_OFFSET);
        arrowRight.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/figured_button.ogg");
                moveAction(MOVE_RIGHT);
            }
        });

        SimpleActor smGear = new SimpleActor(atlas2.findRegion("GearSmall1"));
        smGear.setOrigin(Align.center);
        smGear.setPosition(548, 490);

        SimpleActor bGear = new SimpleActor(atlas2.findRegion("Gear"));
        bGear.setOrigin(Align.center);
        bGear.setPosition(597, 335);

        SimpleActor spGear = new SimpleActor(atlas2.findRegion("GearSmall"));
        spGear.setOrigin(Align.center);
        spGear.setPosition(1040, 241);
        spGear.setScale(1.4F);

        SimpleActor gGear = new SimpleActor(atlas2.findRegion("GearBig"));
        gGear.setOrigin(Align.center);
        gGear.setPosition(535, 125);

        // Decorative gears spin forever; smGear turns 720 degrees per 36 s, twice bGear's rate and
        // in the opposite direction.
        bGear.addAction(Actions.forever(Actions.rotateBy(360, 36)));
        smGear.addAction(Actions.forever(Actions.rotateBy(-720, 36)));
        spGear.addAction(Actions.forever(Actions.rotateBy(-360, 6)));
        gGear.addAction(Actions.forever(Actions.rotateBy(-360, 10)));

        // Add order sets draw order: actors added before background are drawn under it, and those
        // added after are drawn on top.
        this.addActor(bPart);
        this.addActor(bGear);
        this.addActor(gGear);
        this.addActor(smGear);
        this.addActor(spGear);
        this.addActor(exitButton);
        this.addActor(leftGate);
        this.addActor(rightGate);
        this.addActor(background);
        this.addActor(movingGear);
        this.addActor(radar);
        this.addActor(buttonA);
        this.addActor(buttonB);
        this.addActor(arrowUp);
        this.addActor(arrowDown);
        this.addActor(arrowLeft);
        this.addActor(arrowRight);

        super.populateStage();
    }

    /**
     * Only cells the gear can occupy or cross are filled, and every other entry stays null.
     * moveGear slides through cells flagged transfer and through transferWithCheck cells that pass
     * the colour rule, and it stops on any other filled cell.
     */
    private void fillMaze() {
        maze[0][0] = MazePoint.stop();
        maze[0][1] = MazePoint.check(true);
        maze[0][2] = MazePoint.stop();
        maze[0][3] = MazePoint.check(true);
        maze[0][4] = MazePoint.stop();
        maze[0][5] = MazePoint.transfer();
        // Row 0, column 7 stays null, so no horizontal slide along row 0 crosses from column 6 to
        // column 8.
        maze[0][6] = MazePoint.stop();
        maze[0][8] = MazePoint.stop();
        maze[0][9] = MazePoint.transfer();
        maze[0][10] = MazePoint.stop();
        maze[0][11] = MazePoint.check(true);
        maze[0][12] = MazePoint.stop();
        maze[0][13] = MazePoint.check(true);
        maze[0][14] = MazePoint.stop();

        maze[1][2] = MazePoint.check(false);
        maze[1][4] = MazePoint.check(false);
        maze[1][6] = MazePoint.transfer();
        maze[1][8] = MazePoint.transfer();
        maze[1][10] = MazePoint.transfer();
        maze[1][12] = MazePoint.check(false);

        maze[2][2] = MazePoint.stop();
        maze[2][3] = MazePoint.check(false);
        maze[2][4] = MazePoint.stop();
        maze[2][5] = MazePoint.check(true);
        maze[2][6] = MazePoint.stop();
        maze[2][8] = MazePoint.stop();
        maze[2][9] = MazePoint.check(true);
        maze[2][10] = MazePoint.stop();
        maze[2][11] = MazePoint.check(false);
        maze[2][12] = MazePoint.stop();

        maze[3][2] = MazePoint.check(true);
        maze[3][4] = MazePoint.check(true);
        maze[3][6] = MazePoint.check(true);
        maze[3][8] = MazePoint.check(false);
        maze[3][10] = MazePoint.check(true);
        maze[3][12] = MazePoint.check(true);

        maze[4][2] = MazePoint.stop();
        maze[4][3] = MazePoint.check(false);
        maze[4][4] = MazePoint.stop();
        maze[4][5] = MazePoint.check(false);
        maze[4][6] = MazePoint.stop();
        maze[4][7] = MazePoint.transfer();
        maze[4][8] = MazePoint.stop();
        maze[4][9] = MazePoint.check(true);
        maze[4][10] = MazePoint.stop();
        maze[4][11] = MazePoint.transfer();
        maze[4][12] = MazePoint.stop();

        maze[5][4] = MazePoint.check(false);
        maze[5][10] = MazePoint.check(false);

        maze[6][4] = MazePoint.stop();
        maze[6][5] = MazePoint.transfer();
        maze[6][6] = MazePoint.transfer();
        maze[6][7] = MazePoint.check(true);
        maze[6][8] = MazePoint.transfer();
        maze[6][9] = MazePoint.transfer();
        maze[6][10] = MazePoint.stop();
    }

    /**
     * Hands the arrows and A/B to the maze: afterwards moveAction moves the gear and colorAction
     * recolours it instead of feeding K_PASS.
     */
    public void enableMaze() {
        mazeEnabled = true;
        nextHint();
    }

    private void moveAction(int direction) {
        if (!radarIsOpen) {
            if (direction == RADAR_PASS[radarPassIndex]) {
                radarPassIndex++;
                if (radarPassIndex == RADAR_PASS.length) {
                    radarPassIndex = 0;
                    openRadar();
                }
            } else {
                // A mismatching press is rechecked against the first entry, so right, right, A,
                // down, A, right still opens the radar, because the second right restarts the
                // count at 1.
                radarPassIndex = 0;
                if (direction == RADAR_PASS[radarPassIndex]) radarPassIndex++;
            }
        }

        if (mazeEnabled) {
            // Presses during a running slide or reset are dropped, since the gear stays busy until
            // the animation's run step or resetMaze clears it.
            if (!movingGear.isBusy()) moveGear(direction);
        } else {
            // Same matching rule as the radar sequence, with a recheck of the first entry after a
            // mismatch.
            if (direction == K_PASS[kPassIndex]) {
                kPassIndex++;
                if (kPassIndex == K_PASS.length) {
                    kPassIndex = 0;
                    enableCheat();
                }
            } else {
                kPassIndex = 0;
                if (direction == K_PASS[kPassIndex]) kPassIndex++;
            }
        }
    }

    private void enableCheat() {
        Game.self().playSound("sfx/8bit_ach.ogg");
        Game.self().unlockAchievement(Ach.RETRO);
    }

    /**
     * Plans the whole slide before animating it. The loop walks from current in the pressed
     * direction and counts filled cells in step, and the end cell becomes current before the
     * animation starts.
     */
    private void moveGear(int direction) {
        if (direction == MOVE_LEFT || direction == MOVE_RIGHT) {
            int x0 = current.x;
            int step = 0;
            float dx = 0;
            boolean turn1 = false;

            do {
                x0 = x0 + (direction == MOVE_LEFT ? -1 : 1);
                if (x0 >= 0 && x0 < maze[0].length && maze[current.y][x0] != null) {
                    step++;
                    // Example from (0, 0) moving right onto a failing check at column 1: step is 1
                    // and dx is 66, the loop breaks, the gear slides 66 px in 0.2 s, and the run
                    // step sees transferWithCheck and calls resetMaze.
                    dx = dx + (x0 == 0 || x0 == 1 || x0 == 13 || x0 == 14 ? MAZE_STEP_X_ALT : MAZE_STEP_X);
                    if (maze[current.y][x0].transfer) continue;

                    // A check passes only if its colour equals the gear's current colour and
                    // differs from lastColor. lastColor is updated here during planning, so a
                    // second check of the same colour later in the same slide fails.
                    if (maze[current.y][x0].transferWithCheck && maze[current.y][x0].getColor() == movingGear.getCurrentColor() && maze[current.y][x0].getColor() != lastColor) {
                        lastColor = maze[current.y][x0].getColor();
                        turn1 = true;
                        continue;
                    }
                }

                // Reached either on an empty or off-grid cell, which step does not count, or on a
                // filled cell that ends the slide, which step already counted.
                break;
            } while (true);

            // step of 0 means the neighbour is empty or off the grid, so nothing moves and busy
            // stays false.
            if (step > 0) {
                movingGear.setBusy(true);
                // The run step reads maze[current.y][current.x], so every slide with step above 0
                // must end on a filled cell.
                current.x = x0;
                Game.self().playSound("sfx/drag.ogg");
                final boolean turn2 = turn1;
                movingGear.addAction(Actions.sequence(
                        Actions.moveBy((direction == MOVE_LEFT ? -1 : 1) * dx, 0, step * STEP_TIME),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Ending on a check cell means that check failed, so the gear is
                                // sent home. Otherwise busy clears and, if a check was passed,
                                // turnOn gets true when lastColor is BLUE, matching resetMaze's
                                // call.
                                if (maze[current.y][current.x].transferWithCheck) resetMaze();
                                else {
                                    movingGear.setBusy(false);
                                    if (turn2) movingGear.turnOn(lastColor != RED, true);

                                    // The goal is row 0, column 14 and is tested only after
                                    // horizontal slides. Reaching it disables the maze, so later
                                    // presses feed K_PASS again, and opens the gates.
                                    if (current.y == 0 && current.x == 14) {
                                        mazeEnabled = false;
                                        openGates();
                                    }
                                }
                            }
                        })
                ));
            }
        } else if (direction == MOVE_DOWN || direction == MOVE_UP) {
            int y0 = current.y;
            boolean turn1 = false;
            int step = 0;

            do {
                // MOVE_DOWN lowers y, and vertical steps are a fixed MAZE_STEP_Y each, so three
                // cells move the gear 207 px in 0.6 s.
                y0 = y0 + (direction == MOVE_DOWN ? -1 : 1);
                if (y0 >= 0 && y0 < maze.length && maze[y0][current.x] != null) {
                    step++;
                    if (maze[y0][current.x].transfer) continue;

                    if (maze[y0][current.x].transferWithCheck && maze[y0][current.x].getColor() == movingGear.getCurrentColor() && maze[y0][current.x].getColor() != lastColor) {
                        lastColor = maze[y0][current.x].getColor();
                        turn1 = true;
                        continue;
                    }
                }

                break;
            } while (true);

            if (step > 0) {
                movingGear.setBusy(true);
                current.y = y0;
                Game.self().playSound("sfx/drag.ogg");
                final boolean turn2 = turn1;
                movingGear.addAction(Actions.sequence(
                        Actions.moveBy(0, (direction == MOVE_DOWN ? -1 : 1) * MAZE_STEP_Y * step, step * STEP_TIME),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Same ending as the horizontal case, without the goal test.
                                if (maze[current.y][current.x].transferWithCheck) resetMaze();
                                else {
                                    movingGear.setBusy(false);
                                    if (turn2) movingGear.turnOn(lastColor != RED, true);
                                }
                            }
                        })
                ));
            }
        }
        // Logs lastColor as already updated by the planning loop, before the animation has run.
        Gdx.app.log("M-BOX-GAME", "Last color = " + (lastColor == RED ? "RED" : "BLUE"));
    }

    /**
     * The gear jumps to gearPlace's centre and shrinks to 0.1 while hidden, all in one frame.
     * State is reset only afterwards, so busy stays true until the gear is back at (0, 0), and the
     * 0.8 s elastic scale-up runs with input already accepted.
     */
    private void resetMaze() {
        Game.self().playSound("sfx/error.ogg");
        movingGear.addAction(Actions.sequence(
                Actions.visible(false),
                Actions.moveTo(gearPlace.getX() + 37 - movingGear.getWidth() / 2, gearPlace.getY() + 37 - movingGear.getHeight() / 2),
                Actions.scaleTo(0.1F, 0.1F),
                Actions.visible(true),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        lastColor = BLUE;
                        current.x = 0;
                        current.y = 0;
                        movingGear.setBusy(false);
                        movingGear.turnOn(true, false);
                    }
                }),
                Actions.scaleTo(1, 1, 0.8F, Interpolation.elasticOut)
        ));
    }

    private void colorAction(boolean isButtonA) {
        if (!radarIsOpen) {
            if ((isButtonA ? ACTION_A : ACTION_B) == RADAR_PASS[radarPassIndex]) {
                radarPassIndex++;
                if (radarPassIndex == RADAR_PASS.length) {
                    radarPassIndex = 0;
                    openRadar();
                }
            } else {
                // No recheck is done here, because RADAR_PASS starts with a move that an A or B
                // press can never match.
                radarPassIndex = 0;
            }
        }

        if (mazeEnabled) {
            // A and B recolour the gear even while it is busy; the colour at the moment of an
            // arrow press decides which checks that slide can pass.
            movingGear.turnOn(isButtonA, true);
        } else {
            if ((isButtonA ? ACTION_A : ACTION_B) == K_PASS[kPassIndex]) {
                kPassIndex++;
                if (kPassIndex == K_PASS.length) {
                    kPassIndex = 0;
                    enableCheat();
                }
            } else {
                kPassIndex = 0;
                if ((isButtonA ? ACTION_A : ACTION_B) == K_PASS[kPassIndex]) kPassIndex++;
            }
        }
    }

    /**
     * Each gate spins a full turn about its inner edge with swingOut, then slides outward by its
     * own width. The exit button gets its click listener only here, so before the goal is reached
     * clicking it does not advance the stage.
     */
    private void openGates() {
        Game.self().playSound("sfx/open_exit_gates.ogg");
        nextHint();
        this.leftGate.addAction(Actions.sequence(Actions.rotateBy(360, GATE_ROT_DUR, Interpolation.swingOut), Actions.moveBy(-leftGate.getWidth(), 0, GATE_OPEN_DUR)));
        this.rightGate.addAction(Actions.sequence(Actions.rotateBy(360, GATE_ROT_DUR, Interpolation.swingOut), Actions.moveBy(rightGate.getWidth(), 0, GATE_OPEN_DUR)));
        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/click.ogg");
                nextStage();
            }
        });
    }

    private void openRadar() {
        // The guard stops a second run, since both moveAction and colorAction can complete
        // RADAR_PASS.
        if (radarIsOpen) return;
        radarIsOpen = true;
        nextHint();
        Game.self().playSound("sfx/pipe_angle_ext.ogg");
        Game.self().unlockAchievement(Ach.FLIGHT_OP);

        // After a 0.2 s delay the radar rises by three quarters of its height in 0.9 s. Only then
        // does the gear get its drag listener and move to the top of the draw order, so it cannot
        // be dragged before the radar has moved.
        radar.addAction(Actions.sequence(
                Actions.delay(0.2F),
                Actions.moveBy(0, radar.getHeight() * 0.75F, 0.9F),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        movingGear.addListener(new GearDragListener(gearPlace, movingGear));
                        movingGear.setZIndex(getMaxZIndex());
                    }
                })
        ));


    }

    @Override
    public void unload() {
        // super.unload runs first, then the assets queued in loadStage are released one by one.
        super.unload();
        AssetManager mng = Game.self().getAssetManager();

        mng.unload("data/stage_010.txt");
        mng.unload("data/reuse_01.txt");

        mng.unload("sfx/8bit_ach.ogg");
        mng.unload("sfx/color_button_click.ogg");
        mng.unload("sfx/figured_button.ogg");
        mng.unload("sfx/button_set.ogg");
        mng.unload("sfx/open_exit_gates.ogg");
        mng.unload("sfx/pipe_angle_ext.ogg");
        mng.unload("sfx/error.ogg");
        mng.unload("sfx/drag.ogg");
    }

    /**
     * Maps a move or action code to a short label, returning null for any other value.
     */
    private String getActionDisplay(int direction) {
        switch (direction) {
            case MOVE_LEFT: return "left";
            case MOVE_RIGHT: return "right";
            case MOVE_UP: return "up";
            case MOVE_DOWN: return "down";
            default: {
                switch (direction) {
                    case ACTION_A: return "A";
                    case ACTION_B: return "B";
                    default: return null;
                }
            }
        }
    }

    /**
     * Mutable grid position: x is the column and y the row of maze, so cells are read as
     * maze[y][x].
     */
    private class Point {
        public int x, y;

        public Point (int x, int y) {
            this.x = x; this.y = y;
        }
    }
}
