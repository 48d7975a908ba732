/*
 * Shows a keypad of nine digit buttons under a four-digit display. While the panel is powered,
 * each button press writes its value into the next display slot. The fourth entry starts a short
 * delay, after which act passes the joined code to the codeProcessing hook and blanks the display.
 * turnOn and turnOff swap button skins, labels and display power, and turnOff also discards a
 * partly typed or pending code. The static helpers queue and unload the two FreeType fonts, and
 * the button font must be loaded before a panel is built.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralrilin.box2.Game;

public class SimpleCodePanel extends SimpleGroup {

    private static final int BUTTON_FONT_SIZE = 86;
    private static final int DISPLAY_FONT_SIZE = 74;
    private static final int BUTTON_BORDER_SIZE = 0;


    /**
     * Pause between the fourth digit and the check, so the last digit stays visible for a moment.
     */
    private static final float CHECK_TIMEOUT = 0.6f;

    private static final float NUMBERS_X = 55f;
    private static final float NUMBERS_Y = 455f;
    private static final float NUMBERS_MARGIN = 68f;

    private static final float BUTTONS_X = 30f;
    private static final float BUTTONS_Y = 252f;

    private static final float COL_OFFSET = 107f;
    private static final float ROW_OFFSET = 107f;

    private float checkTimer;
    /**
     * Index of the next display slot, from 0 to 3.
     */
    private int enterPos;

    private boolean power;
    /**
     * True from the fourth entry until the code is checked; key presses are ignored meanwhile.
     */
    private boolean checkCode;

    private NumberButton[] buttons;
    private CodePanelNumber[] numbers;

    public Actor back;

    public SimpleCodePanel() {

        buttons = new NumberButton[9];
        numbers = new CodePanelNumber[4];

        AssetManager assetManager = Game.self().getAssetManager();
        TextureAtlas atlas = assetManager.get("data/reuse_01.txt");

        back = new SimpleActor(atlas.findRegion("InputPanel"));

        setSize(back.getWidth(), back.getHeight());
        addActor(back);

        // AssetManager.get fails unless the font queued by loadButtonsFont has finished loading.
        BitmapFont font = assetManager.get("panel_button_font.ttf");
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();

        style.font = font;
        style.up = new Image(atlas.findRegion("ButtonInactive")).getDrawable();
        style.down = new Image(atlas.findRegion("ButtonInactiveDown")).getDrawable();
        style.unpressedOffsetY = 2f;

        float x = BUTTONS_X;
        float y = BUTTONS_Y;
        int n = 1;

        // Rows fill top-down: values 1-3 at y 252, 4-6 at 145 and 7-9 at 38, with columns at x 30,
        // 137 and 244. A single style object is passed to all nine buttons.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                NumberButton button = new NumberButton(n++, style);
                button.setPosition(x, y);
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // Unchecks the button at once so it does not stay toggled between presses.
                        button.setChecked(false);
                        buttonClick(button.getValue());
                        Game.self().playSound("sfx/click.ogg");
                    }
                });
                addActor(button);
                // n was already incremented when the button was built, so value 1 goes to index 0.
                buttons[n - 2] = button;
                x += COL_OFFSET;
            }
            x = BUTTONS_X;
            y -= ROW_OFFSET;
        }

        x = NUMBERS_X;

        // Display slots sit at x 55, 123, 191 and 259, all at y 455.
        for (int col = 0; col < numbers.length; col++) {
            CodePanelNumber number = new CodePanelNumber();
            number.setPosition(x, NUMBERS_Y);
            addActor(number);
            numbers[col] = number;
            x += NUMBERS_MARGIN;
        }

    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (!checkCode) return;

        checkTimer -= delta;
        if (checkTimer <= 0f) {
            checkCode = false;
            // Reads the code before clearing, so the hook sees all four entries.
            codeProcessing(getCode());
            clearCode();
        }
    }

    /**
     * Joins the four display values from left to right.
     */
    private String getCode() {
        com.badlogic.gdx.utils.StringBuilder code = new com.badlogic.gdx.utils.StringBuilder();

        for (int i = 0; i < numbers.length; i++) {
            code.append(numbers[i].getValue());
        }

        return code.toString();
    }

    private void clearCode() {

        for (int i = 0; i < numbers.length; i++) {
            // -1 is the blank value, which turnOff also uses.
            numbers[i].setValue(-1);
        }
    }

    /**
     * Called from act when the delay ends, just before the display is cleared; this class does
     * nothing here.
     */
    public void codeProcessing(String code) {
        // implemented in subclasses
    }

    public void buttonClick(int n) {

        // Ignored while the panel is off, or while a full code waits to be checked, so no fifth
        // digit can be written.
        if (!power || checkCode) return;

        numbers[enterPos].setValue(n);
        enterPos++;

        // Example: pressing 4, 7, 1 and 9 fills slots 0 to 3. After the last press, enterPos wraps
        // to 0 and the 0.6 s check starts.
        if (enterPos == numbers.length) {
            enterPos = 0;
            checkCode = true;
            checkTimer = CHECK_TIMEOUT;
        }
    }

    public void turnOn() {

        // The guard keeps repeated calls from replaying the sound or rebuilding the drawables.
        if (power) return;

        power = true;
        Game.self().playSound("sfx/code_panel_on.ogg");

        TextureAtlas atlas = Game.self().getAssetManager().get("data/reuse_01.txt");
        Drawable up = new Image(atlas.findRegion("ButtonActive")).getDrawable();
        Drawable down = new Image(atlas.findRegion("ButtonActiveDown")).getDrawable();

        for (int i = 0; i < buttons.length; i++) {
            // Digit labels show only while the panel is powered; turnOff blanks them again.
            buttons[i].showValue();
            buttons[i].getStyle().up = up;
            buttons[i].getStyle().down = down;
        }

        for (int i = 0; i < numbers.length; i++) {
            numbers[i].setPowerOn(true);
        }
    }

    public void turnOff() {

        if (!power) return;

        power = false;
        Game.self().playSound("sfx/code_panel_off.ogg");


        TextureAtlas atlas = Game.self().getAssetManager().get("data/reuse_01.txt");
        Drawable up = new Image(atlas.findRegion("ButtonInactive")).getDrawable();
        Drawable down = new Image(atlas.findRegion("ButtonInactiveDown")).getDrawable();

        for (int i = 0; i < buttons.length; i++) {
            buttons[i].getStyle().up = up;
            buttons[i].getStyle().down = down;
            buttons[i].setText("");
        }

        for (int i = 0; i < numbers.length; i++) {
            numbers[i].setPowerOn(false);
            numbers[i].setValue(-1);
        }

        // Drops any pending check and restarts entry at the first slot, so the next power-on
        // begins empty.
        checkCode = false;
        enterPos = 0;
    }

    /**
     * Only queues loading; the fonts are usable once the asset manager finishes.
     */
    public static void loadFonts() {

        AssetManager assetManager = Game.self().getAssetManager();

        loadButtonsFont(assetManager);
        loadDisplayFont(assetManager);
    }

    public static void unloadFonts() {

        AssetManager assets = Game.self().getAssetManager();

        // These keys must match the names used in the load methods.
        assets.unload("panel_button_font.ttf");
        assets.unload("display_button_font.ttf");
    }

    public static void loadButtonsFont(AssetManager assetManager) {

        FreetypeFontLoader.FreeTypeFontLoaderParameter parameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        parameter.fontFileName = "fonts/upcib.ttf";
        parameter.fontParameters.size = BUTTON_FONT_SIZE;
        // Only digits are rasterised, so this font cannot draw other characters; the display font
        // adds '-'.
        parameter.fontParameters.characters = "0123456789";
        parameter.fontParameters.color = new Color(0.96078431f, 0.96078431f, 0.96078431f, 1f);
        parameter.fontParameters.borderColor = new Color(0.6549020f, 0.58431375f, 0.30980393f, 1f);
        // With a border width of 0 no border is drawn, so borderColor has no visible effect.
        parameter.fontParameters.borderWidth = BUTTON_BORDER_SIZE;
        assetManager.load("panel_button_font.ttf", BitmapFont.class, parameter);
    }

    public static void loadDisplayFont(AssetManager assetManager) {

        FreetypeFontLoader.FreeTypeFontLoaderParameter parameter = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        parameter.fontFileName = "fonts/SUBWT.ttf";
        parameter.fontParameters.size = DISPLAY_FONT_SIZE;
        parameter.fontParameters.characters = "0123456789-";
        parameter.fontParameters.color = new Color(0.22352941f, 0.23137255f, 0.19607843f, 1f);
        assetManager.load("display_button_font.ttf", BitmapFont.class, parameter);
    }

}
