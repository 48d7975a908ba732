/*
 * Builds and runs one level: loadStage queues atlases, three digit-only fonts, hints and sounds in
 * the shared AssetManager, populateStage reads them back with get to build the actors, and unload
 * releases the same keys. The mode is chosen by Prefs.isPart2Unlocked() && !Prefs.isDirectRun().
 * In the first mode the puzzle pass is all zeros, and solving it slides a cover aside so the
 * screwdriver can unscrew the lever, which then travels into a sliding inventory panel. In the
 * second mode the lever is hidden, the cover starts open, the pass is a fixed nine-digit sequence,
 * and solving it opens the exit gates. passValid, stopLever, removeLever and closeInventory are
 * public and not called within this class; leverLocked and leverDirDown are shared by the lever
 * click handler, stopLever and removeLever.
 */
package com.ralrilin.stages;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.NumericPuzzle;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Prefs;
import com.ralrilin.box2.Utils;
import com.ralrilin.listeners.LeverToInventoryListener;
import com.ralrilin.listeners.Screwdriver4DragListener;

public class Stage013 extends SimpleStage {

	public Stage013(Viewport viewport) {
		super(viewport);
		setStageId("3ae6277c");
	}

	@Override
	public void loadStage() {
		super.loadStage();

		AssetManager manager = Game.self().getAssetManager();
		manager.load("data/stage_013.txt", TextureAtlas.class);
		manager.load("data/reuse_01.txt", TextureAtlas.class);

		loadNumPuzzleFont(manager);
		loadNumPuzzleFontMarked(manager);
		loadTagPuzzleFont(manager);

		// The hint set follows the same mode test used in populateStage, passValid and showHUD, so
		// hints always match the active mode.
		if (Prefs.isPart2Unlocked() && !Prefs.isDirectRun())
			loadHints("stage_013_alt");
		else
			loadHints("stage_013");

		manager.load("sfx/open_exit_gates.ogg", Sound.class);
		manager.load("sfx/figured_button.ogg", Sound.class);
		manager.load("sfx/error.ogg", Sound.class);
		manager.load("sfx/show_hud.ogg", Sound.class);
		manager.load("sfx/pipe_angle.ogg", Sound.class);
		manager.load("sfx/code_lock_button_0.ogg", Sound.class);
		manager.load("sfx/code_lock_button_1.ogg", Sound.class);
		manager.load("sfx/code_lock_button_2.ogg", Sound.class);
		manager.load("sfx/code_lock_button_3.ogg", Sound.class);
		manager.load("sfx/open_exit.ogg", Sound.class);
		manager.load("sfx/screw.ogg", Sound.class);
		manager.load("sfx/code_lock_in.ogg", Sound.class);
		manager.load("sfx/magnet_on.ogg", Sound.class);
	}

	/**
	 * Limits glyphs to the digits 0-9 at size 70 and registers them under a synthetic .ttf key;
	 * unload releases that same key, not the fontFileName.
	 */
	private void loadNumPuzzleFont(AssetManager manager) {
		FreetypeFontLoader.FreeTypeFontLoaderParameter param = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
		param.fontFileName = "fonts/OneSlot.ttf";
		param.fontParameters.size = 70;
		param.fontParameters.characters = "0123456789";
		param.fontParameters.color = new Color(0.32941177f, 0.32941177f, 0.28235295f, 1.0f);

		manager.load("num_puzzle_font.ttf", BitmapFont.class, param);
	}

	private void loadNumPuzzleFontMarked(AssetManager manager) {
		FreetypeFontLoader.FreeTypeFontLoaderParameter param = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
		param.fontFileName = "fonts/OneSlot.ttf";
		param.fontParameters.size = 70;
		param.fontParameters.characters = "0123456789";
		param.fontParameters.color = new Color(0.2784314f, 0.43529412f, 0.105882354f, 1.0f);

		manager.load("num_puzzle_marked_font.ttf", BitmapFont.class, param);
	}

