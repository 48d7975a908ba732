/*
 * Lets the player drag a battery between its base polygon and a sliding battery slot. Every drag
 * callback does nothing while the slot holds an item and sits at its right end. Starting a drag
 * tells the Stage004 stage that the battery was extracted and clears the slot's link. On release,
 * the battery either animates onto the base and triggers plantBattery, or docks into the slot when
 * the slot is at its left end, or stays where it was dropped.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.ralrilin.actors.BatterySlot;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Sounds;
import com.ralrilin.stages.Stage004;

public class BatteryDragListener extends SimpleDragListener {

	/**
	 * Horizontal shift, in stage units, added when docking into the slot so the battery sits right
	 * of the slot's centre.
	 */
	public static final float PLANT_OFFSET = 43;
	private BatterySlot slot;
	private Polygon base;

	public BatteryDragListener(BatterySlot slot, Polygon base) {
		this.slot = slot;
		this.base = base;
	}

	@Override
	public void dragStart(InputEvent event, float x, float y, int pointer) {
		// When the slot is closed at RIGHT with something in it, the battery is locked in place,
		// and the same guard in drag and dragStop keeps the whole gesture inert.
		if(slot.connectedItem != null && slot.getX() == BatterySlotDragListener.RIGHT) {
			return;
		}
		super.dragStart(event, x, y, pointer);
		((Stage004) getDraggedItem(event).getStage()).extractBattery();
		// The link is cleared before the drop is resolved, so a battery that is dropped elsewhere
		// leaves the slot empty.
		slot.connectedItem = null;
	}

	@Override
	public void drag(InputEvent event, float x, float y, int pointer) {
		if(slot.connectedItem != null && slot.getX() == BatterySlotDragListener.RIGHT) {
			return;
		}
		super.drag(event, x, y, pointer);
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer) {
		if(slot.connectedItem != null && slot.getX() == BatterySlotDragListener.RIGHT) {
			return;
		}
		final SimpleActor actor = (SimpleActor) event.getTarget();
		// The base check comes first, so a drop that overlaps both the base and the slot plants
		// the battery on the base.
		if (Intersector.overlapConvexPolygons(actor.getHitbox(), base)) {
			actor.addAction(sequence(scaleTo(1, 1, 0.15f), moveTo(base.getX(), base.getY(), 0.2f), run(new Runnable() {
				@Override
				public void run() {
					((Stage004) actor.getStage()).plantBattery();
				}
			})));
		} else if (Intersector.overlapConvexPolygons(actor.getHitbox(), slot.getHitbox())
				&& (slot.getX() == BatterySlotDragListener.LEFT)) {
			// The battery is centred on the slot and then shifted by PLANT_OFFSET. With the slot
			// at x 11 and both widths 100, the target x is 11 + 50 - 50 + 43 = 54. The link and
			// z-order change only after the animation ends.
			actor.addAction(sequence(
					scaleTo(1, 1, 0.15f),
					moveTo(slot.getX() + slot.getWidth() / 2 - (actor.getWidth() / 2) + PLANT_OFFSET, slot.getY()
							+ slot.getHeight() / 2 - actor.getHeight() / 2, 0.2f), run(new Runnable() {
						@Override
						public void run() {
							Game.self().playSound(Sounds.DROP);
							slot.connectedItem = actor;
							actor.setZIndex(slot.getZIndex() + 1);
						}
					})));
		} else {
			// A drop outside both areas only restores the scale. The battery stays where it was
			// released.
			actor.addAction(scaleTo(1, 1, 0.15f));
			Game.self().playSound(Sounds.DROP);
		}
	}
}
