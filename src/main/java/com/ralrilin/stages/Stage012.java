/*
 * Runs a stage with two tile puzzles followed by a chain of furnace, lens, lamp and mirror steps.
 * populateStage builds the actors and puts 24 tiles in a 5x5 grid with an empty slot, and
 * fillRandomIcons hides 12 icon pairs in them for a memory game. Matching all pairs starts a timed
 * sweep in act that hides every tile, opens gates around the refine button and then refills the
 * tiles with 24 alchemy elements. Refining one checked tile loads it into the draggable
 * ElementBox, and refining two combines them through the recipes map. resetBox tests where the box
 * was dropped. The enable methods then chain through shared boolean flags until both rays are lit,
 * the sector lock opens and the exit button starts working.
 */
package com.ralrilin.stages;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.ElementBox;
import com.ralrilin.actors.IconButton;
import com.ralrilin.actors.SectorLock;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.SimpleAnimatedActor;
import com.ralrilin.actors.SimpleGroup;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Prefs;
import com.ralrilin.box2.Utils;
import com.ralrilin.listeners.BoxDragListener;
import com.ralrilin.listeners.MirrorDragListener;

import java.util.HashMap;
import java.util.Random;

/**
 * Stage whose progress lives only in its fields. Each step depends on flags set by an earlier one,
 * so the steps can finish in any order without running twice.
 */
public class Stage012 extends SimpleStage {
	private ElementBox box;
	/**
	 * Holds 25 slots in row-major grid order, but slot 20 never gets a button and stays null, so
	 * every loop over it checks for null.
	 */
	private IconButton tiles[] = new IconButton[25];
	/**
	 * Chooses which handler a tile click goes to. It is true during the memory game and becomes
	 * false for good in startAlchemyGame.
	 */
	private boolean memoryGame = true;
	/**
	 * Counts clicks on the hidden mirror and is compared against CLICKS_TO_DROP.
	 */
	private int clickCounter;
	private SimpleActor wood;
	private SimpleGroup lensGroup;
	private Actor lens;
	private SimpleActor lamp;
	private Actor hot;
	private Actor rightGate, leftGate;
	private Button refineButton, exitButton;
	private Actor topCover, bottomCover;
	private Actor fireCap;
	/**
	 * Five bubble animations that enableBoil starts one after another.
	 */
	private SimpleAnimatedActor[] waterBoils = new SimpleAnimatedActor[5];
	private SimpleAnimatedActor fire;
	/**
	 * One-shot flags. Each enable or install method sets its own flag on entry and returns early
	 * if it is already set. lampEnabled with lensInstalled starts the horizontal ray, and
	 * hRayEnabled with mirrorInstalled starts the vertical one. creationLocked blocks refine
	 * clicks while an action is still running.
	 */
	private boolean lampEnabled, fireEnabled, lensInstalled, flaskReady, creationLocked, gatesOpen, boilEnabled, hRayEnabled, vRayEnabled, mirrorInstalled;
	/**
	 * The ray actors and the dots at their ends, all hidden until enableHorizontalRay and
	 * enableVerticalRay scale them in.
	 */
	private Actor hRay, dot1, dot2, vRay, dot3;
	
	/**
	 * The gates spin for GATE_ROT_DUR seconds, then slide apart over GATE_OPEN_DUR seconds.
	 */
	private static final float GATE_ROT_DUR = 1.2f;
	private static final float GATE_OPEN_DUR = 1.6f;
	/**
	 * The lens group starts this many units below its resting height, and enableBoil raises it by
	 * the same amount.
	 */
	private static final float LENS_AMP = 98;
	/**
	 * Vertical stretch of the ray texture, which sets the ray's length. The second dot is placed
	 * this many ray heights from the first, so both uses must stay equal.
	 */
	private static final float RAY_SCALE = 2.93f;
	private static final int CLICKS_TO_DROP = 15;
	
	private SectorLock sectorLock;
	
	/**
	 * elementHint maps an element id to its display name in the current language. recipes maps an
	 * "A+B" key to the id of the element it makes.
	 */
	private HashMap<String, String> elementHint, recipes;
	/**
	 * Number of checked tiles in the alchemy game. It is kept between 0 and 2 by alchemyGameClick
	 * and createCombination.
	 */
	private int checkedButtons;
	private Label hintText;
	/**
	 * Payload of the single open tile waiting for its partner in the memory game, or null when no
	 * tile is open.
	 */
	private String lastChecked;
	/**
	 * Matched pairs so far. resetButtons sets it back to zero, so any mistake restarts the count.
	 */
	private int pairs;
	
	/**
	 * Home position and draw-order slot of the box. resetBox restores both after every drop.
	 */
	private Vector2 boxPos;
	private int boxIndex;
	
	private static final int TOTAL_PAIRS = 12; // Total number of memory game pairs
	private boolean gameSwitch; // Animating memory game to alchemy game transition
	/**
	 * Grid slot that the transition sweep in act hides next. It runs from 0 up to the length of
	 * tiles.
	 */
	private int pos;
	private float timerSwitch; // Timer for memory game to alchemy game transition
	
	public Stage012(Viewport viewport) {
		super(viewport);
		setStageId("3ff14252");
	}
	
	@Override
	public void loadStage() {
		super.loadStage();
		
		AssetManager manager = Game.self().getAssetManager();
		
		manager.load("data/stage_012.txt", TextureAtlas.class);
		manager.load("data/reuse_01.txt", TextureAtlas.class);

		loadHintsFont(manager);
		loadHints("stage_012");
		
		manager.load("sfx/figured_button.ogg", Sound.class);
		manager.load("sfx/dial_indicator_step.ogg", Sound.class);
		manager.load("sfx/floppy_drop.ogg", Sound.class);
		manager.load("sfx/button_set.ogg", Sound.class);
		manager.load("sfx/open_exit_gates.ogg", Sound.class);
		manager.load("sfx/error.ogg", Sound.class);
		manager.load("sfx/code_panel_on.ogg", Sound.class);
		manager.load("sfx/code_panel_off.ogg", Sound.class);
		manager.load("sfx/open_exit.ogg", Sound.class);
		manager.load("sfx/drag.ogg", Sound.class);
		manager.load("sfx/lamp_on.ogg", Sound.class);
		manager.load("sfx/extract_battery.ogg", Sound.class);
		manager.load("sfx/sector_lock_open.ogg", Sound.class);
		manager.load("sfx/menu_lamp_2.ogg", Sound.class);

		// Builds the name and recipe maps here, from the stored language setting, before any tile
		// or hint uses them.
		fillElementHints();
	}

