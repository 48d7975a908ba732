/*
 * One puzzle stage built on scene2d. loadStage queues its atlases and sounds, populateStage lays
 * out the actors, and unload releases the same assets. Clicking a corner dial also turns certain
 * linked dials. When every dial count returns to 0, the code panel turns on. After that, the
 * public callbacks run the rest of the chain in turn: the box rises and frees the screwdriver, the
 * bolts come out and the cap drops, the zero button is enabled, the key is enabled, the exit cover
 * slides open, and the keyhole slides away so the exit button can lead to the next stage. The
 * shared locked flag blocks dial clicks while a step animates, and for good once the dials are
 * solved.
 */
package com.ralrilin.stages;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.CodePanelStage011;
import com.ralrilin.actors.FixedCap;
import com.ralrilin.actors.NumberButton;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.SimpleCodePanel;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Utils;
import com.ralrilin.listeners.KeyDragListener3;
import com.ralrilin.listeners.Screwdriver3DragListener;

public class Stage011 extends SimpleStage {
	/**
	 * The bolts sit 7 px inside the cap's top and bottom edges, and the box overlaps the code
	 * panel's top by 18 px.
	 */
	private static final float BOLT_OFFSET = -7f;
	private static final float BOX_OFFSET = -18f;
	private static final float SCREWDRIVER_OFFSET = -5f;
	/**
	 * Each dial step is one eighth of a turn, which matches the count range 0..7 in qValues.
	 */
	private static final float STEP = -45f;
	/**
	 * Serves both as the rotation time and as the delay in checkQuads before the dials are
	 * checked.
	 */
	private static final float STEP_DUR = 0.2f;
	/**
	 * The screws above and below the fixed cap. They come out one after the other in openFixedCap.
	 */
	private SimpleActor[] bolts = new SimpleActor[2];
	private FixedCap fixedCap;
	private SimpleActor key, screwdriver, keyhole;
	private Group exitCap;
	private Actor box;
	private NumberButton zeroButton;
	private Button exitButton;
	private CodePanelStage011 codePanel;
	/**
	 * Parallel to qValues. A dial's rotation always equals qValues[i] * STEP, modulo a full turn.
	 */
	private Actor[] quads = new Actor[4];
	private int[] qValues = new int[4];
	/**
	 * Set on each dial click. It is cleared only if the delayed check fails, so it stays true once
	 * the puzzle is solved.
	 */
	private boolean locked;
	/**
	 * Becomes true only in openExitCap and can be read through canOpenKeyhole().
	 */
	private boolean canOpenKeyhole;

	public Stage011(Viewport viewport) {
		super(viewport);
		setStageId("fb3a3426");
	}

	@Override
	public void loadStage() {
		super.loadStage();
		AssetManager assetManager = Game.self().getAssetManager();

		// These calls only queue loading. populateStage reads the assets with get, which needs
		// them to be fully loaded first.
		assetManager.load("data/stage_011.txt", TextureAtlas.class);
		assetManager.load("data/reuse_01.txt", TextureAtlas.class);
		assetManager.load("sfx/dial_indicator_step.ogg", Sound.class);
		assetManager.load("sfx/code_panel_on.ogg", Sound.class);
		assetManager.load("sfx/error.ogg", Sound.class);
		assetManager.load("sfx/screwdriver_box_open.ogg", Sound.class);
		assetManager.load("sfx/open_exit.ogg", Sound.class);
		assetManager.load("sfx/open_keyhole.ogg", Sound.class);
		assetManager.load("sfx/panel_drop.ogg", Sound.class);

		loadHints("stage_011");
		SimpleCodePanel.loadFonts();
	}

