/*
 * Keeps settings and progress in one libGDX Preferences store that every method fetches again.
 * Each setter flushes right away, so every change is written at once. Three flags are stored as
 * fixed marker strings instead of booleans and read as true only on an exact match, so a missing
 * or empty value means false. setPlayServicesLogged also calls back into Game, so it needs a
 * running Game.
 */
package com.ralrilin.box2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.Arrays;

public class Prefs {

    private static final String PREFS_NAME = "M_BOX_2_SAVED_DATA";

    private static final String TOTAL_TIME_PLAYED = "TOTAL_TIME_PLAYED";

    /**
     * Public key; resetData writes a fixed save point under it.
     */
    public static final String SAVE_POINT = "SAVE_POINT";

    private static final String STAGE_13_PART_2 = "STAGE_13_PART_2";
    /**
     * Any stored value other than this exact string reads as locked.
     */
    private static final String STAGE_13_PART_2_TRUE = "c8877fff";

    private static final String ADS_DISABLED = "ADS_DISABLED";
    private static final String ADS_DISABLED_TRUE = "a3967ffc";

    private static final String INVENTORY_UNLOCKED = "INVENTORY_UNLOCKED";
    private static final String INVENTORY_UNLOCKED_TRUE = "ddf69828";

    private static final String PLAY_SERVICES_IS_LOGGED = "PLAY_SERVICES_IS_LOGGED";

    private static final String LANGUAGE = "LANGUAGE";

    private static final String USED_HINTS = "USED_HINTS";

    private static final String DIRECT_RUN = "DIRECT_RUN";

    private static final String SYNC_DISABLED = "SYNC_DISABLED";

    /**
     * resetData always writes these two as opposites; before any reset, both read false.
     */
    private static final String ALT_A = "ALT_A";
    private static final String ALT_B = "ALT_B";

    private static final String DEFAULT_LANG = "en";

    /**
     * Matching is exact and case-sensitive; for example, "fr" or "RU" is stored as "en".
     */
    private static final String[] SUPPORTED_LANGUAGES = new String[]{"ru", "en"};

    private static final String SOUND_ENABLED = "SOUND_ENABLED";
    private static final String MUSIC_ENABLED = "MUSIC_ENABLED";

    public static boolean isAdsDisabled() {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        // A missing key reads as "", which never matches the marker.
        String value = prefs.getString(ADS_DISABLED, "");
        return value.equals(ADS_DISABLED_TRUE);
    }

    public static boolean isSyncDisabled() {
        // resetData sets this to true in non-dev builds, and nothing in this class sets it back.
        return Gdx.app.getPreferences(PREFS_NAME).getBoolean(SYNC_DISABLED, false);
    }

    public static boolean isInventoryUnlocked() {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        String value = prefs.getString(INVENTORY_UNLOCKED, "");
        return value.equals(INVENTORY_UNLOCKED_TRUE);
    }

    public static void directRun(boolean flag) {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        prefs.putBoolean(DIRECT_RUN, flag);
        prefs.flush();
    }

    public static boolean isDirectRun() {
        return Gdx.app.getPreferences(PREFS_NAME).getBoolean(DIRECT_RUN, false);
    }

    public static void unlockInventory() {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        prefs.putString(INVENTORY_UNLOCKED, INVENTORY_UNLOCKED_TRUE);
        prefs.flush();
    }

    /**
     * World flags are always set. Outside dev builds, sync is also disabled, the save point is
     * reset, and the inventory and part-2 markers are cleared. The used-hints count and time
     * played are kept in every case.
     */
    public static void resetData(boolean isWorldA) {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        prefs.putBoolean(ALT_A, isWorldA);
        prefs.putBoolean(ALT_B, !isWorldA);
        if (!Game.DEV_BUILD) {
            prefs.putBoolean(SYNC_DISABLED, true);
            prefs.putString(SAVE_POINT, "1cafb283");
            prefs.putString(INVENTORY_UNLOCKED, "");
            prefs.putString(STAGE_13_PART_2, "");
        }

        prefs.flush();
    }

