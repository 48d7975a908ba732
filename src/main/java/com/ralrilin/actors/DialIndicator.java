/*
 * Draws a dial gauge whose pointer turns about the dial centre and which keeps a step count from 0
 * to 7. step adds one count with a 45-degree animated turn, and setup does the same instantly;
 * eight steps make a full turn and wrap the count to 0. noise, turbo and destroy only animate the
 * pointer, and stop cancels every pointer action, including the endless noise loop.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.box2.Game;

import java.util.Random;

public class DialIndicator extends Group {

    private static final float TURBO_DUR = 0.6f;
    private static final float POINTER_Y_OFFSET = 25;
    private static final float DURATION = 0.2f;
    private static final float ANGLE = -45;

    private Actor pointer;
    private int value;

    public DialIndicator(){
    	TextureAtlas atlas = Game.self().getAssetManager().get("data/reuse_01.txt");

        Actor sensor = new SimpleActor(atlas.findRegion("Sensor"));
        pointer = new SimpleActor(atlas.findRegion("Pointer"));

        setSize(sensor.getWidth(), sensor.getHeight());
        setOrigin(getWidth()/2, getHeight()/2);
        // The pointer's bottom sits POINTER_Y_OFFSET below the centre and its origin is that far
        // up, so it pivots at the dial centre.
        pointer.setPosition(getWidth()/2-pointer.getWidth()/2, getHeight()/2-POINTER_Y_OFFSET);
        pointer.setOrigin(pointer.getWidth()/2, POINTER_Y_OFFSET);

        addActor(sensor);
        addActor(pointer);

    }

    public int getValue() {
        return value;
    }

    private void incValue(){
        // Wraps after 7, so value stays in 0..7.
        if (value+1 == 8)
            value = 0;
        else
            value++;
    }

    public void noise(){
        // Offsets the pointer by one step, then wobbles 6 degrees each way forever until stop.
        pointer.rotateBy(ANGLE);
        pointer.addAction(
                Actions.forever(
                    Actions.sequence(
                        Actions.rotateBy(6f, 0.5f),
                        Actions.rotateBy(-12f, 1.0f),
                        Actions.rotateBy(6f, 0.5f)
                    )
                )
        );
    }

    public void stop(){
        pointer.clearActions();
    }

    public void step(){
        incValue();
        pointer.addAction(Actions.rotateBy(ANGLE, DURATION, Interpolation.elasticOut));
        Game.self().playSound("sfx/dial_indicator_step.ogg");
    }

    public void turbo(float angle) {
        // Rotates by angle minus 360, adding one full clockwise turn before it settles.
        pointer.addAction(Actions.rotateBy(angle+360*-1, TURBO_DUR, Interpolation.elasticOut));
    }

    public void destroy(){
        // Random delay of 0.0 to 0.9 s in 0.1 s steps, so several dials destroyed together fall at
        // different moments.
        float j = new Random().nextInt(10)/10f;

        pointer.addAction(
                Actions.sequence(
                        Actions.rotateBy(-360, DURATION),
                        Actions.delay(j),
                        Actions.parallel(
                                Actions.moveBy(0, -300, 0.4f),
                                Actions.rotateBy(-90, DURATION)
                        ),
                        Actions.alpha(0, DURATION),
                        Actions.visible(false)
                )
        );
    }

    /**
     * Applies code steps with no animation or sound. For example, code 3 gives value 3 and -135
     * degrees.
     */
    public void setup(int code){
        for(int i = 0; i < code; i++){
            incValue();
            pointer.rotateBy(ANGLE);
        }
    }
}
