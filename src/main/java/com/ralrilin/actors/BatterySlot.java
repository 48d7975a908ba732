/*
 * Draws a slot image shifted right by DRAW_OFFSET and keeps an optional attached actor centred on
 * that drawn image. The overridden setX and setY move the attached actor on every move of the
 * slot, and enableCloser animates it sideways to the spot setX would give it for a target x.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class BatterySlot extends SimpleActor {

    private static final float DRAW_OFFSET = 30;

    /**
     * Optional; while it is null, moving the slot and calling enableCloser affect only the slot.
     */
    public Actor connectedItem;

    public BatterySlot(TextureRegion region) {
        super(region);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(region, getX() + DRAW_OFFSET, getY(), getOriginX(), getOriginY(), getWidth(),
                getHeight(), getScaleX(), getScaleY(), getRotation());
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        if (connectedItem != null) {
            connectedItem.setX(x + getWidth() / 2f - connectedItem.getWidth() / 2f + DRAW_OFFSET +
                    13);
        }
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        if (connectedItem != null) {
            connectedItem.setY(y + getHeight() / 2f - connectedItem.getHeight() / 2f);
        }
    }

    /**
     * Moves only the attached actor and keeps its current y; the slot itself stays where it is.
     */
    public void enableCloser(float x, float duration) {
        if (connectedItem != null) {
            connectedItem.addAction(Actions.moveTo(x + getWidth() / 2f - connectedItem.getWidth()
                            / 2f + DRAW_OFFSET + 13, connectedItem.getY(),
                    duration));
        }
    }
}
