/*
 * Lets the player pick up a gear in the final stage. While held, the gear is raised above every
 * other actor and shown at 0.9 scale. On release it shrinks to 0.8, gets its old z-order back, and
 * the stage is told through gearDrop.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Sounds;
import com.ralrilin.stages.FinalStage;
import com.ralrilin.stages.SimpleStage;

public class BigGearDragListener extends SimpleDragListener {

	/**
	 * Z-order before the drag, restored once the drop animation finishes.
	 */
	private int zIndex;

	@Override
	public void dragStart(InputEvent event, float x, float y, int pointer) {
		Actor actor = getDraggedItem(event);

		zIndex = actor.getZIndex();
		// Using one above the stage's maximum puts the gear on top of everything while it is
		// carried.
		actor.setZIndex(((SimpleStage) actor.getStage()).getMaxZIndex() + 1);

		// These replace the parent's dragStart bookkeeping, since super.dragStart is not called
		// here.
		offsetX = event.getStageX() - actor.getX();
		offsetY = event.getStageY() - actor.getY();
		actor.addAction(scaleTo(0.9f, 0.9f, 0.15f));
		Game.self().playSound(Sounds.TAKE);
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer) {
		final Actor actor = getDraggedItem(event);

		// The resting scale of 0.8 differs from the held scale of 0.9.
		actor.addAction(sequence(scaleTo(0.8f, 0.8f, 0.15f), run(new Runnable() {
			@Override
			public void run() {
				actor.setZIndex(zIndex);
				((FinalStage) actor.getStage()).gearDrop();
			}
		})));
	}
}
