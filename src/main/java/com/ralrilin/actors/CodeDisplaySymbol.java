/*
 * One slot of the code screen that draws its string value with the symbol font, or a dash when the
 * value is null or empty, and draws nothing until powered on.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralrilin.box2.Game;

public class CodeDisplaySymbol extends Actor {
	private static final float BLANK_X_OFFSET = 10,BLANK_Y_OFFSET = 0;
	private String value;
	private BitmapFont font;
	private boolean powerOn;
	
	public CodeDisplaySymbol(){
		AssetManager asset = Game.self().getAssetManager();
		font = asset.get("symbol_font.ttf");
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public void setPowerOn(boolean powerOn) {
		this.powerOn = powerOn;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Unpowered slots stay invisible even when they hold a value.
		if(!powerOn)return;
		// The dash is shifted 10 px right of where a symbol would be drawn.
		if(value==null||value.equals(""))
			font.draw(batch, "-", getX()+BLANK_X_OFFSET
					, getY()+BLANK_Y_OFFSET);		
		else font.draw(batch, value, getX(), getY());
	}
}
