/*
 * A circular lock made of eight identical cover pieces arranged around a centre. close,
 * silentClose and open turn every piece about its own pivot to shut or open the ring, and active
 * records which way it was last turned.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;

public class SectorLock extends Group {
	private static final float RADIUS = 58f;
	private static final float LOCK_ANGLE =60;
	private static final float LOCK_DUR=0.5f;
	private static final float SET_ANGLE=45;
	
	private static final float ORIGIN_X=32;
	private static final float ORIGIN_Y=55;
	
	private SimpleActor[] sectors=new SimpleActor[8];
	private boolean active;
	
	public SectorLock() {
		super();
		
		TextureAtlas reuseAtlas=Game.self().getAssetManager().get("data/reuse_01.txt");
		// The angle decreases by 45° for each piece, placing them clockwise. For piece 2, angle
		// -90 gives x=0 and y=-58, so the piece sits at (-32, -113) and is rotated -90°.
		float angle=0;
		for (int i=0;i<sectors.length;i++) {
			float x=MathUtils.cosDeg(angle)*RADIUS;
			float y=MathUtils.sinDeg(angle)*RADIUS;
			sectors[i]=new SimpleActor(reuseAtlas.findRegion("ExitCover"));
			// The offset makes the point (32, 55) of each piece land on the ring point, and that
			// same point becomes its rotation pivot.
			sectors[i].setPosition(x-ORIGIN_X, y-ORIGIN_Y);
			sectors[i].setOrigin(ORIGIN_X, ORIGIN_Y);
			sectors[i].rotateBy(angle);
			sectors[i].setTouchable(Touchable.disabled);
			
			this.addActor(sectors[i]);
			angle-=SET_ANGLE;
		}
	}
	
	public boolean isActive() {
		return this.active;
	}
	
	public void close() {
		active=true;
		for (int i=0;i<sectors.length;i++)
			sectors[i].addAction(Actions.rotateBy(-LOCK_ANGLE, LOCK_DUR));
		
		Game.self().playSound("sfx/sector_lock_close.ogg");
		
		// Only the animated close plays a sound and unlocks the achievement.
		Game.self().unlockAchievement(Ach.SURPRISE);
	}
	
	/**
	 * Applies the same -60° turn with no duration, sound or achievement, so it takes effect on the
	 * next update.
	 */
	public void silentClose() {
		active=true;
		for (int i=0;i<sectors.length;i++)
			sectors[i].addAction(Actions.rotateBy(-LOCK_ANGLE));
		
	}
	
	public void open() {
		active=false;
		for (int i=0;i<sectors.length;i++)
			sectors[i].addAction(Actions.rotateBy(LOCK_ANGLE, LOCK_DUR));
		
		Game.self().playSound("sfx/sector_lock_open.ogg");
		
	}
}
