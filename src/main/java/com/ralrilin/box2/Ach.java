/*
 * Holds a set of fixed string identifiers as public constants. The values are opaque keys and are
 * meant to be passed on whole, for example as the String id that Game.unlockAchievement forwards
 * to the Platform.
 */
package com.ralrilin.box2;

public class Ach {

    /**
     * All values share one long prefix and differ only in their last few characters, so two
     * constants are easy to confuse when one is edited or added.
     */
    public static final String MAGNETO = "CgkIwMvKkYoNEAIQAQ";
    public static final String MATHEMATICIAN = "CgkIwMvKkYoNEAIQAw";
    public static final String SURPRISE = "CgkIwMvKkYoNEAIQAg";
    public static final String LET_THERE_BE_LIGHT = "CgkIwMvKkYoNEAIQBA";
    public static final String FAN = "CgkIwMvKkYoNEAIQBg";
    public static final String GENIUS = "CgkIwMvKkYoNEAIQBw";
    public static final String ITS_NOT_OVER = "CgkIwMvKkYoNEAIQCA";
    public static final String YIN_AND_YANG = "CgkIwMvKkYoNEAIQCQ";
    public static final String PATHFINDER = "CgkIwMvKkYoNEAIQCg";
    public static final String FUTURE = "CgkIwMvKkYoNEAIQCw";
    public static final String RETRO = "CgkIwMvKkYoNEAIQDQ";
    public static final String PM = "CgkIwMvKkYoNEAIQDg";
    public static final String GOD_MODE = "CgkIwMvKkYoNEAIQDw";
    public static final String FLIGHT_OP = "CgkIwMvKkYoNEAIQDA";
    public static final String CAESAR = "CgkIwMvKkYoNEAIQBQ";
    public static final String LEVEL_UP = "CgkIwMvKkYoNEAIQEA";
    public static final String INVENTORY = "CgkIwMvKkYoNEAIQEQ";
    public static final String ZERO = "CgkIwMvKkYoNEAIQEw";
    public static final String PUZZLE_01 = "CgkIwMvKkYoNEAIQEg";
    public static final String WANDERER = "CgkIwMvKkYoNEAIQFQ";
    public static final String TOTAL_COMPLETE = "CgkIwMvKkYoNEAIQFg";
    public static final String SECRET_OF_BOX = "CgkIwMvKkYoNEAIQFA";

}
