/*
 * Handles dropping a CPU in the Stage003 stage. The drag is inherited from SimpleDragListener.
 * When the CPU's hitbox overlaps the code panel's hitbox, the CPU is scaled back, and the panel
 * then receives it through appendCPU along with the connect sound. Any other drop returns the CPU
 * to its base point with the drop sound.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.ralrilin.actors.CodePanelStage003;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Sounds;

public class CPUDragListener extends SimpleDragListener {

	private Vector2 base;
	private CodePanelStage003 panel;

	public CPUDragListener(CodePanelStage003 panel, Vector2 base) {
		this.panel = panel;
		this.base = base;
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer) {
		final SimpleActor CPU = (SimpleActor) event.getTarget();

		if (Intersector.overlapConvexPolygons(CPU.getHitbox(), panel.getHitbox())) {
			// This branch does not move the CPU, so any placement on the panel is up to appendCPU,
			// which is called only after the scale animation has finished.
			CPU.addAction(sequence(scaleTo(1, 1, 0.15f), run(new Runnable() {
				@Override
				public void run() {
					panel.appendCPU(CPU);
					Game.self().playSound(Sounds.CONNECT_CPU);
				}
			})));
		} else {
			// The CPU first returns to full scale and then moves to its base, with the drop sound
			// playing on arrival.
			CPU.addAction(sequence(scaleTo(1, 1, 0.15f), moveTo(base.x, base.y, 0.2f),
					run(new Runnable() {
						@Override
						public void run() {
							Game.self().playSound(Sounds.DROP);
						}
					})));
		}
	}
}
