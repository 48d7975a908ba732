/*
 * Drag behaviour for an item that fades out and opens a given Cap when dropped on the cap's
 * hitbox, and otherwise slides back to a stored base point. dragStart enlarges the item and tilts
 * it by -TAKE_ANGLE. The miss path in dragStop turns it back by +TAKE_ANGLE, so after a missed
 * drop the net rotation is -50 + 50 = 0. The grab offsets written in dragStart are read by the
 * inherited drag(), so pickup has to happen before any drag update.
 */
package com.ralrilin.listeners;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.actors.Cap;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;

public class Screwdriver2DragListener extends SimpleDragListener {
    /**
     * Degrees the item turns while held: negative on pickup, positive on the way back to base.
     */
    private static final float TAKE_ANGLE = 50f;

    private Cap target;
    /**
     * Held by reference and read only when a missed drop happens, so changing this vector after
     * construction moves the return point.
     */
    private Vector2 base;

    public Screwdriver2DragListener(Cap target, Vector2 base) {
        this.target = target;
        this.base = base;
    }

    @Override
    public void dragStart(InputEvent e, float x, float y, int pointer) {
        Actor a = getDraggedItem(e);
        offsetX = e.getStageX() - a.getX();
        offsetY = e.getStageY() - a.getY();
        // This replaces the base pickup instead of calling super, so the offset and take-sound
        // steps are repeated here along with the added tilt.
        a.addAction(Actions.parallel(
                Actions.scaleTo(TAKE_SCALE, TAKE_SCALE, SCALE_DURATION),
                Actions.rotateBy(-TAKE_ANGLE, SCALE_DURATION)
        ));
        Game.self().playSound("sfx/take.ogg");
    }

    @Override
    public void dragStop(InputEvent e, float x, float y, int pointer) {
        final SimpleActor actor = (SimpleActor) e.getTarget();
        // Checking for intersection with hitbox
        if (Intersector.overlapConvexPolygons(actor.getHitbox(), target.getHitbox())) {
            // Clearing every listener before the fade ends dragging for good, so the drop
            // cannot fire again.
            actor.clearListeners();
            // Hit path: target.open() and the secret sound run only after the 0.15 s scale back
            // and the 0.2 s fade finish, about 0.35 s after release.
            actor.addAction(
                    Actions.sequence(
                            Actions.scaleTo(1f, 1f, SCALE_DURATION),
                            Actions.alpha(0f, MOVE_DURATION),
                            Actions.visible(false),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    target.open();
                                    Game.self().playSound("sfx/stage_004_secret.ogg");
                                }
                            })
                    )
            );
        } else {
            // Miss path: no listeners are cleared, so the item can be picked up again once it is
            // back at base.
            actor.addAction(
                    Actions.sequence(
                            Actions.scaleTo(1f, 1f, SCALE_DURATION),
                            Actions.parallel(
                                    Actions.moveTo(base.x, base.y, MOVE_DURATION),
                                    Actions.rotateBy(TAKE_ANGLE, MOVE_DURATION)
                            ),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    Game.self().playSound("sfx/drop.ogg");
                                }
                            })
                    )
            );
        }
    }
}
