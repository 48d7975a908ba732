/*
 * Builds a puzzle stage in which three buttons move stacked energy strips between three monitors,
 * two doors slide open and shut, two timed magnets raise a key by levels, and a keyhole slides off
 * the exit button so it can lead to the next stage. loadStage queues the stage atlas and sounds,
 * and populateStage fetches them and builds the actors, so loading must complete before
 * populating; unload releases the same paths. The public gate, magnet and key methods share the
 * fields gateClosed, keyLevel and keyExtracted, which make repeated or out-of-order calls
 * harmless.
 */
package com.ralrilin.stages;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.MagnetWithTimer;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.StripLine;
import com.ralrilin.actors.StripLineMonitor;
import com.ralrilin.box2.Game;
import com.ralrilin.listeners.KeyDragListener2;

public class Stage006 extends SimpleStage {

	private static final float BACK_PART_X = 915;
	private static final float BACK_PART_Y = 512;
	private static final float RM_X = 1115;
	private static final float RM_Y = 166;
	private static final float LM_X = 756;
	private static final float KEY_X = 974;
	private static final float KEY_Y = 189;
	
	/**
	 * Door travel in pixels. Opening moves the left door left by 95 and the right door right by
	 * 175, and closing reverses exactly, so the closed doors sit at x 897 and 921.
	 */
	private static final float LG_MOVE = 95;
	private static final float RG_MOVE = 175;

	/**
	 * The big gear turns 360 degrees every 26 seconds, while the small one turns -720 in the same
	 * time, twice as fast and the other way.
	 */
	private static final float GEAR_SCALE = 0.75f;
	private static final float GEAR_DUR = 26;
	
	/**
	 * Buttons run along y 331 from x 83, each 244 further right, at x 83, 327 and 571.
	 */
	private static final float BUTTONS_X = 83;
	private static final float BUTTONS_Y = 331;
	private static final float BUTTONS_OFFSET = 244;
	private static final float BUTTONS_SCALE = 0.9f;
	
	private static final float EXIT_X = 199;
	private static final float EXIT_Y = 172;
	
	private Actor gateLeft;
	private Actor gateRight;
	private MagnetWithTimer leftMagnet;
	private MagnetWithTimer rightMagnet;
	private SimpleActor keyhole;
	private SimpleActor key;
	private Button[] buttons = new Button[3];
	private StripLineMonitor[] monitors = new StripLineMonitor[3];
	private Button exitButton;
	
	/**
	 * Set true at the end of populateStage. openGate and closeGate act only when the state
	 * differs, so a door sound never plays twice in a row.
	 */
	private boolean gateClosed;
	
	/**
	 * Draw order of the key after all base actors are added, restored whenever a magnet releases
	 * the key.
	 */
	private int keyZIndex;
	/**
	 * Height step of the key; each step is 182 pixels of vertical travel.
	 */
	private int keyLevel;
	/**
	 * Once true, magnetOff and rightMagnetOn no longer move the key.
	 */
	private boolean keyExtracted;
	/**
	 * Lets leftMagnetOn advance the hint only on its first call.
	 */
	private boolean hintSwitched;

	public Stage006(Viewport vp) {
		super(vp);
		setStageId("b46c8e09");
	}
	
	/**
	 * Idempotent: lifts the key above every actor and unlinks it from both magnets a single time.
	 */
	public void extractKey() {
		if (keyExtracted) return;
		keyExtracted = true;
		key.setZIndex(getMaxZIndex());
		leftMagnet.disableKeyLink();
		rightMagnet.disableKeyLink();
	}
	
	public void loadStage() {
		super.loadStage();
		AssetManager aManager = Game.self().getAssetManager();
		aManager.load("data/stage_006.txt", TextureAtlas.class);
		loadHints("stage_006");

	    aManager.load("sfx/select_line.ogg", Sound.class);
	    aManager.load("sfx/move_line.ogg", Sound.class);
	    aManager.load("sfx/doors_close.ogg", Sound.class);
	    aManager.load("sfx/doors_open.ogg", Sound.class);
	    aManager.load("sfx/error.ogg", Sound.class);
	    aManager.load("sfx/magnet_on.ogg", Sound.class);
	    aManager.load("sfx/open_keyhole.ogg", Sound.class);
	}
	
