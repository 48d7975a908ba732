/*
 * Settles a dragged cap once the drag ends. After a 0.15 s scale-back to normal size, it asks the
 * pipe angle whether the cap's hitbox fits. If the pipe accepts it, the cap is hidden and both
 * actors are locked, and the pipe is told the cap is on. If not, only a drop sound plays and the
 * cap stays where it was released.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.ralrilin.actors.PipeAngle;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;

public class CapDragListener extends SimpleDragListener {

    /**
     * Pipe that decides whether a dropped cap fits; it also loses its own listeners once a put
     * succeeds.
     */
    private PipeAngle pipeAngle;

    public CapDragListener(PipeAngle pipeAngle) {
        this.pipeAngle = pipeAngle;
    }

    @Override
    public void dragStop(InputEvent event, float x, float y, int pointer) {
        final SimpleActor actor = (SimpleActor) event.getTarget();        
        
        actor.addAction(
                sequence(
                        scaleTo(1, 1, 0.15f),
                        run(new Runnable() {
                            @Override
                            public void run() {

                                // The fit test runs only after the scale-back finishes, not at the
                                // instant of release.
                                if (pipeAngle.put(actor.getHitbox())) {
                                    Game.self().playSound("sfx/get_key.ogg");

                                    actor.setVisible(false);
                                    // Clearing listeners on the hidden cap and on the pipe stops
                                    // either one from being dragged or touched again after a
                                    // successful fit.
                                    actor.clearListeners();
                                    pipeAngle.putCap();
                                    pipeAngle.clearListeners();
                                } else {
                                    Game.self().playSound("sfx/drop.ogg");
                                }
                            }
                        })));
    }
    
   
}
