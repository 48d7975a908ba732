package com.ralrilin.actors;

import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * Group whose hitbox is the box of its own bounds, as SimpleActor's.
 */
public class SimpleGroup extends Group {

    public Polygon getHitbox() {
        return SimpleActor.hitboxOf(this);
    }
}