	/**
	 * Queues a FreeType-generated bitmap font for the hint label. Its glyph set holds only Latin
	 * and Cyrillic letters plus '+', the separator used by updateElementsHint.
	 */
	private void loadHintsFont(AssetManager manager) {
		FreetypeFontLoader.FreeTypeFontLoaderParameter fontParams = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
		fontParams.fontFileName = "fonts/FreePixel.ttf";
		fontParams.fontParameters.size = 34;
		fontParams.fontParameters.characters = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz" +
				"АаБбВвГгДдЕеЖжЗзИиЙйКкЛлМмНнОоПпРрСсТтУуФфХхЦцЧчШшЩщЪъЫыЬьЭэЮюЯя+";
		fontParams.fontParameters.color = new Color(210f/255f, 220f/255f, 200f/255f, 1f);
		fontParams.fontParameters.borderColor = new Color(85f/255f, 95f/255f, 70f/255f, 1f);
		fontParams.fontParameters.borderWidth = 2;
		
		// The string is the asset key. populateStage fetches the font under it and unload releases
		// it under it.
		manager.load("hints_font.ttf", BitmapFont.class, fontParams);
	}

	@Override
	public void populateStage() {
		AssetManager manager = Game.self().getAssetManager();
		
		TextureAtlas atlas = manager.get("data/stage_012.txt");
		TextureAtlas reuse00Atlas = manager.get("data/reuse_00.txt");
		TextureAtlas reuse01Atlas = manager.get("data/reuse_01.txt");
		
		SimpleActor back = new SimpleActor(atlas.findRegion("Background"));
		// Centers the background vertically on y = 480. It is added above the gates, box, covers
		// and furnace, so disabling touch on it lets clicks reach those actors behind it.
		back.setPosition(0, 480 - back.getHeight() / 2);
		back.setTouchable(Touchable.disabled);
		
		Actor backSub2 = new SimpleActor(atlas.findRegion("BackgroundSub", 2));
		backSub2.setPosition(727, 156);
		box = new ElementBox();
		// Centers the box on the middle panel and records that spot as its home for resetBox.
		Utils.centerBy(box, backSub2);
		boxPos = new Vector2(box.getX(), box.getY());
		box.addListener(new BoxDragListener(box));
		
		Actor backSub1 = new SimpleActor(atlas.findRegion("BackgroundSub", 1));
		backSub1.setPosition(1002, 156);
		wood = new SimpleActor(atlas.findRegion("Firewood"));
		wood.setPosition(backSub1.getX() + backSub1.getWidth() / 2 - wood.getWidth() / 2, backSub1.getY());
		wood.setVisible(false);
		
		fireCap = new SimpleActor(atlas.findRegion("FurnaceCover"));
		fireCap.setPosition(backSub1.getX() + backSub1.getWidth() / 2 - fireCap.getWidth() / 2, 
				backSub1.getY() + backSub1.getHeight() / 2 - fireCap.getHeight() / 2);
		// Pushes the furnace cover right by 80% of its width. enableFire slides it back by exactly
		// that amount to reveal the fire.
		fireCap.moveBy(fireCap.getWidth() * 0.8f, 0);
		
		Drawable nextLevel = new Image(reuse00Atlas.findRegion("ButtonNextLevel")).getDrawable();
		Drawable nextLevelDown = new Image(reuse00Atlas.findRegion("ButtonNextLevelDown")).getDrawable();
		exitButton = new Button(nextLevel, nextLevelDown);
		exitButton.setPosition(767, 399);
		
		sectorLock = new SectorLock();
		sectorLock.setPosition(823, 455);
		sectorLock.silentClose();
		
		Drawable refine = new Image(atlas.findRegion("ButtonRefine")).getDrawable();
		Drawable refineDown = new Image(atlas.findRegion("ButtonRefineDown")).getDrawable();
		refineButton = new Button(refine, refineDown);
		refineButton.setPosition(587, 681);
		
		leftGate = new SimpleActor(reuse01Atlas.findRegion("GatesLeft"));
		// Puts the left gate's right edge on the refine button's center line. Its origin sits on
		// that edge, so it spins about the seam it shares with the right gate.
		leftGate.setPosition(refineButton.getX() + refineButton.getWidth() / 2 - leftGate.getWidth(), 
				refineButton.getY() + refineButton.getHeight() / 2 - leftGate.getHeight() / 2);
		leftGate.setOrigin(leftGate.getWidth(), leftGate.getHeight() / 2);
		
		rightGate = new SimpleActor(reuse01Atlas.findRegion("GatesRight"));
		rightGate.setPosition(refineButton.getX() + refineButton.getWidth() / 2, 
				refineButton.getY() + refineButton.getHeight() / 2 - rightGate.getHeight() / 2);
		rightGate.setOrigin(0, rightGate.getHeight() / 2);
		
		TextureAtlas.AtlasRegion coverRegion = atlas.findRegion("Cover");
		// Makes a copy of the cover region and flips it on both axes, so the bottom cover mirrors
		// the top one without needing extra artwork.
		TextureRegion coverFlippedRegion = new TextureRegion(coverRegion);
		coverFlippedRegion.flip(true, true);
		
		topCover = new SimpleActor(coverRegion);
		// The top cover's bottom edge sits at the panel's vertical center and the bottom cover
		// hangs right below it. Together they hide the box until createElement slides each one
		// away by its own height.
		topCover.setPosition(backSub2.getX() + backSub2.getWidth() / 2 - topCover.getWidth() / 2, 
				backSub2.getY() + backSub2.getHeight() / 2);
		bottomCover = new SimpleActor(coverFlippedRegion);
		bottomCover.setPosition(topCover.getX(), topCover.getY() - bottomCover.getHeight());
		
		Actor flask = new SimpleActor(atlas.findRegion("Flask"));
		flask.setPosition(backSub1.getX() + backSub1.getWidth() / 2 - flask.getWidth() / 2, 
				backSub1.getY() + backSub1.getHeight());
		Actor flaskWater = new SimpleActor(atlas.findRegion("FlaskWater"));
		flaskWater.setPosition(flask.getX() + flask.getWidth() / 2 - flaskWater.getWidth() / 2, flask.getY() + 21);
		
		hot = new SimpleActor(atlas.findRegion("FurnaceHot"));
		hot.setPosition(backSub1.getX() + backSub1.getWidth() / 2 - hot.getWidth() / 2, 
				backSub1.getY() + backSub1.getHeight());
		hot.setVisible(false);
		
		Array<TextureRegion> animFrames = new Array<TextureRegion>();
		// j is incremented after the comparison, so the body sees j = 1 to 16 and loads regions
		// fire 1 through fire 16.
		for (int j = 0; j++ < 16;) animFrames.add(atlas.findRegion("fire", j));
		fire = new SimpleAnimatedActor(0.07f, animFrames, Animation.PlayMode.LOOP);
		fire.setPosition(backSub1.getX() + backSub1.getWidth() / 2 - fire.getWidth() / 2, backSub1.getY() - 3);
		fire.setVisible(false);
		
		lamp = new SimpleActor(atlas.findRegion("Lightbulb"));
		lamp.setPosition(Game.SCREEN_WIDTH - lamp.getWidth() - 7, 569);
		lamp.setVisible(false);
		
		lensGroup = new SimpleGroup();
		Actor cork = new SimpleActor(atlas.findRegion("Cork"));
		lensGroup.setSize(cork.getWidth(), cork.getHeight());
		// The group takes the cork's size and sits 264 units above the flask's base, then drops by
		// LENS_AMP. enableBoil lifts it back over 4 seconds.
		lensGroup.setPosition(flask.getX() + flask.getWidth() / 2 - lensGroup.getWidth() / 2, flask.getY() + 264);
		lensGroup.moveBy(0, -LENS_AMP);
		lens = new SimpleActor(atlas.findRegion("Lens"));
		// Position is local to lensGroup, so the lens moves with the cork.
		lens.setPosition(lensGroup.getWidth() / 2 - lens.getWidth() / 2 - 6, 26);
		lens.setVisible(false);
		lensGroup.addActor(lens);
		lensGroup.addActor(cork);
		
		Actor mirror = new SimpleActor(atlas.findRegion("MirrorHidden"));
		mirror.setPosition(32, 183);
		SimpleActor mirrorPiece = new SimpleActor(atlas.findRegion("Mirror"));
		mirrorPiece.setPosition(mirror.getX(), mirror.getY());
		// Starts turned 90 degrees about its center and hidden. When it drops, it turns -90 back
		// to upright while it moves.
		mirrorPiece.setOrigin(Align.center);
		mirrorPiece.rotateBy(90);
		mirrorPiece.setVisible(false);
		
		// Invisible 70x70 drop target handed to MirrorDragListener. It is added before everything
		// else, so it is drawn below all other actors.
		final Actor mirrorPlace = new Actor();
		mirrorPlace.setSize(70, 70);
		mirrorPlace.setPosition(786, 601);
		addActor(mirrorPlace);
		
		mirror.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				
				Game.self().playSound("sfx/menu_lamp_2.ogg");
				// The four small moves add up to zero, so the mirror wobbles and returns to the
				// same place on every click.
				mirror.addAction(Actions.sequence(Actions.moveBy(0, 1, 0.03f), Actions.moveBy(0, -1, 0.03f),
						Actions.moveBy(0, -1, 0.03f), Actions.moveBy(0, 1, 0.03f)));
				
				clickCounter++;
				
				if (clickCounter >= CLICKS_TO_DROP) {
					// Removing the listener stops further clicks from counting or restarting the
					// drop after the fifteenth click.
					mirror.clearListeners();
					mirror.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.visible(false)));
					// Alpha is set to zero before the piece is made visible, so the fade starts
					// from fully transparent. The lens, lamp, wood, fire and glow use the same
					// pattern.
					mirrorPiece.setColor(1, 1, 1, 0);
					mirrorPiece.setVisible(true);
					mirrorPiece.addAction(Actions.parallel(Actions.fadeIn(0.2f),
							Actions.rotateBy(-90, 1f, Interpolation.swingOut),
							Actions.moveBy(145, 45, 0.8f, Interpolation.swingOut)));
					// Raises the dropped piece above every actor so it is not drawn under the
					// tiles or the background.
					mirrorPiece.setZIndex(getMaxZIndex());
					
