/*
 * A panel of four digit buttons whose current digits together form the lock's code.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.ralrilin.box2.Game;

public class CodeLock extends SimpleGroup {
	private static final float BUTTONS_OFFSET=86,BUTTONS_X = 22,BUTTONS_Y = 37;
	private CodeLockButton[] buttons = new CodeLockButton[4];
	
	public CodeLock(String atlas){		
		TextureAtlas stageAtlas =Game.self().getAssetManager().get(atlas);
		SimpleActor panel = new SimpleActor(stageAtlas.findRegion("Panel"));
		setSize(panel.getWidth(), panel.getHeight());
		addActor(panel);
		// The buttons sit at x = 22, 108, 194 and 280, with y = 37.
		float x=BUTTONS_X;
		for(int i=0;i<buttons.length;i++){
			// The index serves as both the starting digit and the first sound, so a fresh lock
			// reads "0123".
			buttons[i]=new CodeLockButton(i,stageAtlas);
			buttons[i].setPosition(x, BUTTONS_Y);
			addActor(buttons[i]);
			x+=BUTTONS_OFFSET;
		}
	}
	
	/**
	 * Joins the digits in left-to-right order, so digits 4, 0, 9, 1 give "4091".
	 */
	public String getCode(){
		com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();
		for(int i=0;i<buttons.length;i++){
			builder.append(buttons[i].getNumber());
		}
		return builder.toString();
	}
}
