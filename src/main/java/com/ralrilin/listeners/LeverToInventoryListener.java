/*
 * Puts a lever back into an inventory slot on a Stage013. The overlap check happens at release. A
 * hit locks the lever, scales it back and moves it into the slot together, then closes the
 * inventory. A miss scales it back in place and plays a drop sound once the scaling ends.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage013;

public class LeverToInventoryListener extends SimpleDragListener {

    /**
     * Slot actor whose hitbox the lever must overlap; its bounds also give the snap position.
     */
    private SimpleActor target;

    public LeverToInventoryListener(SimpleActor target) {
        this.target = target;
    }

    @Override
    public void dragStop(InputEvent event, float x, float y, int pointer) {

        final SimpleActor actor = (SimpleActor) event.getTarget();

        // Tested immediately on release, before the scale animation, so the enlarged drag-time
        // hitbox is what is compared.
        if (Intersector.overlapConvexPolygons(actor.getHitbox(), target.getHitbox())) {
            actor.clearListeners();
            actor.addAction(
                    sequence(
                            parallel(
                                    scaleTo(1, 1, 0.15f),
                                    moveTo(target.getX() + target.getWidth() / 2 - actor.getWidth() / 2 + 4, target.getY() + target.getHeight() / 2 - actor.getHeight() / 2, 0.15f)
                            ),
                            run(new Runnable() {
                                // Fires after both parallel actions end; the stage must be a
                                // Stage013 here.
                                @Override
                                public void run() {
                                    ((Stage013) actor.getStage()).closeInventory();
                                }
                            })
                    ));
        } else {
            // Listeners stay on a miss, so the lever can be dragged again.
            actor.addAction(
                    sequence(
                            scaleTo(1, 1, 0.15f),                            
                            run(new Runnable() {
                                @Override
                                public void run() {
                                    Game.self().playSound("sfx/drop.ogg");
                                }
                            })
                    ));
        }
    }
}
