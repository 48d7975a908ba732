/*
 * Draws a single symbol chosen from a fixed list of eight, using one of two preloaded fonts
 * depending on whether it has been fixed. Each inc call steps to the next symbol, wrapping at the
 * end, and replays a short drop-in animation. The fonts must already be loaded in the game's asset
 * manager when the actor is built.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.box2.Game;

public class SymbolButtonText extends Actor {
    private static final float DRAW_OFFSET_Y = 80f;
    private static final float DRAW_OFFSET_X = 27f;

    /**
     * The index starts at 0, so a new label shows "0".
     */
    private static final String[] VALUES_LIST = {"0", "9", "A", "E", "N", "S", "W", "Z"};

    private static final float INC_DUR = 0.1f;

    private static final float INC_OFFSET = 22f;

    private BitmapFont fontOn;
    private BitmapFont fontOff;

    private int index;

    private boolean fixed;

    public SymbolButtonText() {
        AssetManager assetManager = Game.self().getAssetManager();

        fontOff = assetManager.get("symbol_off_font.ttf");
        fontOn = assetManager.get("symbol_on_font.ttf");
    }

    public void inc() {
        // Wraps at the end: at index 7 ("Z") the next call returns to 0 ("0").
        if (index + 1 > VALUES_LIST.length - 1)
            index = 0;
        else
            index++;

        // Jumps up 22 units, then slides back to (0, 0) over 0.1 seconds; moveTo also resets x to
        // 0.
        setY(INC_OFFSET);
        addAction(Actions.moveTo(0f, 0f, INC_DUR));
    }

    public String getSymbol() {
        return VALUES_LIST[index];
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The symbol is drawn at the actor's position shifted by 27 on x and 80 on y.
        if (fixed)
            fontOn.draw(batch, VALUES_LIST[index], getX() + DRAW_OFFSET_X, getY() + DRAW_OFFSET_Y);
        else
            fontOff.draw(batch, VALUES_LIST[index], getX() + DRAW_OFFSET_X, getY() + DRAW_OFFSET_Y);
    }
}
