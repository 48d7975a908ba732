/*
 * A four-slot code screen that takes one key per enter call once powered. After the fourth key it
 * blocks input for 0.6 s, counted down in act, then compares the joined symbols with EXIT_PASS. A
 * match asks the Stage007 to open the exit once; any other code, or any code after that, plays an
 * error sound. The slots are cleared after every check.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage007;

public class CodeDisplay extends Group {
	private static final String EXIT_PASS = "W09E";
	/**
	 * The slots sit at x = 51, 119, 187 and 255, with y = 109.
	 */
	private static final float SYMBOLS_X = 51,SYMBOLS_Y = 109,SYMBOLS_MARGIN=68
			,CHECK_TIMEOUT = 0.6f;
	private CodeDisplaySymbol[]symbols = new CodeDisplaySymbol[4];
	private int enterPos;
	private boolean checkCode,exitOpened,power;
	private float checkTimer;
	
	public CodeDisplay(){
		AssetManager asset = Game.self().getAssetManager();
		TextureAtlas atlas = asset.get("data/stage_007.txt");
		Actor screen = new SimpleActor(atlas.findRegion("Screen"));
		
		setSize(screen.getWidth(), screen.getHeight());
		
		addActor(screen);
		
		float x=SYMBOLS_X;
		for(int i=0;i<symbols.length;i++){
			CodeDisplaySymbol symbol = new CodeDisplaySymbol();
			symbol.setPosition(x, SYMBOLS_Y);
			addActor(symbol);
			symbols[i]=symbol;
			x+=SYMBOLS_MARGIN;
		}
	}
	
	public void enter(String key){
		// Keys are ignored until powerOn's slide has finished and while a full code is waiting to
		// be checked.
		if(!power)return;
		if(checkCode)return;
		symbols[enterPos].setValue(key);
		enterPos++;
		// enterPos wraps to 0 so the next code starts again at the first slot.
		if(enterPos==symbols.length){
			enterPos=0;
			checkCode=true;
			checkTimer=CHECK_TIMEOUT;
		}
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if(checkCode){
			checkTimer-=delta;
			if(checkTimer<=0){
				checkCode=false;
				// Processing must come before clearing, because getCode reads the current slot
				// values.
				codeProcessing(getCode());
				clearCode();
			}
		}
	}
	
	private void codeProcessing(String code){
        if(code.equals(EXIT_PASS)&&!exitOpened){
        	exitOpened=true;
        	((Stage007)getStage()).openExit();
        }else Game.self().playSound("sfx/error.ogg");
	}
	
	private String getCode(){
	   com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();
	    for(int i=0;i<symbols.length;i++){
	    	builder.append(symbols[i].getValue());
	    }
	    return builder.toString();
	}
	
	private void clearCode(){
		for(int i=0;i<symbols.length;i++){
			// A null value makes the symbol draw a dash.
			symbols[i].setValue(null);
	    }
	}
	
	public void powerOn(){
	    // Slides down by its height minus 16 over 1.5 s and only then powers the slots and accepts
	    // input.
	    addAction(Actions.sequence(Actions.moveBy(0,-(getHeight()-16),1.5f,Interpolation.swingOut),
	    		Actions.run(new Runnable() {
					
					@Override
					public void run() {
		                for(int i=0;i<symbols.length;i++){
		            	    symbols[i].setPowerOn(true);
		                }
		                power=true;
					}
				})));
	}
}
