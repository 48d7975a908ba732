/*
 * Drag behaviour for an item on the final stage that, wherever it is dropped, fades out and then
 * calls screwdriverDrop on its FinalStage. It keeps the base pickup and pointer following, and it
 * also raises the item in front while it is held. The old z-index is restored once the fade ends.
 */
package com.ralrilin.listeners;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.stages.FinalStage;
import com.ralrilin.stages.SimpleStage;

public class Screwdriver5DragListener extends SimpleDragListener {
    /**
     * Z-index saved at pickup, so it can be put back after the drop fade.
     */
    private int zIndex;

    @Override
    public void dragStart(InputEvent e, float x, float y, int pointer) {
        super.dragStart(e, x, y, pointer);

        // Bring the item to the front while dragging
        final Actor actor = getDraggedItem(e);
        zIndex = actor.getZIndex();
        // Places the item one above the value getMaxZIndex reports; the cast requires a
        // SimpleStage here.
        actor.setZIndex(((SimpleStage) actor.getStage()).getMaxZIndex() + 1);
    }

    @Override
    public void dragStop(InputEvent e, float x, float y, int pointer) {
        final Actor actor = getDraggedItem(e);
        actor.addAction(
                Actions.sequence(
                        Actions.scaleTo(1f, 1f, SCALE_DURATION),
                        Actions.alpha(0f, MOVE_DURATION),
                        Actions.visible(false),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The item is back at its old depth, though hidden, before
                                // screwdriverDrop runs. The cast requires a FinalStage at drop
                                // time.
                                actor.setZIndex(zIndex);
                                ((FinalStage) actor.getStage()).screwdriverDrop();
                            }
                        })
                )
        );
    }
}
