/*
 * Base scene2d stage holding the loading, hint, HUD and dialog, and level-progression logic shared
 * by its subclasses. A new stage starts unloaded; act pumps the shared AssetManager each frame
 * and, once assets are ready and a minimum time has passed, calls populateStage and opens the
 * gates. Only stages given an id through setStageId are game stages: they get the HUD, panels, fog
 * and popup dialog, play-time tracking and save-point updates. nextStage maps the running subclass
 * to its successor, stores a new save point only when it lies further along, and hands the
 * successor to Game.
 */
package com.ralrilin.stages;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.actors.Fog;
import com.ralrilin.actors.HUD;
import com.ralrilin.actors.PopupDialog;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Loc;
import com.ralrilin.box2.Prefs;

import java.util.HashMap;

public class SimpleStage extends Stage implements InputProcessor {
	/**
	 * Pixels by which the HUD's top reaches up past the lower edge of the flipped panel.
	 */
	private static final float HUD_OFFSET = 35f;

	/**
	 * Level ids kept in saved preferences; they are matched by string equality in the save-point
	 * and interstitial checks.
	 */
	public static final String ID_STAGE_000 = "1cafb283";
	public static final String ID_STAGE_001 = "35d247e9";
	public static final String ID_STAGE_002 = "a9a741ee";
	public static final String ID_STAGE_003 = "3116f887";
	public static final String ID_STAGE_004 = "78aa9fb2";
	public static final String ID_STAGE_005 = "b7b9c907";
	public static final String ID_STAGE_006 = "b46c8e09";
	public static final String ID_STAGE_007 = "3229974f";
	public static final String ID_STAGE_008 = "0d8e0c20";
	public static final String ID_STAGE_009 = "413f5bc2";
	public static final String ID_STAGE_010 = "370d4e0c";
	public static final String ID_STAGE_011 = "fb3a3426";
	public static final String ID_STAGE_012 = "3ff14252";
	public static final String ID_STAGE_013 = "3ae6277c";
	public static final String ID_STAGE_014 = "e8a85149";
	public static final String ID_STAGE_015 = "5506beb2";
	
	/**
	 * Seconds the HUD takes to slide into view in showHUD.
	 */
	public static final float HUD_OPEN_DUR = 0.8f;
	public static final float KEYHOLE_DUR = 1.2f;
	
	/**
	 * Maps a hint index (currentHint) to its ordered sub-hints; null until loadHints is called.
	 */
	private HashMap<Integer, String[]> hintMap;
	private HUD hud;
	private PopupDialog dialog;
	private Fog fog;
	/**
	 * loaded starts false so act runs the load path; gameStage is set only by setStageId and gates
	 * every game-only feature.
	 */
	private boolean loaded = false,
			restartGame,
			exitSecret,
			gameStage;
	private String stageId;
	/**
	 * Minimum seconds before act may populate the stage, even if the assets are already loaded.
	 */
	private float minLoadTimer = 0.4f;
	/**
	 * Zero until the first updateRawTimePlayed call records the start time.
	 */
	private long startTime;
	private int currentHint,
			subHint;
	private boolean populated;
	
	public SimpleStage(Viewport viewport) {
		super(viewport);
		
		// Runs inside the base constructor, before any subclass field initialisers, so overrides
		// cannot rely on their own initialised fields.
		loadStage();
	}
	
	public String getStageId() {
		return stageId;
	}
	
	public void setStageId(String stageId) {
		this.stageId = stageId;
		// Giving a stage an id is what makes it a game stage; nothing here clears the flag again.
		this.gameStage = true;
	}
	
	public boolean isRestartGame() {
		return restartGame;
	}
	
	public void setRestartGame(boolean restartGame) {
		this.restartGame = restartGame;
	}
	
	public void setExitSecret(boolean exitSecret) {
		this.exitSecret = exitSecret;
	}
	
	public boolean isExitSecret() {
		return exitSecret;
	}
	
	public boolean isGameStage() {
		return gameStage;
	}
	
	public void loadHints(String fileName) {
		hintMap = Loc.loadHints(fileName);
	}
	
	public void nextHint() {
		// An index past the last group is allowed; the hint getters then treat it as having no
		// hints.
		currentHint++;
		subHint = 0;
	}
	
	public String getCurrentHint() {
		// Falls back to the localised "no_hints" string when no file was loaded or the current
		// index has no entry.
		if(hintMap == null || hintMap.get(currentHint) == null) return Loc.getString("no_hints");
		
		return hintMap.get(currentHint)[subHint];
	}
	
	public String getHintCounter() {
		if(hintMap == null || hintMap.get(currentHint) == null) return "";
		
		// The counter is 1-based: subHint 1 of a three-entry array gives "Tip 2 of 3".
		return "Tip " + (subHint + 1) + " of " + hintMap.get(currentHint).length;
	}
	
