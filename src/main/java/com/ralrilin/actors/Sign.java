/*
 * Draws a round sign with one of four arithmetic icons and can walk it along a circular arc. spin
 * stores a pivot, a start angle, a total angle, a direction and a callback id. act then calls step
 * each time a short timer runs out, moving the sign 5 degrees per step until the total is used up,
 * and finally notifies the Stage008 stage that holds it.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage008;

public class Sign extends Group {

    public static final int OP_ADD = 0;
    public static final int OP_SUB = 1;
    public static final int OP_DIV = 2;
    public static final int OP_MUL = 3;

    /**
     * Degrees moved per step; ROTATION_TIMEOUT is the minimum time between steps.
     */
    private static final int ROTATION_SPEED = 5;
    private static final float ROTATION_TIMEOUT = 0.01f;

    private boolean turning;

    private int currentAngle;
    private float x0;
    private float y0;
    private float radius;
    private int direction;
    private int rotateBy;
    private int callback;

    private int operation;

    private float rotationTimer;

    public Sign(int operation) {

        this.operation = operation;

        TextureAtlas atlas = Game.self().getAssetManager().get("data/stage_008.txt");

        Actor frame = new SimpleActor(atlas.findRegion("SignFrame"));
        Actor icon = new SimpleActor(atlas.findRegion(getIconName(operation)));

        setSize(frame.getWidth(), frame.getHeight());
        setOrigin(getWidth() / 2, getHeight() / 2);

        icon.setPosition(
                getWidth() / 2 - icon.getWidth() / 2,
                getHeight() / 2 - icon.getHeight() / 2
        );

        addActor(frame);
        addActor(icon);
    }

    public int getOperation() {
        return operation;
    }

    /**
     * The radius is the distance from the pivot to the sign's current centre. Each 5-degree step
     * is multiplied by direction, so -1 walks the other way. callback 0, 1 or 2 picks the stage
     * method called at the end.
     */
    public void spin(float x, float y, int from, int angle, int direction, int callback) {

        this.x0 = x;
        this.y0 = y;
        this.rotateBy = angle;
        this.direction = direction;
        this.callback = callback;

        radius = new Vector2(x0, y0).dst(getX() + getOriginX(), getY() + getOriginY());

        currentAngle = from;

        rotationTimer = ROTATION_TIMEOUT;

        turning = true;
    }

    @Override
    public void act(float delta) {

        super.act(delta);

        if (!turning) return;

        rotationTimer -= delta;

        // At most one step runs per frame, and the timer is reset rather than carried over, so the
        // arc speed also depends on frame rate.
        if (rotationTimer <= 0f) step();
    }

    private void step() {

        currentAngle += direction * ROTATION_SPEED;
        rotateBy -= ROTATION_SPEED;

        // Puts the sign's centre on the circle at currentAngle; the first step jumps to from + 5 *
        // direction, wherever the sign was before.
        float x = MathUtils.cosDeg(currentAngle) * radius + x0 - getOriginX();
        float y = MathUtils.sinDeg(currentAngle) * radius + y0 - getOriginY();

        setPosition(x, y);

        // The total is consumed in whole steps: 90 takes 18 steps, while 92 takes 19 and travels
        // 95 degrees.
        if (rotateBy <= 0) {

            turning = false;

            // The stage must be a Stage008; any other callback value just stops the sign.
            if (callback == 0) {
                ((Stage008) getStage()).sevenButtonCallback();
            } else if (callback == 1) {
                ((Stage008) getStage()).sixButtonCallback();
            } else if (callback == 2) {
                ((Stage008) getStage()).fiveButtonCallback();
            }
        }

        rotationTimer = ROTATION_TIMEOUT;
    }

    private String getIconName(int operation) {

        // OP_ADD and any unknown value fall through to the plus icon.
        String name = "Icon+";

        switch (operation) {
            case OP_SUB:
                name = "Icon-";
                break;
            case OP_DIV:
                name = "IconDivide";
                break;
            case OP_MUL:
                name = "IconMultiply";
                break;

            default:
                break;
        }

        return name;
    }
}
