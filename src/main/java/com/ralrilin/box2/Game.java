/*
 * Runs the app as a libGDX ApplicationAdapter. create builds a FillViewport camera over a fixed
 * 1280x960 world, an AssetManager and the first stage. Each render then clears the screen,
 * advances and draws the active SimpleStage, and draws the GateStage on top when one is set. Stage
 * changes, returns to the menu and gate opening all go through the GateStage, so setGates must run
 * before loadNextStage, goHome or openGates. Platform services go to an optional Platform behind
 * null checks, and two looping music tracks fade out through repeating Timer tasks.
 */
package com.ralrilin.box2;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.ralrilin.stages.GateStage;
import com.ralrilin.stages.LevelSelectStage;
import com.ralrilin.stages.MenuStage;
import com.ralrilin.stages.PreloaderStage;
import com.ralrilin.stages.SimpleStage;

import java.util.Locale;

public class Game extends ApplicationAdapter {

    public static final String TAG = "M-BOX-GAME";

    /**
     * Set on each resize to the window width divided by SCREEN_WIDTH, so a 1920-pixel-wide window
     * gives 1.5; it stays 0 until the first resize.
     */
    public static float RATIO;

    /**
     * Defaults to false; while false, Prefs.resetData also wipes save progress.
     */
    public static boolean DEV_BUILD;

    /**
     * Virtual world size handed to the FillViewport, a 4:3 area that is scaled to fill the window.
     */
    public static final float SCREEN_WIDTH = 1280f;
    public static final float SCREEN_HEIGHT = 960f;

    private Platform platform;

    /**
     * Null until create runs; most methods below dereference it without a check.
     */
    private SimpleStage mActiveStage;
    private OrthographicCamera mCamera;
    private Viewport mViewport;
    private AssetManager mAssetManager;
    /**
     * Null until setGates; render skips it when null, but loadNextStage, goHome and openGates call
     * it directly.
     */
    private GateStage mGates;

    private Music menuTheme;
    private Music gameTheme;
    /**
     * Keep the running fade task so that the next start call can cancel it before raising the
     * volume again.
     */
    private Timer.Task menuFade;
    private Timer.Task gameFade;

    private static final float GAME_THEME_SOUND_LEVEL = .35f;
    private static final float MUSIC_FADE_STEP = .01f;
    /**
     * One fade tick lowers volume by MUSIC_FADE_STEP every MUSIC_FADE_STEP seconds until it drops
     * below MUSIC_FADE_RATE. From 1.0 that is about 100 ticks, roughly one second; from
     * GAME_THEME_SOUND_LEVEL it is about 35 ticks.
     */
    private static final float MUSIC_FADE_RATE = .01f;


    /**
     * platform may be null; every platform service method below checks for that and then does
     * nothing.
     */
    public Game(Platform platform) {
        this.platform = platform;
    }

    /**
     * Casts the running application listener, so this only works while a Game instance is that
     * listener.
     */
    public static Game self() {
        return (Game) Gdx.app.getApplicationListener();
    }

    public AssetManager getAssetManager() {
        return mAssetManager;
    }

    /**
     * The old stage is disposed and unloaded before the swap, so it must not be used afterwards.
     * Input focus is not moved here; showHUD does that.
     */
    public void setActiveStage(SimpleStage newActiveStage) {
        mActiveStage.dispose();
        mActiveStage.unload();
        mActiveStage = newActiveStage;
    }

    // ---------------- Platform Services -------------------

    public void logLevel(long num) {
        // Without a platform, level logging is silently dropped.
        if (platform != null) {
            platform.logReachedLevel(num);
        }
    }

    public void openInterstitialAfterGame() {
        // The interstitial shows only when ads are not disabled and the current stage reports
        // itself as a game stage.
        if (!Prefs.isAdsDisabled() && mActiveStage.isGameStage() && platform != null) {
            platform.openInterstitialIfLoaded();
        }
    }

