/*
 * Handles dropping a gear into its slot. The constructor records the gear's position as its home.
 * getDraggedItem always yields that gear, whatever the event target. After the scale-back, an
 * overlap between the gear's hitbox and the slot polygon locks the gear and snaps it into place.
 * The gear is then started and the maze on the stage is enabled. A miss slides the gear back home
 * in 0.3 s.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.actors.MovingGear;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage010;

public class GearDragListener extends SimpleDragListener {

    /**
     * Slot area used in the convex overlap test; its position also anchors the snap point.
     */
    private Polygon target;
    private MovingGear item;

    /**
     * Home position captured once, at construction; if the gear is moved before the listener is
     * built, missed drops return to that later spot.
     */
    private float baseX, baseY;

    public GearDragListener(Polygon target, MovingGear item) {
        this.target = target;
        this.item = item;
        baseX = item.getX();
        baseY = item.getY();
    }

    /**
     * Ignores the event and returns the fixed gear, so dragStop here works on the gear even if
     * another actor received the event.
     */
    @Override
    public Actor getDraggedItem(InputEvent event) {
        return item;
    }

    @Override
    public void dragStop(InputEvent event, float x, float y, int pointer) {
        final MovingGear gear = (MovingGear) getDraggedItem(event);

        gear.addAction(
                sequence(
                        scaleTo(1, 1, 0.15f),
                        run(new Runnable() {
                            @Override
                            public void run() {
                                if (Intersector.overlapConvexPolygons(gear.getHitbox(), target)) {
                                    gear.clearListeners();
                                    // moveTo without a duration applies at once. It puts the
                                    // gear's centre 37 units right of and above the polygon's
                                    // position. For example, a target at (200, 100) with a 50×50
                                    // gear gives (212, 112).
                                    gear.addAction(
                                            sequence(
                                                    moveTo(
                                                            target.getX()  + 37 - gear.getWidth() / 2,
                                                            target.getY() + 37 - gear.getHeight() / 2),
                                                    Actions.run(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Starts the gear only after it has snapped. The
                                                            // stage cast requires the gear to be on a Stage010.
                                                            gear.turnOn(true, false);
                                                            ((Stage010) gear.getStage()).enableMaze();
                                                        }
                                                    })));
                                } else {
                                    // Listeners stay attached on a miss, so the gear can be tried
                                    // again from its home spot.
                                    gear.addAction(moveTo(baseX, baseY, 0.3f));
                                    Game.self().playSound("sfx/drop.ogg");
                                }                                
                            }
                        })));
    }
}