	@Override
	public void populateStage() {
		AssetManager assetManager = Game.self().getAssetManager();

		TextureAtlas atlas = assetManager.get("data/stage_011.txt", TextureAtlas.class);
		TextureAtlas reuse00Atlas = assetManager.get("data/reuse_00.txt", TextureAtlas.class);
		TextureAtlas reuse01Atlas = assetManager.get("data/reuse_01.txt", TextureAtlas.class);

		SimpleActor background = new SimpleActor(atlas.findRegion("Background"));
		SimpleActor backgroundSub = new SimpleActor(atlas.findRegion("BackgroundSub"));
		SimpleActor backgroundSub2 = new SimpleActor(atlas.findRegion("BackgroundSub2"));

		// Centres the background vertically on y = 480.
		background.setPosition(0f, 480f - background.getHeight() / 2f);
		background.setTouchable(Touchable.disabled);

		backgroundSub.setPosition(234f, 245f);
		backgroundSub2.setPosition(840f, 245f);
		backgroundSub2.setTouchable(Touchable.disabled);

		BitmapFont font = assetManager.get("panel_button_font.ttf", BitmapFont.class);
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.font = font;
		style.up = new Image(reuse01Atlas.findRegion("ButtonActive")).getDrawable();
		style.down = new Image(reuse01Atlas.findRegion("ButtonActiveDown")).getDrawable();
		style.unpressedOffsetY = 2f;

		// Has no click listener yet. openFixedCap adds one once the cap has dropped.
		zeroButton = new NumberButton(0, style);
		zeroButton.setPosition(backgroundSub.getX() + backgroundSub.getWidth() / 2f - zeroButton.getWidth() / 2f,
				backgroundSub.getY() + 40f);
		zeroButton.showValue();

		key = new SimpleActor(atlas.findRegion("Key"));
		// Centred on the left sub-panel, 30 px up, and tilted -25° about its centre. fixedCap is
		// added after it, so the cap draws over it.
		key.setPosition(
				backgroundSub.getX() + backgroundSub.getWidth() / 2f - key.getWidth() / 2f,
				backgroundSub.getY() + backgroundSub.getHeight() / 2f - key.getHeight() / 2f + 30f);
		key.setOrigin(Align.center);
		key.rotateBy(-25f);

		fixedCap = new FixedCap();
		fixedCap.setPosition(
				backgroundSub.getX() + backgroundSub.getWidth() / 2f - fixedCap.getWidth() / 2f,
				backgroundSub.getY() + backgroundSub.getHeight() / 2f - fixedCap.getHeight() / 2f);

		Drawable arrowActive = new Image(reuse00Atlas.findRegion("ButtonNextLevel")).getDrawable();
		Drawable arrowDown = new Image(reuse00Atlas.findRegion("ButtonNextLevelDown")).getDrawable();
		exitButton = new Button(arrowActive, arrowDown);
		exitButton.setPosition(
				backgroundSub2.getX() + backgroundSub2.getWidth() / 2f - exitButton.getWidth() / 2f + 1f,
				backgroundSub2.getY() + backgroundSub2.getHeight() / 2f - exitButton.getHeight() / 2f + 4f);

		// Centred on the exit button and added after it, so it covers the button until openKeyhole
		// slides it away.
		keyhole = new SimpleActor(atlas.findRegion("Keyhole"));
		Utils.centerBy(keyhole, exitButton);

		exitCap = new Group();
		Actor cover = new SimpleActor(atlas.findRegion("Cover"));
		SimpleActor exit = new SimpleActor(atlas.findRegion("Exit"));

		// The group takes the cover's size, so centring it and the later slide of getWidth() both
		// use the cover's dimensions.
		exitCap.setSize(cover.getWidth(), cover.getHeight());
		exitCap.addActor(cover);
		exitCap.addActor(exit);

		Utils.centerBy(exit, cover);
		Utils.centerBy(exitCap, backgroundSub2);

		codePanel = new CodePanelStage011();
		codePanel.setPosition(457f, 215f);

		box = new SimpleActor(atlas.findRegion("Case"));
		box.setPosition(
				codePanel.getX() + codePanel.getWidth() / 2f - box.getWidth() / 2f,
				codePanel.getY() + codePanel.getHeight() + BOX_OFFSET);

		screwdriver = new SimpleActor(atlas.findRegion("Screwdriver"));
		screwdriver.setOrigin(Align.center);
		screwdriver.setPosition(
				box.getX() + box.getWidth() / 2f - screwdriver.getWidth() / 2f,
				box.getY() + box.getHeight() / 2f - screwdriver.getHeight() / 2f + SCREWDRIVER_OFFSET);

		// Both actors are lowered by the box's height to start out of view. codePanel is added
		// after them and draws over them, and openBox raises them by the same amount.
		box.moveBy(0f, -box.getHeight());
		screwdriver.moveBy(0f, -box.getHeight());

		quads[0] = new SimpleActor(atlas.findRegion("Quad1"));
		quads[0].setPosition(33f, 544f);
		quads[1] = new SimpleActor(atlas.findRegion("Quad2"));
		quads[1].setPosition(1100f, 544f);
		quads[2] = new SimpleActor(atlas.findRegion("Quad1"));
		quads[2].setPosition(1100f, 161f);
		// Quad1 is reused for the lower corners and turned 180° to face the other way.
		quads[2].rotateBy(180f);
		quads[3] = new SimpleActor(atlas.findRegion("Quad1"));
		quads[3].setPosition(33f, 161f);
		quads[3].rotateBy(180f);

		SimpleActor gear = new SimpleActor(reuse00Atlas.findRegion("Gear"));
		gear.setOrigin(Align.center);
		gear.setPosition(231f, 595f);
		gear.setScale(0.77f);

		SimpleActor gearSmall1 = new SimpleActor(reuse00Atlas.findRegion("GearSmall1"));
		gearSmall1.setOrigin(Align.center);
		gearSmall1.setPosition(878f, 658f);
		gearSmall1.setScale(0.9f);

		// Actors draw in the order they are added, each over the ones before it. The background
		// covers the sub-panels, key, cap and exit parts, and the dials, box and panel go on top
		// of it.
		addActor(backgroundSub);
		addActor(zeroButton);
		addActor(key);
		addActor(fixedCap);
		addActor(exitButton);
		addActor(keyhole);
		addActor(backgroundSub2);
		addActor(exitCap);
		addActor(background);

		for (int i = 0; i < quads.length; i++) {
			quads[i].setOrigin(Align.center);
			addActor(quads[i]);
			// Each listener captures its own copy of the index.
			final int num = i;
			quads[i].addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					quadClick(num);
				}
			});
		}

		addActor(box);
		addActor(screwdriver);
		addActor(codePanel);
		addActor(gear);
		addActor(gearSmall1);

		// Added last, so the screws draw over the cap.
		for (int i = 0; i < bolts.length; i++) {
			bolts[i] = new SimpleActor(atlas.findRegion("Screw"));
			bolts[i].setOrigin(Align.center);
			addActor(bolts[i]);
		}

		bolts[0].setPosition(
				fixedCap.getX() + fixedCap.getWidth() / 2f - bolts[0].getWidth() / 2f,
				fixedCap.getY() + fixedCap.getHeight() + BOLT_OFFSET);

		bolts[1].setPosition(
				fixedCap.getX() + fixedCap.getWidth() / 2f - bolts[1].getWidth() / 2f,
				fixedCap.getY() - BOLT_OFFSET - bolts[1].getHeight());

		// 360° in 36 s is 10°/s. The small gear turns twice as fast.
		gear.addAction(forever(rotateBy(-360f, 36f)));
		gearSmall1.addAction(forever(rotateBy(-720f, 36f)));

		quadSetup();

		super.populateStage();
	}

	// Starting dial positions; the puzzle is solved when every value wraps back to 0
	private void quadSetup() {
		// Each angle is value * STEP: 2 → -90, 7 → -315, 1 → -45, 5 → -225. Change both together.
		quads[0].rotateBy(-90f);
		qValues[0] = 2;
		quads[1].rotateBy(-315f);
		qValues[1] = 7;
		quads[2].rotateBy(-45f);
		qValues[2] = 1;
		quads[3].rotateBy(-225f);
		qValues[3] = 5;
	}

	/**
	 * Clicking dial 0 advances dials 0, 1 and 3. Dial 1 advances 1 and 2, dial 2 advances 2, 1 and
	 * 3, and dial 3 advances 3 and 0. From the start (2,7,1,5), clicking dial 0 twice, dial 1
	 * twice, dial 2 five times and dial 3 four times adds 6, 9, 7 and 11. That brings every count
	 * to a multiple of 8, so all wrap to 0.
	 */
	private void quadClick(int i) {
		// Ignoring clicks during the animation keeps the drawn rotations and the counts in step.
		if (locked) {
			return;
		}
		locked = true;
		Game.self().playSound("sfx/dial_indicator_step.ogg");
		quads[i].addAction(rotateBy(STEP, STEP_DUR));
		incQuad(i);
		switch (i) {
		case 0:
			quads[1].addAction(rotateBy(STEP, STEP_DUR));
			incQuad(1);
			quads[3].addAction(rotateBy(STEP, STEP_DUR));
			incQuad(3);
			break;
		case 1:
			quads[2].addAction(rotateBy(STEP, STEP_DUR));
			incQuad(2);
			break;
		case 2:
			quads[1].addAction(rotateBy(STEP, STEP_DUR));
			incQuad(1);
			quads[3].addAction(rotateBy(STEP, STEP_DUR));
			incQuad(3);
			break;
		case 3:
			quads[0].addAction(rotateBy(STEP, STEP_DUR));
			incQuad(0);
			break;
		}
		checkQuads();
	}

	/**
	 * Only the count wraps, for example 7 + 1 = 8 → 0. The actor's rotation keeps growing, so the
	 * two agree only modulo 360°.
	 */
	private void incQuad(int i) {
		qValues[i] += 1;
		if (qValues[i] == 8) {
			qValues[i] = 0;
		}
	}

	private void checkQuads() {
		// The delay lets the STEP_DUR rotation finish before the check runs, and before a failed
		// check unlocks the dials.
		addAction(sequence(delay(STEP_DUR), run(new Runnable() {
			@Override
			public void run() {
				boolean success = true;
				for (int i = 0; i < qValues.length; i++) {
					if (qValues[i] != 0) {
						success = false;
						break;
					}
				}
				// locked is left true on this branch, which freezes the dials.
				if (success) {
					codePanel.turnOn();
					Game.self().playSound("sfx/code_panel_on.ogg");
					nextHint();
				} else {
					locked = false;
				}
			}
		})));
	}

	public void openBox() {
		// The box rises over 1.6 s. The screwdriver starts 0.2 s later, rises the same distance
		// over 1.2 s and finishes at 1.4 s.
		box.addAction(moveBy(0f, box.getHeight(), 1.6f, Interpolation.swingOut));
		screwdriver.addAction(sequence(delay(0.2f), moveBy(0f, box.getHeight(), 1.2f, Interpolation.swingOut), run(new Runnable() {
			@Override
			public void run() {
				// Runs only after the screwdriver stops. It goes on top of every actor, and the
				// listener records its raised position, not the hidden start.
				screwdriver.setZIndex(getMaxZIndex());
				screwdriver.addListener(new Screwdriver3DragListener(fixedCap, new Vector2(screwdriver.getX(), screwdriver.getY())));
			}
		})));
		Game.self().playSound("sfx/screwdriver_box_open.ogg");
		nextHint();
	}

	public void openFixedCap() {
		// Each screw takes a full 0.4 s turn and then a 0.1 s fade. The second screw starts only
		// in the first one's completion callback, so the cap drops about 1 s after the call.
		bolts[0].addAction(sequence(rotateBy(360f, 0.4f), alpha(0f, 0.1f), run(new Runnable() {
			@Override
			public void run() {
				bolts[0].setVisible(false);
				bolts[1].addAction(sequence(rotateBy(360f, 0.4f), alpha(0f, 0.1f), Actions.run(new Runnable() {
					@Override
					public void run() {
						bolts[1].setVisible(false);
						fixedCap.drop();
						zeroButton.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								super.clicked(event, x, y);
								// scene2d buttons toggle checked on a click. Resetting it leaves
								// the button unchecked after each press.
								zeroButton.setChecked(false);
								// Zero presses reach the code panel only after both screws are out
								// and the cap has dropped.
								codePanel.buttonClick(0);
								Game.self().playSound("sfx/click.ogg");
							}
						});
					}
				})));
			}
		})));
		nextHint();
		Game.self().playSound("sfx/panel_drop.ogg");
	}

	public void enableKeyListener() {
		// Raised to the top so the dragged key is not hidden under other actors. Its current
		// position is passed with the keyhole.
		key.setZIndex(getMaxZIndex());
		key.addListener(new KeyDragListener3(keyhole, new Vector2(key.getX(), key.getY())));
	}

	public boolean canOpenKeyhole() {
		return canOpenKeyhole;
	}

	public void openExitCap() {
		canOpenKeyhole = true;
		// Slides the cover right by its own width over 2 s, uncovering the keyhole.
		exitCap.addAction(moveBy(exitCap.getWidth(), 0f, 2f));
		Game.self().playSound("sfx/open_exit.ogg");
		Game.self().unlockAchievement(Ach.PM);
		nextHint();
	}

	@Override
	public void openKeyhole() {
		Game.self().playSound("sfx/open_keyhole.ogg");
		// KEYHOLE_DUR comes from the superclass. The exit button gets its listener only after the
		// keyhole has moved off it.
		keyhole.addAction(sequence(moveBy(keyhole.getWidth(), 0f, KEYHOLE_DUR), run(new Runnable() {
			@Override
			public void run() {
				exitButton.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						Game.self().playSound("sfx/click.ogg");
						nextStage();
					}
				});
			}
		})));
		nextHint();
	}

	@Override
	public void unload() {
		// Releases the same nine assets that loadStage queued, then the code panel fonts.
		super.unload();
		AssetManager assetManager = Game.self().getAssetManager();
		assetManager.unload("data/stage_011.txt");
		assetManager.unload("data/reuse_01.txt");
		assetManager.unload("sfx/dial_indicator_step.ogg");
		assetManager.unload("sfx/code_panel_on.ogg");
		assetManager.unload("sfx/error.ogg");
		assetManager.unload("sfx/screwdriver_box_open.ogg");
		assetManager.unload("sfx/open_exit.ogg");
		assetManager.unload("sfx/open_keyhole.ogg");
		assetManager.unload("sfx/panel_drop.ogg");
		SimpleCodePanel.unloadFonts();
	}
}
