/*
 * Shows a gear with a red and a blue lamp that crossfade from one to the other, optionally turning
 * the gear half a circle at the same time. Both lamps start hidden over a fixed deactivated image.
 * turnOn switches to one colour and holds the busy flag while the gear turns. getCurrentColor
 * reports the lamp state as a Stage010 colour code.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage010;

/**
 * Движущаяся шестерня с красной и синей лампами
 */
public class MovingGear extends SimpleGroup {

    private Actor redLamp, blueLamp, gear;

    /**
     * Set by turnOn and also writable from outside through setBusy; while it is true, turnOn does
     * nothing.
     */
    private boolean busy;

    public MovingGear() {

        TextureAtlas textureAtlas010 = Game.self().getAssetManager().get("data/stage_010.txt");
        gear  = new SimpleActor(textureAtlas010.findRegion("MovingGear"));
        gear.setOrigin(Align.center);
        setSize(gear.getWidth(), gear.getHeight());

        // The group origin is centred as well as the gear's, so rotating either one turns it about
        // the middle.
        setOrigin(Align.center);

        redLamp  = new SimpleActor(textureAtlas010.findRegion("Red"));
        redLamp.setPosition(getWidth()/2-redLamp.getWidth()/2, getHeight()/2-redLamp.getHeight()/2);
        redLamp.setVisible(false);
        redLamp.setOrigin(Align.center);

        blueLamp  = new SimpleActor(textureAtlas010.findRegion("Blue"));
        blueLamp.setPosition(getWidth()/2-blueLamp.getWidth()/2, getHeight()/2-blueLamp.getHeight()/2);
        blueLamp.setVisible(false);
        blueLamp.setOrigin(Align.center);

        Actor deactivated  = new SimpleActor(textureAtlas010.findRegion("Deactivated"));
        deactivated.setPosition(getWidth()/2-deactivated.getWidth()/2, getHeight()/2-deactivated.getHeight()/2);
        deactivated.setOrigin(Align.center);

        // The lamps are added last, so they draw over the deactivated image; with neither lamp
        // visible, that image shows.
        addActor(gear);
        addActor(deactivated);
        addActor(redLamp);
        addActor(blueLamp);
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Stage010.RED (20) means red and Stage010.BLUE (21) anything else, including the starting
     * state with no lamp lit.
     */
    public int getCurrentColor() {
        return redLamp.isVisible() ? Stage010.RED : Stage010.BLUE;
    }

    /**
     * Returns at once if the gear is busy or the requested colour's lamp is already showing; from
     * the starting state, either colour goes ahead.
     */
    public void turnOn(final boolean red, boolean move) {

        // выходим, если шестерня занята или нужный цвет уже установлен
        if (busy || redLamp.isVisible() & red || !red && blueLamp.isVisible()) {
            return;
        }

        busy = true;

        Game.self().playSound("sfx/button_set.ogg");

        if (red) {
            // The outgoing lamp is set to full alpha before fading, so the fade always runs 0.2 s
            // even if that lamp was hidden. Only then is it hidden and the new lamp faded in from
            // 0, about 0.4 s in all.
            blueLamp.setColor(1, 1, 1, 1);
            blueLamp.addAction(Actions.sequence(
                    Actions.fadeOut(0.2F),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            blueLamp.setVisible(false);
                            redLamp.setVisible(true);
                            redLamp.setColor(1, 1, 1, 0);
                            redLamp.addAction(Actions.fadeIn(0.2F));
                        }
                    })
            ));

        } else {
            redLamp.setColor(1, 1, 1, 1);
            redLamp.addAction(Actions.sequence(
                    Actions.fadeOut(0.2F),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            redLamp.setVisible(false);
                            blueLamp.setVisible(true);
                            blueLamp.setColor(1, 1, 1, 0);
                            blueLamp.addAction(Actions.fadeIn(0.2F));
                        }
                    })
            ));
        }

        // With move, the gear turns 180 degrees clockwise in 0.5 s, longer than the 0.4 s
        // crossfade, and busy clears at its end. Without move, busy clears at once while the fade
        // is still running.
        if (move) {
            gear.addAction(Actions.sequence(
                    Actions.rotateBy(-180, 0.5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            busy = false;
                        }
                    })));
        } else {
            busy = false;
        }
    }
}
