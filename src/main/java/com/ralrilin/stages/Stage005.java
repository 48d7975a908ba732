/*
 * Builds and runs a dial puzzle stage. loadStage queues the atlases, font and sounds, and
 * populateStage must run only once they have loaded, since it reads them back with get. Four
 * buttons each step a fixed subset of the four DialIndicators; when every dial reads zero,
 * checkIndicators powers on the Comp and sets compOn, which disables the buttons. turboMode and
 * destroyIndicators spin and then break the dials, after which tapping the last dial drops a
 * floppy disk that can be dragged onto the Comp. openExit slides the cover off the next-level
 * button.
 */
package com.ralrilin.stages;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.Comp;
import com.ralrilin.actors.DialIndicator;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.SimpleCodePanel;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;
import com.ralrilin.listeners.FloppyDiskDragListener;

public class Stage005 extends SimpleStage {

	private static final float COMP_X = 0;
	private static final float COMP_Y = 180;
	private static final float IND_X = 530;
	private static final float IND_Y = 380;
	private static final float IND_OFFSET = 184;
	private static final float BUTTON_SCALE = 0.92f;
	private static final float EXIT_X = 1087;
	private static final float EXIT_Y = 182;
	private static final float GEAR_DUR = 28;
	/**
	 * Number of taps on the last dial needed to drop the disk; it also sets the thresholds for the
	 * tap sounds.
	 */
	private static final int TOTAL_CLICKS = 12;
	private Actor disk;
	private Actor exitCap;
	private Comp comp;
	/**
	 * Left to right: index 0 sits at x 530, then 714, 898 and 1082, each IND_OFFSET apart at
	 * IND_Y.
	 */
	private DialIndicator[] indicators = new DialIndicator[4];
	/**
	 * Set once all dials read zero; from then on the four puzzle buttons only play their click.
	 */
	private boolean compOn;
	private boolean diskDropped;
	/**
	 * Counts taps on the last dial after destroyIndicators; it is never reset and keeps growing
	 * past TOTAL_CLICKS.
	 */
	private int clickCounter;

	public Stage005(Viewport v) {
		super(v);
		setStageId("b7b9c907");
	}

	@Override
	public void loadStage() {
		super.loadStage();

		AssetManager am = Game.self().getAssetManager();
		am.load("data/stage_005.txt", TextureAtlas.class);
		am.load("data/reuse_01.txt", TextureAtlas.class);

		// The display font is generated from a TTF at load time, with only the listed characters
		// rasterized, so text using any other glyph will not render it.
		FreetypeFontLoader.FreeTypeFontLoaderParameter params = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
		params.fontFileName = "fonts/FreePixel.ttf";
		params.fontParameters.size = 29;
		params.fontParameters.characters = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz:0123456789>_-.";
		params.fontParameters.color = new Color(0.43137255f, 1.0f, 0.5882353f, 1.0f);
		params.fontParameters.borderColor = new Color(0.23529412f, 0.23529412f, 0.1764706f, 1.0f);
		params.fontParameters.borderWidth = 2;
		am.load("display_font.ttf", BitmapFont.class, params);

		SimpleCodePanel.loadButtonsFont(am);
		loadHints("stage_005");

		am.load("sfx/dial_indicator_step.ogg", Sound.class);
		am.load("sfx/pc_on.ogg", Sound.class);
		am.load("sfx/bios_setup.ogg", Sound.class);
		am.load("sfx/turbo_mod.ogg", Sound.class);
		am.load("sfx/turbo_mod_finish.ogg", Sound.class);
		am.load("sfx/dial_tap_0.ogg", Sound.class);
		am.load("sfx/dial_tap_1.ogg", Sound.class);
		am.load("sfx/dial_tap_2.ogg", Sound.class);
		am.load("sfx/floppy_drop.ogg", Sound.class);
		am.load("sfx/open_floppy_drive.ogg", Sound.class);
		am.load("sfx/load_floppy.ogg", Sound.class);
		am.load("sfx/access_granted.ogg", Sound.class);
		am.load("sfx/open_exit.ogg", Sound.class);
		am.load("sfx/error.ogg", Sound.class);
	}

