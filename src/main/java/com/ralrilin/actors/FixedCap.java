/*
 * Draws a cover with a hint image centred on it. drop tips the cover about its top-right corner,
 * lets it fall with a bounce, and only then tells the Stage011 it sits in to enable its key
 * listener.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage011;

public class FixedCap extends SimpleGroup {

    public FixedCap(){
    	TextureAtlas atlas = Game.self().getAssetManager().get("data/stage_011.txt");
        Actor cover = new SimpleActor(atlas.findRegion("Cover"));
        Actor hint = new SimpleActor(atlas.findRegion("Hint"));

        hint.setPosition(cover.getWidth()/2 - hint.getWidth()/2, cover.getHeight()/2 - hint.getHeight()/2);

        setSize(cover.getWidth(), cover.getHeight());
        // A top-right origin makes the rotation in drop hinge on that corner.
        setOrigin(Align.topRight);
        addActor(cover);
        addActor(hint);
    }

    public void drop(){
        // Moves down by its height minus 42; for example, a 200-unit cover drops 158 units.
        addAction(Actions.sequence(Actions.rotateBy(20, 0.6f, Interpolation.swingOut),
                Actions.moveBy(0, -getHeight()+42, 0.4f, Interpolation.bounceOut),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ((Stage011)getStage()).enableKeyListener();
                    }
                })));
    }

}
