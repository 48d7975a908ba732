/*
 * Loads localized text from XML files in the internal assets, choosing the file by the language
 * stored in Prefs. loadStrings fills a shared static map that getString reads. loadHints builds a
 * new map for each folder, from a numeric index to hint parts split on DELIMITER. Any load error
 * is only logged, so callers get whatever entries were read before the failure.
 */
package com.ralrilin.box2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.XmlReader;

import java.util.HashMap;

public class Loc {

    /**
     * Hint text "a;b;c" becomes the three parts a, b and c; trailing empty parts are dropped by
     * split.
     */
    public static final String DELIMITER = ";";
    /**
     * Never cleared, so loading again overwrites keys that repeat and keeps all others.
     */
    private static final HashMap<String, String> VALUES = new HashMap<String, String>();

    public static final String EXIT_SECRET = "exit_secret";
    public static final String EXIT_CONFIRM = "exit_confirm";
    public static final String YES = "yes";
    public static final String NO = "no";
    public static final String CLOSE = "close";
    public static final String RESTART_CONFIRM = "restart_confirm";
    public static final String WATCH_ADS_CONFIRM = "watch_ads_confirm";
    public static final String NO_HINTS = "no_hints";
    public static final String WATCH_AD = "watch_ad";
    public static final String CANCEL = "cancel";
    public static final String FINAL_TEXT = "final";

    public static void loadStrings() {

        // The whole path is lowercased; for language "ru" this gives xml/strings_ru.xml.
        final String filename = ("xml/strings_" + Prefs.getLanguage() + ".xml").toLowerCase();
        try {
            final XmlReader xml = new XmlReader();
            final XmlReader.Element root = xml.parse(Gdx.files.internal(filename).reader("UTF-8"));
            for (int i = 0; i < root.getChildCount(); i++) {
                final XmlReader.Element e = root.getChild(i);
                // A repeated name keeps the last text; a child without a name attribute throws,
                // and the catch below ends the loop there.
                VALUES.put(e.getAttribute("name"), e.getText());
            }
            Gdx.app.log(Game.TAG, "Loaded strings from file: " + filename);
        } catch (Exception e) {
            Gdx.app.log(Game.TAG, "Error loading strings file: " + filename);
        }

    }


    public static HashMap<Integer, String[]> loadHints(String folder) {
        HashMap<Integer, String[]> result = new HashMap<Integer, String[]>();
        // For folder "Box" and language "en", this gives hints/box_en.xml.
        final String filename = ("hints/" + folder + "_" + Prefs.getLanguage() + ".xml").toLowerCase();
        try {
            final XmlReader xml = new XmlReader();
            final XmlReader.Element root = xml.parse(Gdx.files.internal(filename).reader("UTF-8"));
            for (int i = 0; i < root.getChildCount(); i++) {
                final XmlReader.Element e = root.getChild(i);
                // A name that is not a whole number throws here, so hints after that child are not
                // loaded.
                final int index = Integer.parseInt(e.getAttribute("name"));
                result.put(index, e.getText().split(Loc.DELIMITER));

            }
            Gdx.app.log(Game.TAG, "Loaded hints from file: " + filename);
        } catch (Exception e) {
            Gdx.app.log(Game.TAG, "Error loading hints file: " + filename);
        }
        // Never null; on a missing or broken file the map is empty or partial.
        return result;
    }

    public static String getString(String key) {
        // Returns null for an unknown key or before loadStrings has run.
        return VALUES.get(key);
    }

}
