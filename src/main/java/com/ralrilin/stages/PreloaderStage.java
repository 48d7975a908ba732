/*
 * Shows a loading screen of three turning gears while the shared AssetManager queue fills in the
 * background, then fades to the menu. The constructor builds the screen at once from a small atlas
 * loaded synchronously. The first act call queues textures, sounds, fonts and strings. Later act
 * calls pump the manager until it reports done and at least one second has passed, and only then
 * does nextStage run, once. The fade's completion callback installs MenuStage and GateStage and
 * routes input to the new active stage, and unload releases the atlas that only this screen
 * loaded.
 */
package com.ralrilin.stages;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader.FreeTypeFontLoaderParameter;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Loc;

public class PreloaderStage extends SimpleStage {
	private static final float FADE_DURATION = 0.5f;
	/**
	 * Degrees the left small gear is turned before spinning starts; the right gear starts at zero.
	 */
	private static final float START_ANGLE = 26f;
	/**
	 * Height of the gears inside the root group, which is sized to the loading image.
	 */
	private static final float GEARS_Y = 160f;
	private Group root;
	/**
	 * loadingStarted makes queueing happen on the first act only; ready stops nextStage from
	 * firing again on the frames after loading finishes.
	 */
	private boolean loadingStarted,
					ready;
	private SimpleActor leftGear,
						middleGear,
						rightGear;
	/**
	 * Minimum seconds on screen, counted down in act even when assets finish sooner.
	 */
	private float minLoadTimer = 1f;
	
	public PreloaderStage(Viewport viewport) {
		super(viewport);
		
		// Marks the stage loaded so the inherited act never runs its own load-then-populate path,
		// which would call populateStage a second time and open the gates; this stage populates
		// itself on the next line instead.
		setLoaded(true);
		populateStage();
	}
	
	@Override
    public void populateStage() {
		// The base version returns at once here because no stage id is set, so it adds no HUD or
		// panels.
		super.populateStage();
		
		AssetManager assetManager = Game.self().getAssetManager();
		assetManager.load("data/preloader.txt", TextureAtlas.class);
		// finishLoading blocks until the atlas is ready, because its regions are needed on the
		// next lines to build the screen before any frame is drawn.
		assetManager.finishLoading();
		
		TextureAtlas atlas = assetManager.get("data/preloader.txt");
		SimpleActor loadingActor = new SimpleActor(atlas.findRegion("loading"));
		
		root = new Group();
		root.setSize(loadingActor.getWidth(), loadingActor.getHeight());
		
		middleGear = new SimpleActor(atlas.findRegion("GearLarge"));
		middleGear.setOrigin(middleGear.getWidth() / 2f, middleGear.getHeight() / 2f);
		// Centres the large gear horizontally; a 400-wide root and a 100-wide gear give x = 150.
		middleGear.setPosition(root.getWidth() / 2f - middleGear.getWidth() / 2f, GEARS_Y);
		leftGear = new SimpleActor(atlas.findRegion("GearSmall"));
		leftGear.setOrigin(leftGear.getWidth() / 2f, leftGear.getHeight() / 2f);
		// Overlaps the large gear by 12 px on its left and shares its vertical centre: with the
		// large gear at x 150 and a 60-wide small gear, x = 150 - 60 + 12 = 102.
		leftGear.setPosition(middleGear.getX() - leftGear.getWidth() + 12f, middleGear.getY() + middleGear.getHeight() / 2f - leftGear.getHeight() / 2f);
		leftGear.rotateBy(START_ANGLE);
		rightGear = new SimpleActor(atlas.findRegion("GearSmall"));
		rightGear.setOrigin(rightGear.getWidth() / 2f, rightGear.getHeight() / 2f);
		// Mirrors the left gear: its left edge sits 12 px inside the large gear's right edge.
		rightGear.setPosition(middleGear.getX() + middleGear.getWidth() - 12f, middleGear.getY() + middleGear.getHeight() / 2f - rightGear.getHeight() / 2f);
		
		// The large gear turns -360° every 6 s and the small ones +360° every 3 s, so the small
		// gears spin the other way at twice the rate, repeating until nextStage clears the
		// actions.
		middleGear.addAction(forever(rotateBy(-360f, 6f)));
		leftGear.addAction(forever(rotateBy(360f, 3f)));
		rightGear.addAction(forever(rotateBy(360f, 3f)));
		
		root.addActor(loadingActor);
		root.addActor(middleGear);
		root.addActor(leftGear);
		root.addActor(rightGear);
		
		addActor(root);
	}
	
	private void loadTextures() {
		AssetManager assetManager = Game.self().getAssetManager();
		assetManager.load("data/reuse_00.txt", TextureAtlas.class);
		assetManager.load("data/menu.txt", TextureAtlas.class);
	}
	
	private void loadSounds() {
		AssetManager assetManager = Game.self().getAssetManager();
		assetManager.load("mfx/menu_theme.ogg", Music.class);
		assetManager.load("mfx/game_theme.ogg", Music.class);
		assetManager.load("sfx/click.ogg", Sound.class);
		assetManager.load("sfx/menu_lamp_0.ogg", Sound.class);
		assetManager.load("sfx/menu_lamp_1.ogg", Sound.class);
		assetManager.load("sfx/menu_lamp_2.ogg", Sound.class);
		assetManager.load("sfx/menu_lamp_3.ogg", Sound.class);
		assetManager.load("sfx/ads_show.ogg", Sound.class);
		assetManager.load("sfx/no_ads_hide.ogg", Sound.class);
		assetManager.load("sfx/like_show.ogg", Sound.class);
		assetManager.load("sfx/gate_open.ogg", Sound.class);
		assetManager.load("sfx/gate_close.ogg", Sound.class);
		assetManager.load("sfx/gate_back.ogg", Sound.class);
		assetManager.load("sfx/gate_finish.ogg", Sound.class);
		assetManager.load("sfx/show_hud.ogg", Sound.class);
		assetManager.load("sfx/dialog_show.ogg", Sound.class);
		assetManager.load("sfx/dialog_hide.ogg", Sound.class);
		assetManager.load("sfx/take.ogg", Sound.class);
		assetManager.load("sfx/drop.ogg", Sound.class);
		assetManager.load("mfx/nature.ogg", Music.class);
		assetManager.load("sfx/bumblebee_in.ogg", Sound.class);
		assetManager.load("sfx/bumblebee_out.ogg", Sound.class);
		assetManager.load("sfx/bb_move_0.ogg", Sound.class);
		assetManager.load("sfx/bb_move_3.ogg", Sound.class);
	}
	