	public void populateStage() {
		AssetManager aManager = Game.self().getAssetManager();
		TextureAtlas atlas = aManager.get("data/stage_006.txt");
		final TextureAtlas atlas2 = aManager.get("data/reuse_00.txt");
		
		// background
		SimpleActor backImg = new SimpleActor(atlas.findRegion("Background"));
		// Centres the background vertically on y 480.
		backImg.setPosition(0, 480 - backImg.getHeight() / 2);
		backImg.setTouchable(Touchable.disabled);

		Drawable d1 = new Image(atlas2.findRegion("ButtonNextLevel")).getDrawable();
		Drawable d2 = new Image(atlas2.findRegion("ButtonNextLevelDown")).getDrawable();
		exitButton = new Button(d1, d2);
		exitButton.setPosition(EXIT_X, EXIT_Y);
		
		keyhole = new SimpleActor(atlas.findRegion("Keyhole"));
		// Centres the keyhole over the exit button, which stays covered until openKeyhole slides
		// it aside.
		keyhole.setPosition(exitButton.getX() + exitButton.getWidth() / 2 - keyhole.getWidth() / 2, 
				exitButton.getY() + exitButton.getHeight() / 2 - keyhole.getHeight() / 2);
		
		// geom from background
		Actor backPart = new SimpleActor(atlas.findRegion("BackgroundPart"));
		backPart.setPosition(BACK_PART_X, BACK_PART_Y);
				
		gateLeft = new SimpleActor(atlas.findRegion("DoorLeft"));
		gateLeft.setPosition(897, 512);
		gateRight = new SimpleActor(atlas.findRegion("DoorRight"));
		gateRight.setPosition(921, 512);
		
		// The doors are first placed open, then moved back closed at the end of populateStage, a
		// net shift of zero.
		gateLeft.moveBy(-LG_MOVE, 0);
		gateRight.moveBy(RG_MOVE, 0);
		
		// key
		key = new SimpleActor(atlas.findRegion("Key"));
		key.setPosition(KEY_X, KEY_Y);
		// gears
		SimpleActor gear = new SimpleActor(atlas2.findRegion("Gear"));
		gear.setOrigin(gear.getWidth()/2, gear.getHeight()/2);
		// The big gear is centred on the right screen edge and vertically on the background slice.
		gear.setPosition(Game.SCREEN_WIDTH - gear.getWidth() / 2, BACK_PART_Y + backPart.getHeight()/2 - gear.getHeight() / 2);
		
		SimpleActor gearSmall = new SimpleActor(atlas2.findRegion("GearSmall1"));
		gearSmall.setOrigin(gearSmall.getWidth()/2, gearSmall.getHeight()/2);
		// The small gear sits left of the big one, overlapping it by 62 pixels, on the same centre
		// line.
		gearSmall.setPosition(gear.getX() - gearSmall.getWidth() + 62, 
				gear.getY() + gear.getHeight()/2 - gearSmall.getHeight() / 2);

		gear.setScale(GEAR_SCALE);
		gearSmall.setScale(GEAR_SCALE);
		gear.addAction(Actions.forever(Actions.rotateBy(360, GEAR_DUR)));
		gearSmall.addAction(Actions.forever(Actions.rotateBy(-360*2, GEAR_DUR)));
		
		// magnets
		leftMagnet = new MagnetWithTimer(false);
		leftMagnet.setPosition(LM_X, 348);
		rightMagnet = new MagnetWithTimer(true);
		rightMagnet.setPosition(RM_X, RM_Y);
		
		// Later additions draw on top, so backImg covers the exit button, keyhole, slice, key and
		// doors added before it.
		addActor(exitButton);
		addActor(keyhole);
		addActor(backPart);
		addActor(key);
		addActor(gateLeft);
		addActor(gateRight);
		addActor(backImg);
		addActor(gear);
		addActor(gearSmall);
		addActor(leftMagnet);
		addActor(rightMagnet);
		keyZIndex = key.getZIndex();
		
		d1 = new Image(atlas2.findRegion("ButtonSimple")).getDrawable();
		d2 = new Image(atlas2.findRegion("ButtonSimpleDown")).getDrawable();
		float buttonX = BUTTONS_X;
		for (int i = 0; i < buttons.length; ++i) {
			// d2 is also the checked drawable, so a button stays drawn down while checked.
			Button b = new Button(d1, d2, d2);
			b.setPosition(buttonX, BUTTONS_Y);
			b.setTransform(true);
			b.setScale(BUTTONS_SCALE);
			final int index = i;
			b.addListener(new ClickListener() {
				@Override public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					Game.self().playSound("sfx/click.ogg");
					clickButton(index);
				}
			});
			buttons[i] = b;
			addActor(b);
			buttonX += BUTTONS_OFFSET;
		}
		
