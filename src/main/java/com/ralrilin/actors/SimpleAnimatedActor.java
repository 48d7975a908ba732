package com.ralrilin.actors;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * Shows the first frame until start(); start() plays the animation and stop() freezes it on the
 * current frame. Neither changes visibility.
 */
public class SimpleAnimatedActor extends SimpleActor {

    private final Animation<TextureRegion> animation;
    private float stateTime;
    private boolean playing;

    public SimpleAnimatedActor(float frameDuration, Array<? extends TextureRegion> frames,
                               Animation.PlayMode playMode) {
        super(frames.first());
        animation = new Animation<TextureRegion>(frameDuration, frames, playMode);
    }

    public void start() {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (playing) {
            stateTime += delta;
            region = animation.getKeyFrame(stateTime);
        }
    }
}
