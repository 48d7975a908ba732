/*
 * Builds the level-select menu screen and ties its controls to the game singleton. loadStage
 * queues atlases, two generated FreeType fonts and sound effects on the shared AssetManager;
 * populateStage then builds and wires the actors; unload releases the keys that loadStage queued.
 * The next-level button sends the number shown on selectButton through goToStage to a concrete
 * stage, and the wide button toggles Play Services sign-in. Tapping the dial enough times makes it
 * fall away, and a lever and inventory panel, revealed by showHUD and armed by plantLever, lead
 * into Stage013. The refresh methods guard against running before populateStage, but plantLever
 * and showHUD use the fields that populateStage sets.
 */
package com.ralrilin.stages;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.DialIndicator;
import com.ralrilin.actors.IconButton;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.actors.SoundTrigger;
import com.ralrilin.actors.StageSelectButton;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Prefs;
import com.ralrilin.box2.Utils;
import com.ralrilin.listeners.LeverFromInventoryListener;

public class LevelSelectStage extends SimpleStage
{
	/**
	 * Placement coordinates, in stage units, for the actors that populateStage creates.
	 */
	private static final float BACK_BUTTON_X = 126.0f;
	private static final float BACK_BUTTON_Y = 174.0f;
	private static final float EXIT_X = 757.0f;
	private static final float EXIT_Y = 584.0f;
	private static final float SELECT_BUTTON_X = 379.0f;
	private static final float SELECT_BUTTON_Y = 588.0f;
	private static final float ACH_BUTTON_X = 718.0f;
	private static final float ACH_BUTTON_Y = 338.0f;
	private static final float SIGN_BUTTON_X = 440.0f;
	private static final float SOUND_TRIGGER_X = 716.0f;
	private static final float MUSIC_TRIGGER_X = 506.0f;
	private static final float TRIGGER_Y = 164.0f;
	private static final float DIAL_X = 966.0f;
	private static final float DIAL_Y = 536.0f;
	private static final float DIAL_SCALE = 0.7f;
	private static final float GEAR_X = 7.0f;
	private static final float GEAR_Y = 733.0f;
	private static final float GEAR_SCALE = 1.47f;
	/**
	 * Seconds the background gear takes for each full 360-degree turn.
	 */
	private static final float GEAR_DUR = 28.0f;
	private static final String SIGN_IN = "SIGN IN";
	private static final String SIGN_OUT = "SIGN OUT";
	/**
	 * The dial taps needed to break the indicator: the fifteenth tap takes the drop branch instead
	 * of the tap sound.
	 */
	private static final int CLICKS_TO_DROP = 15;
	
	private StageSelectButton selectButton;
	private TextButton signButton;
	private Actor inventory;
	private SimpleActor lever, screw;
	/**
	 * Counts dial taps and is compared with CLICKS_TO_DROP on every click.
	 */
	private int clickCounter;
	/**
	 * Set once the dial has dropped, and exposed through isIndicatorBroken.
	 */
	private boolean indicatorBroken;

	public LevelSelectStage(final Viewport viewport)
	{
		super(viewport);
	}

	@Override
	public void loadStage()
	{
		super.loadStage();
		final AssetManager assets = Game.self().getAssetManager();
		assets.load("data/settings.txt", TextureAtlas.class);
		assets.load("data/reuse_01.txt", TextureAtlas.class);
		
		// The fonts are stored under made-up .ttf keys, and the same strings must be used in get
		// and unload calls or the lookups fail.
		loadSelectButtonFont(assets);
		loadSignButtonFont(assets);
		
		assets.load("sfx/code_lock_button_0.ogg", Sound.class);
		assets.load("sfx/code_lock_button_1.ogg", Sound.class);
		assets.load("sfx/code_lock_button_2.ogg", Sound.class);
		assets.load("sfx/code_lock_button_3.ogg", Sound.class);
		assets.load("sfx/dial_tap_0.ogg", Sound.class);
		assets.load("sfx/floppy_drop.ogg", Sound.class);
		assets.load("sfx/show_hud.ogg", Sound.class);
		assets.load("sfx/pipe_angle.ogg", Sound.class);
		assets.load("sfx/button_set.ogg", Sound.class);
		assets.load("sfx/screw.ogg", Sound.class);
	}

