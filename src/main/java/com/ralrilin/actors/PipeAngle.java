/*
 * Assembles a rotatable pipe elbow from a gear, a top pipe, a bottom pipe, a hidden left pipe and
 * a cap, all under a rotate button. Each click turns the group 90 degrees clockwise about its
 * centre and flips capReady when the turn ends. moveOutTube slides the left pipe into view and
 * enables put, which tests a polygon against the bottom pipe's hitbox. putCap shows the cap and,
 * after its slide, tells the Stage001 stage to move the key.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.ralrilin.box2.Game;
import com.ralrilin.stages.Stage001;

public class PipeAngle extends SimpleGroup {
    /**
     * Distance each pipe piece reaches past the group's centre, so the pieces overlap there.
     */
    private static final float OFFSET = 4;
    private static final float HIDE_OFFSET = 96;
    private static final float TUBE_MOVE_OUT_DUR = 1;
    private static final float CAP_PUT_DUR = 0.4F;
    private static final float CAP_PUT_BY = 20;
    private static final float CAP_OFFSET = -30;
    private static final float ROTATE_DURATION = 0.8F;

    private boolean rotating;
    /**
     * True when the number of completed quarter turns is even (0, 2, 4 and so on), since it starts
     * true and flips after each turn.
     */
    private boolean capReady = true;
    private boolean tubeOpened;
    private SimpleActor pipeBottom;
    private SimpleActor pipeLeft;
    private SimpleActor cap;

    public PipeAngle() {
        AssetManager assetManager = Game.self().getAssetManager();
        TextureAtlas stage = assetManager.get("data/stage_001.txt");
        TextureAtlas reuse0 = assetManager.get("data/reuse_00.txt");

        SimpleActor rButton = new SimpleActor(stage.findRegion("ButtonRotate"));
        SimpleActor pipeTop = new SimpleActor(stage.findRegion("Pipe"));
        SimpleActor gear = new SimpleActor(reuse0.findRegion("Gear"));
        pipeBottom = new SimpleActor(stage.findRegion("Pipe1"));

        // The group takes the rotate button's size and rotates about its centre, so every child
        // turns around the centred gear.
        setSize(rButton.getWidth(), rButton.getHeight());
        setBounds(0, 0, getWidth(), getHeight());
        setOrigin(getWidth() / 2, getHeight() / 2);

        pipeTop.setPosition(getWidth() / 2 - OFFSET, getHeight() / 2 - pipeTop.getHeight() / 2);
        pipeBottom.setPosition(getWidth() / 2 - pipeBottom.getWidth() / 2, getHeight() / 2 - pipeBottom.getHeight() + OFFSET);
        gear.setPosition(getWidth() / 2 - gear.getWidth() / 2, getHeight() / 2 - gear.getHeight() / 2);

        TextureRegion tr = new TextureRegion(stage.findRegion("Pipe"));
        tr.flip(true, false);

        pipeLeft = new SimpleActor(tr);
        pipeLeft.setPosition(getWidth() / 2 - pipeLeft.getWidth() + OFFSET, getHeight() / 2 - pipeLeft.getHeight() / 2);
        // An instant relative move shifts the left pipe 96 units right, where it stays until
        // moveOutTube moves it back by the same amount over one second.
        pipeLeft.addAction(Actions.moveBy(HIDE_OFFSET, 0));

        cap = new SimpleActor(stage.findRegion("CapSide"));
        cap.setPosition(pipeBottom.getX() + pipeBottom.getWidth() / 2 - cap.getWidth() / 2, pipeBottom.getY() + CAP_OFFSET);
        // The cap starts hidden, centred on the bottom pipe and 30 units below its y; putCap shows
        // it and slides it up 20 units.
        cap.setVisible(false);

        // Adding order sets drawing order: the rotate button is added last so it draws over
        // everything, and the left pipe is drawn behind the top pipe.
        addActor(gear);
        addActor(pipeLeft);
        addActor(pipeTop);
        addActor(pipeBottom);
        addActor(cap);
        addActor(rButton);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Clicks during a turn are ignored; the flag clears only in the run step after the
                // 0.8 s rotation.
                if (!rotating) {
                    rotating = true;

                    Game.self().playSound("sfx/pipe_angle.ogg");

                    addAction(Actions.sequence(
                            Actions.rotateBy(-90, ROTATE_DURATION),
                            Actions.run(new Runnable() {
                                @Override
                                public void run() {
                                    rotating = false;
                                    capReady = !capReady;
                                }
                            })
                    ));
                }
            }
        });
    }

    /**
     * Returns true only when no turn is in progress, the cap orientation is ready, the tube has
     * been opened, and the given polygon overlaps the hitbox; both polygons must be convex.
     */
    public boolean put(Polygon bounds) {
        if (rotating) {
            return false;
        }

        if (!capReady) {
            return false;
        }

        if (!tubeOpened) {
            return false;
        }

        return Intersector.overlapConvexPolygons(bounds, getHitbox());
    }

    @Override
    public Polygon getHitbox() {
        // Builds a fresh rectangle on each call, covering the bottom pipe's full width and the
        // lower half of its height, placed at the pipe's corner in stage coordinates and rotated
        // by the group's rotation about that corner.
        Polygon polygon = new Polygon(new float[] {
                0, 0,
                pipeBottom.getWidth(), 0,
                pipeBottom.getWidth(), pipeBottom.getHeight() / 2,
                0, pipeBottom.getHeight() / 2
        });

        Vector2 pos = localToStageCoordinates(new Vector2(pipeBottom.getX(), pipeBottom.getY()));

        polygon.setPosition(pos.x, pos.y);
        polygon.setRotation(getRotation());

        return polygon;
    }

    public void putCap() {
        cap.setVisible(true);

        // The run step fires after the 0.4 s slide; the stage must be a Stage001.
        cap.addAction(Actions.sequence(
                Actions.moveBy(0, CAP_PUT_BY, CAP_PUT_DUR),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ((Stage001) getStage()).moveKey();
                    }
                })
        ));
    }

    public void moveOutTube() {
        Game.self().playSound("sfx/pipe_angle_ext.ogg");

        pipeLeft.addAction(Actions.moveBy(-HIDE_OFFSET, 0, TUBE_MOVE_OUT_DUR));

        // Set at once rather than after the slide, so put can succeed while the pipe is still
        // moving.
        tubeOpened = true;
    }
}
