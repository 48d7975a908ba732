/*
 * Label that draws "STAGE " plus a two-digit number. The number cycles from 0 to a limit taken
 * from the save point, or fixed at 15 in a developer build, and each increment drops the text in
 * from 25 units above.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Prefs;
import com.ralrilin.stages.SimpleStage;

public class StageSelectText extends Actor{

    private static final float DRAW_OFFSET_X = 14f;
    private static final float DRAW_OFFSET_Y = 75f;
    private static final float INC_DUR = 0.1f;
    
    private static final float INC_OFFSET = 25f;
    private static final String PREFIX = "STAGE ";
    
    private BitmapFont font;
    private int number = 0;
    private int maxNumber;
    
    private String text;

    public StageSelectText() {
        // %02d pads to two digits, so 7 shows as "STAGE 07".
        text = PREFIX + String.format("%02d", number);
        font = Game.self().getAssetManager().get("stage_select_font.ttf");
        updateMaxNumber();
    }
    
    public void updateMaxNumber() {
        maxNumber = Game.DEV_BUILD ? 15 : SimpleStage.getWeightBySavePoint(Prefs.getSavePoint());
    }
    
    public void inc() {
        // Wraps only on equality: with maxNumber 3 the numbers run 0, 1, 2, 3, 0.
        if (number == maxNumber) {
            number = 0;
        } else {
            number++;
        }
        text = PREFIX + String.format("%02d", number);
        setY(INC_OFFSET);
        // moveTo also sets x to 0, so the label is expected to sit at its parent's origin.
        addAction(Actions.moveTo(0f, 0f, INC_DUR));
    }

    public int getNumber() {
        return number;
    }   
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Draws with the font alone, so the actor's colour and parentAlpha have no effect.
        font.draw(batch, text, getX() + DRAW_OFFSET_X, getY() + DRAW_OFFSET_Y);
    }
}
