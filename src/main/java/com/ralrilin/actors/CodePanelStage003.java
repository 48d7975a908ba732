/*
 * Runs a nine-button keypad with two phases. In the first phase, each press is passed to check(),
 * which compares it with the next entry of pattern; a wrong press unchecks every button and
 * restarts the sequence. Completing the sequence opens the slot and moves the button at index
 * DRAGGABLE_BUTTON onto the stage. appendCPU() then seats an actor in the slot, and closeSlot()
 * and turnOn() switch the panel on. In the second phase, buttonClick() fills the four digit
 * displays, and act() waits CHECK_TIMEOUT before checkCode() compares the digits with two codes
 * and clearCode() empties the displays. needCPU and connectedCPU choose which of these paths a
 * click takes.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralrilin.box2.Game;
import com.ralrilin.listeners.ButtonDragListener;
import com.ralrilin.stages.SimpleStage;
import com.ralrilin.stages.Stage003;

public class CodePanelStage003 extends SimpleGroup{

    /**
     * Top-left button of the grid; later rows sit lower, since y decreases by ROW_OFFSET per row.
     */
    private final static float BUTTONS_X = 30.f;
    private final static float BUTTONS_Y = 252.f;
    private final static float NUMBERS_X = 55.f;
    private final static float NUMBERS_Y = 455.f;
    private static final float NUMBERS_MARGIN = 68.0f;
    private static final float ROW_OFFSET = 107.f;
    private static final float COL_OFFSET = 107.f;
    private SimpleActor slot;
    private SimpleActor CPU;
    /**
     * Compared against the four display values joined into one string by getCode().
     */
    private final static String DISPLAY_ON_CODE = "1524";
    private final static String EXIT_CODE = "3695";
    private NumberButton[] buttons;
    private CodePanelNumber[] numbers;
    private boolean checkCode;
    private static final float CHECK_TIMEOUT = .6f;
    /**
     * Seconds left before a complete entry is checked; it only counts down while checkCode is set.
     */
    private float checkTimer;
    /**
     * Index of the display that receives the next digit, from 0 to 3; it wraps to 0 once the
     * fourth digit is entered.
     */
    private int enterPos;
    /**
     * The slot moves by its height minus this value, so it never travels its full height.
     */
    private static final float SLOT_OFFSET = 15.f;
    private static final float SLOT_DUR = .8f;
    /**
     * Index 7 holds the button with value 8, because values are index plus one. This is why
     * buttonClick ignores 8 and turnOn skips this index.
     */
    private static final int DRAGGABLE_BUTTON = 7;

    /**
     * All nine values 1 to 9 appear once, so every button must be pressed once, in this order,
     * before the slot opens.
     */
    private int[] pattern = new int[] {8, 3, 6, 5, 1, 2, 4, 7, 9};
    /**
     * Index into pattern of the next expected press; it returns to 0 on any wrong press.
     */
    private int position;
    private boolean needCPU;
    private boolean connectedCPU;

    public CodePanelStage003() {
        buttons = new NumberButton[9];
        numbers = new CodePanelNumber[4];

        AssetManager assetManager = Game.self().getAssetManager();
        TextureAtlas atlas = assetManager.get("data/stage_003.txt");
        TextureAtlas reuse = assetManager.get("data/reuse_01.txt");

        // The slot is added before the panel so the panel is drawn over it; it is centred
        // horizontally at the panel's bottom edge.
        SimpleActor panel = new SimpleActor(reuse.findRegion("InputPanel"));

        setSize(panel.getWidth(), panel.getHeight());

        slot = new SimpleActor(atlas.findRegion("Socket"));
        slot.setPosition(getWidth() / 2 - slot.getWidth() / 2, 0);

        addActor(slot);
        addActor(panel);

        BitmapFont font = assetManager.get("panel_button_font.ttf");
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = font;
        buttonStyle.up = new Image(reuse.findRegion("ButtonInactive")).getDrawable();
        buttonStyle.down = new Image(reuse.findRegion("ButtonInactiveDown")).getDrawable();
        buttonStyle.checked = new Image(reuse.findRegion("ButtonInactiveDown")).getDrawable();
        buttonStyle.unpressedOffsetY = 2;

        float x = BUTTONS_X;
        float y = BUTTONS_Y;
        int count = 1;
        // Fills the grid row by row from the top with values 1 to 9. For example, the first row
        // holds values 1, 2 and 3 at x 30, 137 and 244 with y 252, and the third row sits at y 38.
        for(int i = 0; i < 3; ++i) {
            for(int j = 0; j < 3; ++j) {
                final NumberButton button = new NumberButton(count, buttonStyle);
                button.setPosition(x, y);
                button.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        super.clicked(event, x, y);
                        // While the slot is open and waiting for the CPU, a press only undoes the
                        // checked state that the click toggled on.
                        if(needCPU)
                            button.setChecked(false);
                        else if(connectedCPU) {
                            button.setChecked(false);
                            buttonClick(button.getValue());
                        }
                        else
                            check(button.getValue());
                        Game.self().playSound("sfx/click.ogg");
                    }
                });
                addActor(button);
                buttons[count - 1] = button;
                x += COL_OFFSET;
                count++;
            }
            x = BUTTONS_X;
            y -= ROW_OFFSET;
        }

        x = NUMBERS_X;
        y = NUMBERS_Y;
        // Lays the four displays side by side at x 55, 123, 191 and 259.
        for(int i = 0; i < numbers.length; ++i) {
            CodePanelNumber number = new CodePanelNumber();
            number.setPosition(x, y);
            addActor(number);
            numbers[i] = number;
            x += NUMBERS_MARGIN;
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if(checkCode) {
            checkTimer -= delta;
            // Once the timeout runs out, the code is evaluated and then the displays are cleared.
            // During the wait, buttonClick ignores new input.
            if(checkTimer <= 0) {
                checkCode();
                clearCode();
            }
        }
    }

    private void checkCode() {
        checkCode = false;
        String code = getCode();

        if(code.equals(DISPLAY_ON_CODE)) {
            ((Stage003)getStage()).displayOn();
        }
        else if(code.equals(EXIT_CODE)) {
            ((Stage003)getStage()).closeDisplay();
        }
        else {
            Game.self().playSound("sfx/error.ogg");
        }
    }

    private String getCode() {
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < numbers.length; ++i) {
            // Each display's value is appended in display order; for example, values 1, 5, 2 and 4
            // give "1524".
            builder.append(numbers[i].getValue());
        }
        return builder.toString();
    }

    private void clearCode() {
        for(int i = 0; i < numbers.length; ++i) {
            numbers[i].setValue(-1);
        }
    }

    private void buttonClick(int value) {
        // Returns while a full code is waiting to be checked, so a fifth press cannot overwrite
        // the first display.
        if(checkCode || value == 8) return;

        numbers[enterPos].setValue(value);
        enterPos++;
        // After the fourth digit, writing wraps back to display 0, and the 0.6 s wait starts.
        if(enterPos == numbers.length) {
            enterPos = 0;
            checkCode = true;
            checkTimer = CHECK_TIMEOUT;
        }
    }

    public void appendCPU(SimpleActor actor) {
        // Reads the actor's position as stage coordinates and converts it to this group's space,
        // so the actor stays in place when it is re-parented here.
        Vector2 coords = stageToLocalCoordinates(new Vector2(actor.getX(), actor.getY()));
        actor.setPosition(coords.x, coords.y);
        CPU = actor;
        addActor(actor);
        // Z index 1 puts the actor after the slot and before the panel, so the panel draws over it
        // like it does over the slot.
        actor.setZIndex(1);
        actor.clearListeners();

        // Centres the actor in the slot, 1 unit left and 3 units down, over 0.2 s, and only then
        // closes the slot.
        actor.addAction(Actions.sequence(
            Actions.moveTo(slot.getX() + slot.getWidth() / 2 - actor.getWidth() / 2 - 1,
                slot.getY() + slot.getHeight() / 2 - actor.getHeight() / 2 - 3,
                    0.2f),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    closeSlot();
                }
            }) )
        );
    }

    private void closeSlot() {
        // The slot and the CPU rise by the same distance and duration, which undoes openSlot's
        // move with the CPU riding along. turnOn runs when the CPU's move ends.
        slot.addAction(Actions.moveBy(0, slot.getHeight() - SLOT_OFFSET, SLOT_DUR));
        CPU.addAction(
            Actions.sequence(
                Actions.moveBy(0, slot.getHeight() - SLOT_OFFSET, SLOT_DUR),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        turnOn();
                    }
                }) )
        );
    }

    private void check(int value) {
        // The wrongly pressed button is unchecked as well, so the whole pattern must be entered
        // again from the first value.
        if(pattern[position] != value) {
            for(int i = 0; i < buttons.length; ++i)
                buttons[i].setChecked(false);
            position = 0;
        }
        else {
            // On the last pattern entry, position is not advanced. needCPU, set in openSlot,
            // routes later clicks away from check().
            if(position == pattern.length - 1) {
                openSlot();
            }
            else
                position++;
        }
    }

    @Override
    public Polygon getHitbox() {
        Polygon polygon;
        polygon = new Polygon( new float[] {
            0, 0,
            slot.getWidth(), 0,
            slot.getWidth(), slot.getHeight(),
            0, slot.getHeight()
        });
        Vector2 coords = localToStageCoordinates(new Vector2(slot.getX(), slot.getY()));
        polygon.setPosition(coords.x, coords.y);
        return polygon;
    }

    private void openSlotFinish() {
        // Clears the checked drawable so buttons no longer show a held state after the unlock
        // sequence.
        for(int i = 0; i < buttons.length; ++i) {
            buttons[i].setChecked(false);
            buttons[i].getStyle().checked = null;
        }
        SimpleStage stage = (SimpleStage)getStage();
        NumberButton button = buttons[DRAGGABLE_BUTTON];
        // Converts the button's position to stage coordinates before moving it to the stage, so it
        // stays where it appeared on the panel.
        Vector2 coords = localToStageCoordinates(new Vector2(button.getX(), button.getY()));
        button.setPosition(coords.x, coords.y);
        stage.addActor(button);
        button.setZIndex(stage.getMaxZIndex());
        button.setTransform(true);
        button.addListener(new ButtonDragListener(button, coords));

        stage.nextHint();
    }

    private void openSlot() {
        // Set when the animation starts, so presses made during the slide only uncheck.
        needCPU = true;
        Game.self().playSound("sfx/pipe_angle_ext.ogg");
        slot.addAction(Actions.sequence(
            Actions.moveBy(0, SLOT_OFFSET - slot.getHeight(), SLOT_DUR),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    openSlotFinish();
                }
            }) )
        );
    }

    public void turnOn() {
        // Switches clicks from the pattern check to code entry, then gives the buttons their
        // active look and powers on the displays.
        needCPU = false;
        connectedCPU = true;

        TextureAtlas atlas = Game.self().getAssetManager().get("data/reuse_01.txt");
        Drawable buttonUp = new Image(atlas.findRegion("ButtonActive")).getDrawable();
        Drawable buttonDown = new Image(atlas.findRegion("ButtonActiveDown")).getDrawable();

        for(int i = 0; i < buttons.length; ++i) {
            if(i == DRAGGABLE_BUTTON) continue;
            buttons[i].showValue();
            buttons[i].getStyle().up = buttonUp;
            buttons[i].getStyle().down = buttonDown;
        }
        for(int i = 0; i < numbers.length; ++i) {
            numbers[i].setPowerOn(true);
        }

        ((Stage003)getStage()).enableCaseHint();
    }
}
