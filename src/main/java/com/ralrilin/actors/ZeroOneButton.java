/*
 * Presents a button with two overlay glyphs, zero and one, only one of which is shown at a time.
 * setPos stores a position and a 0/1 value, which shows only once enableButton pops in the
 * matching glyph. invert shrinks the current glyph, waits, flips the value and pops in the other
 * glyph. Listeners added to the group are forwarded to the inner button, and the glyphs ignore
 * touches, so clicks always reach the button.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.ralrilin.box2.Utils;

public class ZeroOneButton extends Group {
    private Button button;
    private Actor zero;
    private Actor one;

    private Vector2 pos;

    private int value;

    public ZeroOneButton(Drawable drawable, Drawable downDrawable, TextureRegion zeroReg, TextureRegion oneReg) {
        button = new Button(drawable, downDrawable);

        setSize(button.getWidth(), button.getHeight());
        // Also places the group at (0, 0); the caller positions it afterwards.
        setBounds(0, 0, getWidth(), getHeight());
        setOrigin(Align.center);

        zero = new SimpleActor(zeroReg);
        // Both glyphs are non-touchable so clicks on them fall through to the button underneath.
        zero.setTouchable(Touchable.disabled);
        zero.setOrigin(Align.center);
        zero.setVisible(false);

        one = new SimpleActor(oneReg);
        one.setTouchable(Touchable.disabled);
        one.setOrigin(Align.center);
        one.setVisible(false);

        Utils.centerBy(zero, button);
        Utils.centerBy(one, button);

        addActor(button);
        addActor(zero);
        addActor(one);
    }

    /**
     * Keeps the given Vector2 reference as is; the new value is not drawn until enableButton or
     * invert runs.
     */
    public void setPos(Vector2 pos, int value) {
        this.pos = pos;
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public Vector2 getPos() {
        return pos;
    }

    public void enableButton() {
        // A value of 0 shows zero; any other value shows one.
        if (value == 0) {
            zero.setScale(0.1f, 0.1f);
            zero.setVisible(true);
            zero.addAction(Actions.scaleTo(1f, 1f, 1f, Interpolation.elasticOut));
        } else {
            one.setScale(0.1f, 0.1f);
            one.setVisible(true);
            one.addAction(Actions.scaleTo(1f, 1f, 1f, Interpolation.elasticOut));
        }
    }

    public void invert() {
        // The 0.2-second delay lets the 0.1-second shrink finish before the value flips. Until the
        // second step runs, getValue still returns the old value.
        addAction(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                if (value == 0) {
                    zero.addAction(Actions.sequence(Actions.scaleTo(0.1f, 0.1f, 0.1f), Actions.visible(false)));
                } else {
                    one.addAction(Actions.sequence(Actions.scaleTo(0.1f, 0.1f, 0.1f), Actions.visible(false)));
                }
            }
        }), Actions.delay(0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                // Flips 0 to 1 and any other value to 0, then pops in the glyph for the new value.
                if (value == 0)
                    value = 1;
                else
                    value = 0;

                enableButton();
            }
        })));
    }

    @Override
    public boolean addListener(EventListener listener) {
        return button.addListener(listener);
    }
}
