/*
 * Drives a vertical grip on the menu stage. The grip follows the pointer between two limits. On
 * each step the stage lights as many of three lamps as there are lamp thresholds below the grip's
 * Y. Once all three are lit, the grip ignores further drags and glides to the top limit, and the
 * stage opens its doors.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.ralrilin.stages.MenuStage;

public class GripDragListener extends DragListener {

    private static final float CLOSER_DURATION = 0.2f;
    
    private boolean closerOn;
    private float offset;
    private float bottomBorder;
    private float topBorder;
    /**
     * Three rising thresholds spaced lampPadding apart above bottomBorder; for example, bottom 100
     * and padding 40 give 140, 180 and 220.
     */
    private float[] lampRanges;

    public GripDragListener(float bottomBorder, float topBorder, float lampPadding) {
        this.bottomBorder = bottomBorder;
        this.topBorder = topBorder;

        lampRanges = new float[3];

        float nextRangeBorder = bottomBorder + lampPadding;

        for (int i = 0; i < lampRanges.length; i++) {
            lampRanges[i] = nextRangeBorder;
            nextRangeBorder += lampPadding;
        }
    }

    //returns active lamps count;
    
    private int resetLamps(float y, MenuStage stage) {
        
        // Counts thresholds strictly below y, so a grip exactly on a threshold does not light that
        // lamp; the stage is updated on every call.
        int activeCount = 0;
        for (int i = 0; i < lampRanges.length; i++) {
            if(y > lampRanges[i]) {
                activeCount++;
            }
        }
        
        stage.lampOn(activeCount);
        return activeCount;
    }

    @Override
    public void dragStart(InputEvent event, float x, float y, int pointer) {

        Actor target = event.getTarget();

        offset = event.getStageY() - target.getY();

        ((MenuStage)target.getStage()).bumblebeeKick();
    }

    @Override
    public void drag(InputEvent event, float x, float y, int pointer) {
        // After the closer starts, later drag events return early so setY cannot fight the moveTo
        // action.
        if(closerOn) {
            return;
        }
        
        float targetY = event.getStageY() - offset;

        Actor target = event.getTarget();

        if (targetY > topBorder) {
            targetY = topBorder;
        } else if (targetY < bottomBorder) {
            targetY = bottomBorder;
        }

        MenuStage stage = (MenuStage) target.getStage();
        int activeCount = resetLamps(targetY, stage);                
        
        // Three requires the clamped Y to exceed bottomBorder + 3 × lampPadding, so this branch is
        // reachable only when topBorder is above that value.
        if(activeCount == 3) {
            closerOn = true;            
            // Removing listeners here stops any new drag from starting on the grip once the doors
            // open.
            target.clearListeners();
            target.addAction(moveTo(target.getX(), topBorder, CLOSER_DURATION));
            stage.openDoors();                        
        } else {
            target.setY(targetY);
        }
    }
}
