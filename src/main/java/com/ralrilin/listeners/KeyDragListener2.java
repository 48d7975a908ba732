/*
 * Adds a call to the stage's extractKey after the inherited drag start. The listener only works on
 * a Stage006, since it casts the dragged item's stage to that type.
 */
package com.ralrilin.listeners;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.stages.Stage006;

public class KeyDragListener2 extends KeyDragListener {

    public KeyDragListener2(SimpleActor draggedItem) {
        super(draggedItem);
    }

    @Override
    public void dragStart(InputEvent event, float x, float y, int pointer) {
        super.dragStart(event, x, y, pointer);
        // The cast throws ClassCastException if the dragged item sits on any other stage;
        // extractKey runs only after the base drag setup has finished.
        Stage006 stage = (Stage006) getDraggedItem(event).getStage();
        stage.extractKey();
    }
}