	private void loadStrings() {
		Loc.loadStrings();
	}
	
	private void loadFonts() {
		AssetManager assetManager = Game.self().getAssetManager();
		// Loaders must be registered before the font loads are queued; the BitmapFont loader is
		// bound to the ".ttf" suffix, so only keys ending in it are generated through FreeType.
		assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(new InternalFileHandleResolver()));
		assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(new InternalFileHandleResolver()));
		loadDialogFont(assetManager);
		loadButtonsFont(assetManager);
		loadTipCounterFont(assetManager);
	}
	
	private void loadDialogFont(AssetManager assetManager) {
		FreeTypeFontLoaderParameter fontParam = new FreeTypeFontLoaderParameter();
		// The asset key passed to load is only a name; the glyphs come from this file.
		fontParam.fontFileName = "fonts/FreePixel.ttf";
		fontParam.fontParameters.size = 37;
		// Only the listed characters are rasterised; text using any other character has no glyph
		// in this font.
		fontParam.fontParameters.characters = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZzАаБбВвГгДдЕеЖжЗзИиЙйКкЛлМмНнОоПпРрСсТтУуФфХхЦцЧчШшЩщЪъЫыЬьЭэЮюЯя'!?.,:()*/+-=0123456789&";
		fontParam.fontParameters.color = new Color(207f/255f, 250/255f, 250/255f, 1f);
		fontParam.fontParameters.borderColor = new Color(27f/255f, 61f/255f, 61f/255f, 1f);
		fontParam.fontParameters.borderWidth = 3f;
		assetManager.load("dialog_font.ttf", BitmapFont.class, fontParam);
	}
	
	private void loadTipCounterFont(AssetManager assetManager) {
		FreeTypeFontLoaderParameter fontParam = new FreeTypeFontLoaderParameter();
		fontParam.fontFileName = "fonts/FreePixel.ttf";
		fontParam.fontParameters.size = 33;
		// This font gets just these nine glyphs.
		fontParam.fontParameters.characters = "Tip1234of";
		fontParam.fontParameters.color = new Color(207f/255f, 250/255f, 250/255f, 1f);
		fontParam.fontParameters.borderColor = new Color(0f, 0.2f, 0f, 1f);
		fontParam.fontParameters.borderWidth = 3f;
		assetManager.load("tip_counter_font.ttf", BitmapFont.class, fontParam);
	}
	
	private void loadButtonsFont(AssetManager assetManager) {
		FreeTypeFontLoaderParameter fontParam = new FreeTypeFontLoaderParameter();
		fontParam.fontFileName = "fonts/FreePixel.ttf";
		fontParam.fontParameters.size = 34;
		fontParam.fontParameters.characters = "YesNoWatchCnlBkДаНетСморьОнЗкы";
		fontParam.fontParameters.color = new Color(207f/255f, 250/255f, 250/255f, 1f);
		fontParam.fontParameters.borderColor = new Color(85f/255f, 34f/255f, 34f/255f, 1f);
		fontParam.fontParameters.borderWidth = 3f;
		assetManager.load("buttons_font.ttf", BitmapFont.class, fontParam);
	}
	
	@Override
    public void nextStage() {
		// The base call sets the input processor to null, so no touch or key reaches any stage
		// during the fade; it loads no next stage because this is not a game stage.
		super.nextStage();
		
		// Stops the endless spins so they do not keep running under the fade.
		middleGear.clearActions();
		leftGear.clearActions();
		rightGear.clearActions();
        
        // The stage switch runs only after the fade completes: MenuStage becomes active before
        // GateStage is created, and input is handed to the new active stage last.
        root.addAction(sequence(fadeOut(FADE_DURATION), run(new Runnable() {
			
			@Override
			public void run() {
				Game.self().setActiveStage(new MenuStage(getViewport()));
				
				Game.self().setGates(new GateStage(getViewport()));
		        Gdx.input.setInputProcessor(Game.self().getActiveStage());
			}
			
		})));
    }
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		// Queueing waits for the first act, after the constructor has built the gears, so the
		// loading screen is up while the work proceeds.
		if(!loadingStarted) {
			loadingStarted = true;
			
			loadTextures();
			loadSounds();
			loadFonts();
			loadStrings();
		}
		
		if(!ready) {
			minLoadTimer -= delta;
			// update() is evaluated first on every frame, so loading keeps advancing while the
			// timer runs; both must hold, so assets done at 0.3 s still wait until the 1 s timer
			// expires.
			if(Game.self().getAssetManager().update() && minLoadTimer <= 0f) {
				ready = true;
				
				nextStage();
			}
		}
	}
	
	@Override
	public void unload() {
		super.unload();
		// Releases the preloader atlas loaded synchronously in populateStage; the other queued
		// assets stay in the manager.
		Game.self().getAssetManager().unload("data/preloader.txt");
	}
}
