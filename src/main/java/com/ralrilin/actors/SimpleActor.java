package com.ralrilin.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Actor that draws one texture region, sized to it. Its hitbox is a polygon of its box in its
 * parent's coordinates.
 */
public class SimpleActor extends Actor {

    protected TextureRegion region;
    /**
     * In the parent's coordinates; null draws unclipped.
     */
    private Rectangle clipBounds;

    public SimpleActor(TextureRegion region) {
        this.region = region;
        setSize(region.getRegionWidth(), region.getRegionHeight());
    }

    public void enableClipping(Rectangle clipBounds) {
        this.clipBounds = clipBounds;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (clipBounds == null) {
            drawRegion(batch, parentAlpha);
            return;
        }
        // clipBegin maps the rectangle through the batch transform, so it follows a zooming parent.
        batch.flush();
        if (clipBegin(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height)) {
            drawRegion(batch, parentAlpha);
            batch.flush();
            clipEnd();
        }
    }

    private void drawRegion(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(),
                getScaleX(), getScaleY(), getRotation());
    }

    public Polygon getHitbox() {
        return hitboxOf(this);
    }

    /**
     * A new polygon of the actor's box on each call, with its origin, position, rotation and scale.
     */
    static Polygon hitboxOf(Actor actor) {
        float w = actor.getWidth();
        float h = actor.getHeight();
        Polygon polygon = new Polygon(new float[] {0, 0, w, 0, w, h, 0, h});
        polygon.setOrigin(actor.getOriginX(), actor.getOriginY());
        polygon.setPosition(actor.getX(), actor.getY());
        polygon.setRotation(actor.getRotation());
        polygon.setScale(actor.getScaleX(), actor.getScaleY());
        return polygon;
    }
}