	public void incHintCounter() {
		int subHintsCount = 0;
		// The cap is the last valid sub-hint index, length - 1; with no hints it stays 0, so
		// subHint is held at 0.
		if(hintMap != null && hintMap.get(currentHint) != null) subHintsCount = hintMap.get(currentHint).length - 1;
		
		subHint++;
		
		// Clamps rather than wraps: with three sub-hints, repeated calls give 1, 2, 2, 2, and the
		// used-hints counter in Prefs grows on every call, even once clamped.
		if(subHint >= subHintsCount) {
			subHint = subHintsCount;
		}
		
		// increase used hints
		Prefs.incUsedHintsCounter();
	}
	
	public boolean isNoHints() {
		return hintMap == null || hintMap.get(currentHint) == null;
	}
	
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	/**
	 * Hook for subclasses, called from the constructor; the base does nothing.
	 */
	public void loadStage() {
		// nothing to do
	}
	
	public void populateStage() {
		// Non-game stages get none of the shared overlay, so hud, dialog and fog stay null for
		// them.
		if(!gameStage) return;
		
		AssetManager assetManager = Game.self().getAssetManager();
		// Requires the reuse atlas to be loaded already; act calls this only after update()
		// returns true.
		TextureAtlas atlas = assetManager.get("data/reuse_00.txt");
		
		SimpleActor topPanel = new SimpleActor(atlas.findRegion("Panel"));
		TextureRegion flippedRegion = new TextureRegion(atlas.findRegion("Panel"));
		// Flipping both axes turns the same panel image upside down and mirrored, so one atlas
		// region serves both panels.
		flippedRegion.flip(true, true);
		SimpleActor bottomPanel = new SimpleActor(flippedRegion);
		
		// The flipped panel goes at the top edge; the unflipped one stays at the default origin
		// (0,0).
		bottomPanel.setPosition(0f, Game.SCREEN_HEIGHT - bottomPanel.getHeight());
		
		hud = new HUD();
		// Right-aligns the HUD and puts its top HUD_OFFSET px above the panel's lower edge.
		hud.setPosition(Game.SCREEN_WIDTH - hud.getWidth(), bottomPanel.getY() - hud.getHeight() + HUD_OFFSET);
		// A moveBy with no duration shifts the HUD up by its own height on the next act, under the
		// panels drawn over it; showHUD moves it back down.
		hud.addAction(moveBy(0f, hud.getHeight()));
		
		dialog = new PopupDialog();
		// Centres the dialog on (640, 480) first, then moveTo parks it with its top edge at y =
		// 120 until it is shown.
		dialog.setPosition(640f - dialog.getWidth() / 2f, 480f - dialog.getHeight() / 2f);
		dialog.addAction(moveTo(dialog.getX(), 120f - dialog.getHeight()));
		
		fog = new Fog();
		
		// Add order sets draw order: fog over the HUD, dialog over the fog, both panels over
		// everything.
		addActor(hud);
		addActor(fog);
		addActor(dialog);
		addActor(bottomPanel);
		addActor(topPanel);
		
		populated = true;
	}
	
	public float getHudY() {
		if(hud == null) return 0f;
		return hud.getY();
	}
	
	public boolean isPopulated() {
		return populated;
	}
	
	public int getMaxZIndex() {
		// Returns the HUD's index among the stage's actors, or 0 when there is no HUD.
		if(hud != null) return hud.getZIndex();
		
		return 0;
	}
	
	public void openKeyhole() {
		
	}
	
	public void showExitConfirm() {
		// isBusy stops a dialog from starting while one is still animating; these show methods
		// need a populated game stage, since dialog and fog are null otherwise.
		if(dialog.isBusy()) return;
		
		fog.setVisible(true);
		dialog.show(false);
	}
	
	public void showAdsConfirm() {
		if(dialog.isBusy()) return;
		
		fog.setVisible(true);
		dialog.show(true);
	}
	
	public void showHint(boolean toNext) {
		if(dialog.isBusy()) return;
		
		fog.setVisible(true);
		dialog.showHint(toNext);
	}
	
	public void hideFog() {
		fog.setVisible(false);
	}
	
	public void showHUD() {
		if(!gameStage) return;
		
		// Slides the HUD down by its height, undoing the shift set in populateStage.
		hud.addAction(moveBy(0f, -hud.getHeight(), HUD_OPEN_DUR, Interpolation.swingOut));
		
		Game.self().playSound("sfx/show_hud.ogg");
		
		// The first call on a stage starts its play timer.
		updateRawTimePlayed();
		
		// Only the listed level ids trigger an interstitial when the HUD appears.
		if(stageId.equals(ID_STAGE_002) ||
		stageId.equals(ID_STAGE_004) ||
		stageId.equals(ID_STAGE_001) ||
		stageId.equals(ID_STAGE_008) ||
		stageId.equals(ID_STAGE_010) ||
		stageId.equals(ID_STAGE_012) ||
		stageId.equals(ID_STAGE_014)) {
			// show interstitial
			Game.self().openInterstitial();
		}
	}
	