    public static boolean isWorldA() {
        return Gdx.app.getPreferences(PREFS_NAME).getBoolean(ALT_A, false);
    }

    public static boolean isWorldB() {
        return Gdx.app.getPreferences(PREFS_NAME).getBoolean(ALT_B, false);
    }

    public static void unlockPart2() {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        prefs.putString(STAGE_13_PART_2, STAGE_13_PART_2_TRUE);
        prefs.flush();
    }

    public static boolean isPart2Unlocked() {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        return prefs.getString(STAGE_13_PART_2, "").equals(STAGE_13_PART_2_TRUE);
    }

    public static void disableAds() {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        prefs.putString(ADS_DISABLED, ADS_DISABLED_TRUE);
        prefs.flush();
    }

    public static void setPlayServicesLogged(boolean logged) {
        final Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        prefs.putBoolean(PLAY_SERVICES_IS_LOGGED, logged);
        prefs.flush();
        // and refresh a button state
        Game.self().refreshSignButton();
    }

    public static boolean isPlayServicesLogged() {
        return Gdx.app.getPreferences(PREFS_NAME).getBoolean(PLAY_SERVICES_IS_LOGGED, false);
    }

    public static String getSavePoint() {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        // Returns "" when no save point has been stored.
        return prefs.getString(SAVE_POINT, "");
    }

    public static void putSavePoint(String stage) {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        prefs.putString(SAVE_POINT, stage);
        prefs.flush();
    }

    public static void incUsedHintsCounter() {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        // Read, increment and write in one step; a missing counter starts at 0, so the first call
        // stores 1.
        prefs.putInteger(USED_HINTS, prefs.getInteger(USED_HINTS, 0) + 1);
        prefs.flush();
    }

    public static void updateRawTimePlayed(long delta) {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        // The stored total is in seconds, as both readers below assume, so delta must be given in
        // seconds.
        prefs.putLong(TOTAL_TIME_PLAYED, prefs.getLong(TOTAL_TIME_PLAYED, 0) + delta);
        prefs.flush();
    }

    public static String getFormattedTimePlayed() {
        // 3725 seconds gives 1 hour, 2 minutes and 5 seconds, formatted as 01:02:05; %02d sets a
        // minimum width, so 100 hours or more prints with more digits.
        int rawTimePlayed = (int) Gdx.app.getPreferences(PREFS_NAME).getLong(TOTAL_TIME_PLAYED, 0);
        int hours = rawTimePlayed / 3600;
        int minutes = (rawTimePlayed % 3600) / 60;
        int seconds = rawTimePlayed % 60;
        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static long getPlayedTimeMillis() {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        long playedTime = prefs.getLong(TOTAL_TIME_PLAYED, 0);
        // Converts the stored seconds to milliseconds, for example 90 becomes 90000.
        return playedTime * 1000;
    }

    public static int getUsedHintsCounter() {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        return prefs.getInteger(USED_HINTS, 0);
    }

    public static String getLanguage() {
        Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        // Falls back to "en" when no language has been stored yet.
        return prefs.getString(LANGUAGE, DEFAULT_LANG);
    }

    public static void setLanguage(String lang) {
        Gdx.app.log(Game.TAG, "Set language: " + lang);
        final Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        if (Arrays.asList(SUPPORTED_LANGUAGES).contains(lang)) {
            prefs.putString(LANGUAGE, lang);
        } else {
            prefs.putString(LANGUAGE, DEFAULT_LANG);
        }
        prefs.flush();
    }

    public static boolean soundEnabled() {
        final Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        // Sound and music both default to on until set.
        return prefs.getBoolean(SOUND_ENABLED, true);
    }

    public static void setSound(boolean enabled) {
        final Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        prefs.putBoolean(SOUND_ENABLED, enabled);
        prefs.flush();
    }

    public static boolean musicEnabled() {
        final Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        return prefs.getBoolean(MUSIC_ENABLED, true);
    }

    public static void setMusic(boolean enabled) {
        final Preferences prefs = Gdx.app.getPreferences(PREFS_NAME);
        prefs.putBoolean(MUSIC_ENABLED, enabled);
        prefs.flush();
    }

}