	private void loadSignButtonFont(final AssetManager assets)
	{
		final FreetypeFontLoader.FreeTypeFontLoaderParameter font = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
		font.fontFileName = "fonts/upcib.ttf";
		font.fontParameters.size = 66;
		// Only these letters are rasterized, which covers SIGN_IN and SIGN_OUT; any new label text
		// needs its letters added here.
		font.fontParameters.characters = "SIGNOUT";
		// RGB is given as 0–255 values divided down to the 0–1 range that Color expects.
		font.fontParameters.color = new Color(55f / 255f, 44f / 255f, 40f / 255f, 1);
		assets.load("sign_button_font.ttf", BitmapFont.class, font);
	}

	private void loadSelectButtonFont(final AssetManager assets)
	{
		final FreetypeFontLoader.FreeTypeFontLoaderParameter font = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
		font.fontFileName = "fonts/SUBWT.ttf";
		font.fontParameters.size = 52;
		// The generated font holds only the letters of STAGE and the digits, so text drawn with it
		// must stay within that set.
		font.fontParameters.characters = "STAGE0123456789";
		font.fontParameters.color = new Color(55f / 255f, 60f / 255f, 60f / 255f, 1);
		assets.load("stage_select_font.ttf", BitmapFont.class, font);
	}
	
	@Override
	public void populateStage()
	{
		final AssetManager assets = Game.self().getAssetManager();
		final TextureAtlas s = assets.get("data/settings.txt", TextureAtlas.class);
		final TextureAtlas o = assets.get("data/reuse_00.txt", TextureAtlas.class);
		
		final TextureRegion p = o.findRegion("Panel");
		final SimpleActor panelT = new SimpleActor(p);
		
		// Flipping a copy leaves the region that panelT uses unchanged; flipping on both axes
		// turns the panel 180 degrees.
		final TextureRegion flipP = new TextureRegion(p);
		flipP.flip(true, true);
		final SimpleActor panelB = new SimpleActor(flipP);
		// Places the flipped panel flush with the top edge at y = SCREEN_HEIGHT - height.
		panelB.setPosition(0, Game.SCREEN_HEIGHT - panelB.getHeight());
		
		final TextureRegion b = s.findRegion("Background");
		final SimpleActor bg = new SimpleActor(b);
		// Centres the background vertically on y = 480; for example, a height of 960 puts it at y
		// = 0.
		bg.setPosition(0, 480 - bg.getHeight() / 2);
		bg.setTouchable(Touchable.disabled);
		
		final DialIndicator indicator = new DialIndicator();
		indicator.setPosition(DIAL_X, DIAL_Y);
		indicator.setScale(DIAL_SCALE);
		indicator.noise();
		indicator.addListener(new ClickListener()
		{
			@Override
			public void clicked(final InputEvent event, final float x, final float y)
			{
				super.clicked(event, x, y);
				// The wobble turns +3, -3, -3 and +3 degrees, so it ends back at the starting
				// angle after 0.2 s.
				indicator.addAction(sequence(
				rotateBy(3, 0.05f), 
				rotateBy(-3, 0.05f), 
				rotateBy(-3, 0.05f), 
				rotateBy(3, 0.05f)));

				clickCounter++;
				// Clearing the listeners ignores later taps, and the dial fades out over 0.4 s
				// before it is hidden.
				if (clickCounter >= CLICKS_TO_DROP)
				{
					indicatorBroken = true;
					indicator.clearListeners();
					indicator.stop();
					indicator.addAction(sequence(alpha(0, 0.4f), visible(false)));
					
					Game.self().playSound("sfx/floppy_drop.ogg");
				}
				else
					Game.self().playSound("sfx/dial_tap_0.ogg");
			}
		});
		
		final TextureRegion bp = s.findRegion("BackgroundPart");
		final SimpleActor bgPart = new SimpleActor(bp);
		Utils.centerBy(bgPart, indicator);
		
		final TextureRegion g = o.findRegion("Gear");
		final SimpleActor bgPart2 = new SimpleActor(g);
		// A centred origin makes both the scale and the endless rotation happen in place.
		bgPart2.setOrigin(bgPart2.getWidth() / 2, bgPart2.getHeight() / 2);
		bgPart2.setPosition(GEAR_X, GEAR_Y);
		bgPart2.setScale(GEAR_SCALE);
		bgPart2.addAction(forever(rotateBy(360, GEAR_DUR)));
		
		final Drawable exitUp = new Image(s.findRegion("ButtonRectangular")).getDrawable();
		final Drawable exitDown = new Image(s.findRegion("ButtonRectangularDown")).getDrawable();
		final AtlasRegion exitIcon = s.findRegion("IconBack");
		final IconButton exit = new IconButton(exitUp, exitDown, exitIcon);
		exit.setPosition(BACK_BUTTON_X, BACK_BUTTON_Y);
		exit.addListener(new ClickListener()
		{
			@Override
			public void clicked(final InputEvent event, final float x, final float y)
			{
				super.clicked(event, x, y);
				Game.self().playSound("sfx/click.ogg");
				// With a null input processor no further input is delivered while the home screen
				// loads.
				Gdx.input.setInputProcessor(null);
				Game.self().goHome(false);
			}
		});

		final Drawable exit2Up = new Image(o.findRegion("ButtonNextLevel")).getDrawable();
		final Drawable exit2Down = new Image(o.findRegion("ButtonNextLevelDown")).getDrawable();
		final Button exit2 = new Button(exit2Up, exit2Down);
		exit2.setPosition(EXIT_X, EXIT_Y);
		exit2.addListener(new ClickListener()
		{
			@Override
			public void clicked(final InputEvent event, final float x, final float y)
			{
				super.clicked(event, x, y);
				Game.self().playSound("sfx/click.ogg");
				// The number currently shown on the select button picks the stage in goToStage.
				goToStage(selectButton.getNumber());
			}
		});
		
		selectButton = new StageSelectButton();
		selectButton.setPosition(SELECT_BUTTON_X, SELECT_BUTTON_Y);
		
		final Drawable acUp = new Image(s.findRegion("ButtonSquare")).getDrawable();
		final Drawable acDown = new Image(s.findRegion("ButtonSquareDown")).getDrawable();
		final AtlasRegion acIcon = s.findRegion("IconAchievements");
		final IconButton ac = new IconButton(acUp, acDown, acIcon);
		ac.setPosition(ACH_BUTTON_X, ACH_BUTTON_Y);
		ac.addListener(new ClickListener()
		{
			@Override
			public void clicked(final InputEvent event, final float x, final float y)
			{
				super.clicked(event, x, y);
				Game.self().playSound("sfx/click.ogg");
				Game.self().displayAchievements();
			}
		});
		
		final SoundTrigger soundTrigger = new SoundTrigger(false);
		soundTrigger.setPosition(SOUND_TRIGGER_X, TRIGGER_Y);
		soundTrigger.setStartPosition();
		
		final SoundTrigger musicTrigger = new SoundTrigger(true);
		musicTrigger.setPosition(MUSIC_TRIGGER_X, TRIGGER_Y);
		musicTrigger.setStartPosition();
		
		final BitmapFont font = assets.get("sign_button_font.ttf", BitmapFont.class);
		final TextButtonStyle buttonStyle = new TextButtonStyle();
		buttonStyle.font = font;
		buttonStyle.up = new Image(s.findRegion("ButtonWide")).getDrawable();
		buttonStyle.down = new Image(s.findRegion("ButtonWideDown")).getDrawable();
		// Raises the label 2 units while the button is not pressed, so it appears to sink when
		// pressed.
		buttonStyle.unpressedOffsetY = 2.0f;
		
		signButton = new TextButton(SIGN_IN, buttonStyle);
		signButton.setPosition(SIGN_BUTTON_X, ACH_BUTTON_Y);
		signButton.addListener(new ClickListener()
		{
			@Override
			public void clicked(final InputEvent event, final float x, final float y)
			{
				super.clicked(event, x, y);
				// A TextButton toggles its checked state on click, so it is unchecked here to keep
				// it from looking stuck down.
				signButton.setChecked(false);
				Game.self().playSound("sfx/click.ogg");
				// Requests sign-in when the player is not logged in and sign-out when they are.
				Game.self().sign(!Prefs.isPlayServicesLogged());
			}
		});
		
		inventory = new SimpleActor(s.findRegion("Inventory"));
		// The top of the inventory overlaps the panel above it by 35 units.
		inventory.setPosition(0, panelB.getY() - inventory.getHeight() + 35);
		
		lever = new SimpleActor(s.findRegion("LeverArm"));
		// The pivot sits 12 units from the left edge at half height, so the -90 degree turn in
		// plantLever swings around that end.
		lever.setOrigin(12, lever.getHeight() / 2);
		Utils.centerBy(lever, inventory);
		lever.moveBy(4, 0);
		
		// Inventory and lever start hidden above the visible area until showHUD
		inventory.moveBy(0, inventory.getHeight());
		lever.moveBy(0, inventory.getHeight());
		
		screw = new SimpleActor(s.findRegion("Screw"));
		screw.setOrigin(Align.center);
		Utils.centerBy(screw, indicator);
		screw.setVisible(false);
		
		// Add order sets draw order and the order of touch hits: bg covers the dial but is
		// untouchable, so taps still reach the indicator, and the panels are drawn over
		// everything.
		addActor(bgPart);
		addActor(indicator);
		addActor(bgPart2);
		addActor(bg);
		addActor(exit);
		addActor(exit2);
		addActor(selectButton);
		addActor(ac);
		addActor(soundTrigger);
		addActor(musicTrigger);
		addActor(signButton);
		addActor(inventory);
		addActor(lever);
		addActor(screw);
		addActor(panelB);
		addActor(panelT);
		
		super.populateStage();
		
		// Sets the initial label from the stored login state.
		refreshSignButtonState();
	}
	
