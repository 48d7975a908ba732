/*
 * Centers one scene2d actor over another by matching their midpoints, using parent coordinates, so
 * both actors should share a parent.
 */
package com.ralrilin.box2;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class Utils {

	public static void centerBy(Actor who, Actor by) {

		float x = by.getX() + by.getWidth() / 2 - who.getWidth() / 2;
		float y = by.getY() + by.getHeight() / 2 - who.getHeight() / 2;

		who.setPosition(x, y);
	}
}