	@Override
	public void populateStage() {
		AssetManager am = Game.self().getAssetManager();
		TextureAtlas stageAtlas = am.get("data/stage_005.txt", TextureAtlas.class);
		TextureAtlas reuseAtlas = am.get("data/reuse_00.txt");

		SimpleActor bg = new SimpleActor(stageAtlas.findRegion("Background"));
		// Places the background so its vertical centre sits at y 480.
		bg.setPosition(0, 480 - bg.getHeight() / 2f);
		// Disabled so the background, added above nextButton, does not swallow touches meant for
		// the actors beneath it.
		bg.setTouchable(Touchable.disabled);
		
		Image nextButtonUp = new Image(reuseAtlas.findRegion("ButtonNextLevel"));
		Image nextButtonDown = new Image(reuseAtlas.findRegion("ButtonNextLevelDown"));
		Button nextButton = new Button(nextButtonUp.getDrawable(), nextButtonDown.getDrawable());
		nextButton.setPosition(EXIT_X, EXIT_Y);
		nextButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				Game.self().playSound("sfx/click.ogg");
				Stage005.this.nextStage();
			}
		});
		
		exitCap = new SimpleActor(stageAtlas.findRegion("ExitCover"));
		// Pinned to the right screen edge and centred vertically on nextButton, two pixels lower;
		// openExit slides it right by its own width to uncover the button.
		exitCap.setPosition(Game.SCREEN_WIDTH - exitCap.getWidth(), EXIT_Y + (nextButton.getHeight() / 2f) - (exitCap.getHeight() / 2f) - 2);

		Image btnSimpleUp = new Image(reuseAtlas.findRegion("ButtonSimple")); 
		Image btnSimpleDown = new Image(reuseAtlas.findRegion("ButtonSimpleDown"));
		
		Button rf1Up = new Button(btnSimpleUp.getDrawable(), btnSimpleDown.getDrawable());
		rf1Up.setTransform(true);
		rf1Up.setScale(BUTTON_SCALE);
		rf1Up.setPosition(572, 677);
		// Steps dials 2 and 3, the same pair that setupIndicators presets with 4.
		rf1Up.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				Game.self().playSound("sfx/click.ogg");
				if (!compOn) {
					indicators[2].step();
					indicators[3].step();
					checkIndicators();
				}
			}
		});
		
		Button rf2Up = new Button(btnSimpleUp.getDrawable(), btnSimpleDown.getDrawable());
		rf2Up.setTransform(true);
		rf2Up.setScale(BUTTON_SCALE);
		rf2Up.setPosition(847, 677);
		// Steps dials 0, 1 and 2.
		rf2Up.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				Game.self().playSound("sfx/click.ogg");
				if (!compOn) {
					indicators[0].step();
					indicators[1].step();
					indicators[2].step();
					checkIndicators();
				}
			}
		});
		
		Button rf3Up = new Button(btnSimpleUp.getDrawable(), btnSimpleDown.getDrawable());
		rf3Up.setTransform(true);
		rf3Up.setScale(BUTTON_SCALE);
		rf3Up.setPosition(572, 182);
		// Steps dials 0 and 1.
		rf3Up.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				Game.self().playSound("sfx/click.ogg");
				if (!compOn) {
					indicators[0].step();
					indicators[1].step();
					checkIndicators();
				}
			}
		});
		
		Button rf4Up = new Button(btnSimpleUp.getDrawable(), btnSimpleDown.getDrawable());
		rf4Up.setTransform(true);
		rf4Up.setScale(BUTTON_SCALE);
		rf4Up.setPosition(847, 182);
		// Steps dials 1, 2 and 3.
		rf4Up.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				Game.self().playSound("sfx/click.ogg");
				if (!compOn) {
					indicators[1].step();
					indicators[2].step();
					indicators[3].step();
					checkIndicators();
				}
			}
		});
		
		// Add order sets draw order: nextButton is drawn first, under the background, with exitCap
		// on top of the background.
		addActor(nextButton); 
		addActor(bg);
		addActor(exitCap);
		addActor(rf1Up);
		addActor(rf2Up);
		addActor(rf3Up);
		addActor(rf4Up);

		float ix = IND_X;
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = new DialIndicator();
			indicators[i].setPosition(ix, IND_Y);
			addActor(indicators[i]);
			ix += IND_OFFSET;
		}
		// Must run after the loop above, since it calls setup on each newly created indicator.
		setupIndicators();

		disk = new SimpleActor(stageAtlas.findRegion("FloppyDisk"));
		DialIndicator di = indicators[indicators.length - 1];
		// Centres the disk on the last dial.
		disk.setPosition(di.getX() + (di.getWidth() / 2) - (disk.getWidth() / 2), di.getY() + (di.getHeight() / 2) - (disk.getHeight() / 2));
		addActor(disk);
		// One below the dial in z-order, so the disk stays hidden behind it until dropDisk raises
		// it.
		disk.setZIndex(di.getZIndex() - 1);

		comp = new Comp();
		comp.setPosition(COMP_X, COMP_Y);

		SimpleActor gear1 = new SimpleActor(reuseAtlas.findRegion("Gear"));
		gear1.setOrigin(gear1.getWidth() / 2, gear1.getHeight() / 2);
		gear1.setPosition(6, 520);
		// The two gears turn one full circle every 28 seconds in opposite directions, forever.
		gear1.addAction(Actions.forever(Actions.rotateBy(360, GEAR_DUR)));
		
		SimpleActor gear2 = new SimpleActor(reuseAtlas.findRegion("Gear"));
		gear2.setOrigin(gear2.getWidth() / 2, gear2.getHeight() / 2);
		gear2.setPosition(310, 520);
		gear2.addAction(Actions.forever(Actions.rotateBy(-360, GEAR_DUR)));
		
		addActor(gear1);
		addActor(gear2);
		addActor(comp);

		super.populateStage();
	}

	public void turboMode() {
		Game.self().playSound("sfx/turbo_mod.ogg");
		float a = 0;
		// Each dial gets a start angle 45 degrees behind the previous one: 0, -45, -90 and -135.
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].turbo(a);
			a += -45;
		}
	}
	
	public void destroyIndicators() {
		Game.self().playSound("sfx/turbo_mod_finish.ogg");
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].destroy();
		}
		
		DialIndicator di = indicators[indicators.length - 1];
		// Only the last dial gets a listener, and this adds a new one on each call, so the method
		// is meant to run once.
		di.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				
				// Shakes the tapped actor up 3, down 6 and back up 3 in four 0.04 s steps, ending
				// where it started.
				event.getTarget().addAction(Actions.sequence(Actions.moveBy(0, 3, .04f), Actions.moveBy(0, -3, .04f), 
						Actions.moveBy(0, -3, .04f), Actions.moveBy(0, 3, .04f)));
				clickCounter++;
				// With TOTAL_CLICKS at 12, taps 1 to 4 play tap_0, 5 to 8 tap_1, 9 to 12 tap_2,
				// and every tap after the 12th plays tap_0 again.
				if (clickCounter > TOTAL_CLICKS) {
					Game.self().playSound("sfx/dial_tap_0.ogg");
				} else if (clickCounter > TOTAL_CLICKS - 4) {
					Game.self().playSound("sfx/dial_tap_2.ogg");
				} else if (clickCounter > TOTAL_CLICKS - 8) {
					Game.self().playSound("sfx/dial_tap_1.ogg");
				} else {
					Game.self().playSound("sfx/dial_tap_0.ogg");
				}
				
				// The disk drops on the 12th click. diskDropped keeps later clicks from starting
				// the drop again.
				if (clickCounter >= TOTAL_CLICKS && !diskDropped) {
					dropDisk();
				}
			}
		});
	}
	
	public void openExit() {
		Game.self().playSound("sfx/open_exit.ogg");
		Game.self().unlockAchievement(Ach.CAESAR);
		exitCap.addAction(Actions.moveBy(exitCap.getWidth(), 0, 2));
		nextHint();
	}
	
	/**
	 * Runs once, guarded by diskDropped, and advances the hint sequence.
	 */
	private void dropDisk() {
		diskDropped = true;
		// The disk swings 180 pixels down over 0.6 s. Only after it lands is it raised to the top
		// z-order and made draggable toward comp, so it cannot be grabbed mid-fall.
		disk.addAction(Actions.sequence(Actions.moveBy(0, -180, .6f, Interpolation.swingOut), Actions.run(new Runnable() {
			@Override
			public void run() {
				disk.setZIndex(getMaxZIndex());
				disk.addListener(new FloppyDiskDragListener(comp));
			}
		})));
		Game.self().playSound("sfx/floppy_drop.ogg");
		nextHint();
	}

	/**
	 * Powers the computer only when every dial reads zero. The loop stops at the first non-zero
	 * dial, and if any dial is non-zero nothing changes.
	 */
	private void checkIndicators() {
		boolean f = false;
		for (int i = 0; i < indicators.length; i++) {
			if (indicators[i].getValue() != 0) {
				f = true;
				break;
			}
		}
		if (!f) {
			compOn = true;
			comp.powerOn();
			Game.self().playSound("sfx/pc_on.ogg");
			nextHint();
		}
	}

	/**
	 * Presets run in the same order as the buttons' dial groups: rf1Up, rf2Up, rf3Up, then rf4Up.
	 */
	private void setupIndicators() {
		// Preset dial values; each group uses the same dials as one of the buttons
		indicators[2].setup(4);
		indicators[3].setup(4);
		indicators[0].setup(2);
		indicators[1].setup(2);
		indicators[2].setup(2);
		indicators[0].setup(1);
		indicators[1].setup(1);
		indicators[1].setup(5);
		indicators[2].setup(5);
		indicators[3].setup(5);
	}

	@Override
	public void unload() {
		super.unload();
		AssetManager am = Game.self().getAssetManager();
		am.unload("data/stage_005.txt");
		am.unload("data/reuse_01.txt");
		am.unload("panel_button_font.ttf");
		am.unload("display_font.ttf");
		am.unload("sfx/dial_indicator_step.ogg");
		am.unload("sfx/pc_on.ogg");
		am.unload("sfx/bios_setup.ogg");
		am.unload("sfx/turbo_mod.ogg");
		am.unload("sfx/turbo_mod_finish.ogg");
		am.unload("sfx/dial_tap_0.ogg");
		am.unload("sfx/dial_tap_1.ogg");
		am.unload("sfx/dial_tap_2.ogg");
		am.unload("sfx/floppy_drop.ogg");
		am.unload("sfx/open_floppy_drive.ogg");
		am.unload("sfx/load_floppy.ogg");
		am.unload("sfx/access_granted.ogg");
		am.unload("sfx/open_exit.ogg");
		am.unload("sfx/error.ogg");
	}
}
