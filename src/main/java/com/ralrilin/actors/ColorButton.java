/*
 * Shows a clickable button over six coloured overlays and keeps exactly one overlay visible. Each
 * click plays a sound and advances currentColor, wrapping from 5 to 0. setButtonColor jumps to an
 * index directly, and getButtonColor reports the current index.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralrilin.box2.Game;

public class ColorButton extends Group{

    /**
     * Index into colors, from 0 to 5, in the order blue, green, yellow, purple, red, turquoise. It
     * starts at 0, so blue shows first.
     */
    private int currentColor;
    private Actor[] colors;

    public ColorButton() {
        colors = new Actor[6];

        TextureAtlas atlas = Game.self().getAssetManager().get("data/stage_001.txt");
        Drawable buttonUp = new Image(atlas.findRegion("ButtonHole")).getDrawable();
        Drawable buttonDown = new Image(atlas.findRegion("ButtonHoleDown")).getDrawable();
        Button button = new Button(buttonUp, buttonDown);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Game.self().playSound("sfx/color_button_click.ogg");
                switchColor();
            }
        });

        // The group takes the button's size so the overlays can be centred on it.
        setSize(button.getWidth(), button.getHeight());

        colors[0] = new SimpleActor(atlas.findRegion("ColorBlue"));
        colors[1] = new SimpleActor(atlas.findRegion("ColorGreen"));
        colors[2] = new SimpleActor(atlas.findRegion("ColorYellow"));
        colors[3] = new SimpleActor(atlas.findRegion("ColorPurple"));
        colors[4] = new SimpleActor(atlas.findRegion("ColorRed"));
        colors[5] = new SimpleActor(atlas.findRegion("ColorTurquoise"));

        for(int i = 0; i < colors.length; ++i) {
            colors[i].setVisible(false);
            colors[i].setPosition(getWidth() / 2 - colors[i].getWidth() / 2,
                getHeight() / 2 - colors[i].getHeight() / 2);
            addActor(colors[i]);
        }
        colors[currentColor].setVisible(true);

        // Added last so the button is drawn above the overlays and is hit first by touches.
        addActor(button);
    }

    private void switchColor() {
        colors[currentColor].setVisible(false);
        currentColor++;
        // Wraps after the last colour; for example, turquoise at index 5 goes back to blue at
        // index 0.
        if(currentColor == colors.length)
            currentColor = 0;
        colors[currentColor].setVisible(true);
    }

    /**
     * Expects an index from 0 to 5. It hides the old overlay before switching, which keeps a
     * single overlay visible.
     */
    public void setButtonColor(int color) {
        colors[currentColor].setVisible(false);
        currentColor = color;
        colors[currentColor].setVisible(true);
    }

    public int getButtonColor() {
        return currentColor;
    }
}
