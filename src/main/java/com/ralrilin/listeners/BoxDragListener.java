/*
 * Drags a fixed ElementBox in Stage012, whatever actor actually received the touch, so another
 * actor can serve as its handle. On release, the box is faded out and hidden, and the stage then
 * calls resetBox. The drop sound plays right away, while the fade is still running.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.ralrilin.actors.ElementBox;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Sounds;
import com.ralrilin.stages.SimpleStage;
import com.ralrilin.stages.Stage012;

public class BoxDragListener extends SimpleDragListener {

	private ElementBox box;

	public BoxDragListener(ElementBox box) {
		this.box = box;
	}

	@Override
	public Actor getDraggedItem(InputEvent event) {
		// Returning the stored box means every inherited move and scale step applies to the box,
		// not to the event target.
		return box;
	}

	@Override
	public void dragStart(InputEvent event, float x, float y, int pointer) {
		Actor actor = getDraggedItem(event);
		// The box is raised before super.dragStart runs, so it is on top from the first frame of
		// the drag.
		actor.setZIndex(((SimpleStage) actor.getStage()).getMaxZIndex());

		super.dragStart(event, x, y, pointer);
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer) {
		final Actor actor = getDraggedItem(event);

		actor.addAction(sequence(scaleTo(1, 1, 0.15f), alpha(0, 0.2f), visible(false),
				run(new Runnable() {
					@Override
					public void run() {
						((Stage012) actor.getStage()).resetBox();
					}
				})));
		Game.self().playSound(Sounds.DROP);
	}
}