	public boolean isIndicatorBroken()
	{
		return indicatorBroken;
	}
	
	@Override
	public void showHUD()
	{
		super.showHUD();
		// When the inventory is locked, this override adds nothing beyond the base HUD.
		if (Prefs.isInventoryUnlocked())
		{
			inventory.addAction(moveBy(0, -inventory.getHeight(), 0.8f, Interpolation.swingOut));
			// The lever moves by the same distance and timing as the inventory, and its drag
			// listener is attached only after the move, so the recorded Vector2 is the revealed
			// resting position.
			lever.addAction(sequence(
			moveBy(0, -inventory.getHeight(), 0.8f, Interpolation.swingOut), 
			run(new Runnable()
			{
				@Override
				public void run()
				{
					lever.addListener(new LeverFromInventoryListener(screw, new Vector2(lever.getX(), lever.getY())));
				}
			})));
			
			Game.self().playSound("sfx/show_hud.ogg");
		}
	}
	
	public void refreshSignButtonState()
	{
		// signButton is null until populateStage has run.
		if (signButton == null)
			return;
		signButton.setText(Prefs.isPlayServicesLogged() ? SIGN_OUT : SIGN_IN);
	}
	
	public void refreshAvailableLevels()
	{
		if (selectButton == null)
			return;
		selectButton.updateMaxNumber();
	}
	
