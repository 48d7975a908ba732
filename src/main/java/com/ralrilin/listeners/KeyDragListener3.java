/*
 * Handles dropping a key onto a keyhole on a Stage011. After the scale-back, the key is accepted
 * only when the hitboxes overlap and the stage says the keyhole can be opened. An accepted key
 * loses its listeners, fades out and hides, and then the stage opens the keyhole. Any other drop
 * plays a drop sound and slides the key back to its base point in 0.2 s.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.SimpleStage;
import com.ralrilin.stages.Stage011;

public class KeyDragListener3 extends SimpleDragListener {

    private SimpleActor target;
    /**
     * Return point for rejected drops. The constructor keeps the caller's Vector2 reference, so
     * later changes to that vector change where keys return.
     */
    private Vector2 base;

    public KeyDragListener3(SimpleActor target, Vector2 base) {
        this.target = target;
        this.base = base;        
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
                                // The && short-circuits, so canOpenKeyhole and its Stage011 cast
                                // are reached only when the hitboxes overlap.
                                if(Intersector.overlapConvexPolygons(actor.getHitbox(), target.getHitbox())
                                        && ((Stage011) actor.getStage()).canOpenKeyhole()) {
                                    actor.clearListeners();
                                    actor.addAction(
                                            sequence(
                                                    alpha(0.0f, 0.2f),
                                                    visible(false),
                                                    Actions.run(new Runnable() {

                                                        // Runs after the fade and hide; the stage must still
                                                        // be a SimpleStage at that point.
                                                        @Override
                                                        public void run() {
                                                            ((SimpleStage) actor.getStage()).openKeyhole();
                                                        }
                                                    })));
                                } else {
                                    Game.self().playSound("sfx/drop.ogg");
                                    // Listeners are kept on this path, so the key can be dragged
                                    // again from its base.
                                    actor.addAction(moveTo(base.x, base.y, 0.2f));
                                }
                            }
                        })));        
    }

   
    
}
