/*
 * One lock button with pressed and released images and a digit drawn on top. Each click plays one
 * of four sounds in turn and advances the digit by one.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralrilin.box2.Game;

public class CodeLockButton extends Group {
	private CodeLockNumber number;
	private int soundNum;
	
	public CodeLockButton(int soundButton,TextureAtlas stageAtlas){
		// The "Screen" and "ScreenDown" regions serve as the button's released and pressed images.
		Drawable upDrawable = new Image(stageAtlas.findRegion("Screen")).getDrawable();
		Drawable downDrawable = new Image(stageAtlas.findRegion("ScreenDown")).getDrawable();
		Button btn = new Button(upDrawable, downDrawable);
		
		btn.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The sound is picked from the current soundNum before the digit is advanced.
				clickSound();
				number.inc();
			}
		});
		
		setSize(btn.getWidth(), btn.getHeight());
		// The digit starts at the button index, the same value soundNum starts from.
		number = new CodeLockNumber(soundButton);		
		
		soundNum=soundButton;
		
		addActor(btn);
		addActor(number);
	}
	
	private void clickSound(){
		switch(soundNum){
		case 0:
			Game.self().playSound("sfx/code_lock_button_0.ogg");
			break;
		case 1:
			Game.self().playSound("sfx/code_lock_button_1.ogg");
			break;
		case 2:
			Game.self().playSound("sfx/code_lock_button_2.ogg");
			break;
		case 3:
			Game.self().playSound("sfx/code_lock_button_3.ogg");
			break;
		}
	
		// soundNum cycles through 0 to 3, so the button made with index 2 plays sounds 2, 3, 0, 1,
		// and so on. A value above 3 plays nothing once and then wraps to 0.
		if(soundNum+1>3)soundNum=0;else soundNum++;
	}
	
	public int getNumber(){
		return number.getNumber();
	}
}
