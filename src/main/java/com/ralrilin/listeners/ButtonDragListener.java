/*
 * Lets the player drag a panel button in Stage003 into a fixed 90 by 90 socket. During the drag
 * the button wears an inactive style. A drop that overlaps the socket centres the button there and
 * turns it into a clickable control that calls openCase. Any other drop restores the saved style
 * and sends the button back to its base point.
 */
package com.ralrilin.listeners;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Sounds;
import com.ralrilin.stages.Stage003;

public class ButtonDragListener extends SimpleDragListener {

	private Rectangle buttonPlace;
	private TextButton target;
	private Vector2 base;
	private TextButtonStyle styleOnDrag;
	private TextButton.TextButtonStyle defaultStyle;
	private Drawable buttonDown;

	public ButtonDragListener(TextButton target, Vector2 base) {
		// The socket's position and size are fixed stage coordinates.
		buttonPlace = new Rectangle(931, 455, 90, 90);

		this.target = target;
		this.base = base;

		// AssetManager.get throws if these assets are not yet loaded, so this listener must be
		// created after loading finishes.
		AssetManager manager = Game.self().getAssetManager();
		TextureAtlas atlas = manager.get("data/reuse_01.txt");
		BitmapFont font = manager.get("panel_button_font.ttf");

		styleOnDrag = new TextButtonStyle();
		styleOnDrag.font = font;
		styleOnDrag.up = new Image(atlas.findRegion("ButtonInactive")).getDrawable();
		// Both up and down use the same region, so pressing the button while it is dragged shows
		// no change.
		styleOnDrag.down = new Image(atlas.findRegion("ButtonInactive")).getDrawable();

		buttonDown = new Image(atlas.findRegion("ButtonInactiveDown")).getDrawable();
	}

	@Override
	public void dragStart(InputEvent event, float x, float y, int pointer) {
		super.dragStart(event, x, y, pointer);
		// The current style is saved on every drag start, so a failed drop restores whatever the
		// button had before that drag.
		defaultStyle = target.getStyle();
		target.setStyle(styleOnDrag);
	}

	@Override
	public Actor getDraggedItem(InputEvent event) {
		return target;
	}

	@Override
	public void dragStop(InputEvent event, float x, float y, int pointer) {
		// The overlap test uses the unscaled bounds at the current position. Any overlap, even a
		// single pixel, counts as placed.
		Rectangle button = new Rectangle(target.getX(), target.getY(), target.getWidth(),
				target.getHeight());

		if (button.overlaps(buttonPlace)) {
			// With a 90-wide button, the centred x is 931 + 45 - 45 = 931, so it aligns exactly
			// with the socket.
			target.addAction(sequence(
					scaleTo(1, 1, 0.15f),
					moveTo(buttonPlace.getX() + buttonPlace.getWidth() / 2 - target.getWidth() / 2,
							buttonPlace.getY() + buttonPlace.getHeight() / 2 - target.getHeight()
									/ 2, 0.2f), run(new Runnable() {
						@Override
						public void run() {
							putButtonToPlace();
						}
					})));
		} else {
			target.setStyle(defaultStyle);
			target.addAction(sequence(scaleTo(1, 1, 0.15f), moveTo(base.x, base.y, 0.2f),
					run(new Runnable() {
						@Override
						public void run() {
							Game.self().playSound(Sounds.DROP);
						}
					})));
		}
	}

	/**
	 * Runs after the snap animation. The button keeps styleOnDrag, so setting down here alters
	 * that style object.
	 */
	private void putButtonToPlace() {
		Game.self().playSound(Sounds.BUTTON_SET);

		// Removing this listener makes the placed button permanently fixed, and from now on it
		// only responds to clicks.
		target.removeListener(this);

		target.getStyle().down = buttonDown;
		target.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				((Stage003) target.getStage()).openCase();
			}
		});
	}
}
