/*
 * A lid held down by four screws. open unscrews the screws strictly one after another, with each
 * run callback starting the next, and only after the fourth does move slide the lid down and flip
 * it from its face to its back. open asks the SimpleStage for its next hint as soon as it is
 * called, not after the animation ends.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.SimpleStage;

public class Cap extends SimpleGroup {
	/**
	 * Each screw spins 360 degrees in 0.4 s and fades in 0.1 s, so unscrewing all four takes 2 s
	 * before the lid moves.
	 */
	private static final float UNSCREW_DUR = 0.4f,ALPHA_DUR = 0.1f,UNSCREW_ANGLE = 360f
	        ,ROTATION_OFFSET=60f,SCREW_SCALE = 0.85f;
	private Actor[]screws = new Actor[4];
	private Actor capBack,capFace;
	
	public Cap(){
		AssetManager assetManager = Game.self().getAssetManager();
		TextureAtlas stage_004_atlas = assetManager.get("data/stage_004.txt");
		TextureAtlas reuseAtlas = assetManager.get("data/reuse_01.txt");
		
		capBack = new SimpleActor(stage_004_atlas.findRegion("CoverFlipped"));
		capBack.setVisible(false);
		capFace = new SimpleActor(stage_004_atlas.findRegion("Cover"));
		
		setSize(capBack.getWidth(), capBack.getHeight());
		// The pivot is the top centre, so the 16 degree turn in move swings the lid around its top
		// edge.
		setOrigin(getWidth()/2,getHeight());
		capBack.setOriginX(getWidth()/2);
		capFace.setOriginX(getWidth()/2);
		
		addActor(capBack);
		addActor(capFace);
		
		for(int i=0;i<screws.length;i++){
			screws[i]  = new SimpleActor(reuseAtlas.findRegion("Screw"));
			screws[i].setOrigin(screws[i].getWidth()/2,screws[i].getHeight()/2);
			// Screws start at 0, 60, 120 and 180 degrees, so their slots point in different
			// directions.
			screws[i].rotateBy(i*ROTATION_OFFSET);
		    screws[i].setScale(SCREW_SCALE);
			addActor(screws[i]);
		}
		
		// Corner order is bottom-left, top-left, top-right, bottom-right, with a 13 px inset on
		// the top and right edges and 5 to 6 px on the bottom and left.
		screws[0].setPosition(6, 6);
		screws[1].setPosition(6, getHeight()-13-screws[1].getHeight());
		screws[2].setPosition(getWidth()-13-screws[2].getWidth(), 
				getHeight()-13-screws[2].getHeight());
		screws[3].setPosition(getWidth()-13-screws[3].getWidth(), 5);
	}
	
	public void open(){
	     screws[0].addAction(Actions.sequence(Actions.rotateBy(UNSCREW_ANGLE, UNSCREW_DUR),
	    		 Actions.alpha(0, ALPHA_DUR),Actions.run(new Runnable() {
					
					@Override
					public void run() {
				       screws[1].addAction(Actions.sequence(Actions.rotateBy(UNSCREW_ANGLE, UNSCREW_DUR),
				    		   Actions.alpha(0, ALPHA_DUR),Actions.run(new Runnable() {
								
								@Override
								public void run() {
								     screws[2].addAction(Actions.sequence(Actions.rotateBy(UNSCREW_ANGLE, UNSCREW_DUR),
								    		 Actions.alpha(0, ALPHA_DUR),Actions.run(new Runnable() {
												
												@Override
												public void run() {
												  screws[3].addAction(Actions.sequence(Actions.rotateBy(UNSCREW_ANGLE, UNSCREW_DUR),
														  Actions.alpha(0, ALPHA_DUR),Actions.run(new Runnable() {
															
															@Override
															public void run() {
															    move(); 
															}
														})));
												}
											})));														    						
								}
							})));
					}
				})));
	     ((SimpleStage)getStage()).nextHint();

	}
	
	private void move(){
	    // Slides the lid down by its full height while turning 16 degrees over 1 s.
	    addAction(Actions.parallel(Actions.moveBy(0,-getHeight(),1),
	    		Actions.rotateBy(16, 1)));
	    // Card flip: after 0.2 s the face squashes horizontally about its centre to 0.05 and is
	    // hidden, then the back starts at 0.05 and widens to full size in 0.2 s.
	    capFace.addAction(Actions.sequence(Actions.delay(0.2f),
	    		Actions.scaleTo(0.05f, 1, 0.2f),Actions.visible(false),
	    		Actions.run(new Runnable() {
					
					@Override
					public void run() {
						capBack.setScaleX(0.05f);
					    capBack.setVisible(true);
					    capBack.addAction(Actions.scaleTo(1, 1, 0.2f));						
					}
				})));                               
	}
}
