/*
 * Toggle control for either the music or the sound-effects preference, drawn as a button with a
 * green light on top. A click slides the whole group sideways and fades the light. When the slide
 * ends, it writes the flipped preference and, for music, starts or stops the menu theme. The
 * enabled state sits at the group's placed position and the disabled state 64 units to its left,
 * so setStartPosition must run once after the group is positioned.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Prefs;

public class SoundTrigger extends Group{
    
    private static final float MOVE_RANGE = 64f;
    private static final float SWITCH_TIME = 0.4f;
    private static final float LIGHT_Y_OFFSET = 10f;
    
    private Button button;
    private SimpleActor light;
    private boolean isMusic;
    /**
     * Set while a switch animation runs so that clicks during the slide are dropped; the action
     * queued at the end of triggerClick clears it.
     */
    private boolean busy;
    
    public SoundTrigger(boolean isMusic) {
        this.isMusic = isMusic;
        TextureAtlas menuAtlas = Game.self().getAssetManager().get("data/settings.txt");
        Drawable buttonUp = new Image(menuAtlas.findRegion("ButtonSound")).getDrawable();
        Drawable buttonDown = new Image(menuAtlas.findRegion("ButtonSoundDown")).getDrawable();
        button = new Button(buttonUp, buttonDown);
        light = new SimpleActor(menuAtlas.findRegion("GreenLight"));
        light.setTouchable(Touchable.disabled);
        button.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                triggerClick();
            }
        });
        setSize(button.getWidth(), button.getHeight());
        // Centres the light on the button, then raises it by LIGHT_Y_OFFSET.
        light.setPosition(getWidth() / 2f - light.getWidth() / 2f, getHeight() / 2f - light.getHeight() / 2f + LIGHT_Y_OFFSET);
        addActor(button);
        addActor(light);
    }
    
    private void triggerClick() {
        if (busy) return;
        busy = true;
        Game.self().playSound("sfx/click.ogg");
        boolean enabled = isMusic ? Prefs.musicEnabled() : Prefs.soundEnabled();
        // An enabled switch moves left to the disabled spot and a disabled one moves right back.
        // The runnable writes the inverse of the value read before the click.
        addAction(Actions.sequence(Actions.moveBy(enabled ? -MOVE_RANGE : MOVE_RANGE, 0f, SWITCH_TIME), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (isMusic) {
                    Prefs.setMusic(!enabled);
                    if (enabled) {
                        Game.self().forceStopMenuTheme();
                    } else {
                        Game.self().startMenuTheme();
                    }
                } else {
                    Prefs.setSound(!enabled);
                }
                busy = false;
            }
        })));
        // Alpha is reset to the fade's start value and the light made visible, since
        // setStartPosition may have hidden it.
        light.setColor(1f, 1f, 1f, enabled ? 1f : 0f);
        light.setVisible(true);
        light.addAction(enabled ? Actions.fadeOut(SWITCH_TIME) : Actions.fadeIn(SWITCH_TIME));
    }
    
    public void setStartPosition() {
        boolean enabled = isMusic ? Prefs.musicEnabled() : Prefs.soundEnabled();
        // Only the disabled state moves the group, and each call shifts it again.
        if (!enabled) {
            moveBy(-MOVE_RANGE, 0f);
            light.setVisible(false);
        }
    }
}
