/*
 * Drops a mirror onto a target actor's rectangle. On release, a rectangle polygon is built from
 * the target's bounds. On overlap, the mirror takes the given z-index and loses its listeners,
 * then scales back while moving to the target's centre. The stage is then told the mirror is set.
 * A miss plays a drop sound and only scales the mirror back where it was released.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage012;

public class MirrorDragListener extends SimpleDragListener {

    private Actor target;
    /**
     * Z-index the mirror receives when placed, so the caller decides where it sits in the draw
     * order.
     */
    private int index;

    public MirrorDragListener(Actor target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void dragStop(InputEvent event, float x, float y, int pointer) {

        final SimpleActor actor = (SimpleActor) event.getTarget();

        // Built fresh on each drop from the target's current size and position; no rotation or
        // scale of the target is applied to it.
        Polygon p = new Polygon(new float[]{0, 0, target.getWidth(), 0, target.getWidth(), target.getHeight(), 0, target.getHeight()});
        p.setPosition(target.getX(), target.getY());

        if (Intersector.overlapConvexPolygons(actor.getHitbox(), p)) {
            Game.self().playSound("sfx/button_set.ogg");
            actor.setZIndex(index);            
            actor.clearListeners();
            // The scale and the move run side by side, both over 0.15 s, so setMirror fires when
            // the move ends, about when scaling does. The stage must be a Stage012.
            actor.addAction(
                    parallel(
                            scaleTo(1, 1, 0.15f),                            
                            sequence(
                                    moveTo(target.getX() + target.getWidth() / 2 - actor.getWidth() / 2, target.getY() + target.getHeight() / 2 - actor.getHeight() / 2, 0.15f),
                                    run(new Runnable() {

                                        @Override
                                        public void run() {
                                            ((Stage012) actor.getStage()).setMirror();
                                        }
                                    })
                            )));
        } else {
            Game.self().playSound("sfx/drop.ogg");
            actor.addAction(
                    scaleTo(1, 1, 0.15f));
        }

    }
}
