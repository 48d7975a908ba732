/*
 * Dims the whole screen with a black rectangle at 60% opacity while visible; it starts hidden. The
 * batch is paused so the shape renderer can draw between other actors. The ShapeRenderer belongs
 * to this actor and is released only by dispose.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralrilin.box2.Game;

public class Fog extends Actor {

    private static final float ALPHA = 0.6f;

    private final ShapeRenderer renderer = new ShapeRenderer();

    public Fog() {
        setSize(Game.SCREEN_WIDTH, Game.SCREEN_HEIGHT);
        setVisible(false);
    }

    @Override
    public void draw(final Batch batch, final float parentAlpha) {
        if (isVisible()) {
            // The batch must be ended before the ShapeRenderer draws, and begun again afterwards
            // for the actors drawn later.
            batch.end();

            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            // Copies the batch matrices so the rectangle uses the same camera and transform as the
            // sprites.
            renderer.setProjectionMatrix(batch.getProjectionMatrix());
            renderer.setTransformMatrix(batch.getTransformMatrix());
            renderer.begin(ShapeRenderer.ShapeType.Filled);

            renderer.setColor(0, 0, 0, ALPHA);
            renderer.rect(0, 0, getWidth(), getHeight());

            renderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);

            // Restarts the batch after blending is turned off, so later actors draw normally.
            batch.begin();
        }
        super.draw(batch, parentAlpha);
    }

    public void dispose() {
        renderer.dispose();
    }
}