	/**
	 * Gives the lever a one-shot click and shows the screw spinning in over 0.6 s while the
	 * inventory slides back up by its height over 1.2 s. Clicking the lever unlocks part 2, turns
	 * it -90 degrees over 0.8 s, then disables input and loads Stage013 with directRun false.
	 */
	public void plantLever()
	{
		lever.addListener(new ClickListener()
		{
			@Override
			public void clicked(final InputEvent event, final float x, final float y)
			{
				super.clicked(event, x, y);
				
				Prefs.unlockPart2();
				// Removes every listener on the lever, including the one from showHUD, so the
				// lever cannot be clicked twice during the turn.
				lever.clearListeners();
				lever.addAction(sequence(
				rotateBy(-90, 0.8f), 
				run(new Runnable()
				{
					@Override
					public void run()
					{
						Gdx.input.setInputProcessor(null);
						Prefs.directRun(false);
						Game.self().loadNextStage(new Stage013(getViewport()));
						Game.self().stopMenuTheme();
						Game.self().startGameTheme();	
					}
				})));
				
				Game.self().playSound("sfx/pipe_angle.ogg");
			}
		});
		
		// Alpha starts at 0 so that fadeIn runs from fully transparent.
		screw.setColor(1, 1, 1, 0);
		screw.setVisible(true);
		screw.addAction(parallel(rotateBy(-360.0f, 0.6f), fadeIn(0.2f)));
		
		inventory.addAction(moveBy(0, inventory.getHeight(), 1.2f));
		
		Game.self().playSound("sfx/screw.ogg");
	}

