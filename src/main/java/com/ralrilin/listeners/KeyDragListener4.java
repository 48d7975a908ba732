/*
 * Sets the drag target's z-index before the inherited drag start runs, so the base handling sees
 * the actor already reordered.
 */
package com.ralrilin.listeners;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.stages.SimpleStage;

public class KeyDragListener4 extends KeyDragListener {

    public KeyDragListener4(SimpleActor draggedItem) {
        super(draggedItem);
    }

    @Override
    public void dragStart(InputEvent event, float x, float y, int pointer) {
        // The event target is used here, not getDraggedItem, so the actor that received the event
        // is the one reordered.
        Actor dragged = event.getTarget();
        SimpleStage stage = (SimpleStage) dragged.getStage();
        // The stage must be a SimpleStage for this cast, and the z-index comes from its
        // getMaxZIndex.
        dragged.setZIndex(stage.getMaxZIndex());

        super.dragStart(event, x, y, pointer);
    }
}
