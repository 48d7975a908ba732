package com.ralrilin.box2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

/**
 * STAND-IN: a plain replacement for the ad, billing, sign-in and achievement services of the
 * mobile build, which are not rebuilt here. A rewarded video is always ready; billing answers
 * unpaid; sign-in succeeds at once; achievements are only recorded and logged. Answers reach the
 * game on its render thread, as the real services' callbacks do.
 */
public class StubPlatform implements Platform {

    public static final String TAG = "M-BOX-PLATFORM";

    /**
     * Ids passed to unlockAchievement, in order.
     */
    public final Array<String> unlocked = new Array<String>();

    @Override
    public void sign(final boolean in) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Prefs.setPlayServicesLogged(in);
            }
        });
    }

    @Override
    public void logReachedLevel(long num) {
        Gdx.app.log(TAG, "Reached level " + num);
    }

    @Override
    public void openInterstitialIfLoaded() {
        Gdx.app.log(TAG, "Interstitial ad (none shown)");
    }

    @Override
    public void saveGameState() {
        Gdx.app.log(TAG, "Save game state (not sent)");
    }

    @Override
    public void noAds() {
        Gdx.app.log(TAG, "No-ads purchase: not paid");
    }

    @Override
    public void openRewardedVideo() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Game.self().onRewardedCallback();
            }
        });
    }

    @Override
    public void checkVideoIsLoaded() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Game.self().showAdsConfirm();
            }
        });
    }

    @Override
    public void showBanners(boolean show) {
        Gdx.app.log(TAG, "Banners " + (show ? "shown" : "hidden"));
    }

    @Override
    public void displayAchievements() {
        Gdx.app.log(TAG, "Achievements unlocked: " + unlocked);
    }

    @Override
    public void unlockAchievement(String key) {
        unlocked.add(key);
        Gdx.app.log(TAG, "Unlock achievement " + key);
    }

    @Override
    public void checkAchievements() {
        Gdx.app.log(TAG, "Check achievements");
    }
}
