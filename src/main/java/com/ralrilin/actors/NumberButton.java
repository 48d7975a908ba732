package com.ralrilin.actors;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/**
 * Keypad button that carries a number. Its label stays empty until showValue(). Each button gets
 * its own copy of the style, because the panels restyle single buttons.
 */
public class NumberButton extends TextButton {

    private final int value;

    public NumberButton(int value, TextButtonStyle style) {
        super("", new TextButtonStyle(style));
        this.value = value;
    }

    public void showValue() {
        setText(String.valueOf(value));
    }

    public int getValue() {
        return value;
    }
}
