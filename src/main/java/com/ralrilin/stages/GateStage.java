/*
 * Animates a two-part gate that closes over the screen, switches the game's active stage, and
 * slides back open. Each half is a group holding a gate image, a stretched shadow and three gears;
 * populateStage builds both halves in their open, off-screen position, and the transition methods
 * slide each half by its own height while startGears and stopGears spin the gears and loop a
 * sound. Follow-up steps run from the end of the bottom half's action sequence, which works
 * because both halves move for the same duration. The atlas and the gear sound must already be
 * loaded in the shared asset manager before the stage is constructed.
 */
package com.ralrilin.stages;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Prefs;

public class GateStage extends SimpleStage {
	private Group bottomGate, topGate;
	
	private Actor topSmallGear;
	private Actor topBigGear1;
	private Actor topBigGear2;

	private Actor bottomSmallGear;
	private Actor bottomBigGear1;
	private Actor bottomBigGear2;
	
	private Sound gears;
	
	private static final float GEARS_Y = 183;
	private static final float GEARS_DUR = 3;
	private static final float OPEN_DURATION = 1.8f;
	private static final float MENU_OPEN_DURATION = 1f;
	private static final float CLOSE_DURATION = 0.8f;
	private static final float CLOSED_DELAY = 0.2f;
	private static final float GEARS_SET_ROT = 13;
	private static final float GEARS_X_OFFSET = 30;

	public GateStage(Viewport vport) {
		super(vport);
		this.setLoaded(true);
		populateStage();
	}

