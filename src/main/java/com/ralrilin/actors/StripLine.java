/*
 * Row of identical strip images that are hidden or revealed one strip at a time, with an optional
 * outline marking the row as selected. removeLine hides the strips from last to first and then
 * hands the line to a StripLineMonitor through accept. showLine reveals them from first to last
 * and clears the outline, and act drives both animations. The owner must call dispose to free the
 * shape renderer.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.ralrilin.box2.Game;

public class StripLine extends SimpleGroup{
    
    public static final int SIZE_S = 3, SIZE_M = 6, SIZE_L = 9, SIZE_XL = 12;
    private static final float OFFSET = 9f;
    
    private static final float TIMEOUT = 0.01f;
    private static final float SELECT_X = -6f, SELECT_Y = -4f;
    private static final float SELECT_WIDTH = 118f, SELECT_HEIGHT = 36f;
    
    private static final float LINE_WIDTH = 2.6f;
    private float line;

    private final ShapeRenderer renderer;
    private Actor[] strips;
    private boolean removing;
    private boolean showing;
    private float timer;
    private int index;
    private boolean drawSelect;
    private StripLineMonitor toMonitor;
    
    public StripLine(int size, TextureRegion region) {
        strips = new Actor[size];
        float offset = 0f;
        // Strips sit OFFSET apart from x 0, so a size of 3 places them at x 0, 9 and 18.
        for (int i = 0; i < strips.length; offset += OFFSET, i++) {
            Actor strip = new SimpleActor(region);
            strip.setPosition(offset, 0f);
            strips[i] = strip;
            addActor(strip);
        }
        renderer = new ShapeRenderer();
        line = LINE_WIDTH * Game.RATIO;
    }
    
    public void setDrawSelect(boolean b) {
        drawSelect = b;
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (drawSelect) {
            // The sprite batch is ended before the shape renderer begins and restarted afterwards,
            // because both cannot draw at once. Copying the batch's matrices puts the rectangle in
            // the same coordinates as the strips.
            batch.end();
            Gdx.gl.glLineWidth(line);
            renderer.setProjectionMatrix(batch.getProjectionMatrix());
            renderer.setTransformMatrix(batch.getTransformMatrix());
            renderer.begin(ShapeRenderer.ShapeType.Line);
            renderer.setColor(0.8039216f, 1f, 0.8235294f, 1f);
            renderer.rect(getX() + SELECT_X, getY() + SELECT_Y, SELECT_WIDTH, SELECT_HEIGHT);
            renderer.end();
            batch.begin();
        }
    }
    
    @Override
    public void act(float delta) {
        super.act(delta);
        // Removal takes priority over showing. At most one strip changes per act call, so at 60
        // frames per second, where delta is about 0.0167 and above TIMEOUT, a strip changes every
        // frame.
        if (removing) {
            timer -= delta;
            if (timer <= 0f) {
                strips[index].setVisible(false);
                index--;
                timer = TIMEOUT;
                // After strip 0 is hidden, index is -1. Only then does the line join the target
                // monitor, which repositions it and shows it again.
                if (index < 0) {
                    removing = false;
                    toMonitor.accept(this);
                    toMonitor = null;
                }
            }
        } else if (showing) {
            timer -= delta;
            if (timer <= 0f) {
                strips[index].setVisible(true);
                index++;
                timer = TIMEOUT;
                if (index == strips.length) {
                    drawSelect = false;
                    showing = false;
                }
            }
        }
    }
    
    public void removeLine(StripLineMonitor t) {
        toMonitor = t;
        removing = true;
        timer = TIMEOUT;
        index = strips.length - 1;
    }
    
    public void showLine() {
        showing = true;
        timer = TIMEOUT;
        index = 0;
    }
    
    public int getLineSize() {
        return strips.length;
    }

    public void dispose() {
        renderer.dispose();
    }
}
