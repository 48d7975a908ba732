/*
 * Declares the services Game hands to the host platform; Game null-checks the Platform before each
 * call, so an implementation is optional.
 */
package com.ralrilin.box2;

public interface Platform {

    void sign(boolean in);

    void logReachedLevel(long num);

    void openInterstitialIfLoaded();

    void saveGameState();

    void noAds();

    void openRewardedVideo();

    void checkVideoIsLoaded();

    void showBanners(final boolean show);

    void displayAchievements();

    void unlockAchievement(String key);

    void checkAchievements();

}
