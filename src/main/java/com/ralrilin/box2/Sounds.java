/*
 * Holds the relative asset path of each sound the game plays, as string constants that callers
 * such as the drag listeners pass to Game.self().playSound. Short effects live under sfx/. The
 * three theme and ambience entries are the only ones under mfx/. All values are compile-time
 * constants, so Java inlines them into every class that reads them, and changing a path means
 * recompiling those classes as well as editing the string here.
 */
package com.ralrilin.box2;

public class Sounds {

	/**
	 * BB_MOVE has only variants 0 and 3 declared here.
	 */
	public static final String BB_MOVE_0 = "sfx/bb_move_0.ogg";
	public static final String BB_MOVE_3 = "sfx/bb_move_3.ogg";
	/**
	 * The gear listener plays TAKE when a drag starts. Several listeners play DROP when an item
	 * lands or is sent back to its base.
	 */
	public static final String TAKE = "sfx/take.ogg";
	public static final String DROP = "sfx/drop.ogg";
	/**
	 * These three entries are the only paths under mfx/ rather than sfx/.
	 */
	public static final String MENU_THEME = "mfx/menu_theme.ogg";
	public static final String GAME_THEME = "mfx/game_theme.ogg";
	public static final String NATURE = "mfx/nature.ogg";
	public static final String CLICK = "sfx/click.ogg";
	public static final String ERROR = "sfx/error.ogg";

	/**
	 * Each entry maps one constant to one file, so adding a sound needs both the file on disk and
	 * a new constant here.
	 */
	public static final String TRIGGER_ON = "sfx/trigger_on.ogg";
	public static final String LEAF_MOVE = "sfx/leaf_move.ogg";

	public static final String EXTRACT_BATTERY = "sfx/extract_battery.ogg";
	public static final String PLANT_BATTERY = "sfx/plant_battery.ogg";
	/**
	 * The battery slot listener plays DRAG at the start of every slide.
	 */
	public static final String DRAG = "sfx/drag.ogg";
	public static final String DIALOG_SHOW = "sfx/dialog_show.ogg";
	public static final String DIALOG_HIDE = "sfx/dialog_hide.ogg";
	public static final String FAN_NOISE = "sfx/fan_noise.ogg";
	public static final String FAN_ON = "sfx/fan_on.ogg";

	public static final String ACCESS_GRANTED = "sfx/access_granted.ogg";
	/**
	 * BUTTON_SET plays when the dragged panel button has snapped into its place and become
	 * clickable.
	 */
	public static final String BUTTON_SET = "sfx/button_set.ogg";
	public static final String CODE_PANEL_ON = "sfx/code_panel_on.ogg";
	public static final String CODE_PANEL_OFF = "sfx/code_panel_off.ogg";
	public static final String CODE_LOCK_IN = "sfx/code_lock_in.ogg";
	/**
	 * The four lock button variants, numbered 0 to 3, share one file pattern, so their paths
	 * differ only in the trailing digit.
	 */
	public static final String CODE_LOCK_BUTTON_0 = "sfx/code_lock_button_0.ogg";
	public static final String CODE_LOCK_BUTTON_1 = "sfx/code_lock_button_1.ogg";
	public static final String CODE_LOCK_BUTTON_2 = "sfx/code_lock_button_2.ogg";
	public static final String CODE_LOCK_BUTTON_3 = "sfx/code_lock_button_3.ogg";
	public static final String GLASS_UNLOCK = "sfx/glass_unlock.ogg";
	public static final String OPEN_KEYHOLE = "sfx/open_keyhole.ogg";
	public static final String OPEN_EXIT_GATES = "sfx/open_exit_gates.ogg";

