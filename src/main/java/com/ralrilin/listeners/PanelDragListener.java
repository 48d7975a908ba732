/*
 * Slides a switches panel horizontally and turns a linked gear in step with it. Each drag event
 * moves the panel by the pointer's movement in panel-local coordinates. The move is clamped so the
 * panel's X stays between its starting X and 120 units to the right. The gear rotates 0.8 degrees
 * per unit the panel moves. The stage's hint advances on the first drag event.
 */
package com.ralrilin.listeners;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.ralrilin.actors.SwitchesPanel;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.SimpleStage;

public class PanelDragListener extends DragListener {

    private static final float TURN_RATIO = 0.8f;

    private boolean hintSwitched;
    private float offset;
    private float leftBorder;
    private float rightBorder;

    private SwitchesPanel panel;
    private Actor gear;

    public PanelDragListener(SwitchesPanel panel, Actor gear) {
        this.panel = panel;
        this.gear = gear;

        this.leftBorder = panel.getX();
        // Both limits come from the panel's X when the listener is built, so the panel can move
        // only within 120 units to the right of that spot.
        this.rightBorder = panel.getX() + 8 * 15;
    }

    @Override
    public void dragStart(InputEvent event, float x, float y, int pointer) {
        // Local X of the grab point, so the same spot on the panel is kept under the pointer.
        offset = x;

        Game.self().playSound("sfx/drag.ogg");
    }


    @Override
    public void drag(InputEvent event, float x, float y, int pointer) {

        // Because x is local to a panel that already moved on the previous event, x − offset is
        // the pointer's movement since that event, not since dragStart.
        float newX = x - offset;
        Vector2 v = panel.localToStageCoordinates(new Vector2(newX, 0));

        // Clamps by converting the limit back to local space. For example, with no rotation or
        // scaling, a panel at 350 with rightBorder 420 and newX 100 has stage X 450, so newX
        // becomes 70.
        if (v.x > rightBorder) {
            v = panel.stageToLocalCoordinates(new Vector2(rightBorder, 0));
            newX = v.x;

        } else if (v.x < leftBorder) {
            v = panel.stageToLocalCoordinates(new Vector2(leftBorder, 0));
            newX = v.x;
        }
        
        panel.moveBy(newX, 0);
        // Uses the clamped shift, so the gear stops turning at the limits; a 10-unit shift turns
        // it by 8 degrees.
        gear.rotateBy(newX * TURN_RATIO);

        // Fires on the first drag event even when the clamped shift is zero.
        if (!hintSwitched) {
            hintSwitched = true;
            ((SimpleStage) panel.getStage()).nextHint();            
        }        
    }
}
