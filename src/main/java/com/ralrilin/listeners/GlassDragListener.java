/*
 * Drags a glass freely across the stage. dragStart records the grab offset, plays a take sound and
 * enlarges the glass to 1.1. On the first drag only, it also enables the stage's sector lock. drag
 * clamps the glass to a box that lets it hang past the side edges. dragStop restores normal scale
 * with a drop sound.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.ralrilin.actors.Glass;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage002;

public class GlassDragListener extends DragListener {

    /**
     * How far the glass may extend past the left and right screen edges, and above the 840 top
     * line.
     */
    private static final float BORDER_OFFSET = 50;

    private Glass glass;

    private float offsetX, offsetY;
    /**
     * Makes enableSectorLock run only on the first drag handled by this listener.
     */
    private boolean lockEnabled;

    public GlassDragListener(Glass glass) {
        this.glass = glass;
    }

    @Override
    public void dragStart(InputEvent event, float x, float y, int pointer) {

        offsetX = event.getStageX() - glass.getX();
        offsetY = event.getStageY() - glass.getY();

        if (!lockEnabled) {
            lockEnabled = true;
            ((Stage002) glass.getStage()).enableSectorLock();
        }

        Game.self().playSound("sfx/take.ogg");
        glass.addAction(scaleTo(1.1f, 1.1f, 0.15f));
    }

    @Override
    public void drag(InputEvent event, float x, float y, int pointer) {

        float gx, gy;
        gx = event.getStageX() - offsetX;
        gy = event.getStageY() - offsetY;

        float maxGX, maxGY;

        // The right limit lets the right edge pass the screen width by 50. For the top, a glass
        // 300 high gets maxGY 590, so its top edge can reach 890.
        maxGX = Game.SCREEN_WIDTH - glass.getWidth() + BORDER_OFFSET;
        maxGY = BORDER_OFFSET + (840 - glass.getHeight());

        if (gx < -BORDER_OFFSET) {
            gx = -BORDER_OFFSET;
        } else if (gx > maxGX) {
            gx = maxGX;
        }

        if (gy > maxGY) {
            gy = maxGY;
        } else if (gy < 70) {
            gy = 70;
        }

        glass.setPosition(gx, gy);
    }

    @Override
    public void dragStop(InputEvent event, float x, float y, int pointer) {
        super.dragStop(event, x, y, pointer);

        Game.self().playSound("sfx/drop.ogg");
        glass.addAction(scaleTo(1, 1, 0.15f));
    }

}
