/*
 * A menu actor that flies in, lands, idles in a loop and flies off again, switching between a
 * still rest frame and a looping wing animation over a centred shadow. moveIn schedules moveUp and
 * then landing on timers. landing asks the MenuStage whether the grip has moved and either leaves
 * at once through moveOut or starts the idle loop. moveOut cancels all group actions, flies away
 * and ends in clearState, which restores the off-screen start pose. The ready flag is cleared by
 * moveIn and set by clearState, and the idle flag is set by idle and cleared by moveOut.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.MenuStage;

public class Bumblebee extends Group {
	/**
	 * The shadow is scaled on its own through scaleBy steps that are offsets from the 3.0 baseline
	 * set in clearState: moveUp takes it to 2.5, landing to 2.2, moveOut to 2.7, and clearState
	 * back to 3.0.
	 */
	private SimpleActor shadow;
	private Actor restState;
	private SimpleAnimatedActor flyState;
	private boolean idle,ready;

	public Bumblebee(){
		TextureAtlas menuAtlas = Game.self().getAssetManager().get("data/menu.txt");
		restState = new SimpleActor(menuAtlas.findRegion("Bumblebee",1));
		restState.setOrigin(Align.center);
		
		Array<TextureRegion>frames=new Array<TextureRegion>();
		// Regions 2 and 3 of "Bumblebee" make the wing loop at 0.05 s per frame, while region 1 is
		// the rest frame.
		for(int i=2;i<4;i++){
			frames.add(menuAtlas.findRegion("Bumblebee",i));
		}
		flyState = new SimpleAnimatedActor(0.05f,frames,Animation.PlayMode.LOOP);
		flyState.setOrigin(Align.center);
		
		shadow=new SimpleActor(menuAtlas.findRegion("shadow"));
		shadow.setOrigin(Align.center);
		// Centres the shadow inside the rest frame's bounds, which also become the group's size
		// below.
		shadow.setPosition(restState.getWidth()/2-shadow.getWidth()/2
				,restState.getHeight()/2-shadow.getHeight()/2);
		shadow.setColor(1,1,1,0.8f);
		
		setSize(restState.getWidth(), restState.getHeight());
		setOrigin(Align.center);

		addActor(shadow);
		addActor(restState);
		addActor(flyState);
	}
	
	private void moveUp(){
		// The group grows by 0.1 while the shadow shrinks by 0.5, both over 0.4 s.
		addAction(Actions.scaleBy(0.1f,0.1f,0.4f));
		shadow.addAction(Actions.scaleBy(-0.5f,-0.5f,0.4f));
	}
	
	private void landing(){
		// The run step fires only after the 0.3 s shrink that undoes moveUp's 0.1 has finished, so
		// the rest frame appears once the scale is back to normal.
		addAction(Actions.sequence(Actions.scaleBy(-0.1f, -0.1f, 0.3f)
				,Actions.run(new Runnable() {
					
					@Override
					public void run() {
						flyState.stop();
						flyState.setVisible(false);
						restState.setVisible(true);
						// The cast assumes the bee sits on a MenuStage, and if the grip moved
						// during the flight the bee leaves without idling.
						if(((MenuStage)getStage()).gripMoved())moveOut();
						else idle();
					}
				})));
		shadow.addAction(Actions.scaleBy(-0.3f,-0.3f,0.3f));
	}

	public boolean isIdle() {
		return idle;
	}

	public boolean isReady(){
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void moveIn(){
		ready = false;
		setVisible(true);
		restState.setVisible(false);
		flyState.setVisible(true);
		flyState.start();
		// The move and rotation run alongside the timed sequence below: moveUp fires at 0.8 s and
		// landing at 3.1 s, and landing's 0.3 s shrink ends at 3.4 s, together with the move to
		// (805, 306).
		addAction(Actions.parallel(Actions.moveTo(805, 306, 3.4f),
				Actions.rotateBy(-8, 3)));
		addAction(Actions.sequence(Actions.delay(0.8f),Actions.run(new Runnable() {
			@Override
			public void run() {
				moveUp(); 
			}
		}),Actions.delay(2.3f),Actions.run(new Runnable() {
			
			@Override
			public void run() {
               landing();				
			}
		})));
		Game.self().playSound("sfx/bumblebee_in.ogg");
	}
	
	public void moveOut(){
		idle = false;
		// Clearing removes the endless idle loop and any moveIn sequence still running, so only
		// the exit actions drive the group afterwards.
		clearActions();
		flyState.stop();
		flyState.setVisible(false);
		restState.setVisible(true);
		addAction(Actions.sequence(Actions.rotateTo(0,0.1f)
				,Actions.run(new Runnable() {
					
					@Override
					public void run() {
						restState.setVisible(false);
						flyState.setVisible(true);
						flyState.start();
                       shadow.addAction(Actions.scaleBy(0.5f, 0.5f, 0.3f));
					}
				}),Actions.parallel(Actions.scaleBy(0.1f, 0.1f, 0.3f),
				Actions.moveTo(900, 950, 2f),
				Actions.rotateBy(-6, 1.6f)),Actions.run(new Runnable() {
					
					@Override
					public void run() {
						clearState();						
					}
				})));
		
		Game.self().playSound("sfx/bumblebee_out.ogg");
	}
	
	public void clearState(){
		// Resets to the start pose for the next moveIn: position (-200, 100), scale 0.6, rotation
		// -75, hidden. It also resets the MenuStage timer, so the bee must be on a MenuStage when
		// this runs.
		shadow.setScale(3.0f);
		flyState.stop();
		flyState.setVisible(false);
		restState.setVisible(true);
		setScale(0.6f);
		setRotation(-75);
		setPosition(-200, 100);
		setVisible(false);
		((MenuStage)getStage()).resetTimer();
		ready=true;
	}
	
	private void idle(){
		idle=true;
		// A single pass lasts 20.5 s and rotates by +10, +10, -10, -10, -10, +10, which nets to
		// zero, so repeating it forever never drifts the angle. It also flashes the wing loop
		// twice, for 1.6 s and 1.8 s, and plays two sounds.
		addAction(Actions.forever(Actions.sequence(Actions.rotateBy(10, 0.6f,Interpolation.elastic),
				Actions.delay(2),Actions.rotateBy(10, 0.5f,Interpolation.elastic),Actions.delay(1.6f)
				,Actions.run(new Runnable() {
					
					@Override
					public void run() {
						Game.self().playSound("sfx/bb_move_0.ogg");
						
					}
				}),Actions.run(new Runnable() {
					
					@Override
					public void run() {
						restState.setVisible(false);
						flyState.setVisible(true);
						flyState.start();
					}
				}),Actions.delay(1.6f),Actions.run(new Runnable() {
					
					@Override
					public void run() {
						 flyState.stop();
						 flyState.setVisible(false);
						 restState.setVisible(true);						
					}
				}),Actions.delay(2),Actions.rotateBy(-10, 0.5f,Interpolation.elastic),Actions.delay(1.8f),
				Actions.rotateBy(-10, 0.6f,Interpolation.elastic),Actions.delay(2),
				Actions.run(new Runnable() {
					
					@Override
					public void run() {
						Game.self().playSound("sfx/bb_move_3.ogg");
						
					}
				}),Actions.rotateBy(-10, 0.4f,Interpolation.elastic),
				Actions.run(new Runnable() {
					
					@Override
					public void run() {
						restState.setVisible(false);
						flyState.setVisible(true);
						flyState.start();
					}
				}),Actions.delay(1.8f),Actions.run(new Runnable() {
					
					@Override
					public void run() {
						flyState.stop();
						flyState.setVisible(false);
						restState.setVisible(true);
						
					}
				}),Actions.delay(2.2f),Actions.rotateBy(10, 0.5f,Interpolation.elastic),Actions.delay(2.4f))));
	}
}