	public void nextStage() {
		// Input is cut first, so no further touch or key can act on the outgoing stage.
		Gdx.input.setInputProcessor(null);
		
		// Non-game stages stop here and must switch screens themselves.
		if(gameStage) Game.self().loadNextStage(getNextStage());
	}
	
	private SimpleStage getNextStage() {
		SimpleStage nextStage;
		
		// Play order differs from class numbering: Stage000 → 006 → 002 → 003 → 004 → 005 → 001 →
		// 007 → … → 014 → FinalStage; any other class, FinalStage included, leads to Stage000.
		if (this instanceof Stage000) {
			nextStage = new Stage006(getViewport());
		}
		else if(this instanceof Stage001) {
			nextStage = new Stage007(getViewport());
		}
		else if(this instanceof Stage002) {
			nextStage = new Stage003(getViewport());
		}
		else if(this instanceof Stage003) {
			nextStage = new Stage004(getViewport());
		}
		else if(this instanceof Stage004) {
			nextStage = new Stage005(getViewport());
		}
		else if(this instanceof Stage005) {
			nextStage = new Stage001(getViewport());
		}
		else if(this instanceof Stage006) {
			nextStage = new Stage002(getViewport());
		}
		else if(this instanceof Stage007) {
			nextStage = new Stage008(getViewport());
		}
		else if(this instanceof Stage008) {
			nextStage = new Stage009(getViewport());
		}
		else if(this instanceof Stage009) {
			nextStage = new Stage010(getViewport());
		}
		else if(this instanceof Stage010) {
			nextStage = new Stage011(getViewport());
		}
		else if(this instanceof Stage011) {
			nextStage = new Stage012(getViewport());
		}
		else if(this instanceof Stage012) {
			nextStage = new Stage013(getViewport());
		}
		else if(this instanceof Stage013) {
			nextStage = new Stage014(getViewport());
		}
		else if(this instanceof Stage014) {
			nextStage = new FinalStage(getViewport());
		}
		else {
			nextStage = new Stage000(getViewport());
		}
		
		// Building the successor here also settles the save point before Game receives it.
		updateSavePoint(nextStage);
		
		return nextStage;
	}
	
	private void updateSavePoint(SimpleStage nextStage) {
		// update save point
		String newSavePoint = nextStage.getStageId();
		int newSavePointWeight = getWeightBySavePoint(newSavePoint);
		
		String oldSavePoint = Prefs.getSavePoint();
		int oldSavePointWeight = getWeightBySavePoint(oldSavePoint);
		
		// Only forward progress is stored: replaying a level whose successor weighs 3 while the
		// saved weight is 5 leaves the save point, the level log and the cloud save untouched.
		if(newSavePointWeight > oldSavePointWeight) {
			Prefs.putSavePoint(newSavePoint);
			Game.self().logLevel(newSavePointWeight);
			Game.self().saveGameStateToCloud();
		}
	}
	
	/**
	 * Weights follow the play order in getNextStage, so a higher weight means further progress;
	 * ID_STAGE_000 and any unknown id weigh 0.
	 */
	public static int getWeightBySavePoint(String savePoint) {
		if(savePoint.equals(ID_STAGE_006)) {
			return 1;
		}
		else if(savePoint.equals(ID_STAGE_002)) {
			return 2;
		}
		else if(savePoint.equals(ID_STAGE_003)) {
			return 3;
		}
		else if(savePoint.equals(ID_STAGE_004)) {
			return 4;
		}
		else if(savePoint.equals(ID_STAGE_005)) {
			return 5;
		}
		else if(savePoint.equals(ID_STAGE_001)) {
			return 6;
		}
		else if(savePoint.equals(ID_STAGE_007)) {
			return 7;
		}
		else if(savePoint.equals(ID_STAGE_008)) {
			return 8;
		}
		else if(savePoint.equals(ID_STAGE_009)) {
			return 9;
		}
		else if(savePoint.equals(ID_STAGE_010)) {
			return 10;
		}
		else if(savePoint.equals(ID_STAGE_011)) {
			return 11;
		}
		else if(savePoint.equals(ID_STAGE_012)) {
			return 12;
		}
		else if(savePoint.equals(ID_STAGE_013)) {
			return 13;
		}
		else if(savePoint.equals(ID_STAGE_014)) {
			return 14;
		}
		else if(savePoint.equals(ID_STAGE_015)) {
			return 15;
		}
		
		return 0;
	}
	