	public static final String ADS_SHOW = "sfx/ads_show.ogg";
	/**
	 * Unlike most entries, this file name carries a no_ prefix that the constant name does not
	 * have, so search for this asset by its path rather than by its name.
	 */
	public static final String ADS_HIDE = "sfx/no_ads_hide.ogg";
	public static final String MOVE_LINE = "sfx/move_line.ogg";
	/**
	 * CONNECT_CPU plays after a dropped CPU has been appended to the code panel.
	 */
	public static final String CONNECT_CPU = "sfx/connect_cpu.ogg";
	public static final String SECTOR_LOCK_CLOSE = "sfx/sector_lock_close.ogg";
	public static final String SECTOR_LOCK_OPEN = "sfx/sector_lock_open.ogg";
	public static final String PANEL_DROP = "sfx/panel_drop.ogg";
	public static final String PIPE_ANGLE = "sfx/pipe_angle.ogg";
	public static final String PIPE_ANGLE_EXT = "sfx/pipe_angle_ext.ogg";
	public static final String TURBO_MOD = "sfx/turbo_mod.ogg";
	public static final String TURBO_MOD_FINISH = "sfx/turbo_mod_finish.ogg";
	public static final String ENTER_PROCESSING = "sfx/enter_processing.ogg";
	public static final String LAMP_ON = "sfx/lamp_on.ogg";
	public static final String UNLOCK_EXIT = "sfx/unlock_exit.ogg";
	/**
	 * The file name adds a _click suffix to the constant name.
	 */
	public static final String COLOR_BUTTON = "sfx/color_button_click.ogg";

	public static final String BIG_DISPLAY_ON = "sfx/big_display_on.ogg";
	public static final String HIDE_BIG_DISPLAY = "sfx/hide_big_display.ogg";
	public static final String FIGURED_BUTTON = "sfx/figured_button.ogg";
	public static final String BIOS_SETUP = "sfx/bios_setup.ogg";
	public static final String SCREW = "sfx/screw.ogg";
	/**
	 * The three dial tap variants are numbered 0 to 2 with no gap.
	 */
	public static final String DIAL_TAP_0 = "sfx/dial_tap_0.ogg";
	public static final String DIAL_TAP_1 = "sfx/dial_tap_1.ogg";
	public static final String DIAL_TAP_2 = "sfx/dial_tap_2.ogg";
	/**
	 * The files behind LAMP_0 to LAMP_3 carry a menu_ prefix that the constant names leave out.
	 */
	public static final String LAMP_0 = "sfx/menu_lamp_0.ogg";
	public static final String LAMP_1 = "sfx/menu_lamp_1.ogg";
	public static final String LAMP_2 = "sfx/menu_lamp_2.ogg";
	public static final String LAMP_3 = "sfx/menu_lamp_3.ogg";
	public static final String SELECT_LINE = "sfx/select_line.ogg";
	public static final String LIKE_SHOW = "sfx/like_show.ogg";
	public static final String DIAL_INDICATOR_STEP = "sfx/dial_indicator_step.ogg";
	public static final String FLOPPY_DROP = "sfx/floppy_drop.ogg";
	public static final String OPEN_FLOPPY_DRIVE = "sfx/open_floppy_drive.ogg";
	/**
	 * The file is load_floppy.ogg, without the drive part of the constant name.
	 */
	public static final String LOAD_FLOPPY_DRIVE = "sfx/load_floppy.ogg";
	public static final String OPEN_EXIT = "sfx/open_exit.ogg";
	public static final String SHOW_HUD = "sfx/show_hud.ogg";
	public static final String DOORS_OPEN = "sfx/doors_open.ogg";
	public static final String DOORS_CLOSE = "sfx/doors_close.ogg";
	public static final String PC_ON = "sfx/pc_on.ogg";
	public static final String TV_ON = "sfx/tv_on.ogg";
	public static final String TV_ON_SWITCH = "sfx/tv_on_switch.ogg";

	public static final String CAP_DROP = "sfx/cap_drop.ogg";
	public static final String SCREWDRIVER_BOX_OPEN = "sfx/screwdriver_box_open.ogg";
	public static final String STAGE_002_PANEL = "sfx/stage_002_panel.ogg";
	public static final String STAGE_004_SECRET = "sfx/stage_004_secret.ogg";

	public static final String BUMBLEBEE_IN = "sfx/bumblebee_in.ogg";
	public static final String BUMBLEBEE_OUT = "sfx/bumblebee_out.ogg";

	public static final String GATE_BACK = "sfx/gate_back.ogg";
	public static final String GATE_CLOSE = "sfx/gate_close.ogg";
	public static final String GATE_FINISH = "sfx/gate_finish.ogg";
	public static final String GATE_OPEN = "sfx/gate_open.ogg";
	public static final String GET_KEY = "sfx/get_key.ogg";
	public static final String MAGNET_ON = "sfx/magnet_on.ogg";

	/**
	 * The file name puts the 8bit part first, the reverse of the constant name's order.
	 */
	public static final String ACH_8_BIT = "sfx/8bit_ach.ogg";
}