	/**
	 * Maps the selected number to a stage, and the order is not numeric: 1 loads Stage006, 6 loads
	 * Stage001, 13 sets directRun(true) before Stage013, and 15 loads FinalStage.
	 */
	private void goToStage(final int n)
	{
		Gdx.input.setInputProcessor(null);
		
		switch (n)
		{
			case 0:
				Game.self().loadNextStage(new Stage000(getViewport()));
				break;
			case 1:
				Game.self().loadNextStage(new Stage006(getViewport()));
				break;
			case 2:
				Game.self().loadNextStage(new Stage002(getViewport()));
				break;
			case 3:
				Game.self().loadNextStage(new Stage003(getViewport()));
				break;
			case 4:
				Game.self().loadNextStage(new Stage004(getViewport()));
				break;
			case 5:
				Game.self().loadNextStage(new Stage005(getViewport()));
				break;
			case 6:
				Game.self().loadNextStage(new Stage001(getViewport()));
				break;
			case 7:
				Game.self().loadNextStage(new Stage007(getViewport()));
				break;
			case 8:
				Game.self().loadNextStage(new Stage008(getViewport()));
				break;
			case 9:
				Game.self().loadNextStage(new Stage009(getViewport()));
				break;
			case 10:
				Game.self().loadNextStage(new Stage010(getViewport()));
				break;
			case 11:
				Game.self().loadNextStage(new Stage011(getViewport()));
				break;
			case 12:
				Game.self().loadNextStage(new Stage012(getViewport()));
				break;
			case 13:
				Prefs.directRun(true);
				Game.self().loadNextStage(new Stage013(getViewport()));
				break;
			case 14:
				Game.self().loadNextStage(new Stage014(getViewport()));
				break;
			case 15:
				Game.self().loadNextStage(new FinalStage(getViewport()));
				break;
			default:
				break;
		}

		// The music switch runs after the switch statement, whatever case was taken.
		Game.self().stopMenuTheme();
		Game.self().startGameTheme();
	}

	@Override
	public void unload()
	{
		// Releases exactly the fourteen keys that loadStage queued, using the same strings.
		super.unload();
		
		final AssetManager assets = Game.self().getAssetManager();
		assets.unload("data/settings.txt");
		assets.unload("data/reuse_01.txt");
		assets.unload("stage_select_font.ttf");
		assets.unload("sign_button_font.ttf");
		assets.unload("sfx/code_lock_button_0.ogg");
		assets.unload("sfx/code_lock_button_1.ogg");
		assets.unload("sfx/code_lock_button_2.ogg");
		assets.unload("sfx/code_lock_button_3.ogg");
		assets.unload("sfx/dial_tap_0.ogg");
		assets.unload("sfx/floppy_drop.ogg");
		assets.unload("sfx/show_hud.ogg");
		assets.unload("sfx/pipe_angle.ogg");
		assets.unload("sfx/button_set.ogg");
		assets.unload("sfx/screw.ogg");
	}
}
