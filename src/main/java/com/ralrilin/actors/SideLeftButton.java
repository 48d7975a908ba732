/*
 * Builds a slide-in side button from atlas pieces: a fixed frame strip with two gears, and a
 * movable platform carrying a red wire, the clickable button, a highlight overlay and one or two
 * badges. open slides the whole group left by its own width, spins the gears, swings the platform
 * in with an elastic bounce and ends with a blink. close and reset move it back right by the same
 * width and stop the gears. needReset records whether the group is shifted in, so reset undoes
 * open at most once and a close makes a later reset do nothing.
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
import com.ralrilin.box2.Prefs;
import com.ralrilin.box2.Utils;

public class SideLeftButton extends Group {

    private static final float GEARS_OFFSET_X = 25f;

    private static final float WIRE_OFFSET_X  = 94f;
    private static final float WIRE_OFFSET_Y  = 16f;

    private static final float SMALL_GEAR_SCALE = 1.6f;

    private static final float PLATFORM_OFFSET_X = 15f;
    private static final float PLATFORM_OFFSET_Y = 4f;

    private static final float BUTTON_OFFSET_X = -5f;
    private static final float BUTTON_OFFSET_Y = 3f;

    private static final float LIGHT_ON_DURATION = 1f;


    /**
     * Stays at the group's origin and sets the height; its width is the reference for placing the
     * gears and the platform.
     */
    private Group holder  = new Group();
    /**
     * Movable part. Its layout x is holder width / 2 - platform width + PLATFORM_OFFSET_X,
     * computed here and again in open.
     */
    private Group platform = new Group();

    private SimpleActor gearSmall;
    private SimpleActor gearBig;

    private Button button;
    private SimpleActor badge;
    private SimpleActor altBadge;

    /**
     * True from open until the next close or reset; guards reset so the group is shifted back only
     * once.
     */
    private boolean needReset;

    private SimpleActor light;

    public SideLeftButton(String badgeName) {

        TextureAtlas atlas = Game.self().getAssetManager().get("data/reuse_00.txt");

        TextureRegion frameTexReg = new TextureRegion(atlas.findRegion("ButtonFrameSidePart"));

        SimpleActor frameTop = new SimpleActor(frameTexReg);
        holder.setSize(frameTop.getWidth(), frameTop.getHeight());

        gearSmall = new SimpleActor(atlas.findRegion("GearSmall"));
        gearSmall.setOrigin(gearSmall.getWidth() / 2, gearSmall.getHeight() / 2);
        // The small gear is centred on the holder's top-right corner. It spins about its own
        // centre because of the origin set above, and it is drawn 1.6 times larger.
        gearSmall.setPosition(holder.getWidth() - gearSmall.getWidth() / 2,
                            frameTop.getHeight() - gearSmall.getHeight() / 2);
        gearSmall.setScale(SMALL_GEAR_SCALE);

        gearBig = new SimpleActor(atlas.findRegion("GearBig"));
        gearBig.setOrigin(gearBig.getWidth() / 2, gearBig.getHeight() / 2);
        // The big gear is centred on the holder's right edge at mid-height, pushed 25 further
        // right so it sits beside the small one.
        gearBig.setPosition(holder.getWidth() - gearBig.getWidth() / 2 + GEARS_OFFSET_X,
                            frameTop.getHeight() / 2 - gearBig.getHeight() / 2);

        holder.addActor(frameTop);
        holder.addActor(gearBig);
        holder.addActor(gearSmall);


        TextureRegion frameSideTexReg = new TextureRegion(atlas.findRegion("ButtonFrameSide"));
        // Flipped vertically; the right-hand button uses the same region unflipped.
        frameSideTexReg.flip(false, true);

        SimpleActor frameSide = new SimpleActor(frameSideTexReg);
        platform.setSize(frameSide.getWidth(), frameSide.getHeight());
        // The platform lies mostly left of the holder, with its right edge at holder centre + 15.
        // For example, holder width 100 and platform width 200 give x = 50 - 200 + 15 = -135.
        platform.setPosition(holder.getWidth() / 2 - platform.getWidth() + PLATFORM_OFFSET_X,
                holder.getHeight() / 2 - platform.getHeight() / 2 + PLATFORM_OFFSET_Y);

        Drawable up = new Image(atlas.findRegion("ButtonSide")).getDrawable();
        Drawable down = new Image(atlas.findRegion("ButtonSideOver")).getDrawable();

        button = new Button(up, down);
        button.setPosition(platform.getWidth() / 2 - button.getWidth() / 2 + BUTTON_OFFSET_X,
                platform.getHeight() / 2 - button.getHeight() / 2 + BUTTON_OFFSET_Y);

        SimpleActor wire = new SimpleActor(atlas.findRegion("WireRed"));
        // The wire hangs below the platform, with its top edge WIRE_OFFSET_Y above the platform's
        // bottom.
        wire.setPosition(WIRE_OFFSET_X, - wire.getHeight() + WIRE_OFFSET_Y);

        badge = new SimpleActor(atlas.findRegion(badgeName));
        // Badge and light ignore touches, so taps over them still reach the button underneath.
        badge.setTouchable(Touchable.disabled);
        Utils.centerBy(badge, button);

        // Reuses the pressed image as a flash over the button; blink fades it in and then hides
        // it.
        light = new SimpleActor(atlas.findRegion("ButtonSideOver"));
        light.setTouchable(Touchable.disabled);
        light.setPosition(button.getX(), button.getY());
        light.setVisible(false);

        // Add order is draw order: the light draws over the button, and the badges draw over the
        // light.
        platform.addActor(frameSide);
        platform.addActor(wire);
        platform.addActor(button);
        platform.addActor(light);
        platform.addActor(badge);

        // Width spans from the platform's left edge to the holder's right edge; with the numbers
        // above, |-135 - 100| = 235. open, close and reset move the group by this width.
        setSize(Math.abs(platform.getX() - holder.getWidth()), holder.getHeight());

        addActor(holder);
        addActor(platform);
    }

    /**
     * Centres the alternate badge on the main one and keeps it hidden until switchBadge(true)
     * shows it.
     */
    public void addAltBadge(String altName) {

        TextureAtlas atlas = Game.self().getAssetManager().get("data/reuse_00.txt");

        altBadge = new SimpleActor(atlas.findRegion(altName));
        altBadge.setTouchable(Touchable.disabled);
        Utils.centerBy(altBadge, badge);
        altBadge.setVisible(false);

        platform.addActor(altBadge);
    }

    public void switchBadge(boolean enabled) {

        // No-op until addAltBadge() has been called.
        if (altBadge == null) return;

        if (enabled) {
            badge.setVisible(false);
            altBadge.setVisible(true);
        } else {
            altBadge.setVisible(false);
            badge.setVisible(true);
        }
    }

    /**
     * Listeners attach to the inner button rather than the group, so only touches on the button
     * fire them; returns the button's result.
     */
    @Override
    public boolean addListener(EventListener listener) {
        return button.addListener(listener);
    }

    /**
     * Sets alpha to 0 before showing, then fades alpha up to 1 over LIGHT_ON_DURATION on an
     * elastic curve, and hides the overlay at the end.
     */
    public void blink() {
        light.setColor(1f, 1f, 1f, 0);
        light.setVisible(true);
        light.addAction(Actions.sequence(
                Actions.fadeIn(LIGHT_ON_DURATION, Interpolation.elasticOut),
                Actions.visible(false)
        ));
    }

    public void close() {

        Game.self().playSound("sfx/no_ads_hide.ogg");

        // Already moved out, so a later reset() must not move it again.
        needReset = false;

        // The -5 tilt is undone once the group is out of sight, as open() expects it upright.
        addAction(Actions.sequence(
                Actions.rotateBy(-5f, 0.2f),
                Actions.moveBy( getWidth(), 0f, 0.4f),
                Actions.rotateBy(5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing here, at the end of the sequence, keeps the gears turning while
                        // the group slides out.
                        gearSmall.clearActions();
                        gearBig.clearActions();
                        light.clearActions();
                    }
                })
        ));
    }

    public void open() {

        // When ads are disabled nothing happens, and needReset keeps its previous value.
        if (Prefs.isAdsDisabled()) return;

        Game.self().playSound("sfx/ads_show.ogg");

        // Marks the group as shifted so reset can undo the slide below.
        needReset = true;

        // The gears turn in opposite directions, one full turn every 2 s and 3 s; these forever
        // actions run until close or reset clears them.
        gearSmall.addAction(Actions.forever(Actions.rotateBy(-360f, 2f)));
        gearBig.addAction(Actions.forever(Actions.rotateBy(360f, 3f)));

        // Pulls the platform 140 left of the group so it can swing back to its layout x after the
        // slide.
        platform.setX(-140);

        // Rotation nets to zero: +5 at once, then -15 and +10 over 0.1 s each. getWidth() is read
        // when open is called, not when the move runs.
        addAction(Actions.sequence(
                Actions.rotateBy(5f),
                Actions.moveBy(- getWidth(), 0f, 0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The target matches the constructor's layout x, so the platform ends
                        // where it was built.
                        platform.addAction(Actions.moveTo(
                                holder.getWidth() / 2 - platform.getWidth() + PLATFORM_OFFSET_X,
                                platform.getY(), 2f, Interpolation.elasticOut));
                    }
                }),
                Actions.rotateBy(-15f, 0.1f),
                Actions.rotateBy(10f, 0.1f),
                Actions.delay(0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The blink fires 0.6 s after the slide ends: two 0.1 s wobbles plus the
                        // 0.4 s delay.
                        blink();
                    }
                })
        ));
    }

    /**
     * Makes reset act even when no open is recorded, so the group moves right by its width once
     * more.
     */
    public void forceReset() {
        needReset = true;
        reset();
    }

    /**
     * Instant counterpart of close, with no sound or animation; only the gear spins are stopped.
     */
    public void reset() {

        if (!needReset) return;

        needReset = false;
        gearSmall.clearActions();
        gearBig.clearActions();
        moveBy(getWidth(), 0f);
    }

}