    public void openInterstitial() {
        if (!Prefs.isAdsDisabled() && platform != null) {
            platform.openInterstitialIfLoaded();
        }
    }

    public void showBanner(boolean show) {
        if (platform != null) {
            platform.showBanners(show);
        }
    }

    public void checkVideoIsLoaded() {
        if (platform != null) {
            platform.checkVideoIsLoaded();
        }
    }

    /**
     * The track is fetched from the AssetManager on first use, so it must already be loaded there.
     * A fade-out still running is cancelled and the volume is reset to full; play() is called only
     * when the track is not already playing.
     */
    public void startMenuTheme() {
        // Returning here also leaves any fade-out already running untouched, so a fading track
        // keeps fading.
        if (!Prefs.musicEnabled()) return;
        if (menuTheme == null) {
            menuTheme = mAssetManager.get("mfx/menu_theme.ogg");
            menuTheme.setLooping(true);
        }
        if (menuFade != null) menuFade.cancel();
        menuTheme.setVolume(1f);
        if (!menuTheme.isPlaying()) {
            menuTheme.play();
        }
    }

    public void stopMenuTheme() {
        if (menuTheme == null) return;
        // Returns at once; the track is stopped later by the timer task, which startMenuTheme can
        // cancel in the meantime.
        menuFade = musicFadeOut(menuTheme);
    }

    public void forceStopMenuTheme() {
        if (menuTheme == null) return;
        // Stops immediately, without waiting for a fade.
        menuTheme.stop();
    }