		// Monitors sit at x 79, 322 and 565 on y 520, each built with its own index.
		float monX = 79;
		for (int i = 0; i < monitors.length; ++i) {
			StripLineMonitor monitor = new StripLineMonitor(i);
			monitor.setPosition(monX, 520);
			addActor(monitor);
			monitors[i] = monitor;
			monX += 243;
		}

		float stripX = 79;
		float stripY = 520;
		// Four strips of sizes S, M, L and XL are stacked into monitor 0 at y 520, 560, 600 and
		// 640, pushed in that order.
		for (int i = 0; i < 4; ++i) {
			StripLine line;
			
			if (i == 0) line = new StripLine(StripLine.SIZE_S, atlas.findRegion("EnergyBar1"));
			else if (i == 1) line = new StripLine(StripLine.SIZE_M, atlas.findRegion("EnergyBar2"));
			else if (i == 2) line = new StripLine(StripLine.SIZE_L, atlas.findRegion("EnergyBar3"));
			else line = new StripLine(StripLine.SIZE_XL, atlas.findRegion("EnergyBar4"));
			
			line.setPosition(stripX, stripY);
			addActor(line);
			stripY += 40;
			monitors[0].push(line);
		}
		monitors[0].pointerNoise();
		
		gateLeft.moveBy(LG_MOVE, 0);
		gateRight.moveBy(-RG_MOVE, 0);
		gateClosed = true;
		
