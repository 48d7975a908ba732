/*
 * Base drag behaviour for the item listeners. On pickup it records where the pointer sits on the
 * item, enlarges the item and plays a sound. On each drag update it moves the item so that spot
 * stays under the pointer, clamped to a fixed play area. Subclasses supply drop handling and may
 * replace pickup.
 */
package com.ralrilin.listeners;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.ralrilin.box2.Game;

public class SimpleDragListener extends DragListener {
    public static final float TAKE_SCALE = 1.1f;
    public static final float SCALE_DURATION = 0.15f;
    public static final float MOVE_DURATION = 0.2f;

    /**
     * Pointer position minus the item's corner. It is set in dragStart and read in drag, and it is
     * public so overriding pickups can set it.
     */
    public float offsetX;
    public float offsetY;

    public Actor getDraggedItem(InputEvent e) {
        return e.getTarget();
    }

    @Override
    public void dragStart(InputEvent e, float x, float y, int pointer) {
        Actor a = getDraggedItem(e);
        offsetX = e.getStageX() - a.getX();
        offsetY = e.getStageY() - a.getY();
        a.addAction(Actions.scaleTo(TAKE_SCALE, TAKE_SCALE, SCALE_DURATION));
        Game.self().playSound("sfx/take.ogg");
    }

    @Override
    public void drag(InputEvent e, float x, float y, int pointer) {
        // Subtracting the stored offset keeps the grabbed spot under the pointer. For example,
        // offset 50 and pointer x 400 put the item at x 350.
        float targetX = e.getStageX() - offsetX;
        float targetY = e.getStageY() - offsetY;
        Actor a = getDraggedItem(e);

        // Right and top bounds of the draggable area
        float targetRight = Game.SCREEN_WIDTH;
        float targetTop = 840;
        // Current height and width of item
        float actorWidth = a.getWidth();
        float actorHeight = a.getHeight();

        // Clamps x to 0..SCREEN_WIDTH - width. getWidth does not include the 1.1 pickup scale.
        if (targetX < 0) {
            targetX = 0;
        } else if (targetX > (targetRight - actorWidth)) {
            targetX = (targetRight - actorWidth);
        }

        // Y is kept between 120 and 840 - height, with the top bound checked first; for example,
        // height 100 and targetY 790 gives 740.
        if (targetY > (targetTop - actorHeight)) {
            targetY = targetTop - actorHeight;
        } else if (targetY < 120) {
            targetY = 120;
        }

        a.setPosition(targetX, targetY);
    }
}
