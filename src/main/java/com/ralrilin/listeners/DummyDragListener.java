/*
 * Handles dragging for items that have no drop goal. dragStart lifts the item above every other
 * actor on the stage. dragStop scales the item back, then restores its earlier z-order and plays a
 * drop sound.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.SimpleStage;

public class DummyDragListener extends SimpleDragListener {

    /**
     * Z-index the item had before dragStart lifted it. It is read only in dragStop's delayed
     * runnable, so dragStart must have run first for this value to be meaningful.
     */
    private int zIndex;
    
    @Override
    public void dragStart(InputEvent event, float x, float y, int pointer) {
        super.dragStart(event, x, y, pointer);

        Actor draggedItem = getDraggedItem(event);
        
        zIndex = draggedItem.getZIndex();
        // One above the stage's current maximum, so the item draws over all other actors while it
        // is dragged.
        draggedItem.setZIndex(((SimpleStage) draggedItem.getStage()).getMaxZIndex() + 1);
    }
    
    
    @Override
    public void dragStop(InputEvent event, float x, float y, int pointer) {
        final Actor actor = getDraggedItem(event);

        actor.addAction(
                sequence(
                        scaleTo(1, 1, 0.15f),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                // Restored only after the 0.15 s scale animation, so the item
                                // stays on top until it has shrunk back.
                                actor.setZIndex(zIndex);
                                Game.self().playSound("sfx/drop.ogg");
                            }
                        })));
    }
}