		super.populateStage();
	}
	
	public void showHUD() {
		super.showHUD();
		openGate();
	}
	
	/**
	 * Only at level 2 can the key be dragged onto the keyhole.
	 */
	public void setKeyLevel(int level) {
		keyLevel = level;
		if (keyLevel == 2) {
			key.addListener(new KeyDragListener2(keyhole));
		}
	}
	
	/**
	 * Button's own click listener was added in its constructor, so it toggles the checked state
	 * before this runs. With fewer than two buttons checked, the click selects or deselects that
	 * monitor's top strip, and an empty monitor refuses the check. Example: clicking 0 then 2
	 * gives selected 2, so the loop finds 0 checked, unchecks both, and calls moveEnergy(0, 2).
	 */
	private void clickButton(int index) {
		int selected = 0;
		for (int i = 0; i < buttons.length; ++i) {
			if (buttons[i].isChecked()) ++selected;
		}
		
		if (selected < 2) {
			if (monitors[index].isEmpty()) {
				buttons[index].setChecked(false);
				return;
			}
			
			if (buttons[index].isChecked()) {
				monitors[index].selectTopLine();
			} else {
				monitors[index].deselectTopLine();
			}
		}

		for (int i = 0; i < buttons.length; ++i) {
			if (i != index && buttons[i].isChecked()) {
				buttons[i].setChecked(false);
				buttons[index].setChecked(false);
				moveEnergy(i, index);
			}
		}
	}
	
	/**
	 * Nothing happens while the source is empty or either monitor is busy. A strip moves only if
	 * the source top is strictly larger than the target top; an equal or smaller one is deselected
	 * and the target shows an error.
	 */
	private void moveEnergy(int from, int to) {
		if (monitors[from].isEmpty() || monitors[from].isBusy() || monitors[to].isBusy()) return;

		if (monitors[from].getTopLineSize() <= monitors[to].getTopLineSize()) {
			monitors[from].deselectTopLine();
			monitors[to].showError();
			Game.self().playSound("sfx/error.ogg");
		} else {
			monitors[from].transfer(monitors[to]);
			Game.self().playSound("sfx/move_line.ogg");
		}
	}
	
	/**
	 * The keyhole slides right by its own width, and the exit listener is attached only after the
	 * slide ends, so the button cannot advance early. The hint advances immediately.
	 */
	public void openKeyhole() {
		Game.self().playSound("sfx/open_keyhole.ogg");
		keyhole.addAction(Actions.sequence(Actions.moveBy(keyhole.getWidth(), 0, KEYHOLE_DUR),
			Actions.run(new Runnable() {
				public void run() {
					exitButton.addListener(new ClickListener() {
						@Override public void clicked(InputEvent event, float x, float y) {
							super.clicked(event, x, y);
							Game.self().playSound("sfx/click.ogg");
							nextStage();
						}
					});
				}
			})
		));
		nextHint();
	}

	/**
	 * If the key is at the level that lost power, it falls. From level 2 with the right magnet
	 * off, it drops 364 pixels (two steps) to 0; otherwise it drops 182 and loses one level.
	 * Listeners, including the drag listener, and z-order are reset even when the level does not
	 * match.
	 */
	public void magnetOff(int level) {
		if (keyExtracted) return;
		if (keyLevel == level) {
			if (keyLevel == 2 && !rightMagnet.isPowerOn()) {
				key.addAction(Actions.moveBy(0, -364, 1.2f, Interpolation.bounceOut));
				keyLevel = 0;
			} else {
				key.addAction(Actions.moveBy(0, -182, 1.4f, Interpolation.bounceOut));
				--keyLevel;
			}
		}
		key.clearListeners();
		key.setZIndex(keyZIndex);
	}
	
	public void closeGate() {
		if (gateClosed) return;
		gateClosed = true;
		Game.self().playSound("sfx/doors_close.ogg");
		// Closing bounces into place, whereas openGate slides linearly.
		gateLeft.addAction(Actions.moveBy(LG_MOVE, 0, 0.8f, Interpolation.bounceOut));
		gateRight.addAction(Actions.moveBy(-RG_MOVE, 0, 0.8f, Interpolation.bounceOut));
	}
	
	public void openGate() {
		if (!gateClosed) return;
		gateClosed = false;
		Game.self().playSound("sfx/doors_open.ogg");
		gateLeft.addAction(Actions.moveBy(-LG_MOVE, 0, 0.8f));
		gateRight.addAction(Actions.moveBy(RG_MOVE, 0, 0.8f));
	}

	/**
	 * Powers the left magnet at the key's current level and disables the right one.
	 */
	public void leftMagnetOn() {
		leftMagnet.powerOn(key, keyLevel);
		rightMagnet.disable();
		if (!hintSwitched) {
			hintSwitched = true;
			nextHint();
		}
	}
	
	public void leftMagnetOff() {
		leftMagnet.powerOff();
	}
	
	public void rightMagnetOff() {
		rightMagnet.powerOff();
	}
	
	/**
	 * If the left magnet is already on, it gets disabled. A key at level 2 that is not extracted
	 * first loses its drag listener and drops one 182-pixel step.
	 */
	public void rightMagnetOn() {
		rightMagnet.powerOn(key, keyLevel);
		if (leftMagnet.isPowerOn()) {
			if (keyLevel == 2 && !keyExtracted) {
				key.clearListeners();
				key.setZIndex(keyZIndex);
				key.addAction(Actions.moveBy(0, -182, 1.4f, Interpolation.bounceOut));
				--keyLevel;
			}
			leftMagnet.disable();
		}
	}
	
	@Override
	public void dispose() {
		// Each strip row owns a ShapeRenderer for its selection frame.
		for (Actor a : getActors()) if (a instanceof StripLine) ((StripLine) a).dispose();
		super.dispose();
	}

	/**
	 * Releases the stage atlas and the seven sounds queued in loadStage. reuse_00 and click.ogg
	 * are read but neither loaded nor unloaded here.
	 */
	public void unload() {
		super.unload();
		AssetManager aManager = Game.self().getAssetManager();
		aManager.unload("data/stage_006.txt");
	    aManager.unload("sfx/select_line.ogg");
	    aManager.unload("sfx/move_line.ogg");
	    aManager.unload("sfx/doors_close.ogg");
	    aManager.unload("sfx/doors_open.ogg");
	    aManager.unload("sfx/error.ogg");
	    aManager.unload("sfx/magnet_on.ogg");
	    aManager.unload("sfx/open_keyhole.ogg");
	}
}
