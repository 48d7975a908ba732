/*
 * Wraps a scene2d Button in a group and lays an optional, non-touchable icon over its centre,
 * keeping a string payload and an index for callers. Listeners added to the group are handed to
 * the inner button, so clicks are handled there. The icon can be replaced, shown and hidden with
 * scale animations, rotated, and given a press-down offset that follows the button's touch events.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class IconButton extends Group {

    // иконка накладывается поверх кнопки отдельным актером, по центру кнопки
    private Button button;
    /**
     * Null while no icon is set; the show, hide, rotation and visibility methods then do nothing,
     * or report false.
     */
    private Actor badge;

    // дополнительная информация, которая ассоциируется с элементом
    private String payload;
    // номер элемента
    private int index;

    // временные переменные для эффекта вдавливания иконки
    private float badgeDefaultY, badgePressedY;
    /**
     * Added to the resting Y to get the pressed Y, so the icon drops 3 pixels while the button is
     * held.
     */
    private static final float BADGE_PRESSED_OFFSET = -3;

    public IconButton(Drawable up, Drawable down, TextureRegion badge) {
        super();

        // создаем и добавляем на поле простую кнопку
        button = new Button(up, down);
        // The group takes the button's size, so centring the icon and the centre origin both match
        // the button.
        setSize(button.getWidth(), button.getHeight());
        setBounds(0, 0, getWidth(), getHeight());
        setOrigin(Align.center);
        addActor(button);

        if (badge != null) {
            addBadge(badge);
        }
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void addBadge(TextureRegion badgeRegion) {

        // Any existing icon is removed first, so the group holds at most one icon child.
        if (badge != null) {
            removeActor(badge);
            badge = null;
        }

        // создаем иконку и добавляем ее
        badge = new SimpleActor(badgeRegion);
        // Disabled so touches on the icon fall through to the button underneath.
        badge.setTouchable(Touchable.disabled);
        badge.setOrigin(Align.center);
        // Centred on the group. For example, a 100x60 button and a 40x40 icon give the position
        // (30, 10).
        badge.setPosition(getWidth()/2 - badge.getWidth()/2, getHeight()/2 - badge.getHeight()/2);
        addActor(badge);
    }

    public void animatedIconShow() {

        if(badge == null) {
            return;
        }

        // Starts at a tenth of full size and springs back to scale 1 over one second.
        badge.setScale(0.1F, 0.1F);
        badge.setVisible(true);
        badge.addAction(Actions.scaleTo(1, 1, 1, Interpolation.elasticOut));
    }

    public void animatedIconHide() {

        // Without an icon, the button is simply unchecked at once.
        if(badge == null) {
            button.setChecked(false);
            return;
        }

        // The button is unchecked only after the 0.2 s shrink, and the icon is then hidden, so
        // animatedIconShow has to make it visible again.
        badge.addAction(Actions.sequence(
                Actions.scaleTo(0.1F, 0.1F, 0.2F, Interpolation.swingIn),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        button.setChecked(false);
                    }
                }),
                Actions.visible(false)
        ));
    }

    public void setIconRotation(float rotation) {

        if(badge == null) {
            return;
        }

        badge.setRotation(rotation);
    }

    public void setButtonScale(float scale) {
        // A Button is a group, so transform must be on for its scale to be drawn; the centre
        // origin keeps it scaled in place.
        button.setOrigin(Align.center);
        button.setTransform(true);
        button.setScale(scale);
    }

    public void setIconVisible(boolean visible) {

        if(badge == null) {
            return;
        }

        badge.setVisible(visible);
    }

    public boolean isIconVisible() {

        if(badge == null) {
            return false;
        }

        return badge.isVisible();
    }

    public void setChecked(boolean isChecked) {
        button.setChecked(isChecked);
    }

    public boolean isChecked() {
        return button.isChecked();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Passing a checked drawable makes the button show its toggle state; otherwise setup matches
     * the first constructor.
     */
    public IconButton(Drawable up, Drawable down, Drawable checked, TextureRegion badgeRegion) {
        super();

        // создем кнопку-переключатель
        // кнопка добавляется на поле
        button = new Button(up, down, checked);
        setSize(button.getWidth(), button.getHeight());
        setBounds(0, 0, getWidth(), getHeight());
        setOrigin(Align.center);
        addActor(button);

        if (badgeRegion != null) {
            addBadge(badgeRegion);
        }
    }

    /**
     * Every listener goes to the inner button rather than the group, so that button is the actor
     * the listener is attached to.
     */
    @Override
    public boolean addListener(EventListener event) {
        return button.addListener(event);
    }

    /**
     * Shifts the icon's current Y once by y to get its resting place, so an icon must already be
     * set. Each call shifts it again and adds another listener. For example, an icon at 10 with y
     * = 4 rests at 14 and drops to 11 when pressed.
     */
    public void enableBadgeOffset(float y) {

        // если установлен режим вдавливания иконки при нажатие на кнопку
        // параметр Y нужен для определения первоначального отстпутпа

        badgeDefaultY = badge.getY() + y;
        badgePressedY = badgeDefaultY + BADGE_PRESSED_OFFSET;
        badge.setY(badgeDefaultY);

        // добавляем слушатель мыши, который опускает иконку на заданное значение
        button.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                badge.setY(badgePressedY);
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                super.touchUp(event, x, y, pointer, button);
                badge.setY(badgeDefaultY);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {

                super.exit(event, x, y, pointer, toActor);
                badge.setY(badgeDefaultY);
            }
        });
    }
}
