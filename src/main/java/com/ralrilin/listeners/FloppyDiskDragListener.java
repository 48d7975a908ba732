/*
 * Handles dropping a floppy disk onto a computer. After a scale-back animation, the disk counts as
 * inserted only when the computer's drive is open and the two hitboxes overlap as convex polygons.
 * On success the disk loses its listeners, fades out and hides, and only then does the computer
 * boot from it. Any other drop plays a drop sound and leaves the disk where it landed, still
 * draggable.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.actors.Comp;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;

public class FloppyDiskDragListener extends SimpleDragListener {

    /**
     * Computer receiving the disk; its drive state and its hitbox together decide whether a drop
     * is accepted.
     */
    private Comp target;

    public FloppyDiskDragListener(Comp target) {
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

                                // Both conditions are read when the scale-back ends, not at
                                // release, so the drive state at that moment is what counts.
                                if (target.isDriveOpened()
                                        && Intersector.overlapConvexPolygons(actor.getHitbox(), target.getHitbox())) {
                                    Game.self().playSound("sfx/load_floppy.ogg");

                                    // Removed before the fade so the disk cannot be grabbed again
                                    // while it disappears.
                                    actor.clearListeners();                                    
                                    actor.addAction(
                                            sequence(
                                                    alpha(0.0f, 0.2f),
                                                    visible(false),
                                                    Actions.run(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Last step of the sequence, so booting starts only
                                                            // after the 0.2 s fade and the hide.
                                                            target.bootFromDisk();
                                                        }
                                                    })));
                                } else {
                                    Game.self().playSound("sfx/drop.ogg");
                                }
                            }
                        })));
    }
}