	public static SimpleStage getSavePointStage(Viewport viewport) {
		SimpleStage stage;
		
		// Maps the saved id back to its stage in the same order as the weights; an id that weighs
		// 0 starts at Stage000.
		String savePoint = Prefs.getSavePoint();
		
		if(savePoint.equals(ID_STAGE_006)) {
			stage = new Stage006(viewport);
		}
		else if(savePoint.equals(ID_STAGE_002)) {
			stage = new Stage002(viewport);
		}
		else if(savePoint.equals(ID_STAGE_003)) {
			stage = new Stage003(viewport);
		}
		else if(savePoint.equals(ID_STAGE_004)) {
			stage = new Stage004(viewport);
		}
		else if(savePoint.equals(ID_STAGE_005)) {
			stage = new Stage005(viewport);
		}
		else if(savePoint.equals(ID_STAGE_001)) {
			stage = new Stage001(viewport);
		}
		else if(savePoint.equals(ID_STAGE_007)) {
			stage = new Stage007(viewport);
		}
		else if(savePoint.equals(ID_STAGE_008)) {
			stage = new Stage008(viewport);
		}
		else if(savePoint.equals(ID_STAGE_009)) {
			stage = new Stage009(viewport);
		}
		else if(savePoint.equals(ID_STAGE_010)) {
			stage = new Stage010(viewport);
		}
		else if(savePoint.equals(ID_STAGE_011)) {
			stage = new Stage011(viewport);
		}
		else if(savePoint.equals(ID_STAGE_012)) {
			stage = new Stage012(viewport);
		}
		else if(savePoint.equals(ID_STAGE_013)) {
			stage = new Stage013(viewport);
		}
		else if(savePoint.equals(ID_STAGE_014)) {
			stage = new Stage014(viewport);
		}
		else if(savePoint.equals(ID_STAGE_015)) {
			stage = new FinalStage(viewport);
		}
		else {
			stage = new Stage000(viewport);
		}
		
		return stage;
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		
		// update() runs before the timer test on every frame, so loading advances while the 0.4 s
		// minimum elapses; populateStage and openGates run once because loaded flips first.
		if(!loaded) {
			minLoadTimer -= delta;
			if(Game.self().getAssetManager().update() && minLoadTimer <= 0f) {
				loaded = true;
				populateStage();
				Game.self().openGates();
			}
		}
	}
	
	public void updateRawTimePlayed() {
		if(startTime > 0) {
			// Whole seconds since the first call, truncated by integer division, so 59,999 ms
			// gives 59; startTime is not reset, so each call measures from that first call.
			long currentStageTime = (TimeUtils.timeSinceMillis(startTime) / 1000);
			Prefs.updateRawTimePlayed(currentStageTime);
			
			Gdx.app.log("M-BOX-GAME", "Used hints: " + Prefs.getUsedHintsCounter());
			Gdx.app.log("M-BOX-GAME", "Total time played: " + Prefs.getFormattedTimePlayed());
		}
		else {
			// first call: start timing
			startTime = TimeUtils.millis();
		}
	}
	
	@Override
	public boolean keyUp(int keycode) {
		// Consumes Back/Escape: when the menu is the active stage it quits the app; elsewhere it
		// closes an open dialog unless it is mid-animation, or asks to confirm exit, and does
		// nothing when there is no dialog.
		if(keycode == Keys.BACK || keycode == Keys.ESCAPE) {
			Gdx.app.log("M-BOX-GAME", "Back pressed");
			
			if(Game.self().getActiveStage() instanceof MenuStage) {
				Gdx.app.exit();
			} else {
				if(dialog != null) {
					if(dialog.isOpened()) {
						if(!dialog.isBusy()) dialog.hide(0);
					} else {
						showExitConfirm();
					}
				}
			}
			
			return true;
		}
		
		return super.keyUp(keycode);
	}
	
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Only the first pointer reaches actors; extra fingers are swallowed by reporting them
		// handled.
		if(pointer > 0) {
			return true;
		}
		
		return super.touchDown(x, y, pointer, button);
	}
	
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if(pointer > 0) {
			return true;
		}
		
		return super.touchDragged(x, y, pointer);
	}
	
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if(pointer > 0) {
			return true;
		}
		return super.touchUp(x, y, pointer, button);
	}
	
	@Override
	public void dispose() {
		// Game stages record their play time before the overlay is disposed.
		if(gameStage) updateRawTimePlayed();
		
		if(dialog != null) dialog.dispose();
		if(fog != null) fog.dispose();
		super.dispose();
	}
	
	/**
	 * Hook for releasing a stage's own assets; the base releases nothing.
	 */
	public void unload() {
	}
}
