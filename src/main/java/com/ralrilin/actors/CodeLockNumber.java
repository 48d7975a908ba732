/*
 * One digit on a lock button that counts from 0 to 9 and back around, with a short drop animation
 * on each step.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.box2.Game;

public class CodeLockNumber extends Actor {
	private static final float DRAW_OFFSET_X=9,DRAW_OFFSET_Y = 82
			,INC_DUR = 0.1f,INC_OFFSET = 20;
	private int number;
	private BitmapFont font;
	
	public CodeLockNumber(int number){
		this.number=number;
	    AssetManager assetManager = Game.self().getAssetManager();
	    font = assetManager.get("code_lock_font.ttf");
	}
	
	public void inc(){
		// 9 wraps to 0, so a digit never leaves the range 0 to 9.
		if(number==9)number=0;else number++;
		// The digit jumps 20 px up and slides back to (0, 0) in 0.1 s, and the move also sets x to
		// 0.
		setY(INC_OFFSET);
		addAction(Actions.moveTo(0,0, INC_DUR));
	}
	
	public int getNumber(){
		return number;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The text is drawn 9 px right and 82 px above the actor position to place it on the
		// button face.
		font.draw(batch, String.valueOf(number), getX()+DRAW_OFFSET_X
				, getY()+DRAW_OFFSET_Y);
	}
}
