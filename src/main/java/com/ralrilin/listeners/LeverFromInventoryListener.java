/*
 * Places a lever from the inventory into a socket on the level-select stage. The decision is made
 * at once in dragStop, before any animation. It needs a hitbox overlap and the stage reporting a
 * broken indicator. On success the lever locks, then scales back, turns 45° and moves into the
 * socket together, and only then is it planted. Otherwise it scales back, slides home and plays a
 * drop sound.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.ralrilin.actors.SimpleActor;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.LevelSelectStage;

public class LeverFromInventoryListener extends SimpleDragListener {

    private SimpleActor target;
    /**
     * Return point for rejected drops; the caller's Vector2 is stored as given.
     */
    private Vector2 base;

    public LeverFromInventoryListener(SimpleActor target, Vector2 base) {
        this.target = target;
        this.base = base;
    }
    
    @Override
    public void dragStop(InputEvent event, float x, float y, int pointer) {
        final SimpleActor actor = (SimpleActor) event.getTarget();
        
        // Cast on every drop, so the actor must be on a LevelSelectStage even when the drop
        // misses.
        final LevelSelectStage stage = (LevelSelectStage) actor.getStage();
        
        if(Intersector.overlapConvexPolygons(actor.getHitbox(), target.getHitbox())
                && stage.isIndicatorBroken()) {
           Game.self().playSound("sfx/button_set.ogg"); 
           actor.clearListeners();
           actor.addAction(
                   sequence(
                           parallel(
                                   scaleTo(1, 1, 0.15f),
                                   rotateBy(45, 0.15f),
                                   moveTo(target.getX() + target.getWidth() / 2 - 12, target.getY() + target.getHeight() / 2 - actor.getHeight() / 2, 0.15f)
                           ),
                           run(new Runnable() {
                               @Override
                               public void run() {
                                   // Runs only after all three parallel 0.15 s actions have
                                   // finished.
                                   stage.plantLever();
                               }
                           })
                   ));
        } else {
             actor.addAction(
                   sequence(
                           scaleTo(1, 1, 0.15f),                           
                           moveTo(base.x, base.y, 0.2f),
                           run(new Runnable() {
                               @Override
                               public void run() {
                                   Game.self().playSound("sfx/drop.ogg");
                               }
                           })
                   ));
        }
    }
}