	/**
	 * Smaller than the two puzzle fonts (58) and the only one with a 1 px border.
	 */
	private void loadTagPuzzleFont(AssetManager manager) {
		FreetypeFontLoader.FreeTypeFontLoaderParameter param = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
		param.fontFileName = "fonts/OneSlot.ttf";
		param.fontParameters.size = 58;
		param.fontParameters.characters = "0123456789";
		param.fontParameters.color = new Color(0.3372549f, 0.30588236f, 0.2901961f, 1.0f);
		param.fontParameters.borderColor = new Color(0.39215687f, 0.32941177f, 0.3137255f, 1.0f);
		param.fontParameters.borderWidth = 1.0f;

		manager.load("tag_puzzle_font.ttf", BitmapFont.class, param);
	}

	/**
	 * The two phases of openGates: a spin lasting GATE_ROT_DUR, then an outward slide lasting
	 * GATE_OPEN_DUR.
	 */
	private static final float GATE_OPEN_DUR = 1.6f;
	private static final float GATE_ROT_DUR = 1.2f;

	/**
	 * Set by the first passValid call; later calls return at once, so the gates or the cover open
	 * only once.
	 */
	private boolean done;

	//ui
	private Button exitButton;
	private SimpleActor inventory;

	//gates
	private Actor leftGate;
	private Actor rightGate;

	//puzzle
	private NumericPuzzle puzzle;
	/**
	 * True from a lever click until stopLever runs, so clicks during a swing are ignored.
	 */
	private boolean leverLocked;
	/**
	 * False while the lever rests at -45 degrees, so the next click swings it +90 to 45 and shows
	 * tags; stopLever flips it, making the following click swing back and hide them.
	 */
	private boolean leverDirDown;

	//lever
	private SimpleActor lever;
	private SimpleActor screw;
	private SimpleActor screwdriver;
	private Actor cover;

