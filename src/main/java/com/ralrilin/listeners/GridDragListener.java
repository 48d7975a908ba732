/*
 * Slides the dragged actor horizontally between two stage-X limits, keeping the grab point under
 * the pointer and leaving Y unchanged.
 */
package com.ralrilin.listeners;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.ralrilin.box2.Game;

public class GridDragListener extends DragListener {

    private float offset;
    private float leftBorder;
    private float rightBorder;

    public GridDragListener(float leftBorder, float rightBorder) {
        this.leftBorder = leftBorder;
        this.rightBorder = rightBorder;
    }

    @Override
    public void dragStart(InputEvent event, float x, float y, int pointer) {
        // Distance from the actor's left edge to the pointer; without it the left edge would jump
        // to the pointer on the first drag.
        offset = event.getStageX() - event.getTarget().getX();

        Game.self().playSound("sfx/drag.ogg");
    }

    @Override
    public void drag(InputEvent event, float x, float y, int pointer) {
        float targetX = event.getStageX() - offset;

        Actor target = event.getTarget();

        // Limits apply to the actor's left-edge X. For example, with limits 0 and 300, a computed
        // -20 becomes 0 and 340 becomes 300.
        if (targetX > rightBorder) {
            targetX = rightBorder;
        } else if (targetX < leftBorder) {
            targetX = leftBorder;
        }

        target.setX(targetX);
    }
}
