/*
 * Shows a phone-style keypad whose digit buttons record presses into a nine-slot entry buffer,
 * which draw renders as text above the keys. The hash button compares the buffer, as a string,
 * with three fixed codes. It either tells the Stage009 stage which puzzle was solved or plays an
 * error sound, then empties the buffer. A separate sandglass button starts a timer on press that
 * act advances. Holding it long enough calls tvPowerOn, while releasing it or dragging off first
 * cancels the hold.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage009;

public class PhoneKeypad extends Group {
    private static final String PASS_0 = "46662555";
    private static final String PASS_1 = "15177";
    private static final String PASS_2 = "444222333";

    private static final float TEXT_START_X = 12;
    private static final float TEXT_START_Y = 190;
    private static final float TEXT_OFFSET_X = 32;

    private static final float TIMEOUT = 3;

    private IconButton[] buttons;

    private float timer;
    private boolean timerActive;

    /**
     * Entry buffer of nine slots; null marks a slot not yet filled, and checkPass reads digits
     * only up to the first null.
     */
    private Integer[] numbers;

    /**
     * Slot the next digit goes into; it stops at 8, so presses after the ninth digit keep
     * replacing the last slot.
     */
    private int pos;

    private BitmapFont font;

    public PhoneKeypad() {
        this.buttons = new IconButton[10];
        this.timerActive = false;

        this.numbers = new Integer[9];
        this.pos = 0;

        AssetManager assetManager = Game.self().getAssetManager();

        final TextureAtlas atlas = assetManager.get("data/stage_009.txt");
        TextureAtlas reuse = assetManager.get("data/reuse_01.txt");

        font = assetManager.get("display_small_font.ttf");

        Drawable enabled = new Image(reuse.findRegion("ButtonInactive")).getDrawable();
        Drawable pressed = new Image(reuse.findRegion("ButtonInactiveDown")).getDrawable();

        int i = 1;

        float offsetX = 0;
        float offsetY = 0;

        // Lays out keys 1 to 9 in three rows 107 units apart, each lower than the last; on the
        // fourth row the key for i = 10 is drawn as 0, given index 0, moved to the middle column,
        // and ends the loop.
        for (int y = 0; y < 4; y++) {
            offsetX = 0;

            for (int x = 0; x < 3; x++) {
                final IconButton button = new IconButton(enabled, pressed, atlas.findRegion("Number" + (i == 10 ? "0" : i)));
                button.setPosition(offsetX, offsetY);
                button.setIndex(i == 10 ? 0 : i);

                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);

                        Game.self().playSound("sfx/figured_button.ogg");

                        numbers[pos] = button.getIndex();

                        if (pos < 8) {
                            pos++;
                        }
                    }
                });

                buttons[i - 1] = button;

                addActor(button);
                if (i == 10) {
                    button.moveBy(107, 0);
                    break;
                }

                offsetX += 107;
                i++;
            }

            // The break skips the x step, so after the loop offsetX is 0 and offsetY is -428, one
            // row below the zero key at -321.
            offsetY -= 107;
        }

        // Holding this button for TIMEOUT seconds turns the TV on
        final IconButton sandglass = new IconButton(enabled, pressed, atlas.findRegion("Sandglass"));
        // Adding 107 back puts the sandglass at x = 0 on the zero key's row, to its left.
        sandglass.setPosition(offsetX, offsetY + 107);
        sandglass.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                if (timerActive) {
                    timerActive = false;

                    Gdx.app.log("M-BOX-GAME", "Timer is off. Elapsed time = " + (int)timer);

                    Game.self().playSound("sfx/figured_button.ogg");
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Each press restarts the count from zero.
                timerActive = true;
                timer = 0;

                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                super.exit(event, x, y, pointer, toActor);

                if (timerActive) {
                    timerActive = false;

                    Gdx.app.log("M-BOX-GAME", "Timer is off. Elapsed time = " + (int)timer);
                }
            }
        });

        final IconButton hashtag = new IconButton(enabled, pressed, atlas.findRegion("Hashtag"));
        // The hash key goes at x = 214, to the right of the zero key.
        hashtag.setPosition(offsetX + 214, offsetY + 107);
        hashtag.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                Game.self().playSound("sfx/figured_button.ogg");

                checkPass();

                // Clears every slot and returns input to the first slot whether or not a code
                // matched.
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = null;

                    pos = 0;
                }
            }
        });

        addActor(sandglass);
        addActor(hashtag);
    }

    private void checkPass() {
        // Joins the digits in order up to the first empty slot; an empty entry returns without the
        // error sound.
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < numbers.length; i++) {
            if (numbers[i] != null) {
                builder.append(numbers[i]);
            } else {
                break;
            }
        }

        String pass = builder.toString();

        if (pass.equals("")) {
            return;
        }

        Gdx.app.log("M-BOX-GAME", "Entered pass = " + pass);

        // Codes are checked in order, and the first exact match reports its puzzle number to the
        // Stage009 stage.
        if (pass.equals(PASS_0)) {
            ((Stage009)getStage()).solvePuzzle(0);

            return;
        }

        if (pass.equals(PASS_1)) {
            ((Stage009)getStage()).solvePuzzle(1);

            return;
        }

        if (pass.equals(PASS_2)) {
            ((Stage009)getStage()).solvePuzzle(2);

            return;
        }

        Game.self().playSound("sfx/error.ogg");
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        float offset = TEXT_START_X;

        // Draws slots 0 through pos, 32 units apart; an empty slot, including the current one
        // before it is filled, shows a dash 4 units right of and 17 units lower than a digit.
        for (int i = 0; i < numbers.length; i++) {
            if (i > pos) {
                break;
            }

            if (numbers[i] == null) {
                font.draw(batch, "-", getX() + offset + 4, getY() + TEXT_START_Y - 17);
            } else {
                font.draw(batch, String.valueOf(numbers[i]), getX() + offset, getY() + TEXT_START_Y);
            }

            offset += TEXT_OFFSET_X;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (timerActive) {
            timer += delta;

            // The timer stops before tvPowerOn is called, so it fires once per hold; the stage
            // must be a Stage009.
            if (timer >= TIMEOUT) {
                timerActive = false;

                ((Stage009)getStage()).tvPowerOn();
            }
        }
    }
}
