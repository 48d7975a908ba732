/*
 * Handles dropping the battery in the Stage000 stage. The drag itself is inherited from
 * SimpleDragListener. On release, a battery whose hitbox overlaps the target polygon is made
 * permanently undraggable, animated onto the polygon, and then reported through plantBattery. Any
 * other drop sends it back to its base point with the drop sound.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Sounds;
import com.ralrilin.stages.Stage000;

public class BatteryZeroDragListener extends SimpleDragListener {

	private Vector2 base;
	private Polygon target;

	public BatteryZeroDragListener(Vector2 base, Polygon target) {
		this.base = base;
		this.target = target;
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer) {
		final SimpleActor actor = (SimpleActor) event.getTarget();

		if (Intersector.overlapConvexPolygons(actor.getHitbox(), target)) {

			// Removing all listeners before the animation prevents a second drag from interrupting
			// or repeating the planting.
			actor.clearListeners();
			// The scale and the move run in parallel, so the battery lands in 0.15 s, and
			// plantBattery runs only after both have finished.
			actor.addAction(sequence(
					parallel(scaleTo(1, 1, 0.15f),
							moveTo(target.getX(), target.getY(), 0.15f)), run(new Runnable() {

						@Override
						public void run() {
							((Stage000) actor.getStage()).plantBattery();
						}
					})));
		} else {
			actor.addAction(sequence(scaleTo(1, 1, 0.15f),
					moveTo(base.x, base.y, 0.2f), run(new Runnable() {
						@Override
						public void run() {
							Game.self().playSound(Sounds.DROP);
						}
					})));
		}
	}
}
