/*
 * A number plate: a background image from the stage atlas with a centred label on top. setNumber
 * keeps the stored int and the displayed text in step.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.ralrilin.box2.Game;

public class PuzzleTag extends Group {
	private int number;
	private Label numberText;
	
	public PuzzleTag() {
		AssetManager am=Game.self().getAssetManager();
		TextureAtlas atlas=am.get("data/stage_013.txt");
		SimpleActor plate=new SimpleActor(atlas.findRegion("NumberPlate"));
		this.setSize(plate.getWidth(), plate.getHeight());
		
		Label.LabelStyle tStyle=new Label.LabelStyle();
		tStyle.font=am.get("tag_puzzle_font.ttf");
		this.numberText=new Label("", tStyle);
		// The label fills the whole plate, so centre alignment puts the digits in the plate's
		// middle.
		numberText.setSize(this.getWidth(), this.getHeight());
		numberText.setWrap(true);
		numberText.setAlignment(Align.center);
		
		this.addActor(plate);
		this.addActor(numberText);
	}
	
	public int getNumber() {
		return number;
	}
	
	public void setNumber(int number) {
		this.number = number;
		this.numberText.setText(String.valueOf(number));
	}
}