    private Timer.Task musicFadeOut(final Music music) {
        // Timer.schedule with a delay and an interval repeats the task until it cancels itself, as
        // the else branch below does.
        return Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                // Once the volume falls below the threshold, the track is stopped instead of
                // lowered further, and the task ends.
                if (music.getVolume() >= MUSIC_FADE_RATE) {
                    music.setVolume(music.getVolume() - MUSIC_FADE_STEP);
                } else {
                    music.stop();
                    cancel();
                }
            }
        }, 0, MUSIC_FADE_STEP);
    }

    /**
     * Unlike the menu theme, play() is applied on every call, even if the track is already
     * playing. A fade-out still running is cancelled.
     */
    public void startGameTheme() {
        if (!Prefs.musicEnabled()) return;
        if (gameTheme == null) {
            gameTheme = mAssetManager.get("mfx/game_theme.ogg");
            gameTheme.setLooping(true);
        }
        if (gameFade != null) gameFade.cancel();
        // The game theme plays quieter than the menu theme, which startMenuTheme resets to full
        // volume.
        gameTheme.setVolume(GAME_THEME_SOUND_LEVEL);
        gameTheme.play();
    }

    public void stopGameTheme() {
        if (gameTheme == null) return;
        gameFade = musicFadeOut(gameTheme);
    }

    public SimpleStage getActiveStage() {
        return mActiveStage;
    }

    public void setGates(GateStage gates) {
        mGates = gates;
    }

    /**
     * The language is taken from the system locale on every launch, which overwrites any stored
     * choice; Prefs.setLanguage turns unsupported codes into English. Catching the back key passes
     * it to the app instead of closing it.
     */
    @Override
    public void create() {
        mCamera = new OrthographicCamera();
        mViewport = new FillViewport(SCREEN_WIDTH, SCREEN_HEIGHT, mCamera);
        mAssetManager = new AssetManager();
        Prefs.setLanguage(Locale.getDefault().getLanguage());

        mActiveStage = new PreloaderStage(mViewport);

        Gdx.input.setCatchBackKey(true);
    }

    public void loadNextStage(SimpleStage nextStage) {
        mGates.loadStage(nextStage);
    }

    public void goHome(boolean playSound) {
        mGates.backToMenu(playSound);
    }

    public void openGates() {
        mGates.openGates();
    }

    /**
     * From here on, the active stage receives input and the gates no longer do.
     */
    public void showHUD() {
        mActiveStage.showHUD();
        // Switch focus to active stage
        Gdx.input.setInputProcessor(mActiveStage);
    }

    @Override
    public void render() {
        // The camera is updated first so both stages draw with the current projection.
        mCamera.update();

        // Render active stage
        Gdx.gl.glClearColor(0.21568628f, 0.1764706f, 0.19607843f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Both the stage and the gates advance by the same frame delta.
        float dt = Gdx.graphics.getDeltaTime();

        mActiveStage.act(dt);
        mActiveStage.draw();
        // Gates are drawn on top of the active stage
        if (mGates != null) {
            mGates.act(dt);
            mGates.draw();
        }
    }

    public void playSound(String audioFile) {
        if (Prefs.soundEnabled()) {
            // Sounds not yet loaded are skipped silently, because AssetManager.get would throw for
            // them.
            if (mAssetManager.isLoaded(audioFile, Sound.class)) {
                Sound sound = mAssetManager.get(audioFile, Sound.class);
                sound.play();
            }
        }
    }

    public void onRewardedCallback() {
        // Passes false to showHint, while showNoHintsDialog passes true for the same stage call.
        if (mActiveStage.isGameStage()) {
            mActiveStage.showHint(false);
        }
    }

    public void openRewardedVideo() {
        if (platform != null) {
            platform.openRewardedVideo();
        }
    }

    public void purchaseNoAds() {
        if (platform != null) {
            platform.noAds();
        }
    }

    public void displayAchievements() {
        if (platform != null) {
            platform.displayAchievements();
        }
    }

    public void unlockAchievement(String id) {
        if (platform != null) {
            platform.unlockAchievement(id);
        }
    }

    public void checkTotalComplete() {
        if (platform != null) {
            platform.checkAchievements();
        }
    }

    public void refreshSignButton() {
        // The stage is copied to a local so the type check and the cast see the same object.
        final SimpleStage activeStage = mActiveStage;
        if (activeStage instanceof LevelSelectStage) {
            ((LevelSelectStage) activeStage).refreshSignButtonState();
        }
    }

    public void refreshAvailableLevels() {
        final SimpleStage activeStage = mActiveStage;
        if (activeStage instanceof LevelSelectStage) {
            ((LevelSelectStage) activeStage).refreshAvailableLevels();
        }
    }

    public void saveGameStateToCloud() {
        if (platform != null) {
            platform.saveGameState();
        }
    }

    public void sign(boolean in) {
        if (platform != null) {
            platform.sign(in);
        }
    }

    public void showAdsConfirm() {
        if (mActiveStage.isGameStage()) {
            mActiveStage.showAdsConfirm();
        }
    }

    public void showNoHintsDialog() {
        if (mActiveStage.isGameStage()) {
            mActiveStage.showHint(true);
        }
    }

    public void onPurchasedCallback() {
        // The ad flag is saved first, so a purchase is kept even when no stage is active yet.
        Prefs.disableAds();
        final SimpleStage activeStage = mActiveStage;
        if (activeStage == null) return;
        if (activeStage instanceof MenuStage) {
            ((MenuStage) activeStage).closeNoAdsButton();
        } else if (activeStage.isGameStage()) {
            activeStage.showHint(false);
        }
    }

    // --------------- Platform Services End ---------------

    @Override
    public void resize(int width, int height) {
        // true recentres the camera on the new viewport.
        mViewport.update(width, height, true);
        RATIO = width / SCREEN_WIDTH;
        Gdx.app.log(TAG, "Ratio = " + RATIO);
    }

    @Override
    public void dispose() {
        if (menuTheme != null) {
            menuTheme.stop();
            menuTheme.dispose();
        }
        if (gameTheme != null) {
            gameTheme.stop();
            gameTheme.dispose();
        }
        mActiveStage.dispose();
        if (mGates != null) mGates.dispose();
        mAssetManager.dispose();
    }

}
