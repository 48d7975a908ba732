/*
 * A single number cell that draws its integer value, or a dash when the value is negative, and
 * draws nothing until powered on.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralrilin.box2.Game;

public class CodePanelNumber extends Actor {
	private static final float BLANK_X_OFFSET = 10,BLANK_Y_OFFSET = 0;
	/**
	 * -1 is the empty state, and any negative value draws as a dash.
	 */
	private int value = -1;
	private BitmapFont font;
	private boolean powerOn;
	
	public CodePanelNumber(){
		AssetManager asset = Game.self().getAssetManager();
		font = asset.get("display_button_font.ttf");
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setPowerOn(boolean powerOn) {
		this.powerOn = powerOn;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if(!powerOn)return;
		// Zero is drawn as a digit, since only negative values count as empty.
		if(value>=0)
			font.draw(batch, String.valueOf(value), getX(), getY());
		else font.draw(batch, "-", getX()+BLANK_X_OFFSET
				, getY()+BLANK_Y_OFFSET);
	}	
}
