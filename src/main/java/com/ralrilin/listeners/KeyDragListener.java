/*
 * Handles dropping a key onto a keyhole actor. After the scale-back animation, an overlap of the
 * two convex hitboxes makes the key lose its listeners, fade out over 0.2 s and hide. The stage is
 * then asked to open the keyhole. A miss plays only a drop sound and leaves the key where it was
 * released, still draggable.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.SimpleStage;

public class KeyDragListener extends SimpleDragListener {

    /**
     * Keyhole actor whose hitbox the released key must overlap.
     */
    private SimpleActor target;

    public KeyDragListener(SimpleActor target) {
        this.target = target;
    }

    @Override
    public void dragStop(InputEvent event, float x, float y, int pointer) {

        final SimpleActor actor = (SimpleActor) event.getTarget();        
        
        actor.addAction(
                sequence(
                        scaleTo(1, 1, 0.15f),
                        run(new Runnable() {

                            @Override
                            public void run() {
        
                                // Overlap is tested once the 0.15 s scale-back completes, not at
                                // the moment of release.
                                if (Intersector.overlapConvexPolygons(actor.getHitbox(), target.getHitbox())) {
                                    // Cleared before the fade starts so the key cannot be picked
                                    // up again while it disappears.
                                    actor.clearListeners();
                                    actor.addAction(
                                            sequence(
                                                    alpha(0.0f, 0.2f),
                                                    visible(false),
                                                    Actions.run(new Runnable() {

                                                        // Runs after the fade and hide. The stage is read at
                                                        // that moment and must be a SimpleStage.
                                                        @Override
                                                        public void run() {
                                                            ((SimpleStage) actor.getStage()).openKeyhole();
                                                        }
                                                    })));
                                } else {
                                    Game.self().playSound("sfx/drop.ogg");
                                }
                            }
                        })));

    }
}