	@Override
	public void populateStage() {
		AssetManager assets = Game.self().getAssetManager();
		TextureAtlas atlas = assets.get("data/stage_013.txt");
		TextureAtlas atlasReuse = assets.get("data/reuse_00.txt");
		TextureAtlas atlasReuse2 = assets.get("data/reuse_01.txt");

		SimpleActor background = new SimpleActor(atlas.findRegion("Background"));
		// Centres the background vertically on y = 480.
		background.setPosition(0, 480 - background.getHeight() / 2);
		background.setTouchable(Touchable.disabled);

		inventory = new SimpleActor(atlas.findRegion("Inventory"));

		SimpleActor backgroundPart = new SimpleActor(atlas.findRegion("BackgroundPart"));
		backgroundPart.setPosition(426, 133);

		cover = new SimpleActor(atlas.findRegion("Cover"));
		// The screwdriver is added before the cover, so the cover draws over it until
		// openScrewdriverBox slides it away.
		Utils.centerBy(cover, backgroundPart);

		screwdriver = new SimpleActor(atlas.findRegion("Screwdriver"));
		screwdriver.setOrigin(Align.center);
		Utils.centerBy(screwdriver, backgroundPart);

		Drawable checkButton = new Image(atlasReuse.findRegion("ButtonNextLevel")).getDrawable();
		Drawable checkButtonDown = new Image(atlasReuse.findRegion("ButtonNextLevelDown")).getDrawable();
		exitButton = new Button(checkButton, checkButtonDown);
		exitButton.setPosition(1077, 204);

		leftGate = new SimpleActor(atlasReuse2.findRegion("GatesLeft"));
		// The left gate's right edge sits on the exit button's horizontal centre, and its origin
		// is that edge's midpoint, so it spins about the seam; the right gate mirrors this from
		// the left.
		leftGate.setPosition(exitButton.getX() + exitButton.getWidth() / 2 - leftGate.getWidth(),
				exitButton.getY() + exitButton.getHeight() / 2 - leftGate.getHeight() / 2);
		leftGate.setOrigin(leftGate.getWidth(), leftGate.getHeight() / 2);

		rightGate = new SimpleActor(atlasReuse2.findRegion("GatesRight"));
		rightGate.setPosition(exitButton.getX() + exitButton.getWidth() / 2,
				exitButton.getY() + exitButton.getHeight() / 2 - rightGate.getHeight() / 2);
		rightGate.setOrigin(0, rightGate.getHeight() / 2);

		SimpleActor mainGear = new SimpleActor(atlasReuse.findRegion("Gear"));
		mainGear.setOrigin(Align.center);
		mainGear.setPosition(-mainGear.getWidth() / 2 + 8,  733);
		mainGear.setScale(1.2f);
		// The main gear turns once every 36 seconds; gear1 and gear2 below turn every 26 seconds
		// in opposite directions.
		mainGear.addAction(forever(rotateBy(360, 36)));

		SimpleActor gear1 = new SimpleActor(atlasReuse.findRegion("Gear"));
		gear1.setOrigin(Align.center);
		gear1.setPosition(125,  75);
		gear1.setScale(0.9f);

		SimpleActor gear2 = new SimpleActor(atlasReuse.findRegion("Gear"));
		gear2.setOrigin(Align.center);
		gear2.setPosition(-20,  -17);
		gear2.setScale(0.9f);

		gear1.addAction(forever(rotateBy(360, 26)));
		gear2.addAction(forever(rotateBy(-360, 26)));

		puzzle = new NumericPuzzle();
		puzzle.setPosition(125, 343);

		lever = new SimpleActor(atlas.findRegion("LeverArm"));
		lever.setPosition(1038, 490);
		// The pivot is 12 px in from the left edge at mid-height; the screw is centred on this
		// same point below.
		lever.setOrigin(12, lever.getHeight() / 2);
		lever.setRotation(-45);
		lever.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				if (leverLocked)
					return;
				leverLocked = true;
				if (leverDirDown)
					puzzle.hideTags();
				else
					puzzle.showTags();
				// Swings between -45 and +45 over 0.8 s; leverLocked is not cleared here and stays
				// true until stopLever.
				lever.addAction(rotateBy(leverDirDown ? -90 : 90, 0.8f));
				Game.self().playSound("sfx/pipe_angle.ogg");
			}
		});

		screw = new SimpleActor(atlas.findRegion("Screw"));
		screw.setOrigin(Align.center);
		screw.setPosition(lever.getX() + 12 - screw.getWidth() / 2,
				lever.getY() + lever.getHeight() / 2 - screw.getHeight() / 2);

		if (Prefs.isPart2Unlocked() && !Prefs.isDirectRun()) {
			screw.setVisible(false);
			lever.setVisible(false);
			screwdriver.setVisible(false);
			// The offset equals the slide openScrewdriverBox animates, so in this mode the cover
			// starts where it would finish.
			cover.moveBy(cover.getWidth() - 30, 0);

			puzzle.setPass(new int[]{8, 1, 5, 1, 6, 2, 3, 4, 2});
			// Zero digits are disabled only in this mode, where the pass contains no zeros.
			puzzle.disableZeros();
		} else {
			puzzle.setPass(new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0});
		}

		// Add order is draw order: the background is added after the back part, screwdriver,
		// cover, exit button and gates, so it draws over them, and the lever and screw, added
		// last, draw on top.
		addActor(backgroundPart);
		addActor(screwdriver);
		addActor(cover);
		addActor(exitButton);
		addActor(leftGate);
		addActor(rightGate);
		addActor(background);
		addActor(mainGear);
		addActor(gear2);
		addActor(gear1);
		addActor(puzzle);
		addActor(inventory);
		addActor(lever);
		addActor(screw);

		// Runs after every actor is added; getHudY is read only after it.
		super.populateStage();

		// Places the inventory one full height above the HUD position; removeLever slides it down
		// by that height and closeInventory moves it back up.
		inventory.setY(getHudY());
		inventory.moveBy(0, inventory.getHeight());
	}

	public void passValid() {
		if (done) return;
		done = true;

		if (Prefs.isPart2Unlocked() && !Prefs.isDirectRun()) {
			openGates();
		} else {
			openScrewdriverBox();
		}

		Game.self().playSound("sfx/magnet_on.ogg");
	}

	/**
	 * Clears the lock taken by the click handler and flips the swing direction, so the next click
	 * rotates the other way.
	 */
	public void stopLever() {
		leverLocked = false;
		leverDirDown = !leverDirDown;
	}

	@Override
	public void showHUD() {
		super.showHUD();

		if (Prefs.isPart2Unlocked() && !Prefs.isDirectRun()) {
			// In the gate mode the tags are shown every time the HUD appears, since the lever that
			// toggles them is hidden.
			puzzle.showTags();
		}
	}

	private void openScrewdriverBox() {
		Game.self().playSound("sfx/open_exit.ogg");
		nextHint();
		// The cover slides right by its width minus 30 over 2 s; only then is the screwdriver
		// raised to the top and made draggable, with its untouched centred spot passed as the
		// start position.
		cover.addAction(sequence(moveBy(cover.getWidth() - 30, 0, 2), run(new Runnable() {
			@Override
			public void run() {
				screwdriver.setZIndex(getMaxZIndex());
				screwdriver.addListener(new Screwdriver4DragListener(screw, new Vector2(screwdriver.getX(), screwdriver.getY())));
			}
		})));
	}

	public void removeLever() {
		Game.self().playSound("sfx/screw.ogg");
		nextHint();
		// Removes the click handler, so the lever can no longer toggle tags once it is being
		// unscrewed.
		lever.clearListeners();
		// The screw spins 480 degrees in 1 s and fades over 0.2 s before the lever is freed.
		screw.addAction(sequence(rotateBy(360 + 120, 1), alpha(0, 0.2f), run(new Runnable() {
			@Override
			public void run() {
				lever.setZIndex(getMaxZIndex());
				// After stopLever flips the direction, leverDirDown true means the lever sits at
				// 45, so -45 brings it to 0, and +45 does the same from -45; meanwhile it slides
				// 55 px right over 0.5 s.
				lever.addAction(parallel(rotateBy(leverDirDown ? -45 : 45, 0.5f), moveBy(55, 0, 0.5f)));
				inventory.addAction(moveBy(0, -inventory.getHeight(), 0.8f, Interpolation.swingOut));
				Game.self().playSound("sfx/show_hud.ogg");

				lever.addListener(new LeverToInventoryListener(inventory));
			}
		})));
	}

	public void closeInventory() {
		// Lever and inventory rise together by the inventory height over 1.2 s, returning the
		// panel to its hidden position and carrying the lever with it.
		lever.addAction(moveBy(0, inventory.getHeight(), 1.2f));
		inventory.addAction(moveBy(0, inventory.getHeight(), 1.2f));
		Game.self().playSound("sfx/code_lock_in.ogg");
		Game.self().unlockAchievement(Ach.INVENTORY);
		Prefs.unlockInventory();
		nextHint();
	}

	private void openGates() {
		Game.self().playSound("sfx/open_exit_gates.ogg");
		nextHint();
		// Each gate spins a full turn about its hinge with swingOut, then slides outward by its
		// own width, uncovering the exit button.
		leftGate.addAction(sequence(
				rotateBy(360, GATE_ROT_DUR, Interpolation.swingOut), moveBy(-leftGate.getWidth(), 0, GATE_OPEN_DUR)));
		rightGate.addAction(sequence(
				rotateBy(360, GATE_ROT_DUR, Interpolation.swingOut), moveBy(rightGate.getWidth(), 0, GATE_OPEN_DUR)));

		// The exit button gets its click handler only here, so it does nothing before the gates
		// open.
		exitButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				Game.self().playSound("sfx/click.ogg");
				nextStage();
			}
		});
	}

	@Override
	public void unload() {
		super.unload();

		// Clears the direct-run flag when the stage is unloaded.
		Prefs.directRun(false);

		// Releases each atlas, font and sound key queued in loadStage; AssetManager counts
		// references per load, so the two lists must stay in step.
		AssetManager manager = Game.self().getAssetManager();
		manager.unload("data/stage_013.txt");
		manager.unload("data/reuse_01.txt");
		manager.unload("num_puzzle_font.ttf");
		manager.unload("num_puzzle_marked_font.ttf");
		manager.unload("tag_puzzle_font.ttf");

		manager.unload("sfx/open_exit_gates.ogg");
		manager.unload("sfx/figured_button.ogg");
		manager.unload("sfx/error.ogg");
		manager.unload("sfx/show_hud.ogg");
		manager.unload("sfx/pipe_angle.ogg");
		manager.unload("sfx/code_lock_button_0.ogg");
		manager.unload("sfx/code_lock_button_1.ogg");
		manager.unload("sfx/code_lock_button_2.ogg");
		manager.unload("sfx/code_lock_button_3.ogg");
		manager.unload("sfx/open_exit.ogg");
		manager.unload("sfx/screw.ogg");
		manager.unload("sfx/code_lock_in.ogg");
		manager.unload("sfx/magnet_on.ogg");
	}
}
