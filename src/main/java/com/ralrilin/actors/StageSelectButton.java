/*
 * Stage-selection button whose label is a StageSelectText. Each click plays the next of four
 * lock-button sounds in rotation and advances the shown stage number; getNumber and
 * updateMaxNumber pass straight through to the label.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralrilin.box2.Game;

public class StageSelectButton extends Group{

    private StageSelectText text;
    /**
     * Index 0 to 3 of the next click sound; it starts at 0.
     */
    private int soundNum;

    public StageSelectButton() {
        TextureAtlas atlas = Game.self().getAssetManager().get("data/settings.txt");
        Drawable buttonUp = new Image(atlas.findRegion("Screen")).getDrawable();
        Drawable buttonDown = new Image(atlas.findRegion("ScreenDown")).getDrawable();
        Button btn = new Button(buttonUp, buttonDown);
        btn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                clickSound();
                text.inc();
            }
        });
        setSize(btn.getWidth(), btn.getHeight());
        text = new StageSelectText();
        addActor(btn);
        // The text is added after the button, so it draws on top of it.
        addActor(text);
    }
    
    /**
     * Re-reads the highest selectable stage, so call it after the save point may have changed.
     */
    public void updateMaxNumber() {
        text.updateMaxNumber();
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
        
        // Wraps after the fourth sound, giving the order 0, 1, 2, 3, 0 and so on.
        if (soundNum + 1 > 3) soundNum = 0;
        else soundNum++;
    }
    
    public int getNumber() {
        return text.getNumber();
    }
}
