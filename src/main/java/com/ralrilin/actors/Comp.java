/*
 * Simulates a computer terminal with a floppy drive and ten digit buttons. powerOn animates the
 * screen open and then buttonsPowerOn starts typing a password prompt. act prints the current text
 * one character at a time into displayLines, then switches to input mode, where the last character
 * of the last line is a blinking cursor slot. Button clicks put digits in front of that slot, and
 * once checkSize digits are in, act reads them and sends them to passProcessing or
 * actionProcessing according to state. The stage must be a SimpleStage, and a Stage005 for the
 * BIOS and exit actions, because those calls cast getStage.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.ralrilin.box2.Ach;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.SimpleStage;
import com.ralrilin.stages.Stage005;

public class Comp extends SimpleGroup {

    /**
     * Marker inside screen texts: act starts a new display line when it reaches this character
     * instead of printing it.
     */
    private static final String BR = "!";

    /**
     * Overlap between stacked parts in the constructor, so each part sits this far down into the
     * one below it.
     */
    private static final float Y_OFFSET = 10;
    /**
     * Seconds between cursor blink toggles once a text has finished printing.
     */
    private static final float INPUT_TIMEOUT = 0.55f;
    /**
     * Delay after the last required digit before the entered key is read and processed.
     */
    private static final float CHECK_TIMEOUT = 0.6f;
    /**
     * Vertical distance between drawn screen lines.
     */
    private static final float LINE_MARGIN = 33f;
    /**
     * Text origin relative to the group position, used in draw.
     */
    private static final float TEXT_OFFSET_X = 128;
    private static final float TEXT_OFFSET_Y = 540;
    /**
     * The button grid starts at these coordinates and steps right by the X offset and down by the
     * Y offset.
     */
    private static final float BUTTONS_X = 33f;
    private static final float BUTTONS_Y = 115f;
    private static final float BUTTONS_X_OFFSET = 94f;
    private static final float BUTTONS_Y_OFFSET = 93f;
    /**
     * Each of the two scale phases in powerOn lasts this long.
     */
    private static final float SCREEN_ON_TIME = 0.2f;
    private static final float SCREEN_ON_SCALE = 0.04f;
    private static final float BUTTON_SCALE = 0.92f;
    private static final float SYMBOL_TIMEOUT = 0.02f;
    /**
     * Every screen text ends with "_", because the blink, input and clear code treat the last
     * character as the cursor slot and overwrite it.
     */
    private static final String ACCESS_GRANTED = "ACCESS GRANTED_";
    private static final String ENTER_PASS = ">ENTER BIOS" + BR + ">PASSWORD:_";
    private static final String BIOS_SETUP = "BIOS SETUP" + BR + "----------------" + BR + "1: Floppy Drive" + BR + "2: Turbo Mode" + BR + "----------------" + BR+">_";
    private static final String CAESAR_TEXT = "OJOF-AFSP-GJWF-!UXP-OJOF-AFSP-!GJWF-UXP-OJOF-!AFSP-GJWF-UXP!----------------!>PASSWORD:_";
    /**
     * Four-digit codes compared in passProcessing, which runs while checkSize is 4.
     */
    private static final String BIOS_PASS = "8105";
    private static final String EXIT_PASS = "9052";
    /**
     * Screen states; BIOS setup and about take one digit per entry, and the password and disk
     * states take four.
     */
    private static final int STATE_PASS_REQUIRED = 0;
    private static final int STATE_BIOS_SETUP = 1;
    private static final int STATE_DISK_LOADED = 2;
    private static final int STATE_ABOUT = 3;
    /**
     * The third accepted press of "2" in BIOS setup destroys the indicators instead of calling
     * turboMode.
     */
    private static final int TURBO_TRY = 3;
    private static final String ABOUT_PASS = "8915";
    private static final String ABOUT_TEXT = "--- CREDITS ---" + BR + "Art: Doe J." + BR + "Code: Roe R." + BR + "----------------" + BR + "ACME STUDIO 2017"+BR+">_";

    /**
     * Indexed by button value 0 to 9, filled row by row in the constructor.
     */
    private NumberButton[] buttons = new NumberButton[10];
    private SimpleActor floppyDrive;
    private SimpleActor driveCap;
    private boolean driveOpened;

    private BitmapFont font;
    /**
     * Screen contents. The last element is the line being printed or typed, and setOutputText
     * always leaves at least one element.
     */
    private Array<String> displayLines = new Array<>();
    /**
     * Index of the next character of outputText to print.
     */
    private int readPoint;
    private float symbolTimer;
    private boolean input;
    private float inputTimer;
    private boolean blink;
    private boolean checkCode;
    private float checkTimer;
    /**
     * Printing and input are exclusive phases: act either prints or blinks the cursor, and
     * buttonClick accepts digits only while input is set.
     */
    private boolean output;
    /**
     * One-character strings, so act can compare each one with BR.
     */
    private String[] outputText;
    private boolean power;
    private Actor screen;
    /**
     * Digits typed so far, against the count that triggers a check.
     */
    private int inputSize;
    private int checkSize;
    private int state;
    private int turboCount;
    private boolean turboModeDisabled;
    /**
     * Once set, buttonClick ignores all presses.
     */
    private boolean exitOpened;

    public Comp(){
        AssetManager assets = Game.self().getAssetManager();
    	TextureAtlas atlas = assets.get("data/stage_005.txt");
    	TextureAtlas reuse = assets.get("data/reuse_01.txt");

    	// The input panel is the layout anchor at the group origin; every other part is centred on
    	// its width or on the part below.
    	Actor panel = new SimpleActor(atlas.findRegion("InputPanel"));

    	SimpleActor computerPanel = new SimpleActor(atlas.findRegion("ComputerPanel"));
    	computerPanel.setPosition(panel.getWidth() / 2 - computerPanel.getWidth()/2, panel.getHeight() - Y_OFFSET);

        SimpleActor monitor = new SimpleActor(atlas.findRegion("Monitor"));
        monitor.setPosition(panel.getWidth() / 2 - monitor.getWidth() / 2, computerPanel.getY() + computerPanel.getHeight() - Y_OFFSET);

        // The screen is centred on the monitor with a centred origin so the powerOn scale grows
        // from the middle; it stays hidden until then.
        screen = new SimpleActor(atlas.findRegion("Screen"));
        screen.setPosition(monitor.getX() + monitor.getWidth()/2 - screen.getWidth()/2,
                monitor.getY() + monitor.getHeight()/2 - screen.getHeight()/2);
        screen.setOrigin(Align.center);
        screen.setVisible(false);

        floppyDrive = new SimpleActor(atlas.findRegion("FloppyDrive"));
        floppyDrive.setPosition(computerPanel.getX() + computerPanel.getWidth()/2 - floppyDrive.getWidth()/2,
              computerPanel.getY() + computerPanel.getHeight()/2 - floppyDrive.getHeight()/2);

        driveCap = new SimpleActor(atlas.findRegion("FloppyDriveCover"));
        driveCap.setPosition(floppyDrive.getX(), floppyDrive.getY());
        // Top origin, so the Y scale in openFloppyDrive shrinks the cap towards its top edge.
        driveCap.setOrigin(Align.top);

        font = assets.get("display_font.ttf");
        // Children draw in the order they are added, so the drive and its cap lie behind the
        // computer panel.
        addActor(floppyDrive);
        addActor(driveCap);
        addActor(computerPanel);
        addActor(monitor);
        addActor(screen);
        addActor(panel);

        BitmapFont fntButtons = assets.get("panel_button_font.ttf");
        TextButton.TextButtonStyle btnStyle = new TextButton.TextButtonStyle();
        btnStyle.font = fntButtons;
        // Inactive look until buttonsPowerOn swaps in the active drawables.
        btnStyle.up = new Image(reuse.findRegion("ButtonInactive")).getDrawable();
        btnStyle.down = new Image(reuse.findRegion("ButtonInactiveDown")).getDrawable();
        btnStyle.unpressedOffsetY = 2;

        // i runs 0 to 9 over two rows of five. For example, row 0 holds 0 to 4 at y 115 and row 1
        // holds 5 to 9 at y 22, at x 33, 127, 221, 315 and 409.
        int i = 0;
        float y = BUTTONS_Y;

        for (int row = 0; row < 2; row++){
            float x = BUTTONS_X;
            for (int col = 0; col < 5; col++){
                final NumberButton b = new NumberButton(i, btnStyle);
                b.setPosition(x, y);
                // Transform is needed for setScale to affect how the button is drawn.
                b.setTransform(true);
                b.setScale(BUTTON_SCALE);
                b.addListener(new ClickListener(){
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // Clears any checked state the click left, so the button acts as a
                        // momentary key.
                        b.setChecked(false);
                        buttonClick(b.getValue());
                        Game.self().playSound("sfx/click.ogg");
                    }
                });
                addActor(b);

                buttons[i] = b;
                i++;
                
                x += BUTTONS_X_OFFSET;
            }
            y -= BUTTONS_Y_OFFSET;
        }
    }

    @Override
    public void act(float delta) {
        // The super call runs the actors' actions before the screen logic updates the text.
        super.act(delta);

        if (output){
            symbolTimer -= delta;

            // At most one character is printed per frame, with SYMBOL_TIMEOUT between characters.
            if (symbolTimer <= 0){
                String symbol = outputText[readPoint];

                if (symbol.equals(BR)){
                    displayLines.add("");
                }
                else{
                    // Appends to the last line; this relies on setOutputText having added an empty
                    // line.
                    String line = displayLines.get(displayLines.size-1)+symbol;
                    displayLines.set(displayLines.size-1, line);
                }

                readPoint++;
                // After the last character, input mode starts. The line already ends with the
                // printed "_", which becomes the cursor slot.
                if (readPoint > outputText.length-1){
                    output = false;
                    input = true;
                    inputTimer = INPUT_TIMEOUT;
                    inputSize = 0;
                    // One digit selects a menu entry in BIOS setup and about; four are needed for
                    // a password.
                    checkSize = (state == STATE_BIOS_SETUP || state == STATE_ABOUT) ? 1 : 4;
                    blink = false;
                }
                symbolTimer = SYMBOL_TIMEOUT;
            }
        }
        else{
            if (input){
                inputTimer -= delta;

                if (inputTimer <= 0){
                    String line = displayLines.get(displayLines.size-1);
                    // Overwrites only the cursor slot. Blink starts false, so 0.55 s after
                    // printing the slot turns to a space, and 0.55 s later back to "_".
                    line = line.substring(0, line.length()-1) + (blink ? "_" : " ");
                    displayLines.set(displayLines.size-1, line);

                    inputTimer = INPUT_TIMEOUT;
                    blink = !blink;
                }
            }
        }

        // checkCode is set only by buttonClick, after the required number of digits.
        if (checkCode){
            checkTimer -= delta;

            if (checkTimer <= 0){
                // The key is read before processing, because processing may clear the line or
                // replace the whole screen.
                String key = readEnter();

                if (state == STATE_BIOS_SETUP || state == STATE_ABOUT)
                    actionProcessing(key);
                else
                    passProcessing(key);

                // Cleared after processing, so buttonClick accepts digits again.
                checkCode = false;
            }
        }
    }

    /**
     * Slides the cap down by its height and restores its scale, which reverses openFloppyDrive.
     * Input stays blocked until the new text has finished printing, and a key still waiting to be
     * checked in BIOS setup is dropped with its screen.
     */
    public void bootFromDisk(){
    	driveCap.addAction(Actions.parallel(Actions.moveBy(0, -driveCap.getHeight(), 1.5f),
                Actions.scaleTo(1, 1, 0.8f)));
        input = false;
        checkCode = false;
        state = STATE_DISK_LOADED;
        checkSize = 4;
        setOutputText(CAESAR_TEXT);
        ((SimpleStage)getStage()).nextHint();
    }

    @Override
    public Polygon getHitbox() {
    	// The hitbox covers only the floppy drive, moved from group-local to stage coordinates.
    	Polygon pl = floppyDrive.getHitbox();
    	Vector2 v = localToStageCoordinates(new Vector2(floppyDrive.getX(), floppyDrive.getY()));
    	pl.setPosition(v.x, v.y);
            	
    	return pl;
    }

    private void actionProcessing(String key) {
        // In the about screen, any digit returns to the password prompt. It returns before
        // clearEnter, because setOutputText has already replaced the screen.
        if (state == STATE_ABOUT){

            input = false;
            state = STATE_PASS_REQUIRED;
            setOutputText(ENTER_PASS);
            Game.self().playSound("sfx/access_granted.ogg");
            return;
        }
        else{
            // Menu digits: "1" opens the drive; "2" counts turbo presses until the indicators are
            // destroyed. Other digits only get erased.
            if (key.equals("1"))
                openFloppyDrive();
            else if (key.equals("2") && !turboModeDisabled){
                turboCount++;

                // For example, the first and second presses call turboMode, the third destroys the
                // indicators, and later presses of "2" are ignored.
                if (turboCount == TURBO_TRY){
                    ((Stage005)getStage()).destroyIndicators();
                    turboModeDisabled = true;
                }
                else
                    ((Stage005)getStage()).turboMode();
            }
        }

        // Erases the digit so the next menu choice can be typed.
        clearEnter();
    }

    private void passProcessing(String key) {
    	// Erases the four digits first, so a wrong code leaves the prompt ready for a new attempt.
    	clearEnter();

        if (state == STATE_PASS_REQUIRED){
            if (key.equals(BIOS_PASS)){
                input = false;
                state = STATE_BIOS_SETUP;
                setOutputText(BIOS_SETUP);
                Game.self().playSound("sfx/bios_setup.ogg");
                ((SimpleStage)getStage()).nextHint();
            }
            else if (key.equals(ABOUT_PASS)){
                input = false;
                state = STATE_ABOUT;
                setOutputText(ABOUT_TEXT);
                Game.self().playSound("sfx/bios_setup.ogg");
                Game.self().unlockAchievement(Ach.FAN);
            }
            else
                Game.self().playSound("sfx/error.ogg");
        }
        else if (state == STATE_DISK_LOADED){
            if (key.equals(EXIT_PASS)){
                // The exit opens only once. After that, exitOpened blocks buttonClick, and the
                // ACCESS_GRANTED text stays on screen.
                if (!exitOpened){
                    exitOpened = true;
                    ((Stage005)getStage()).openExit();
                    input = false;
                    setOutputText(ACCESS_GRANTED);
                    Game.self().playSound("sfx/access_granted.ogg");
                }
            }
            else{
                Game.self().playSound("sfx/error.ogg");
            }
        }

    }

    public boolean isDriveOpened() {
        return driveOpened;
    }

    /**
     * Repeated "1" presses do nothing after the first. The cap moves up by its own height while
     * squashing to 20% height.
     */
    private void openFloppyDrive(){
        if (driveOpened) return;

        driveOpened = true;
        Game.self().playSound("sfx/open_floppy_drive.ogg");

        driveCap.addAction(Actions.parallel(Actions.moveBy(0, driveCap.getHeight(), 2.6f),
                Actions.scaleTo(1, 0.2f, 1)));
    }

    /**
     * Returns the checkSize characters before the cursor slot. For example, ">PASSWORD:8105_" with
     * checkSize 4 gives substring(len-5, len-1), which is "8105".
     */
    private String readEnter() {
        String line = displayLines.get(displayLines.size-1);
        String key = line.substring(line.length() - (checkSize+1), line.length()-1);

        Gdx.app.log("M-BOX-GAME", "Entered: "+key);
        return key;
    }

    /**
     * Removes the typed digits and the cursor slot, then adds back a slot that matches the current
     * blink phase. The line must hold at least checkSize+1 characters.
     */
    private void clearEnter() {
        inputSize = 0;
        String line = displayLines.get(displayLines.size-1);
        line = line.substring(0, line.length() - (checkSize+1)) + (blink ? "_" : " ");
        displayLines.set(displayLines.size-1, line);
    }

    /**
     * Ignored while printing, while a check is pending, or after the exit opens.
     */
    private void buttonClick(int code) {
        if (!input || checkCode || exitOpened)
            return;

        String line = displayLines.get(displayLines.size-1);
        // The digit goes in place of the cursor slot, and a new slot is added after it.
        line = line.substring(0, line.length()-1) + code + (blink ? "_" : " ");
        displayLines.set(displayLines.size-1, line);
        inputSize++;

        // An exact match starts the check; no more digits are accepted until checkCode clears.
        if (inputSize == checkSize){
            checkCode = true;
            checkTimer = CHECK_TIMEOUT;
        }
    }

    /**
     * The screen starts as a tiny dot. It widens to full width, springs to full height with
     * swingOut, and fades in over 0.3 s; buttonsPowerOn runs only when the sequence ends.
     */
    public void powerOn(){
        if (power)
            return;

        screen.setScale(SCREEN_ON_SCALE);
        screen.setColor(1,1,1,0);
        screen.setVisible(true);
        screen.addAction(Actions.parallel(Actions.sequence(Actions.scaleTo(1, SCREEN_ON_SCALE, SCREEN_ON_TIME),
                Actions.scaleTo(1, 1, SCREEN_ON_TIME, Interpolation.swingOut),
                Actions.run(new Runnable(){
                    @Override
                    public void run() {
                        buttonsPowerOn();
                    }
                })),
                Actions.fadeIn(SCREEN_ON_TIME+0.1f)));
    }

    /**
     * Resets the printer state and clears the screen to one empty line. It does not clear input,
     * so callers turn input off themselves.
     */
    private void setOutputText(String text) {
        char[] text_array = text.toCharArray();
        outputText = new String[text_array.length];
        for (int i = 0; i < text_array.length; i++){
            outputText[i] = String.valueOf(text_array[i]);
        }
        output = true;
        symbolTimer = SYMBOL_TIMEOUT;
        readPoint = 0;
        displayLines.clear();
        displayLines.add("");
    }

    private void buttonsPowerOn() {
        setOutputText(ENTER_PASS);
        // power lets draw start rendering displayLines.
        power = true;

        TextureAtlas atlas = Game.self().getAssetManager().get("data/reuse_01.txt");
        Drawable buttonUp = new Image(atlas.findRegion("ButtonActive")).getDrawable();
        Drawable buttonDown = new Image(atlas.findRegion("ButtonActiveDown")).getDrawable();

        // All ten buttons show their digits and switch to the active drawables.
        for (int i = 0; i < buttons.length; i++){
            buttons[i].showValue();
            buttons[i].getStyle().up = buttonUp;
            buttons[i].getStyle().down = buttonDown;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Lines are drawn top down from the text origin, each LINE_MARGIN lower. For example, the
        // third line is at y + 540 - 66.
        if (power){
            float k = 0;
            float x = getX() + TEXT_OFFSET_X;
            float y = getY() + TEXT_OFFSET_Y;

            for(int i = 0; i < displayLines.size; i++) {
                font.draw(batch, displayLines.get(i), x, y-k);
                k += LINE_MARGIN;
            }
        }
    }
}