	@Override
	public void populateStage() {
		super.populateStage();
		
		// AssetManager.get throws if the asset is not loaded, so the atlas and gate_back sound
		// must be loaded before this stage is built.
		AssetManager am = Game.self().getAssetManager();
		TextureAtlas reuse = am.get("data/reuse_00.txt", TextureAtlas.class);
		
		Actor globe = new SimpleActor(reuse.findRegion("DoorLoader"));
		Actor shadow = new SimpleActor(reuse.findRegion("Shadow"));
		// Scaling stretches the shadow to the gate image's width; getWidth stays unscaled, so the
		// group sizes below use the image's width.
		shadow.setScaleX(globe.getWidth() / shadow.getWidth());
		
		topGate = new Group();
		
		topGate.addActor(shadow);
		
		globe.setPosition(0, shadow.getHeight());
		topGate.addActor(globe);
		
		topGate.setSize(globe.getWidth(), globe.getHeight() + shadow.getHeight());
		
		// Closed top position: the shadow's bottom edge is at 480 minus the shadow height, with
		// the image stacked above it.
		topGate.setPosition(0, 480 - shadow.getHeight());
		
		// The bottom half uses the same regions flipped vertically, copied into new TextureRegions
		// so the flip does not affect the atlas regions the top half draws.
		TextureRegion tl = new TextureRegion(reuse.findRegion("DoorLoader"));
		tl.flip(false, true);
		globe = new SimpleActor(tl);
		tl = new TextureRegion(reuse.findRegion("Shadow"));
		tl.flip(false, true);
		shadow = new SimpleActor(tl);
		shadow.setScaleX(globe.getWidth() / shadow.getWidth());
		
		bottomGate = new Group();
				
		bottomGate.addActor(globe);

		shadow.setPosition(0, globe.getHeight());
		bottomGate.addActor(shadow);
		
		bottomGate.setSize(globe.getWidth(), globe.getHeight() + shadow.getHeight());
		
		// With image height g and shadow height s this is 480 - (g + s) + s = 480 - g, so the
		// flipped image's top edge is at 480 when closed.
		bottomGate.setPosition(0, 480 - bottomGate.getHeight() + shadow.getHeight());
				
		// Both halves start open, pushed away by their own heights; each close moves them back by
		// the same amount and each open moves them away again, so closes and opens must alternate
		// or the halves drift.
		topGate.moveBy(0, topGate.getHeight());
		bottomGate.moveBy(0, -bottomGate.getHeight());
		
		this.addActor(topGate);
		this.addActor(bottomGate);
		
		topSmallGear = new SimpleActor(reuse.findRegion("GearSmall1"));
		topSmallGear.setOrigin(topSmallGear.getWidth() / 2, topSmallGear.getHeight() / 2);
		// The small gear is centred horizontally, with its bottom edge GEARS_Y above the group's
		// base.
		topSmallGear.setPosition(topGate.getWidth() / 2 - topSmallGear.getWidth() / 2, GEARS_Y);
		
		topBigGear1 = new SimpleActor(reuse.findRegion("Gear"));
		topBigGear1.setOrigin(topBigGear1.getWidth() / 2, topBigGear1.getHeight() / 2);
		// The big gears sit left and right of the small gear, overlapping it by GEARS_X_OFFSET and
		// centred on its vertical midpoint.
		topBigGear1.setPosition(topSmallGear.getX() - topBigGear1.getWidth() + GEARS_X_OFFSET,
				topSmallGear.getHeight() / 2 + GEARS_Y - topBigGear1.getHeight() / 2);
		
		topBigGear2 = new SimpleActor(reuse.findRegion("Gear"));
		topBigGear2.setOrigin(topBigGear2.getWidth() / 2, topBigGear2.getHeight() / 2);
		topBigGear2.setPosition(topSmallGear.getX() + topSmallGear.getWidth() - GEARS_X_OFFSET,
				topSmallGear.getHeight() / 2 + GEARS_Y - topBigGear2.getHeight() / 2);

		topGate.addActor(topSmallGear);
		topGate.addActor(topBigGear1);
		topGate.addActor(topBigGear2);
				
		bottomSmallGear = new SimpleActor(reuse.findRegion("GearSmall1"));
		bottomSmallGear.setOrigin(bottomSmallGear.getWidth() / 2, bottomSmallGear.getHeight() / 2);
		// Mirrors the top half: the small gear's top edge sits GEARS_Y below the group's top,
		// matching the flipped art.
		bottomSmallGear.setPosition(bottomGate.getWidth() / 2 - bottomSmallGear.getWidth() / 2,
				bottomGate.getHeight() - GEARS_Y - bottomSmallGear.getHeight());
		
		bottomBigGear1 = new SimpleActor(reuse.findRegion("Gear"));
		bottomBigGear1.setOrigin(bottomBigGear1.getWidth() / 2, bottomBigGear1.getHeight() / 2);
		bottomBigGear1.setPosition(bottomSmallGear.getX() - bottomBigGear1.getWidth() + GEARS_X_OFFSET,
				bottomSmallGear.getY() + bottomSmallGear.getHeight() / 2 - bottomBigGear1.getHeight() / 2);
		
		bottomBigGear2 = new SimpleActor(reuse.findRegion("Gear"));
		bottomBigGear2.setOrigin(bottomBigGear2.getWidth() / 2, bottomBigGear2.getHeight() / 2);
		bottomBigGear2.setPosition(bottomSmallGear.getX() + bottomSmallGear.getWidth() - GEARS_X_OFFSET,
				bottomSmallGear.getY() + bottomSmallGear.getHeight() / 2 - bottomBigGear2.getHeight() / 2);

		bottomGate.addActor(bottomSmallGear);
		bottomGate.addActor(bottomBigGear1);
		bottomGate.addActor(bottomBigGear2);
		
		gears = am.get("sfx/gate_back.ogg", Sound.class);
	}	

	private void startGears() {
		topSmallGear.setRotation(0);		
		// Rotations are reset on every start, so repeated transitions begin from the same angles;
		// big gear 1 is offset by GEARS_SET_ROT degrees.
		topBigGear1.setRotation(GEARS_SET_ROT);
		topBigGear2.setRotation(0);
		
		bottomSmallGear.setRotation(0);		
		bottomBigGear1.setRotation(GEARS_SET_ROT);
		bottomBigGear2.setRotation(0);

		// In GEARS_DUR seconds the small gear turns -720 degrees while the big gears turn +360, so
		// it spins twice as fast in the opposite direction. GEARS_DUR is longer than every open or
		// close duration, and stopGears clears whatever rotation is left.
		topSmallGear.addAction(rotateBy(-2 * 360, GEARS_DUR));
		topBigGear1.addAction(rotateBy(360, GEARS_DUR));
		topBigGear2.addAction(rotateBy(360, GEARS_DUR));

		bottomSmallGear.addAction(rotateBy(-2 * 360, GEARS_DUR));
		bottomBigGear1.addAction(rotateBy(360, GEARS_DUR));
		bottomBigGear2.addAction(rotateBy(360, GEARS_DUR));
		
		// The loop starts only when sound is enabled, but stopGears stops it either way.
		if (Prefs.soundEnabled()) {
			gears.loop();
		}
	}
	
