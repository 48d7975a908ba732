/*
 * Makes a dragged actor work as a horizontal sound switch: it follows the pointer, clamped between
 * the off and on borders, and on release snaps to one border, saves the sound setting and starts
 * or stops the menu theme.
 */
package com.ralrilin.listeners;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Prefs;

public class SoundTriggerDragListener extends DragListener {
    private float onBorder;
    private float offBorder;
    private float closerBorder;
    private float offsetX;

    public static final float CLOSER_DUR = 0.2f;

    public SoundTriggerDragListener (float onBorder, float offBorder, float closerBorder) {
        this.onBorder = onBorder;
        this.offBorder = offBorder;
        this.closerBorder = closerBorder;
    }

    @Override
    public void drag(InputEvent event, float x, float y, int pointer) {
        float x2 = event.getStageX() - offsetX;
        Actor actor = event.getTarget();
        // With offBorder 0 and onBorder 100, a computed x of 130 becomes 100 and -20 becomes 0.
        if (x2 > onBorder) {
            x2 = onBorder;
        } else if (x2 < offBorder) {
            x2 = offBorder;
        }
        actor.setX(x2);
    }

    @Override
    public void dragStart(InputEvent event, float x, float y, int pointer) {
        Actor actor = event.getTarget();
        // Stores where on the actor it was grabbed, so drag keeps that point under the pointer
        // instead of jumping the actor's x to it.
        offsetX = event.getStageX() - actor.getX();
    }

    @Override
    public void dragStop(InputEvent event, float x, float y, int pointer) {
        Actor actor = event.getTarget();
        // An x exactly equal to closerBorder counts as off.
        if (actor.getX() > closerBorder) {
            if (actor.getX() != onBorder) {
                actor.addAction(Actions.moveTo(onBorder, actor.getY(), CLOSER_DUR));
            }
            Prefs.setSound(true);
            Game.self().startMenuTheme();
            Game.self().playSound("sfx/click.ogg");
        }
        else {
            if (actor.getX() != offBorder) {
                actor.addAction(Actions.moveTo(offBorder, actor.getY(), CLOSER_DUR));
            }
            Prefs.setSound(false);
            Game.self().stopMenuTheme();
        }
    }
}
