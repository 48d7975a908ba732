/*
 * Drag behaviour for an item that, once released and scaled back, is tested against a Glass
 * hitbox. On overlap it fades out and unblocks the glass; on a miss it only plays the drop sound
 * and stays where it was let go. Pickup and pointer following come unchanged from
 * SimpleDragListener.
 */
package com.ralrilin.listeners;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.actors.Glass;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;

public class ScrewdriverDragListener extends SimpleDragListener {
    private Glass target;

    public ScrewdriverDragListener(Glass target) {
        this.target = target;
    }

    @Override
    public void dragStop(InputEvent e, float x, float y, int pointer) {
        final SimpleActor actor = (SimpleActor) e.getTarget();
        // The overlap test runs inside the sequence, after the 0.15 s scale back to 1, so it uses
        // the item's state at that moment rather than at release.
        actor.addAction(
                Actions.sequence(
                        Actions.scaleTo(1f, 1f, SCALE_DURATION),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // Checking for intersection with hitbox
                                if (Intersector.overlapConvexPolygons(actor.getHitbox(), target.getHitbox())) {
                                    // Removing the listeners first stops a new drag from starting
                                    // during the fade.
                                    actor.clearListeners();
                                    actor.addAction(
                                            Actions.sequence(
                                                    Actions.alpha(0f, MOVE_DURATION),
                                                    Actions.visible(false),
                                                    Actions.run(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            target.unblock();
                                                        }
                                                    })
                                            )
                                    );
                                } else {
                                    // There is no move back on a miss; the item stays at the
                                    // clamped spot where drag() left it.
                                    Game.self().playSound("sfx/drop.ogg");
                                }
                            }
                        })
                )
        );
    }
}
