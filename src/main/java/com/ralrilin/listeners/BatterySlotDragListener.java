/*
 * Drives a battery slot along an L-shaped track. The slot slides horizontally between LEFT and
 * RIGHT. Reaching LEFT switches it to vertical motion between BOTTOM and TOP, and reaching BOTTOM
 * switches it back to horizontal. The first time it is pushed past TOP, the listener calls openBox
 * once. While the slot moves horizontally with a battery connected, the code panel is powered
 * whenever x exceeds CLOSER. The mode flag is kept across drags, so a drag resumes in whichever
 * axis the previous one ended on.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.ralrilin.actors.BatterySlot;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Sounds;
import com.ralrilin.stages.Stage004;

public class BatterySlotDragListener extends DragListener {

	public static final float LEFT = 11;
	public static final float RIGHT = 97;

	public static final float TOP = 390;
	public static final float BOTTOM = 247;

	public static final float CLOSER = 40;
	public static final float CLOSER_DUR = 0.2f;

	/**
	 * These offsets store the grab point relative to the slot's origin, so the slot does not jump
	 * to the finger when a drag starts.
	 */
	private float offsetX;
	private float offsetY;
	private boolean verticalMove;
	/**
	 * This flag makes openBox fire at most once for the lifetime of this listener.
	 */
	private boolean boxUnlocked;

	@Override
	public void dragStart(InputEvent event, float x, float y, int pointer) {
		Actor actor = event.getTarget();

		offsetX = event.getStageX() - actor.getX();
		offsetY = event.getStageY() - actor.getY();

		Game.self().playSound(Sounds.DRAG);
	}

	@Override
	public void drag(InputEvent event, float x, float y, int pointer) {
		if (verticalMove) {
			setY(event);
		} else {
			setX(event);
		}
	}

	private void setX(InputEvent event) {
		float targetX = event.getStageX() - offsetX;
		BatterySlot target = (BatterySlot) event.getTarget();

		// Clamping at RIGHT keeps horizontal mode. Going below LEFT switches to vertical mode: a
		// computed x of 5 becomes 11, and the next drag event moves along y instead.
		if (targetX > RIGHT) {
			targetX = RIGHT;
		} else if (targetX < LEFT) {
			verticalMove = true;
			targetX = LEFT;
		}

		target.setX(targetX);
		// With a battery docked, x 41 turns the panel on and x 40 turns it off.
		if(target.connectedItem != null) {
			((Stage004) target.getStage()).setCodePanelPower(targetX > CLOSER);
		}
	}

	private void setY(InputEvent event) {
		float targetY = event.getStageY() - offsetY;
		Actor target = event.getTarget();

		// A computed y of 400 is clamped to 390 and opens the box on the first occurrence. A y of
		// 200 is clamped to 247 and returns to horizontal mode.
		if (targetY > TOP) {
			if (!boxUnlocked) {
				boxUnlocked = true;

				((Stage004) target.getStage()).openBox();
			}
			targetY = TOP;
		} else if (targetY < BOTTOM) {
			verticalMove = false;
			targetY = BOTTOM;
		}

		target.setY(targetY);
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer) {
		// A release in vertical mode leaves the slot exactly where it stopped.
		if (verticalMove) {
			return;
		}

		BatterySlot target = (BatterySlot) event.getTarget();

		// The slot snaps to the nearer end, using CLOSER as the threshold. Snapping to LEFT also
		// switches to vertical mode, so the next drag moves the slot up or down.
		if (target.getX() > CLOSER) {
			if(target.getX() != RIGHT) {
				target.addAction(moveTo(RIGHT, target.getY(), CLOSER_DUR));
				target.enableCloser(RIGHT, CLOSER_DUR);
			}
		} else {
			if(target.getX() != LEFT) {
				target.addAction(moveTo(LEFT, target.getY(), CLOSER_DUR));
				target.enableCloser(LEFT, CLOSER_DUR);
				verticalMove = true;
			}
		}
	}
}
