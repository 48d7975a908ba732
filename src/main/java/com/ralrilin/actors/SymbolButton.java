/*
 * Wraps a pressable screen button around a SymbolButtonText label and picks what a click does from
 * two flags. Before powerOn a click only plays a plain click sound. After powerOn each click plays
 * the next of four code-lock sounds, steps the label to its next symbol and calls testConnection
 * on the owning Stage007. After fix, clicks play the click sound and pass the current symbol to
 * the stage's enterSymbol instead, because the fixed check runs first.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage007;

public class SymbolButton extends Group {
    private SymbolButtonText text;
    private boolean power;
    /**
     * Takes priority over power in the click handler, so a fixed button never advances its symbol.
     */
    private boolean fixed;

    /**
     * Index of the next code-lock sound, kept in the range 0 to 3 by clickSound.
     */
    private int soundNum;

    public SymbolButton() {
        TextureAtlas atlas = Game.self().getAssetManager().get("data/stage_007.txt");

        Image image = new Image(atlas.findRegion("ButtonScreen"));
        Image downImage = new Image(atlas.findRegion("ButtonScreenDown"));

        Button button = new Button(image.getDrawable(),
                downImage.getDrawable());
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // The cast to Stage007 in these branches requires the button to sit on a Stage007
                // stage.
                if (fixed) {
                    Game.self().playSound("sfx/click.ogg");

                    ((Stage007) getStage()).enterSymbol(text.getSymbol());
                } else if (power) {
                    clickSound();

                    // Advanced before testConnection so the stage reads the new symbol, not the
                    // previous one.
                    text.inc();

                    ((Stage007) getStage()).testConnection();
                } else
                    Game.self().playSound("sfx/click.ogg");
            }
        });

        // The group takes the button's size; the label is added after the button so it draws on
        // top of it.
        setSize(button.getWidth(), button.getHeight());

        text = new SymbolButtonText();
        // Stays hidden until powerOn, so an unpowered button shows no symbol.
        text.setVisible(false);

        addActor(button);
        addActor(text);
    }

    public String getSymbol() {
        return text.getSymbol();
    }

    public void powerOn() {
        power = true;

        text.setVisible(true);
    }

    public void fix() {
        fixed = true;
        // Switches the label to its lit font.
        text.setFixed(true);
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

        // Wraps after the last sound, so successive clicks play sounds 0, 1, 2, 3, 0, and so on.
        if (soundNum + 1 > 3)
            soundNum = 0;
        else
            soundNum++;
    }
}
