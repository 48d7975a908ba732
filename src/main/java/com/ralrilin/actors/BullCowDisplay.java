/*
 * Runs a bulls-and-cows code game on a text display, followed by a second code step. checkSecret
 * scores a guess through fastCheck and starts a one-second busy period. During that period act
 * animates dots, and when it ends checkResult spends one step. On four bulls it opens the tube
 * step; when no steps are left it shows LOSE for another busy second and then draws a new secret.
 * In the tube step only input matching TUBE_SECRET starts the busy period, after which act moves
 * the tube out, shows DONE and isOff turns true. The calls into Stage001 need the group to sit on
 * that stage.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage001;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BullCowDisplay extends Group {

    private static final int MAX_STEPS = 9;

    private static final float BUSY_TIMEOUT = 1.0f;
    private static final float BUSY_FRAME_TIMEOUT = 0.1f;
    private static final float BUSY_OFFSET_X = 110f;
    private static final float BUSY_OFFSET_Y = 25f;
    private static final float DONE_OFFSET = 42f;

    private static final String TUBE_SECRET = "2401";

    private boolean busy;
    private boolean lose;
    /**
     * Set once four bulls are scored, or after the first scored guess in a dev build. From then on
     * guesses are compared with TUBE_SECRET instead of the random secret.
     */
    private boolean tubeStep;
    private boolean off;

    private float busyTimer;
    private float busyFrameTimer;
    private int busyAnimFrame;

    private BitmapFont font;
    private int stepCount;
    private int bullCount;
    private int cowCount;
    private String hint = "";
    private List<Integer> secret = new ArrayList<Integer>();

    private String[] busyAnim;

    /**
     * Horizontal shift of the text: zero for the score hint, DONE_OFFSET for the LOSE and DONE
     * words.
     */
    private float offset = 0f;

    public BullCowDisplay() {
        font = Game.self().getAssetManager().get("bull_cow_font.ttf");
        // Nine frames in which the dot count rises to four and falls back. The frames repeat in a
        // cycle, advancing every BUSY_FRAME_TIMEOUT seconds.
        busyAnim = new String[]{"", ".", "..", "...", "....", "...", "..", ".", ""};
        stepCount = MAX_STEPS;
        generateSecret();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (busy) {
            busyFrameTimer -= delta;
            if (busyFrameTimer <= 0) {
                busyAnimFrame++;
                if (busyAnimFrame >= busyAnim.length) {
                    busyAnimFrame = 0;
                }
                busyFrameTimer = BUSY_FRAME_TIMEOUT;
            }
            busyTimer -= delta;
            // When the busy time runs out, the outcome depends on the phase: the tube step
            // finishes, a lost round resets, or the pending guess is scored.
            if (busyTimer <= 0) {
                if (!tubeStep) {
                    if (lose) {
                        lose = false;
                        offset = 0;
                        // A lost round draws a fresh secret and restores all nine steps before the
                        // stage is notified.
                        generateSecret();
                        ((Stage001) getStage()).checkSecret(true);
                        stepCount = MAX_STEPS;
                        hint = bullCount + "B" + cowCount + "C." + stepCount;
                        busy = false;
                    } else {
                        checkResult();
                    }
                } else {
                    ((Stage001) getStage()).moveOutTube();
                    off = true;
                    busy = false;
                    hint = "DONE";
                    offset = DONE_OFFSET;
                }
            }
        }
    }

    public boolean isOff() {
        return off;
    }

    private void checkResult() {
        // Every scored guess costs a step. Four bulls still win on the last guess, because that
        // case is tested before the zero-steps case.
        stepCount--;
        if (Game.DEV_BUILD) {
            tubeStep = true;
            ((Stage001) getStage()).runFan();
        } else if (bullCount == 4) {
            tubeStep = true;
            ((Stage001) getStage()).runFan();
        } else if (stepCount == 0) {
            lose = true;
            busyTimer = BUSY_TIMEOUT;
            busy = true;
            hint = "LOSE";
            offset = DONE_OFFSET;
            return;
        }
        // The hint reads bulls, B, cows, C, a dot, then steps left; for example 1B2C.8.
        hint = bullCount + "B" + cowCount + "C." + stepCount;
        busy = false;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Input may have at most four entries, because secret.get(i) is indexed by input position.
     */
    public void fastCheck(int[] input) {
        bullCount = 0;
        cowCount = 0;
        com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
        List<Integer> counted = new ArrayList<Integer>();
        for (int i = 0; i < input.length; i++) {
            if (input[i] == secret.get(i)) {
                bullCount++;
                counted.add(input[i]);
            }
        }
        // Digits already counted are skipped, so a repeated digit scores only once. For example,
        // secret 0351 and guess 0134 give a bull for 0 and cows for 1 and 3, which is 1B2C.
        for (int i = 0; i < input.length; i++) {
            sb.append(input[i]);
            if (counted.contains(input[i])) {
                continue; // pass to next
            }
            if (secret.contains(input[i])) {
                cowCount++;
                counted.add(input[i]);
            }
        }
        Gdx.app.log("M-BOX-GAME", "Check secret: " + sb.toString());
    }

    public void updateHint() {
        hint = bullCount + "B" + cowCount + "C." + stepCount;
    }

    private boolean tubeCheck(int[] input) {
        com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
        for (int anInput : input) {
            sb.append(anInput);
        }
        String value = sb.toString();
        return value.equals(TUBE_SECRET);
    }

    public void checkSecret(int[] input) {
        // In the tube step a wrong code is ignored without any sound or busy period.
        if (tubeStep) {
            if (!tubeCheck(input)) {
                return;
            }
        } else {
            fastCheck(input);
        }
        Game.self().playSound("sfx/enter_processing.ogg");
        busyAnimFrame = 0;
        busyFrameTimer = BUSY_FRAME_TIMEOUT;
        busyTimer = BUSY_TIMEOUT;
        busy = true;
    }

    private void generateSecret() {
        Random random = new Random();
        List<Integer> tmp = new ArrayList<Integer>();
        // The secret is four distinct digits drawn without replacement from 0 to 5.
        for (int i = 0; i < 6; i++) {
            tmp.add(i);
        }
        secret.clear();
        com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
        for (int i = 0; i < 4; i++) {
            int index = random.nextInt(tmp.size());
            int value = tmp.get(index);
            secret.add(value);
            sb.append(value);
            tmp.remove(index);
        }
        String s = sb.toString();
        // A draw equal to TUBE_SECRET is redrawn, so the game code never matches the tube code.
        if (s.equals(TUBE_SECRET)) {
            generateSecret();
            return;
        }
        Gdx.app.log("M-BOX-GAME", "Generated secret: " + s);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // While busy after a loss, the LOSE text is shown in place of the dots.
        if (busy) {
            if (lose) {
                font.draw(batch, hint, getX() + offset, getY());
            } else {
                font.draw(batch, busyAnim[busyAnimFrame], getX() + BUSY_OFFSET_X,
                          getY() + BUSY_OFFSET_Y);
            }
        } else {
            font.draw(batch, hint, getX() + offset, getY());
        }
        super.draw(batch, parentAlpha);
    }

}