	private void stopGears() {
		topSmallGear.clearActions();		
		topBigGear1.clearActions();
		topBigGear2.clearActions();
		
		bottomSmallGear.clearActions();		
		bottomBigGear1.clearActions();
		bottomBigGear2.clearActions();
		
		gears.stop();
	}
	
	public void backToMenu(final boolean noPrepare) {
		// After the bottom half arrives: the finish sound plays, then a CLOSED_DELAY pause, then
		// finishBackToMenu runs. The top half's move has no follow-up step of its own.
		topGate.addAction(moveBy(0, -topGate.getHeight(), CLOSE_DURATION));
		bottomGate.addAction(sequence(
						moveBy(0, bottomGate.getHeight(), CLOSE_DURATION),
						run(new Runnable() {
							public void run() {
								Game.self().playSound("sfx/gate_finish.ogg");
							}
						}),
						delay(CLOSED_DELAY),
						run(new Runnable() {
							public void run() {
								finishBackToMenu(noPrepare);
							}
						})
				));
		
		startGears();
		
		Game.self().playSound("sfx/gate_close.ogg");
		Game.self().showBanner(false);
	}
	
	public void finishBackToMenu(final boolean noPrepare) {
		// The menu shares this stage's viewport. When noPrepare is false, prepareToBack runs now
		// and finishBack runs during the reopening.
		final MenuStage transitStage = new MenuStage(getViewport());
		if (!noPrepare) {
			transitStage.prepareToBack();
		}
		
		Game.self().openInterstitialAfterGame();
		Game.self().setActiveStage(transitStage);

		Game.self().playSound("sfx/gate_open.ogg");
		
		topGate.addAction(moveBy(0, topGate.getHeight(), MENU_OPEN_DURATION));
		bottomGate.addAction(sequence(
						moveBy(0, -bottomGate.getHeight(), MENU_OPEN_DURATION),
						run(new Runnable() {
							public void run() {
								stopGears();
							}
						})
				));
	
		// This action runs on the stage itself and fires 0.6 s into the 1 s reopening
		// (MENU_OPEN_DURATION - 0.4), before the gates are fully open. With noPrepare the menu
		// only receives input; otherwise finishBack is called.
		addAction(
				sequence(
						delay(MENU_OPEN_DURATION - 0.4f),
						run(new Runnable() {
							public void run() {
								if (noPrepare) {
									Gdx.input.setInputProcessor(transitStage);
								} else {
									transitStage.finishBack();
								}
							}
						})));
		}
	
	public void loadStage(final SimpleStage nextStage) {
		// The gates close and the next stage becomes active once they are shut; they stay closed,
		// and the gear sound keeps looping, until a later open calls stopGears.
		topGate.addAction(moveBy(0, -topGate.getHeight(), CLOSE_DURATION));
		bottomGate.addAction(sequence(
						moveBy(0, bottomGate.getHeight(), CLOSE_DURATION),
						run(new Runnable() {
							public void run() {
								Game.self().playSound("sfx/gate_finish.ogg");
								Game.self().setActiveStage(nextStage);
							}
						})
				));
		
		startGears();
		
		Game.self().playSound("sfx/gate_close.ogg");
	}
	
	public void openGates() {
		// The gates open over OPEN_DURATION (1.8 s); only then is the HUD shown and the gears
		// stopped.
		topGate.addAction(moveBy(0, topGate.getHeight(), OPEN_DURATION));
		bottomGate.addAction(sequence(
						moveBy(0, -bottomGate.getHeight(), OPEN_DURATION),
						run(new Runnable() {
							public void run() {
								Game.self().showHUD();
								stopGears();
							}
						})
				));
	
		Game.self().playSound("sfx/gate_open.ogg");
	}
	
	@Override
	public void dispose() {
		// The looping sound is stopped; the asset manager owns it and releases it.
		gears.stop();
		gears = null;
		super.dispose();
	}
}