					// The listener gets the drop target and a z-index one above the background.
					mirrorPiece.addListener(new MirrorDragListener(mirrorPlace, back.getZIndex() + 1));
					
					Game.self().playSound("sfx/floppy_drop.ogg");
				}
			}
		});
		
		Array<TextureRegion> frames = new Array<TextureRegion>();
		// Same post-increment loop as the fire, loading regions water 1 to water 11.
		for (int j = 0; j++ < 11;) frames.add(atlas.findRegion("water", j));
		// The five bubbles share the frames but use frame times from 0.04 to 0.06 seconds, so they
		// do not animate in step.
		waterBoils[0] = new SimpleAnimatedActor(0.05f, frames, Animation.PlayMode.LOOP);
		waterBoils[0].setPosition(1090, 316);
		waterBoils[1] = new SimpleAnimatedActor(0.06f, frames, Animation.PlayMode.LOOP);
		waterBoils[1].setPosition(1040, 313);
		waterBoils[2] = new SimpleAnimatedActor(0.04f, frames, Animation.PlayMode.LOOP);
		waterBoils[2].setPosition(1064, 321);
		waterBoils[3] = new SimpleAnimatedActor(0.05f, frames, Animation.PlayMode.LOOP);
		waterBoils[3].setPosition(1118, 316);
		waterBoils[4] = new SimpleAnimatedActor(0.04f, frames, Animation.PlayMode.LOOP);
		waterBoils[4].setPosition(1146, 313);
		
		Label.LabelStyle lblStyle = new Label.LabelStyle();
		lblStyle.font = manager.get("hints_font.ttf");
		// Starts empty. updateElementsHint fills it with the names of the checked elements.
		hintText = new Label("", lblStyle);
		hintText.setSize(434, 75);
		hintText.setWrap(true);
		hintText.setAlignment(Align.center);
		hintText.setPosition(65, 713);
		
		// Actors added later are drawn on top. The exit button and sector lock go in first, so the
		// background covers them, while the hint label, bubbles, flask and lamp end up above it.
		addActor(exitButton);
		addActor(sectorLock);
		addActor(refineButton);
		addActor(leftGate);
		addActor(rightGate);
		addActor(backSub2);
		addActor(box);
		addActor(topCover);
		addActor(bottomCover);
		addActor(backSub1);
		addActor(wood);
		addActor(fireCap);
		addActor(fire);
		addActor(back);
		addActor(hintText);
		addActor(hot);
		for (int j = 0; j < waterBoils.length; j++) addActor(waterBoils[j]);
		addActor(flaskWater);
		addActor(lensGroup);
		addActor(flask);
		addActor(lamp);
		
		Drawable tile = new Image(atlas.findRegion("ButtonTile")).getDrawable();
		Drawable tileDown = new Image(atlas.findRegion("ButtonTileDown")).getDrawable();
		Drawable tileCracked1 = new Image(atlas.findRegion("ButtonTileCracked", 1)).getDrawable();
		Drawable tileCrackedDown1 = new Image(atlas.findRegion("ButtonTileCrackedDown", 2)).getDrawable();
		Drawable tileCracked2 = new Image(atlas.findRegion("ButtonTileCracked", 2)).getDrawable();
		Drawable tileCrackedDown2 = new Image(atlas.findRegion("ButtonTileCrackedDown", 1)).getDrawable();
		// step runs from 0 to 24 in row-major order from the top-left. For example, step 7 is row
		// 1, column 2, at x = 30 + 2*102 = 234 and y = 591 - 102 = 489.
		int step = 0;
		float y = 591;
		for (int cy = 0; cy < 5; cy++) {
			float x = 30;
			for (int cx = 0; cx < 5; cx++) {
				
				Drawable up, down;
				
				// Steps 15 and 21 use cracked tile artwork. All other tiles share the plain pair.
				if (step == 15) {
					up = tileCracked1;
					down = tileCrackedDown1;
				} else if (step == 21) {
					up = tileCracked2;
					down = tileCrackedDown2;
				} else {
					up = tile;
					down = tileDown;
				}
				
				// Step 20 is row 4, column 0 (x = 30, y = 183) and gets no button. The hidden
				// mirror is placed at 32, 183, in that empty slot.
				if (step != 20) {
					final IconButton button = new IconButton(up, down, down, null);
					button.setPosition(x, y);
					button.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							super.clicked(event, x, y);
							// The same listener serves both games and reads memoryGame on every
							// click.
							if (memoryGame) memoryGameClick(button); else alchemyGameClick(button);
							Game.self().playSound("sfx/figured_button.ogg");
						}
					});
					addActor(button);
					tiles[step] = button;
				}
				
				step++;
				x += 102;
			}
			y -= 102;
		}
		// Must run after the loop, because it writes payloads into the tiles that now exist.
		fillRandomIcons(atlas);
		
		// Added after the tiles, so the mirror and its dropped piece are drawn above the grid.
		addActor(mirrorPiece);
		addActor(mirror);
		
		hRay = new SimpleActor(atlas.findRegion("Ray"));
		// The origin is the top center. Rotating -90 turns the downward texture to point left, so
		// the ray runs leftward from the origin, RAY_SCALE heights long.
		hRay.setOrigin(hRay.getWidth() / 2, hRay.getHeight());
		hRay.setPosition(1078, 555);
		hRay.setRotation(-90);
		hRay.setScale(1f, RAY_SCALE);
		hRay.setVisible(false);
		
		dot1 = new SimpleActor(atlas.findRegion("RayDot"));
		dot1.setOrigin(Align.center);
		// Centers dot1 on the horizontal ray's origin, its right-hand start.
		dot1.setPosition(hRay.getX() + hRay.getWidth() / 2 - dot1.getWidth() / 2, hRay.getY() + hRay.getHeight() - dot1.getHeight() / 2);
		dot1.setVisible(false);
		
		dot2 = new SimpleActor(atlas.findRegion("RayDot"));
		dot2.setOrigin(Align.center);
		// Puts dot2 one ray length (height * RAY_SCALE) left of the origin, at the far end of the
		// horizontal ray.
		dot2.setPosition(hRay.getX() + hRay.getWidth() / 2 - hRay.getHeight() * RAY_SCALE - dot2.getWidth() / 2, dot1.getY());
		dot2.setVisible(false);
		
		vRay = new SimpleActor(atlas.findRegion("Ray"));
		vRay.setOrigin(vRay.getWidth() / 2, vRay.getHeight());
		// The vertical ray is not rotated, and its top-center origin is placed on dot2's center,
		// so it extends downward from there.
		vRay.setPosition(dot2.getX() + dot2.getWidth() / 2 - vRay.getWidth() / 2, dot2.getY() + dot2.getHeight() / 2 - vRay.getHeight());
		vRay.setVisible(false);
		
		dot3 = new SimpleActor(atlas.findRegion("RayDot"));
		dot3.setOrigin(Align.center);
		// dot3 sits on the lower end of the vertical ray.
		dot3.setPosition(vRay.getX() + vRay.getWidth() / 2 - dot3.getWidth() / 2, vRay.getY() - dot3.getHeight() / 2);
		dot3.setVisible(false);

		addActor(hRay);
		addActor(dot1);
		addActor(vRay);
		addActor(dot2);
		addActor(dot3);
		
		// Read after every actor is added, so it is the box's final slot in the draw order for
		// resetBox to restore.
		boxIndex = box.getZIndex();
		
		// Called last, after all of this stage's actors exist.
		super.populateStage();
	}
	
	/**
	 * Uses the element in the box to pick one target, acts only if the box's hitbox polygon
	 * overlaps that target and the target's precondition holds, then always sends the box home. A
	 * Tree on the furnace shows the wood, and Fire on visible wood lights it. A Light bulb on the
	 * hidden lamp turns it on, and a Lens on the risen lens group installs the lens.
	 */
	public void resetBox() {
		String id = box.getElement();
		if (id.equals("Tree")) {
			// The isVisible check lets the wood fade in only once. It also makes the Tree the only
			// way to put the wood out for the Fire step.
			if (!wood.isVisible() && Intersector.overlapConvexPolygons(box.getHitbox(), wood.getHitbox())) {
				wood.setColor(1, 1, 1, 0);
				wood.setVisible(true);
				wood.addAction(Actions.fadeIn(0.4f));
			}
		} else if (id.equals("Fire")) {
			if (wood.isVisible() && Intersector.overlapConvexPolygons(box.getHitbox(), wood.getHitbox())) {
				enableFire();
			}
		} else if (id.equals("Lightbulb_icon")) {
			if (!lamp.isVisible() && Intersector.overlapConvexPolygons(box.getHitbox(), lamp.getHitbox())) {
				enableLamp();
			}
		} else if (id.equals("Lens_icon")) {
			// flaskReady becomes true only after the lens group finishes rising in enableBoil.
			if (flaskReady && Intersector.overlapConvexPolygons(box.getHitbox(), lensGroup.getHitbox())) {
				installLens();
			}
		}
		
		// Runs on every branch, including elements with no target, so the box always goes back to
		// its home spot and draw slot.
		box.setPosition(boxPos.x, boxPos.y);
		box.setZIndex(boxIndex);
	}

	/**
	 * Builds 12 values (_Icon1 to _Icon8 plus the four base elements) and 24 grid indexes without
	 * slot 20. Each of the TOTAL_PAIRS passes takes one value and two indexes without replacement,
	 * so every button gets exactly one payload and each value appears on exactly two tiles.
	 */
	private void fillRandomIcons(TextureAtlas atlas) {
		Array<String> possibleValues = new Array<String>();
		// Post-increment again, giving _Icon1 to _Icon8.
		for (int j = 0; j++ < 8;) possibleValues.add("_Icon" + j);
		possibleValues.add("Air"); // Elements
		possibleValues.add("Earth");
		possibleValues.add("Fire");
		possibleValues.add("Water");
		Array<Integer> possibleIndexes = new Array<Integer>();
		for (int j = 0; j < 25; j++) if (j != 20) possibleIndexes.add(j);
		Random r = new Random(System.currentTimeMillis());
		for (int j = 0; j < TOTAL_PAIRS; j++) {
			// index1 and index3 are grid positions. index2 is the payload and region name they
			// share.
			int index1 = possibleIndexes.removeIndex(r.nextInt(possibleIndexes.size));
			String index2 = possibleValues.removeIndex(r.nextInt(possibleValues.size));
			int index3 = possibleIndexes.removeIndex(r.nextInt(possibleIndexes.size));
			TextureAtlas.AtlasRegion icon = atlas.findRegion(index2);
			tiles[index1].addBadge(icon);
			tiles[index3].addBadge(icon);
			// Icons start hidden. memoryGameClick reveals them as tiles are checked.
			tiles[index1].setIconVisible(false);
			tiles[index3].setIconVisible(false);
			tiles[index1].setPayload(index2);
			tiles[index3].setPayload(index2);
		}
	}

	/**
	 * Locks the grid and arms the sweep in act. Its first step fires after 0.1 seconds, and from
	 * then on act, not this method, drives the rest of the switch.
	 */
	private void startAlchemyGame() {
		memoryGame = false;
		setTilesEnabled(false);
		gameSwitch = true;
		timerSwitch = 0.1f;
		nextHint();
	}
	
	private void setTilesEnabled(boolean enabled) {
		for (int j = 0; j < tiles.length; j++) {
			if (tiles[j] != null) tiles[j].setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
		}
	}
	
	/**
	 * While gameSwitch is set, hides one grid slot each time the timer runs out and resets the
	 * timer to 0.2 seconds. The null slot 20 still uses up one step. The last slot, 24, is hidden
	 * at about 0.1 + 24 * 0.2 = 4.9 seconds. The gates then open and prepareAlchemyGame runs 0.6
	 * seconds later.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);
		
		if (gameSwitch) {
			timerSwitch -= delta;
			if (timerSwitch <= 0) {
				if (tiles[pos] != null) {
					tiles[pos].animatedIconHide();
					Game.self().playSound("sfx/dial_indicator_step.ogg");
				}
				timerSwitch = 0.2f;
				pos++;
				if (pos == tiles.length) {
					gameSwitch = false;
					// Opens the gates and arms the refine button only now, so refining is
					// impossible during the memory game.
					enableRefine();
					addAction(Actions.sequence(Actions.delay(0.6f), Actions.run(new Runnable() {
						@Override
						public void run() {
							prepareAlchemyGame();
						}
					})));
				}
			}
		}
	}

	/**
	 * Keys match the atlas region names and tile payloads, and the values are what the hint label
	 * shows. Recipe keys are stored in one order only, because createCombination tries both
	 * orders.
	 */
	private void fillElementHints() {
		elementHint = new HashMap<String, String>();
		// Russian names when the stored language is "ru", English names otherwise.
		if (Prefs.getLanguage().equals("ru")) {
			elementHint.put("Air", "Воздух");
			elementHint.put("Earth", "Земля");
			elementHint.put("Fire", "Огонь");
			elementHint.put("Water", "Вода");
			elementHint.put("Alcohol", "Спирт");
			elementHint.put("Animal", "Животное");
			elementHint.put("Egg", "Яйцо");
			elementHint.put("Electricity", "Электричество");
			elementHint.put("Energy", "Энергия");
			elementHint.put("Eye", "Глаз");
			elementHint.put("Human", "Человек");
			elementHint.put("Lava", "Лава");
			elementHint.put("Lens_icon", "Линза");
			elementHint.put("Glass", "Стекло");
			elementHint.put("Life", "Жизнь");
			elementHint.put("Lightbulb_icon", "Лампа");
			elementHint.put("Lizard", "Ящерица");
			elementHint.put("Metal", "Металл");
			elementHint.put("Light", "Свет");
			elementHint.put("Sand", "Песок");
			elementHint.put("Seeds", "Семена");
			elementHint.put("Stone", "Камень");
			elementHint.put("Swamp", "Болото");
			elementHint.put("Tree", "Дерево");
		} else {
			elementHint.put("Air", "Air");
			elementHint.put("Earth", "Earth");
			elementHint.put("Fire", "Fire");
			elementHint.put("Water", "Water");
			elementHint.put("Alcohol", "Alcohol");
			elementHint.put("Animal", "Animal");
			elementHint.put("Egg", "Egg");
			elementHint.put("Electricity", "Electricity");
			elementHint.put("Energy", "Energy");
			elementHint.put("Eye", "Eye");
			elementHint.put("Human", "Human");
			elementHint.put("Lava", "Lava");
			elementHint.put("Lens_icon", "Lens");
			elementHint.put("Glass", "Glass");
			elementHint.put("Life", "Life");
			elementHint.put("Lightbulb_icon", "Light bulb");
			elementHint.put("Lizard", "Lizard");
			elementHint.put("Metal", "Metal");
			elementHint.put("Light", "Light");
			elementHint.put("Sand", "Sand");
			elementHint.put("Seeds", "Seeds");
			elementHint.put("Stone", "Stone");
			elementHint.put("Swamp", "Swamp");
			elementHint.put("Tree", "Tree");
		}
		
		// Recipes chain down from the four base elements. For example, the Lens comes from
		// Eye+Glass, where Glass = Fire+Sand, Sand = Air+Stone, Stone = Water+Lava and Lava =
		// Earth+Fire.
		recipes = new HashMap<String, String>();
		recipes.put("Earth+Seeds", "Tree");
		recipes.put("Sand+Life", "Seeds");
		recipes.put("Energy+Swamp", "Life");
		recipes.put("Water+Earth", "Swamp");
		recipes.put("Glass+Electricity", "Lightbulb_icon");
		recipes.put("Energy+Metal", "Electricity");
		recipes.put("Fire+Sand", "Glass");
		recipes.put("Water+Fire", "Alcohol");
		recipes.put("Fire+Stone", "Metal");
		recipes.put("Air+Stone", "Sand");
		recipes.put("Water+Lava", "Stone");
		recipes.put("Earth+Fire", "Lava");
		recipes.put("Eye+Glass", "Lens_icon");
		recipes.put("Human+Light", "Eye");
		recipes.put("Electricity+Lightbulb_icon", "Light");
		recipes.put("Animal+Life", "Human");
		recipes.put("Earth+Lizard", "Animal");
		recipes.put("Egg+Swamp", "Lizard");
		recipes.put("Alcohol+Fire", "Energy");
		recipes.put("Stone+Life", "Egg");
	}
	
	/**
	 * Deals the 24 element ids to the 24 buttons without replacement, so each tile holds a
	 * different element. Only Air, Earth, Fire and Water are shown at the start, and every other
	 * element stays hidden until a combination reveals it.
	 */
	private void prepareAlchemyGame() {
		Array<String> elements = new Array<String>();
		elements.add("Air");
		elements.add("Earth");
		elements.add("Fire");
		elements.add("Water");
		elements.add("Alcohol");
		elements.add("Animal");
		elements.add("Egg");
		elements.add("Electricity");
		elements.add("Energy");
		elements.add("Eye");
		elements.add("Human");
		elements.add("Lava");
		elements.add("Lens_icon");
		elements.add("Glass");
		elements.add("Life");
		elements.add("Lightbulb_icon");
		elements.add("Lizard");
		elements.add("Metal");
		elements.add("Light");
		elements.add("Sand");
		elements.add("Seeds");
		elements.add("Stone");
		elements.add("Swamp");
		elements.add("Tree");
		AssetManager manager = Game.self().getAssetManager();
		TextureAtlas atlas = manager.get("data/stage_012.txt");
		Random r = new Random(System.currentTimeMillis());
		for (int j = 0; j < tiles.length; j++) {
			if (tiles[j] != null) {
				String element = elements.removeIndex(r.nextInt(elements.size));
				tiles[j].setPayload(element);
				tiles[j].addBadge(atlas.findRegion(element));
				tiles[j].setIconVisible(false);
				String el = tiles[j].getPayload();
				// Hidden tiles cannot be checked, because alchemyGameClick undoes any check on a
				// tile whose icon is not visible.
				if (el.equals("Air") || el.equals("Earth") || el.equals("Fire") || el.equals("Water")) {
					tiles[j].animatedIconShow();
				}
			}
		}
		// Re-enables the tiles that startAlchemyGame disabled for the sweep.
		setTilesEnabled(true);
		Game.self().playSound("sfx/dial_indicator_step.ogg");
	}
	
	/**
	 * Joins the display names of the checked tiles in grid order with '+'. For example, Fire and
	 * Sand checked shows "Fire+Sand" (or "Sand+Fire" if Sand comes first in the grid), and the
	 * label is empty when nothing is checked.
	 */
	private void updateElementsHint() {
		String text = "";
		for (int j = 0; j < tiles.length; j++) {
			if (tiles[j] != null && tiles[j].isChecked()) {
				String element = tiles[j].getPayload();
				text += (text.equals("") ? "" : "+") + elementHint.get(element);
			}
		}
		hintText.setText(text);
	}
	
	/**
	 * Reads the tile's checked state after the click. A new check is counted but undone if it
	 * would be the third or if the icon is still hidden. For example, with two checked, a third
	 * click takes the count to 3, unchecks the tile and returns it to 2. An uncheck lowers the
	 * count, never below zero.
	 */
	private void alchemyGameClick(IconButton button) {
		if (button.isChecked()) {
			checkedButtons++;
			if (checkedButtons == 3 || !button.isIconVisible()) {
				button.setChecked(false);
				checkedButtons--;
			}
		} else {
			if (checkedButtons > 0) checkedButtons--;
		}
		updateElementsHint();
	}

	/**
	 * Unchecking an open tile clears the whole board. The first tile of a pair is revealed and
	 * remembered. A matching second tile stays open and counts a pair, and the twelfth pair starts
	 * the alchemy game. A mismatch clears everything and makes this tile the first of a new pair.
	 */
	private void memoryGameClick(IconButton button) {
		if (!button.isChecked()) {
			resetButtons();
			return;
		}
		if (lastChecked == null) {
			button.setIconVisible(true);
			lastChecked = button.getPayload();
		} else {
			if (lastChecked.equals(button.getPayload())) {
				button.setIconVisible(true);
				lastChecked = null;
				pairs++;
				if (pairs == TOTAL_PAIRS) {
					startAlchemyGame();
				}
			} else {
				resetButtons();
				// resetButtons has just unchecked this tile too, so it is checked and revealed
				// again.
				button.setChecked(true);
				button.setIconVisible(true);
				lastChecked = button.getPayload();
			}
		}
	}
	
	/**
	 * Also clears lastChecked and sets pairs to zero. For example, a mismatch after 11 matched
	 * pairs sends the count back to 0.
	 */
	private void resetButtons() {
		for (int j = 0; j < tiles.length; j++) {
			if (tiles[j] != null) {
				tiles[j].setChecked(false);
				tiles[j].setIconVisible(false);
			}
		}
		lastChecked = null;
		pairs = 0;
	}
	
	/**
	 * Marks the mirror as placed. If the horizontal ray is already on, the vertical ray starts
	 * now. Otherwise enableHorizontalRay starts it later, so either order works.
	 */
	public void setMirror() {
		mirrorInstalled = true;
		if (hRayEnabled) enableVerticalRay();
	}
	
	/**
	 * Grows dot2 first, then the vertical ray and dot3 together. After 0.6 more seconds it opens
	 * the sector lock and only then gives the exit button a listener that calls nextStage.
	 */
	private void enableVerticalRay() {
		if (vRayEnabled) return;
		vRayEnabled = true;
		vRay.setScale(0);
		vRay.setVisible(true);
		dot2.setScale(0);
		dot2.setVisible(true);
		dot3.setScale(0);
		dot3.setVisible(true);
		
		Game.self().playSound("sfx/extract_battery.ogg");
		
		dot2.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.6f, Interpolation.swingOut),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						vRay.addAction(Actions.scaleTo(1, 1, 0.1f, Interpolation.swingOut));
						dot3.addAction(Actions.scaleTo(1, 1, 0.6f, Interpolation.swingOut));
					}
				}),
				Actions.delay(0.6f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						sectorLock.open();
						exitButton.addListener(new ClickListener() {
							@Override
							public void clicked(InputEvent event, float x, float y) {
								super.clicked(event, x, y);
								Game.self().playSound("sfx/click.ogg");
								nextStage();
							}
						});
					}
				}))
		);
		// Runs at once, not after the ray animation ends.
		nextHint();
	}
	
	/**
	 * Runs only when both the lamp and the lens are in. The ray grows to scale (1, RAY_SCALE), not
	 * 1, so its end meets dot2. It then checks the mirror, so setMirror and this method can happen
	 * in either order.
	 */
	private void enableHorizontalRay() {
		if (hRayEnabled) return;
		hRayEnabled = true;
		hRay.setScale(0);
		hRay.setVisible(true);	
		
		Game.self().playSound("sfx/extract_battery.ogg");
		
		dot1.setScale(0);
		dot1.setVisible(true);
		dot1.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.6f, Interpolation.swingOut),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						hRay.addAction(Actions.scaleTo(1, RAY_SCALE, 0.2f, Interpolation.swingOut));
						if (mirrorInstalled) enableVerticalRay();
					}
				}))
		);
	}
	
	/**
	 * Starts the bubbles at 0, 0.6, 1.4, 1.7 and 2.2 seconds. Then the lens group rises LENS_AMP
	 * over 4 seconds, so flaskReady becomes true about 6.2 seconds after the call.
	 */
	private void enableBoil() {
		if (boilEnabled) return;
		boilEnabled = true;
		addAction(Actions.sequence(
				Actions.run(new Runnable() {
					@Override
					public void run() {
						waterBoils[0].start();
					}
				}),
				Actions.delay(0.6f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						waterBoils[1].start();
					}
				}),
				Actions.delay(0.8f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						waterBoils[2].start();
					}
				}),
				Actions.delay(0.3f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						waterBoils[3].start();
					}
				}),
				Actions.delay(0.5f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						waterBoils[4].start();
					}
				}),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						Game.self().playSound("sfx/drag.ogg");
						lensGroup.addAction(Actions.sequence(
								Actions.moveBy(0, LENS_AMP, 4f),
								Actions.run(new Runnable() {
									@Override
									public void run() {
										flaskReady = true;
									}
								}))
						);					
					}
				})
		));
	}
	
	/**
	 * Once the fade-in ends, starts the ray if the lamp is already on. enableLamp does the same
	 * check the other way, so whichever step finishes second lights the ray.
	 */
	private void installLens() {
		if (lensInstalled) return;
		lensInstalled = true;
		lens.setColor(1, 1, 1, 0);
		lens.setVisible(true);
		lens.addAction(Actions.sequence(Actions.fadeIn(0.4f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						if (lampEnabled) enableHorizontalRay();
					}
				}))
		);
	}
	
	/**
	 * The lamp fades in with a bounce for 0.8 seconds before it checks for the lens.
	 */
	private void enableLamp() {
		if (lampEnabled) return;
		lampEnabled = true;
		
		Game.self().playSound("sfx/lamp_on.ogg");
		
		lamp.setColor(1, 1, 1, 0);
		lamp.setVisible(true);
		lamp.addAction(Actions.sequence(Actions.fadeIn(0.8f, Interpolation.bounceOut),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						if (lensInstalled) enableHorizontalRay();
					}
				}))
		);
	}
	
	/**
	 * The cover slides back over 1.8 seconds, undoing its offset from populateStage. The fire then
	 * appears, the furnace glow follows 0.7 seconds later, and boiling starts 0.8 seconds after
	 * that, about 3.3 seconds from the call.
	 */
	private void enableFire() {
		if (fireEnabled) return;
		fireEnabled = true;
		
		Game.self().playSound("sfx/open_exit.ogg");
		
		fireCap.addAction(Actions.sequence(Actions.moveBy(-fireCap.getWidth() * 0.8f, 0, 1.8f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						fire.setColor(1, 1, 1, 0);
						fire.setVisible(true);
						fire.start();
						fire.addAction(Actions.fadeIn(0.5f));
					}
				}),
				Actions.delay(0.7f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						hot.setColor(1, 1, 1, 0);
						hot.setVisible(true);
						hot.addAction(Actions.fadeIn(1.3f));
					}
				}),
				Actions.delay(0.8f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						enableBoil();
					}
				})));
	}

	/**
	 * Each gate spins a full turn about the shared seam, then slides outward by its own width. The
	 * refine listener is attached here, so it only exists after the memory game.
	 */
	private void enableRefine() {
		Game.self().playSound("sfx/open_exit_gates.ogg");
		
		leftGate.addAction(Actions.sequence(Actions.rotateBy(360, GATE_ROT_DUR, Interpolation.swingOut),
				Actions.moveBy(-leftGate.getWidth(), 0, GATE_OPEN_DUR)));
		rightGate.addAction(Actions.sequence(Actions.rotateBy(360, GATE_ROT_DUR, Interpolation.swingOut),
				Actions.moveBy(rightGate.getWidth(), 0, GATE_OPEN_DUR)));
		
		refineButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// creationLocked lets one creation run at a time. With exactly one tile checked it
				// loads the box, with two it tries a recipe, and any other count just clicks and
				// unlocks.
				if (creationLocked) return;
				creationLocked = true;
				if (checkedButtons == 1) {
					createElement();
				} else if (checkedButtons == 2) {
					createCombination();
				} else {
					Game.self().playSound("sfx/click.ogg");
					creationLocked = false;
				}
			}
		});
	}

	/**
	 * With the covers shut, loads the first checked tile's element into the box and opens the
	 * covers, unlocking refine when the bottom one stops. With the covers open, shuts them over
	 * 0.3 seconds and then calls itself again. The checked tile is read after the covers shut, so
	 * a change made during the close takes effect.
	 */
	private void createElement() {
		if (!gatesOpen) {
			String element = "";
			for (int j = 0; j < tiles.length; j++) {
				if (tiles[j] != null && tiles[j].isChecked()) {
					element = tiles[j].getPayload();
					break;
				} 
			}
			// No checked tile was found, so it unlocks and leaves the covers as they are.
			if (element.equals("")) {
				creationLocked = false;
				return;
			}
			gatesOpen = true;
			
			Game.self().playSound("sfx/code_panel_on.ogg");
			
			topCover.addAction(Actions.moveBy(0, topCover.getHeight(), 1f, Interpolation.bounceOut));
			bottomCover.addAction(Actions.sequence(Actions.moveBy(0, -bottomCover.getHeight(), 1f, Interpolation.bounceOut),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							creationLocked = false;
						}
					})));
			box.create(element);
		} else {
			Game.self().playSound("sfx/code_panel_off.ogg");
			
			// Close the covers first, then reopen them with the new element
			topCover.addAction(Actions.moveBy(0, -topCover.getHeight(), 0.3f));
			bottomCover.addAction(Actions.sequence(Actions.moveBy(0, bottomCover.getHeight(), 0.3f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							gatesOpen = false;
							createElement();
						}
					})));
		}
	}

	/**
	 * Takes the first two checked payloads in grid order and looks up the recipe both ways round.
	 * On a match it unchecks both ingredients and checks and reveals the one tile holding the
	 * result. For example, Fire and Sand checked gives a count of 2, then 0, then 1 with Glass
	 * selected. With no match it plays the error sound and keeps the selection.
	 */
	private void createCombination() {
		String[] combination = new String[2];
		combination[0] = combination[1] = "";
		int index = 0;
		for (int j = 0; j < tiles.length; j++) {
			if (tiles[j] != null && tiles[j].isChecked() && index < combination.length) {
				combination[index++] = tiles[j].getPayload();
			}
		}
		String result = recipes.get(combination[0] + "+" + combination[1]);
		if (result == null) result = recipes.get(combination[1] + "+" + combination[0]);
		if (result != null) {
			for (int j = 0; j < tiles.length; j++) {
				if (tiles[j] != null) {
					String el = tiles[j].getPayload();
					if (el.equals(combination[0]) || el.equals(combination[1])) {
						tiles[j].setChecked(false);
						checkedButtons--;
					}
					if (el.equals(result)) {
						tiles[j].setChecked(true);
						tiles[j].animatedIconShow();
						checkedButtons++;
					}
				}
			}
			Game.self().playSound("sfx/dial_indicator_step.ogg");
		} else {
			Game.self().playSound("sfx/error.ogg");
		}
		updateElementsHint();
		// Unlocks on both outcomes, because this method finishes without waiting for any
		// animation.
		creationLocked = false;
	}
	
	/**
	 * Stops the looping animations before the base class disposes the stage. fire is checked for
	 * null in case populateStage never ran.
	 */
	@Override
	public void dispose() {
		if (fire != null) fire.stop();
		for (int j = 0; j < waterBoils.length; j++) {
			waterBoils[j].stop();
		}
		super.dispose();
	}

	/**
	 * Releases the same keys that loadStage and loadHintsFont queued.
	 */
	@Override
	public void unload() {
		super.unload();
		
		AssetManager manager = Game.self().getAssetManager();
		manager.unload("data/stage_012.txt");
		manager.unload("data/reuse_01.txt");
		manager.unload("hints_font.ttf");
		manager.unload("sfx/figured_button.ogg");
		manager.unload("sfx/dial_indicator_step.ogg");
		manager.unload("sfx/floppy_drop.ogg");
		manager.unload("sfx/button_set.ogg");
		manager.unload("sfx/open_exit_gates.ogg");
		manager.unload("sfx/error.ogg");
		manager.unload("sfx/code_panel_on.ogg");
		manager.unload("sfx/code_panel_off.ogg");
		manager.unload("sfx/open_exit.ogg");
		manager.unload("sfx/drag.ogg");
		manager.unload("sfx/lamp_on.ogg");
		manager.unload("sfx/extract_battery.ogg");
		manager.unload("sfx/sector_lock_open.ogg");
		manager.unload("sfx/menu_lamp_2.ogg");
	}
}
