/*
 * Mirrors the left side button for the other screen edge: a horizontally flipped frame strip with
 * two gears on its left edge, and a platform with a green wire, the clickable button and a badge.
 * open spins the gears and slides the group right by its own width with a small wobble. After the
 * slide, it springs the platform out to its layout position. This class has only an opening
 * animation, with no close or reset, and listeners attach to the inner button.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.ralrilin.box2.Game;
import com.ralrilin.box2.Utils;

public class SideRightButton extends Group {

    private static final float GEARS_OFFSET_X = -25f;

    private static final float WIRE_OFFSET_X  = 12f;
    private static final float WIRE_OFFSET_Y  = -20f;

    private static final float SMALL_GEAR_SCALE = 1.6f;

    private static final float PLATFORM_OFFSET_X  = -8f;
    private static final float PLATFORM_OFFSET_Y  = 13f;

    private static final float BUTTON_OFFSET_X = -5f;
    private static final float BUTTON_OFFSET_Y = -5f;


    private Group holder  = new Group();
    private Group platform = new Group();

    private SimpleActor gearSmall;
    private SimpleActor gearBig;

    private Button button;

    public SideRightButton(String badgeName) {

        TextureAtlas atlas = Game.self().getAssetManager().get("data/reuse_00.txt");

        TextureRegion frameTexReg = new TextureRegion(atlas.findRegion("ButtonFrameSidePart"));
        // Flipped horizontally so the strip faces the opposite way from the left button's copy.
        frameTexReg.flip(true, false);

        SimpleActor frameTop = new SimpleActor(frameTexReg);
        holder.setSize(frameTop.getWidth(), frameTop.getHeight());

        gearSmall = new SimpleActor(atlas.findRegion("GearSmall"));
        gearSmall.setOrigin(gearSmall.getWidth() / 2, gearSmall.getHeight() / 2);
        // The gears hang off the holder's left edge: the small one is centred on the top-left
        // corner, and the big one sits at mid-height, 25 further left.
        gearSmall.setPosition(- gearSmall.getWidth() / 2,
                frameTop.getHeight() - gearSmall.getHeight() / 2);
        gearSmall.setScale(SMALL_GEAR_SCALE);

        gearBig = new SimpleActor(atlas.findRegion("GearBig"));
        gearBig.setOrigin(gearBig.getWidth() / 2, gearBig.getHeight() / 2);
        gearBig.setPosition(- gearBig.getWidth() / 2 + GEARS_OFFSET_X,
                frameTop.getHeight() / 2 - gearBig.getHeight() / 2);

        holder.addActor(frameTop);
        holder.addActor(gearBig);
        holder.addActor(gearSmall);


        TextureRegion frameSideTexReg = new TextureRegion(atlas.findRegion("ButtonFrameSide"));

        SimpleActor frameSide = new SimpleActor(frameSideTexReg);
        platform.setSize(frameSide.getWidth(), frameSide.getHeight());
        // The platform starts at holder centre minus 8 and extends to the right, unlike the left
        // button's platform.
        platform.setPosition(holder.getWidth() / 2 + PLATFORM_OFFSET_X,
                holder.getHeight() / 2 - platform.getHeight() / 2 + PLATFORM_OFFSET_Y);

        Drawable up = new Image(atlas.findRegion("ButtonSide")).getDrawable();
        Drawable down = new Image(atlas.findRegion("ButtonSideOver")).getDrawable();

        button = new Button(up, down);
        button.setPosition(platform.getWidth() / 2 - button.getWidth() / 2 + BUTTON_OFFSET_X,
                 platform.getHeight() / 2 - button.getHeight() / 2 + BUTTON_OFFSET_Y);

        SimpleActor wire = new SimpleActor(atlas.findRegion("WireGreen"));
        // The wire's right edge sits 12 right of the platform's centre, and its bottom sits 20
        // below the platform's top.
        wire.setPosition(platform.getWidth() / 2 - wire.getWidth() + WIRE_OFFSET_X,
                platform.getHeight() + WIRE_OFFSET_Y);

        SimpleActor badge = new SimpleActor(atlas.findRegion(badgeName));
        badge.setTouchable(Touchable.disabled);
        // The badge ignores touches so taps on it still reach the button.
        Utils.centerBy(badge, button);

        platform.addActor(frameSide);
        platform.addActor(wire);
        platform.addActor(button);
        platform.addActor(badge);

        // Width runs from the group origin to the platform's right edge; this is the distance open
        // slides the group.
        setSize(platform.getX() + platform.getWidth(), holder.getHeight());

        addActor(holder);
        addActor(platform);
    }

    /**
     * Routes listeners to the inner button, so only touches on the button fire them.
     */
    @Override
    public boolean addListener(EventListener listener) {
        return button.addListener(listener);
    }

    public void open() {

        gearSmall.addAction(Actions.forever(Actions.rotateBy(-360f, 2f)));
        gearBig.addAction(Actions.forever(Actions.rotateBy(360f, 3f)));

        // Resets the platform to x 0, so the relative moveBy below lands it at holder width / 2 +
        // PLATFORM_OFFSET_X, the constructor's layout x.
        platform.setX(0f);

        Game.self().playSound("sfx/like_show.ogg");

        // Rotation nets to zero: -5 at once, then +15 and -10 over 0.1 s each. getWidth() is read
        // when open is called.
        addAction(Actions.sequence(
                Actions.rotateBy(-5f),
                Actions.moveBy( getWidth(), 0f, 0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the 0.4 s slide and animates on its own for 2 s, alongside
                        // the wobble.
                        platform.addAction(Actions.moveBy(
                                holder.getWidth() / 2 + PLATFORM_OFFSET_X,
                                0f, 2f, Interpolation.elasticOut));
                    }
                }),
                Actions.rotateBy(15f, 0.1f),
                Actions.rotateBy(-10f, 0.1f)
        ));
    }
}
