/*
 * A single digit drawn straight from a bitmap font, one of two fonts depending on the marked flag.
 * inc and dec step the digit with wraparound and play a short slide back to startY, so startY must
 * be set before either is called.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.box2.Game;

public class PuzzleNumber extends Actor {
	private static final float DRAW_OFFSET_X=9;
	private static final float DRAW_OFFSET_Y=82;
	private static final float INC_DUR=0.1f;
	private static final float INC_OFFSET=23f;
	
	private int number=0;

	private boolean marked;
	
	private BitmapFont font;
	private BitmapFont fontMarked;
	private float startY;
	private boolean zeroDisabled;
	
	public PuzzleNumber(int number) {
		this.number=number;
		
		AssetManager am=Game.self().getAssetManager();
		this.font=am.get("num_puzzle_font.ttf");
		this.fontMarked=am.get("num_puzzle_marked_font.ttf");
	}
	
	public void setMarked(boolean marked) {
		this.marked=marked;
	}
	
	public void setZeroDisabled(boolean zeroDisabled) {
		this.zeroDisabled=zeroDisabled;
	}
	
	public void setStartY(float startY) {
		this.startY=startY;
	}
	
	/**
	 * Wraps 9 to 0, or to 1 when zero is disabled. For example, with zero disabled, 9 steps to 1.
	 */
	public void inc() {
		if (number == 9)
			if (zeroDisabled)
				number=1;
			else 
				number=0;
		else
			number++;
		
		// Jumps 23 units below the rest line and glides back up over 0.1 s. dec does the same from
		// above.
		this.setY(startY-INC_OFFSET);
		this.addAction(Actions.moveTo(this.getX(), startY, INC_DUR));
	}
	
	public void dec() {
		// With zero disabled, 1 steps down to 9, skipping 0. Otherwise 0 wraps to 9.
		if (zeroDisabled && number == 1)
			number=9;
		else
			if (number == 0)
				number=9;
			else
				number--;
		
		this.setY(startY+INC_OFFSET);
		this.addAction(Actions.moveTo(this.getX(), startY, INC_DUR));
	}
	
	public int getNumber() {
		return number;
	}
	
	/**
	 * Stores the value directly, with no wrap rule and no animation.
	 */
	public void setNumber(int number) {
		this.number=number;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (marked)
			fontMarked.draw(batch, String.valueOf(number), this.getX()+DRAW_OFFSET_X, this.getY()+DRAW_OFFSET_Y);
		else
			font.draw(batch, String.valueOf(number), this.getX()+DRAW_OFFSET_X, this.getY()+DRAW_OFFSET_Y);
		
	}
	
}
