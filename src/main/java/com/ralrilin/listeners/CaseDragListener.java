/*
 * Moves the dragged actor vertically between two stage-Y limits, keeping the grab point under the
 * pointer. The first time the actor is moved below the midpoint of its range, the stage is told to
 * advance its hint, and this happens only once.
 */
package com.ralrilin.listeners;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.SimpleStage;

public class CaseDragListener extends DragListener {

    private float offset;
    private float topBorder;
    private float bottomBorder;
    /**
     * Halfway between the two limits; for example, bottom 100 and top 500 give 300.
     */
    private float middleBorder;

    /**
     * Set on the first dip below middleBorder, so nextHint fires at most once per listener even if
     * the actor moves back up and down again.
     */
    boolean hintSwitched;

    public CaseDragListener(float topBorder, float bottomBorder) {
        this.topBorder = topBorder;
        this.bottomBorder = bottomBorder;
        this.middleBorder = bottomBorder + (topBorder - bottomBorder) / 2;
    }

    @Override
    public void dragStart(InputEvent event, float x, float y, int pointer) {
        // Distance from the actor's bottom edge to the pointer. drag subtracts it so the actor
        // does not jump its edge to the pointer.
        offset = event.getStageY() - event.getTarget().getY();
        
        Game.self().playSound("sfx/drag.ogg");
    }

    @Override
    public void drag(InputEvent event, float x, float y, int pointer) {
        float targetY = event.getStageY() - offset;

        Actor target = event.getTarget();

        // Clamping happens before the midpoint test, so the hint check sees the same Y the actor
        // actually receives.
        if (targetY > topBorder) {
            targetY = topBorder;
        } else if (targetY < bottomBorder) {
            targetY = bottomBorder;
        }

        if (targetY < middleBorder) {
            if (!hintSwitched) {
                hintSwitched = true;
                ((SimpleStage) target.getStage()).nextHint();
            }
        }

        target.setY(targetY);
    }
}
