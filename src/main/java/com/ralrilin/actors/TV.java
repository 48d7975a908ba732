/*
 * Builds a television from a screen background, five channel images centred on it, and a clickable
 * dial. Each dial click moves cNum one step through 0 to 4 and reverses direction at either end,
 * turning the dial 45 degrees. The busy flag drops further clicks until the current animation
 * finishes. While the set is off, the click only turns the dial, and busy clears once the rotation
 * ends. After powerOn, the screen and the channel at cNum pop in. From then on each click
 * collapses the old channel and pops in the new one, and busy clears only at the end of that
 * sequence.
 */
package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.ralrilin.box2.Game;

public class TV extends Group {
    private static final float SWITCHER_ANGLE = 45f;

    private Actor[] channels;
    private Actor screenBack;
    private Actor switcher;

    private boolean on;

    private boolean busy;
    private boolean backward;

    private int cNum;

    public TV() {
        TextureAtlas atlas = Game.self().getAssetManager().get("data/stage_009.txt");

        // Fixed at five; cNum is kept within 0 to 4 and getChannelName covers exactly these
        // indices.
        channels = new Actor[5];

        screenBack = new SimpleActor(atlas.findRegion("Screen"));
        screenBack.setOrigin(Align.center);
        screenBack.setVisible(false);
        addActor(screenBack);

        for (int i = 0; i < channels.length; i++) {
            Actor actor = new SimpleActor(atlas.findRegion(getChannelName(i)));
            // Centres each channel image on the screen background.
            actor.setPosition(screenBack.getWidth() / 2 - actor.getWidth() / 2,
                    screenBack.getHeight() / 2 - actor.getHeight() / 2);
            actor.setOrigin(Align.center);
            actor.setVisible(false);
            addActor(actor);
            channels[i] = actor;
        }

        switcher = new SimpleActor(atlas.findRegion("ChannelSwitch"));
        switcher.setOrigin(Align.center);
        switcher.setPosition(373f, -22f);
        // The dial starts turned +45 degrees; forward steps rotate it -45 and backward steps +45.
        switcher.rotateBy(SWITCHER_ANGLE);

        switcher.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Ignores clicks while a dial or channel animation is still running.
                if (busy)
                    return;
                busy = true;

                // Stores the channel being left before cNum changes, so switchChannel can hide it.
                final int current = cNum;

                // Bounces at the ends. Starting from 1 the sequence is 2, 3, 4, then 3, 2, 1, 0,
                // then back to 1.
                if (cNum == 0)
                    backward = false;
                else if (cNum == 4)
                    backward = true;

                if (backward)
                    cNum--;
                else
                    cNum++;

                // Only an off set clears busy here; when on, switchChannel's last step clears it.
                switcher.addAction(Actions.sequence(Actions.rotateBy((!backward ? -1 : 1) * SWITCHER_ANGLE, 0.1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                if(!on)
                                    busy = false;
                            }
                        })));

                if (on) {
                    switchChannel(current);

                    Game.self().playSound("sfx/tv_on_switch.ogg");
                } else
                    Game.self().playSound("sfx/dial_indicator_step.ogg");
            }
        });

        // Starts on index 1, so powering on with no prior clicks shows channels[1], the "Channel3"
        // region.
        cNum = 1;

        addActor(switcher);
    }

    public void powerOn() {
        on = true;

        Game.self().playSound("sfx/tv_on.ogg");

        addEffect(screenBack);
        // Shows whichever channel the dial reached while the set was off.
        addEffect(channels[cNum]);
    }

    private void switchChannel(final int current) {
        // Resets scale before collapsing the image: height shrinks to 0.04, then width, the screen
        // hides briefly, then the old image hides and the new channel pops in.
        channels[current].setScale(1f);
        channels[current].addAction(Actions.sequence(Actions.scaleTo(1f, 0.04f, 0.1f),
                Actions.scaleTo(0.04f, 0.04f, 0.1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        screenBack.setVisible(false);
                    }
                }), Actions.delay(0.08f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        channels[current].setVisible(false);
                        screenBack.setVisible(true);

                        addEffect(channels[cNum]);

                        busy = false;
                    }
                })));
    }

    private void addEffect(Actor actor) {
        // Pop-in effect: starts at 0.04 scale, widens to full width in 0.1 seconds, then grows to
        // full height in 0.2 seconds with swingOut.
        actor.setScale(0.04f);
        actor.setVisible(true);
        actor.addAction(Actions.sequence(Actions.scaleTo(1f, 0.04f, 0.1f),
                Actions.scaleTo(1f, 1f, 0.2f, Interpolation.swingOut)));
    }

    /**
     * Maps slot indices to atlas region names in a non-sequential order. Any index outside 0 to 4
     * gives null.
     */
    private String getChannelName(int i) {
        switch (i) {
            case 0:
                return "Channel1";
            case 1:
                return "Channel3";
            case 2:
                return "Channel2";
            case 3:
                return "Channel5";
            case 4:
                return "Channel4";
        }

        return null;
    }
}
