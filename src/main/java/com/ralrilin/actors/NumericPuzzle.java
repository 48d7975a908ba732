/*
 * Builds a nine-column digit puzzle in which each column has a number between a minus and a plus
 * button, and a tag above the panel that shows the column's target digit. setPass stores the
 * targets and fills the columns from a random or prepared layout, and it must run before any
 * button is pressed. Each press goes through changeState, which may also shift a second column.
 * checkPass then marks matching columns and reports a full match to the Stage013 stage. showTags
 * and hideTags start a staggered slide of the tags that act drives frame by frame, and the slide
 * ends with a call to stopLever.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage013;

import java.util.Random;

public class NumericPuzzle extends Group {
    private static final int TAG_STATE_NONE = 0;
    private static final int TAG_STATE_SHOW = 1;
    private static final int TAG_STATE_HIDE = 2;
    /**
     * Seconds between one tag starting to move and the next; the first tag starts 0.1 s after
     * showTags or hideTags, so the ninth starts about 0.9 s in.
     */
    private static final float TAG_TIMEOUT = 0.1F;

    private PuzzleNumber[] numbers;
    private PuzzleTag[] tags;
    /**
     * Target digit per column; both initial-state setters read it for all nine columns and setPass
     * writes one tag per entry, so it must hold exactly nine values.
     */
    private int[] pass;
    private int tagState;
    /**
     * Index of the next tag act will move; reaching tags.length ends the sequence.
     */
    private int tagNum;
    private int soundNum;
    private float tagTimer;
    /**
     * Slide distance used for every tag, taken from the height of the last tag created in the
     * constructor.
     */
    private float tagRange;
    /**
     * Prepared layouts: each row gives a starting digit for all nine columns, and
     * setPreparedInitialState picks one row at random.
     */
    private int[][] initialStates = {
            {3, 5, 1, 8, 2, 4, 1, 2, 6},
            {3, 9, 7, 3, 5, 9, 2, 1, 2},
            {7, 4, 2, 6, 8, 7, 1, 6, 9},
            {6, 7, 2, 6, 8, 5, 7, 9, 9},
            {7, 7, 7, 8, 1, 7, 6, 6, 1},
            {7, 5, 6, 8, 8, 3, 6, 8, 8},
            {6, 9, 1, 8, 3, 5, 4, 7, 7},
            {9, 9, 7, 9, 9, 8, 9, 8, 9},
            {3, 2, 8, 8, 5, 3, 9, 3, 9}
    };

    public NumericPuzzle() {
        this.numbers = new PuzzleNumber[9];
        this.tags = new PuzzleTag[9];

        TextureAtlas atlas = Game.self().getAssetManager().get("data/stage_013.txt");

        Actor panel = new SimpleActor(atlas.findRegion("Panel"));
        setSize(panel.getWidth(), panel.getHeight());

        PuzzleTag rt = null;

        float tagOffsetX = 34;

        // Tags are spaced 95 units apart from x = 34 and lowered by their own height, so their top
        // edge sits 10 units under the group's top; adding them before the panel keeps them behind
        // it until showTags raises them.
        for (int i = 0; i < tags.length; i++) {
            PuzzleTag tag = new PuzzleTag();
            tag.setPosition(tagOffsetX, getHeight() - 10);
            tag.moveBy(0, -tag.getHeight());
            tags[i] = tag;
            addActor(tag);
            tagOffsetX += 95;

            rt = tag;
        }

        if (rt != null) {
            tagRange = rt.getHeight();
        }

        addActor(panel);

        Drawable btnRound = new Image(atlas.findRegion("ButtonRound")).getDrawable();
        Drawable btnRoundDown = new Image(atlas.findRegion("ButtonRoundDown")).getDrawable();
        float btnPosX = 34;

        // Minus buttons sit at y = 36 and use the same 95-unit column step as the tags; index is
        // copied to a final local because the anonymous listener captures it.
        for (int i = 0; i < 9; i++) {
            final int index = i;

            IconButton button = new IconButton(btnRound, btnRoundDown, atlas.findRegion("IconMinus"));
            button.setPosition(btnPosX, 36);
            button.setIndex(i);

            button.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    changeState(index, false);
                }
            });

            addActor(button);

            btnPosX += 95;
        }

        float uButtonX = 34;

        // Plus buttons mirror the minus row at y = 257.
        for (int i = 0; i < 9; i++) {
            final int index = i;

            IconButton btnUp = new IconButton(btnRound, btnRoundDown, atlas.findRegion("IconPlus"));
            btnUp.setPosition(uButtonX, 257);
            btnUp.setIndex(i);

            btnUp.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    changeState(index, true);
                }
            });

            addActor(btnUp);

            uButtonX += 95;
        }

        float numPosX = 46;

        // Digit displays start 12 units right of the button columns, at y = 126, and hold 0 until
        // setPass assigns a layout.
        for (int i = 0; i < numbers.length; i++) {
            PuzzleNumber pn = new PuzzleNumber(0);
            pn.setPosition(numPosX, 126);
            pn.setStartY(126);
            numbers[i] = pn;
            addActor(pn);

            numPosX += 95;
        }
    }

    private void setRandomInitialState() {
        // Picks a digit from 1 to 9 per column (nextInt(9) gives 0 to 8, plus one) and marks any
        // column that already equals its target.
        Random random = new Random(System.currentTimeMillis());

        for (int i = 0; i < numbers.length; i++) {
            int randomNum = random.nextInt(9);

            numbers[i].setNumber(randomNum + 1);
            numbers[i].setMarked(randomNum + 1 == pass[i]);
        }
    }

    private void setPreparedInitialState() {
        Random random = new Random(System.currentTimeMillis());
        int randomNum = random.nextInt(initialStates.length);

        for (int i = 0; i < initialStates[randomNum].length; i++) {
            numbers[i].setNumber(initialStates[randomNum][i]);
            numbers[i].setMarked(initialStates[randomNum][i] == pass[i]);
        }
    }

    public void setPass(int[] pass) {
        this.pass = pass;

        for (int i = 0; i < pass.length; i++) {
            tags[i].setNumber(pass[i]);
        }

        // A zero as the first target selects a fully random layout; any other value uses a
        // prepared row.
        if (pass[0] == 0) {
            setRandomInitialState();
        } else {
            setPreparedInitialState();
        }
    }

    public void disableZeros() {
        for (int i = 0; i < numbers.length; i++) {
            numbers[i].setZeroDisabled(true);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (tagState == TAG_STATE_NONE) {
            return;
        }

        tagTimer -= delta;

        // When the delay runs out, one tag gets its slide and the timer resets, so at most one tag
        // starts per frame even after a long frame.
        if (tagTimer <= 0) {
            playSound();

            // Showing slides the tag up by tagRange with a swingOut ease, and hiding slides it
            // down with swingIn, each over 0.2 s; the move is relative, so hiding assumes the tags
            // were shown first.
            tags[tagNum].addAction(
                    Actions.moveBy(0, tagState == TAG_STATE_SHOW ? tagRange : -tagRange, 0.2F,
                            tagState == TAG_STATE_SHOW ? Interpolation.swingOut : Interpolation.swingIn
                    )
            );

            tagNum++;
            tagTimer = TAG_TIMEOUT;

            // After the ninth tag the sequence stops and the enclosing stage, which must be a
            // Stage013, is told to stop its lever.
            if (tagNum == tags.length) {
                tagState = TAG_STATE_NONE;

                ((Stage013)getStage()).stopLever();
            }
        }
    }

    /**
     * Plays the four code-lock clips in turn (0, 1, 2, 3, then back to 0), one per tag moved.
     */
    private void playSound() {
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

        if (soundNum + 1 > 3) {
            soundNum = 0;
        } else {
            soundNum++;
        }
    }

    /**
     * Calling this while a slide is running restarts it from the first tag and the first clip.
     */
    public void showTags() {
        tagState = TAG_STATE_SHOW;
        tagNum = 0;
        soundNum = 0;
        tagTimer = TAG_TIMEOUT;
    }

    public void hideTags() {
        tagState = TAG_STATE_HIDE;
        tagNum = 0;
        soundNum = 0;
        tagTimer = TAG_TIMEOUT;
    }

    /**
     * Marks each column that equals its target and clears the rest; only when all nine match does
     * it call passValid, and it runs after every accepted press.
     */
    private void checkPass() {
        boolean isValid = true;

        for (int i = 0; i < pass.length; i++) {
            if (numbers[i].getNumber() != pass[i]) {
                numbers[i].setMarked(false);
                isValid = false;
            } else {
                numbers[i].setMarked(true);
            }
        }

        if (isValid) {
            ((Stage013) getStage()).passValid();
        }
    }

    /**
     * Example: if column index 2 holds 5 and plus is pressed, column 4 is decremented and column 2
     * incremented; if it holds 3, the press is refused with the error sound; if it holds 0, it
     * changes alone.
     */
    private void changeState(int num, boolean up) {
        int current = numbers[num].getNumber();

        // A digit equal to its own position (1-based) is locked
        if (current == num + 1) {
            Game.self().playSound("sfx/error.ogg");

            return;
        }

        Game.self().playSound("sfx/figured_button.ogg");

        // The digit at the position named by the current value moves the opposite way
        if (current != 0) {
            if (up) {
                numbers[current - 1].dec();
            } else {
                numbers[current - 1].inc();
            }
        }

        if (up) {
            numbers[num].inc();
        } else {
            numbers[num].dec();
        }

        checkPass();
    }
}
