/*
 * Builds a panel from three regions of the data/stage_003.txt atlas: a background that sets the
 * group's size, a centred code image and a lamp at a fixed spot, with the last two hidden. The
 * first powerOn call fades both in, plays a sound, unlocks an achievement and advances the stage
 * hint. Every later call only plays an error sound.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.SimpleStage;

public class BigDisplay extends Group {

    private static final float LAMP_ON_DUR = 0.4f;
    private static final float DISPLAY_ON_DUR = 1.4f;
    private static final float LAMP_X = 63f;
    private static final float LAMP_Y = 2f;

    private Actor code;
    private Actor lamp;

    private boolean powerOn;

    public BigDisplay() {
        TextureAtlas atlas = Game.self().getAssetManager().get("data/stage_003" + ".txt");
        SimpleActor display = new SimpleActor(atlas.findRegion("PanelCode"));
        setSize(display.getWidth(), display.getHeight());
        code = new SimpleActor(atlas.findRegion("Code"));
        // Centres the code image inside the panel, which relies on setSize having run above.
        code.setPosition(getWidth() / 2f - code.getWidth() / 2f, getHeight() / 2f -
                code.getHeight() / 2f);
        code.setVisible(false);
        lamp = new SimpleActor(atlas.findRegion("LightGreen"));
        lamp.setPosition(LAMP_X, LAMP_Y);
        lamp.setVisible(false);
        addActor(display);
        addActor(code);
        addActor(lamp);
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    /**
     * The group must already be on a SimpleStage before the first call, because getStage is cast
     * without a check.
     */
    public void powerOn() {
        if (!powerOn) {
            powerOn = true;
            Game.self().playSound("sfx/big_display_on.ogg");
            Game.self().unlockAchievement(Ach.MATHEMATICIAN);
            ((SimpleStage) getStage()).nextHint();
            // Alpha is set to zero before the actor is made visible, so the fade-in starts from
            // invisible instead of flashing at full opacity.
            code.setColor(1f, 1f, 1f, 0f);
            code.setVisible(true);
            code.addAction(Actions.fadeIn(DISPLAY_ON_DUR, Interpolation.bounceOut));
            lamp.setColor(1f, 1f, 1f, 0f);
            lamp.setVisible(true);
            lamp.addAction(Actions.fadeIn(LAMP_ON_DUR));
        } else {
            Game.self().playSound("sfx/error.ogg");
        }
    }

}
